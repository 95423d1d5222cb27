/*
 * Draws the image's bitmap as a centered disc, optionally inside one or two colored rings, with a
 * mask image over the disc and an optional camera icon toward the lower right. Ring colors and
 * width come from XML attributes. onDraw takes the disc radius from the shorter view side minus
 * the room the rings need, draws the rings with drawBorder, and cuts both the photo copy and the
 * mask to discs with makeCircle before drawing them at the same spot. Drawables that are not
 * bitmaps draw nothing.
 */
package ui.custom.view.circle;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.Attributes;
import com.solsalix.unify.config.DialogHelper;

public class CirclePhotoView extends ImageView {

	final String tag = "CirclePhotoView";

	// Attribute
	private int borderWidth = 3;
	/**
	 * Marks a color attribute as not set; onDraw compares both ring colors against it to decide
	 * how many rings to draw.
	 */
	private int unsetColor = -1;
	private int innerColor = 0;
	private int outerColor = 0;
	/**
	 * Cached on the first draw and never updated, so every later draw centers on the size the view
	 * had then.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Read on each draw; setting it does not invalidate, so the change shows on the next redraw.
	 */
	private boolean showCamera = false;

	@SuppressWarnings("unused")
	private int type;

	Bitmap maskBitmap;
	Bitmap photoBitmap;
	Bitmap roundedMaskBitmap;
	Bitmap cameraBitmap;

	private Context context;

	public CirclePhotoView(Context context) {
		super(context);
		this.context = context;
	}

	public CirclePhotoView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		setCustomAttributes(attr);
	}

	public CirclePhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		setCustomAttributes(attr);
	}

	public void setType(SyncRequest info) {
		type = DialogHelper.typeOf(info.userName);
	}

	public void setCamera(boolean showCamera) {
		this.showCamera = showCamera;
	}

	private void setCustomAttributes(AttributeSet attr) {
		TypedArray a = context.obtainStyledAttributes(attr, Attributes.Styleable.roundedimageview);
		// Attribute index 0 is the ring width in pixels, 1 the outer color and 2 the inner color;
		// a missing color reads as unsetColor.
		borderWidth = a.getDimensionPixelSize(0, 0);
		innerColor = a.getColor(2, unsetColor);
		outerColor = a.getColor(1, unsetColor);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		measure(0, 0);
		// Only BitmapDrawable images are drawn; nine-patch and other drawables are skipped.
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			// Works on a copy because makeCircle recycles its input whenever that input is already
			// square, which would otherwise hit the drawable's own bitmap.
			Bitmap bitmap = b.copy(Bitmap.Config.ARGB_4444, true);

			if (viewWidth == 0) {
				viewWidth = getWidth();
			}
			if (viewHeight == 0) {
				viewHeight = getHeight();
			}
			int radius;

			if ((outerColor != unsetColor) && (innerColor != unsetColor)) {
				// Two rings take two border widths off the radius. Example: a 200 by 200 view with
				// width 6 gives radius 88. The outer color's stroke is centered at 91 and covers
				// 88 to 94, and the inner color's is centered at 97 and covers 94 to 100, so the
				// bands touch each other and the photo.
				radius = ((viewWidth < viewHeight ? viewWidth : viewHeight) / 2) - (2 * borderWidth);
				drawBorder(canvas, radius + (borderWidth / 2), outerColor);
				drawBorder(canvas, radius + borderWidth + (borderWidth / 2), innerColor);
			} else if (outerColor != unsetColor) {
				// One ring takes a single width: 100 - 6 = 94, with the stroke centered at 97 and
				// reaching the edge at 100.
				radius = ((viewWidth < viewHeight ? viewWidth : viewHeight) / 2) - (borderWidth);
				drawBorder(canvas, radius + (borderWidth / 2), outerColor);
			} else if (innerColor != unsetColor) {
				radius = ((viewWidth < viewHeight ? viewWidth : viewHeight) / 2) - (borderWidth);
				drawBorder(canvas, radius + (borderWidth / 2), innerColor);
			} else {
				radius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2;
			}
			Resources res = getResources();
			maskBitmap = BitmapFactory.decodeResource(res, R.drawable.img_mask);

			// Both discs share the radius and the top-left corner, so the mask lies exactly over
			// the photo.
			photoBitmap = makeCircle(bitmap, radius);
			roundedMaskBitmap = makeCircle(maskBitmap, radius);
			canvas.drawBitmap(photoBitmap, (viewWidth / 2) - radius, (viewHeight / 2) - radius, null);
			canvas.drawBitmap(roundedMaskBitmap, (viewWidth / 2) - radius, (viewHeight / 2) - radius, null);
			if (showCamera) {
				cameraBitmap = BitmapFactory.decodeResource(res, R.drawable.setting_camera);
				// The icon's top-left corner sits at 55% of each side, for example (110, 110) in a
				// 200 by 200 view.
				canvas.drawBitmap(cameraBitmap, viewWidth * 11 / 20, viewHeight * 11 / 20, null);
			}
		}
	}

	/**
	 * Returns null for a null input; otherwise returns a new bitmap of side 2 * radius holding a
	 * disc cut from the center of the input.
	 */
	private static Bitmap makeCircle(Bitmap originalBitmap, int radius) {
		Bitmap result = null;
		if (originalBitmap == null) {
			return result;
		}

		int diameter = radius * 2;
		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		// Cropping to a centered square first keeps scaling from distorting the picture; for
		// example, 300 by 500 keeps rows 100 to 399.
		if (height > width) {
			originalBitmap = Bitmap.createBitmap(originalBitmap, 0, (height - width) / 2, width, width);
		} else if (height < width) {
			originalBitmap = Bitmap.createBitmap(originalBitmap, (width - height) / 2, 0, height, height);
		}
		Bitmap targetBitmap = originalBitmap;
		if (originalBitmap.getWidth() == diameter && originalBitmap.getHeight() == diameter) {
			targetBitmap = originalBitmap;
		} else {
			targetBitmap = Bitmap.createScaledBitmap(originalBitmap, diameter, diameter, true);
		}

		result = Bitmap.createBitmap(targetBitmap.getWidth(), targetBitmap.getHeight(), Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// memset your canvas to your desired color using Color.TRANSPARENT, Color.WHITE etc.
		canvas.drawARGB(0, 0, 0, 0);

		// This filled circle is the shape that the SRC_IN draw below keeps; outside it the cleared
		// canvas stays transparent.
		canvas.drawCircle(targetBitmap.getWidth() / 2, targetBitmap.getHeight() / 2, targetBitmap.getWidth() / 2, paint);

		// Keep only the part of the bitmap that lies inside the circle
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(targetBitmap, rect, rect, paint);

		// Recycles the working bitmaps, which are the input itself when it was already square; the
		// result is a separate bitmap.
		originalBitmap.recycle();
		targetBitmap.recycle();

		System.gc();

		return result;
	}

	private void drawBorder(Canvas canvas, int radius, int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		// The stroke is centered on radius, so the band spans half a border width on each side of
		// it.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
	}

}
