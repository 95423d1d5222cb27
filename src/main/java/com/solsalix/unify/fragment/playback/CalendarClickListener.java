/*
 * Opens the month picker when the calendar is clicked. The picker is created once, with the
 * fragment's monthListener, and then reused. paused is set so the fragment's tunnel and listing
 * callbacks drop their results while the picker is shown.
 */
package com.solsalix.unify.fragment.playback;

import android.view.View;

final class CalendarClickListener implements View.OnClickListener {
    final CalendarFragment calendarFragment;

    CalendarClickListener(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (calendarFragment.monthFragment == null) {
            calendarFragment.monthFragment = new MonthPickerFragment();
            calendarFragment.monthFragment.listener = calendarFragment.monthListener;
        }
        calendarFragment.paused = true;
        calendarFragment.addFragment(calendarFragment.monthFragment, "CalendarMonthFragment");
    }
}
