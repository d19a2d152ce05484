/*
 * Holds one endpoint address as text, with an optional port and an IPv4/IPv6 tag. The string is
 * not parsed, so nothing checks that type matches value.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class Ip {

    public enum TypeEnum {
        IPV4,
        IPV6
    }

    private String value;
    private Integer port;
    private TypeEnum type;

    public String getValue() {
        return value;
    }

    public Integer getPort() {
        return port;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }
}
