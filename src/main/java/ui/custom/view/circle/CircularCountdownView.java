/*
 * Draws a countdown ring: a full track circle, a progress arc that starts at the top and runs
 * clockwise, and a dot at the arc's end. setProgress stores a fraction and asks for a redraw.
 * onSizeChanged sizes the ring to 80% of the shorter half-side, and onDraw centers it in the
 * canvas.
 */
package ui.custom.view.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CircularCountdownView extends View {

	private Paint trackPaint;
	private Paint progressPaint;
	private Paint textPaint;
	private float radius;
	private RectF arcBounds;
	private float textHeight;
	private float dotRadius;
	private int progressColor;
	private int circleBgColor;
	private double progress; // Percent of progress 0.0 - 1.0

	public CircularCountdownView(Context context) {
		super(context);
		initPaints();
	}

	public CircularCountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CircularCountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		arcBounds = new RectF();
		// Used until the first size change replaces it; the text size below is derived from this
		// starting value.
		radius = 200;
		dotRadius = 10;

		trackPaint = new Paint();
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setAntiAlias(true);
		trackPaint.setStrokeWidth(6);
		trackPaint.setStrokeCap(Paint.Cap.SQUARE);
		trackPaint.setColor(Color.parseColor("#AAFFFFFF"));
		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(10);
		progressPaint.setStrokeCap(Paint.Cap.SQUARE);
		progressPaint.setColor(Color.parseColor("#00A9FF"));

		textPaint = new TextPaint();
		textPaint.setTextSize(radius / 2);
		textPaint.setColor(0xFF000000);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textHeight = textPaint.descent() - textPaint.ascent();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int x = w / 2;
		int y = h / 2;
		// Example: a 400 by 300 view gives half-sides 200 and 150, so the radius is 150 * 0.8 =
		// 120, which leaves room for the stroke and the dot.
		if (x > y) {
			radius = (float) y * .8f;
		} else {
			radius = (float) x * .8f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float currentX = canvas.getWidth() / 2;
		float currentY = canvas.getHeight() / 2;
		arcBounds.set(currentX - radius, currentY - radius, currentX + radius, currentY + radius);

		// Draw track
		canvas.drawCircle(currentX, currentY, radius, trackPaint);
		// Draw progress
		canvas.drawArc(arcBounds, -90, (float) (progress * 360), false, progressPaint);

		// Same angle measured clockwise from the top: progress 0.25 gives sin 1 and cos 0, so the
		// dot lands on the rightmost point, where the quarter arc ends.
		float dotX = (float) (currentX + (Math.sin(progress * 2 * Math.PI) * radius));
		float dotY = (float) (currentY - (Math.cos(progress * 2 * Math.PI) * radius));
		// Draw moving dot
		canvas.drawCircle(dotX, dotY, dotRadius, progressPaint);
	}

	public void setProgress(double progress) {
		// Only the upper bound is clamped to 1.0.
		this.progress = progress > 1.0 ? 1.0 : progress;
		invalidate();
	}

	/**
	 * Recolors the track circle, replacing the default translucent white.
	 */
	public void setCircleBackgroundColor(int color) {
		circleBgColor = color;
		if (trackPaint != null) {
			trackPaint.setColor(circleBgColor);
			invalidate();
		}
	}

	public void setProgressColor(int color) {
		progressColor = color;
		if (progressPaint != null) {
			progressPaint.setColor(progressColor);
			invalidate();
		}
	}
}
