/*
 * Holds the result of a firmware validation read from a router response: whether the firmware is
 * valid and a countdown value. Read errors are only logged.
 */
package com.drarano.router.hnap.data;

import com.drarano.app.DebugLog;
import com.drarano.router.hnap.HnapResponseReader;

public class FirmwareValidationResult extends HNAPObject {
    public boolean IsValid;
    public int CountDown;

    public FirmwareValidationResult(HnapResponseReader nar) {
        try {
            Read(nar);
        } catch (Throwable e) {
            DebugLog.logException(e);
        }
    }
}
