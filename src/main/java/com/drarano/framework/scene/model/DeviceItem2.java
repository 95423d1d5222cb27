package com.drarano.framework.scene.model;

/**
 * An entry of SyncRequest.devices and Bundle2.devices; no caller reads a field of it yet.
 */
public final class DeviceItem2 {
}
