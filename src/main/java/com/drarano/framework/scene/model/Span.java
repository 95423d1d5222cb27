/*
 * Pair of int positions, start and end, both 0 by default.
 */
package com.drarano.framework.scene.model;

public final class Span {
    public int start;
    public int end;
}
