/*
 * Plain schedule record whose fields are all object types left uninitialized, so any of them may
 * be null until set.
 */
package com.drarano.framework.scene.model;

public final class ScheduleEntry {
    public Integer id;
    public String name;
    public Long timestamp;
    public String description;
    public Integer order;
    public Setting setting;
    public Session session;
    public String deviceId;
    public String solsalixId;
    public String alias;
    public String did;
    public Integer lid;
    public Integer favoriteId;
    public Integer photoId;
}
