/*
 * Holds one radio's wireless security settings from an HNAP response, with every string field
 * starting empty before the inherited Read runs. The request body reuses the inherited XML with
 * the Key element swapped for its encoded form.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class WLanRadioSecurity extends HNAPObject {
	public String RadioID;
	public String Type;
	public String Encryption;
	public String Key;
	public String KeyRenewal;
	public String RadiusIP1;
	public String RadiusPort1;
	public String RadiusSecret1;
	public String RadiusIP2;
	public String RadiusPort2;
	public String RadiusSecret2;
	public boolean Enabled;

	public WLanRadioSecurity(HnapResponseReader reader) {
		RadioID="";
		Type="";
		Encryption="";
		Key="";
		KeyRenewal="";
		RadiusIP1="";
		RadiusPort1="";
		RadiusSecret1="";
		RadiusIP2="";
		RadiusPort2="";
		RadiusSecret2="";

		try {
			Read(reader);
		} catch (Throwable t) {
			DebugLog.logException(t);
		}
	}

	/**
	 * Only a Key element whose text equals the XML-escaped key is swapped, every occurrence via
	 * String.replace; if the inherited body writes it any other way, nothing is replaced.
	 */
	@Override
	public String CreateXMLBody() {
		String xmlBody = super.CreateXMLBody();
		// the key is sent in its encoded form instead of the plain value
		return xmlBody.replace(String.format("<%1$s>%2$s</%1$s>", "Key", org.apache.commons.text.StringEscapeUtils.escapeXml10(this.Key)), String.format("<%1$s>%2$s</%1$s>", "Key", Device.Encode(this.Key)));
	}
}
