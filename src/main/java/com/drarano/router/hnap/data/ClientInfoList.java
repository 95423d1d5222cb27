/*
 * Wraps the list of clients read from a router response and gives count and index access to it.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class ClientInfoList extends HNAPObject {
    public ArrayList<ClientInfo> ClientInfo;

    public ClientInfoList(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    public int Length() {
        return this.ClientInfo.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any i outside 0 to Length() - 1.
     */
    public ClientInfo Get(int i) {
        return this.ClientInfo.get(i);
    }

    /**
     * Returns the same count as Length.
     */
    public int Size() {
        return this.ClientInfo.size();
    }
}
