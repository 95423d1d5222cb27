/*
 * Titled list of schedule items that starts as an empty list.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleGroup {
    public String title = "";
    public List<ScheduleItem> items = new ArrayList<>();
}
