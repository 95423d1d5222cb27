/*
 * Handles the motion-off alert that opens when the user switches recording on. Both handled
 * buttons dismiss the dialog and release the portrait lock that was set before it opened.
 * ID_SEVENTH also leaves the page and calls doneCallback if one is set; ID_EIGHTH stays on the
 * page.
 */
package com.solsalix.unify.fragment.policy;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class MotionOffDialogClickListener implements CustomDialog.ClickListener {

    final StorageSettingFragment fragment;

    MotionOffDialogClickListener(StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onViewClick(View v) {
        if((Integer)v.getTag() == CustomDialog.ID_SEVENTH)//other actions
        {
            fragment.motionOffDialog.dismiss();
            // Clearing the orientation request undoes the sensor-portrait lock applied in
            // checkChangeListener.
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            fragment.goBack();
            if (fragment.doneCallback != null) {
                fragment.doneCallback.onDone();
            }
        }
        else if((Integer)v.getTag() == CustomDialog.ID_EIGHTH)//cancel
        {
            fragment.motionOffDialog.dismiss();
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
    @Override
    public void onItemClick2(AdapterView<?> parent, int position) {
    }
}
