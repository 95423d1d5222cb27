/*
 * An EditText that shows a clear icon in the right compound-drawable slot only while it has focus
 * and holds text, and empties itself when that icon is tapped. It installs itself as its own touch
 * and focus listener and as the text-change callback. The public listener setters only store the
 * caller's listeners, which run after the built-in handling.
 */
package ui.custom.view.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.omna.R;

public class ClearableEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener, ClearTextWatcher.TextChangeCallback {
    private Drawable clearIcon;
    private OnFocusChangeListener focusListener;
    private OnTouchListener touchListener;
    private ClearableEditText.ClearListener listener;
    Drawable customIcon;

    public void setListener(ClearableEditText.ClearListener listener) {
        this.listener = listener;
    }

    public ClearableEditText(Context context) {
        super(context);
        this.setupView();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        // The custom icon is read before setupView, which falls back to it when the layout
        // supplied no right drawable.
        super(context, attrs); TypedArray a = context.obtainStyledAttributes(attrs, com.solsalix.unify.Attributes.CircleLayoutStyle.ClearableEditText);
        if(a != null) {
            this.customIcon = a.getDrawable(0);
            a.recycle();
        }

        this.setupView();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupView();
    }

    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        this.focusListener = f;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean rv = true;
        // The tap zone is a full-height strip, as wide as the icon, inside the right padding.
        // Only ACTION_UP clears. Down and move there are consumed without clearing and never reach
        // the stored listener.
        if(this.getCompoundDrawables()[2] != null && event.getX() > (float)(this.getWidth() - this.getPaddingRight() - this.clearIcon.getIntrinsicWidth())) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                this.setText("");
            }
        } else {
            // Touches outside the icon, or any touch while no icon is shown, go to the stored
            // listener; without one they are not consumed.
            rv = this.touchListener != null?this.touchListener.onTouch(v, event):false;
        }

        return rv;
    }

    /**
     * Losing focus hides the icon, and gaining it shows the icon only if there is text. The stored
     * listener runs in both cases.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            this.setClearIconVisible(isNotEmpty(this.getText()));
        } else {
            this.setClearIconVisible(false);
        }

        if(this.focusListener != null) {
            this.focusListener.onFocusChange(view, hasFocus);
        }

    }

    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Programmatic text, including the empty string set by a tap on the icon, updates the icon
        // regardless of focus.
        this.setClearIconVisible(isNotEmpty(this.getText()));
    }

    public final void onTextChange(String txt) {
        // Typed changes toggle the icon only while focused, so edits to an unfocused field leave
        // the icon as it was.
        if(this.isFocused()) {
            this.setClearIconVisible(isNotEmpty(txt));
        }

    }

    /**
     * The icon comes from the right drawable already set, then the custom attribute icon, then the
     * bundled clear icon. Its bounds are set because setCompoundDrawables uses the drawable's own
     * bounds, and the icon starts hidden.
     */
    private void setupView() {
        this.clearIcon = this.getCompoundDrawables()[2];

        if(this.clearIcon == null) {
            if(this.customIcon != null) {
                this.clearIcon = this.customIcon;
            } else {
                this.clearIcon = this.getResources().getDrawable(R.drawable.ic_clear_search);
            }
        }

        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        this.setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        this.addTextChangedListener(new ClearTextWatcher(this, this));
    }

    protected void setClearIconVisible(boolean visible) {
        boolean wasVisible = this.getCompoundDrawables()[2] != null;
        // Calls setCompoundDrawables only when visibility changes, and keeps the left, top and
        // bottom drawables.
        if(visible != wasVisible) {
            Drawable x = visible?this.clearIcon:null;
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], x, this.getCompoundDrawables()[3]);
        }
    }

    private static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() != 0;
    }

    public interface ClearListener {

    }
}
