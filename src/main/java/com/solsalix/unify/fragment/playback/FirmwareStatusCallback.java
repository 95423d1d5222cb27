/*
 * Receives the firmware status that initSession requests on local connections. On success it
 * copies the current and latest versions into device and into cameraData.uiCallback, stores
 * cameraData back under "id_camera_data", then continues on the UI thread with the SD status
 * request. On failure it logs and requests SD status directly, so the listing goes ahead either
 * way.
 */
package com.solsalix.unify.fragment.playback;

import android.util.Log;

import com.drarano.router.hnap.HnapClient;
import com.drarano.router.hnap.data.FirmwareStatus;

final class FirmwareStatusCallback implements HnapClient.ResultCallback {
    final CalendarFragment calendarFragment;
    FirmwareStatusCallback(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void onSuccess(Object result) {
        FirmwareStatus status = (FirmwareStatus) result;
        calendarFragment.device.currentFirmwareVersion = status.CurrentFWVersion;
        calendarFragment.device.latestFirmwareVersion = status.LatestFWVersion;
        calendarFragment.cameraData.currentDevice = calendarFragment.device;
        calendarFragment.cameraData.uiCallback.region = status.CurrentFWVersion;
        calendarFragment.cameraData.uiCallback.comment = status.LatestFWVersion;
        calendarFragment.putValue("id_camera_data", calendarFragment.cameraData);
        calendarFragment.getActivity().runOnUiThread(new FirmwareStatusRefreshRunnable(this));
    }

    @Override
    public final void onFailure(String errorMessage) {
        Log.e("CalendarFragment", "get device fw status fail : " + errorMessage);
        calendarFragment.subscribeSdStatus();
    }
}
