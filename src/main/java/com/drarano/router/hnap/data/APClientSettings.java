/*
 * Holds the settings for joining an upstream Wi-Fi network as a client. It is either read from a
 * router response or built empty and filled by Device.SetAPClientKey, and it is serialized with
 * the Key element rewritten.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import org.apache.commons.text.StringEscapeUtils;

import java.util.ArrayList;

public class APClientSettings extends HNAPObject {
    public String RadioID = "";
    public boolean Enabled;
    public String SSID = "";
    public String MacAddress = "";
    public int ChannelWidth;
    public ArrayList<SecurityInfo> SupportedSecurity;
    public String Key = "";

    /**
     * Read failures are logged and swallowed, so any field not reached before the failure keeps
     * its default value.
     */
    public APClientSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    public APClientSettings() {
    }

    @Override
    public String CreateXMLBody() {
        // Takes the base serialization and swaps the XML-escaped Key element for one carrying
        // Device.Encode(Key). Device.CreateXMLBody puts the plain key back into Key before this
        // runs, so the encoding happens here. If the base output does not contain that exact
        // element text, nothing is replaced.
        return super.CreateXMLBody().replace(String.format("<%1$s>%2$s</%1$s>", "Key", StringEscapeUtils.escapeXml10(Key)), String.format("<%1$s>%2$s</%1$s>", "Key", Device.Encode(Key)));
    }
}
