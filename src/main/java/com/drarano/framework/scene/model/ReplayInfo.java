/*
 * Plain replay record: start and end times, a repeat flag and a list of events.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class ReplayInfo {
    public long startTime = 0;
    public long endTime = 0;
    public boolean repeating = false;
    public List<EventRecord2> events = new ArrayList<EventRecord2>();
}
