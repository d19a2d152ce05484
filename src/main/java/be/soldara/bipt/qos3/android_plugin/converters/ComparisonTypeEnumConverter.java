/*
 * Maps Comparison.TypeEnum to and from its constant name for Room. Null, empty text and the
 * literal "null" read back as a null enum.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;

import be.soldara.bipt.qos3.android_plugin.models.Comparison;

public class ComparisonTypeEnumConverter {

    @TypeConverter
    public static Comparison.TypeEnum toEnum(String value) {
        if (value == null || value.length() == 0 || value.equals("null")) {
            return null;
        } else {
            // Any other text must match a constant name exactly, case included, or valueOf throws
            // IllegalArgumentException.
            return Comparison.TypeEnum.valueOf(value);
        }
    }

    @TypeConverter
    public static String toString(Comparison.TypeEnum instance) {
        return instance == null ? null : instance.name();
    }

}
