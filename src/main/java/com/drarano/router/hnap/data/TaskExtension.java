/*
 * Reads a task extension's Name, Type and URL as text; fields stay null when absent and read
 * errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class TaskExtension extends HNAPObject {
    public String Name ;
    public String Type ;
    public String URL ;

    public TaskExtension (HnapResponseReader reader) {
    	try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
    }
}
