/*
 * Holds a time of day as hour and minute text plus a TimeMidDateValue flag; ScheduleInfo uses it
 * for start and end times.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class TimeInfo extends HNAPObject {
	public String TimeHourValue ;
	public String TimeMinuteValue ;
	public boolean TimeMidDateValue ;
	public TimeInfo () {
    }
	public TimeInfo (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
