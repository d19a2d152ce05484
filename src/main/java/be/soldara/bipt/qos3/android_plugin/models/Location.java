/*
 * Describes where a measurement was taken: the position source, coordinates with accuracy,
 * altitude, speed and heading. It also holds the user's own statement of setting, such as indoor
 * or on a train.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

public class Location {

    public enum SourceEnum {
        GNSS,
        NETWORK,
        IP;
    }

    public enum UserInputEnum {
        INDOOR,
        CAR,
        TRAIN,
        OUTDOOR
    }

    private SourceEnum source;
    /**
     * Latitude and longitude are the only fields here tagged for the Partial view, so reduced
     * output keeps the position but may drop accuracy and motion data.
     */
    @JsonView(Views.Partial.class)
    private Float latitude;
    @JsonView(Views.Partial.class)
    private Float longitude;
    /**
     * The fields are boxed Floats, so each reading can stay null when no value is given; this
     * class fixes no units.
     */
    private Float accuracy;
    private Float altitude;
    private Float altitudeAccuracy;
    private Float speed;
    private Float heading;
    private UserInputEnum userInput;

    public SourceEnum getSource() {
        return source;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Float getAltitude() {
        return altitude;
    }

    public Float getAltitudeAccuracy() {
        return altitudeAccuracy;
    }

    public Float getSpeed() {
        return speed;
    }

    public Float getHeading() {
        return heading;
    }

    public void setSource(SourceEnum source) {
        this.source = source;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }

    public void setAltitudeAccuracy(Float altitudeAccuracy) {
        this.altitudeAccuracy = altitudeAccuracy;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setHeading(Float heading) {
        this.heading = heading;
    }

    public UserInputEnum getUserInput() {
        return userInput;
    }

    public void setUserInput(UserInputEnum userInput) {
        this.userInput = userInput;
    }

    /**
     * Leaves every field null; Jackson needs this no-argument form to deserialize the class.
     */
    public Location() {

    }

    /**
     * Sets only the user's chosen setting and leaves every sensor field null for later setters.
     */
    public Location(UserInputEnum userInput) {
        this.userInput = userInput;
    }
}
