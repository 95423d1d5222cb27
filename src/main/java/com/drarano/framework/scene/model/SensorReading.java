/*
 * Plain sensor reading: identity, kind and unit, a double value with min, max and step, a scale, a
 * status and two timestamps.
 */
package com.drarano.framework.scene.model;

public final class SensorReading {
    public String id;
    public String name;
    public String kind;
    public String unit;
    public int decimals;
    public int flags;
    public double value;
    public double min;
    public double max;
    public double step;
    public int level;
    public double scale;
    public String label;
    public StatusInfo status;
    public long timestamp;
    public long updatedAt;
    public String source;
}
