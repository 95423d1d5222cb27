/*
 * Opens playback for a tapped calendar day, but only when that day is in recordDays.
 */
package com.solsalix.unify.fragment.playback;

import android.view.View;
import android.widget.AdapterView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class CalendarItemClickListener implements AdapterView.OnItemClickListener {
    final CalendarFragment calendarFragment;

    CalendarItemClickListener(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd");
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(calendarFragment.calendarView.getDate());
        // The selected date is formatted as MM/dd/yyyy to match the recordDays entries, so tapping
        // a day without recordings does nothing.
        String playDate = dateFormat.format(date.getTime());
        if (calendarFragment.recordDays.contains(playDate)) {
            // Set before the push, so tunnel and listing callbacks drop their results while
            // playback is on top.
            calendarFragment.paused = true;
            PlaybackMainFragment next = new PlaybackMainFragment();
            next.setDate(time.format(date.getTime()));
            // The date goes to playback as yyyyMMdd, and the callback is the calendar, whose
            // onResult clears paused and reruns initSession.
            next.callback = calendarFragment;
            calendarFragment.addFragment(next, "PlaybackMain");
        }
    }
}
