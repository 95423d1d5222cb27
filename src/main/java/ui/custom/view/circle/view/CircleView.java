/*
 * Draws a filled disc sized from half the view width, an optional fitted image with centered text
 * over it, and a scaled badge bitmap sitting on the disc's lower edge with up to two text lines
 * beside it. Setters store bitmaps, text and flags, and onDraw reads them all on the next pass.
 * Each draw also records the badge's view-relative rectangle and its screen-space bounds. When a
 * listener is attached and the index changes, setIndex recycles both bitmaps before the listener
 * hears the old and new values.
 */
package ui.custom.view.circle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarano.omna.R;

import java.lang.ref.SoftReference;

public class CircleView extends ImageView {
    private float angle = 0.0F;
    private int position = -1;
    private String name;
    private boolean canMove = false;
    private Bitmap eventBitmap;
    private String centerText;
    private CircleView.IndexChangeListener indexListener;
    private boolean reversed;
    private Bitmap imageBitmap;
    private int imageWidth;
    private int imageHeight;
    private boolean showDebug = false;
    /**
     * Starts at -2147483647, so with a listener attached the first setIndex to any other value
     * counts as a change and fires the callback.
     */
    private int index = -2147483647;
    /**
     * Screen-space bounds of the drawn badge, rewritten by every onDraw; all four are -1 when no
     * badge was drawn.
     */
    private float hitLeft = -1.0F;
    private float hitTop = -1.0F;
    private float hitRight = -1.0F;
    private float hitBottom = -1.0F;
    private Rect eventRect;
    private Paint textPaint;
    private String topText;
    private String bottomText;

