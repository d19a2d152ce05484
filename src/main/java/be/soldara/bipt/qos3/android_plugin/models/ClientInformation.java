/*
 * Identifies the client that ran a measurement by a UUID, and groups its device and platform
 * descriptions behind plain getters and setters.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import java.util.UUID;

public class ClientInformation {

    private UUID id;
    private Device device;
    private Platform platform;

    public UUID getId() {
        return id;
    }

    public Device getDevice() {
        return device;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
