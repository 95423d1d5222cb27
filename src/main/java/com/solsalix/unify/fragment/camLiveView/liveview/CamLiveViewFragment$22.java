package com.solsalix.unify.fragment.camLiveView.liveview;

import android.os.CountDownTimer;

final class CamLiveViewFragment$22 extends CountDownTimer {
    private int elapsedSeconds = 0;
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$22(CamLiveViewFragment a_) {
        // Runs for 180 s and ticks every 1 s.
        super(180000L, 1000L);
        this.this$0 = a_;
    }

    /**
     * Shows the seconds counted before this tick, so the first tick reads "  00:00". With
     * elapsedSeconds 75 the text is "  01:15". Within 180 s the minute never exceeds 3.
     */
    public final void onTick(long millisUntilFinished) {
        this.this$0.elapsedTime = this.elapsedSeconds;
        int second = ((int) this.this$0.elapsedTime) % 60;
        int minute = ((int) this.this$0.elapsedTime) / 60;
        if (minute <= 0) {
            minute = 0;
        } else if (minute <= 1 || minute >= 60) {
            if (minute >= 60) {
                minute %= 60;
            }
        } else {
            minute %= 60;
        }
        this.this$0.setControlsEnabled(false);
        this.this$0.dateText.setText(String.format("  %02d:%02d", new Object[]{Integer.valueOf(minute), Integer.valueOf(second)}));
        this.elapsedSeconds++;
    }

    /**
     * Recording stops when the 180 s limit is reached, and the user is then alerted.
     */
    public final void onFinish() {
        this.this$0.stopRecord();
        this.this$0.showOverRecordingAlert();
    }
}
