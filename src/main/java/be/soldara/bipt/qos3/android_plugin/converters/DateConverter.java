/*
 * Stores a Date as its millisecond count since the epoch, written as decimal text, and rebuilds
 * the Date from that text.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(String value) {
        // For example, "1000" becomes one second after the epoch; non-numeric text throws
        // NumberFormatException.
        return value == null || value.length() == 0 ? null : new Date(Long.valueOf(value));
    }

    @TypeConverter
    public static String toString(Date instance) {
        return instance == null ? null : String.valueOf(instance.getTime());
    }

}
