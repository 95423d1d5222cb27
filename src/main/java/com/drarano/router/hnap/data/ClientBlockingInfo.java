/*
 * Names the client MAC address to act on for blocking. It is either built from a MAC address for a
 * request or read, with a list of clients, from a response.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class ClientBlockingInfo extends HNAPObject {
    public String MacAddress;
    public ArrayList<MACInfo> Clients;

    /**
     * Used when sending a request, where only MacAddress matters.
     */
    public ClientBlockingInfo(String macAdd) {
        MacAddress = macAdd;
    }

    public ClientBlockingInfo(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public String CreateXMLBody() {
        String s = "";
        s += String.format("<%1$s>%2$s</%1$s>", "MacAddress", MacAddress);
        return s;
    }
}
