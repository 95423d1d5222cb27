/*
 * Compares date and hour strings with the device's current local time, and turns any parse failure
 * into a false or zero result.
 */
package com.solsalix.unify.util;

import java.util.Calendar;

/**
 * Helper functions for calendar operations.
 */
public final class CalendarUtils {

    public static boolean isToday(String dateFormat) {
        boolean isToday = true;
        try {
            // The first eight characters must be a four-digit year, two-digit month and two-digit
            // day; null, a shorter string or non-digits give false.
            String year = dateFormat.substring(0, 4);
            String month = dateFormat.substring(4, 6);
            String day = dateFormat.substring(6, 8);
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1.
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DATE);
            if (currentYear != Integer.valueOf(year).intValue() ||
                    currentMonth != Integer.valueOf(month).intValue() ||
                    currentDay != Integer.valueOf(day).intValue()) {
                isToday = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isToday = false;
        }
        return isToday;
    }

    public static int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int hoursAgo(String hourString) {
        try {
            int hour = Integer.valueOf(hourString);
            // Only hours 1 to 23 count, and anything else gives 0. The result is negative when the
            // hour is later than now: at hour 10, "3" gives 7 and "15" gives -5.
            if (hour < 24 && hour > 0) {
                return getCurrentHour() - hour;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
