package com.solsalix.unify.fragment.policy;

import com.drarano.framework.service.camera.setting.CameraSettingController;

/**
 * Camera setting callback that keeps a reference to the owning fragment.
 */
final class DeviceInfoFragment$13 implements CameraSettingController.Callback {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$13(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
}
