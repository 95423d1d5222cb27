/*
 * Content item with title, kind, timestamp, url, summary and thumbnail; kind starts null.
 */
package com.drarano.framework.scene.model;

public final class Item {
    public String title = "";
    public String kind;
    public long timestamp;
    public String url = "";
    public String summary = "";
    public String thumbnail = "";
}
