/*
 * Stores a SpeedMeasurement as JSON text in a Room column through Jackson and rebuilds it on read.
 * Failures are logged under one tag and give null instead of an exception.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurement;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class SpeedMeasurementConverter {

    /**
     * Built once when the class loads and reused for every conversion in both directions.
     */
    protected static ObjectMapper mapper = new ObjectMapper();

    @TypeConverter
    public static SpeedMeasurement toSpeedMeasurementMeasurement(final String json) {
        SpeedMeasurement converted = null;
        try {
            // Parse or mapping errors arrive as IOException and make the result null; a JSON null
            // literal also gives null.
            converted = mapper.readValue(json, SpeedMeasurement.class);
        } catch (final IOException e) {
            Log.e("SpeedMeasurementConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

    @TypeConverter
    public static String toString(SpeedMeasurement instance) {
        String converted = null;
        try {
            // On a JsonProcessingException the stored text is null.
            converted = mapper.writeValueAsString(instance);
        } catch (final JsonProcessingException e) {
            Log.e("SpeedMeasurementConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

}
