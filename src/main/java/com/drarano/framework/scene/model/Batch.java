/*
 * Named time span with start and end times, a closed flag and a list of records that starts empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class Batch {
    public long startTime = 0;
    public long endTime = 0;
    public boolean closed = false;
    public String name = "";
    public List<Record> records = new ArrayList<>();
}
