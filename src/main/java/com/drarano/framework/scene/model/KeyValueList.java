/*
 * List of key-value entries, initially empty, with a completion flag starting false.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;
import java.util.List;

public final class KeyValueList {
    public boolean complete = false;
    public List<KeyValue> entries = new ArrayList<>();
}
