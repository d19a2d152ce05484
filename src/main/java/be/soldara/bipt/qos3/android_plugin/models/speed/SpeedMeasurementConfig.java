package be.soldara.bipt.qos3.android_plugin.models.speed;

import be.soldara.bipt.qos3.android_plugin.models.Remote;

/**
 * Speed measurement configuration
 */
public class SpeedMeasurementConfig {

    // region Properties

    /**
     * Remote server to use
     */
    private Remote remote;

    /**
     * Chunk size to use
     */
    private Integer chunkSize = 1048576;

    /**
     * Duration of the speed measurement
     */
    private Integer duration = 10000;

    // endregion

    // region Getters

    public Remote getRemote() {
        // Null by default; ManualTestOrchestrator sets it once the remote is known.
        return remote;
    }

    public Integer getChunkSize() {
        // Default 1048576, which is 1024 × 1024.
        return chunkSize;
    }

    public Integer getDuration() {
        // Default 10000, the same number as the web page download timeout default.
        return duration;
    }

    // endregion

    // region Setters

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    public void setChunkSize(Integer chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    // endregion

}
