package com.solsalix.unify.fragment.policy;

import android.util.Log;

import com.drarano.router.hnap.HnapApi;
import com.drarano.router.hnap.data.FirmwareStatus;

/**
 * Firmware status lookup.
 */
final class DeviceInfoFragment$3 implements HnapApi.ResultCallback {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$3(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        final FirmwareStatus firmwareStatus = (FirmwareStatus)o;
        this.this$0.deviceItem.currentFwVersion = firmwareStatus.CurrentFWVersion;
        this.this$0.deviceItem.latestFwVersion = firmwareStatus.LatestFWVersion;
        // Success and failure both continue to configureRouterTask unless a connection is pending.
        // A failed lookup therefore never blocks router configuration and leaves the old version
        // fields unchanged.
        if (!this.this$0.connectPending) {
            this.this$0.configureRouterTask(this.this$0.routerSettings);
        }
    }
    
    @Override
    public final void onFailure(final String s) {
        Log.e("DeviceInfoFragment", "get device fw fail : " + s);
        if (!this.this$0.connectPending) {
            this.this$0.configureRouterTask(this.this$0.routerSettings);
        }
    }
}
