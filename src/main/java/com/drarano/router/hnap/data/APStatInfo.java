/*
 * Describes one access point found in a scan: its SSID, MAC address, security, channel and signal
 * strength. It is read from a router response and written back as hand-built XML.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class APStatInfo extends HNAPObject {
    public String SSID = "";
    public String MacAddress = "";
    public SecurityInfo SupportedSecurity;
    public int Channel;
    public int SignalStrength;

    public APStatInfo(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public String CreateXMLBody() {
        // Builds the elements in a fixed order: SSID, MacAddress, SupportedSecurity, Channel,
        // SignalStrength. The security body is nested one level deeper, inside an extra
        // SecurityInfo element.
        String s = "";
        s += String.format("<%1$s>%2$s</%1$s>", "SSID", escapeXml(SSID));
        s += String.format("<%1$s>%2$s</%1$s>", "MacAddress", escapeXml(MacAddress));
        s += String.format("<%1$s><%2$s>%3$s</%2$s></%1$s>", "SupportedSecurity", "SecurityInfo", SupportedSecurity.CreateXMLBody());
        s += String.format("<%1$s>%2$s</%1$s>", "Channel", Channel);
        s += String.format("<%1$s>%2$s</%1$s>", "SignalStrength", SignalStrength);
        return s;
    }

    /**
     * Escapes only &, < and >, which is enough for element text. A null input returns null, which
     * String.format then prints as the text null.
     */
    private static String escapeXml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
