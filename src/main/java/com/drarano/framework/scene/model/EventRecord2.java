/*
 * Event record with tags, text fields, an attached profile, timestamps and numeric attributes; its
 * natural order sorts by timestamp, newest first.
 */
package com.drarano.framework.scene.model;

import java.util.List;

public final class EventRecord2 implements java.lang.Comparable<Object> {
    public List<String> tags;
    public String label;
    public String detail;
    public String source;
    public Profile profile;
    public Long timestamp;
    public Long startTime;
    public Long endTime;
    public Integer level;
    public Integer code;
    public Integer rank;
    public Integer priority;
    public Boolean active;

    // Newest first.
    @Override
    public final int compareTo(Object obj) {
        EventRecord2 other = (EventRecord2) obj;
        // For timestamps 100 and 200 the comparison returns a positive value, so the 200 record
        // sorts first.
        return !this.timestamp.equals(other.timestamp) ? Long.compare(other.timestamp, this.timestamp) : 0;
    }
}
