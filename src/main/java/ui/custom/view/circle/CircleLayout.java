/*
 * Arranges CircleView children around a ring of ten unequal sectors, so items are drawn largest at
 * a selection angle and smallest opposite it, and lets the user turn the ring by dragging,
 * flinging or tapping. onLayout derives all radii from the view size, and layoutChildrenInCircle
 * must then be called to place the children and start the opening animation. After that, every
 * angle change goes through setAngle or rotateBy into updateChildPositions, which re-lays out each
 * child, tracks the selected one and renumbers items passing the far side. One ObjectAnimator on
 * the "angle" property runs each rotation toward a target. Touch input also moves an indicator dot
 * in the center disc, which onDraw paints separately from the ring.
 */
package ui.custom.view.circle;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.hypot;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.drarano.omna.R;
import com.solsalix.unify.Attributes;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import ui.custom.view.circle.view.CircleView;

/**
 * <p>
 * A layout that arranges its children in polar coordinates.
 * </p>
 */
@SuppressLint("ClickableViewAccessibility")
public class CircleLayout extends ViewGroup implements
		CircleView.IndexChangeListener {

	/**
	 * Set only by onLayout while initMode holds; layoutHeight is the derived ring height, not the
	 * bounds height.
	 */
	private int layoutWidth;
	private int layoutHeight;

	/**
	 * Angle in degrees of child 0; every later child follows at an angle derived from the one
	 * before it. Because Android's y axis points down, growing angles move items clockwise on
	 * screen.
	 */
	private float currentAngle = 90.0F; // default is 90;
	/**
	 * Angle where the selected item sits; the constructor sets it to the configured start angle,
	 * so child 0 begins exactly at the selection.
	 */
	private float selectionAngle = 90.0F; // default is 90;

	/**
	 * Only one rotation animation runs at a time: animateToAngle drops any request made while this
	 * is running.
	 */
	private ObjectAnimator angleAnimator;

	/**
	 * When false, rotateToItem and flings do nothing and rotation sends no selection callbacks;
	 * taps then report the selection directly.
	 */
	private boolean autoSelect = true;

	/**
	 * Start angles of the ten sectors, measured from selectionAngle; the last sector runs from 302
	 * back to 0. Widths are 58, 47, 32, 23, 20, 20, 23, 32, 47 and 58, summing to 360 and mirrored
	 * around 180. The array length, ten, also serves as the number of shown items that ends the
	 * opening and as the renumbering window.
	 */
	protected static final float[] sectorAngles = { 0.0F, 58.0F, 105.0F,
			137.0F, 160.0F, 180.0F, 200.0F, 223.0F, 255.0F, 302.0F };
	/**
	 * Maps a sector start to that sector's width. layoutChildrenInCircle fills it, and
	 * updateChildPositions reads it with a sector end as key, so every boundary must have been
	 * stored first.
	 */
	protected static final HashMap<Float, Float> sweepByAngle = new HashMap<Float, Float>();

	private OnItemClickListener itemClickListener;
	private OnItemEventClickListener itemEventClickListener;
	private OnItemSelectedListener itemSelectedListener;
	private OnCenterClickListener centerClickListener;
	private OnRotationFinishedListener rotationFinishedListener;
	private OnItemIndexChangeListener indexChangeListener;
	private CircleLayoutListener layoutListener;

	/**
	 * Static, so every CircleLayout instance shares these radii and the latest onLayout of any
	 * instance overwrites them; the initial values hold only until the first layout.
	 */
	protected static float outerRadius = 240F; // size of the circle
	protected static float innerRadius = 60F;
	protected static float gapSize = outerRadius / 5;

	/**
	 * Derived in onLayout. Children sit on a circle of radius centerRadius minus gapSize, and the
	 * center disc is drawn with radius centerRadius / 1.7.
	 */
	private int centerRadius; // radius of center
	/**
	 * Vertical reference derived in onLayout; the center disc is drawn halfway between it and a
	 * third of layoutHeight.
	 */
	private int centerY;

	/* measured size of children */
	private int maxChildWidth;
	private int maxChildHeight;

	/**
	 * Divisor in every animation duration, so larger values animate faster. It must not be zero,
	 * because the fling duration divides an int by it.
	 */
	private int animSpeed = 25;

	/**
	 * Child position, not item index, of the child nearest selectionAngle; updated by
	 * updateChildPositions or set directly by setCurrentItem during initMode.
	 */
	private int selectedPosition;

	/**
	 * Child position hit by the last tap, or -1 when the tap hit no child; reset after each
	 * handled tap.
	 */
	private int pressedIndex = -1;
	private View pressedView;

	/**
	 * True from construction until the opening animation has revealed all items. onLayout and
	 * layoutChildrenInCircle act only while it holds, and rotateToItem then uses the fixed initial
	 * offset instead of snapping to sectors.
	 */
	protected boolean initMode = true;
	/**
	 * Degrees the opening sequence jumps forward with rotateBy and then animates back by in
	 * rotateToItem.
	 */
	protected int initialOffset = 200;
	/**
	 * Child position requested through setCurrentItem before the opening finished, or -1.
	 * rotateToItem also uses it as an index into sectorAngles, so it must stay below ten.
	 */
	protected int pendingIndex = -1;

	/**
	 * Children revealed during the opening. Once it holds ten, items may be renumbered. It is
	 * cleared and set to null when the opening ends, so only initMode code may touch it.
	 */
	protected ArrayList<View> shownItems;

	/*
	 * minimum and maximum index values (used for preventing from scrolling too
	 * much)
	 */
	protected int minIndex = 0;
	/**
	 * Leaves room so the check against maxIndex plus ten in updateChildPositions reaches
	 * Integer.MAX_VALUE instead of overflowing.
	 */
	protected int maxIndex = Integer.MAX_VALUE - 10;
	protected int childCount = 0;
	/**
	 * Angle of the indicator dot in the center disc, moved by touch and by rotateStep
	 * independently of currentAngle. It takes selectionAngle's default before the constructor
	 * reads attributes.
	 */
	protected float rotationOffset = 0.0F + selectionAngle;
	/**
	 * Set by addView and not cleared anywhere in this class; it gates the indicator dot and the
	 * opening sequence.
	 */
	protected boolean childAdded = false;
	protected float zoomFactor = 1.5F;
	protected float zoomStep = 1.5F;

	/**
	 * Bounce-back tasks posted when renumbering passes maxIndex or minIndex. While one is set no
	 * second one is posted, and rotateToItem uses it to pick the turning direction.
	 */
	protected Runnable maxIndexTask;
	protected Runnable minIndexTask;

	/**
	 * Set by a bounce-back task; the next finished or too-short animation clears both tasks and
	 * re-enables the view.
	 */
	protected boolean selectPending;

	private Bitmap backgroundBitmap;
	private Matrix matrix;

	/**
	 * Touch angle of the previous drag event; used only when autoSelect is on and the touch falls
	 * inside the drag box.
	 */
	private double dragStartAngle;
	private boolean dragged;

	/**
	 * Previous touch angle for moving the indicator dot; updated on every event, whether or not
	 * the view is enabled.
	 */
	private double lastTouchAngle;

	private boolean useDelay = true;

	private Handler handler;
	private GestureDetector gestureDetector;
	/**
	 * Quadrants touched by the current gesture, indexed 1 to 4 as getQuadrant returns them, so
	 * entry 0 stays unused. The array is reset on ACTION_DOWN inside the drag box and read by
	 * onFling.
	 */
	private boolean[] quadrantFlags;

	public CircleLayout(Context context) {
		this(context, null);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		layoutListener = null;
		itemClickListener = null;
		itemSelectedListener = null;
		centerClickListener = null;
		rotationFinishedListener = null;
		indexChangeListener = null;
		shownItems = new ArrayList<View>();
		// The no-argument Handler binds to the creating thread's Looper, so the layout must be
		// built on a thread that has one.
		handler = new Handler();
		gestureDetector = new GestureDetector(getContext(),
				new GestureHandler());
		quadrantFlags = new boolean[] { false, false, false, false, false };

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					Attributes.CircleLayoutStyle.CircleLayout);

			// Styled attribute indices: 0 background image, 1 start angle, 2 autoSelect, 3
			// animSpeed. The start angle is read as an int, so fractional degrees are dropped.
			currentAngle = a.getInt(1, (int) currentAngle);
			selectionAngle = currentAngle;

			animSpeed = a.getInt(3, animSpeed);
			autoSelect = a.getBoolean(2, autoSelect);

			if (backgroundBitmap == null) {
				int id = a.getResourceId(0, -1);
				if (id != -1) {
					backgroundBitmap = BitmapFactory.decodeResource(
							getResources(), id);
				}
			}
			a.recycle();

			if (matrix == null) {
				matrix = new Matrix();
			} else {
				matrix.reset();
			}

			// ViewGroup skips onDraw by default. This call, reached only when attributes are
			// given, lets the center disc be drawn.
			setWillNotDraw(false);
		}

	}

	public float getAngle() {
		return currentAngle;
	}

	/**
	 * Also the setter the ObjectAnimator in animateToAngle drives through the "angle" property, so
	 * each animation frame re-lays out every child. The remainder keeps the sign, so -30 stays -30
	 * until updateChildPositions normalizes it.
	 */
	public void setAngle(float newAngle) {
		currentAngle = newAngle % 360;
		updateChildPositions();
	}

	public View getSelectedItem() {
		return selectedPosition >= 0 ? getChildAt(selectedPosition) : null;
	}

	public int getSelected() {
		return selectedPosition;
	}

	/**
	 * return circle center point [x, y, center radius]
	 * 
	 * @return
	 */
	public int[] getCircleCenterPoint() {

		// Same center as onDraw: y is the integer midpoint between a third of layoutHeight and
		// centerY. With layoutHeight 800 and centerY 432, 266 - (266 - 432) / 2 gives 266 + 83 =
		// 349, and a centerRadius of 341 gives a radius of 200.
		int centerX = layoutWidth / 2;
		int centerY = (layoutHeight / 3)
				- (((layoutHeight / 3) - this.centerY) / 2);

		return new int[] { centerX, centerY,
				(int) (centerRadius / 1.7F) };
	}

	/**
	 * <p>
	 * Draws the circle center into a new bitmap.
	 * </p>
	 * 
	 * @return the circle center bitmap
	 */
	@SuppressWarnings("deprecation")
	public Bitmap getCircleCenterBitmap() {
		// Renders the same disc as onDraw into a square bitmap whose side is twice this radius,
		// centered in the bitmap rather than at view coordinates.
		int centerRadiusR = (int) (centerRadius / 1.7F);
		int calculatedCircleWidth = centerRadiusR * 2;
		int calculatedCircleHeight = centerRadiusR * 2;

		Bitmap circleBitmap = Bitmap.createBitmap(calculatedCircleWidth,
				calculatedCircleHeight, Bitmap.Config.ARGB_4444);
		Canvas circleCanvas = new Canvas(circleBitmap);
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Style.FILL);
		circlePaint.setColor(getResources().getColor(
				R.color.default_circle_color));
		circleCanvas.drawCircle(calculatedCircleWidth / 2,
				calculatedCircleHeight / 2, centerRadiusR, circlePaint);

		if (childAdded) {
			// Indicator dot at distance centerRadius / 2.2 from the middle, in the direction
			// rotationOffset, with radius layoutWidth / 25. The y coordinate also uses the width
			// because the bitmap is square.
			float CircleRotationPointX = Math.round((float) (calculatedCircleWidth / 2
					+ (centerRadius / 2.2F * Math.cos(Math
							.toRadians(rotationOffset)))));
			float CircleRotationPointY = Math.round((float) (calculatedCircleWidth / 2
					+ (centerRadius / 2.2F * Math.sin(Math
							.toRadians(rotationOffset)))));
			circlePaint.setStyle(Style.FILL);
			circlePaint.setColor(0x95FFFFFF);
			circleCanvas.drawCircle(CircleRotationPointX, CircleRotationPointY,
					(layoutWidth / 25), circlePaint);
		}

		if (backgroundBitmap != null) {
			Bitmap backgroundBitmap2Count = backgroundBitmap;
			float imageWidth = backgroundBitmap2Count.getWidth();
			float imageHeight = backgroundBitmap2Count.getHeight();
			float backGroundX = calculatedCircleWidth / 2 - imageWidth / 2;
			float backGroundY = calculatedCircleWidth / 2 - imageHeight / 2;

			// Fits the background inside half the disc's width, and the smaller axis ratio wins.
			// With a half width of 200, a 100 by 50 image gives ratios 2 and 4, so 2; above 1 it
			// is drawn unscaled and centered. A 400 by 100 image gives 0.5 and is shrunk to 200 by
			// 50.
			float scaleX = calculatedCircleWidth / 2 / imageWidth;
			float scaleY = calculatedCircleWidth / 2 / imageHeight;
			float scaleRatio = scaleX < scaleY ? scaleX : scaleY;

			Matrix matrix = new Matrix();
			if (scaleRatio > 1) {
				matrix.postScale(1.0F, 1.0F);
				matrix.postTranslate(backGroundX, backGroundY);
			} else {
				matrix.postScale(scaleRatio, scaleRatio);
				matrix.postTranslate(calculatedCircleWidth / 2 - imageWidth
						* scaleRatio / 2, calculatedCircleHeight / 2
						- imageHeight * scaleRatio / 2);

			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circleCanvas.drawBitmap(backgroundBitmap2Count, matrix, paint);
		}
		SoftReference<Bitmap> circleCenterCacheBitmap = new SoftReference<Bitmap>(
				circleBitmap);
		return circleCenterCacheBitmap.get();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the translucent center disc, the indicator dot at rotationOffset and the
		// background image around the center that getCircleCenterPoint reports; ViewGroup draws
		// the children afterwards.
		int centerX = (layoutWidth / 2);
		int centerY = (layoutHeight / 3)
				- (((layoutHeight / 3) - this.centerY) / 2);
		int centerRadiusR = (int) (centerRadius / 1.7F);

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Style.FILL);
		circlePaint.setColor(0x35FFFFFF);
		canvas.drawCircle(centerX, centerY, centerRadiusR, circlePaint);

		float CircleRotationPointX = Math.round((float) (centerX
				+ (centerRadius / 2.2F * Math.cos(Math
						.toRadians(rotationOffset)))));
		float CircleRotationPointY = Math.round((float) (centerY
				+ (centerRadius / 2.2F * Math.sin(Math
						.toRadians(rotationOffset)))));
		circlePaint.setStyle(Style.FILL);
		circlePaint.setColor(0x95FFFFFF);
		if (childAdded) {
			canvas.drawCircle(CircleRotationPointX, CircleRotationPointY,
					(layoutWidth / 25), circlePaint);
		}
		// Same fitting rule as getCircleCenterBitmap: an image smaller than the disc radius is
		// drawn at natural size, and a larger one is scaled down and centered on the disc.
		if (backgroundBitmap != null) {
			float backGroundX = centerX - backgroundBitmap.getWidth() / 2.0F;
			float backGroundY = centerY - backgroundBitmap.getHeight() / 2.0F;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int calculatedCircleWidth = (int) (centerRadius / 1.7F) * 2;
			int calculatedCircleHeight = (int) (centerRadius / 1.7F) * 2;
			float scaleX = calculatedCircleWidth / 2
					/ (float) backgroundBitmap.getWidth();
			float scaleY = calculatedCircleHeight / 2
					/ (float) backgroundBitmap.getHeight();
			float scaleRatio = scaleX < scaleY ? scaleX : scaleY;

			if (scaleRatio > 1) {
				canvas.drawBitmap(backgroundBitmap, backGroundX, backGroundY,
						paint);
			} else {
				Matrix matrix = new Matrix();
				matrix.postScale(scaleRatio, scaleRatio);
				matrix.postTranslate(centerX - backgroundBitmap.getWidth()
						* scaleRatio / 2, centerY - backgroundBitmap.getHeight()
						* scaleRatio / 2);
				canvas.drawBitmap(backgroundBitmap, matrix, paint);
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		maxChildWidth = 0;
		maxChildHeight = 0;

		// The first pass lets each child pick a size up to the available size, and only non-GONE
		// children count toward the maximum.
		int availW = View.MeasureSpec.getSize(widthMeasureSpec);
		int availH = View.MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = View.MeasureSpec.makeMeasureSpec(availW,
				View.MeasureSpec.AT_MOST);
		int childHeightSpec = View.MeasureSpec.makeMeasureSpec(availH,
				View.MeasureSpec.AT_MOST);

		// Measure once to find the maximum child size.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthSpec, childHeightSpec);

				maxChildWidth = Math
						.max(maxChildWidth, child.getMeasuredWidth());
				maxChildHeight = Math.max(maxChildHeight,
						child.getMeasuredHeight());
			}
		}

		/* measure again with fixed sizes */
		childWidthSpec = View.MeasureSpec.makeMeasureSpec(maxChildWidth,
				View.MeasureSpec.EXACTLY);
		childHeightSpec = View.MeasureSpec.makeMeasureSpec(maxChildHeight,
				View.MeasureSpec.EXACTLY);
		// The second pass forces every visible child to the largest measured size. The on-screen
		// size is set later by layout calls with sizes that depend on the angle.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}

		// The layout asks only for the largest child size, and resolveSize then applies the
		// parent's constraints.
		setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec),
				resolveSize(maxChildHeight, heightMeasureSpec));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// childCount is cached here, and every loop in this class uses it instead of
		// getChildCount.
		childCount = getChildCount();
		childAdded = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		/* init view size and position */
		if (initMode) {
			// Only sizes are computed here; layoutChildrenInCircle positions the children and must
			// be called after this has run. Height comes from the width alone: 80 percent when the
			// bounds are wider than tall, otherwise 97 percent.
			int w = r - l;
			int h = b - t;
			if (w > h) {
				h = (int) (w * 0.80F);
			} else {
				h = (int) (w * 0.97F);
			}
			int h_s = (int) (h * 1.35F);

			layoutWidth = w;
			layoutHeight = h;
			/* all view radiuses are derived from actual layout size */
			outerRadius = h / 6.0F;
			// innerRadius and gapSize follow outerRadius, so item sizes and the ring radius all
			// scale with the derived height.
			innerRadius = outerRadius / 5.0F;
			gapSize = outerRadius / 3.5F;
			// With a width of 1000 and a bounds height of 800, h is 800 and h_s is 1080.
			// outerRadius 133.3, innerRadius 26.7 and gapSize 38.1 give (1080 - 396.2) / 2, so
			// centerRadius is 341 and centerY is 53.3 + 38.1 + 341, truncated to 432.
			centerRadius = (int) ((((h_s - ((outerRadius + innerRadius + gapSize) * 2.0F)) / 2.0F)));
			centerY = (int) ((innerRadius * 2.0F) + gapSize + centerRadius);
		}
	}

	/**
	 * Must be called after layout!
	 */
	public final void layoutChildrenInCircle() {
		// Precondition: onLayout has run and every child is a CircleView. The opening logic in
		// updateChildPositions also reads child 8, so at least nine children are needed.
		if (initMode) {
			for (int i = 0; i < childCount; i++) {
				CircleView child_i = (CircleView) getChildAt(i);

				if (child_i.getVisibility() != GONE) {
					if (initMode) {
						// Children start hidden; updateChildPositions reveals them as the opening
						// rotation passes child 8's angle.
						child_i.setVisibility(INVISIBLE);
						child_i.setOnIndexChangeListener(this);
					}

					// currentAngle is advanced by each child's sweep further down, so it is
					// normalized at the top of every iteration.
					if (currentAngle > 360) {
						currentAngle -= 360;
					} else if (currentAngle < 0) {
						currentAngle += 360;
					}
					float angleSign = currentAngle - selectionAngle;
					if (angleSign < 0) {
						angleSign += 360;
					}

					float start = 0, end = 0, sweep = 0;
					// Each child's sweep is the width of the sector its relative angle falls in.
					// Starting at the selection, child 0 gets 58, child 1 starts at 58 and gets
					// 47, and so on, so ten children land exactly on the ten sector starts.
					if (angleSign >= sectorAngles[0]
							&& angleSign < sectorAngles[1]) {
						start = sectorAngles[0];
						end = sectorAngles[1];
					} else if (angleSign >= sectorAngles[1]
							&& angleSign < sectorAngles[2]) {
						start = sectorAngles[1];
						end = sectorAngles[2];
					} else if (angleSign >= sectorAngles[2]
							&& angleSign < sectorAngles[3]) {
						start = sectorAngles[2];
						end = sectorAngles[3];
					} else if (angleSign >= sectorAngles[3]
							&& angleSign < sectorAngles[4]) {
						start = sectorAngles[3];
						end = sectorAngles[4];
					} else if (angleSign >= sectorAngles[4]
							&& angleSign < sectorAngles[5]) {
						start = sectorAngles[4];
						end = sectorAngles[5];
					} else if (angleSign >= sectorAngles[5]
							&& angleSign < sectorAngles[6]) {
						start = sectorAngles[5];
						end = sectorAngles[6];
					} else if (angleSign >= sectorAngles[6]
							&& angleSign < sectorAngles[7]) {
						start = sectorAngles[6];
						end = sectorAngles[7];
					} else if (angleSign >= sectorAngles[7]
							&& angleSign < sectorAngles[8]) {
						start = sectorAngles[7];
						end = sectorAngles[8];
					} else if (angleSign >= sectorAngles[8]
							&& angleSign < sectorAngles[9]) {
						start = sectorAngles[8];
						end = sectorAngles[9];
					} else if (angleSign >= sectorAngles[9]) {
						start = sectorAngles[9];
						end = sectorAngles[0];
					}

					sweep = end - start;
					if (sweep < 0) {
						sweep += 360;
					}
					// Keys are the relative angles just computed. With children starting at the
					// selection these are exactly the sector starts that updateChildPositions
					// looks up later.
					sweepByAngle.put(angleSign, sweep);

					child_i.setAngle(currentAngle);
					child_i.setPosition(i);
					// Positions 0 to 5 use their position as index, and later positions count back
					// from zero: with ten children, positions 6 to 9 get indexes -4 to -1.
					if (i <= 5) {
						child_i.setIndex(i);
					} else {
						child_i.setIndex(i - childCount);
					}

					// Size follows the cosine of the relative angle: twice outerRadius at the
					// selection and twice innerRadius opposite it. With radii 133.3 and 26.7, 80 +
					// 53.3 truncates to 133, giving 266 at 0 degrees, and 26.7 truncates to 26,
					// giving 52 at 180.
					int childSize = ((int) (((outerRadius + innerRadius) / 2.0F + ((outerRadius - innerRadius) / 2.0F)
							* Math.cos(Math.toRadians(angleSign)))) * 2);
					// Centers each child on a circle of radius centerRadius - gapSize around the
					// layout middle, using the absolute angle. With y pointing down, 90 degrees
					// lies below the middle.
					int left = (int) Math.round((layoutWidth - childSize) / 2
							+ ((centerRadius - gapSize) * Math
									.cos(Math.toRadians(currentAngle))));
					int top = (int) Math.round((layoutHeight - childSize) / 2
							+ ((centerRadius - gapSize) * Math
									.sin(Math.toRadians(currentAngle))));

					child_i.layout(left, top, left + childSize, top
							+ childSize);

					// After ten children currentAngle has grown by a full 360 degrees; rotateBy
					// brings it back into range.
					currentAngle += sweep;
				}
			}
			if (initMode && childAdded) {
				if (layoutListener != null) {
					layoutListener.onLayoutStart();
				}
				// Opening sequence: jump forward by initialOffset, set the dot to -selectionAngle
				// and spin it a net 180 degrees, then animate back toward child 0. Touch stays
				// disabled until the animation end handler re-enables it.
				rotateBy(initialOffset);
				rotationOffset = -selectionAngle;
				rotateStep(7.2F, 30, 1);

				rotateToItem((CircleView) getChildAt(0));
				setEnabled(false);
			}
		}
	}

	public void setCurrentItem(int position) {
		int targetIndex = position;
		// Positions past the last child are ignored. During the opening, the request is stored for
		// rotateToItem and the animation end handler; afterwards the ring turns to it at once.
		if (targetIndex <= childCount - 1) {
			if (initMode) {
				pendingIndex = targetIndex;
				selectedPosition = position;
			} else {
				rotateToItem((CircleView) getChildAt(position));
			}
		}
	}

	/**
	 * Linear scan that returns the first child carrying the given item index, or null when no
	 * child does.
	 */
	public final CircleView getChildByIndex(int Index) {
		for (int i = 0; i < childCount; ++i) {
			CircleView child = (CircleView) getChildAt(i);
			if (child.getIndex() == Index) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Rotates the circle so that the given item snaps into the selection
	 * sector.
	 */
	private synchronized void rotateToItem(CircleView view) {
		// Does nothing when autoSelect is off or view is null.
		if (autoSelect) {
			if (view != null) {
				float angleToRotate;

				/*
				 * check which sector item is located in and find no of sectors
				 * to rotate by
				 */
				float itemAngle = view.getAngle();
				// Distance from the item back to the selection, 0 to 360, turned into a signed
				// sector count: sectors 0 to 5 give 0 to -5, and sectors 6 to 9 give 4 down to 1.
				float angleSign = selectionAngle - itemAngle;
				if (angleSign < 0) {
					angleSign += 360;
				}
				int startSector = angleSign >= sectorAngles[0]
						&& angleSign < sectorAngles[1] ? 0
						: (angleSign >= sectorAngles[1]
								&& angleSign < sectorAngles[2] ? -1
								: (angleSign >= sectorAngles[2]
										&& angleSign < sectorAngles[3] ? -2
										: (angleSign >= sectorAngles[3]
												&& angleSign < sectorAngles[4] ? -3
												: (angleSign >= sectorAngles[4]
														&& angleSign < sectorAngles[5] ? -4
														: (angleSign >= sectorAngles[5]
																&& angleSign < sectorAngles[6] ? -5
																: (angleSign >= sectorAngles[6]
																		&& angleSign < sectorAngles[7] ? 4
																		: (angleSign >= sectorAngles[7]
																				&& angleSign < sectorAngles[8] ? 3
																				: (angleSign >= sectorAngles[8]
																						&& angleSign < sectorAngles[9] ? 2
																						: (angleSign >= sectorAngles[9] ? 1
																								: 0)))))))));
				float itemSign = angleSign;

				// Relative angle of child 0. Its sector becomes destSector, and an exact 0 is
				// treated as -1.
				angleSign = (currentAngle - selectionAngle);
				if (angleSign < 0) {
					angleSign += 360;
				}

				int destSector = angleSign == sectorAngles[0] ? -1
						: (angleSign >= sectorAngles[0]
								&& angleSign < sectorAngles[1] ? 0
								: (angleSign >= sectorAngles[1]
										&& angleSign < sectorAngles[2] ? 1
										: (angleSign >= sectorAngles[2]
												&& angleSign < sectorAngles[3] ? 2
												: (angleSign >= sectorAngles[3]
														&& angleSign < sectorAngles[4] ? 3
														: (angleSign >= sectorAngles[4]
																&& angleSign < sectorAngles[5] ? 4
																: (angleSign >= sectorAngles[5]
																		&& angleSign < sectorAngles[6] ? 5
																		: (angleSign >= sectorAngles[6]
																				&& angleSign < sectorAngles[7] ? 6
																				: (angleSign >= sectorAngles[7]
																						&& angleSign < sectorAngles[8] ? 7
																						: (angleSign >= sectorAngles[8]
																								&& angleSign < sectorAngles[9] ? 8
																								: (angleSign >= sectorAngles[9] ? 9
																										: 0))))))))));

				destSector -= startSector;
				destSector++;
				int modifiedDestSector = destSector;

				int length = sectorAngles.length;
				if (modifiedDestSector < 0) {
					modifiedDestSector += length;
				} else if (modifiedDestSector >= length) {
					modifiedDestSector -= length;
				}
				// Shifts child 0's sector by the item's count and wraps it into 0 to 9; adjust is
				// how far child 0 turns to reach that sector's start. Example with selection 90,
				// child 0 at 90 and the item at 148: -58 becomes 302, sector 9, count 1. -1 - 1 +
				// 1 wraps to 9, so adjust is 302. Because the item's value is at least 178, the
				// turn becomes -58, bringing the item to 90.
				int adjust = (int) (sectorAngles[modifiedDestSector] - angleSign);

				if (adjust < 0) {
					adjust += 360;
				}
				// During the opening the sector result is not used: the ring turns back by
				// initialOffset, plus a pending position's sector start if the total stays within
				// 360. With 200 and pending position 3 it turns -337 and clears the request.
				// Position 5 would need 380, so the ring turns -200 and the request is kept for
				// the end handler.
				if (initMode) {
					int oset = initialOffset;
					if (pendingIndex >= 0) {
						oset = (int) (initialOffset + sectorAngles[pendingIndex]);
						if (oset <= 360) {
							pendingIndex = -1;
						} else {
							oset = initialOffset;
						}
					}
					angleToRotate = -1 * oset;
				} else {
					// A bounce-back to maxIndex turns forward, and one to minIndex turns backward.
					// Otherwise an item whose distance back to the selection is at least 178 is
					// reached by turning backward, and any other item by turning forward.
					if (maxIndexTask != null) {
						angleToRotate = adjust;
					} else if (minIndexTask != null) {
						angleToRotate = -1 * (360 - adjust);
						if (angleToRotate <= -360) {
							angleToRotate += 360;
						}
					} else if (itemSign >= 178) {
						angleToRotate = -1 * (360 - adjust);
						if (angleToRotate <= -360) {
							angleToRotate += 360;
						}
					} else {
						angleToRotate = adjust;
					}
				}

				// Opening animations last 75000 / (2 * animSpeed) ms, 1500 at the default 25;
				// later snaps last 15000 / animSpeed, which is 600 ms.
				if (initMode) {
					animateToAngle(currentAngle + angleToRotate,
							(int) ((50 * 1500F) / (animSpeed * 2.0F)));
				} else {
					animateToAngle(currentAngle + angleToRotate,
							(int) (15000F / (animSpeed * 1.0F)));

				}
			}
		}
	}

	private void rotateBy(float angleToRotate) {
		// Turns at once without animation; one wrap step keeps the angle within 0 to 360 for turns
		// up to a full circle, then every child is re-laid out.
		currentAngle += angleToRotate;

		if (currentAngle > 360) {
			currentAngle -= 360;
		} else if (currentAngle < 0) {
			currentAngle += 360;
		}
		updateChildPositions();
	}

	private void animateToAngle(float toAngle, long duration) {
		// A request made while an animation is running is dropped, not queued.
		if (angleAnimator == null || !angleAnimator.isRunning()) {
			// Under one degree there is nothing to animate, but a pending bounce-back still has to
			// finish, so its state is cleared and touch is re-enabled here.
			if (Math.abs(currentAngle - toAngle) < 1F) {
				if (selectPending) {
					minIndexTask = maxIndexTask = null;
					setEnabled(true);
					selectPending = false;
				}
			} else {
				angleAnimator = ObjectAnimator.ofFloat(this, "angle",
						new float[] { currentAngle, toAngle });
				angleAnimator.setDuration(duration);
				angleAnimator.setInterpolator(new DecelerateInterpolator());
				angleAnimator.addListener(new AnimatorListener() {
					private boolean cancelled = false;

					@Override
					public final void onAnimationStart(Animator animation) {

					}

					@Override
					public final void onAnimationRepeat(Animator animation) {

					}

					@Override
					public final void onAnimationEnd(Animator animation) {
						// Animator.cancel calls onAnimationCancel before onAnimationEnd, so a
						// cancelled animation skips all end handling.
						if (!cancelled) {
							if (rotationFinishedListener != null) {
								CircleView selectedItem = (CircleView) getSelectedItem();
								selectedItem.getName();
							}

							// End of the opening once all ten items are revealed. The ring either
							// turns to the position requested through setCurrentItem, briefly
							// leaving initMode so rotateToItem snaps by sectors, or the opening
							// finishes and touch is re-enabled.
							if (initMode && shownItems.size() >= sectorAngles.length) {
								if (pendingIndex >= 0) {
									// Cleared first so animateToAngle cannot see this animator and
									// drop the new request.
									angleAnimator = null;
									initMode = false;
									rotateToItem((CircleView) getChildAt(pendingIndex));
									pendingIndex = -1;
									initMode = true;
								} else {
									// shownItems is released here, so nothing may use it once
									// initMode is false.
									initMode = false;
									shownItems.clear();
									shownItems = null;
									if (layoutListener != null) {
										layoutListener.onLayoutFinish();
									}
									setEnabled(true);
								}
							}

							if (selectPending) {
								minIndexTask = maxIndexTask = null;
								setEnabled(true);
								selectPending = false;
							}
						}
					}

					@Override
					public final void onAnimationCancel(Animator animation) {
						cancelled = true;
					}
				});

				angleAnimator.start();
			}
		}
	}

	private void cancelAnimation() {
		if (angleAnimator != null && angleAnimator.isRunning()) {
			angleAnimator.cancel();
			angleAnimator = null;
		}
	}

	/**
	 * Updates the visual position of children based on currentAngle.
	 */
	private void updateChildPositions() {
		CircleView child = null;
		// Child 0 sits at currentAngle; the bottom of the loop derives each later child's angle
		// from the one before it.
		float tmpAngle = currentAngle;
		for (int i = 0; i < childCount; i++) {
			child = (CircleView) getChildAt(i);
			if (child.getVisibility() != GONE) {
				if (tmpAngle > 360) {
					tmpAngle -= 360;
				} else if (tmpAngle < 0) {
					tmpAngle += 360;
				}
				float angleSign = tmpAngle - selectionAngle;
				if (angleSign < 0) {
					angleSign += 360;
				}

				float start = 0, end = 0, sweep = 0;
				if (angleSign >= sectorAngles[0]
						&& angleSign < sectorAngles[1]) {
					start = sectorAngles[0];
					end = sectorAngles[1];
				} else if (angleSign >= sectorAngles[1]
						&& angleSign < sectorAngles[2]) {
					start = sectorAngles[1];
					end = sectorAngles[2];
				} else if (angleSign >= sectorAngles[2]
						&& angleSign < sectorAngles[3]) {
					start = sectorAngles[2];
					end = sectorAngles[3];
				} else if (angleSign >= sectorAngles[3]
						&& angleSign < sectorAngles[4]) {
					start = sectorAngles[3];
					end = sectorAngles[4];
				} else if (angleSign >= sectorAngles[4]
						&& angleSign < sectorAngles[5]) {
					start = sectorAngles[4];
					end = sectorAngles[5];
				} else if (angleSign >= sectorAngles[5]
						&& angleSign < sectorAngles[6]) {
					start = sectorAngles[5];
					end = sectorAngles[6];
				} else if (angleSign >= sectorAngles[6]
						&& angleSign < sectorAngles[7]) {
					start = sectorAngles[6];
					end = sectorAngles[7];
				} else if (angleSign >= sectorAngles[7]
						&& angleSign < sectorAngles[8]) {
					start = sectorAngles[7];
					end = sectorAngles[8];
				} else if (angleSign >= sectorAngles[8]
						&& angleSign < sectorAngles[9]) {
					start = sectorAngles[8];
					end = sectorAngles[9];
				} else if (angleSign >= sectorAngles[9]) {
					start = sectorAngles[9];
					end = sectorAngles[0];
				}

				sweep = end - start;
				if (sweep < 0) {
					sweep += 360;
				}
				// How far the child has moved into its sector; the next child is placed at the
				// same fraction of the next sector.
				float childAngle = angleSign - start;

				int childSize = ((int) (((outerRadius + innerRadius) / 2.0F + ((outerRadius - innerRadius) / 2.0F)
						* Math.cos(Math.toRadians(angleSign)))) * 2);
				int left = (int) Math.round((layoutWidth - childSize) / 2
						+ ((centerRadius - gapSize) * Math.cos(Math
								.toRadians(tmpAngle))));
				int top = (int) Math.round((layoutHeight - childSize) / 2
						+ ((centerRadius - gapSize) * Math.sin(Math
								.toRadians(tmpAngle))));

				// A child closer to the selection than half its sector width becomes selected. The
				// listener fires only when the selection changes, and only with autoSelect.
				if ((Math.abs(tmpAngle - selectionAngle) < sweep / 2)
						&& (selectedPosition != child.getPosition())) {
					selectedPosition = child.getPosition();
					if ((itemSelectedListener != null) && autoSelect) {
						itemSelectedListener.onItemSelected(child,
								child.getName());
					}
				}

				boolean movable = true;
				// During the opening a child is revealed once selectionAngle plus its angle passes
				// child 8's stored angle, and renumbering waits until all ten are shown.
				if (initMode) {
					CircleView bCtrl = (CircleView) getChildAt(8);
					float xAngle = selectionAngle + tmpAngle;
					if (xAngle > 360) {
						xAngle -= 360;
					}
					if (xAngle > bCtrl.getAngle() && !child.isShown()) {
						child.setVisibility(VISIBLE);
						shownItems.add(child);
					}
					movable = (shownItems.size() >= sectorAngles.length);
				}
				CircleView rightNeightbour = null;
				int rightNeightbourIndex = -1;
				// Neighbours wrap around the child list: the previous child is called right and
				// the next one left.
				if (i > 0) {
					rightNeightbour = ((CircleView) getChildAt(i - 1));
					rightNeightbourIndex = rightNeightbour.getIndex();
				} else {
					rightNeightbour = ((CircleView) getChildAt(childCount - 1));
					rightNeightbourIndex = rightNeightbour.getIndex();
				}
				CircleView leftNeightbour = null;
				int leftNeightbourIndex = -1;
				if (i < (childCount - 1)) {
					leftNeightbour = ((CircleView) getChildAt(i + 1));
					leftNeightbourIndex = leftNeightbour.getIndex();
				} else {
					leftNeightbour = ((CircleView) getChildAt(0));
					leftNeightbourIndex = leftNeightbour.getIndex();
				}
				// Children 105 to 185 degrees past the selection take the right neighbour's index
				// plus one, and children 185 to 255 past it take the left neighbour's index minus
				// one, so indexes keep counting as the ring turns. With selectionAngle 90 the
				// bands are 195 to 275 and 275 to 345.
				if (movable && tmpAngle >= 105.0F + selectionAngle
						&& tmpAngle <= 185.0F + selectionAngle) {
					int rightNewIndex = rightNeightbourIndex + 1;
					int rightSideedIndex = maxIndex;
					// Reaching maxIndex plus ten schedules, once, a task that waits 100 ms and
					// then turns back to the child holding index maxIndex. Touch stays disabled
					// and any running animation is cancelled until that turn ends.
					if (!initMode && rightNewIndex >= rightSideedIndex
							+ (sectorAngles.length)) {
						final CircleView right = getChildByIndex(rightSideedIndex);
						if (maxIndexTask == null) {
							setEnabled(false);
							if (angleAnimator != null
									&& angleAnimator.isRunning()) {
								cancelAnimation();
							}
							Runnable task = new Runnable() {
								public void run() {
									selectPending = true;
									if (right != null) {
										int pos = right.getPosition();
										setCurrentItem(pos);
									}
								}
							};
							maxIndexTask = task;
							if (useDelay) {
								handler.postDelayed(maxIndexTask, 100);
							}
						}
					}
					child.setIndex(rightNewIndex);
				} else if (movable && tmpAngle > 185.0F + selectionAngle
						&& tmpAngle <= 255.0F + selectionAngle) {
					int leftNewIndex = leftNeightbourIndex - 1;
					int leftSideedIndex = minIndex;
					// Mirror of the max case: an index at or below minIndex - 9 schedules the turn
					// back to the child holding minIndex.
					if (!initMode
							&& leftNewIndex <= leftSideedIndex
									- (sectorAngles.length - 1)) {
						final CircleView leftChild = getChildByIndex(leftSideedIndex);
						if (minIndexTask == null) {
							setEnabled(false);
							if (angleAnimator != null
									&& angleAnimator.isRunning()) {
								cancelAnimation();
							}
							Runnable task = new Runnable() {
								public void run() {
									selectPending = true;
									if (leftChild != null) {
										int pos = leftChild.getPosition();
										setCurrentItem(pos);
									}
								}
							};
							minIndexTask = task;
							if (useDelay) {
								handler.postDelayed(minIndexTask, 100);
							}
						}
					}
					child.setIndex(leftNewIndex);
				}
				child.setAngle(tmpAngle);
				child.layout(left, top, left + childSize, top + childSize);

				// Places the next child at the same fraction of the next sector. A child at
				// relative angle 29 is halfway through 0 to 58, and the sector starting at 58 is
				// 47 wide, so the next child goes to 58 + 23.5 = 81.5 degrees past the selection.
				tmpAngle = selectionAngle
						+ (sweepByAngle.get(end) * (childAngle / sweep) + end);
			}
		}
	}

	private double getTouchAngle(double x, double y) {
		// Measures from the layout middle with y flipped to point up, so touch angles grow
		// counterclockwise on screen while layout angles grow clockwise. The result lies in 0 to
		// 360.
		double xc = x - (this.layoutWidth / 2.0);
		double yc = this.layoutHeight - y - (this.layoutHeight / 2.0);
		switch (getQuadrant(xc, yc)) {
		default:
		case 0:
			return 0;
		case 1:
			// A point 10 right of and 10 above the middle gives asin(10 / 14.14), which is 45
			// degrees. The mirrored point on the left falls in quadrant 2 and gives 180 - 45 =
			// 135.
			return asin(yc / hypot(xc, yc)) * 180 / PI;
		case 2:
		case 3:
			return 180 - (asin(yc / hypot(xc, yc)) * 180 / PI);
		case 4:
			return 360 + asin(yc / hypot(xc, yc)) * 180 / PI;
		}
	}

	private static int getQuadrant(double x, double y) {
		// Points on an axis count toward quadrant 1, 4 or 2, so the result is 1 to 4.
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This switch runs for every event, even when the view is disabled, and only moves the
		// indicator dot; the ring itself turns in the enabled block below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastTouchAngle = getTouchAngle(event.getX(), event.getY());
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			double angle = getTouchAngle(event.getX(), event.getY());
			// Subtracting the new angle from the old one turns the dot with the finger, because
			// the dot is drawn with a downward y axis while touch angles use an upward one.
			double diff = lastTouchAngle - angle;

			rotationOffset += (float) diff;
			lastTouchAngle = angle;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// On release the dot is animated back to selectionAngle. rotateStep makes a net 25
			// steps, so dividing by 25 lands exactly. With an offset of 150 and a selection of 90
			// the step is 2.4, moving the dot 60 degrees back to 90. With 300 the step is (300 -
			// 360 - 90) / 25 = -6, moving it forward to 450, which is the same as 90.
			float zeroPoint = 0.0F + selectionAngle;
			if (rotationOffset > 360) {
				rotationOffset -= 360;
			} else if (rotationOffset < 0) {
				rotationOffset += 360;
			}
			float rOffsPoint = rotationOffset;
			final float stepSize;
			if ((selectionAngle + rOffsPoint) > 360) {
				stepSize = (rOffsPoint - 360 - zeroPoint) / 25F;
			} else {
				stepSize = (rOffsPoint - zeroPoint) / 25F;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					rotateStep(stepSize, 30, 25);
				}
			});
			invalidate();
			break;
		}
		}
		// The gesture detector sees each event first. When it handles a fling or a tap, the drag
		// code below is skipped, so a fling's release does not also trigger the drag snap.
		if (isEnabled()) {
			if (gestureDetector.onTouchEvent(event)) {
				return true;
			}
			// Touches in the small central box, whose side is centerRadius / 2.5, are consumed
			// without turning the ring.
			if (isTouchingCenter(event)) {
				return true;
			}

			float centerX = layoutWidth / 2;
			float centerY = layoutHeight / 2;
			// Only touches inside a box whose side is 2.5 times centerRadius, around the layout
			// middle, drag the ring; other touches are consumed and ignored.
			float w = centerRadius / 0.4F;
			float h = centerRadius / 0.4F;
			boolean touchedCenter = (event.getX() < (centerX + w / 2))
					&& (event.getX() > (centerX - w / 2))
					&& (event.getY() < (centerY + h / 2))
					&& (event.getY() > (centerY - h / 2));
			if (!touchedCenter) {
				return true;
			}

			if (autoSelect) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					for (int i = 0; i < quadrantFlags.length; ++i) {
						quadrantFlags[i] = false;
					}
					// A new drag stops any running rotation and starts measuring from the touch
					// angle.
					cancelAnimation();
					dragStartAngle = getTouchAngle(event.getX(),
							event.getY());
					dragged = false;
					break;
				case MotionEvent.ACTION_UP:
					if (dragged) {
						// After a drag the ring snaps the current selection into its sector; a tap
						// without movement leaves the angle alone.
						rotateToItem((CircleView) getChildAt(selectedPosition));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					double currentAngle = getTouchAngle(event.getX(),
							event.getY());
					double diff = dragStartAngle - currentAngle;
					// Same sign rule as the dot: subtracting makes the ring follow the finger.
					rotateBy((float) diff);
					dragStartAngle = currentAngle;
					dragged = true;
					break;
				}
			}
			// Records the quadrant of every enabled event so onFling can tell whether the gesture
			// passed through quadrant 3.
			quadrantFlags[getQuadrant(event.getX() - layoutWidth / 2,
					layoutHeight - event.getY() - layoutHeight / 2)] = true;
			return true;
		}
		return false;
	}

	private boolean isTouchingCenter(MotionEvent event) {
		float centerX = layoutWidth / 2;
		float centerY = layoutHeight / 2;
		float w = centerRadius / 2.5F;
		float h = centerRadius / 2.5F;
		boolean touchedCenter = (event.getX() < (centerX + w / 2))
				&& (event.getX() > (centerX - w / 2))
				&& (event.getY() < (centerY + h / 2))
				&& (event.getY() > (centerY - h / 2));
		return touchedCenter;
	}

	private final class GestureHandler extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Flings are ignored without autoSelect, and the event is not consumed.
			if (!autoSelect) {
				return false;
			}
			int q1 = getQuadrant(e1.getX() - layoutWidth / 2, layoutHeight
					- e1.getY() - layoutHeight / 2);
			int q2 = getQuadrant(e2.getX() - layoutWidth / 2, layoutHeight
					- e2.getY() - layoutHeight / 2);
			// The start and end quadrants, together with the dominant velocity axis and whether
			// quadrant 3 was crossed, decide whether the ring turns by minus or plus the summed
			// velocity over 25. The target is snapped to a sector start and animated over 25000 /
			// animSpeed ms, which is 1000 at the default.
			if (((q1 == 2 && q2 == 2 && Math.abs(velocityX) < Math
					.abs(velocityY)))
					|| (q1 == 3 && q2 == 3)
					|| (q1 == 1 && q2 == 3)
					|| ((q1 == 4 && q2 == 4 && Math.abs(velocityX) > Math
							.abs(velocityY)))
					|| (q1 == 2 && q2 == 3) || (q1 == 3 && q2 == 2)
					|| (q1 == 3 && q2 == 4) || (q1 == 4 && q2 == 3)
					|| (q1 == 2 && q2 == 4 && quadrantFlags[3])
					|| (q1 == 4 && q2 == 2 && quadrantFlags[3])) {
				animateToAngle(snapToSector(currentAngle
						- ((velocityX + velocityY) / 25F)), 25000
						/ animSpeed);
			} else {
				animateToAngle(snapToSector(currentAngle
						+ ((velocityX + velocityY) / 25F)), 25000 / animSpeed);
			}
			return true;
		}

		private float snapToSector(float initialAngle) {
			float currentAngle = initialAngle;
			float angleSign = currentAngle - selectionAngle;
			if (angleSign < 0) {
				angleSign += 360;
			}
			int sector = 0;
			if (angleSign >= sectorAngles[0] && angleSign < sectorAngles[1]) {
				sector = 0;
			} else if (angleSign >= sectorAngles[1]
					&& angleSign < sectorAngles[2]) {
				sector = 1;
			} else if (angleSign >= sectorAngles[2]
					&& angleSign < sectorAngles[3]) {
				sector = 2;
			} else if (angleSign >= sectorAngles[3]
					&& angleSign < sectorAngles[4]) {
				sector = 3;
			} else if (angleSign >= sectorAngles[4]
					&& angleSign < sectorAngles[5]) {
				sector = 4;
			} else if (angleSign >= sectorAngles[5]
					&& angleSign < sectorAngles[6]) {
				sector = 5;
			} else if (angleSign >= sectorAngles[6]
					&& angleSign < sectorAngles[7]) {
				sector = 6;
			} else if (angleSign >= sectorAngles[7]
					&& angleSign < sectorAngles[8]) {
				sector = 7;
			} else if (angleSign >= sectorAngles[8]
					&& angleSign < sectorAngles[9]) {
				sector = 8;
			} else if (angleSign >= sectorAngles[9]) {
				sector = 9;
			}
			// For a relative angle inside 0 to 360, sector start minus angle is at most 0.
			// Normalizing and the 178 rule turn it back into that negative distance, so the result
			// is the sector's start, apart from the fraction the int cast drops. Example: 70 is in
			// the sector starting at 58; -12 becomes 348, then -12 again, landing on 58.
			int adjust = (int) (sectorAngles[sector] - angleSign);
			if (adjust < 0) {
				adjust += 360;
			}
			if (adjust >= (178)) {
				adjust = -1 * (360 - adjust);
			}
			if (adjust <= -360) {
				adjust += 360;
			}
			return currentAngle + adjust;
		}

		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			// Hit test in child order; the first child whose bounds contain the tap wins.
			pressedIndex = -1;
			for (int i = 0; i < childCount; i++) {
				View ci = getChildAt(i);

				if (ci.getLeft() < e.getX() && ci.getRight() > e.getX()
						& ci.getTop() < e.getY() && ci.getBottom() > e.getY()) {
					pressedIndex = i;
					break;
				}
			}

			// A tap that hits no child may hit the center box instead; otherwise the default
			// result is returned.
			if (pressedIndex >= 0) {
				pressedView = getChildAt(pressedIndex);
				pressedView.setPressed(true);
			} else if (isTouchingCenter(e) && centerClickListener != null) {
				centerClickListener.onCenterClick();
				return true;
			} else if (pressedView == null) {
				return super.onSingleTapUp(e);
			}

			if (pressedView != null) {
				CircleView pressed = (CircleView) pressedView;
				// Tapping the already selected child with the tap inside its event rect lets the
				// event listener act first, and the item click listener runs only if that returns
				// false. Otherwise the item click listener runs directly. Both paths need the view
				// enabled.
				if (selectedPosition == pressedIndex) {
					boolean insideEventRect = false;
					int i = pressedIndex;
					float x = e.getX();
					float y = e.getY();
					if (i >= 0) {
						CircleView child = (CircleView) getChildAt(i);
						Rect eventRect = child.getEventRect();
						if (eventRect != null
								&& (child.getLeft() + eventRect.left < x)
								&& (child.getLeft() + eventRect.right > x)
								& (child.getTop() + eventRect.top < y)
								&& (child.getTop() + eventRect.bottom > y)) {
							insideEventRect = true;
						}
					}
					if (isEnabled() && insideEventRect
							&& itemEventClickListener != null) {
						if (!itemEventClickListener.onItemEventClick(
								pressedView)) {
							if (itemClickListener != null) {
								pressed.getName();
								itemClickListener.onItemClick(pressedView);
							}
						}
					} else if (isEnabled() && itemClickListener != null) {
						pressed.getName();
						itemClickListener.onItemClick(pressedView);
					}
				} else if (pressed.getCanMove()) {
					// Tapping another movable child turns it into the selection. Without
					// autoSelect that turn does nothing, so the selection is reported here
					// instead, and an enabled view also notifies the click listener.
					rotateToItem(pressed);
					if (!autoSelect && isEnabled()) {
						if (itemSelectedListener != null) {
							itemSelectedListener.onItemSelected(
									pressedView, pressed.getName());
						}
					}
					if (isEnabled() && itemClickListener != null) {
						pressed.getName();
						itemClickListener.onItemClick(pressedView);
					}
				}
				// Cleared after every handled tap so the next tap starts fresh.
				pressedView = null;
				pressedIndex = -1;
			} else {
				return super.onSingleTapUp(e);
			}
			return true;
		}
	}

	/**
	 * Told when the opening sequence starts in layoutChildrenInCircle and when the animation end
	 * handler finishes it.
	 */
	public interface CircleLayoutListener {
		public void onLayoutStart();

		public void onLayoutFinish();
	}

	public interface OnItemClickListener {
		public void onItemClick(View view);
	}

	public interface OnItemEventClickListener {
		public boolean onItemEventClick(View view);
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(View view, String name);
	}

	public interface OnCenterClickListener {
		public void onCenterClick();
	}

	public interface OnRotationFinishedListener {
	}

	public interface OnItemIndexChangeListener {
		public void onItemIndexChanged(CircleView view, String name, int index,
				int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemEventClickListeer(OnItemEventClickListener listener) {
		this.itemEventClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	public void setOnCenterClickListener(OnCenterClickListener listener) {
		this.centerClickListener = listener;
	}

	public void setCircleLayoutListener(CircleLayoutListener listener) {
		this.layoutListener = listener;
	}

	public void setOnRotationFinishedListener(OnRotationFinishedListener listener) {
		this.rotationFinishedListener = listener;
	}

	public void setOnItemIndexChangeListener(OnItemIndexChangeListener listener) {
		this.indexChangeListener = listener;
	}

	/**
	 * Animates rotationOffset in n + 1 calls, d ms apart, on the handler. Calls from n down to 3
	 * subtract step, and the call at 3 flips the sign for the last three. From n = 30 that gives
	 * 28 steps forward and 3 back, a net 25, ending in a short reversal.
	 */
	final void rotateStep(final float step, final int n, final int d) {
		rotationOffset -= step;
		if (n - 1 >= 0) {
			if (n - 1 == 2) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rotateStep(-step, n - 1, d);
					}
				}, d);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rotateStep(step, n - 1, d);
					}
				}, d);
			}
		}
		invalidate();
	}

	public int getCircleViewMaxWidth() {
		// cos 0 is 1, so this is outerRadius truncated and doubled, the size a child gets at the
		// selection angle.
		int calculatedWith = (int) (((outerRadius + innerRadius) / 2.0F + ((outerRadius - innerRadius) / 2.0F)
				* Math.cos(Math.toRadians(0.0F)))) * 2;
		return calculatedWith;
	}

	public int getCircleViewMaxHeight() {
		int calculatedHeight = (int) (((outerRadius + innerRadius) / 2.0F + ((outerRadius - innerRadius) / 2.0F)
				* Math.cos(Math.toRadians(0.0F)))) * 2;
		return calculatedHeight;
	}

	public void setCircleBackgroundResource(int id) {
		// -1 leaves the current background in place; onDraw picks up the new bitmap the next time
		// it runs.
		if (id != -1) {
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), id);
		}
	}

	@Override
	public final void onIndexChanged(CircleView view, String name, int index,
			int position) {
		// Forwards CircleView index changes; layoutChildrenInCircle registers the layout for them.
		if (indexChangeListener != null) {
			indexChangeListener.onItemIndexChanged(view, name, index,
					position);
		}
	}

	/**
	 * Re-sends every child's index, posted to the handler so the listener runs after this call
	 * returns, with the index also passed as position. The current selection is re-sent
	 * synchronously.
	 */
	public final void refreshItems() {
		for (int i = 0; i < childCount; i++) {
			final CircleView child = ((CircleView) getChildAt(i));

			handler.post(new Runnable() {
				@Override
				public void run() {
					onIndexChanged(child, child.getName(), child.getIndex(),
							child.getIndex());
				}
			});

			if (selectedPosition == i && itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(child, child.getName());
			}
		}
	}

	public void setMinIndex(int index) {
		// minIndex and maxIndex bound item indexes; once renumbering passes them,
		// updateChildPositions schedules a turn back.
		minIndex = index;
	}

	public void setMaxIndex(int index) {
		maxIndex = index;
	}

}
