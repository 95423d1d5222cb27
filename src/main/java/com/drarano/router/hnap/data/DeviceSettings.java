/*
 * Holds the device description read from the router: model, firmware and hardware details,
 * supported SOAP actions and sub-device URLs. It also carries a pending admin password that Device
 * sets, and serializes the small set of fields that are sent back when settings are saved.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

import java.util.ArrayList;
import java.util.TimeZone;

public class DeviceSettings extends HNAPObject {
    public String Type = "";
    public String DeviceName = "";
    public String VendorName = "";
    public String ModelDescription = "";
    public String ModelName = "";
    public String FirmwareVersion = "";
    public String FirmwareRegion = "";
    public String LatestFirmwareVersion = "";
    public String HardwareVersion = "";
    public String PresentationURL = "";
    public boolean CAPTCHA;
    public String TZLocation;
    public String DCS;
    public boolean SharePortStatus;
    public String SupportSolsaLixAbilities;
    public String SupportSolsaLixStatus;
    /**
     * Set only through ChangePassword; CreateXMLBody sends whether it is empty, not its text.
     */
    private String AdminPassword = "";
    public ArrayList<String> SubDeviceURLs;
    public ArrayList<TaskExtension> Tasks;
    /**
     * Device.HasCommand and HasSmartConnect search this list for full HNAP1 action names.
     */
    public ArrayList<String> SOAPActions;

    public DeviceSettings(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    public void ChangePassword(String p) {
        AdminPassword = p;
    }

    public String GetChangePassword() {
        return AdminPassword;
    }

    @Override
    public String CreateXMLBody() {
        // Writes DeviceName, PresentationURL, CAPTCHA and a ChangePassword flag, without XML
        // escaping. The flag is true exactly when AdminPassword is non-empty; for example, ""
        // gives false.
        String s = "";
        s += String.format("<%1$s>%2$s</%1$s>", "DeviceName", DeviceName);
        s += String.format("<%1$s>%2$s</%1$s>", "PresentationURL", PresentationURL);
        s += String.format("<%1$s>%2$s</%1$s>", "CAPTCHA", CAPTCHA);
        s += String.format("<%1$s>%2$s</%1$s>", "ChangePassword", AdminPassword.length() != 0);
        // TZLocation is sent only when the text from GetOriginal() contains that name. It then
        // carries the phone's default time zone ID, such as Europe/Berlin, instead of the value
        // read from the router.
        if (GetOriginal().contains("TZLocation"))
            s += String.format("<%1$s>%2$s</%1$s>", "TZLocation", TimeZone.getDefault().getID());
        return s;
    }
}
