/*
 * Abstract base for one test result, holding the record fields every kind of test shares. It
 * stores an id, timestamp, location, client, access network, mode, two flags, an untyped payload,
 * abort details, a version string and a user rating. Each subclass supplies computeTransferred.
 * Date, location and access network are tagged for the Partial Jackson view, so they are the
 * nested entry points for reduced output.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.Date;

public abstract class Measurement {

    public enum ModeEnum {
        MANUAL,
        AUTOMATIC;
    }

    private String id;
    @JsonView(Views.Partial.class)
    private Date date;
    @JsonView(Views.Partial.class)
    private Location location;
    private ClientInformation clientInformation;
    @JsonView(Views.Partial.class)
    private AccessNetwork accessNetwork;
    private ModeEnum mode;
    /**
     * Primitive booleans default to false, so a measurement counts as neither plausible nor valid
     * until a setter says so.
     */
    private boolean plausible;
    private boolean valid;
    /**
     * Typed as Object, so any payload is accepted, and callers must know its concrete type to read
     * it back.
     */
    private Object data;
    private Aborted aborted;
    private String version;
    /**
     * Separate from Location's indoor/car/train choice; this one carries a bad/neutral/good
     * rating.
     */
    private UserInput userInput;

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public Location getLocation() {
        return location;
    }

    public ClientInformation getClientInformation() {
        return clientInformation;
    }

    public AccessNetwork getAccessNetwork() {
        return accessNetwork;
    }

    public ModeEnum getMode() {
        return mode;
    }

    public boolean isPlausible() {
        return plausible;
    }

    public boolean isValid() {
        return valid;
    }

    public Object getData() {
        return data;
    }

    public Aborted getAborted() {
        return aborted;
    }

    public String getVersion() {
        return version;
    }

    public UserInput getUserInput() {
        return userInput;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setClientInformation(ClientInformation clientInformation) {
        this.clientInformation = clientInformation;
    }

    public void setAccessNetwork(AccessNetwork accessNetwork) {
        this.accessNetwork = accessNetwork;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public void setPlausible(boolean plausible) {
        this.plausible = plausible;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setAborted(Aborted aborted) {
        this.aborted = aborted;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUserInput(UserInput userInput) {
        this.userInput = userInput;
    }

    /**
     * Each subclass decides how its payload yields a transferred amount. The return type is a
     * boxed Double, so it may be null.
     */
    public abstract Double computeTransferred();
}
