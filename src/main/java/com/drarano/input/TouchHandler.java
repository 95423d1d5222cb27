/*
 * Turns touches on a MediaView into pinch zoom and one-finger panning, copying the zoom into
 * camera.zoomFactor. mediaView and camera must be set and attach called before handleTouch, since
 * attach creates the ScaleGestureDetector that every event is fed to. touchMode is 0 when idle, 1
 * while dragging and 2 while pinching.
 */
package com.drarano.input;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.drarano.media.ui.MediaView;
import com.drarano.media.ui.ScaledTextureView;
import com.drarano.solsalix.core.DeviceInfo;

//用于监听touch
public final class TouchHandler
{
    private static String TAG = "Touch";

    /**
     * Set to 2 both by a second finger going down and by onScaleBegin, so either starts pinch
     * handling.
     */
    private int touchMode = 0;

    /**
     * Zoom stays within 1x to 4x; attach copies both bounds into the current ScaledTextureView.
     */
    private float minScale = 1.0F;
    
    private float maxScale = 4.0F;
    
    private PointF lastTouch = new PointF();

    private ScaleGestureDetector scaleDetector;

    public  MediaView mediaView;

    public DeviceInfo camera;
//监听缩放
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        private ScaleListener()
        {}

        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            TouchHandler.this.touchMode = 2;
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector)
        {
            // Only a changed finger span rescales. The current matrix scale times the detector's
            // factor is clamped, e.g. 3.5 × 1.2 = 4.2 becomes 4.0, then applied around the focus
            // point and mirrored to zoomFactor.
            float diff = detector.getCurrentSpan() - detector.getPreviousSpan();
            if (diff != 0.0F)
            {
                float newScale = mediaView.getMatrixScale() * detector.getScaleFactor();

                newScale = Math.min(maxScale, Math.max(newScale, minScale));

                mediaView.setScale(newScale, detector.getFocusX(), detector.getFocusY());

                camera.zoomFactor = (newScale);
            }
            return true;
        }
    }
//加载MediaView
    public final void attach(Context context)
    {
        scaleDetector = new ScaleGestureDetector( 
                                     context,
                                     new ScaleListener());      

        // Resets the camera's zoom to the minimum and, for matrix-based views, resets the display
        // matrix and requests a new layout.
        camera.zoomFactor = minScale;
        
        ScaledTextureView view = mediaView.getCurrentView();
        view.minScale = this.minScale;
        view.maxScale = this.maxScale;

        ScaledTextureView currentView = mediaView.getCurrentView();
        if (currentView.useMatrix) {
            currentView.displayMatrix.reset();
            currentView.requestLayout();
        }
    }
//touch处理
    public final boolean handleTouch(MotionEvent event)
    {

        // Every event reaches the detector first, so onScaleBegin can set touchMode before the
        // switch below runs.
        this.scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                lastTouch.set(event.getX(), event.getY());

                this.touchMode = 1;
                break;

            // Lifting any finger ends the gesture; a finger still down does not drag until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                
            case MotionEvent.ACTION_UP:

                this.touchMode = 0;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                lastTouch.set(event.getX(), event.getY());

                touchMode = 2;

                break;

            case MotionEvent.ACTION_MOVE:

                // During a pinch, a scale at or below the minimum is reset to exactly minScale
                // anchored at (0,0).
                if (touchMode == 2) {

                    float scale = mediaView.getMatrixScale();

                    if (scale <= minScale) {
                        //缩放后设置
                       mediaView.setScale(minScale, 0, 0);

                        camera.zoomFactor = (minScale);
                    }

                } else if (touchMode == 1) {

                    // Delta from the last position, e.g. (100,50) to (130,45) gives x=30, y=-5;
                    // lastTouch moves on even when no pan is applied.
                    float x = event.getX() - lastTouch.x;
                    float y = event.getY() - lastTouch.y;

                    lastTouch.set(event.getX(), event.getY());

                    ScaledTextureView view = mediaView.getCurrentView();

                    //拖动
                    if (view.useMatrix) {

                        view.transformMatrix.getValues(view.matrixValues);
                        //x轴缩放
                        float scaleX = view.matrixValues[Matrix.MSCALE_X];
                        //y轴缩放
                        float scaleY = view.matrixValues[Matrix.MSCALE_Y];

                        // Panning needs a scale above the view's minimum; an axis whose scaled
                        // size does not exceed the view gets no movement, and clampTranslation
                        // bounds the offset before the matrix is applied.
                        if (scaleX > view.minScale) {

                            if ((view.viewWidth * scaleX <= view.viewWidth)) {
                                x = 0;
                            }

                            if ((view.viewHeight * scaleY <= view.viewHeight)) {
                                y = 0;
                            }

                            view.transformMatrix.postTranslate(x, y);
                            view.clampTranslation();
                            view.setTransform(view.transformMatrix);
                            view.invalidate();
                        }
                    }
                }
                break;

            default:
                break;
       }

        return true;
    }
}
