/*
 * A ViewPager whose swiping can be turned off and whose page moves are animated by a scroller with
 * a fixed 300 ms duration and an accelerating curve. The constructor installs that scroller by
 * reflection; if reflection fails, the pager keeps its normal scroller and paging still works.
 * Touch gating affects only user input, not pages changed from code.
 */
package com.solsalix.unify.fragment.camLiveView.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {
    private boolean pagingEnabled;
    // Scroller that ignores the requested duration and always uses its own
    private final class FixedDurationScroller extends Scroller {
        private int scrollDuration;
        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
            this.scrollDuration = 300;
        }
        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.scrollDuration);
        }
        @Override
        public final void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.scrollDuration);
        }
    }
    public MyViewPager(Context context) {
        // Delegates to the two-argument constructor, so this path also installs the fixed-duration
        // scroller.
        this(context, null);
        this.pagingEnabled = true;
    }
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
        try {
            Interpolator interpolator = new AccelerateInterpolator();
            FixedDurationScroller fixedDurationScroller = new FixedDurationScroller(getContext(), interpolator);
            // Replace the pager's internal scroller field
            Field declaredField = ViewPager.class.getDeclaredField("d");
            declaredField.setAccessible(true);
            declaredField.set(this, fixedDurationScroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, super is never called and false is returned, so the pager neither
        // handles nor intercepts touches and they pass to its children.
        return this.pagingEnabled && super.onTouchEvent(event);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
    public boolean getPagingEnabled() {
        return this.pagingEnabled;
    }
}
