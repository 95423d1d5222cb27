/*
 * Builds one combined request body from several wrapped HNAP set calls, using wireless objects
 * that callers assign, since nothing here sets them. The first call depends on IsCovr, and the 2.4
 * GHz pair always follows. The 5 GHz pair, and the third-radio pair, are added only when IsCovr is
 * false and smart connect is missing or off.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.AppSession;
import com.drarano.router.hnap.HnapClient2;

public class WiFiObj extends HNAPObject { 
    public ScheduleSettings scheduleSettings;
    public SmartConnectSettings smartConnectSettings;
    public WLanRadios wLanRadios;
    public WLanRadioSettings wLanRadioSettings24G;
    public WLanRadioSettings wLanRadioSettings5G;
    public WLanRadioSettings wLanRadioSettings5_2G;
    public WLanRadioSecurity wLanRadioSecurity24G;
    public WLanRadioSecurity wLanRadioSecurity5G;
    public WLanRadioSecurity wLanRadioSecurity5_2G;
    public WiFiSONSettings wiFiSONSettings;
	
	@Override
	public String CreateXMLBody() {
		String strXML="";
		
		// Exactly one of SetWiFiSONSettings or SetSmartconnectSettings is sent.
		if(!AppSession.getDevice().IsCovr()){
			strXML +=  HnapClient2.wrapBody("SetSmartconnectSettings", smartConnectSettings);
		}else{
			strXML +=  HnapClient2.wrapBody("SetWiFiSONSettings", wiFiSONSettings);
		}
		
		strXML += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings24G);
	    strXML += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity24G);

	    // the other radios are sent separately when smart connect is not supported or is turned off
	    if(!AppSession.getDevice().IsCovr() && (!AppSession.getDevice().HasSmartConnect() || !smartConnectSettings.Enabled))
	    {
		    // A non-Covr device with smart connect on sends three calls; one without smart connect
		    // and with three radios sends seven.
		    strXML += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings5G);
		    strXML += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity5G);

			// RadioInfos is read only here, and with two or fewer radios the third pair is left
			// out.
			if( wLanRadios.RadioInfos.size()>2 ){
			    strXML += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings5_2G);
			    strXML += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity5_2G);
			}
	    }
		
        return strXML;
	}
}
