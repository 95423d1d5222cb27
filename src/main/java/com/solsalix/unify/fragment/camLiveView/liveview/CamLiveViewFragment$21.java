package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.media.ui.MediaView;

/**
 * Keeps a reference to the fragment and declares no callback methods of its own.
 */
final class CamLiveViewFragment$21 implements MediaView.SurfaceCallback {
    final CamLiveViewFragment this$0;

    CamLiveViewFragment$21(CamLiveViewFragment a_) {
        this.this$0 = a_;
    }
}
