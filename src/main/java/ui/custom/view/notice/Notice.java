package ui.custom.view.notice;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one queued popup's views, animators and settings. NoticeQueue reads view, parent,
 * container, showAnimator, hideAnimator and displayDuration, so these must be set before the
 * notice is queued.
 */
public final class Notice{
    public Context context;

    public NoticeQueue queue;

    public Listener listener;

    public LayoutInflater inflater;
    public ViewGroup parent;
    public ViewGroup container;
    public View view;
    public ImageView imageView;
    public TextView textView;
    public Button actionButton;
    public GradientDrawable background;
    public AnimatorSet showAnimator;
    public AnimatorSet hideAnimator;

    public String message;

    public String actionText;

    // animation mode, see PopupAnimations
    public int mode = 1;

    public int width = 0;

    public int height = 0;

    public int offset = 20;

    public int position = -1;
    public int offsetY;

    // delay in milliseconds before the notice is dismissed
    public int displayDuration;

    public int index;
    public int textSize = 15;
    public int textColor = -1;

    public Notice(Context context, String message) {
        this.context = context;
        this.message = message;
        // Overrides the field default, so notices built here use the scale animation.
        mode = 2;
        inflater = LayoutInflater.from(context);
    }

    public final boolean isVisible() {
        // False while the view is null, detached, or under a hidden ancestor.
        return view != null && view.isShown();
    }

    public interface Listener {

    }
}
