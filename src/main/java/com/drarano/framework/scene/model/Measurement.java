/*
 * Numeric measurement held as a double value with a unit string.
 */
package com.drarano.framework.scene.model;

public final class Measurement {
    public double value;
    public String unit;
}
