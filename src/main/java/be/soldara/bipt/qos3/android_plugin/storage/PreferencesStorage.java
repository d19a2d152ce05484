package be.soldara.bipt.qos3.android_plugin.storage;

import android.content.Context;
import android.content.SharedPreferences;

/*
Used for storing parameters that are local to the app.
 */
public class PreferencesStorage {
    private static final String PREFERENCES_FILE = "PreferencesStorage";

    public final static String KEY_FIRST_LAUNCH = "firstLaunch";
    public final static String KEY_LEGALS_ACCEPTED = "legalsAccepted"; // (0, 1) whether legal details and consent notices have been accepted
    public final static String KEY_BACKGROUND_TESTING = "backgroundTesting"; // (true/false) if background tests are allowed
    public final static String KEY_DEDICATED_QUOTA = "dedicatedQuota"; // Number of bytes allowed for tests
    public final static String KEY_COLORS = "colors"; // When editing, just update the defaults, not this line
    public final static String KEY_BILLING_CYCLE_FIRST_DAY = "billingCycleFirstDay"; // (1-31)
    public final static String KEY_LOCALE = "locale";
    public final static String KEY_HIDDEN_MESSAGES = "hiddenMessages";
    public final static String KEY_CONTROLLER = "controller"; // controller address; TestClient's own when unset
    public final static String KEY_COLLECTOR = "collector"; // collector address; TestClient's own when unset

    private Context context;

    // Keys without a default value resolve to null
    public final static Object defaults = new Object() { // Anonymous object class that includes all the defaults
        // KEY_FIRST_LAUNCH has no default value
        public final String legalsAccepted = "0";
        public final String backgroundTesting = "true";
        // 1000 * 1000 * 25 = 25,000,000 bytes, stored as the string "25000000".
        public final String dedicatedQuota = "" + (long) (1000 * 1000 * 25);
        public final String colors = "[\"#63DC90\",\"#BDE17E\",\"#FF9BA6\",\"#FF7A88\"]";
        public final String billingCycleFirstDay = "1";
        // KEY_LOCALE has no default value
        public final String hiddenMessages = "{}";
    };

    public PreferencesStorage(Context context) {
        this.context = context;
    }

    /**
     * Every value is a string. For a key with no matching field, the lookup throws inside the try,
     * and the catch reads the value with a null default.
     */
    public String get(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        String result;
        try {
            String defaultValue = defaults.getClass().getField(key).get(defaults).toString();
            result = prefs.getString(key, defaultValue);

            // Replace colors stored in the old object format with the defaults
            if (key.equals(KEY_COLORS) && result.charAt(0) == '{') {
                result = defaultValue;
                set(key, result);
            }
        } catch (Throwable e) {
            result = prefs.getString(key, null);
        }
        return result;
    }

    public void set(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk by the time set returns.
        editor.commit();
    }
}
