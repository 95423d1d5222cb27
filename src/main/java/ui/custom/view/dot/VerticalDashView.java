/*
 * Draws one gray dashed vertical line down the horizontal middle of the view, from top to bottom.
 * The constructor builds the paint once with density-scaled stroke and dash sizes, onLayout
 * records the layout box, and onDraw uses that box's width and height.
 */
package ui.custom.view.dot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.drarano.omna.R;

public class VerticalDashView extends View {
    private Paint paint;
    private Rect bounds;

    public VerticalDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null); //turn off hardware acceleration
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A 1dp stroke with 3dp dashes and 3dp gaps. At density 2 that is 2px, 6px
        // and 6px.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        float dashInterval = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
        float dashLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);

        this.paint = new Paint();
        this.paint.setColor(getResources().getColor(R.color.gray));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setAntiAlias(true);
        // Phase 0 starts the pattern with a dash at the line's top end.
        this.paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashInterval}, 0));
        this.bounds = new Rect();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These are relative to the parent, so onDraw uses only their differences, the view's
        // width and height.
        this.bounds.left = left;
        this.bounds.top = top;
        this.bounds.right = right;
        this.bounds.bottom = bottom;
    }

    protected void onDraw(Canvas canvas) {
        // A 40px-wide, 300px-tall view gets a line at x=20 running from y=0 to 300.
        float cx = (float) (this.bounds.right - this.bounds.left) / 2.0F;
        canvas.drawLine(cx, 0.0F, cx, 0.0F + (float) this.bounds.bottom - (float) this.bounds.top, this.paint);
    }
}
