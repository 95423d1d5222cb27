/*
 * Handles a tap on the stop checkbox in the recording-choice dialog that PlaybackSettingFragment
 * builds. It keeps the two checkboxes mutually exclusive. Only when the stored full status is not
 * already 0 does it show a saving wait view, close the dialog and send "0" with the fragment as
 * result listener.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

final class StopRecordingCheckListener implements View.OnClickListener {
    final CheckBox btnContinue;
    final CheckBox btnStop;
    final Dialog d;
    final PlaybackSettingFragment fragment;

    StopRecordingCheckListener(PlaybackSettingFragment playbackSettingFragment, CheckBox checkBox, CheckBox checkBox2, Dialog dialog) {
        this.fragment = playbackSettingFragment;
        this.btnContinue = checkBox;
        this.btnStop = checkBox2;
        this.d = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.btnContinue.setChecked(false);
        this.btnStop.setChecked(true);
        // If the status is already 0, nothing is sent and the dialog stays open.
        if (this.fragment.settingStatus.fullStatus != 0) {
            WaitDialogManager.showWaitView(this.fragment.getActivity(), true, this.fragment.getString(R.string.saving));
            this.d.dismiss();
            this.fragment.commandSender.getRecordingsFrom("0", this.fragment);
        }
    }
}
