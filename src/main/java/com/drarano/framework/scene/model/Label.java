/*
 * Indexed label with title and text, both defaulting to empty strings.
 */
package com.drarano.framework.scene.model;

public final class Label {
    public int index;
    public String title = "";
    public String text = "";
}
