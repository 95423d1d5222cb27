package ui.custom.view.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.solsalix.unify.model.Dimensions;

import java.util.ArrayList;

/**
 * 24-hour dial for picking time ranges. Each TimePart is a fraction of the circle (1.0 is 24 h),
 * drawn as an arc from the top, clockwise. In edit mode a drag on the ring adds a part and a tap on
 * a part selects it; the selected part's handle fades in and out with inAnimation/outAnimation.
 */
public class CircleTimeSettingView extends View {

	public interface OnPartSelectListener {
		void onPartSelected(boolean isShowDelete);
	}

	public static class TimePart {
		// start and length are fractions of a full circle
		public double start;
		public double length;

		public TimePart(double start, double length) {
			this.start = start;
			this.length = length;
		}
	}

	// 1440 minutes in a day, a drag snaps to 15 minutes (3.75 degrees)
	private static final double MINUTES_PER_DAY = 1440.0;
	private static final double SNAP_ANGLE = 3.75;

	private final ArrayList<TimePart> timeParts = new ArrayList<TimePart>();
	private boolean isEdit;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint partPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringBounds = new RectF();

	public int selectedIndex = -1;
	public OnPartSelectListener selectListener;
	// angles in degrees from the top, -1 when no drag is in progress
	public double currentAngle = 0.0;
	public double startAngle = -1.0;
	public double endAngle = -1.0;
	// 0 while the selection handle is shown, 1 once it is hidden
	public int animationState = 1;
	public Animation inAnimation;
	public Animation outAnimation;
	public Transformation transformation = new Transformation();
	public Bitmap backgroundBitmap;
	public Bitmap handleBitmap;

	public CircleTimeSettingView(Context context) {
		super(context);
		init();
	}

	public CircleTimeSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.LTGRAY);
		partPaint.setStyle(Paint.Style.STROKE);
		partPaint.setStrokeCap(Paint.Cap.BUTT);
		inAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAnimation.setDuration(300);
		outAnimation = new AlphaAnimation(1.0f, 0.0f);
		outAnimation.setDuration(300);
		// The handle is a plain white dot with a blue rim, drawn at the end of the selected part.
		handleBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(handleBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		c.drawCircle(20, 20, 20, p);
		p.setColor(Color.WHITE);
		c.drawCircle(20, 20, 14, p);
	}

	public void setListener(OnPartSelectListener listener) {
		this.selectListener = listener;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		invalidate();
	}

	/**
	 * Each pair is (start minute, end minute) of a day, as the schedule rules give them.
	 */
	public void setTimePairs(ArrayList<Dimensions> pairs) {
		timeParts.clear();
		for (Dimensions d : pairs) {
			double length = (d.height - d.width) / MINUTES_PER_DAY;
			if (length < 0)
				length += 1.0;
			timeParts.add(new TimePart(d.width / MINUTES_PER_DAY, length));
		}
		invalidate();
	}

	/**
	 * The day's saved slots replace the parts being edited; the selection is dropped.
	 */
	public void setTimeSlots(ArrayList<Dimensions> slots) {
		selectedIndex = -1;
		setTimePairs(slots);
	}

	public ArrayList<TimePart> getTimeParts() {
		return timeParts;
	}

	public void deleteSelectedPart() {
		if (selectedIndex >= 0 && selectedIndex < timeParts.size()) {
			timeParts.remove(selectedIndex);
			selectedIndex = -1;
			if (selectListener != null)
				selectListener.onPartSelected(false);
			animationState = 1;
			invalidate();
		}
	}

	public void setBackgroundImage(Bitmap bitmap) {
		this.backgroundBitmap = bitmap;
		invalidate();
	}

	private double angleOf(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
		if (angle < 0)
			angle += 360.0;
		return Math.round(angle / SNAP_ANGLE) * SNAP_ANGLE % 360.0;
	}

	private int partAt(double angle) {
		for (int i = 0; i < timeParts.size(); i++) {
			TimePart part = timeParts.get(i);
			double offset = (angle / 360.0 - part.start + 1.0) % 1.0;
			if (offset <= part.length)
				return i;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEdit)
			return false;
		double angle = angleOf(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int index = partAt(angle);
			if (index >= 0) {
				selectedIndex = index;
				animationState = 0;
				inAnimation.start();
				if (selectListener != null)
					selectListener.onPartSelected(true);
			} else {
				if (selectedIndex >= 0 && selectListener != null)
					selectListener.onPartSelected(false);
				selectedIndex = -1;
				animationState = 1;
				startAngle = angle;
				endAngle = angle;
			}
			currentAngle = angle;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startAngle >= 0)
				endAngle = angle;
			currentAngle = angle;
			break;
		case MotionEvent.ACTION_UP:
			if (startAngle >= 0)
				endAngle = angle;
			if (startAngle >= 0 && endAngle != startAngle) {
				double length = ((endAngle - startAngle + 360.0) % 360.0) / 360.0;
				timeParts.add(new TimePart(startAngle / 360.0, length));
			}
			startAngle = -1.0;
			endAngle = -1.0;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0)
			return;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float stroke = size / 10f;
		float radius = size / 2f - stroke / 2f;
		ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			// The photo fills the inside of the ring as a circle.
			float inner = radius - stroke / 2f;
			BitmapShader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix m = new Matrix();
			m.setScale(2 * inner / backgroundBitmap.getWidth(), 2 * inner / backgroundBitmap.getHeight());
			m.postTranslate(cx - inner, cy - inner);
			shader.setLocalMatrix(m);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}

		ringPaint.setStrokeWidth(stroke);
		canvas.drawArc(ringBounds, 0, 360, false, ringPaint);
		partPaint.setStrokeWidth(stroke);
		for (int i = 0; i < timeParts.size(); i++) {
			TimePart part = timeParts.get(i);
			partPaint.setColor(i == selectedIndex ? Color.rgb(0xFB, 0x8C, 0x00) : Color.rgb(0x1E, 0x88, 0xE5));
			canvas.drawArc(ringBounds, (float) (part.start * 360.0 - 90.0), (float) (part.length * 360.0), false, partPaint);
		}
		if (startAngle >= 0 && endAngle >= 0) {
			partPaint.setColor(Color.rgb(0x90, 0xCA, 0xF9));
			canvas.drawArc(ringBounds, (float) (startAngle - 90.0), (float) ((endAngle - startAngle + 360.0) % 360.0), false, partPaint);
		}

		// The handle sits at the end of the selected part and fades in with inAnimation.
		if (selectedIndex >= 0 && selectedIndex < timeParts.size() && handleBitmap != null && !handleBitmap.isRecycled()) {
			float alpha = 1.0f;
			if (inAnimation.hasStarted() && !inAnimation.hasEnded()) {
				inAnimation.getTransformation(getDrawingTime(), transformation);
				alpha = transformation.getAlpha();
				invalidate();
			}
			TimePart part = timeParts.get(selectedIndex);
			double rad = Math.toRadians((part.start + part.length) * 360.0);
			float hx = cx + (float) (radius * Math.sin(rad)) - handleBitmap.getWidth() / 2f;
			float hy = cy - (float) (radius * Math.cos(rad)) - handleBitmap.getHeight() / 2f;
			bitmapPaint.setShader(null);
			bitmapPaint.setAlpha((int) (alpha * 255));
			canvas.drawBitmap(handleBitmap, hx, hy, bitmapPaint);
			bitmapPaint.setAlpha(255);
		}
	}
}
