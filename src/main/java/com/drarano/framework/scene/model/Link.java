/*
 * Link with label, url and icon strings, plus an optional target that starts null.
 */
package com.drarano.framework.scene.model;

public final class Link {
    public String label = "";
    public String url = "";
    public String icon = "";
    public LinkTarget target = null;
}
