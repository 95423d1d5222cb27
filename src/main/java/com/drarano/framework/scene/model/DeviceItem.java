package com.drarano.framework.scene.model;

/**
 * An entry of DeviceGroup.devices; no caller reads a field of it yet.
 */
public final class DeviceItem {
}
