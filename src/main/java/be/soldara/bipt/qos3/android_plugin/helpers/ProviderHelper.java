/*
 * Builds a Provider from the SIM's operator code and name, taking the code's first three
 * characters as MCC and the rest as MNC.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

import be.soldara.bipt.qos3.android_plugin.models.Provider;

public class ProviderHelper {

    private Context context;

    public ProviderHelper(Context c) {
        this.context = c;
    }

    public Provider getProvider() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Provider provider = new Provider();

        String networkOperator = telephonyManager.getSimOperator();
        // For "12345" the MCC is "123" and the MNC "45"; a code shorter than three characters sets
        // neither.
        if (networkOperator.length() >= 3) {
            provider.setMcc(networkOperator.substring(0, 3));
        }
        if (networkOperator.length() > 3) {
            provider.setMnc(networkOperator.substring(3));
        }

        provider.setName(telephonyManager.getSimOperatorName());

        return provider;
    }
}
