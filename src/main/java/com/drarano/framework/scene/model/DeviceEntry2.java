package com.drarano.framework.scene.model;

import java.io.Serializable;

/**
 * One entry of the account's cloud device list (getDeviceList).
 */
public final class DeviceEntry2 implements Serializable {
    public String did = "";
    public String deviceId = "";
    public String userId = "";
    public String userName = "";
    public String nickname = "";
    public String deviceName = "";
    public String name = "";
    public String model = "";
    public String mac = "";
    public String solsalixNo = "";
    public String status = "";
    public String version = "";
    public String codes = "";
    public String util = "";
    public boolean enabled = false;
    public int serviceFlags = 0;
    public int state = 0;
    public int generation = 0;
}
