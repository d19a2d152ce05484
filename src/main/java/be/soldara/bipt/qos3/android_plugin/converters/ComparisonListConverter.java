/*
 * Stores a whole List of Comparison as one JSON array string through Jackson, so Room can keep the
 * list in a single column. Conversion errors in either direction are logged and give null.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.Comparison;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class ComparisonListConverter {

    /**
     * One mapper per converter class, shared by both methods for the life of the process.
     */
    protected static ObjectMapper mapper = new ObjectMapper();

    @TypeConverter
    public static List<Comparison> toList(final String json) {
        List<Comparison> converted = null;
        try {
            // The anonymous TypeReference keeps the element type at runtime; with plain List.class
            // Jackson would build maps instead of Comparison objects.
            converted = mapper.readValue(json, new TypeReference<List<Comparison>>(){});
        } catch (final IOException e) {
            Log.e("ComparisonListConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

    @TypeConverter
    public static String toString(List<Comparison> instance) {
        String converted = null;
        try {
            // An empty list is written as "[]" and reads back as an empty list, not as null.
            converted = mapper.writeValueAsString(instance);
        } catch (final JsonProcessingException e) {
            Log.e("ComparisonListConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

}
