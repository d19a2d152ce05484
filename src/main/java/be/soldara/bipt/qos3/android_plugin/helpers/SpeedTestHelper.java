/*
 * Builds a speed-test measurement from the test mode, access network, location, client details,
 * configuration and the user's rating; it only prepares the object and starts nothing.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.UserInput;
import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurementConfig;

public class SpeedTestHelper extends TestHelper<SpeedMeasurement> {

    public SpeedTestHelper() {
    }

    public SpeedMeasurement init(
            Measurement.ModeEnum mode,
            AccessNetwork accessNetwork,
            Location location,
            ClientInformation clientInformation,
            SpeedMeasurementConfig config,
            UserInput.RatingEnum rating) {
        SpeedMeasurement measurement = new SpeedMeasurement();
        measurement.setMode(mode);
        measurement.setAccessNetwork(accessNetwork);
        measurement.setLocation(location);
        measurement.setClientInformation(clientInformation);

        // Relies on a new SpeedMeasurement already holding a data object, since the config is
        // stored through getData().
        measurement.getData().setConfig(config);

        // The rating is wrapped in a new UserInput, replacing any input the measurement held.
        UserInput userInput = new UserInput();
        userInput.setRating(rating);
        measurement.setUserInput(userInput);

        return measurement;
    }
}
