/*
 * Produces shaped or resized copies of Android bitmaps and decodes image resources at a reduced
 * sample size. The two masking methods work the same way. Each clears a new ARGB_4444 canvas to
 * transparent and paints an anti-aliased shape. It then draws the source with SRC_IN, so only
 * pixels inside the shape remain. Resource decoding buffers the whole stream in memory so it can
 * be read once for bounds and again for pixels, and it returns null instead of throwing on
 * failure.
 */
package com.solsalix.unify.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * Useful tools for bitmap operations.
 */
public final class BitmapUtils {

    /**
     * Converts a bitmap to fit its content to a circle. Ensure you pass a
     * square bitmap so that the returned circle won't be deformed.
     *
     * @param bitmap Bitmap to be bounded in a circle.
     * @return Returned circle bitmap.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The output is the same size as the source, and ARGB_4444 keeps an alpha channel so the
        // area outside the circle stays transparent.
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, output.getWidth(), output.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The radius is half the width, so a non-square source only shows a width-wide circle
        // centred in it; for example, 100x160 gives a circle of radius 50 centred at (50, 80).
        canvas.drawCircle(output.getWidth() / 2,
                output.getHeight() / 2,
                output.getWidth() / 2,
                paint);
        // SRC_IN keeps source pixels only where the circle already has alpha, so the circle must
        // be drawn before the bitmap or nothing would show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Decode bitmap with a resource ID.
     */
    public static Bitmap decodeResource(Resources resources, int resID, int reqWidth, int reqHight) {
        Bitmap bitmap = null;
        try {
            // Any exception while opening or decoding, such as an unknown ID, is printed and null
            // is returned; the requested size only picks a power-of-two sample size, not the exact
            // output size.
            InputStream is = resources.openRawResource(resID);
            bitmap = decodeSampledStream(is, reqWidth, reqHight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Scale and crop the bitmap for specified size.
     */
    public static Bitmap scaleAndCropSquare(Bitmap bitmap,
                                            int desireWidth,
                                            int desireHight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale;
        // The scale brings the shorter side to the desired size: landscape input divides
        // desireWidth by height, while portrait or square input divides desireHight by width.
        if (width > height) {
            scale = ((float) desireWidth / height);
        } else {
            scale = ((float) desireHight / width);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale),
                true);
        // For example, 400x200 with desireWidth 100 gives scale 0.5 and a 200x100 scaled bitmap,
        // then a crop starting at x = 100 - 50 = 50, which leaves a centred 100x100 square.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight());
        } else {
            //portrait
            //(height - width) /2
            bitmap = Bitmap.createBitmap(bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth());
        }
        return bitmap;
    }

    /**
     * Decode a sampled bitmap from stream.
     */
    private static Bitmap decodeSampledStream(InputStream input, int reqWidth, int reqHight) {
        int inSampleSize = 1;
        Bitmap bitmap = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input2 = null;
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            // The bytes are kept in memory because the stream cannot be decoded twice, and the
            // first pass only reads bounds.
            while ((len = input.read(buffer)) >= 0) {
                output.write(buffer, 0, len);
            }
            output.flush();
            input.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            input2 = new ByteArrayInputStream(output.toByteArray());
            BitmapFactory.decodeStream(input2, null, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // The sample size doubles while both dimensions still exceed the request. For example,
            // 4000x3000 with 1000x1000 requested becomes 2000x1500 (2), then 1000x750 (4), and
            // stops because 1000 is not greater than 1000.
            while (outWidth > reqWidth && outHeight > reqHight) {
                outWidth /= 2;
                outHeight /= 2;
                inSampleSize *= 2;
            }
            input2.close();
            // New options clear inJustDecodeBounds, so the second pass returns real pixels from a
            // fresh stream over the same bytes.
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            input2 = new ByteArrayInputStream(output.toByteArray());
            bitmap = BitmapFactory.decodeStream(input2, null, options);
            bitmap = new SoftReference<Bitmap>(bitmap).get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (input2 != null) {
                    input2.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Round bitmap corner.
     */
    public static Bitmap roundCorners(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cornerRadius = 0;
        int srcX = 0;
        int srcY = 0;
        int dstWidth = 0;
        int dstHeight = 0;
        // The output is a square whose side is the shorter dimension, with a corner radius of half
        // that side, so the rounding forms a full circle. Portrait or square input uses the top
        // width-by-width area, and landscape input is centred horizontally.
        if (width <= height) {
            cornerRadius = width / 2;
            srcX = 0;
            srcY = 0;
            dstWidth = width;
            dstHeight = width;
            output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_4444);
        } else {
            cornerRadius = height / 2;
            // For example, 300x200 gives radius 100, space 50, a source rectangle of (50, 0, 250,
            // 200) and a 200x200 output.
            int space = (width - height) / 2;
            srcX = space;
            srcY = 0;
            dstWidth = height;
            dstHeight = height;
            output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect(srcX, srcY, width - srcX, srcY + dstHeight);
        Rect dst = new Rect(0, 0, dstWidth, dstHeight);
        RectF dstRect = new RectF(dst);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the opaque alpha matters here, because SRC_IN replaces this colour with the bitmap.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(dstRect, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
