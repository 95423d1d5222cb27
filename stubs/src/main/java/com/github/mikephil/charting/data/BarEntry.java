// Stand-in for MPAndroidChart's BarEntry (not on Maven Central), as the first commit's buffer/BarBuffer and buffer/HorizontalBarBuffer read it.
package com.github.mikephil.charting.data;

public class BarEntry {
	/** the stacked values, or null */
	public float[] a;
	/** the sum of the negative stacked values, as a positive number */
	public float b;
	/** the x index */
	public int c;
	float value;

	/** the bar's value */
	public float a() {
		return value;
	}
}
