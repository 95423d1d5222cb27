/*
 * Reads a list of OperationModeInfo entries, each built from a child of the OperationModeList
 * element, and gives indexed access to them.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class OperationModeInfoList extends HNAPObject {
    public ArrayList<OperationModeInfo> OperationModeList ;

    public OperationModeInfoList (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }

    /**
     * Both accessors need OperationModeList to have been read; if it never was, the field is null
     * and the call throws.
     */
    public int Length () {
        return this.OperationModeList.size() ;
    }

    public OperationModeInfo Get (int index) {
        return this.OperationModeList.get(index) ;
    }
}
