package be.soldara.bipt.qos3.android_plugin.models.webpage;

import be.soldara.bipt.qos3.android_plugin.models.Measurement;

/**
 * Model representing the web page download measurement
 */
public class WebPageDownloadMeasurement extends Measurement {

    // region Properties

    /**
     * Measurement data
     */
    private WebPageDownloadMeasurementData data = new WebPageDownloadMeasurementData();

    // endregion

    // region Getters

    @Override
    public WebPageDownloadMeasurementData getData() {
        return data;
    }

    // endregion

    // region Setters

    public void setData(WebPageDownloadMeasurementData data) {
        this.data = data;
    }

    // endregion

    // region Logic

    @Override
    public Double computeTransferred() {
        // Sums bytes actually downloaded, not the sizes announced for the files; an empty file
        // list gives 0.0.
        Double transferred = 0.0;
        for (FileDownload file : data.getFiles()) {
            // Every file needs sizeDownloaded set; a null value throws NullPointerException on
            // unboxing.
            transferred += file.getSizeDownloaded();
        }
        return transferred;
    }

    // endregion

}
