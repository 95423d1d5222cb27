/*
 * Top-level schedule holder with version 3, a fixed kind string and one schedule group.
 */
package com.drarano.framework.scene.model;

public final class RScheduleRoot {
    public int version = 3;
    final String kind = "R_Schedule";
    public String name = "";
    public ScheduleGroup schedule = new ScheduleGroup();
}
