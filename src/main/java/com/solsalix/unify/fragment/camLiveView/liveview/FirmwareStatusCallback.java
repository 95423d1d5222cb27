/*
 * Handles the HNAP firmware status reply: on success it copies the current and latest firmware
 * versions into the fragment's camera and stores the camera info under "id_camera_data". It then
 * posts FirmwareRefreshRunnable so checkFirmwareUpgrade runs on the UI thread; on failure it only
 * logs.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.app.Activity;
import android.util.Log;

import com.drarano.router.hnap.HnapClient;
import com.drarano.router.hnap.data.FirmwareStatus;

/**
 * Callback for firmware status query.
 */
final class FirmwareStatusCallback implements HnapClient.ResultCallback {

    final CamLiveViewFragment fragment;

    FirmwareStatusCallback(CamLiveViewFragment cam) {
        fragment = cam;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Any result that is not a FirmwareStatus throws ClassCastException here.
        FirmwareStatus firmwareStatus = (FirmwareStatus) obj;
        fragment.camera.currentFirmwareVersion = firmwareStatus.CurrentFWVersion;
        fragment.camera.latestFirmwareVersion = firmwareStatus.LatestFWVersion;
        fragment.cameraInfo.currentDevice = fragment.camera;
        fragment.putValue("id_camera_data", fragment.cameraInfo);
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so the data is still stored but no UI check runs.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new FirmwareRefreshRunnable(this));
    }

    @Override
    public final void onFailure(String errorResponse) {
        Log.e(CamLiveViewFragment.TAG, "get device fw status fail : " + errorResponse);
    }
}
