/*
 * Fills a circle whose top touches the view's top edge and whose center sits one radius below it,
 * so with a large radius only a gently curved cap shows inside the view. An optional background
 * circle is drawn first and a solid or vertical-gradient circle over it. A radius of zero or less
 * falls back to plain ImageView drawing.
 */
package ui.custom.view.curve;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CurveView extends ImageView {
    /**
     * Default 1000: in a 400px-wide view the center is at (200,1000), and the arc meets the side
     * edges about 20px below the top, since 1000-sqrt(1000²-200²)≈20.
     */
    int radius = 1000;
    int curveBgColor = Color.WHITE;
    int curveColor = Color.WHITE;
    /**
     * Public and read only in onDraw; changing it does not invalidate the view.
     */
    public boolean gradientEnabled = false;

    public CurveView(Context context) {
        super(context);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public CurveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        this.invalidate();
    }

    public void setCurveBgColor(int color) {
        this.curveBgColor = color;
        this.invalidate();
    }

    public void setCurveColor(int color) {
        this.curveColor = color;
        this.invalidate();
    }

    protected void onDraw(Canvas canvas) {
        if(this.radius > 0) {
            int cx = this.getWidth() / 2;
            int cy = this.radius;
            // White means no background. The background uses the same circle as the curve, so it
            // only shows through where the gradient is half transparent.
            if(this.curveBgColor != Color.WHITE) {
                Paint bgPaint = new Paint();
                bgPaint.setAntiAlias(true);
                bgPaint.setColor(this.curveBgColor);
                bgPaint.setStrokeWidth(3.0F);
                bgPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle((float)cx, (float)cy, (float)this.radius, bgPaint);
            }

            Paint paint = new Paint();
            if(this.gradientEnabled) {
                // These hold red, green and blue. argb takes
                // them in the same order, so the hue survives and only its alpha is replaced.
                int red = Color.red(this.curveColor);
                int green = Color.green(this.curveColor);
                int blue = Color.blue(this.curveColor);
                // Alpha goes from 128 at the top to 255 at one third of the height, and CLAMP
                // keeps it opaque below that.
                Shader shader = new LinearGradient(0.0F, 0.0F, 0.0F, (float)(this.getHeight() / 3), new int[]{Color.argb(128, red, green, blue), Color.argb(255, red, green, blue)}, null, Shader.TileMode.CLAMP);
                paint.setAntiAlias(true);
                paint.setShader(shader);
                paint.setStrokeWidth(3.0F);
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setAntiAlias(true);
                paint.setColor(this.curveColor);
                paint.setStrokeWidth(3.0F);
                paint.setStyle(Paint.Style.FILL);
            }

            canvas.drawCircle((float)cx, (float)cy, (float)this.radius, paint);
        } else {
            super.onDraw(canvas);
        }

    }
}
