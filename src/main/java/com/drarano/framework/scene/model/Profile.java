/*
 * Profile with a name and nullable integer id, level, type, status and priority.
 */
package com.drarano.framework.scene.model;

public final class Profile {
    public String name;
    public Integer id;
    public Integer level;
    public Integer type;
    public Integer status;
    public Integer priority;
}
