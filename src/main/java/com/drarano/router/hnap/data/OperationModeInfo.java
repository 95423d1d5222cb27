/*
 * Reads one radio's operation mode: RadioID and CurrentOPMode default to "", and AvailableOPMode
 * is filled from string children.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class OperationModeInfo extends HNAPObject {
	public String RadioID = "" ;
	public String CurrentOPMode = "" ;
	public ArrayList<String> AvailableOPMode ;
	
	public OperationModeInfo (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
