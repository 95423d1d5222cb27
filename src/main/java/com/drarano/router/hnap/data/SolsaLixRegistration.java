/*
 * Holds registration details, read from a response or set in code after the no-argument
 * constructor, and builds its own request body.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapResponseReader;
import com.drarano.app.DebugLog;

@SuppressWarnings("unused")
public class SolsaLixRegistration extends HNAPObject {
	public boolean Registration ;
	public String Account = "" ;
	public String AccessToken = "" ;
	public String Site = "" ;
	public int SolsaLixNo ;
	public String RegistrationStatus = "" ;
	public String RegistrationErrorCode = "" ;
	
	public SolsaLixRegistration () {

	}
	
	public SolsaLixRegistration (HnapResponseReader reader) {
		try {
			Read(reader) ;
		} catch (Throwable e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Sends four fields in fixed order: Registration as true or false, Account and AccessToken
	 * formatted directly, and Site passed through Device.Encode; the remaining fields are never
	 * written.
	 */
	@Override
	public String CreateXMLBody() {
		String xmlBody = "" ;
		
		xmlBody += String.format("<%1$s>%2$s</%1$s>", "Registration", this.Registration) ;
		xmlBody += String.format("<%1$s>%2$s</%1$s>", "Account", this.Account) ;
		xmlBody += String.format("<%1$s>%2$s</%1$s>", "AccessToken", this.AccessToken) ;
		xmlBody += String.format("<%1$s>%2$s</%1$s>", "Site", Device.Encode(this.Site)) ;
		
		return xmlBody ;
	}
}
