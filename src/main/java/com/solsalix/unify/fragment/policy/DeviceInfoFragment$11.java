package com.solsalix.unify.fragment.policy;

import com.drarano.framework.camera.control.LightFrequencyController;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;

import java.util.Map;

/**
 * Handles the result of writing the anti-flicker value. It updates the controls the same way as
 * reading does.
 */
final class DeviceInfoFragment$11 implements LightFrequencyController.LightFrequencyCallback {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$11(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onResult(final Map<String, String> map) {
        this.this$0.uiHandler.post((Runnable)new Runnable() {
            @Override
            public final void run() {
                // The progress is dismissed exactly once on every path. The finally block covers
                // success and failure, and the call after this block covers a null map.
                if (map != null) {
                    try {
                        DeviceInfoFragment$11.this.this$0.antiFlickerTitle.setTextColor(DeviceInfoFragment$11.this.this$0.getResources().getColor(R.color.black));
                        DeviceInfoFragment$11.this.this$0.flickerRadioGroup.setEnabled(true);
                        DeviceInfoFragment$11.this.this$0.flicker50HzButton.setEnabled(true);
                        DeviceInfoFragment$11.this.this$0.flicker60HzButton.setEnabled(true);
                        // "1" in any letter case selects 60 Hz. Any other value selects 50 Hz.
                        final boolean equalsIgnoreCase = ((String)map.get(LightFrequencyController.lightFrequencyName)).equalsIgnoreCase("1");
                        DeviceInfoFragment$11.this.this$0.flicker50HzButton.setChecked(!equalsIgnoreCase);
                        DeviceInfoFragment$11.this.this$0.flicker60HzButton.setChecked(equalsIgnoreCase);
                        return;
                    }
                    catch (Exception ex) {
                        Logger.error("DeviceInfoFragment", "OnFlickerToolListener", "setAntiFlicker fail");
                        return;
                    }
                    finally {
                        DeviceInfoFragment$11.this.this$0.dismissProgress();
                    }
                }
                DeviceInfoFragment$11.this.this$0.dismissProgress();
            }
        });
    }
}
