/*
 * Wraps a list of UserLimitInfo records from an HNAP response, with Length and Get passing
 * straight through to that list.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class UserLimitInfoList extends HNAPObject {
	public ArrayList<UserLimitInfo> UserLimitInfoLists;
	public int Length(){ return UserLimitInfoLists.size(); }
	public UserLimitInfo Get(int index){ return UserLimitInfoLists.get(index); }
	public UserLimitInfoList(HnapResponseReader reader) {
		// The list exists before Read runs, so it is not null when Read is called.
		UserLimitInfoLists = new ArrayList<UserLimitInfo>();
		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}
}
