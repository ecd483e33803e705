package com.xk.span.zutuan.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's IPv4 address, preferring one that is not the loopback; "" when it has none.
 */
public class GetIp {
    public static String getIpAddress() {
        String found = "";
        try {
            // Walks every interface and each of its addresses in the order the platform lists
            // them.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            // The first non-loopback IPv4 address ends the search at once.
                            return address.getHostAddress();
                        }
                        // A loopback address is kept only as a fallback, and any later loopback
                        // overwrites it.
                        found = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On a SocketException the search stops and whatever was found so far is returned.
            e.printStackTrace();
        }
        return found;
    }
}
