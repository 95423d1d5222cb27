/*
 * Schedule item with id, label and time strings plus a list of key-value entries that starts
 * empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleItem {
    public String id = "";
    public String label = "";
    public String time = "";
    public List<ScheduleEntry2> entries = new ArrayList<>();
}
