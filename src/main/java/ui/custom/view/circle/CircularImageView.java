/*
 * Draws a colored disc with a smaller disc of a second color inside it, leaving a ring of width
 * circularWidth, then an optional resource image in the middle and an optional centered text
 * label. The image is decoded and scaled only when the cache is empty or the resource or scale
 * changed; setImageResourceID and setScale mark it stale and onDraw rebuilds it. When no radius is
 * set, the first draw derives one from the view size and asks for another draw.
 */
package ui.custom.view.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.solsalix.unify.util.BitmapUtils;

public final class CircularImageView extends ImageView {
	int circularWidth = 10;
	int circularColor = 0xFFFFFFFF;
	int bgColor = 0xFFFFFFFF;
	/**
	 * A value of 0 or less means unset; onDraw then uses half the longer side.
	 */
	int radius = 0;
	/**
	 * Values of 0 or less, including the default -1, mean no image.
	 */
	int imageResourceId = -1;
	double scale = 1.0;
	/**
	 * Set when the resource id or scale changes, which forces onDraw to decode and scale the image
	 * again.
	 */
	boolean imageChanged = false;

	Bitmap cachedBitmap;

	String viewString = "";
	int stringColor = 0xFF888888;

	Context context;

	public CircularImageView(Context context) {
		super(context);
		this.context = context;
	}

	public final void setRadius(int r) {
		radius = r;
	}

	public final void setCircularWidth(int w) {
		circularWidth = w;
		invalidate();
	}

	public final void setCircularColor(int color) {
		circularColor = color;
		invalidate();
	}

	public final void setBgColor(int color) {
		bgColor = color;
		invalidate();
	}

	/**
	 * Clears the cache even when the id is unchanged; it does not invalidate, so the image appears
	 * on the next redraw.
	 */
	public final void setImageResourceID(int image_resource_id) {
		if (imageResourceId != image_resource_id)
			imageChanged = true;

		imageResourceId = image_resource_id;
		cachedBitmap = null;

	}

	public final void setViewString(String string) {
		viewString = string;
		invalidate();
	}

	public final void setStirngColor(int color) {
		stringColor = color;
		invalidate();
	}

	public final void setScale(double factor) {
		if (scale != factor)
			imageChanged = true;
		scale = factor;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (radius > 0) {
			int x = getWidth() / 2;
			int y = getHeight() / 2;

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(circularColor);
			paint.setStrokeWidth(3);
			paint.setStyle(Paint.Style.FILL);

			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setColor(bgColor);
			paint2.setStrokeWidth(3);
			paint2.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x, y, radius, paint);
			canvas.drawCircle(x, y, radius - circularWidth, paint2);

			if (imageResourceId > 0) {
				int ori_factor = 3;
				int new_factor = 4;
				// The image box is three quarters of each side times scale, with the integer
				// division done first. For example, width 200 and scale 1.2 give 150 * 1.2 = 180,
				// drawn from left 10.
				int scaleWidth = (int) (((getWidth() * ori_factor / new_factor) * scale));
				int scaleHeight = (int) (((getHeight() * ori_factor / new_factor) * scale));

				if (cachedBitmap == null || imageChanged) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageResourceId);
					cachedBitmap = BitmapUtils.scaleAndCropSquare(bitmap, scaleWidth, scaleHeight);
					// The full-size decode is recycled once scaleAndCropSquare returns; only its
					// result is kept.
					bitmap.recycle();
					imageChanged = false;
				}

				if (cachedBitmap != null) {
					int left = (getWidth() - scaleWidth) / 2;
					int top = (getHeight() - scaleHeight) / 2;
					canvas.drawBitmap(cachedBitmap, left, top, null);
				}
			}

			if (viewString != null && !viewString.equals("")) {
				Paint paint3 = new Paint();
				paint3.setTextSize(canvas.getWidth() / 5);
				paint3.setColor(stringColor);
				int dis = (int) paint3.measureText(viewString);
				// The text is centered on its measured width. Because ascent is negative,
				// subtracting half of descent plus ascent moves the baseline down so the glyphs
				// sit around the vertical center; for example, ascent -30 and descent 8 put it 11
				// pixels below center.
				canvas.drawText(viewString, getWidth() / 2 - dis / 2, getHeight() / 2 - (paint3.descent() + paint3.ascent()) / 2, paint3);
			}
		} else {
			// Example: 300 by 200 gives radius 150, and invalidate then draws the rings with that
			// radius.
			if (getHeight() > getWidth()) {
				radius = getHeight() / 2;
			} else {
				radius = getWidth() / 2;
			}
			invalidate();
		}
	}
}
