/*
 * Plain recording record with name, start and end times, a closed flag and its files.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class RecordingItem {
    public String name = "";
    public long startTime = 0;
    public long endTime = 0;
    public boolean closed = false;
    public List<FileEntry> files = new ArrayList<FileEntry>();
}
