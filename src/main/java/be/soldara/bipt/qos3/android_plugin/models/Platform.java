/*
 * Holds a platform's name and version as plain strings; each stays null until its setter runs, and
 * nothing is checked.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class Platform {

    private String name;
    private String version;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
