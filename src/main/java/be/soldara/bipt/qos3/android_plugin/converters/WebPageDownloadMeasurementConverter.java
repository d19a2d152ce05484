/*
 * Keeps a WebPageDownloadMeasurement in one Room text column as JSON, written and parsed by
 * Jackson. Each direction logs its checked exception under one tag and returns null.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurement;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class WebPageDownloadMeasurementConverter {

    /**
     * One mapper for this class, created at class load and shared by both methods.
     */
    protected static ObjectMapper mapper = new ObjectMapper();

    @TypeConverter
    public static WebPageDownloadMeasurement toWebPageDownloadMeasurementMeasurement(final String json) {
        WebPageDownloadMeasurement converted = null;
        try {
            // Malformed JSON, or JSON whose fields do not bind to the class, raises IOException
            // and leaves the result null.
            converted = mapper.readValue(json, WebPageDownloadMeasurement.class);
        } catch (final IOException e) {
            // The tag is 21 characters, within the 23-character limit older Android releases
            // impose on log tags.
            Log.e("WebPageDownloadMeConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

    @TypeConverter
    public static String toString(WebPageDownloadMeasurement instance) {
        String converted = null;
        try {
            // A serialization failure stores null in place of the measurement.
            converted = mapper.writeValueAsString(instance);
        } catch (final JsonProcessingException e) {
            Log.e("WebPageDownloadMeConv", e.getClass().getName() + ": " + e.getMessage());
        }
        return converted;
    }

}
