/*
 * Folder of recordings with id, name, path, times and count; natural order sorts names in reverse,
 * so "b" comes before "a".
 */
package com.drarano.framework.scene.model;

import java.util.List;

public final class Folder implements java.lang.Comparable {
    public List<Recording> items;
    public long createdAt;
    public String id;
    public long modifiedAt;
    public String name;
    public String path;
    public Integer count;

    @Override
    public final int compareTo(Object obj) {
        return ((Folder) obj).name.compareTo(this.name);
    }
}
