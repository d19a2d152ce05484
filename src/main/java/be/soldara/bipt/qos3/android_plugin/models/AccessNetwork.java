/*
 * Describes the network link as technology, IP addresses, radio data and provider. Fields tagged
 * with the Partial Jackson view are marked for output under that view; whether untagged fields are
 * also written depends on the mapper's default view inclusion setting.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import be.soldara.bipt.qos3.android_plugin.models.views.Views;

import com.fasterxml.jackson.annotation.JsonView;

public class AccessNetwork {

    /**
     * Names start with an underscore because Java identifiers can't begin with a digit, and
     * Jackson writes enum names as they stand by default.
     */
    public enum TechnologyEnum {
        _2G,
        _3G,
        _4G,
        WIFI,
        ETHERNET,
        CELLULAR,
        NONE,
        UNKNOWN;
    }

    @JsonView(Views.Partial.class)
    private TechnologyEnum technology;
    /**
     * Untagged, so ip and provider drop out of Partial output when the mapper excludes fields
     * without a view.
     */
    private IpData ip;
    @JsonView(Views.Partial.class)
    private AccessNetworkData data;
    private Provider provider;

    public TechnologyEnum getTechnology() {
        return technology;
    }

    public IpData getIp() {
        return ip;
    }

    public AccessNetworkData getData() {
        return data;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setTechnology(TechnologyEnum technology) {
        this.technology = technology;
    }

    public void setIp(IpData ip) {
        this.ip = ip;
    }

    public void setData(AccessNetworkData data) {
        this.data = data;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
