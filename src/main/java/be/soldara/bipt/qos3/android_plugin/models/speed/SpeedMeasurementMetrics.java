package be.soldara.bipt.qos3.android_plugin.models.speed;

import be.soldara.bipt.qos3.android_plugin.models.CommonMetrics;

/**
 * Metrics of the speed measurement
 */
public class SpeedMeasurementMetrics {

    // region Properties

    /**
     * Download speed
     */
    private CommonMetrics downloadSpeed = new CommonMetrics();

    /**
     * Upload speed
     */
    private CommonMetrics uploadSpeed = new CommonMetrics();

    // endregion

    // region Getters

    public CommonMetrics getDownloadSpeed() {
        // Both metric objects start non-null; the setters can replace them with null, so a reader
        // cannot count on a value.
        return downloadSpeed;
    }

    public CommonMetrics getUploadSpeed() {
        return uploadSpeed;
    }

    // endregion

    // region Setters

    public void setDownloadSpeed(CommonMetrics downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setUploadSpeed(CommonMetrics uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    // endregion

}
