// Stand-in for MPAndroidChart's LineData (not on Maven Central): x labels and the line data sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	final List<String> xVals;
	final List<LineDataSet> dataSets;
	boolean drawValues = true;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}

	public void setDrawValues(boolean draw) {
		this.drawValues = draw;
	}
}
