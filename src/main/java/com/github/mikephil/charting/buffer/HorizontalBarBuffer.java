package com.github.mikephil.charting.buffer;

/**
 * Uses the same placement math as its parent and differs only in the order the four floats are
 * appended.
 */
public final class HorizontalBarBuffer extends BarBuffer {
    public HorizontalBarBuffer(int size, float spacing, int groupCount, boolean stacked) {
        super(size, spacing, groupCount, stacked);
    }

    @Override
    public final void a(com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet) {
        float count = dataSet.m() * this.c;
        int groupOffset = this.j - 1;
        float halfSpace = this.g / 2.0f;
        float halfSpacing = this.h / 2.0f;
        for (int index = 0; index < count; index++) {
            com.github.mikephil.charting.data.BarEntry entry = dataSet.e(index);
            // The x position is computed as in the parent. With entry.c 2, j 3, i 0 and h 0.5, it
            // is 7.25.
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
                        // With a negative sum of -5 and a value of -2, the segment runs from -5 to
                        // -3.
                        end = Math.abs(stackValue) + negativeSum;
                        float nextNegativeSum = Math.abs(stackValue) + negativeSum;
                        start = negativeSum;
                        negativeSum = nextNegativeSum;
                    }
                    // With g at 0.2 and x at 7.25, left is 6.85 and right is 7.65. Here these
                    // become the vertical extent.
                    float left = x - 0.5f + halfSpace;
                    float right = 0.5f + x - halfSpace;
                    float top;
                    float bottom;
                    if (this.l) {
                        bottom = start >= end ? start : end;
                        top = start <= end ? start : end;
                    } else {
                        top = start >= end ? start : end;
                        bottom = start <= end ? start : end;
                    }
                    // horizontal bars: the value axis comes first
                    a(bottom * this.d, right, top * this.d, left);
                }
            } else {
                float left = x - 0.5f + halfSpace;
                float right = 0.5f + x - halfSpace;
                float top;
                if (this.l) {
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
                // The non-stacked bar uses the same swapped order as the stacked case: value end,
                // right, top, left.
                a(value, right, top, left);
            }
        }
        a();
    }
}
