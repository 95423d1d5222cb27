/*
 * Closes the fragment's dialog when its top button is pressed, and ignores list item clicks.
 */
package com.solsalix.unify.fragment.playback;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;

final class DialogListener implements CustomDialog.ClickListener {
    final PlugFragment fragment;

    DialogListener(PlugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onViewClick(View view) {
        // Any other view id leaves the dialog open. fragment.dialog must already be set, as
        // chartClickListener does just before show().
        if (view.getId() == R.id.buttonTop) {
            fragment.dialog.dismiss();
        }
    }

    @Override
    public final void onItemClick2(AdapterView<?> adapterView, int i) {
    }
}
