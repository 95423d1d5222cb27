/*
 * A Picasso target that shows a loaded image in an ImageView cropped to a circle. The crop runs on
 * a new background thread, and the result is posted back to the view's thread. On failure the
 * error drawable is shown only when it wraps a bitmap; otherwise the view keeps what it had.
 */
package ui.custom.view.bubble;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solsalix.unify.util.BitmapUtils;

public final class ImageViewTarget
    implements Target
{

    /**
     * Picasso holds targets weakly, so the caller must keep a strong reference to this object or
     * the callbacks may never arrive.
     */
    ImageView imageView;
    private int resId;
    private Resources resources;
    private String url;

    public ImageViewTarget(ImageView imageView, String url, Resources resources, int resId)
    {
        this.imageView = imageView;
        this.url = url;
        this.resources = resources;
        this.resId = resId;
    }

    @Override
    public final void onBitmapFailed(Drawable drawable)
    {
        // A failure with a null or non-bitmap drawable leaves the view unchanged.
        if (drawable instanceof BitmapDrawable)
        {
            imageView.setImageBitmap(((BitmapDrawable) (drawable)).getBitmap());
        }
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
    {
        // A null bitmap is ignored, and no thread is started.
        if (bitmap != null)
        {
            // Convert off the UI thread, then post the result back to the view
            new Thread() {

                @Override
                public final void run()
                {
                    // Each loaded image starts its own thread for the circle crop.
                    final Bitmap circleBitmap = BitmapUtils.toCircle(bitmap);
                    // post runs the assignment on the view's UI thread, where views may be
                    // changed.
                    imageView.post(new Runnable() {

                        @Override
                        public final void run()
                        {
                            try
                            {
                                // A failure while setting the bitmap is only logged.
                                imageView.setImageBitmap(circleBitmap);
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable)
    {
    }

}
