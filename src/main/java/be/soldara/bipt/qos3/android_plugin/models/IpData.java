/*
 * Groups local and public addresses. local starts as an empty Ip, while the public one stays null
 * until set.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IpData {

    private Ip local;
    /**
     * Java forbids public as a field name, so the JSON key public maps here.
     */
    @JsonProperty("public")
    private Ip _public;

    public IpData() {
        this.local = new Ip();
    }

    public Ip getLocal() {
        return local;
    }

    public Ip get_public() {
        return _public;
    }

    public void setLocal(Ip local) {
        this.local = local;
    }

    public void set_public(Ip _public) {
        this._public = _public;
    }
}
