/*
 * Pairs a device id and display name with the names of files on that device; fileNames starts null
 * and must be set before SnapshotTask reads it.
 */
package com.solsalix.unify.fragment.sdcard;

import java.util.List;

public final class SdFileList {
    public String deviceId;
    public String deviceName;
    public List<String> fileNames;

    public SdFileList() {
        this.deviceId = "";
        this.deviceName = "";
    }
}
