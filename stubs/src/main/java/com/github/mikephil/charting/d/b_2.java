// Stand-in for MPAndroidChart's (obfuscated) bar entry as the first commit's b/b_2 and b/c_2 read it.
package com.github.mikephil.charting.d;

public class b_2 {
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
