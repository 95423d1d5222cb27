/*
 * Top-level schedule holder with version 4, a fixed kind string and one schedule group.
 */
package com.drarano.framework.scene.model;

public final class CScheduleRoot {
    public int version = 4;
    final String kind = "C_Schedule";
    public String name = "";
    public CScheduleGroup schedule = new CScheduleGroup();
}
