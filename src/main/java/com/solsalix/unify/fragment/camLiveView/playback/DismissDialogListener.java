/*
 * Closes the given dialog when its view is clicked; the stored fragment reference is never read.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final Dialog d;
    final PlaybackSettingFragment fragment;

    DismissDialogListener(PlaybackSettingFragment playbackSettingFragment, Dialog dialog) {
        this.fragment = playbackSettingFragment;
        this.d = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.d.dismiss();
    }
}
