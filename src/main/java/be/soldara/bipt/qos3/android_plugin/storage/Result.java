/*
 * Holds one stored test run as a Room row: its mode, up to four kinds of measurement, the
 * comparisons, whether it has been uploaded and when it was made. The converters listed on the
 * database write the measurement and comparison objects to TEXT columns, and Jackson annotations
 * decide what appears in JSON. getTechnology and computeTransferred read whichever measurements
 * are present.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.Comparison;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.speed.SpeedMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.views.Views;
import be.soldara.bipt.qos3.android_plugin.models.webpage.WebPageDownloadMeasurement;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.Date;
import java.util.List;

/**
 * These indices must stay identical to the ones AppDatabase_Impl creates and then checks in
 * validateMigration.
 */
@Entity(indices = {
        @Index(value = "sent"),
        @Index(value = "date"),
        @Index(value = {"mode", "date"})
})
public class Result {
    // Left at 0 on new objects, so Room assigns the next AUTOINCREMENT value on insert.
    @PrimaryKey(autoGenerate = true)
    private int id;

    private Measurement.ModeEnum mode;

    // signal and delay are the only fields tagged with Views.Partial, so serializing with that
    // view treats them differently from the other measurements.
    @JsonView(Views.Partial.class)
    private SignalMeasurement signal;

    @JsonView(Views.Partial.class)
    private DelayMeasurement delay;

    private WebPageDownloadMeasurement webPageDownload;

    private SpeedMeasurement speed;

    // Stored in the comparisons TEXT column through the list converter, and left null unless set.
    private List<Comparison> comparisons;

    // Indexed through index_Result_sent, so queries for rows still waiting for upload can use the
    // index.
    private boolean sent = false; // Set to true when uploaded

    // Defaults to the moment the object is built. setDate lets a row loaded from the table replace
    // it with the stored value.
    private Date date = new Date();

    public int getId() {
        return id;
    }

    public Measurement.ModeEnum getMode() {
        return mode;
    }

    public SignalMeasurement getSignal() {
        return signal;
    }

    public DelayMeasurement getDelay() {
        return delay;
    }

    public WebPageDownloadMeasurement getWebPageDownload() {
        return webPageDownload;
    }

    public SpeedMeasurement getSpeed() {
        return speed;
    }

    public boolean isSent() {
        return sent;
    }

    public Date getDate() {
        return date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMode(Measurement.ModeEnum mode) {
        this.mode = mode;
    }

    public void setSignal(SignalMeasurement signal) {
        this.signal = signal;
    }

    public void setDelay(DelayMeasurement delay) {
        this.delay = delay;
    }

    public void setWebPageDownload(WebPageDownloadMeasurement webPageDownload) {
        this.webPageDownload = webPageDownload;
    }

    public void setSpeed(SpeedMeasurement speed) {
        this.speed = speed;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    // Takes the technology from the first present measurement, in the order signal, delay, web
    // page download, speed, and returns null when none is set. JsonIgnore keeps this derived value
    // out of the JSON.
    @JsonIgnore
    public AccessNetwork.TechnologyEnum getTechnology() {
        if (getSignal() != null) {
            return getSignal().getAccessNetwork().getTechnology();
        } else if (getDelay() != null) {
            return getDelay().getAccessNetwork().getTechnology();
        } else if (getWebPageDownload() != null) {
            return getWebPageDownload().getAccessNetwork().getTechnology();
        } else if (getSpeed() != null) {
            return getSpeed().getAccessNetwork().getTechnology();
        }
        return null;
    }

    // Adds the transferred amount of each present measurement, starting from 0.0. With only delay
    // at 100.0 and speed at 2000.0 the result is 2100.0, and with no measurements it stays 0.0.
    public Double computeTransferred() {
        Double transferred = 0.0;

        if (getSignal() != null) {
            transferred += getSignal().computeTransferred();
        }
        if (getDelay() != null) {
            transferred += getDelay().computeTransferred();
        }
        if (getWebPageDownload() != null) {
            transferred += getWebPageDownload().computeTransferred();
        }
        if (getSpeed() != null) {
            transferred += getSpeed().computeTransferred();
        }

        return transferred;
    }

    public List<Comparison> getComparisons() {
        return comparisons;
    }

    public void setComparisons(List<Comparison> comparisons) {
        this.comparisons = comparisons;
    }
}
