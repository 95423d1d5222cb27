// Stand-in for MPAndroidChart's XAxis (not on Maven Central): where the x labels go.
package com.github.mikephil.charting.components;

public class XAxis {
	public enum XAxisPosition { TOP, BOTTOM }

	public XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}
}
