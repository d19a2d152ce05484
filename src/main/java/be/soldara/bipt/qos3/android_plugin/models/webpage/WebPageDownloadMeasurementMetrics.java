package be.soldara.bipt.qos3.android_plugin.models.webpage;

/**
 * Metrics computed from the download test
 */
public class WebPageDownloadMeasurementMetrics {

    // region Properties

    /**
     * Time taken to download all the files
     */
    private Double duration;

    /**
     * Ratio of how much data was downloaded compared to what was asked for
     */
    private Double completion;

    // endregion

    // region Getters

    public Double getDuration() {
        // Time for all files together, not per file.
        return duration;
    }

    public Double getCompletion() {
        // Example: 3 MB received out of 4 MB requested gives 0.75.
        return completion;
    }

    // endregion

    // region Setters

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public void setCompletion(Double completion) {
        this.completion = completion;
    }

    // endregion

}
