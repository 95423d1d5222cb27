/*
 * Moves its first child in a slow random drift around the center and can flash a fading ring
 * around it. The first size change fixes the circle size and four anchor points a few pixels left
 * of, above, right of and below the centered position. After that, a CircleMoveTask posted on the
 * handler nudges child 0 toward a target anchor on each tick and posts the next tick. The
 * pendingTask field lets scheduleAnimation queue at most one chain, and the hidden flag ends it;
 * focus, attach and setIsShow restart it, and detach cancels it. startRing turns child 1 into a
 * full-size overlay that the task repaints for five frames.
 */
package ui.custom.view.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The animation view layout
 *
 */
public class CircleAnimationLayout extends FrameLayout {

	protected Handler handler;

	protected int circleWidth;
	protected int circleHeight;
	protected Point leftPoint;
	protected Point topPoint;
	protected Point rightPoint;
	protected Point bottomPoint;
	protected Point currentPoint = null;
	protected Point targetPoint = null;
	/**
	 * Ticks per leg between two anchors. step counts from 1 up to this value, and duration / steps
	 * gives the delay between ticks (1500 / 30 = 50 ms).
	 */
	protected float steps = 30;
	protected float step = 0;
	protected float currentX = 0;
	protected float currentY = 0;
	/**
	 * Set on focus loss, by setIsShow(false) or when the view is far off screen; a task that sees
	 * it does not post another tick, so the chain ends.
	 */
	protected boolean hidden = false;
	protected int duration = 1500;
	/**
	 * -1 means no ring. startRing sets 1, the ticks draw frames 1 to 5 while advancing, then 6
	 * drops to 0 and 0 drops back to -1.
	 */
	protected int ringState = -1;

	/**
	 * The circle side is the shorter view side divided by ratio, and divisor splits that side into
	 * each anchor's offset from the center position.
	 */
	protected float ratio = 1.15f;
	protected int divisor = 30;

	protected CircleMoveTask pendingTask;
	protected DisplayMetrics displayMetrics;

	public CircleAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public CircleAnimationLayout(Context context) {
		this(context, null);
	}

