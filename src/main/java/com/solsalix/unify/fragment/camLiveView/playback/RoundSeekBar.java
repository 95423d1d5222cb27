/*
 * A SeekBar subclass with no behavior of its own: its constructors pass straight through, and
 * onDraw only delegates to the standard SeekBar drawing.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RoundSeekBar extends SeekBar
{
	private Paint paint= new Paint();
    private RectF bounds = new RectF();

	public RoundSeekBar(Context context) {
		super(context);
	}	
	
	public RoundSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundSeekBar (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
	}
	
	@Override
    protected synchronized void onDraw (Canvas canvas) {
        super.onDraw(canvas);
	}
}
