/*
 * Holds the primary and secondary DNS server values read from a router response. Read errors are
 * only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class DNSSettings extends HNAPObject {
    public String Primary;
    public String Secondary;

    public DNSSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
