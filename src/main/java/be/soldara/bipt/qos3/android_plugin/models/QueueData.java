/*
 * Pairs a test UUID with its server configuration. The fields are package-private, so classes in
 * this package can set them without the setters.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import java.util.UUID;

public class QueueData {
    UUID testId;
    ServerConfig serverConfig;

    public UUID getTestId() {
        return testId;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public void setTestId(UUID testId) {
        this.testId = testId;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }
}
