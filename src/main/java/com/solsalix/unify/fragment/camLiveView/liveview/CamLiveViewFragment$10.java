package com.solsalix.unify.fragment.camLiveView.liveview;

final class CamLiveViewFragment$10 implements Runnable {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$10(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }

    public void run() {
        this.this$0.setBottomBarVisible(false);
    }
}
