/*
 * Reminder with title, owner condition, time, id, priority and a list of schedule entries.
 */
package com.drarano.framework.scene.model;

import java.util.List;

public final class Reminder {
    public String title;
    public Condition owner;
    public Long time;
    public Integer id;
    public Integer priority;
    public List<ScheduleEntry> tags;
}
