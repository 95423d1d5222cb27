/*
 * Reads a list of ScheduleInfoLists schedules; because the field and the item class share a name,
 * items are written unwrapped. Get needs the list to be set.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScheduleSettings extends HNAPObject {
	public ArrayList<ScheduleInfoLists> ScheduleInfoLists ;

    public ScheduleSettings (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }

    public ScheduleInfoLists Get (int index) {
        return this.ScheduleInfoLists.get(index) ;
    }
}
