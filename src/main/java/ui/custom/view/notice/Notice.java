/*
 * Holds the data for one popup in public fields (context, owning queue, views, animators and
 * display settings) that other classes fill in and read directly. A nested click listener asks the
 * owning queue to dismiss the popup.
 */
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
 * Holds one queued popup's views, animators and settings. NoticeQueue reads view, container,
 * rootLayout, showAnimation, hideAnimation and displayDuration, so these must be set before the
 * notice is queued.
 */
public final class Notice{
    public Context context;

    public NoticeQueue queue;

    public ActionListener actionListener;

    public LayoutInflater inflater;
    public ViewGroup container;
    public ViewGroup rootLayout;
    public View view;
    public ImageView iconView;
    public TextView messageView;
    public Button actionButton;
    public GradientDrawable background;
    public AnimatorSet showAnimation;
    public AnimatorSet hideAnimation;

    public String text;

    public String actionText;

    // animation mode, see PopupAnimations
    public int style = 1;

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
    public int backgroundColor;
    public int actionTextColor;
    public int showAnimationType;
    public int hideAnimationType;

    /**
     * Sets style to 2, overriding the field default of 1. The queue, views and animators are not
     * set here.
     */
    public Notice(Context context, String text) {
        this.context = context;
        this.text = text;
        style = 2;
        inflater = LayoutInflater.from(context);
    }

    /**
     * False before view is set, and whenever the view is detached or an ancestor is hidden;
     * NoticeQueue relies on this to decide whether to show or skip a notice.
     */
    public final boolean isVisible() {
        return view != null && view.isShown();
    }

    public interface ActionListener {

    }

    public static final class ActionClickListener implements android.view.View.OnClickListener {

	final Notice notice;
	
	public ActionClickListener(final Notice notice) {
		super();
		this.notice = notice;
	}

	@Override
	public final void onClick(View view) {
		// Requires notice.queue to be set; a click before that throws a NullPointerException.
		notice.queue
				.dismiss(notice);
		return;
	}
    }
}
