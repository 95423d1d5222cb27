// Stand-in for MPAndroidChart's BarEntry (not on Maven Central), as BarBuffer and HorizontalBarBuffer (charting/buffer) read it.
package com.github.mikephil.charting.data;

public class BarEntry {
	/** the stacked values, or null */
	public float[] mVals;
	/** the sum of the negative stacked values, as a positive number */
	public float mNegativeSum;
	/** the x index */
	public int mXIndex;
	float value;

	/** the bar's value */
	public float getVal() {
		return value;
	}
}
