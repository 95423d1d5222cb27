package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.WirelessController;
import com.drarano.framework.camera.control.WirelessController$4;
import com.drarano.solsalix.core.EventType;

final class CamLiveViewFragment$34 implements WirelessController.ConnectCallback {
    final CamLiveViewFragment this$0;

    /**
     * False results are ignored. On true, the singleton's request config and response listener are
     * set before the worker thread starts.
     */
    public final void onWirelessResult(boolean z) {
        if (z) {
            CameraManager cameraManager = this.this$0.cameraControl;
            String str =this. this$0.presetKey;
           WirelessController.PtzCallback ptzCallback = new WirelessController.PtzCallback() {
                // Only a successful PTZ result posts a message, with zero delay. Failure is only
                // printed.
                public void onPtzResult(boolean response) {

                    if (response) {
                        CamLiveViewFragment$34.this.this$0.audioHandler.sendMessageDelayed(CamLiveViewFragment$34.this.this$0.audioHandler.obtainMessage(256, EventType.PTZ_ACTION), 0);
                        System.out.println("Success");
                    } else {
                        System.out.println("fail");
                    }
                }
            };

            WirelessController.getInstance().setRequestConfig(cameraManager.requestConfig);
            WirelessController.getInstance().setResponseListener(CameraManager.operationCode93, cameraManager.responseListener);
            WirelessController wirelessController = WirelessController.getInstance();
            // The worker thread takes the preset key that was read when this result arrived.
            new WirelessController$4(wirelessController, str, ptzCallback).start();

        }



    }

    CamLiveViewFragment$34(CamLiveViewFragment camLiveViewFragment) {
        this.this$0 = camLiveViewFragment;
    }
}
