/*
 * Used by MotionDetectionFragment's success dialog: pressing the button tagged
 * CustomDialog.ID_SEVENTH dismisses the fragment's progress indicator and then the dialog, and
 * list item clicks are ignored.
 */
package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

class DialogClickListener
        implements CustomDialog.ClickListener {
    final MotionDetectionFragment fragment;

    DialogClickListener(final MotionDetectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick2(AdapterView adapterView, int position) {
    }

    @Override
    public final void onViewClick(View view) {
        // The view tag must be a non-null Integer, or the cast or unboxing throws.
        if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SEVENTH) {
            fragment.dismissProgress();
            fragment.dialog.dismiss();
        }
    }
}
