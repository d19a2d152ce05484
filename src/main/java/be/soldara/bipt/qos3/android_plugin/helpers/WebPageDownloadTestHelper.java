/*
 * Builds a web-page download measurement from the test mode, access network, location, client
 * details and configuration, without running the download.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurementConfig;

public class WebPageDownloadTestHelper extends TestHelper<WebPageDownloadMeasurement> {

    public WebPageDownloadTestHelper() { }

    public WebPageDownloadMeasurement init(
            Measurement.ModeEnum mode,
            AccessNetwork accessNetwork,
            Location location,
            ClientInformation clientInformation,
            WebPageDownloadMeasurementConfig config) {
        WebPageDownloadMeasurement measurement = new WebPageDownloadMeasurement();
        measurement.setMode(mode);
        measurement.setAccessNetwork(accessNetwork);
        measurement.setLocation(location);
        measurement.setClientInformation(clientInformation);

        // Relies on a new WebPageDownloadMeasurement already holding a data object, because the
        // config is set through getData(); unlike the speed helper, no user input is attached.
        measurement.getData().setConfig(config);

        return measurement;
    }
}
