/*
 * Holds the router's automatic firmware update options and serializes them for
 * SetFirmwareAutoUpdate. The update time is nested as its own body, or left empty when none was
 * read.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class FirmwareAutoUpdate extends HNAPObject {
    public TimeInfo TimeToUpdate;
    public boolean AutoQuery;
    public boolean AutoDownload;
    public boolean AutoUpdate;
    public boolean BetaFirmware;

    public FirmwareAutoUpdate(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    /**
     * A null TimeToUpdate counts as the default time.
     */
    public boolean isDefaultTime() {
        return TimeToUpdate == null;
    }

    @Override
    public String CreateXMLBody() {
        // When the time is the default, an empty TimeToUpdate element is sent; otherwise the
        // nested time body is sent. Elements follow in the fixed order AutoQuery, AutoDownload,
        // AutoUpdate, BetaFirmware.
        String s = "";
        if (isDefaultTime()) {
            s += String.format("<%1$s>%2$s</%1$s>", "TimeToUpdate", "");
        } else {
            s += String.format("<%1$s>%2$s</%1$s>", "TimeToUpdate", TimeToUpdate.CreateXMLBody());
        }
        s += String.format("<%1$s>%2$s</%1$s>", "AutoQuery", AutoQuery);
        s += String.format("<%1$s>%2$s</%1$s>", "AutoDownload", AutoDownload);
        s += String.format("<%1$s>%2$s</%1$s>", "AutoUpdate", AutoUpdate);
        s += String.format("<%1$s>%2$s</%1$s>", "BetaFirmware", BetaFirmware);
        return s;
    }
}
