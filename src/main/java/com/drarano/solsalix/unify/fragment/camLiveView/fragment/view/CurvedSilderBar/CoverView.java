/*
 * Draws a filled circle at a settable center and radius, optionally over a 5-pixel-larger gradient
 * circle that shows as a rim around it. Center and radius start at 0, so nothing shows until they
 * are set. Only setShowCuvredLine calls invalidate; after the other setters the caller must redraw
 * the view for changes to appear.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CoverView extends View {

	float coverCircleRadius = 0;
	int coverCircleColor = 0;
	float centerX = 0;
	float centerY = 0;
	boolean showCurvedLine = true;

	@TargetApi(21)
	public CoverView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverView(Context context) {
		super(context);

	}

	public final void setCenter(float x, float y) {
		centerX = x;
		centerY = y;
	}

	public void setCoverCircleRadius(float radius) {
		this.coverCircleRadius = radius;
	}

	public void setCoverCircleColor(int color) {
		this.coverCircleColor = color;
	}
	
	public void setShowCuvredLine(boolean showLine){
		this.showCurvedLine = showLine;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showCurvedLine)
		{
			// Vertical gradient along x = centerX*2 from y 0 to 1000; with null positions the
			// three colors sit at y 0, 500 and 1000, running from fully transparent (alpha 0) to
			// grey at alpha 200 to black at alpha 100, clamped past both ends.
			Shader shader = new LinearGradient(centerX * 2, 0, centerX * 2, 1000,
											   new int[] { 0x000000, Color.argb(200, 100, 100, 100), Color.argb(100, 0, 0, 0) },
											   null, Shader.TileMode.CLAMP);
		
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setShader(shader);

			canvas.drawCircle(centerX, centerY, coverCircleRadius, p);
		}
		
		// draw top shade
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(coverCircleColor);
		p.setStrokeWidth(1.5f);
		p.setStyle(Paint.Style.FILL);
		// Drawn 5 px smaller than the gradient circle, so only a 5-pixel ring of the gradient
		// stays visible; stroke width has no effect with FILL.
		canvas.drawCircle(centerX, centerY, coverCircleRadius - 5, p);
	}
}
