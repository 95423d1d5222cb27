package com.drarano.framework.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of FragmentBaseList screens (view myListView of fragment_base_list).
 */
public class MyScrollList extends ListView {

    /**
     * Implemented by the screen that owns the list.
     */
    public interface ScrollListener {
    }

    /**
     * Last scroll state; the screen sets 3 when it stops.
     */
    public int scrollState;

    public MyScrollList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops a scroll that is still running.
     */
    public void release() {
        smoothScrollBy(0, 0);
    }
}
