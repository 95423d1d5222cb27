/*
 * Draws a blurred, tinted copy of another view inside its own bounds. Each onDraw draws the source
 * view at reduced scale into a reused bitmap, blurs it with the RenderScript blur intrinsic (or a
 * software stack blur before KitKat), draws it back scaled up and offset by the difference in the
 * two views' positions, and then paints the overlay color on top. Buffers are rebuilt lazily on
 * the next draw when the source size or downsample factor changes. The RenderScript context is
 * destroyed on detach and recreated on attach, with the stored radius applied again.
 */
package ui.custom.view.blur;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.drarano.omna.R;
import com.solsalix.unify.Attributes;

/**
 * A View that renders a blurred version of another View (specified by {@link #setBlurredView}).
 */
public class BlurringView extends View {

    /**
     * Created in the constructor and on attach, and destroyed and nulled on detach; null therefore
     * means detached, which setBlurRadius and onAttachedToWindow check.
     */
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    /**
     * Must be at least 1, which setDownsampleFactor enforces, because onDraw divides by it.
     */
    private int downsampleFactor; // downsample factor for internal bitmap
    private int overlayColor; // overlay tint for internal bitmap
    private int blurRadius; // blur radius, reapplied when the script is recreated

    /**
     * inputBitmap receives the downscaled drawing of the source and blurredBitmap receives the
     * blur result; both have the rounded size computed in onDraw.
     */
    private Bitmap inputBitmap;
    private Bitmap blurredBitmap;
    private Canvas bitmapCanvas;
    /**
     * The allocations wrap the bitmaps for RenderScript; the output takes the input's type, so
     * copyTo matches blurredBitmap's size.
     */
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    // Set when the downsample factor changes, forces the buffers to be rebuilt
    private boolean dirty;
    /**
     * Source size at the last rebuild; a change triggers reallocation on the next draw.
     */
    private int lastWidth, lastHeight;

    private View blurredView;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        int defaultBlurRadius = res.getInteger(R.integer.default_blur_radius);
        int defaultDownsampleFactor = res.getInteger(R.integer.default_downsample_factor);
        int defaultOverlayColor = res.getColor(R.color.default_overlay_color);

