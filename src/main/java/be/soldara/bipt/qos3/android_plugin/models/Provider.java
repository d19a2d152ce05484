/*
 * Names the operator behind the access network and its kind as mobile, LAN or WLAN. It also holds
 * the mobile country and network codes as strings.
 */
package be.soldara.bipt.qos3.android_plugin.models;

public class Provider {

    public enum TypeEnum {
        MOBILE,
        LAN,
        WLAN
    }

    private String name;
    private TypeEnum type;
    /**
     * Kept as strings so leading zeros in codes such as 01 survive.
     */
    private String mcc;
    private String mnc;

    public String getName() {
        return name;
    }

    public TypeEnum getType() {
        return type;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }
}
