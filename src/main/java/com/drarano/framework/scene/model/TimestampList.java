/*
 * Wraps a list of long timestamps, starting empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class TimestampList {
    public List<Long> timestamps = new ArrayList<Long>();
}
