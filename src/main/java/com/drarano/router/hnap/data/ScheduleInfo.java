/*
 * One schedule entry: a day value, start and end TimeInfo objects, and two flags.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class ScheduleInfo extends HNAPObject {
	public int ScheduleDate ;
	public TimeInfo ScheduleStartTimeInfo ;
    public TimeInfo ScheduleEndTimeInfo ;
    public boolean ScheduleAllDay ;
    public boolean ScheduleTimeFormat ;
    /**
     * Built in code for sending, this constructor sets ScheduleTimeFormat to true; the reader
     * constructor leaves it false unless the response sets it.
     */
    public ScheduleInfo () {
    	this.ScheduleTimeFormat = true;
    }
    public ScheduleInfo (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }
}
