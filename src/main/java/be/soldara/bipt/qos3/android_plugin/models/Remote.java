/*
 * Describes a remote end by address, datacenter and location as plain strings. The fields are
 * package-private, and nothing here validates or parses them.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class Remote {
    String address;
    String datacenter;
    String location;

    public String getAddress() {
        return address;
    }

    public String getDatacenter() {
        return datacenter;
    }

    public String getLocation() {
        return location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDatacenter(String datacenter) {
        this.datacenter = datacenter;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
