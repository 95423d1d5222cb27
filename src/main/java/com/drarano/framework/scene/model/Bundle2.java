/*
 * Groups an optional id with lists of sensor settings, device items and integer ids, each starting
 * empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class Bundle2 {
    public Integer id;
    public List<SceneSettings> sensors = new ArrayList<>();
    public List<DeviceItem2> devices = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();
}
