/*
 * Holds one connected client as read from a router response. It covers MAC, IPv4 and IPv6
 * addresses, device name and nickname, type, state and reserved IP. Read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class ClientInfo extends HNAPObject {
    public String MacAddress;
    public String IPv4Address;
    public String IPv6Address;
    public String DeviceName;
    public String NickName;
    public String Type;
    public String State;
    public String ReserveIP;

    public ClientInfo(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
