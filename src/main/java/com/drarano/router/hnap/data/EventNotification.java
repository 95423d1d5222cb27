/*
 * Holds event notification settings read from a router response: the enabled flag and automatic
 * firmware upgrade. Read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class EventNotification extends HNAPObject {
    public boolean Enabled;
    public boolean AutoFirmwareUpgrade;

    public EventNotification(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
