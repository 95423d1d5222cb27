/*
 * A TextureView that, when useMatrix is on, fits video of a given aspect ratio inside the view by
 * building a scale-and-center matrix during measurement and applying it with setTransform.
 * setVideoLayout records the ratio and the fill flag, resets the matrix and requests layout, which
 * leads to onMeasure computing the transform. clampTranslation then corrects the translation so
 * the scaled content stays in bounds. With useMatrix off, setVideoLayout and the transform step do
 * nothing.
 */
package com.drarano.media.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;
import android.view.View;

import com.drarano.framework.log.Logger;

public final class ScaledTextureView extends TextureView {
    private static String TAG = "CustomTextureView";
    private float aspectRatio;
    public Matrix displayMatrix;
    public Matrix transformMatrix;
    private boolean fillScreen = true;
    public float[] matrixValues;
    public float maxScale;
    public float minScale;
    public int viewHeight;
    public int viewWidth;
    public boolean useMatrix = false;

    public ScaledTextureView(Context context) {
        super(context);
        this.minScale = 1.0f;
        this.maxScale = 4.0f;
        this.matrixValues = new float[9];
        this.displayMatrix = new Matrix();
        this.transformMatrix = new Matrix();
    }

    public final void setUseMatrix(boolean use) {
        this.useMatrix = use;
    }

    public final void setVideoLayout(boolean fillScreen, int videoWidth, int videoHeight) {
        if (!this.useMatrix) {
            return;
        }
        this.fillScreen = fillScreen;
        this.aspectRatio = (float) videoWidth / videoHeight;
        try {
            this.displayMatrix.reset();
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "setVideoLayout", "Exception: " + e.getMessage());
        }
    }

    @Override // android.view.TextureView, android.view.View
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!this.useMatrix) {
            return;
        }
        this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int scaledWidth = this.viewWidth;
        int scaledHeight = this.viewHeight;
        // Skipped until setVideoLayout supplies a ratio. Example: a 1080x1920 view (ratio 0.5625)
        // showing 1920x1080 video (1.778) gives aspectDiff of about 2.16, so w stays 1080 and h
        // becomes 607. scaleY is then 607/1920, about 0.316, and the content shifts down by
        // (1920-607)/2 = 656.5 px.
        if (this.aspectRatio != 0.0f) {
            float viewRatio = (float) this.viewWidth / this.viewHeight;
            float aspectDiff = (this.aspectRatio / viewRatio) - 1.0f;
            // Ratios within 1% of each other count as equal, and the full view size is kept.
            if (aspectDiff > 0.01f) {
                h = (int) (this.viewWidth / this.aspectRatio);
                w = scaledWidth;
            } else if (aspectDiff < -0.01f) {
                w = (int) (this.aspectRatio * this.viewHeight);
                h = scaledHeight;
            } else {
                h = scaledHeight;
                w = scaledWidth;
            }
            float scaleX = (float) w / this.viewWidth;
            float scaleY = (float) h / this.viewHeight;
            // Without fillScreen no scale is set, and only the centering translation is added onto
            // displayMatrix.
            if (this.fillScreen) {
                this.displayMatrix.setScale(scaleX, scaleY);
            }
            float translateX = this.viewWidth - w;
            float translateY = this.viewHeight - h;
            this.displayMatrix.postTranslate(translateX / 2.0f, translateY / 2.0f);
            this.transformMatrix.set(this.displayMatrix);
            clampTranslation();
            setTransform(this.transformMatrix);
        }
    }

    /**
     * Returns the shift needed to bring a translation into the allowed range. Content smaller than
     * the view may sit anywhere from 0 to the leftover space; larger content must cover the view,
     * so its range runs from view minus scaled size up to 0. Example: with view 1920 and scaled
     * 607 the range is 0..1313, so a shift of 700 gives 0 and a shift of 1400 gives -87.
     */
    private static float clampAxis(float shift, float viewSize, float scaledSize) {
        float min;
        float max;
        if (scaledSize <= viewSize) {
            max = viewSize - scaledSize;
            min = 0.0f;
        } else {
            max = 0.0f;
            min = viewSize - scaledSize;
        }
        float delta = 0.0f;
        if (shift < min) {
            delta = (-shift) + min;
        } else if (shift > max) {
            delta = (-shift) + max;
        }
        return delta;
    }

    public final void clampTranslation() {
        this.transformMatrix.getValues(this.matrixValues);
        float scaleX = this.matrixValues[Matrix.MSCALE_X];
        float scaleY = this.matrixValues[Matrix.MSCALE_Y];
        float transX = this.matrixValues[Matrix.MTRANS_X];
        float transY = this.matrixValues[Matrix.MTRANS_Y];
        // The scaled size is the scale times the view size, matching how onMeasure derived the
        // scale.
        float dx = clampAxis(transX, this.viewWidth, scaleX * this.viewWidth);
        float dy = clampAxis(transY, this.viewHeight, scaleY * this.viewHeight);
        if (dx != 0.0f || dy != 0.0f) {
            this.transformMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * Reports only the X scale, although X and Y can differ after onMeasure.
     */
    public final float getCurrentScale() {
        this.transformMatrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    public final void setLayoutBounds(int left, int top, int right, int bottom) {
        layout(left, top, right, bottom);
    }
}
