/*
 * Handles the new-firmware dialog that SdPlaybackListCallback shows. The button tagged ID_SECOND
 * only dismisses it, while ID_FIRST dismisses it and calls goBack to leave the calendar screen.
 * Item clicks do nothing.
 */
package com.solsalix.unify.fragment.playback;

import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.dialog.CustomDialog;

final class FirmwareUpgradeDialogListener implements CustomDialog.ClickListener {
    final CalendarFragment calendarFragment;

    FirmwareUpgradeDialogListener(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void onViewClick(View view) {
        if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
            calendarFragment.firmwareDialog.dismiss();
        } else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
            calendarFragment.firmwareDialog.dismiss();
            calendarFragment.goBack();
        }
    }

    @Override
    public final void onItemClick2(AdapterView<?> parent, int position) {}
}
