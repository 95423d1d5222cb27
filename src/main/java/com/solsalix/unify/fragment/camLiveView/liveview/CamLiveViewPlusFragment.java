/*
 * Live view variant that uses its own layout, turns off the base firmware check and bottom bar
 * through empty overrides, and starts the live stream as soon as the base view exists. Each resume
 * keeps the screen on and locks the activity to sensor landscape. Its stopAll tears down in a
 * fixed order: the hide timer, player and media view, the device's registry entries, streaming,
 * then resources and listeners.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarano.connection.HandlerRegistry;
import com.drarano.connection.PlayerControllerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;

/**
 * Live view fragment that keeps the screen on and forces landscape orientation.
 */
@SuppressLint("ValidFragment")
public final class CamLiveViewPlusFragment extends CamLiveViewFragment {

    private static String TAG = "CamLiveviewPlus";

    public CamLiveViewPlusFragment(GlobalState model) {
        super(model);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cam_liveview;
    }

    /**
     * With this empty body, the call that FirmwareRefreshRunnable makes after a firmware status
     * reply does nothing in this variant.
     */
    @Override
    protected final void checkFirmwareUpgrade() {
        // No firmware check here
    }

    @Override
    protected final void setBottomBarVisible(boolean visible) {
        // No bottom bar here
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View createdView = super.onCreateView(inflater, container, savedInstanceState);

        // startLiveStream runs after the base view is created and before it is returned.
        startLiveStream();

        return createdView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        Logger.debug(TAG, "onResume", "start");

        getActivity().getWindow().addFlags(
            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // Sensor landscape lets the device switch between the two landscape directions but never
        // go to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    protected final void stopAll() {
        Logger.debug(TAG, "stopAll", "start");

        // The timer is nulled after cancel, so a second stopAll skips this block.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
            countDownRunning = false;
        }
        // The media view is released only when a player existed, and only after its playback has
        // stopped.
        if (camPlayer != null) {
            camPlayer.stopPlayback();
            if (mediaView != null) {
                mediaView.release();
            }
        }

        // Both registries are keyed by the camera's deviceId, so camera must be non-null here or
        // this throws.
        HandlerRegistry.getInstance().unregister(camera.deviceId);
        PlayerControllerRegistry.getInstance().unregister(camera.deviceId);

        if (audioPlayer != null) {
            audioPlayer = null;
        }

        ConfigManager.setDebugMode(false);
        // stopStreaming runs only when baby detection was on.
        if (babyDetectionOn) {
            stopStreaming();
        }

        releaseResources();

        // Removing this fragment as a listener stops further tunnel callbacks from reaching it
        // after teardown.
        if (tunnelManager != null) {
            tunnelManager.removeListener(this);
        }
        if (lullabyPanel != null) {
            lullabyPanel.release();
        }
    }
}
