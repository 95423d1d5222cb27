package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class SolsaLixSettings extends HNAPObject {
	public boolean AccountStatus ;
	public boolean Enabled ;
	public String Email ;
	public int SolsaLixNo ;
	
	/**
	 * SolsaLixNo is read as an int and stays 0 when missing. Errors are only logged.
	 */
	public SolsaLixSettings (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}
}
