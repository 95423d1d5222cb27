/*
 * Groups time-stamped numeric samples. ValueGroup pairs a name with a list of TimedValue, and
 * TimedValue orders by timestamp so that sorting a list puts the oldest sample first.
 */
package com.solsalix.unify.fragment.devicedata;

import java.util.ArrayList;
import java.util.List;

public final class DeviceRecords {
    public static final class ValueGroup {
        // Name of the group
        public String name;

        // List of timed values
        public List<TimedValue> items;

        public ValueGroup() {
            this.name = "";
            this.items = new ArrayList<>();
        }

        /**
         * The list is kept by reference, so later changes made through the caller's list show up
         * here, and null arguments are stored as given.
         */
        public ValueGroup(String name, List<TimedValue> items) {
            this.name = name;
            this.items = items;
        }
    }

    public static final class TimedValue
            implements Comparable<Object> {
        public long timestamp;
        public double value;

        public TimedValue() {
        }

        public TimedValue(long timestamp, double value) {
            this.timestamp = timestamp;
            this.value = value;
        }

        @Override
        public final int compareTo(Object o) {
            // Comparing against anything that is not a TimedValue throws ClassCastException.
            // Long.compare avoids the overflow that subtracting two timestamps could cause.
            TimedValue another = (TimedValue) o;
            return Long.compare(this.timestamp, another.timestamp);
        }
    }
}
