package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Motion-detection area grid drawn over the camera snapshot. The mask is one '0'/'1' character
 * per cell, row by row; a tap toggles a cell.
 */
public class MotionDetection extends View {

	private int landCount = 5;
	private int portCount = 5;
	private boolean[] cells = new boolean[25];
	private final Paint linePaint = new Paint();
	private final Paint fillPaint = new Paint();

	public MotionDetection(Context context) {
		this(context, null);
	}

	public MotionDetection(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(2);
		fillPaint.setColor(Color.argb(0x80, 0xFF, 0x40, 0x40));
	}

	/** Number of columns. */
	public void setLandCount(int count) {
		landCount = count;
		cells = new boolean[landCount * portCount];
		invalidate();
	}

	/** Number of rows. */
	public void setPortCount(int count) {
		portCount = count;
		cells = new boolean[landCount * portCount];
		invalidate();
	}

	/**
	 * Selects the cells whose character is '1', or, in the hex mask the area page writes to the camera (each cell "FF" or "00",
	 * each row of cells repeated six times), whose two digits are not "00"; a shorter or null mask leaves the rest clear.
	 */
	public void setMask(String mask) {
		boolean hex = mask != null && mask.length() == cells.length * 12;
		for (int i = 0; i < cells.length; i++) {
			cells[i] = hex ? !mask.startsWith("00", i / landCount * landCount * 12 + i % landCount * 2)
					: mask != null && i < mask.length() && mask.charAt(i) == '1';
		}
		invalidate();
	}

	public String getMaskString() {
		StringBuilder sb = new StringBuilder();
		for (boolean cell : cells) {
			sb.append(cell ? '1' : '0');
		}
		return sb.toString();
	}

	public void clearMask() {
		setMask(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			int col = Math.min(landCount - 1, Math.max(0, (int) (event.getX() * landCount / getWidth())));
			int row = Math.min(portCount - 1, Math.max(0, (int) (event.getY() * portCount / getHeight())));
			cells[row * landCount + col] = !cells[row * landCount + col];
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = (float) getWidth() / landCount;
		float h = (float) getHeight() / portCount;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i]) {
				canvas.drawRect((i % landCount) * w, (i / landCount) * h, (i % landCount + 1) * w, (i / landCount + 1) * h, fillPaint);
			}
		}
		for (int c = 0; c <= landCount; c++) {
			canvas.drawLine(c * w, 0, c * w, getHeight(), linePaint);
		}
		for (int r = 0; r <= portCount; r++) {
			canvas.drawLine(0, r * h, getWidth(), r * h, linePaint);
		}
	}
}
