package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.WirelessController;

final class CamLiveViewFragment$43 implements WirelessController.WirelessConfigCallback {

    final CamLiveViewFragment this$0;

    CamLiveViewFragment$43(CamLiveViewFragment camLiveViewFragment) {
        this.this$0 = camLiveViewFragment;
    }

    /**
     * Logs the outcome only and changes no fragment state on either result.
     */
    public void onConfigResult (boolean connsuccess) {
        if(connsuccess){
            System.out.println("getNewPtzPresetList-success");
        }else
        {
            System.out.println("getNewPtzPresetList-fail");
        }
    }
}
