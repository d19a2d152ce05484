/*
 * Groups the parts of one speed measurement: its configuration, the id of a linked delay
 * measurement, separate download and upload transfer records, and the speed metrics. Every field
 * except delayMeasurementId starts as a fresh default object, so its getter returns non-null until
 * a setter stores null. The getters return the held objects themselves, so callers change them in
 * place; the orchestrators do this when they set the remote on the config.
 */
package be.soldara.bipt.qos3.android_plugin.models.speed;

import java.util.UUID;

/**
 * Model representing speed measurement data
 */
public class SpeedMeasurementData {

    // region Properties

    /**
     * Measurement configuration
     */
    private SpeedMeasurementConfig config = new SpeedMeasurementConfig();

    /**
     * ID of the related delay measurement
     */
    private UUID delayMeasurementId;

    /**
     * Download information
     */
    private SpeedMeasurementTransfer download = new SpeedMeasurementTransfer();

    /**
     * Upload information
     */
    private SpeedMeasurementTransfer upload = new SpeedMeasurementTransfer();

    /**
     * Measured metrics
     */
    private SpeedMeasurementMetrics metrics = new SpeedMeasurementMetrics();

    // endregion

    // region Getters

    public SpeedMeasurementConfig getConfig() {
        return config;
    }

    /**
     * Stays null until setDelayMeasurementId is called, because no default is created for it.
     */
    public UUID getDelayMeasurementId() {
        return delayMeasurementId;
    }

    public SpeedMeasurementTransfer getDownload() {
        return download;
    }

    public SpeedMeasurementTransfer getUpload() {
        return upload;
    }

    public SpeedMeasurementMetrics getMetrics() {
        return metrics;
    }

    // endregion

    // region Setters

    public void setConfig(SpeedMeasurementConfig config) {
        this.config = config;
    }

    public void setDelayMeasurementId(UUID delayMeasurementId) {
        this.delayMeasurementId = delayMeasurementId;
    }

    public void setDownload(SpeedMeasurementTransfer download) {
        this.download = download;
    }

    public void setUpload(SpeedMeasurementTransfer upload) {
        this.upload = upload;
    }

    public void setMetrics(SpeedMeasurementMetrics metrics) {
        this.metrics = metrics;
    }

    // endregion

}
