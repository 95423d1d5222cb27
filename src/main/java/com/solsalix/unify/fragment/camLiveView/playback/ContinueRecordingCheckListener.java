/*
 * Handles a tap on the continue checkbox in the recording-choice dialog that
 * PlaybackSettingFragment builds. It keeps the two checkboxes mutually exclusive. Only when the
 * stored full status is not already 1 does it show a saving wait view, close the dialog and send
 * "1" with the fragment as result listener.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

final class ContinueRecordingCheckListener implements View.OnClickListener {
    final CheckBox btnContinue;
    final CheckBox btnStop;
    final Dialog d;
    final PlaybackSettingFragment fragment;

    ContinueRecordingCheckListener(PlaybackSettingFragment playbackSettingFragment, CheckBox checkBox, CheckBox checkBox2, Dialog dialog) {
        this.fragment = playbackSettingFragment;
        this.btnContinue = checkBox;
        this.btnStop = checkBox2;
        this.d = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.btnContinue.setChecked(true);
        this.btnStop.setChecked(false);
        // If the status is already 1, nothing is sent and the dialog stays open.
        if (this.fragment.settingStatus.fullStatus != 1) {
            WaitDialogManager.showWaitView(this.fragment.getActivity(), true, this.fragment.getString(R.string.saving));
            this.d.dismiss();
            this.fragment.commandSender.getRecordingsFrom("1", this.fragment);
        }
    }
}
