/*
 * Describes one event: an id, an event id, a millisecond timestamp and the triggered items, each
 * with its own id, timestamp and optional action type. Sorting records puts the newest first.
 */
package com.solsalix.unify.fragment.sdcard;

import java.util.ArrayList;
import java.util.List;

public final class EventRecord
        implements Comparable<Object> {
    // Events
    public String solsalixId;
    public int eventId;
    public long timestamp;

    // Action
    public List<EventItem> actions;

    public EventRecord() {
        this.solsalixId = "";
        this.actions = new ArrayList<>();
    }

    // Newest first
    @Override
    public final int compareTo(Object other) {
        EventRecord another = (EventRecord) other;
        // Example: with timestamps 200 and 100, the record at 200 compares as smaller, so a sort
        // puts it first.
        return Long.compare(another.timestamp, this.timestamp);
    }

    public static final class EventItem {

        public String solsalixId;
        public long timestamp;

        /**
         * Stays null when the source item had no action map.
         */
        public ActionType action;

        public EventItem() {
            this.solsalixId = "";
        }
    }

    public static final class ActionType {
        public int type;
    }
}
