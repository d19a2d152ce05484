package be.soldara.bipt.qos3.android_plugin.models.webpage;

import be.soldara.bipt.qos3.android_plugin.models.Remote;

/**
 * Model handling download measurement parameters
 */
public class WebPageDownloadMeasurementConfig {

    // region Properties

    /**
     * Remote server
     */
    private Remote remote;

    /**
     * The version of the page to use
     */
    private String pageVersion;

    /**
     * Time before attempting to stop the download (ms)
     */
    private Long timeout = 10000L;

    // endregion

    // region Getters

    public Remote getRemote() {
        // Null by default; ManualTestOrchestrator sets it, and leaves it null when the remote
        // lookup fails.
        return remote;
    }

    public String getPageVersion() {
        return pageVersion;
    }

    public Long getTimeout() {
        // Default 10000 ms, that is 10 seconds.
        return timeout;
    }

    // endregion

    // region Setters

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    public void setPageVersion(String pageVersion) {
        this.pageVersion = pageVersion;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    // endregion

}
