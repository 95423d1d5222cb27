/*
 * Combines the guest zone settings with per-radio guest Wi-Fi settings and security, and
 * serializes them as one batch of set requests. The guest zone request is sent first, then a
 * settings and security pair for each radio.
 */
package com.drarano.router.hnap.data;

import com.drarano.router.hnap.HnapClient2;

public class GuestObj extends HNAPObject {
    public WLanRadios wLanRadios;
    public GuestZoneRouterSettings guestZoneRouterSettings;
    public WLanRadioSettings wLanRadioSettings24G;
    public WLanRadioSettings wLanRadioSettings5G;
    public WLanRadioSettings wLanRadioSettings5_2G;
    public WLanRadioSecurity wLanRadioSecurity24G;
    public WLanRadioSecurity wLanRadioSecurity5G;
    public WLanRadioSecurity wLanRadioSecurity5_2G;

    @Override
    public String CreateXMLBody() {
        String s = HnapClient2.wrapBody("SetGuestZoneRouterSettings", guestZoneRouterSettings);
        s += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings24G);
        s += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity24G);
        s += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings5G);
        s += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity5G);
        // The third pair is sent only when wLanRadios lists more than two radios. For example,
        // with 3 radios the batch holds seven requests and with 2 radios it holds five. wLanRadios
        // must be set before this runs.
        if (wLanRadios.RadioInfos.size() > 2) {
            s += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings5_2G);
            s += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity5_2G);
        }
        return s;
    }
}
