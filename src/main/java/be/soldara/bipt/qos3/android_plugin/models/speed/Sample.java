package be.soldara.bipt.qos3.android_plugin.models.speed;

/**
 * Model representing a sample
 */
public class Sample {

    /**
     * Time the sample ended, since the start of the thread
     */
    private Long elapsed;

    /**
     * Bytes transferred in this sample
     */
    private Long length;

    // region Getters

    public Long getElapsed() {
        // Measured from the start of the owning thread, not as an absolute time.
        return elapsed;
    }

    public Long getLength() {
        // Byte count of this sample alone, not a running total.
        return length;
    }

    // endregion

    // region Setters

    public void setElapsed(Long elapsed) {
        this.elapsed = elapsed;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    // endregion

}
