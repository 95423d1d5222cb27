/*
 * Time window with start and end at 0, an active flag and an item list that starts empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class Window {
    public long startTime = 0;
    public long endTime = 0;
    public boolean active = false;
    public List<Item> items = new ArrayList<>();
}
