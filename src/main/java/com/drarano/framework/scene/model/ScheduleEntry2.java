/*
 * Schedule entry as a string key and value, both empty by default.
 */
package com.drarano.framework.scene.model;

public final class ScheduleEntry2 {
    public String key = "";
    public String value = "";
}
