/*
 * Click listener for the format hint dialog: a tap on any view, whatever its tag, dismisses the
 * fragment's cached formatHintDialog, so that field must already be set when the dialog shows.
 */
package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class FormatHintDismissListener implements CustomDialog.ClickListener {

    final StorageSettingFragment fragment;

    FormatHintDismissListener(StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onViewClick(View v) {
        fragment.formatHintDialog.dismiss();
    }
    @Override
    public void onItemClick2(AdapterView<?> parent, int position) {
    }
}
