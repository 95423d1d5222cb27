/*
 * Holds the list of blocked clients read from a router response. The list stays null unless Read
 * sets it.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class BlockedClientSettings extends HNAPObject {
    public ArrayList<BlockedClient> BlockedClientInfoLists;

    public BlockedClientSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
