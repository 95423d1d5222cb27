/*
 * Opens the summary clips screen, with the calendar as its callback, when
 * DeviceUtils.isVersionAtLeast("1.04", currentFirmwareVersion) is true; otherwise it shows the
 * recap popup offering a firmware upgrade. Unlike the other click listeners, it leaves paused
 * unchanged.
 */
package com.solsalix.unify.fragment.playback;

import android.view.View;

import com.drarano.framework.ui.BaseFragment;
import com.solsalix.unify.util.DeviceUtils;

final class SummaryClipsClickListener implements View.OnClickListener {
    final CalendarFragment calendarFragment;

    SummaryClipsClickListener(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (DeviceUtils.isVersionAtLeast("1.04", calendarFragment.device.currentFirmwareVersion)) {
            BaseFragment fragment = new SummaryClipsFragment();
            fragment.callback = calendarFragment;
            calendarFragment.addFragment(fragment, "SummaryClipsFragment");
        } else {
            calendarFragment.showFirmwarePopup();
        }
    }
}
