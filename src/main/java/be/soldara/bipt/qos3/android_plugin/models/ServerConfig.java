/*
 * Carries one boxed Long bandwidth that is null until its setter runs.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class ServerConfig {

    private Long bandwidth;

    public Long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(Long bandwidth) {
        this.bandwidth = bandwidth;
    }
}
