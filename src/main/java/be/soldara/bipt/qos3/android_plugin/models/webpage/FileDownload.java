package be.soldara.bipt.qos3.android_plugin.models.webpage;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * Model representing the download of a file
 */
public class FileDownload {

    // region Properties

    /**
     * Name of the file downloaded
     */
    private String name;

    /**
     * Size detected when the download started
     */
    private Long size;

    /**
     * Time the download started
     */
    private Long start;

    /**
     * Time the download stopped
     */
    private Long stop;

    /**
     * Time read from the file on the server
     */
    private Date serverDate;

    /**
     * Number of bytes downloaded
     */
    private Long sizeDownloaded;

    // endregion

    // region Getters

    @JsonIgnore
    public boolean isComplete() {
        // True only when the downloaded count equals size exactly; more or fewer bytes both count
        // as incomplete. Throws NullPointerException when size is null. Excluded from JSON, so it
        // is not written as a property.
        return size.equals(sizeDownloaded);
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public Long getStart() {
        return start;
    }

    public Long getStop() {
        return stop;
    }

    public Date getServerDate() {
        return serverDate;
    }

    public Long getSizeDownloaded() {
        return sizeDownloaded;
    }

    // endregion

    // region Setters

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public void setStop(Long stop) {
        this.stop = stop;
    }

    public void setServerDate(Date serverDate) {
        this.serverDate = serverDate;
    }

    public void setSizeDownloaded(Long sizeDownloaded) {
        this.sizeDownloaded = sizeDownloaded;
    }

    // endregion

}
