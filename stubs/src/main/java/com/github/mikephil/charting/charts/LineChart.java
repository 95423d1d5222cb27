// Stand-in for MPAndroidChart's LineChart (not on Maven Central): a plain view drawing each data set as a polyline with its x labels below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
	LineData data;
	String description = "";
	boolean drawMarkerViews = true;
	boolean scaleEnabled = true;
	boolean scaleYEnabled = true;
	final Legend legend = new Legend();
	final XAxis xAxis = new XAxis();
	final YAxis axisLeft = new YAxis();
	final YAxis axisRight = new YAxis();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawMarkerViews(boolean draw) {
		this.drawMarkerViews = draw;
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}

	public void setScaleYEnabled(boolean enabled) {
		this.scaleYEnabled = enabled;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public LineData getData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void clear() {
		data = null;
		invalidate();
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getDataSets() == null)
			return;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		int count = 1;
		for (LineDataSet set : data.getDataSets())
			for (Entry e : set.getEntries()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
				count = Math.max(count, e.getXIndex() + 1);
			}
		if (min > max)
			return;
		float label = 30f, w = getWidth(), h = getHeight() - label;
		float range = max > min ? max - min : 1f;
		for (LineDataSet set : data.getDataSets()) {
			Path path = new Path();
			boolean first = true;
			float firstX = 0, lastX = 0;
			for (Entry e : set.getEntries()) {
				float x = count > 1 ? w * e.getXIndex() / (count - 1) : w / 2;
				float y = h - h * (e.getVal() - min) / range;
				if (first) {
					path.moveTo(x, y);
					firstX = x;
				} else
					path.lineTo(x, y);
				lastX = x;
				first = false;
				if (set.drawCircles) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(set.circleColor);
					canvas.drawCircle(x, y, 5f, paint);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f);
			paint.setColor(set.color);
			canvas.drawPath(path, paint);
			if (set.drawFilled && !first) {
				// the area under the line, in the line's colour, faint
				path.lineTo(lastX, h);
				path.lineTo(firstX, h);
				path.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.color);
				paint.setAlpha(60);
				canvas.drawPath(path, paint);
			}
		}
		if (data.getXVals() != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.GRAY);
			paint.setTextSize(20f);
			for (int i = 0; i < data.getXVals().size(); i++)
				canvas.drawText(data.getXVals().get(i), count > 1 ? w * i / (count - 1) : w / 2, getHeight() - 5, paint);
		}
	}
}
