package com.solsalix.unify.fragment.policy;

import com.drarano.omna.R;

/**
 * Locks the audio, sound, night vision, view type, motion and time zone rows while their values
 * load.
 */
final class DeviceInfoFragment$15 implements Runnable {
    final DeviceInfoFragment this$0;
    final boolean val$visible;
    
    DeviceInfoFragment$15(final DeviceInfoFragment this$0, final boolean val$visible) {
        this.this$0 = this$0;
        this.val$visible = val$visible;
    }
    
    /**
     * 8 is View.GONE and 0 is View.VISIBLE. Each row is made unclickable, its title is grayed, and
     * its image and value are hidden.
     */
    @Override
    public final void run() {
        // Gray out the setting rows; show their loading indicators or hide the progress.
        try {
            this.this$0.audioSwitch.setEnabled(false);
            this.this$0.audioText.setTextColor(this.this$0.getResources().getColor(R.color.btn_grayout));
            this.this$0.soundDetectionLayout.setClickable(false);
            this.this$0.soundDetectionTitle.setTextColor(this.this$0.getResources().getColor(R.color.btn_grayout));
            this.this$0.soundImage.setVisibility(8);
            this.this$0.soundDetectionRow.setVisibility(8);
            this.this$0.nightVisionRow.setClickable(false);
            this.this$0.nightVisionTitle.setTextColor(this.this$0.getResources().getColor(R.color.btn_grayout));
            this.this$0.nightVisionImage.setVisibility(8);
            this.this$0.nightVisionRow.setVisibility(8);
            this.this$0.viewTypeRow.setClickable(false);
            this.this$0.viewTypeImage.setVisibility(8);
            this.this$0.viewTypeRow.setVisibility(8);
            this.this$0.viewTypeTitle.setTextColor(this.this$0.getResources().getColor(R.color.btn_grayout));
            this.this$0.motionDetectionLayout.setClickable(false);
            this.this$0.motionDetectionTitle.setTextColor(this.this$0.getResources().getColor(R.color.btn_grayout));
            this.this$0.motionImage.setVisibility(8);
            this.this$0.motionDetectionRow.setVisibility(8);
            this.this$0.timeZoneLayout.setClickable(false);
            this.this$0.timeZoneTitle.setTextColor(this.this$0.getResources().getColor(R.color.btn_grayout));
            this.this$0.timeZoneImage.setVisibility(8);
            this.this$0.timeZoneRow.setVisibility(8);
            // When visible is true, each row shows its own spinner and the shared progress stays
            // up. When it is false, the progress is dismissed and no spinners appear.
            if (this.val$visible) {
                this.this$0.motionLoading.setVisibility(0);
                this.this$0.viewTypeLoading.setVisibility(0);
                this.this$0.nightVisionLoading.setVisibility(0);
                this.this$0.soundLoading.setVisibility(0);
                this.this$0.timeZoneLoading.setVisibility(0);
                return;
            }
            this.this$0.dismissProgress();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
