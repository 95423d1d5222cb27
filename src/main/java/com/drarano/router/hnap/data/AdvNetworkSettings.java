/*
 * Holds advanced network settings read from a router response: WAN port speed, IPv4 and IPv6
 * multicast, and UPnP. Read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class AdvNetworkSettings extends HNAPObject {
    public String WANPortSpeed;
    public boolean MulticastIPv4;
    public boolean MulticastIPv6;
    public boolean UPNP;

    public AdvNetworkSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
