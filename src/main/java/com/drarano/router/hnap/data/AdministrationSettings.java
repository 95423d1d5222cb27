/*
 * Holds router administration settings read from a response: HTTPS use, remote management with its
 * port and HTTPS flag, and the inbound filter. Read errors are logged, and unread fields keep
 * their defaults.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class AdministrationSettings extends HNAPObject {
    public boolean HTTPS;
    public boolean RemoteMgt;
    public int RemoteMgtPort;
    public boolean RemoteMgtHTTPS;
    public String InboundFilter;

    public AdministrationSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
