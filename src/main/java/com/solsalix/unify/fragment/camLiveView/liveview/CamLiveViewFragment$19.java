package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.FirmwareController;

import java.util.Map;

final class CamLiveViewFragment$19 implements FirmwareController.FirmwareCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$19(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    /**
     * A null map is logged and ignored. A unit other than exactly "C" or "F", or no unit at all,
     * leaves the celsius flag unchanged.
     */
    public final void onTempDetection(Map<String, String> resultMap) {
        if (resultMap == null) {
            Logger.error(CamLiveViewFragment.TAG, "getTempDetection", "return null");
            return;
        }
        String unit = resultMap.get("unit");
        if (unit != null) {
            if (unit.equals("C")) {
                this.this$0.cameraInfo2.celsius = true;
            } else if (unit.equals("F")) {
                this.this$0.cameraInfo2.celsius = false;
            }
        }
    }
}
