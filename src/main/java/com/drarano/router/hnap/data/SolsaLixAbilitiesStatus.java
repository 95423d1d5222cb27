/*
 * Reads one ability flag, McAfee; the no-argument constructor leaves it false for building an
 * object in code.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class SolsaLixAbilitiesStatus extends HNAPObject {
	public boolean McAfee ;

	public SolsaLixAbilitiesStatus () {

	}
	
	public SolsaLixAbilitiesStatus (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
