// Stand-in for MPAndroidChart's LineDataSet (not on Maven Central): the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
	final List<Entry> entries;
	public int color = Color.BLUE;
	public int circleColor = Color.BLUE;
	public boolean drawFilled;
	public boolean drawCircles = true;
	public Drawable fill;

	public LineDataSet(List<Entry> entries) {
		this.entries = entries != null ? entries : new ArrayList<Entry>();
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setDrawFilled(boolean filled) {
		this.drawFilled = filled;
	}

	public void setDrawCircles(boolean circles) {
		this.drawCircles = circles;
	}

	public void setFillDrawable(Drawable drawable) {
		this.fill = drawable;
	}
}
