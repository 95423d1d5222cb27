/*
 * Holds a primary channel and its secondary channel numbers from an HNAP response; read errors are
 * only logged, not thrown.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class WideChannel extends HNAPObject {
	public int Channel;
	public ArrayList<Integer> SecondaryChannels;

	public WideChannel(HnapResponseReader reader) {
		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}
}
