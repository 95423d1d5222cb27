// Stand-in for MPAndroidChart's YAxis (not on Maven Central): whether its grid lines and labels are drawn.
package com.github.mikephil.charting.components;

public class YAxis {
	public boolean drawGridLines = true;
	public boolean drawLabels = true;

	public void setDrawGridLines(boolean draw) {
		this.drawGridLines = draw;
	}

	public void setDrawLabels(boolean draw) {
		this.drawLabels = draw;
	}
}
