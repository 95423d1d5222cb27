package com.solsalix.unify.fragment.policy;

import com.drarano.framework.camera.control.LightFrequencyController;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;

import java.util.Map;

/**
 * Handles the anti-flicker value read back from the camera.
 */
final class DeviceInfoFragment$10 implements LightFrequencyController.LightFrequencyCallback {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$10(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onResult(final Map<String, String> map) {
        // All view changes go through uiHandler.
        this.this$0.uiHandler.post((Runnable)new Runnable() {
            @Override
            public final void run() {
                // A null map leaves the anti-flicker controls gray and disabled.
                if (map != null) {
                    try {
                        DeviceInfoFragment$10.this.this$0.antiFlickerTitle.setTextColor(DeviceInfoFragment$10.this.this$0.getResources().getColor(R.color.black));
                        DeviceInfoFragment$10.this.this$0.flickerRadioGroup.setEnabled(true);
                        DeviceInfoFragment$10.this.this$0.flicker50HzButton.setEnabled(true);
                        DeviceInfoFragment$10.this.this$0.flicker60HzButton.setEnabled(true);
                        // "1" in any letter case selects 60 Hz and anything else selects 50 Hz. A
                        // missing key throws, is caught and logged, and leaves the controls
                        // enabled but unchecked.
                        final boolean equalsIgnoreCase = ((String)map.get(LightFrequencyController.lightFrequencyName)).equalsIgnoreCase("1");
                        DeviceInfoFragment$10.this.this$0.flicker50HzButton.setChecked(!equalsIgnoreCase);
                        DeviceInfoFragment$10.this.this$0.flicker60HzButton.setChecked(equalsIgnoreCase);
                        return;
                    }
                    catch (Exception ex) {
                        Logger.error("DeviceInfoFragment", "OnFlickerToolListener", "getAntiFlicker fail");
                    }
                }
            }
        });
    }
}
