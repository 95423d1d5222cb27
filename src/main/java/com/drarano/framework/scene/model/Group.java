/*
 * Ordered, named group; the tag list starts empty, while the device and policy id lists start
 * null.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class Group {
    public Integer order;
    public String name;
    public List<String> tags = new ArrayList<>();
    public List<Integer> deviceIds;
    public List<Integer> policyIds;
}
