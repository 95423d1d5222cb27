/*
 * Wraps the list of scanned access points read from a response and gives index access to it.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class APStatInfoList extends HNAPObject {
    /**
     * Initialized empty, so Length can still be called when parsing fails before this list is
     * filled.
     */
    public ArrayList<APStatInfo> APStatInfo = new ArrayList<>();

    public APStatInfoList(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    public int Length() {
        return this.APStatInfo.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any i outside 0 to Length() - 1.
     */
    public APStatInfo Get(int i) {
        return this.APStatInfo.get(i);
    }
}
