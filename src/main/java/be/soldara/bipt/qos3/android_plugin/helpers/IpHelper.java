/*
 * Finds one local IP address by scanning every network interface that is up and not loopback, and
 * wraps it as the local value of an IpData.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import be.soldara.bipt.qos3.android_plugin.models.IpData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class IpHelper {
    public IpData getIpData() {
        IpData ipData = new IpData();
        ipData.getLocal().setValue(getIpAddress());
        return ipData;
    }

    /**
     * Returns the last dotted address seen, or failing that the first other address (e.g. an IPv6
     * "fe80::1"); null when no interface qualifies or enumeration throws SocketException.
     */
    public String getIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String ipv4 = null;
            for (NetworkInterface intf : interfaces) {
                if (!intf.isLoopback() && intf.isUp()) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                            String address = addr.getHostAddress();

                            // Prefer addresses with dots (IPv4), fall back to any other address
                            if (address.split("\\.").length > 1) {
                                ipv4 = address;
                            } else if (ipv4 == null) {
                                ipv4 = address;
                            }
                    }
                }
            }

            return ipv4;
        } catch (SocketException ex) {
            return null;
        }
    }
}
