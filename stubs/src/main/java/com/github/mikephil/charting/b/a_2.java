// Stand-in for MPAndroidChart's (obfuscated) abstract bar buffer that the first commit's b/b_2 and b/c_2 extend: the float buffer they fill, its write index and the animation phases.
package com.github.mikephil.charting.b;

public abstract class a_2<T> {
	/** the next index of b to write */
	protected int a = 0;
	/** the buffer, four floats a bar */
	public final float[] b;
	/** the share of entries drawn, and the factor on the values (animation phases) */
	protected float c = 1f;
	protected float d = 1f;

	public a_2(int size) {
		b = new float[size];
	}

	/** Resets the write index once the buffer is filled. */
	public void a() {
		a = 0;
	}

	public abstract void a(T data);
}
