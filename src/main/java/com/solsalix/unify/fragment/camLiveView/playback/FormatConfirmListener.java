/*
 * Reacts to the buttons of the format confirmation dialog, which PlaybackSettingFragment creates
 * once and keeps in formDialog.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

final class FormatConfirmListener implements CustomDialog.ClickListener {
    final PlaybackSettingFragment fragment;

    FormatConfirmListener(PlaybackSettingFragment playbackSettingFragment) {
        this.fragment = playbackSettingFragment;
    }

    @Override
    public final void onItemClick2(AdapterView<?> adapterView, int index) {
    }

    @Override
    public final void onViewClick(View v) {
        // Buttons are told apart by their Integer tag. ID_SECOND only closes the dialog. ID_FIRST
        // also shows the formatting wait view and sends the request with the fragment as listener.
        // Any other tag does nothing.
        if (((Integer) v.getTag()).intValue() == CustomDialog.ID_SECOND) {
            this.fragment.formDialog.dismiss();
        } else if (((Integer) v.getTag()).intValue() == CustomDialog.ID_FIRST) {
            this.fragment.formDialog.dismiss();
            WaitDialogManager.showWaitView(this.fragment.getActivity(), true, this.fragment.getString(R.string.INDICATOR_FORMATTING));
            this.fragment.commandSender.getThumbnails(this.fragment);
        }
    }
}
