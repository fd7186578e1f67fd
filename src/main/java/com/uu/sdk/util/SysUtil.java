/*
 * Static helpers give the current local time as a second-resolution string and the first matching
 * IPv4 address found on this machine's network interfaces. Addresses are split into site-local
 * (private) ones and all other non-loopback, non-link-local ones (treated as public).
 */
package com.uu.sdk.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class SysUtil {

    /**
     * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; it uses
     * the default time zone, and two calls in the same second give equal strings.
     */
    public static String getTime(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The address is read from local interfaces only, so behind NAT there may be no non-site-local
     * IPv4 and the result is "".
     */
    public static String getPublicIp(){
        return firstIpv4(false);
    }

    public static String getPrivateIp(){
        return firstIpv4(true);
    }

    // 第一个非回环、非链路本地的IPv4地址：内网或公网
    private static String firstIpv4(boolean siteLocal){
        try {
            // The first match in enumeration order wins; that order is not specified, so with
            // several matching addresses the choice may vary.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()==siteLocal
                            && !address.isLoopbackAddress() && !address.isLinkLocalAddress())
                        return address.getHostAddress();
                }
            }
        } catch (SocketException e) {
            // A SocketException also ends in "", so callers cannot tell a failure from having no
            // matching address.
            e.printStackTrace();
        }
        return "";
    }
}
