/*
 * Lets Room keep a Comparison in one text column as JSON, which Jackson writes and parses. A
 * failure in either direction is logged under one tag and returns null rather than throwing.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.Comparison;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ComparisonConverter {

    /**
     * Built once when the class loads and reused by both methods; a configured Jackson
     * ObjectMapper can be shared across threads.
     */
    protected static ObjectMapper mapper = new ObjectMapper();

    @TypeConverter
    public static Comparison toComparison(final String json) {
        Comparison converted = null;
        try {
            converted = mapper.readValue(json, Comparison.class);
        } catch (final IOException e) {
            Log.e("ComparisonConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

    @TypeConverter
    public static String toString(Comparison instance) {
        String converted = null;
        try {
            // Only the checked JsonProcessingException is caught; on it the column receives null.
            converted = mapper.writeValueAsString(instance);
        } catch (final JsonProcessingException e) {
            Log.e("ComparisonConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

}
