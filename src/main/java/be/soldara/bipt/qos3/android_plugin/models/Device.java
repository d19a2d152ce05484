/*
 * Holds a device's make and model as two plain strings that stay null until their setters are
 * called.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class Device {

    private String make;
    private String model;

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
