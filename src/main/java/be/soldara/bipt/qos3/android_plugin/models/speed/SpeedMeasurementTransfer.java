package be.soldara.bipt.qos3.android_plugin.models.speed;

/**
 * Model representing one direction (download or upload) of a speed measurement
 */
public class SpeedMeasurementTransfer {

    // region Properties

    /**
     * Bytes transferred in this direction
     */
    private Long volume;

    // endregion

    // region Getters

    public Long getVolume() {
        return volume;
    }

    // endregion

    // region Setters

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    // endregion

}
