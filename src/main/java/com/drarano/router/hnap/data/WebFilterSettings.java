/*
 * Holds a web filter method and URL list from an HNAP response, and writes its own request body
 * instead of the inherited one.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;

public class WebFilterSettings extends HNAPObject {
	public String WebFilterMethod;
	public ArrayList<String> WebFilterURLs;

	public WebFilterSettings(HnapResponseReader reader) {
		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}

	/**
	 * For URLs a.com and b&c the body ends
	 * <NumberOfEntry>2</NumberOfEntry><WebFilterURLs><string>a.com</string><string>b&amp;c</string></WebFilterURLs>.
	 */
	@Override
	public String CreateXMLBody() {
		String xmlBody="";
		xmlBody = xmlBody + String.format("<%1$s>%2$s</%1$s>", "WebFilterMethod", WebFilterMethod);
		xmlBody = xmlBody + String.format("<%1$s>%2$s</%1$s>", "NumberOfEntry", WebFilterURLs.size());
		String strWebFilterURLs="";
		for(String strURL : WebFilterURLs) {
			strWebFilterURLs = strWebFilterURLs + String.format("<%1$s>%2$s</%1$s>", "string", escapeXmlText(strURL));
		}	
		xmlBody = xmlBody + String.format("<%1$s>%2$s</%1$s>", "WebFilterURLs", strWebFilterURLs);
		return xmlBody;
	}

	private static String escapeXmlText(String s) {
		if (s == null) {
			return s;
		}
		// Ampersands go first so the entities added next are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