    public CircleView(Context context) {
        this(context, (AttributeSet)null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int myDefStyle) {
        super(context, attrs, myDefStyle);
        // Attribute index 0 of the styleable array becomes the name; without attrs the name stays
        // null until setName.
        if(attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, com.solsalix.unify.Attributes.CircleLayoutStyle.CircleView);
            this.name = a.getString(0);
            a.recycle();
        }

    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean getCanMove() {
        return this.canMove;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Created on the first draw and reused; the top and bottom badge texts below set its size
        // on each pass.
        if(this.textPaint == null) {
            this.textPaint = new TextPaint();
            this.textPaint.setAntiAlias(true);
            this.textPaint.setColor(Color.WHITE);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
        }

        int w = this.getWidth();
        int h = this.getHeight();
        // Half the width serves as both the disc's center x and its radius, while the center y
        // uses half the height, so a 200x240 view gets a disc centered at (100,120) with radius
        // 100.
        int r = w / 2;
        int cy = h / 2;
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(this.getResources().getColor(R.color.default_circle_color));
        canvas.drawCircle((float)r, (float)cy, (float)r, circlePaint);
        if(this.imageBitmap != null && !this.imageBitmap.isRecycled()) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            RectF r1 = new RectF(0.0F, 0.0F, (float)w, (float)h);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            float imageW = 1.0F * (float)this.imageBitmap.getWidth();
            float imageH = 1.0F * (float)this.imageBitmap.getHeight();
            // Fits the whole bitmap inside the view. Without a requested size the image stays
            // anchored at the top-left, with dx and dy at zero.
            float scale = Math.min((float)w / imageW, (float)h / imageH);
            float dx = 0.0F;
            float dy = 0.0F;
            if(this.imageWidth > 0 && this.imageHeight > 0) {
                // A requested size rescales the fit and centers it: a 100x50 bitmap in a 200x200
                // view fits at 2, and a 50x50 request multiplies that by min(0.5,1)=0.5 for a
                // scale of 1, giving dx=50 and dy=75.
                scale *= Math.min((float)this.imageWidth / imageW, (float)this.imageHeight / imageH);
                dx = (float)w - imageW * scale;
                dx /= 2.0F;
                dy = (float)h - imageH * scale;
                dy /= 2.0F;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(this.imageBitmap, matrix, paint);
            if(this.centerText != null) {
                float textSize = (float)(canvas.getWidth() / 9);
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(Color.WHITE);
                p.setTextSize(textSize);
                p.setStyle(Paint.Style.FILL);
                float textLen = p.measureText(this.centerText);
                Rect bounds = new Rect();
                p.getTextBounds(this.centerText, 0, this.centerText.length(), bounds);
                // Centers the text over the drawn image: horizontally by its measured width, and
                // vertically by dropping the baseline half the glyph bounds below the image
                // middle.
                float textX = dx + imageW * scale / 2.0F - textLen / 2.0F;
                float textY = dy + imageH * scale / 2.0F + (float)(bounds.height() / 2);
                canvas.drawText(this.centerText, textX, textY, p);
            }
        }

        if(this.eventBitmap != null && !this.eventBitmap.isRecycled()) {
            // Angles are measured with y pointing down, so 45 puts the badge on the lower-right
            // edge of the disc and 135 on the lower-left.
            int badgeAngle = 45;
            if(this.reversed) {
                badgeAngle = 135;
            }

            float imageW1 = 1.0F * (float)this.eventBitmap.getWidth();
            float imageH1 = 1.0F * (float)this.eventBitmap.getHeight();
            // Each axis is scaled so the badge spans 1/3.5 of the view width and height, whatever
            // the bitmap's own size.
            float scaleX = (float)w / imageW1 / 3.5F;
            float scaleY = (float)h / imageH1 / 3.5F;
            // Point on the disc edge: with r=100, cy=100 and 45 degrees, 100+100*0.7071 rounds to
            // 171 for both x and y. The offsets below center the badge on that point.
            float x = (float)Math.round((float)((double)r + (double)r * Math.cos(Math.toRadians((double)badgeAngle))));
            float y = (float)Math.round((float)((double)cy + (double)r * Math.sin(Math.toRadians((double)badgeAngle))));
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            Matrix matrix1 = new Matrix();
            int offsetX = (int)(imageW1 * scaleX / 2.0F);
            int offsetY = (int)(imageH1 * scaleY / 2.0F);
            matrix1.postScale(scaleX, scaleY);
            matrix1.postTranslate(x - (float)offsetX, y - (float)offsetY);
            canvas.drawBitmap(this.eventBitmap, matrix1, paint1);
            if(this.eventRect == null) {
                this.eventRect = new Rect();
            }

            // eventRect is in view coordinates and matches where the badge was just drawn.
            this.eventRect.set((int)(x - (float)offsetX), (int)(y - (float)offsetY), (int)((float)this.eventBitmap.getWidth() * scaleX + (x - (float)offsetX)), (int)((float)this.eventBitmap.getHeight() * scaleY + (y - (float)offsetY)));
            // Both text lines start 1.3 half-widths right of the edge point, just past the badge's
            // right side; the bottom line sits one text size lower than the top line's reference.
            if(this.topText != null && !"".equals(this.topText)) {
                this.textPaint.setTextSize((float)(canvas.getWidth() / 9));
                canvas.drawText(this.topText, x + 1.3F * (float)offsetX, y - 0.5F * (float)offsetY, this.textPaint);
            }

            if(this.bottomText != null && !"".equals(this.bottomText)) {
                this.textPaint.setTextSize((float)(canvas.getWidth() / 10));
                canvas.drawText(this.bottomText, x + 1.3F * (float)offsetX, y - 0.3F * (float)offsetY + this.textPaint.getTextSize(), this.textPaint);
            }

            int[] location = new int[2];
            this.getLocationOnScreen(location);

            // Adding the view's screen position turns the badge's local top-left into screen
            // coordinates; right and bottom add the full scaled size.
            this.hitLeft = (float)location[0] + x - (float)offsetX;
            this.hitTop = (float)location[1] + y - (float)offsetY;
            this.hitRight = this.hitLeft + (float)offsetX * 2.0F;
            this.hitBottom = this.hitTop + (float)offsetY * 2.0F;
        } else {
            this.hitLeft = -1.0F;
            this.hitTop = -1.0F;
            this.hitRight = -1.0F;
            this.hitBottom = -1.0F;
        }

        if(this.showDebug) {
            Paint paint2 = new Paint();
            paint2.setColor(Color.BLACK);
            paint2.setTextAlign(Paint.Align.CENTER);
            paint2.setTextSize((float)(canvas.getWidth() / 5));
            int xPos = canvas.getWidth() / 2;
            // Shifting the baseline by half of descent plus ascent, which is negative, centers the
            // text vertically on the canvas.
            int yPos = (int)((float)(canvas.getHeight() / 2) - (paint2.descent() + paint2.ascent()) / 2.0F);
            canvas.drawText(this.index + " , " + this.position, (float)xPos, (float)yPos, paint2);
        }

    }

    public float getAngle() {
        return this.angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        // Only reacts when a listener is set and the index changes. Both bitmaps are recycled and
        // cleared first, then the listener receives this.index as the old value, which is why the
        // field is assigned only afterwards. In every other case the value is simply stored.
        if(this.indexListener != null && this.index != index) {
            if(this.imageBitmap != null && !this.imageBitmap.isRecycled()) {
                this.imageBitmap.recycle();
                this.imageBitmap = null;
            }

            this.invalidate();
            if(this.eventBitmap != null && !this.eventBitmap.isRecycled()) {
                this.eventBitmap.recycle();
                this.eventBitmap = null;
            }

            this.invalidate();
            this.indexListener.onIndexChanged(this, this.name, this.index, index);
        }

        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Always clears reversed. A non-null bitmap recycles a different previous badge first; null
     * recycles it and leaves none.
     */
    public final void setEventBitmap(Bitmap bitmap) {
        this.reversed = false;
        if(bitmap != null) {
            if(this.eventBitmap != null && this.eventBitmap != bitmap && !this.eventBitmap.isRecycled()) {
                this.eventBitmap.recycle();
                this.eventBitmap = null;
            }

            // The SoftReference is read back at once, while the parameter still holds the bitmap
            // strongly, so the field gets that same bitmap.
            SoftReference bitmapRef = new SoftReference(bitmap);
            this.eventBitmap = (Bitmap)bitmapRef.get();
        } else if(this.eventBitmap != null && !this.eventBitmap.isRecycled()) {
            this.eventBitmap.recycle();
            this.eventBitmap = null;
        }

        this.eventRect = null;
        this.invalidate();
    }

    public void setCenterText(String text) {
        this.centerText = text;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Passes -1 sizes, so the image is only fitted and is drawn from the top-left; the
        // ImageView's own drawable is left untouched.
        this.setImageWithSize(bitmap, -1, -1);
    }

    /**
     * A non-null bitmap is stored along with the requested size. Null recycles the current bitmap
     * and resets the size to -1, which onDraw treats as no extra scaling.
     */
    public final void setImageWithSize(Bitmap bitmap, int w, int h) {
        if(bitmap != null) {
            this.imageWidth = w;
            this.imageHeight = h;
            SoftReference bitmapRef = new SoftReference(bitmap);
            this.imageBitmap = (Bitmap)bitmapRef.get();
        } else {
            if(this.imageBitmap != null && !this.imageBitmap.isRecycled()) {
                this.imageBitmap.recycle();
                this.imageBitmap = null;
            }

            this.imageWidth = -1;
            this.imageHeight = -1;
        }

        this.invalidate();
    }

    public void setOnIndexChangeListener(CircleView.IndexChangeListener listener) {
        this.indexListener = listener;
    }

    /**
     * Null until a badge is drawn, and null again after each setEventBitmap until the next draw.
     */
    public Rect getEventRect() {
        return this.eventRect;
    }

    public static interface IndexChangeListener {
        void onIndexChanged(CircleView view, String name, int oldIndex, int newIndex);
    }
}
