/*
 * Holds guest zone network settings read from a router response. It covers IP address and subnet
 * mask, the DHCP server flag, its range and lease time, and whether guests get internet access
 * only.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class GuestZoneRouterSettings extends HNAPObject {
    public String IPAddress;
    public String SubnetMask;
    public boolean DHCPServer;
    public String DHCPRangeStart;
    public String DHCPRangeEnd;
    public int DHCPLeaseTime;
    public boolean InternetAccessOnly;

    public GuestZoneRouterSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