	public CircleAnimationLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void setup(Context context) {
		handler = new Handler();
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);
	}

	/**
	 * If the view is not active, stop the animation.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus only sets hidden; the queued task ends the chain on its next tick instead
		// of being removed here.
		hidden = !hasWindowFocus;
		if (hasWindowFocus)
			scheduleAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!hidden)
			scheduleAnimation();
	}

	@Override
	protected synchronized void onDetachedFromWindow() {
		// Removing the queued tick and clearing pendingTask lets a later attach post a new chain.
		if (pendingTask != null)
			handler.removeCallbacks(pendingTask);
		pendingTask = null;
		super.onDetachedFromWindow();
	}

	public void setIsShow(boolean isShow) {
		hidden = !isShow;
		if (isShow)
			scheduleAnimation();
	}

	// Create the animation
	private synchronized void scheduleAnimation() {
		if (pendingTask == null) {
			// Starts the chain after a random delay of 1 to 1500 ms, so several of these views do
			// not move in step; nothing is posted while a task is pending.
			double time = Math.random() * 1500.0 + 1;
			pendingTask = new CircleMoveTask();
			handler.postDelayed(pendingTask, (int) (1.0f * time));
		}
	}

	/**
	 * The animation layout size has been changed.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float radius = 1;
		// Anchors are computed only on the first size change; later changes keep the drift path
		// and only make sure a task is queued.
		if (currentPoint == null) {

			// With radius 1 the division keeps the shorter side as is. Example: w 460 and h 600
			// give 460, circleWidth (int)(460 / 1.15) = 400, left 30, top 100 and pw 13, so
			// leftPoint is (17, 100) and topPoint is (30, 87).
			if (w <= h)
				radius = (w / radius);
			else
				radius = (h / radius);

			circleWidth = (int) (radius / ratio);
			circleHeight = (int) (radius / ratio);

			int left = (w - circleWidth) / 2;
			int top = (h - circleHeight) / 2;
			int pw = circleWidth / divisor;
			int ph = circleHeight / divisor;
			leftPoint = new Point(left - pw, top);
			topPoint = new Point(left, top - ph);
			rightPoint = new Point(left + pw, top);
			bottomPoint = new Point(left, top + ph);
			currentPoint = leftPoint;
			targetPoint = randomTopOrBottom();
			currentX = currentPoint.x;
			currentY = currentPoint.y;
			step = 1;

			int N = getChildCount();

			// Child 0 is the moving circle placed at the left anchor; every other visible child
			// fills the whole layout, including the ring overlay.
			for (int i = 0; i < N; i++) {
				View v = getChildAt(i);
				if (v.getVisibility() == GONE)
					continue;
				if (i == 0)
					v.layout(currentPoint.x, currentPoint.y, currentPoint.x + circleWidth, currentPoint.y + circleHeight);
				else
					v.layout(0, 0, w, h);
			}
		}
		scheduleAnimation();
	}

	/**
	 * Children are positioned in onSizeChanged and by the animation task, not here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int N = getChildCount();
		for (int i = 0; i < N; i++) {
			View v = getChildAt(i);
			if (currentPoint != null)
				v.getVisibility();
		}
	}

	public synchronized final void startRing() {
		// Adds a plain overlay at index 1 only when there are fewer than two children; an existing
		// second child is used as the ring.
		ringState = 1;
		if (getChildCount() < 2) {
			View ring = new View(getContext());
			addView(ring, 1);
		}
	}

	protected final Point randomLeftOrRight() {
		// The value runs from 1 to 1000, so the parity picks each anchor about half the time.
		int r = (int) (Math.random() * (1000.0) + 1) % 2;
		if (r == 0)
			return leftPoint;
		else
			return rightPoint;
	}

	protected final Point randomTopOrBottom() {
		int r = (int) (Math.random() * (1000.0) + 1) % 2;
		if (r == 0)
			return topPoint;
		else
			return bottomPoint;
	}

	/**
	 * Runnable for random animation.
	 */
	private final class CircleMoveTask implements Runnable {

		@Override
		public final void run() {
			getChildCount();
			int[] parentLocation = new int[2];
			getLocationInWindow(parentLocation);
			// Marks the view hidden when its window X is more than two screen widths to the right
			// or one screen width to the left.
			if (parentLocation[0] > displayMetrics.widthPixels * 2 || parentLocation[0] < -displayMetrics.widthPixels) {
				hidden = true;
			}

			View child = getChildAt(0);
			if (currentPoint != null && child != null && child.getVisibility() != GONE) {
				// Each tick adds one thirtieth of the leg, measured from the leg's start anchor,
				// so the child moves in a straight line at constant speed.
				currentX += (targetPoint.x - (currentPoint.x)) / steps;
				currentY += (targetPoint.y - (currentPoint.y)) / steps;
				// On the last tick the position snaps to the target, and the next target comes
				// from the other pair, so horizontal and vertical anchors always alternate.
				if (step == steps) {
					currentPoint = targetPoint;
					if (currentPoint == leftPoint || currentPoint == rightPoint)
						targetPoint = randomTopOrBottom();
					else
						targetPoint = randomLeftOrRight();
					currentX = currentPoint.x;
					currentY = currentPoint.y;
					step = 1;
				} else
					step++;
				child.layout((int) currentX, (int) currentY, (int) (currentX + (circleWidth)), (int) (currentY + (circleHeight)));

				if (hidden) {
					pendingTask = null;
				} else {
					pendingTask = new CircleMoveTask();
					handler.postDelayed(pendingTask, (int) ((duration) / steps));
				}

				if (ringState >= 0) {
					View ring = getChildAt(1);

					// Clearing first makes the ring vanish on ticks that draw nothing, such as the
					// wind-down states 6 and 0.
					ring.setBackground(null);
					Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);

					Canvas canvas = new Canvas(b);
					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(circleWidth / 28);

					// Each frame widens the circle and lowers its alpha. With circleWidth 400 the
					// radii are 200, about 210, 222, 235 and 250, while the top byte falls from
					// 0x55 to 0x15.
					float radius = 0;
					if (ringState == 1) {
						p.setColor(0x55FFFFFF);
						radius = (circleWidth / 2.0f);
						ringState++;
					} else if (ringState == 2) {
						p.setColor(0x45FFFFFF);
						radius = (circleWidth / 1.9f);
						ringState++;
					} else if (ringState == 3) {
						p.setColor(0x35FFFFFF);
						radius = (circleWidth / 1.8f);
						ringState++;
					} else if (ringState == 4) {
						p.setColor(0x25FFFFFF);
						radius = (circleWidth / 1.7f);
						ringState++;
					} else if (ringState == 5) {
						p.setColor(0x15FFFFFF);
						radius = (circleWidth / 1.6f);
						ringState++;
					} else if (ringState == 0) {
						ringState = -1;
					} else {
						ringState = 0;
					}

					// After advancing, only states 2 to 6 are drawn, so entry states 1 to 5 each
					// give one visible frame.
					if (ringState > 0) {
						if (hidden) {
							ring.setBackground(null);
							ringState = -1;
							return;
						}

						ring.layout(0, 0, getWidth(), getHeight());
						// The ring is centered on the moving circle's current position, not on the
						// layout.
						canvas.drawCircle((int) (currentX + (circleWidth / 2)), (int) (currentY + (circleWidth / 2)), (int) radius, p);
						ring.setBackground(new BitmapDrawable(getResources(), b));
					}
				}
			} else {
				// With no anchors yet or no visible first child the chain stops; a later size,
				// focus or attach event restarts it through scheduleAnimation.
				pendingTask = null;
			}
		}
	}
}
