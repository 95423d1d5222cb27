// Stand-in for MPAndroidChart's AbstractBuffer (not on Maven Central), as BarBuffer and HorizontalBarBuffer (charting/buffer) extend it: the float buffer they fill, its write index and the animation phases.
package com.github.mikephil.charting.buffer;

public abstract class AbstractBuffer<T> {
	/** the next index of buffer to write */
	protected int index = 0;
	/** the buffer, four floats a bar */
	public final float[] buffer;
	/** the share of entries drawn, and the factor on the values (animation phases) */
	protected float phaseX = 1f;
	protected float phaseY = 1f;

	public AbstractBuffer(int size) {
		buffer = new float[size];
	}

	/** Resets the write index once the buffer is filled. */
	public void reset() {
		index = 0;
	}

	public abstract void feed(T data);
}
