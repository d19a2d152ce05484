package be.soldara.bipt.qos3.android_plugin.models.webpage;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for the web page download measurement
 */
public class WebPageDownloadMeasurementData {

    // region Properties

    /**
     * Measurement configuration
     */
    private WebPageDownloadMeasurementConfig config = new WebPageDownloadMeasurementConfig();

    /**
     * Files that have been loaded
     */
    private List<FileDownload> files = new ArrayList<>();

    /**
     * Measurement metrics
     */
    private WebPageDownloadMeasurementMetrics metrics = new WebPageDownloadMeasurementMetrics();

    // endregion

    // region Getters

    public WebPageDownloadMeasurementConfig getConfig() {
        // The manual orchestrator writes the remote into this config object; a replacement config
        // must carry its own remote.
        return config;
    }

    public List<FileDownload> getFiles() {
        // Returns the list itself, starting empty; WebPageDownloadMeasurement.computeTransferred
        // iterates it directly, so it must not be set to null.
        return files;
    }

    public WebPageDownloadMeasurementMetrics getMetrics() {
        return metrics;
    }

    // endregion

    // region Setters

    public void setConfig(WebPageDownloadMeasurementConfig config) {
        this.config = config;
    }

    public void setFiles(List<FileDownload> files) {
        this.files = files;
    }

    public void setMetrics(WebPageDownloadMeasurementMetrics metrics) {
        this.metrics = metrics;
    }

    // endregion

}
