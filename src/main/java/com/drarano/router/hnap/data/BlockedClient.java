/*
 * Pairs a client's details with the name of the schedule that blocks it, read from a router
 * response. Read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class BlockedClient extends HNAPObject {
    public ClientInfo Client;
    public String ScheduleName;
    public BlockedClient(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
