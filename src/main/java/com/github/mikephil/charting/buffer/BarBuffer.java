package com.github.mikephil.charting.buffer;

/**
 * Appends four floats per bar, in the order left, top, right, bottom, for each entry of a data
 * set.
 */
public class BarBuffer extends AbstractBuffer<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> {
    protected float g = 0.0f;
    protected float h = 0.0f;
    protected int i = 0;
    protected int j = 1;
    protected boolean k = false;
    protected boolean l = false;

    /**
     * spacing goes to h, groupCount to j and stacked to k. g, i and l keep their defaults until
     * the setters run.
     */
    public BarBuffer(int size, float spacing, int groupCount, boolean stacked) {
        super(size);
        this.h = spacing;
        this.j = groupCount;
        this.k = stacked;
    }

    /**
     * These overloads differ only in parameter type, so the literal picks the setter: a(1) sets i,
     * a(1f) sets g.
     */
    public final void a(float space) {
        this.g = space;
    }

    public final void a(int offset) {
        this.i = offset;
    }

    public final void a(boolean inverted) {
        this.l = inverted;
    }

    protected final void a(float x1, float y1, float x2, float y2) {
        // Writes four floats and advances a by four. There must be room in b.
        this.b[this.a++] = x1;
        this.b[this.a++] = y1;
        this.b[this.a++] = x2;
        this.b[this.a++] = y2;
    }

    public void a(com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet) {
        // count may be fractional. With m() at 10 and c at 0.5, indices 0 to 4 are drawn.
        float count = dataSet.m() * this.c;
        int groupOffset = this.j - 1;
        float halfSpace = this.g / 2.0f;
        float halfSpacing = this.h / 2.0f;
        for (int index = 0; index < count; index++) {
            com.github.mikephil.charting.data.BarEntry entry = dataSet.e(index);
            // The x position is entry.c times j, plus i, plus h times entry.c, plus h/2. With
            // entry.c 2, j 3, i 0 and h 0.5, that gives 6 + 0 + 1 + 0.25 = 7.25.
            float x = entry.c + entry.c * groupOffset + this.i + this.h * entry.c + halfSpacing;
            float value = entry.a();
            float[] values = entry.a;
            if (this.k && values != null) {
                // one rectangle per stacked value, positive values above and negative values below
                float positiveSum = 0.0f;
                float negativeSum = -entry.b;
                for (int n = 0; n < values.length; n++) {
                    float stackValue = values[n];
                    float end;
                    float start;
                    if (stackValue >= 0.0f) {
                        end = positiveSum + stackValue;
                        start = positiveSum;
                        positiveSum = end;
                    } else {
                        // A negative value moves the running negative sum up by its magnitude. A
                        // sum of -5 and a value of -2 give a segment from -5 to -3.
                        end = Math.abs(stackValue) + negativeSum;
                        float nextNegativeSum = Math.abs(stackValue) + negativeSum;
                        start = negativeSum;
                        negativeSum = nextNegativeSum;
                    }
                    // The bar is one unit wide minus g, centred on x. With x at 7.25 and g at 0.2,
                    // it spans 6.85 to 7.65.
                    float left = x - 0.5f + halfSpace;
                    float right = 0.5f + x - halfSpace;
                    float top;
                    float bottom;
                    // When l is set, the larger end becomes the bottom instead of the top.
                    if (this.l) {
                        bottom = start >= end ? start : end;
                        top = start <= end ? start : end;
                    } else {
                        top = start >= end ? start : end;
                        bottom = start <= end ? start : end;
                    }
                    // Only the value coordinates are multiplied by d. The position coordinates are
                    // not.
                    a(left, top * this.d, right, bottom * this.d);
                }
            } else {
                float left = x - 0.5f + halfSpace;
                float right = 0.5f + x - halfSpace;
                float top;
                if (this.l) {
                    // A non-stacked bar spans from zero to the value, and l swaps which end counts
                    // as top.
                    float bottomValue = value >= 0.0f ? value : 0.0f;
                    top = value <= 0.0f ? value : 0.0f;
                    value = bottomValue;
                } else {
                    top = value >= 0.0f ? value : 0.0f;
                    value = value <= 0.0f ? value : 0.0f;
                }
                if (top > 0.0f) {
                    top *= this.d;
                } else {
                    value *= this.d;
                }
                a(left, top, right, value);
            }
        }
        a();
    }
}
