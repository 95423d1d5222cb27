/*
 * Fills the float buffer with one rectangle per bar for horizontal bar charts, using BarBuffer's
 * layout math with the axes swapped. Each rectangle is four floats in the order bottom value,
 * right, top value, left. feed walks the entries up to the phaseX cut, then calls reset once.
 */
package com.github.mikephil.charting.buffer;

public final class HorizontalBarBuffer extends BarBuffer {
    public HorizontalBarBuffer(int size, float spacing, int groupCount, boolean stacked) {
        super(size, spacing, groupCount, stacked);
    }

    @Override
    public final void feed(com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet) {
        // With 10 entries and phaseX 0.25, count is 2.5, so indices 0, 1 and 2 are drawn; a
        // partial entry rounds up.
        float count = dataSet.getEntryCount() * this.phaseX;
        // Adding mXIndex times groupOffset makes the first two terms mXIndex times mDataSetCount,
        // leaving one slot per data set in each group.
        int groupOffset = this.mDataSetCount - 1;
        float halfSpace = this.mBarSpace / 2.0f;
        float halfSpacing = this.mGroupSpace / 2.0f;
        for (int index = 0; index < count; index++) {
            com.github.mikephil.charting.data.BarEntry entry = dataSet.getEntryForIndex(index);
            // The x position is computed as in the parent. With entry.mXIndex 2, mDataSetCount 3, mDataSetIndex 0 and mGroupSpace 0.5, it
            // is 7.25.
            float x = entry.mXIndex + entry.mXIndex * groupOffset + this.mDataSetIndex + this.mGroupSpace * entry.mXIndex + halfSpacing;
            float value = entry.getVal();
            float[] values = entry.mVals;
            // A stacked entry writes four floats per stack value, so the buffer needs room for
            // every piece.
            if (this.mContainsStacks && values != null) {
                // one rectangle per stacked value, positive values above and negative values below
                float positiveSum = 0.0f;
                // Negative pieces start at -mNegativeSum and climb by each absolute value: with
                // mNegativeSum 3 and values -2 then -1, they span -3 to -1 and -1 to 0.
                float negativeSum = -entry.mNegativeSum;
                for (int n = 0; n < values.length; n++) {
                    float stackValue = values[n];
                    float end;
                    float start;
                    // Positive pieces stack up from zero: values 3 then 2 span 0 to 3 and 3 to 5.
                    if (stackValue >= 0.0f) {
                        end = positiveSum + stackValue;
                        start = positiveSum;
                        positiveSum = end;
                    } else {
                        end = Math.abs(stackValue) + negativeSum;
                        float nextNegativeSum = Math.abs(stackValue) + negativeSum;
                        start = negativeSum;
                        negativeSum = nextNegativeSum;
                    }
                    // With mBarSpace at 0.2 and x at 7.25, left is 6.85 and right is 7.65. Here these
                    // become the vertical extent.
                    float left = x - 0.5f + halfSpace;
                    float right = 0.5f + x - halfSpace;
                    float top;
                    float bottom;
                    if (this.mInverted) {
                        bottom = start >= end ? start : end;
                        top = start <= end ? start : end;
                    } else {
                        top = start >= end ? start : end;
                        bottom = start <= end ? start : end;
                    }
                    // horizontal bars: the value axis comes first
                    addBar(bottom * this.phaseY, right, top * this.phaseY, left);
                }
            } else {
                float left = x - 0.5f + halfSpace;
                float right = 0.5f + x - halfSpace;
                float top;
                if (this.mInverted) {
                    float bottomValue = value >= 0.0f ? value : 0.0f;
                    top = value <= 0.0f ? value : 0.0f;
                    value = bottomValue;
                } else {
                    top = value >= 0.0f ? value : 0.0f;
                    value = value <= 0.0f ? value : 0.0f;
                }
                if (top > 0.0f) {
                    top *= this.phaseY;
                } else {
                    value *= this.phaseY;
                }
                // Value 4 gives (0, right, 4*phaseY, left), or (4*phaseY, right, 0, left) with
                // mInverted; value -2 without mInverted gives (-2*phaseY, right, 0, left).
                addBar(value, right, top, left);
            }
        }
        reset();
    }
}
