package com.drarano.framework.scene.model;

/**
 * All fields are boxed and start null, so an absent value is distinguishable from zero.
 */
public final class ScheduleEntry {
    public Integer id;
    public String name;
    public Long time;
    public String description;
    public Integer order;
    public Setting setting;
    public Session session;
}
