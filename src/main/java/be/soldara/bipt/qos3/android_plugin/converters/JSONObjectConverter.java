/*
 * Converts between an org.json JSONObject and its JSON text for Room. Text that cannot be parsed
 * becomes an empty object, never null.
 */
package be.soldara.bipt.qos3.android_plugin.converters;

import android.arch.persistence.room.TypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectConverter {

    @TypeConverter
    public static JSONObject toJSONObject(String json) {
        JSONObject converted;
        try {
            converted = new JSONObject(json);
        } catch (final JSONException e) {
            converted = new JSONObject();
        }
        return converted;
    }

    @TypeConverter
    public static String toString(JSONObject instance) {
        // Produces compact JSON with no indentation or line breaks.
        return instance.toString();
    }

}
