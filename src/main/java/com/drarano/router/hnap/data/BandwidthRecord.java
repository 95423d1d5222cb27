/*
 * Holds one bandwidth test record read from a router response. It covers the client MAC, the
 * remote server and local ISP details, the detection time, download and upload bandwidth, latency,
 * and an error code and message. Read errors are logged, and unread fields keep their defaults.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class BandwidthRecord extends HNAPObject {
    public String MacAddress = "";
    public String RemoteServerName = "";
    public String RemoteServerIP = "";
    public String LocalISPName = "";
    public String LocalIP = "";
    public String DetectDateTime = "";
    public int DownloadBandwidth;
    public int UploadBandwidth;
    public int Latency;
    public String ErrorCode = "";
    public String ErrorMsg = "";

    public BandwidthRecord(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
