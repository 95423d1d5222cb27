/*
 * Plain holder of one file's name and size, both defaulted.
 */
package com.drarano.framework.scene.model;

public final class FileEntry {
    public long size = 0;
    public String name = "";
}
