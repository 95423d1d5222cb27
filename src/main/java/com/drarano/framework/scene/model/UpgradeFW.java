package com.drarano.framework.scene.model;

/**
 * Firmware-upgrade state of one device as the cloud reports it (upgradeDeviceFW, 1006).
 */
public final class UpgradeFW {
    public static final String STATUS_UPGRADING = "upgrading";
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILED = "failed";
    public static final String STEP_PROGRESS = "progress";
    public static final String STEP_DOWNLOADING = "downloading";
    public static final String STEP_UPGRADING = "upgrading";

    public String solsalixId = "";
    public String status = "";
    public String step = "";
    public String progress = "0";
}
