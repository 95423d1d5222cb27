/*
 * Status with a message, a state code, min and max values, and a width and height.
 */
package com.drarano.framework.scene.model;

public final class StatusInfo {
    public String message;
    public int state;
    public int min;
    public int max;
    public int width;
    public int height;
}
