/*
 * Maps Location.UserInputEnum to its constant name for a Room column and back. A null value, empty
 * text and "null" all stand for null.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;

import be.soldara.bipt.qos3.android_plugin.models.Location;

public class UserInputEnumConverter {

    @TypeConverter
    public static Location.UserInputEnum toEnum(String value) {
        if (value == null || value.length() == 0 || value.equals("null")) {
            return null;
        } else {
            // An exact, case-sensitive name match is required; unknown text throws
            // IllegalArgumentException.
            return Location.UserInputEnum.valueOf(value);
        }
    }

    @TypeConverter
    public static String toString(Location.UserInputEnum instance) {
        return instance == null ? null : instance.name();
    }

}
