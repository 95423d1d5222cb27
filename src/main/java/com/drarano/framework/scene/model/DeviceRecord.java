package com.drarano.framework.scene.model;

/**
 * Plain holder; all three fields start null.
 */
public final class DeviceRecord {
    public String name;
    public String deviceId;
    public String address;
}
