package com.solsalix.unify.fragment.policy;

import android.text.TextUtils;

import com.drarano.omna.R;
import com.solsalix.unify.util.DeviceUtils;

/**
 * Fills in the firmware row.
 */
final class DeviceInfoFragment$6 implements Runnable {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$6(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        final boolean upToDate = DeviceUtils.isUpToDate(this.this$0.deviceItem.latestFwVersion, this.this$0.deviceItem.currentFwVersion);
        // Same comparison with the fixed version "1.04" in place of the latest one. The Auto label
        // depends on it.
        final boolean versionAtLeast = DeviceUtils.isUpToDate("1.04", this.this$0.deviceItem.currentFwVersion);
        // -16777216 is 0xFF000000, opaque black.
        this.this$0.firmwareUpgradeTitle.setTextColor(-16777216);
        this.this$0.firmwareUpgradeRow.setVisibility(0);
        this.this$0.firmwareUpgradeLoading.setVisibility(8);
        this.this$0.firmwareImage.setVisibility(0);
        // An empty current version shows a format error, and the row stays not clickable.
        if (TextUtils.isEmpty((CharSequence)this.this$0.deviceItem.currentFwVersion)) {
            this.this$0.firmwareText.setText((CharSequence)this.this$0.getString(R.string.format_error));
        }
        else {
            this.this$0.firmwareUpgradeLayout.setClickable(true);
            // Precedence: Auto (flag plus version check), then Available, then Up to date.
            if (this.this$0.settingsChanged && versionAtLeast) {
                this.this$0.firmwareText.setText(R.string.item_auto);
            }
            else if (!upToDate) {
                this.this$0.firmwareText.setText(R.string.info_available);
            }
            else {
                this.this$0.firmwareText.setText(R.string.info_up_to_date);
            }
        }
    }
}
