/*
 * Plain data holder recording why a run stopped: a reason, a free-text detail and a timestamp,
 * filled through setters and read back through getters.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import java.util.Date;

public class Aborted {

    public enum ReasonEnum {
        ABORTED_BY_USER,
        ABORTED_BY_SERVER,
        NETWORK_ERROR,
        TECHNICAL_ERROR;
    }

    private ReasonEnum reason;
    private String details;
    /**
     * Stays null until setDate is called; nothing here fills it automatically.
     */
    private Date date;

    public ReasonEnum getReason() {
        return reason;
    }

    public String getDetails() {
        return details;
    }

    public Date getDate() {
        return date;
    }

    public void setReason(ReasonEnum reason) {
        this.reason = reason;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
