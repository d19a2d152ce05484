/*
 * Holds radio details of the access network: carrier name, cell id, signal data and a roaming
 * flag. Only the signal is tagged for the Partial view.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import be.soldara.bipt.qos3.android_plugin.models.signal.Signal;
import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

public class AccessNetworkData {

    private String carrier;
    private String cellId;
    @JsonView(Views.Partial.class)
    private Signal signal;
    private Boolean roaming;

    /**
     * Starts with an empty Signal so callers can fill signal values through getSignal without a
     * null check; the other fields stay null until set.
     */
    public AccessNetworkData() {
        this.signal = new Signal();
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCellId() {
        return cellId;
    }

    public Signal getSignal() {
        return signal;
    }

    public Boolean getRoaming() {
        return roaming;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    public void setRoaming(Boolean roaming) {
        this.roaming = roaming;
    }
}
