/*
 * Receives the camera's reply to a recording on/off request and applies it on the fragment's
 * handler. A 200 reply sets the switch from the map's enable value, compared case-insensitively
 * with "1", and unlocks it. The progress is dismissed whether or not the code is 200 and whether
 * or not the map parses.
 */
package com.solsalix.unify.fragment.policy;

import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;

import java.util.Map;

final class RecordStateCallback implements ResultListener {

    final StorageSettingFragment fragment;

    RecordStateCallback(StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onResult(final HttpResult result) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.resultCode == 200) {
                    // Update the switch with the recording state returned by the camera.
                    try {
                        boolean enabled = ((String) ((Map) result.data).get("enable")).equalsIgnoreCase("1");
                        // The listener is detached around setChecked, so showing the camera's
                        // state does not trigger checkChangeListener and send another request.
                        fragment.recordSwitch.setOnCheckedChangeListener(null);
                        fragment.recordSwitch.setChecked(enabled);
                        fragment.recordSwitch.setOnCheckedChangeListener(fragment.checkChangeListener);
                        // Re-enables the switch that checkChangeListener locked before sending.
                        fragment.recordSwitch.setEnabled(true);
                        fragment.recordSwitch.setClickable(true);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fragment.dismissProgress();
            }
        });
    }
}
