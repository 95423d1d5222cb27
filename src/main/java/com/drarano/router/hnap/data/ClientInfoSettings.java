/*
 * Holds the client list from a router response. The no-argument constructor leaves the list null
 * so it can be built without a response.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class ClientInfoSettings extends HNAPObject {
    public ArrayList<ClientInfo> ClientInfoLists;

    public ClientInfoSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Creates an instance without reading anything; ClientInfoLists stays null.
     */
    public ClientInfoSettings() {
    }
}