        // The script must exist before setBlurRadius below, or the radius would only be stored and
        // not applied. U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps used in
        // onDraw.
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        // Attributes are read by position: 0 is the radius, 1 the downsample factor and 2 the
        // overlay color, each falling back to the resource default. A factor of 0 or less throws
        // from setDownsampleFactor.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, Attributes.CircleLayoutStyle.BlurringView);
        setBlurRadius(typedArray.getInt(0, defaultBlurRadius));
        setDownsampleFactor(typedArray.getInt(1, defaultDownsampleFactor));
        setOverlayColor(typedArray.getColor(2, defaultOverlayColor));
        typedArray.recycle();
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a source view nothing is drawn at all, not even the overlay.
        if (blurredView != null){

            int width = blurredView.getWidth();
            int height = blurredView.getHeight();
            //***
            // Initialize everything if needed
            //***
            boolean valid = true;

            // Rebuilds on the first draw, after a factor change or a reattach (dirty), or when the
            // source size changes. The flags are reset first, so later frames skip this block
            // until something changes again.
            if (bitmapCanvas == null || dirty || lastWidth != width || lastHeight != height) {

                dirty = false;
                lastWidth = width;
                lastHeight = height;

                //***
                // Calculate ideal size
                //***

                int outWidth = (width / downsampleFactor);
                // Rounds down to a multiple of 4 and then adds 4, giving a positive multiple of 4
                // that covers the scaled source. For example, width 1080 at factor 8 gives 135,
                // then 132, then 136, and a width of 0 still gives 4.
                outWidth -= outWidth % 4; // make divisible by 4
                outWidth += 4;

                // Same rounding for height: 1920 / 8 = 240 is already divisible by 4, so it
                // becomes 244.
                int outHeight = (height / downsampleFactor);
                outHeight -= outHeight % 4; // make divisible by 4
                outHeight += 4;

                //***
                // Initialize bitmap
                //***

                if (blurredBitmap == null || blurredBitmap.getWidth() != outWidth
                        || blurredBitmap.getHeight() != outHeight) {

                    // Bitmaps are reallocated only when the rounded size differs, so a source
                    // resize that rounds to the same value keeps the old buffers. A null result
                    // marks the frame invalid.
                    inputBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                    if (inputBitmap == null) {
                        valid = false;
                    } else {
                        blurredBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                        if (blurredBitmap == null) valid = false;
                    }
                }

                if (valid) {
                    //***
                    // Initialize RS stuff
                    //***

                    bitmapCanvas = new Canvas(inputBitmap);
                    // Scaling by 1/factor lets the source draw in its own full-size coordinates
                    // while landing in the small bitmap.
                    bitmapCanvas.scale(1 / (float)downsampleFactor, 1 / (float) downsampleFactor);

                    // Allocations are recreated on every rebuild, including after a reattach,
                    // because the old ones belong to the destroyed context.
                    inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                    outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
                }
            }

            // An invalid frame skips the blurred image, but the overlay is still painted.
            if (valid) {

                // Clear with background color
                if (blurredView.getBackground() != null && blurredView.getBackground() instanceof ColorDrawable) {
                    // The reused bitmap is wiped each frame with the source's solid background
                    // color, or with transparent when there is no background or it is not a plain
                    // color, so areas the source does not paint lose the previous frame's pixels.
                    inputBitmap.eraseColor(((ColorDrawable) blurredView.getBackground()).getColor());
                } else {
                    inputBitmap.eraseColor(Color.TRANSPARENT);
                }

                blurredView.draw(bitmapCanvas);

                // This branch replaces blurredBitmap with the software result, which has the same
                // size, so the size check still matches on the next frame. Its radius is fixed at
                // 7 and ignores blurRadius.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    blurredBitmap = blurBitmap(inputBitmap);

                } else {
                     // Do the blur
                    inputAllocation.copyFrom(inputBitmap);
                    blurScript.setInput(inputAllocation);
                    blurScript.forEach(outputAllocation);
                    outputAllocation.copyTo(blurredBitmap);
                }

                // Draw result
                canvas.save();

                // getX is relative to each view's parent, so the difference places the blur over
                // the source when both views share a parent.
                float translateX = blurredView.getX() - this.getX();
                float translateY = blurredView.getY() - this.getY();

                canvas.translate(translateX, translateY);
                // Undoes the downscale: a 136-pixel bitmap at factor 8 covers 1088 pixels,
                // slightly more than a 1080-pixel source because of the padding added in the
                // rebuild.
                canvas.scale(downsampleFactor, downsampleFactor);

                canvas.drawBitmap(blurredBitmap, 0, 0, null);
                // Restoring first means the overlay covers this view's full bounds rather than
                // only the translated, scaled bitmap.
                canvas.restore();
            }

