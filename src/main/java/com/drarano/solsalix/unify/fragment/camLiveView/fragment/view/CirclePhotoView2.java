/*
 * Draws the ImageView's bitmap drawable as a circle centered in the view. One or two colored rings
 * can surround it, and a circular focus overlay covers it when the mask flag is set. onDraw takes
 * the smaller view side, subtracts room for the rings, draws them with drawRing, then passes the
 * photo and overlay through cropCircle to get circular bitmaps of that diameter.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.drarano.solsalix.resources.Resources2;

public class CirclePhotoView2 extends ImageView{
	
	final String tag = "CirclePhotoView";
	
	
	private int strokeWidth = 3;
	
	/**
	 * A ring is drawn only for a color that differs from this value; with both colors left at 0,
	 * both rings are drawn.
	 */
	private int noColor = Color.WHITE;
	
	private int secondaryColor = 0;  // second ring color
	
	private int primaryColor = 0;
	
	private int viewWidth = 0;
	
	private Context context;

	private int viewHeight = 0;
	
	private boolean mask;
	
	Bitmap photoBitmap;
	
	Bitmap focusBitmap;
	
	Bitmap focusCircleBitmap;


	public CirclePhotoView2(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setMask(boolean mask){
		this.mask = mask;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		if (this.getWidth() == 0 || this.getHeight() == 0) {
			return;
		}
		this.measure(0, 0);
		// Only BitmapDrawable images are drawn; nine-patch and other drawables are skipped.
		if(!(drawable instanceof BitmapDrawable)){
			return;
		}
		// A mutable ARGB_4444 copy is made on every draw, and that copy, not the drawable's own
		// bitmap, is what cropCircle may recycle.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_4444, true);

		if (viewWidth == 0) {
			viewWidth = getWidth();
		}

		if (viewHeight == 0) {
			viewHeight = getHeight();

		}

		int r = 0;

		// Each ring takes strokeWidth pixels off the radius. For a 200x150 view with strokeWidth
		// 3, r = 75 - 6 = 69, the inner ring is stroked at radius 70 and the outer at 73, so the
		// strokes surround the photo's edge.
		if (primaryColor != noColor && secondaryColor != noColor) {
			r = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2
					- 2 * strokeWidth;
			drawRing(canvas, r + strokeWidth / 2, primaryColor);
			drawRing(canvas, r + strokeWidth + strokeWidth / 2, secondaryColor);
		} else if (primaryColor != noColor) {
			r = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2
					- strokeWidth;
			drawRing(canvas, r + strokeWidth / 2, primaryColor);
		} else if (secondaryColor != noColor) {
			r = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2
					- strokeWidth;
			drawRing(canvas, r + strokeWidth / 2, secondaryColor);
		} else {
			r = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2;
		}
		
		Resources res = getResources();
		
		photoBitmap = cropCircle(bitmap, r);
		canvas.drawBitmap(
				photoBitmap,
				viewWidth / 2 - r, viewHeight / 2 - r, null);
		
		if(mask){
			// The overlay is decoded and cropped on every masked draw, using the same radius so it
			// covers the photo exactly.
			focusBitmap = BitmapFactory.decodeResource(res,
					Resources2.Drawables.liveview_sub_preset_focus_img);
			focusCircleBitmap = cropCircle(focusBitmap, r);
			canvas.drawBitmap(
					focusCircleBitmap,
					viewWidth / 2 - r, viewHeight / 2 - r, null);	
		}
	}

	/**
	 * Returns a new radius*2 square bitmap holding the input's centered square, scaled and masked
	 * to a circle; null input gives null. For a 400x300 input the middle 300x300 (x offset 50) is
	 * kept. A square input is itself recycled, so callers must not use it afterwards.
	 */
	private static Bitmap cropCircle(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}

		int diameter = radius * 2;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// crop the centered square
		if (height > width) {
			bitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
		} else if (height < width) {
			bitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
		}

		Bitmap sbmp;
		if (bitmap.getWidth() == diameter && bitmap.getHeight() == diameter) {
			sbmp = bitmap;
		} else {
			sbmp = Bitmap.createScaledBitmap(bitmap, diameter, diameter, true);
		}

		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(), sbmp.getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(sbmp.getWidth() / 2, sbmp.getHeight() / 2,
				sbmp.getWidth() / 2, paint);
		// SRC_IN keeps the photo's pixels only where the opaque circle was painted, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rect, paint);
		bitmap.recycle();
		sbmp.recycle();
		System.gc();
		return output;

	}

	private void drawRing(Canvas canvas, int radius, int color) {

		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		paint.setColor(color);

		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(strokeWidth);

		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
	}
	
}
