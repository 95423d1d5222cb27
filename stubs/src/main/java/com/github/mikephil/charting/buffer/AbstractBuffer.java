// Stand-in for MPAndroidChart's AbstractBuffer (not on Maven Central), as the first commit's buffer/BarBuffer and buffer/HorizontalBarBuffer extend it: the float buffer they fill, its write index and the animation phases.
package com.github.mikephil.charting.buffer;

public abstract class AbstractBuffer<T> {
	/** the next index of b to write */
	protected int a = 0;
	/** the buffer, four floats a bar */
	public final float[] b;
	/** the share of entries drawn, and the factor on the values (animation phases) */
	protected float c = 1f;
	protected float d = 1f;

	public AbstractBuffer(int size) {
		b = new float[size];
	}

	/** Resets the write index once the buffer is filled. */
	public void a() {
		a = 0;
	}

	public abstract void a(T data);
}
