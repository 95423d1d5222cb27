/*
 * Plain holder of a device's id, name, update time and session.
 */
package com.drarano.framework.scene.model;

public final class DeviceEntry {
    public String id = "";
    public String name = "";
    public long updatedAt = 0L;
    public String sessionId;
}
