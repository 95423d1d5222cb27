/*
 * Same shape as ScheduleInfoList, with a no-argument constructor so a schedule can be built in
 * code and sent; its ScheduleInfo items are written without a wrapper element. Length and Get need
 * the list to be set.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScheduleInfoLists extends HNAPObject {
	public String ScheduleName ;
    public ArrayList<ScheduleInfo> ScheduleInfo ;

    public ScheduleInfoLists () {
    	
    }
    
    public ScheduleInfoLists (HnapResponseReader reader) {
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
