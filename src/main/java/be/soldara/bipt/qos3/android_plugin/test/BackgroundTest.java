/*
 * Test variant for runs started without the user: it passes its four context objects to Test
 * unchanged and reports AUTOMATIC mode, which the Test constructor writes into the result.
 */
package be.soldara.bipt.qos3.android_plugin.test;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.Remote;

public class BackgroundTest extends Test {
    public BackgroundTest(Remote remote, AccessNetwork accessNetwork, Location location, ClientInformation clientInformation) {
        super(remote, accessNetwork, location, clientInformation);
    }

    public Measurement.ModeEnum getMode() {
        return Measurement.ModeEnum.AUTOMATIC;
    }
}
