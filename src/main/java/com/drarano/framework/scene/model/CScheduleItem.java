/*
 * Schedule item with an id, a name and an initially empty list of name-value entries.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class CScheduleItem {
    public String id = "";
    public String name = "";
    public List<NameValue> entries = new ArrayList<>();
}
