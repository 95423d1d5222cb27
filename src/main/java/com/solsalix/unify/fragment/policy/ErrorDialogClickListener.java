/*
 * Handles the error dialog that the fragment keeps in fullDialog after a failed format. Only the
 * view tagged ID_SEVENTH does anything: on the OpenAPI path it leaves the page, otherwise it reads
 * the recording state again, and in both cases it then closes the dialog.
 */
package com.solsalix.unify.fragment.policy;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class ErrorDialogClickListener implements CustomDialog.ClickListener {

    final StorageSettingFragment fragment;

    ErrorDialogClickListener(StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onViewClick(View v) {
        if((Integer)v.getTag() == CustomDialog.ID_SEVENTH)//other actions
        {
            if (fragment.useOpenApi) {
                fragment.goBack();
            } else {
                fragment.refreshRecordState();
            }
            fragment.fullDialog.dismiss();
        }
    }
    @Override
    public void onItemClick2(AdapterView<?> parent, int position) {
    }
}
