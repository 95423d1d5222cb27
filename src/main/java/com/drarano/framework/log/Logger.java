package com.drarano.framework.log;

import android.util.Log;

/**
 * Logger utility class.
 *
 * Log level can be changed using the system property mechanism.  Modify any of the properties to
 * enable the following logging functions respectively:
 *
 *   key_i - info function
 *   key_v - verbose function
 *   key_d - debug function (Log.d)
 *   key_e - error function (Log.e)
 *
 * Enable logging by setting property to 1; any other value disables it.
 *
 */
public final class Logger {

	/** Default property to define a tag for logging */
	public static String tagProperty = "srd1log";
	
	/** Property for enabling or disabling the info function */
	public static String infoProperty = "key_i";

	/** Property for enabling or disabling the verbose function */
	public static String verboseProperty = "key_v";

	/** Property for enabling or disabling the debug function */
	public static String debugProperty = "key_d";

	/** Property for enabling or disabling the error function */
	public static String errorProperty = "key_e";
	
	/** The default tag value for logging. This value will be over written if a system property is set */
	private static String defaultTag = "SRD1";
	
	/** Singleton instance */
	private static  Logger instance = null;

	/** Default private constructor */
	private Logger() {
		super();
		
		// Check for system property to define a tag to use for logging
		String tagStr = System.getProperty(tagProperty, defaultTag);
		if(tagStr != null) {
			defaultTag = tagStr;
		}	
	}

	/**
	 * Check if the given log level is currently enabled by checking the property settings.
	 * By default all logging types are disabled.
	 *
	 * @param level the level for which to check
	 * @return true if the level is enabled, otherwise false.
	 */
	private static boolean isEnabled(int level) {
		if(instance == null) {
			instance = new Logger();
		}
		
		final String DISABLED = "0";
		
		// determine which level to check and default all properties to not enabled.
		String property = DISABLED;
		switch (level) {
			case 1:
				property = System.getProperty(infoProperty, DISABLED);
				break;
	
			case 2:
				property = System.getProperty(verboseProperty, DISABLED);
				break;
	
			case 4:
				property = System.getProperty(debugProperty, DISABLED);
				break;
	
			case 8:
				property = System.getProperty(errorProperty, DISABLED);
				break;
			
			default:
				break;
		}
	
		// only the value "1" enables the property.
		return property.equals("1");
	}

	public static void info(String className, String methodName, String message) {
		if (isEnabled(1)) {
			Log.i(defaultTag, format(className, methodName, message));
		}
	}
	
	public static void verbose(String className, String methodName, String message) {
		if (isEnabled(2)) {
			Log.v(defaultTag, format(className, methodName, message));
		}
	}
	
	public static void debug(String className, String methodName, String message) {
		if (isEnabled(4)) {
			Log.d(defaultTag, format(className, methodName, message));
		}
	}
	
	public static void error(String className, String methodName, String message) {
		if (isEnabled(8)) {
			StackTraceElement cStack = (new Throwable()).getStackTrace()[1];

			String logMsg = "";
			if (className != null) {
				if (message == null) {
					logMsg = className+"::"+methodName+":("+cStack.getLineNumber()+")";
				} else {
					logMsg = className+"::"+methodName+":("+cStack.getLineNumber()+")"+message;
				}
			}
			
			// logging function
			Log.e(defaultTag, logMsg);
		}
	}

	/** Provides a formatted string with a given class and method name */
	private static String format(String className, String methodName, String message) {
		if (className != null && methodName != null) {
			if (message == null) {
				return className+"::"+methodName+":";
			} else {
				return className+"::"+methodName+":"+message;
			}
		}
		return "";
	}

}  // END Logger
