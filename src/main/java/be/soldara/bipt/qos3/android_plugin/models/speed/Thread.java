package be.soldara.bipt.qos3.android_plugin.models.speed;

import java.util.ArrayList;
import java.util.List;

/**
 * Model representing a thread
 */
public class Thread {

    // region Properties

    /**
     * Index of the thread
     */
    private Integer threadId;

    /**
     * Time the thread started
     */
    private Long start;

    /**
     * Time the thread stopped
     */
    private Long stop;

    /**
     * List of all samples
     */
    private List<Sample> samples = new ArrayList<>();

    // endregion

    // region Getters

    public Integer getThreadId() {
        // Index of this thread within a measurement. Inside this package the simple name Thread
        // means this class, not java.lang.Thread.
        return threadId;
    }

    public Long getStart() {
        return start;
    }

    public Long getStop() {
        return stop;
    }

    public List<Sample> getSamples() {
        // Starts as an empty list and is returned itself, so callers adding samples change this
        // thread directly.
        return samples;
    }

    // endregion

    // region Setters

    public void setThreadId(Integer threadId) {
        this.threadId = threadId;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public void setStop(Long stop) {
        this.stop = stop;
    }

    public void setSamples(List<Sample> samples) {
        this.samples = samples;
    }

    // endregion

}
