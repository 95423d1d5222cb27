package com.solsalix.unify.fragment.policy;

import android.util.Log;

import com.drarano.router.hnap.HnapApi;
import com.drarano.router.hnap.data.FirmwareAutoUpdate;

/**
 * Reads the firmware auto-update setting.
 */
final class DeviceInfoFragment$5 implements HnapApi.ResultCallback {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$5(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        Log.d("DeviceInfoFragment", "getFWAutoUpdate Success");
        final FirmwareAutoUpdate firmwareAutoUpdate = (FirmwareAutoUpdate)o;
        // settingsChanged holds the AutoUpdate flag, and the object is cached under
        // "id_firmware_auto_upgread".
        this.this$0.settingsChanged = firmwareAutoUpdate.AutoUpdate;
        this.this$0.putValue("id_firmware_auto_upgread", firmwareAutoUpdate);
        this.this$0.refreshFirmwareInfo();
    }
    
    @Override
    public final void onFailure(final String s) {
        Log.d("DeviceInfoFragment", "getFWAutoUpdate Fail = " + s);
        // Failure keeps the previous flag but still refreshes, so the firmware row leaves its
        // loading state.
        this.this$0.refreshFirmwareInfo();
    }
}
