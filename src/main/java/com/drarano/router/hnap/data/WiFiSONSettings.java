/*
 * Holds a WiFi SON role string and five flags from an HNAP response; flags start false, the role
 * stays null unless Read assigns it, and read errors are logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class WiFiSONSettings extends HNAPObject {
    public String WiFiSONRole;
    public boolean WiFiSONStatus;
    public boolean MUMIMOEnabled;
    public boolean BandSteeringEnabled;
    public boolean AirTimeFairnessEnabled;
    public boolean WiFiSONEnabled;
    
    public WiFiSONSettings(HnapResponseReader reader) {
        try {
            Read(reader);
        } catch (Throwable t) {
            DebugLog.logException(t);
        }
    }
}
