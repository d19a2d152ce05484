/*
 * A checked exception that pairs its message with an Aborted reason code and stamps the moment it
 * was built, so callers can report why and when work stopped.
 */
package be.soldara.bipt.qos3.android_plugin.exceptions;

import be.soldara.bipt.qos3.android_plugin.models.Aborted;

import java.util.Date;

public class AbortedException extends Exception {

    private Aborted.ReasonEnum reason;
    private Date date;

    public AbortedException(String message, Aborted.ReasonEnum reason) {
        super(message);
        this.reason = reason;
        // The timestamp is taken when the exception is constructed, not when it is thrown or
        // caught.
        date = new Date();
    }

    public Aborted.ReasonEnum getReason() {
        return this.reason;
    }

    public Date getDate() {
        return this.date;
    }

    public void setReason(Aborted.ReasonEnum reason) {
        this.reason = reason;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
