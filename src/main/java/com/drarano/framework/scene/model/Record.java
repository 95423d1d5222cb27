/*
 * Stored record with name, path and hash strings, an integer kind and a time.
 */
package com.drarano.framework.scene.model;

public final class Record {
    public String name = "";
    public String path = "";
    public String hash = "";
    public int kind;
    public long time;
}
