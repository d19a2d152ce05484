/*
 * Test variant for runs started by the user: it reports MANUAL mode and adds web page download and
 * speed measurements to those that Test provides. Each init method builds a fresh helper, lets it
 * create a measurement from this test's network, location and client data, stores it in the shared
 * result and returns it for the caller to run. Rating, queue and maximum bandwidth are plain
 * holders that callers set and read.
 */
package be.soldara.bipt.qos3.android_plugin.test;

import android.content.Context;

import be.soldara.bipt.qos3.android_plugin.helpers.SpeedTestHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.WebPageDownloadTestHelper;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.QueueData;
import be.soldara.bipt.qos3.android_plugin.models.Remote;
import be.soldara.bipt.qos3.android_plugin.models.UserInput;
import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurementConfig;
import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurementConfig;

import io.reactivex.Observable;

public class ManualTest extends Test {
    /**
     * User rating held for callers. The speed init takes its own rating argument and does not read
     * this field.
     */
    protected UserInput.RatingEnum rating;
    protected Observable<QueueData> queue;
    protected Double maxBandwidth;

    public ManualTest(Remote remote, AccessNetwork accessNetwork, Location location, ClientInformation clientInformation) {
        super(remote, accessNetwork, location, clientInformation);
    }

    /**
     * context is not used here. Each call replaces the web page measurement already stored in the
     * result.
     */
    public WebPageDownloadMeasurement initWebPageDownloadMeasurement(Context context, WebPageDownloadMeasurementConfig config) {
        WebPageDownloadTestHelper helper = new WebPageDownloadTestHelper();
        WebPageDownloadMeasurement measurement = helper.init(getMode(), accessNetwork, location, clientInformation, config);
        result.setWebPageDownload(measurement);

        return measurement;
    }

    /**
     * The rating passed in goes only into the speed measurement; the rating field is left
     * unchanged. A second call replaces the earlier speed measurement in the result.
     */
    public SpeedMeasurement initSpeedMeasurement(Context context, SpeedMeasurementConfig config, UserInput.RatingEnum rating) {
        SpeedTestHelper helper = new SpeedTestHelper();
        SpeedMeasurement measurement = helper.init(getMode(), accessNetwork, location, clientInformation, config, rating);
        result.setSpeed(measurement);

        return measurement;
    }

    public UserInput.RatingEnum getRating() {
        return rating;
    }

    public Observable<QueueData> getQueue() {
        return queue;
    }

    public Double getMaxBandwidth() {
        return maxBandwidth;
    }

    public void setRating(UserInput.RatingEnum rating) {
        this.rating = rating;
    }

    public void setQueue(Observable<QueueData> queue) {
        this.queue = queue;
    }

    public void setMaxBandwidth(Double maxBandwidth) {
        this.maxBandwidth = maxBandwidth;
    }

    public Measurement.ModeEnum getMode() {
        return Measurement.ModeEnum.MANUAL;
    }
}
