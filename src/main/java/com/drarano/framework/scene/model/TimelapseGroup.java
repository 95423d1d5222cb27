/*
 * Timelapse holder: a list of timestamp lists, a looping flag and a title.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class TimelapseGroup {
    public List<TimestampList> frames = new ArrayList<TimestampList>();
    public boolean looping = false;
    public String title = "";
}
