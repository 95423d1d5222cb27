/*
 * Named item with a rank, a measurement and a status; natural order is ascending by measured
 * value.
 */
package com.drarano.framework.scene.model;

public final class MeasuredItem implements java.lang.Comparable {
    public String id = "";
    public String name = "";
    public String label;
    public String description = "";
    public int rank;
    public Measurement measurement;
    public StatusInfo status;

    // Ascending by measured value.
    @Override
    public final int compareTo(Object obj) {
        MeasuredItem other = (MeasuredItem) obj;
        // An item measuring 1.5 sorts before one measuring 2.0; Double.compare places NaN after
        // all other values.
        return Double.compare(this.measurement.value, other.measurement.value);
    }
}
