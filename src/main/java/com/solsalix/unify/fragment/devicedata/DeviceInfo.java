/*
 * Holds a device's descriptive fields as public mutable fields: model, MAC address, identifiers,
 * firmware, group, host, status, online state, port, tag and lock id lists, extras and an icon.
 * Most strings and collections start non-null.
 */
package com.solsalix.unify.fragment.devicedata;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceInfo {
    // Key under which device info is stored
    public static String deviceInfoKey = "deviceInfo";

    public int status;

    public String model = "";

    public String macAddress = "";

    public String deviceId = "";

    public String firmware = "";

    public String name;

    public String group = "";
    public int mode;

    public String host = "";
    public boolean online;
    public int listenPort;
    public List<Integer> tagIds = new ArrayList<>();
    public List<Integer> lockIds = new ArrayList<>();
    public Map<Object, Object> extras = new HashMap<>();

    public Bitmap icon;
	
    public DeviceInfo() {
    }

    /**
     * other must be non-null. Eight fields are copied: status, model, macAddress, online, group,
     * host, deviceId and firmware. name, mode, listenPort, tagIds, lockIds, extras and icon keep
     * their defaults.
     */
    public DeviceInfo(DeviceInfo other) {
        this.status = other.status;
        this.model = other.model;
        this.macAddress = other.macAddress;
        this.online = other.online;
        this.group = other.group;
        this.host = other.host;
        this.deviceId = other.deviceId;
        this.firmware = other.firmware;

    }
}
