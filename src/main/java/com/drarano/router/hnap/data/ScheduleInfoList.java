/*
 * Reads a named schedule and its ScheduleInfo items. The list field shares the item class's name,
 * so CreateXMLBody writes the items with no wrapper element; Length and Get fail if the list was
 * never read.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScheduleInfoList extends HNAPObject {
	public String ScheduleName ;
    public ArrayList<ScheduleInfo> ScheduleInfo ;

    public ScheduleInfoList (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }

    public int Length () {
        return this.ScheduleInfo.size() ;
    }

    public ScheduleInfo Get (int index) {
        return this.ScheduleInfo.get(index) ;
    }
}
