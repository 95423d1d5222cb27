/*
 * Reads site survey results as a list of APStatInfoList objects, each built from a child of the
 * APStatInfoLists element.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SiteSurvey extends HNAPObject {
	public ArrayList<APStatInfoList>APStatInfoLists ;
	
	public SiteSurvey (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
