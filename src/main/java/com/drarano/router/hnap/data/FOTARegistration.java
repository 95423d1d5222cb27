/*
 * Holds whether the device is registered for firmware-over-the-air updates, plus its DID. The
 * no-argument constructor builds an empty instance.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class FOTARegistration extends HNAPObject {
    public boolean Registered;
    public String DID;

    public FOTARegistration(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }

    public FOTARegistration() {
    }
}
