/*
 * Reads whether the feature is supported plus the abilities text, which defaults to "" when
 * absent.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class SolsaLixSupportStatus extends HNAPObject {
	public boolean SupportSolsaLix ;
	public String SupportSolsaLixAbilities = "" ;
	
	public SolsaLixSupportStatus (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
