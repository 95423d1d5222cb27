/*
 * Collects the router state the app loads (device, radio, security, operation mode, WAN, firmware
 * and client settings) and turns the user's changes into one batch of HNAP set requests. Setters
 * such as ChangePassword, Set24GKey and SetAPClientKey keep each plain-text secret in a private
 * field and store an encoded copy in the matching settings object. CreateXMLBody then writes the
 * plain values back into those objects before wrapping each one. The capability checks read
 * deviceSettings and wLanRadios, so these must be loaded before the setters or CreateXMLBody run.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.AppSession;
import com.drarano.router.hnap.HnapClient2;

import java.util.ArrayList;
import java.util.Iterator;

public class Device extends HNAPObject {

    static {
        try {
            System.loadLibrary("aes_jni");
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    public DeviceSettings deviceSettings;
    public SmartConnectSettings smartConnectSettings;
    public WiFiSONSettings wiFiSONSettings;
    public WLanRadios wLanRadios;
    public WLanRadioSettings wLanRadioSettings24G;
    public WLanRadioSettings wLanRadioSettings5G;
    public WLanRadioSettings wLanRadioSettings5_2G;
    public WLanRadioSecurity wLanRadioSecurity24G;
    public WLanRadioSecurity wLanRadioSecurity5G;
    public WLanRadioSecurity wLanRadioSecurity5_2G;
    public WPSSetting wpsSetting;
    public ClientInfoSettings clientInfoSettings;
    public EventNotification eventNotification;
    public OperationModeInfo operationModeInfo;
    public WanSettings wanSettings;
    public WanStatus wanStatus;
    public NetworkObj network;
    public String uptime;
    public TriggerWANBW triggerWANBW;
    public FOTARegistration fotaRegistration;
    public FirmwareAutoUpdate firmwareAutoUpdate;
    public SolsaLixSettings solsaLixSettings;
    public String triggerADICResult;
    public SolsaLixAbilitiesStatus solsaLixAbilitiesStatus;
    public SolsaLixSupportStatus solsaLixSupportStatus;
    public String currentInternetStatus;
    public APStatInfo selectWifi;
    public APClientSettings apClientSettings;
    public String selectModePDesc;
    /**
     * These hold the plain-text secrets exactly as passed to the setters; the settings objects
     * hold encoded copies.
     */
    private String devicePassword;
    private String wifiKey24G;
    private String wifiKey5G;
    private String apClientKey;

    @Override
    public String CreateXMLBody() {
        // Puts the plain password back, or an empty string if ChangePassword was never called.
        // DeviceSettings then sends its ChangePassword flag as true only when a password was set.
        deviceSettings.ChangePassword(devicePassword != null ? devicePassword : "");
        String s = "";
        s += HnapClient2.wrapBody("SetDeviceSettings", deviceSettings);

        // In both the smart connect case and the IsCovr case, the feature is forced on before its
        // settings are sent.
        if (HasSmartConnect()) {
            smartConnectSettings.Enabled = true;
            s += HnapClient2.wrapBody("SetSmartconnectSettings", smartConnectSettings);
        }
        if (IsCovr()) {
            wiFiSONSettings.WiFiSONEnabled = true;
            s += HnapClient2.wrapBody("SetWiFiSONSettings", wiFiSONSettings);
        }
        // Replaces the encoded key that Set24GKey stored with the plain one. If Set24GKey was
        // never called, Key becomes null.
        wLanRadioSecurity24G.Key = wifiKey24G;
        s += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings24G);
        s += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity24G);

        // The 5 GHz radio is sent on its own only when neither smart connect nor the IsCovr case
        // applies and a 5 GHz radio exists.
        if (!HasSmartConnect() && !IsCovr() && Has5G()) {
            wLanRadioSecurity5G.Key = wifiKey5G;
            s += HnapClient2.wrapBody("SetWLanRadioSettings", wLanRadioSettings5G);
            s += HnapClient2.wrapBody("SetWLanRadioSecurity", wLanRadioSecurity5G);
        }

        s += HnapClient2.wrapBody("SetOperationMode", operationModeInfo);

        // The WAN settings request depends on the device listing the GetWanStatus action.
        if (HasCommand("GetWanStatus")) {
            s += HnapClient2.wrapBody("SetWanSettings", wanSettings);
        }

        if (HasCommand("SetFirmwareAutoUpdate")) {
            s += HnapClient2.wrapBody("SetFirmwareAutoUpdate", firmwareAutoUpdate);
        }

        // apClientSettings is set by SetAPClientKey, and the AP client request is added only when
        // it is non-null.
        if (apClientSettings != null) {
            apClientSettings.Key = apClientKey;
            s += HnapClient2.wrapBody("SetAPClientSettings", apClientSettings);
        }

        return s;
    }

    /**
     * Keeps the plain password for GetDevicePassword and CreateXMLBody, and gives deviceSettings
     * the encoded form.
     */
    public void ChangePassword(String password) {
        devicePassword = password;
        deviceSettings.ChangePassword(Encode(password));
    }

    public void Set24GWiFiSSIDandKey(String ssid, String key) {
        wLanRadioSettings24G.SSID = ssid;
        Set24GKey(key);
    }

    public void Set24GKey(String key) {
        wifiKey24G = key;
        // A non-empty key turns on WPA/WPA2 PSK with TKIP or AES and stores the encoded key. An
        // empty key turns security off and clears the key. A null key throws NullPointerException
        // here.
        if (wifiKey24G.length() > 0) {
            wLanRadioSecurity24G.Enabled = true;
            wLanRadioSecurity24G.Encryption = "TKIPORAES";
            wLanRadioSecurity24G.Type = "WPAORWPA2-PSK";
            wLanRadioSecurity24G.Key = Encode(key);
        } else {
            wLanRadioSecurity24G.Enabled = false;
            wLanRadioSecurity24G.Key = "";
        }
    }

    /**
     * Applies the same rules as Set24GKey to the 5 GHz settings; the encoded key is replaced with
     * the plain one in CreateXMLBody.
     */
    public void Set5GWiFiSSIDandKey(String ssid, String key) {
        wLanRadioSettings5G.SSID = ssid;
        wifiKey5G = key;
        if (wifiKey5G.length() > 0) {
            wLanRadioSecurity5G.Enabled = true;
            wLanRadioSecurity5G.Encryption = "TKIPORAES";
            wLanRadioSecurity5G.Type = "WPAORWPA2-PSK";
            wLanRadioSecurity5G.Key = Encode(key);
        } else {
            wLanRadioSecurity5G.Enabled = false;
            wLanRadioSecurity5G.Key = "";
        }
    }

    /**
     * Builds new AP client settings from the scanned network in selectWifi and the first entry of
     * wLanRadios, so both must be set before this is called. The scanned network's single security
     * entry becomes the whole supported list.
     */
    public void SetAPClientKey(String key) {
        apClientKey = key;
        apClientSettings = new APClientSettings();
        apClientSettings.RadioID = this.wLanRadios.RadioInfos.get(0).RadioID;
        apClientSettings.Enabled = true;
        apClientSettings.SSID = this.selectWifi.SSID;
        apClientSettings.MacAddress = this.selectWifi.MacAddress;
        apClientSettings.ChannelWidth = this.selectWifi.Channel;
        apClientSettings.SupportedSecurity = new ArrayList<>();
        apClientSettings.SupportedSecurity.add(selectWifi.SupportedSecurity);
        apClientSettings.Key = Encode(key);
    }

    public void SelectMode(String mode) {
        // Selects any available mode whose name contains mode, ignoring case. The loop does not
        // stop at the first match, so the last match wins. For example, with modes
        // [WirelessRouter, WirelessRepeaterExtender] and mode "repeater", the second is chosen.
        // With no match, CurrentOPMode is left unchanged.
        Iterator<String> i = operationModeInfo.AvailableOPMode.iterator();
        while (i.hasNext()) {
            String m = i.next();
            if (m.toLowerCase().contains(mode.toLowerCase())) {
                operationModeInfo.CurrentOPMode = m;
            }
        }
        // Stores the requested text as given, even when no mode matched.
        selectModePDesc = mode;
    }

    /**
     * Matches the full HNAP1 action name. Returns false until device settings are loaded.
     */
    public boolean HasCommand(String command) {
        if (deviceSettings == null) {
            return false;
        }
        return deviceSettings.SOAPActions.contains("http://purenetworks.com/HNAP1/" + command);
    }

    public boolean HasSmartConnect() {
        if (deviceSettings == null) {
            return false;
        }
        return deviceSettings.SOAPActions.contains("http://purenetworks.com/HNAP1/GetSmartconnectSettings");
    }

    public boolean IsCovr() {
        if (deviceSettings == null) {
            return false;
        }
        // Matches a case-insensitive substring of the model name.
        return deviceSettings.ModelName.toLowerCase().contains("covr");
    }

    /**
     * True when any radio ID contains 5ghz in any case. Returns false when no radio list is
     * loaded.
     */
    public boolean Has5G() {
        if (wLanRadios != null) {
            Iterator<RadioInfo> i = wLanRadios.RadioInfos.iterator();
            while (i.hasNext()) {
                if (i.next().RadioID.toLowerCase().contains("5ghz")) {
                    return true;
                }
            }
        }
        return false;
    }

    public String GetDevicePassword() {
        return devicePassword;
    }

    public String Get5GSSID() {
        return wLanRadioSecurity5G != null ? wLanRadioSettings5G.SSID : "";
    }

    public String Get5GPassword() {
        return wifiKey5G;
    }

    public String Get24GSSID() {
        return wLanRadioSecurity24G != null ? wLanRadioSettings24G.SSID : "";
    }

    public String Get24GPassword() {
        return wifiKey24G;
    }

    /**
     * Passes the session's secondary key to the native codec; the one-argument Encode does the
     * same.
     */
    public static String Decode(String key) {
        return Decode(AppSession.getSecondaryKey(), key);
    }

    public static String Encode(String key) {
        return Encode(AppSession.getSecondaryKey(), key);
    }

    public static native String Decode(String secondaryKey, String key);

    public static native String Encode(String secondaryKey, String key);
}
