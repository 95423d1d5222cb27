/*
 * Reads one security type and its encryption names; Encryptions starts as an empty list and is
 * replaced by the parsed list when the element is present.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SecurityInfo extends HNAPObject {
	public String SecurityType = "" ;
	public ArrayList<String> Encryptions = new ArrayList<String>() ;
	
	public SecurityInfo (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
