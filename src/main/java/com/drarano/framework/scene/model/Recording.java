/*
 * Recording with id, title, note, owner condition, schedule parts, timestamp, kind and event code.
 * Its natural order puts the newest first, and two recordings are equal when kind, id and
 * timestamp all match.
 */
package com.drarano.framework.scene.model;

import java.util.List;

public final class Recording implements Comparable{
    public String id;
    public String title = "";
    public String note = "";
    public Condition owner;
    public List<ScheduleEntry> parts;
    public Long timestamp;
    public Integer kind;
    public String solsalixId;
    public Integer eventCode;

    // Newest first.
    @Override
    public final int compareTo(Object obj) {
        // For timestamps 100 and 200, the 200 recording sorts first.
        return Long.compare(((Recording) obj).timestamp, this.timestamp);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Recording) {
            Recording recording = (Recording) obj;
            // Title, note and parts play no part in equality.
            if (recording.kind.equals(this.kind) && recording.id.equals(this.id) && recording.timestamp.equals(this.timestamp)) {
                return true;
            }
        }
        return false;
    }
}
