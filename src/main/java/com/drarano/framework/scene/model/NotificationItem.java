/*
 * Plain notification record: priority, title, body, channel and a tag list, with strings
 * defaulting to empty.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class NotificationItem {
    public int priority;
    public String title = "";
    public String body = "";
    public List<String> tags = new ArrayList<String>();
    public String channel = "";
}
