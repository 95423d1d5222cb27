/*
 * Reads MAC filter settings: two flags and MACList, whose MACInfo entries are each built from a
 * child of the MACList element through MACInfo's reader constructor. Read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class MACFilters2 extends HNAPObject {
	public boolean Enabled ;
	public boolean IsAllowList ; 
    public ArrayList<MACInfo> MACList ;
    
    public MACFilters2 (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }
}
