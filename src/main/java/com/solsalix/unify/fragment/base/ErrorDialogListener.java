/*
 * Reacts to clicks in the network error dialog that WebClient opens for a WebFragment. Any click
 * dismisses the dialog and clears errorDialog, which WebClient requires to be null before it opens
 * another.
 */
package com.solsalix.unify.fragment.base;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;

final class ErrorDialogListener implements CustomDialog.ClickListener {
    final WebFragment fragment;

    ErrorDialogListener(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public final void onViewClick(View view) {
        if (view.getId() == R.id.buttonLeft) {
            this.fragment.goBack();
        } else if (view.getId() == R.id.buttonRight) {
            this.fragment.webView.loadUrl(this.fragment.url);
            // Cleared so a later load error can show the dialog again.
            this.fragment.errorShown = false;
        }
        if (this.fragment.errorDialog != null) {
            this.fragment.errorDialog.dismiss();
        }
        this.fragment.errorDialog = null;
    }

    @Override
    public final void onItemClick2(AdapterView<?> adapterView, int i) {
    }
}
