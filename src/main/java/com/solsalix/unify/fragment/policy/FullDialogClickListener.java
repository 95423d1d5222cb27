/*
 * Handles the button tagged ID_SEVENTH on the dialog stored in fullDialog. It replays a click on
 * the SD card row, which runs the fragment's onClick for that row, and then dismisses the dialog.
 */
package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class FullDialogClickListener implements CustomDialog.ClickListener {

    final StorageSettingFragment fragment;

    FullDialogClickListener(StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onViewClick(View v) {
        if((Integer)v.getTag() == CustomDialog.ID_SEVENTH)//other actions
        {
            fragment.sdCardLayout.callOnClick();
            fragment.fullDialog.dismiss();
        }
    }
    @Override
    public void onItemClick2(AdapterView<?> parent, int position) {
    }
}
