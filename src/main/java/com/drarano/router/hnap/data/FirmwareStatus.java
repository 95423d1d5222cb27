/*
 * Holds the router's current and latest firmware versions, the release date, download and upload
 * URLs and the required level, all read from a response.
 */
package com.drarano.router.hnap.data;

import android.text.TextUtils;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class FirmwareStatus extends HNAPObject {
    public String CurrentFWVersion = "";
    public String LatestFWVersion = "";
    public String LatestFWFVersionDate = "";
    public String FWDownloadUrl = "";
    public String FWUploadUrl = "";
    public int RequireLevel;

    public FirmwareStatus(HnapResponseReader nar) {
        try {
            Read(nar);
            // When no latest version is reported (null or empty), the current version is copied
            // in, so comparing the two shows no update. This step is skipped if Read throws.
            if (TextUtils.isEmpty(LatestFWVersion)) {
                LatestFWVersion = CurrentFWVersion;
            }
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
