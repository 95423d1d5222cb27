package com.github.mikephil.charting.buffer;

/**
 * Appends four floats per bar, in the order left, top, right, bottom, for each entry of a data
 * set.
 */
public class BarBuffer extends AbstractBuffer<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> {
    protected float mBarSpace = 0.0f;
    protected float mGroupSpace = 0.0f;
    protected int mDataSetIndex = 0;
    protected int mDataSetCount = 1;
    protected boolean mContainsStacks = false;
    protected boolean mInverted = false;

    /**
     * spacing goes to mGroupSpace, groupCount to mDataSetCount and stacked to mContainsStacks.
     * mBarSpace, mDataSetIndex and mInverted keep their defaults until the setters run.
     */
    public BarBuffer(int size, float spacing, int groupCount, boolean stacked) {
        super(size);
        this.mGroupSpace = spacing;
        this.mDataSetCount = groupCount;
        this.mContainsStacks = stacked;
    }

    public final void setBarSpace(float space) {
        this.mBarSpace = space;
    }

    public final void setDataSet(int offset) {
        this.mDataSetIndex = offset;
    }

    public final void setInverted(boolean inverted) {
        this.mInverted = inverted;
    }

    protected final void addBar(float x1, float y1, float x2, float y2) {
        // Writes four floats and advances index by four. There must be room in buffer.
        this.buffer[this.index++] = x1;
        this.buffer[this.index++] = y1;
        this.buffer[this.index++] = x2;
        this.buffer[this.index++] = y2;
    }

    public void feed(com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet) {
        // count may be fractional. With getEntryCount() at 10 and phaseX at 0.5, indices 0 to 4 are drawn.
        float count = dataSet.getEntryCount() * this.phaseX;
        int groupOffset = this.mDataSetCount - 1;
        float halfSpace = this.mBarSpace / 2.0f;
        float halfSpacing = this.mGroupSpace / 2.0f;
        for (int index = 0; index < count; index++) {
            com.github.mikephil.charting.data.BarEntry entry = dataSet.getEntryForIndex(index);
            // The x position is entry.mXIndex times mDataSetCount, plus mDataSetIndex, plus mGroupSpace times
            // entry.mXIndex, plus mGroupSpace/2. With entry.mXIndex 2, mDataSetCount 3, mDataSetIndex 0 and mGroupSpace 0.5, that gives 6 + 0 + 1 + 0.25 = 7.25.
            float x = entry.mXIndex + entry.mXIndex * groupOffset + this.mDataSetIndex + this.mGroupSpace * entry.mXIndex + halfSpacing;
            float value = entry.getVal();
            float[] values = entry.mVals;
            if (this.mContainsStacks && values != null) {
                // one rectangle per stacked value, positive values above and negative values below
                float positiveSum = 0.0f;
                float negativeSum = -entry.mNegativeSum;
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
                    // The bar is one unit wide minus mBarSpace, centred on x. With x at 7.25 and mBarSpace at 0.2,
                    // it spans 6.85 to 7.65.
                    float left = x - 0.5f + halfSpace;
                    float right = 0.5f + x - halfSpace;
                    float top;
                    float bottom;
                    // When mInverted is set, the larger end becomes the bottom instead of the top.
                    if (this.mInverted) {
                        bottom = start >= end ? start : end;
                        top = start <= end ? start : end;
                    } else {
                        top = start >= end ? start : end;
                        bottom = start <= end ? start : end;
                    }
                    // Only the value coordinates are multiplied by phaseY. The position coordinates are
                    // not.
                    addBar(left, top * this.phaseY, right, bottom * this.phaseY);
                }
            } else {
                float left = x - 0.5f + halfSpace;
                float right = 0.5f + x - halfSpace;
                float top;
                if (this.mInverted) {
                    // A non-stacked bar spans from zero to the value, and mInverted swaps which end counts
                    // as top.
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
                addBar(left, top, right, value);
            }
        }
        reset();
    }
}
