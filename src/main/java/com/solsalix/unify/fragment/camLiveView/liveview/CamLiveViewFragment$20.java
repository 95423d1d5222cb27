package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.BabyCamStatusController;
import com.drarano.solsalix.core.EventType;

import java.util.Map;

final class CamLiveViewFragment$20 implements BabyCamStatusController.StatusCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$20(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * A null map is logged and dropped. Each key is handled on its own: a missing key changes
     * nothing and posts no message.
     */
    public final void onStatus(Map<String, String> resultMap) {
        if (resultMap == null) {
            Logger.error(CamLiveViewFragment.TAG, "updateBabyCamStatus", "return null");
            return;
        }
        String md1 = resultMap.get("md1");
        String audio_detected = resultMap.get("audio_detected");
        String temperature_detect_level = resultMap.get("td");
        String temp_Celsius = resultMap.get("tpC");
        String temp_Fahrenheit = resultMap.get("tpF");
        // Any md1 value other than "on" counts as no motion.
        if (md1 != null) {
            if (md1.equals("on")) {
                this.this$0.cameraInfo2.md1Motion = true;
            } else {
                this.this$0.cameraInfo2.md1Motion = false;
            }
            this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(128, EventType.BABY_STATUS));
        }
        if (audio_detected != null) {
            if (audio_detected.equals("on")) {
                this.this$0.cameraInfo2.audioDetected = true;
            } else {
                this.this$0.cameraInfo2.audioDetected = false;
            }
            this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(112, EventType.BABY_STATUS));
        }
        // Maps cold to -1, normal to 1 and hot to 2. Any other text maps to 0.
        if (temperature_detect_level != null) {
            if (temperature_detect_level.equals("cold")) {
                this.this$0.cameraInfo2.temperatureLevel = -1;
            } else if (temperature_detect_level.equals("normal")) {
                this.this$0.cameraInfo2.temperatureLevel = 1;
            } else if (temperature_detect_level.equals("hot")) {
                this.this$0.cameraInfo2.temperatureLevel = 2;
            } else {
                this.this$0.cameraInfo2.temperatureLevel = 0;
            }
            this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(144, EventType.BABY_STATUS));
        }
        // Both temperature texts are always stored, but only the one matching the current celsius
        // flag posts a refresh message.
        if (temp_Celsius != null) {
            this.this$0.cameraInfo2.tempCelsiusText = temp_Celsius;
            if (this.this$0.cameraInfo2.celsius) {
                this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(147, EventType.BABY_STATUS));
            }
        }
        if (temp_Fahrenheit != null) {
            this.this$0.cameraInfo2.tempFahrenheitText = temp_Fahrenheit;
            if (!this.this$0.cameraInfo2.celsius) {
                this.this$0.audioHandler.sendMessage(this.this$0.audioHandler.obtainMessage(148, EventType.BABY_STATUS));
            }
        }
    }
}
