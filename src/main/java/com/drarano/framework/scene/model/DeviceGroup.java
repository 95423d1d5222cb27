/*
 * Plain named, ranked device group holding a device list, empty at first.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class DeviceGroup {
    public String name = "";
    public String id = "";
    public int rank = 0;
    public String description = "";
    public List<DeviceItem> devices = new ArrayList<>();
}