            // Apply overlay
            canvas.drawColor(overlayColor);
        }

    }
    /**
     * While the view is detached, renderScript is null and the radius is only stored;
     * onAttachedToWindow applies it later. ScriptIntrinsicBlur accepts radii above 0 and up to 25.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
        if (renderScript != null) blurScript.setRadius(radius);
    }

    public void setDownsampleFactor(int factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        // Only an actual change marks the buffers dirty. The first call, from the constructor,
        // always changes the factor from 0.
        if (downsampleFactor != factor) {
            downsampleFactor = factor;
            dirty = true;
        }
    }

    /**
     * Read on each draw; no redraw is requested here.
     */
    public void setOverlayColor(int color) {
        overlayColor = color;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the context dropped on detach and sets dirty, so onDraw rebuilds the
        // allocations for the new context even when the size is unchanged. On the first attach the
        // constructor's context is kept.
        if (renderScript == null) {
            renderScript = RenderScript.create(getContext());
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blurScript.setRadius(blurRadius);
            dirty = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderScript != null) renderScript.destroy();
        renderScript = null;
    }

    // Software stack blur with a radius of 7, used where the RenderScript path is not taken
    private static Bitmap blurBitmap(Bitmap src) {
        // Scaling by 1.0 keeps the size. The copy is mutable, so setPixels can write to it, and
        // src itself is left unchanged.
        Bitmap scaled = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * 1.0f),
                Math.round(src.getHeight() * 1.0f), false);
        Bitmap bitmap = scaled.copy(scaled.getConfig(), true);

        // Triangle weights run 1..8..1 across the 15-pixel window and total (radius+1)^2 = 64, so
        // a weighted sum divided by 64 is an average.
        int radius = 7;
        int radiusPlus1 = radius + 1;
        int length = 2 * radius + 1;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int widthMinus1 = width - 1;
        int heightMinus1 = height - 1;
        int allPixelCount = width * height;

        int[] reds = new int[allPixelCount];
        int[] greens = new int[allPixelCount];
        int[] blues = new int[allPixelCount];
        // Caches the clamped look-ahead positions. It is sized for the larger dimension because
        // the horizontal pass fills it with column indices and the vertical pass then overwrites
        // it with row offsets.
        int[] heightOrWidth = new int[Math.max(width, height)];
        // Division table where entry i holds i / 64. The largest possible sum is 255 * 64 = 16320,
        // below the 256 * 64 = 16384 entries.
        int[] precomputedValues = new int[256 * radiusPlus1 * radiusPlus1];

        for (int i = 0; i < precomputedValues.length; ++i) {
            precomputedValues[i] = i / (radiusPlus1 * radiusPlus1);
        }

        // Circular stack holding the channels of the 15 pixels in the window; both passes reuse
        // it.
        int[][] rgb = new int[length][3];
        int rowStart = 0;
        // colorIndex walks every pixel in row order, and rowStart is the first index of the
        // current row.
        int colorIndex = 0;

        // horizontal pass
        for (int y = 0; y < height; ++y) {
            // outSum holds the center and left half of the window, inSum the right half, and sum
            // the weighted total.
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;

            for (int i = -radius; i <= radius; ++i) {
                // Positions left of column 0 clamp to the row's first pixel, so at x=0 that pixel
                // carries weights 1 through 8, 36 in all. The min also clamps rows narrower than
                // the window.
                int pixel = pixels[(Math.min(widthMinus1, Math.max(i, 0)) + colorIndex)];
                int[] rgbValues = rgb[(i + radius)];

                // Alpha is dropped here; only red, green and blue are blurred.
                rgbValues[0] = (0xff0000 & pixel) >> 16;
                rgbValues[1] = (0xff00 & pixel) >> 8;
                rgbValues[2] = pixel & 0xff;

                int weight = radiusPlus1 - Math.abs(i);
                redSum += rgbValues[0] * weight;
                greenSum += rgbValues[1] * weight;
                blueSum += rgbValues[2] * weight;

                if (i > 0) {
                    redInSum += rgbValues[0];
                    greenInSum += rgbValues[1];
                    blueInSum += rgbValues[2];
                } else {
                    redOutSum += rgbValues[0];
                    greenOutSum += rgbValues[1];
                    blueOutSum += rgbValues[2];
                }
            }

            // stackPointer marks the stack entry of the window's center pixel.
            int stackPointer = radius;

            for (int x = 0; x < width; ++x) {
                // Writes the current average, then slides the window one pixel to the right.
                reds[colorIndex] = precomputedValues[redSum];
                greens[colorIndex] = precomputedValues[greenSum];
                blues[colorIndex] = precomputedValues[blueSum];

                // Subtracting outSum lowers the weight of every left-half pixel by one step, which
                // brings the leftmost pixel to zero.
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;

                // The entry radius slots behind the center is the pixel leaving the window; its
                // slot is reused for the pixel entering it.
                int[] rgbValues = rgb[(stackPointer - radius + length) % length];

                redOutSum -= rgbValues[0];
                greenOutSum -= rgbValues[1];
                blueOutSum -= rgbValues[2];

                if (y == 0) {
                    // The look-ahead column is the same for every row, so it is computed on the
                    // first row only, with x + 8 clamped to the last column.
                    heightOrWidth[x] = Math.min(x + radius + 1, widthMinus1);
                }

                int pixel = pixels[(heightOrWidth[x] + rowStart)];

                rgbValues[0] = (0xff0000 & pixel) >> 16;
                rgbValues[1] = (0xff00 & pixel) >> 8;
                rgbValues[2] = pixel & 0xff;
                redInSum += rgbValues[0];
                greenInSum += rgbValues[1];
                blueInSum += rgbValues[2];
                // Adding inSum raises the weight of every right-half pixel by one step.
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                // After advancing, the new center pixel moves from the right-half sum to the
                // left-half sum.
                stackPointer = (stackPointer + 1) % length;
                rgbValues = rgb[stackPointer % length];

                redOutSum += rgbValues[0];
                greenOutSum += rgbValues[1];
                blueOutSum += rgbValues[2];
                redInSum -= rgbValues[0];
                greenInSum -= rgbValues[1];
                blueInSum -= rgbValues[2];
                ++colorIndex;
            }
            rowStart += width;
        }

        // vertical pass
        for (int x = 0; x < width; ++x) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redIn = 0;
            int greenIn = 0;
            int blueIn = 0;
            int redOut = 0;
            int greenOut = 0;
            int blueOut = 0;
            // Starts radius rows above the top; negative offsets clamp to row 0 below.
            int rowOffset = -radius * width;

            for (int i = -radius; i <= radius; ++i) {
                int index = Math.max(0, rowOffset) + x;
                int[] rgbValues = rgb[i + radius];

                rgbValues[0] = reds[index];
                rgbValues[1] = greens[index];
                rgbValues[2] = blues[index];

                int weight = radiusPlus1 - Math.abs(i);
                redSum += reds[index] * weight;
                greenSum += greens[index] * weight;
                blueSum += blues[index] * weight;

                if (i > 0) {
                    redIn += rgbValues[0];
                    greenIn += rgbValues[1];
                    blueIn += rgbValues[2];
                } else {
                    redOut += rgbValues[0];
                    greenOut += rgbValues[1];
                    blueOut += rgbValues[2];
                }

                // Stops advancing at the last row. With height 4 the offset grows only while i <
                // 3, so it stops at row 3, and the rest of the window repeats that row.
                if (i < heightMinus1) {
                    rowOffset += width;
                }
            }

            int stackPointer = radius;
            int pixelIndex = x;

            for (int y = 0; y < height; ++y) {
                // Keeps the source pixel's top byte (alpha) and combines it with the averaged red,
                // green and blue.
                pixels[pixelIndex] = (-16777216 & pixels[pixelIndex]) | (precomputedValues[redSum] << 16) | (precomputedValues[greenSum] << 8) | precomputedValues[blueSum];
                redSum -= redOut;
                greenSum -= greenOut;
                blueSum -= blueOut;

                int[] rgbValues = rgb[((stackPointer - radius + length) % length)];

                redOut -= rgbValues[0];
                greenOut -= rgbValues[1];
                blueOut -= rgbValues[2];

                if (x == 0) {
                    // Offset of the look-ahead row, clamped to the last row. It is computed in the
                    // first column only because it is the same for every column.
                    heightOrWidth[y] = (Math.min(y + radiusPlus1, heightMinus1) * width);
                }

                int n = heightOrWidth[y] + x;

                rgbValues[0] = reds[n];
                rgbValues[1] = greens[n];
                rgbValues[2] = blues[n];
                redIn += rgbValues[0];
                greenIn += rgbValues[1];
                blueIn += rgbValues[2];
                redSum += redIn;
                greenSum += greenIn;
                blueSum += blueIn;
                stackPointer = (stackPointer + 1) % length;
                rgbValues = rgb[stackPointer];

                redOut += rgbValues[0];
                greenOut += rgbValues[1];
                blueOut += rgbValues[2];
                redIn -= rgbValues[0];
                greenIn -= rgbValues[1];
                blueIn -= rgbValues[2];
                // Moves down one row in the same column.
                pixelIndex += width;
            }
        }

        // Writes all pixels back to the mutable copy and returns it; the caller stores it as
        // blurredBitmap.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
