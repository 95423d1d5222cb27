package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import com.drarano.audio.buffer.FeedListener;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.DisplayModeController;
import com.drarano.framework.camera.control.NightModeController;
import com.drarano.framework.camera.control.WhiteLightController;
import com.drarano.framework.camera.control.WirelessController;
import com.drarano.framework.log.Logger;
import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.nusp.NuspClient;
import com.drarano.framework.nusp.NuspRequest;
import com.drarano.framework.nusp.NvrSession;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.profile.ProfileSettings;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.stream.RtspSessionController;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.LullabyPanel;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx implements View.OnClickListener, FeedListener, EventListener2, TunnelListener,
        DeviceManager.DeviceListener, SolsalixCamPlayer.CamPlayerListener, PlayerListener {

    protected static final class CountDownState {

        public static final int HIDDEN = 1;
        public static final int SHOWN = 2;

        private static final int[] STATES = new int[]{HIDDEN, SHOWN};

        protected CountDownState() {
        }

        public static int[] getStates() {
            // Returns a copy so that callers cannot rewrite the shared order that handleMessage
            // relies on.
            return STATES.clone();
        }
    }

    protected static final class CountDownHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep the fragment alive. Once the fragment
         * has been collected, get() returns null and the message is dropped.
         */
        private final WeakReference<CamLiveViewFragment> activityRef;

        public CountDownHandler(CamLiveViewFragment activity) {
            activityRef = new WeakReference<CamLiveViewFragment>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                CamLiveViewFragment activity = activityRef.get();
                if (activity != null) {
                    // msg.what is used as an index into the state table, so 0 means HIDDEN and 1
                    // means SHOWN. Any other value throws inside the try and is only logged.
                    switch (CountDownState.getStates()[msg.what]) {
                        case CountDownState.SHOWN:
                            break;
                        case CountDownState.HIDDEN:
                            activity.countdownPanel.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "mCountDownHandler", "Exception: " + e.getMessage());
            }
            // This runs after the try/catch, so the base handler still sees every message, even
            // when the lookup above has thrown.
            super.handleMessage(msg);
        }
    }

    private final class CurveAnimationListener implements
            Animation.AnimationListener {
        private CurveAnimationListener() {
        }

        @Override
        public final void onAnimationEnd(Animation paramAnimation) {
            // Hides the curved line once its animation finishes.
            coverView.setShowCuvredLine(false);
        }

        @Override
        public final void onAnimationStart(Animation paramAnimation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }
    }

    private final class WaitTimeoutListener implements DialogActions.Action {
        private WaitTimeoutListener() {
        }

        @Override
        public final void run2() {
            // Reports the wait-view timeout through the message handler with what 0.
            messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
        }
    }

    static String TAG = "CamLiveview";

    protected final ActionHandler audioHandler;
    // Camera settings
    private int resolutionMode = 1;
    protected DeviceInfo camera;
    protected GlobalState cameraInfo;
    protected PlaybackState cameraInfo2;
    protected CameraManager cameraControl;
    // all of these must be set before the PTZ action is sent
    boolean ptzSupportChecked, ptzPresetsLoaded;
    /**
     * These flags complete the set checked by sendPtzActionIfReady.
     */
    boolean cameraReady, ptzHomeLoaded, ptzModeLoaded;

    // XML element
    protected LinearLayout resolutionLayout;
    protected ViewFlipper viewFlipper;
    protected ListView listView;
    protected LinearLayout tutorialLayout;
    protected RelativeLayout arrowLayout;
    protected RelativeLayout middleLayout;
    protected LullabyPanel lullabyPanel = null;
    protected ImageView imgSound;
    protected ImageView cameraIconA;
    protected ImageView cameraIconB;
    protected ImageView cameraIconC;
    protected ImageView cameraIconD;
    protected ImageView imgPtzPreset;
    protected ImageView imgTalkie;
    protected ImageView downArrow;
    protected ImageView fisheyeIcon;
    protected ImageView imgToolbarFullscreen;
    protected ImageView imgInfo;
    protected ImageView fullscreenImage;
    protected ImageButton resolution240Button;
    protected ImageButton resolution480Button;
    protected ImageButton resolution720Button;
    protected ImageButton resolution1080Button;
    protected ImageButton ptzGestureButton;
    protected ImageButton ptzArrowButton;
    protected ImageButton nightModeAutoButton;
    protected ImageButton nightModeOnButton;
    protected ImageButton nightModeOffButton;
    protected ImageButton whiteLightAutoButton;
    protected ImageButton whiteLightOnButton;
    protected ImageButton whiteLightOffButton;
    protected ImageButton fisheye1oButton;
    protected ImageButton fisheye1rButton;
    protected ImageButton fisheye2pButton;
    protected ImageButton fisheye1o3rButton;
    protected ImageButton fisheye4rButton;

    // extend element
    protected SharedPreferences prefs;
    protected boolean resolutionChangePending = false;
    protected boolean controlsVisible = true;
    protected boolean waitView = false;
    // Handlers
    protected Handler hideHandler;
    protected Runnable hideRunnable;

    /**
     * 解析度按鈕狀態切換與背景圖片切換
     */
    private void updateResolutionButtons(DeviceSpec.CameraEvent cameraEvent) {
        // A null resolution is drawn as 240p.
        if (cameraEvent == null) {
            cameraEvent = DeviceSpec.CameraEvent.P240;
        }
        switch (cameraEvent) {
            case P240:
                resolution240Button.setSelected(true);
                resolution480Button.setSelected(false);
                resolution720Button.setSelected(false);
                resolution1080Button.setSelected(false);

                // resolutionMode 1 shows numeric labels. Any other value shows the clear and
                // smooth labels for 240 and 480, while 720 and 1080 always show numeric labels.
                if (resolutionMode == 1) {
                    cameraIconB.setBackgroundResource(R.drawable.btn_resolution_240);
                } else {
                    cameraIconB.setBackgroundResource(R.drawable.btn_resolution_clear);
                }
                break;
            case P480:
                resolution240Button.setSelected(false);
                resolution480Button.setSelected(true);
                resolution720Button.setSelected(false);
                resolution1080Button.setSelected(false);
                if (resolutionMode == 1) {
                    cameraIconB.setBackgroundResource(R.drawable.btn_resolution_480);
                } else {
                    cameraIconB.setBackgroundResource(R.drawable.btn_resolution_smooth);
                }
                break;
            case P720:
                resolution240Button.setSelected(false);
                resolution480Button.setSelected(false);
                resolution720Button.setSelected(true);
                resolution1080Button.setSelected(false);
                cameraIconB.setBackgroundResource(R.drawable.btn_resolution_720);
                break;
            case P1080:
                resolution240Button.setSelected(false);
                resolution480Button.setSelected(false);
                resolution720Button.setSelected(false);
                resolution1080Button.setSelected(true);
                cameraIconB.setBackgroundResource(R.drawable.btn_resolution_1080);
                break;
            default:
                break;
        }
    }


    /**
     * 設置解析度
     *
     * @param paramCameraEvent 解析度
     */
    protected final void setResolution(DeviceSpec.CameraEvent paramCameraEvent) {
        // Clicks are ignored entirely while the camera info is refreshing.
        if (!cameraInfo.refreshing) {
            updateResolutionButtons(paramCameraEvent);
            // On the change path the controls stay disabled here, and this method does not
            // re-enable them.
            setControlsEnabled(false);
            hideAllPanels();
            scheduleAutoHide();
            // A null current resolution is treated as no change, and only the controls are
            // re-enabled.
            if (camera.resolution != null && camera.resolution != paramCameraEvent) {
                // 點選新的解析度時, 有做變更解析度功能
                camera.resolution = paramCameraEvent;
                pausePlayer(false);
                resolutionChangePending = true;
                applyResolutionChange();
            } else {
                // 沒做變更, 則將liveView控制列重新enable
                setControlsEnabled(true);
            }
        }
    }

    private void updatePtzModeButtons() {
        // With the default of false, gesture mode is selected.
        boolean arrowMode = prefs.getBoolean("arrowmode", false);
        if (arrowMode) {
            ptzGestureButton.setSelected(false);
            ptzArrowButton.setSelected(true);
            cameraIconD.setBackgroundResource(R.drawable.btn_ptzmode_arrow);
            // Arrow mode disables the preset button, and gesture mode enables it.
            setArrowModeEnabled(false);
        } else {
            ptzGestureButton.setSelected(true);
            ptzArrowButton.setSelected(false);
            cameraIconD.setBackgroundResource(R.drawable.btn_ptzmode_gesture);
            setArrowModeEnabled(true);
        }
    }

    protected final void goToPtzHome() {
        try {
            // request the home position unless a center preset is already stored
            int i = 1;
            final String presetCenter = getString(R.string.ptz_preset_center);
            if (camera.ptzSettings.presets.size() != 0) {
                Iterator<ProfileSettings> itr = camera.ptzSettings.presets.iterator();
                while (itr.hasNext()) {
                    ProfileSettings next = itr.next();
                    // Presets are matched by their codec field against the localized center name.
                    // Calling equals on the name tolerates a null codec.
                    if (presetCenter.equals(next.codec)) {
                        i = 0;
                        break;
                    }
                }
            }
            if (i != 0) {
                CameraManager localCameraControl = cameraControl;
                WirelessController.PositionCallback infoCallback = new WirelessController.PositionCallback() {
                    @Override
                    public final void onPosition(int paramInt1, int paramInt2) {
                        ProfileSettings restoreItem = new ProfileSettings();
                        restoreItem.codec = presetCenter;
                        restoreItem.width = paramInt1;
                        restoreItem.height = paramInt2;
                        // The home position is cached as a center preset, with x in width and y in
                        // height. Later calls find it and skip the request.
                        camera.ptzSettings.presets.add(restoreItem);
                        // This is one of the readiness steps, so it retries the PTZ action gate
                        // once the position arrives.
                        sendPtzActionIfReady();
                    }
                };
                WirelessController controller = WirelessController.getInstance();
                controller.setRequestConfig(localCameraControl.requestConfig);
                controller.setResponseListener(CameraManager.OP_PTZ_HOME, localCameraControl.responseListener);
                controller = WirelessController.getInstance();
                new WirelessController.HomePositionThread(controller, infoCallback).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "getPtzHome", "Exception: " + e.getMessage());
        }
    }

    protected final void sendPtzActionIfReady() {
        // All five flags must be true before the PTZ action is posted. Each loader calls this, so
        // whichever finishes last triggers the action. Every call made after that point posts it
        // again.
        if (cameraReady && ptzHomeLoaded && ptzModeLoaded && ptzSupportChecked && ptzPresetsLoaded) {
            audioHandler.sendMessage(audioHandler.obtainMessage(48, EventType.PTZ_ACTION));
        }
    }

    protected final void setControlPanelVisible(boolean controlPanelVisible) {
        if (controlPanelVisible) {
            arrowLayout.setVisibility(View.VISIBLE);

        } else {
            arrowLayout.setVisibility(View.GONE);
        }
    }

    private void performPTZAction(int paramInt) {
        // Drops the pending hide before scheduling again, so each PTZ move restarts the auto-hide
        // delay.
        hideHandler.removeCallbacks(hideRunnable);
        scheduleAutoHide();
        // DIRECT cameras are moved through cameraControl and RELAY cameras through the NVR
        // session. Any other status does nothing beyond rescheduling the hide.
        if (camera.status == DeviceSpec.CameraStatus.DIRECT) {
            cameraControl.movePtz(paramInt, new WirelessController.WirelessCallback() {
                @Override
                public final void onResult(final boolean paramBoolean) {
                    if (!paramBoolean) {
                        Logger.debug(TAG, "changePTZAction", "PTZ_ACTION_FAIL!!!");
                    }
                }
            });
        } else if (camera.status == DeviceSpec.CameraStatus.RELAY) {
            String s = "";
            // paramInt is 1-based. A value of 0, or one past the end of the map, throws here, and
            // nothing in this method catches it.
            switch (LiveViewSwitchMaps.ptzDirectionMap[paramInt - 1]) {
                case 1:
                    s = "UpLeft";
                    break;
                case 2:
                    s = "PanLeft";
                    break;
                case 3:
                    s = "TiltUp";
                    break;
                case 4:
                    s = "UpRight";
                    break;
                case 5:
                    s = "Home";
                    break;
                case 6:
                    s = "PanRight";
                    break;
                case 7:
                    s = "DownLeft";
                    break;
                case 8:
                    s = "TiltDown";
                    break;
                case 9:
                    s = "DownRight";
                    break;
                default:
                    break;
            }
            NvrSession session = RtspSessionController.getInstance().session;
            ChannelConfig channel = session.channel;
            String sessionNumber = session.sessionNumber;
            NuspClient client = session.client;
            Logger.debug(client.tag, "performPTZAction", "performPTZAction = " + s);
            NuspRequest request = new NuspRequest();
            request.method = "PTZCONTROL";
            // Post-increments the client's shared counter, so each request carries the next
            // sequence number. For example, if sequence is 5, this request sends CSeq 5 and leaves
            // the counter at 6.
            request.addHeader("CSeq", Integer.toString(client.sequence++));
            request.addHeader("User-Session-No", sessionNumber);
            request.addHeader("Control", s);
            client.channel = channel;
            // For example, a channelId of 2 produces baseUrl + "live#2".
            String url = client.baseUrl + "live#" + channel.channelId;
            // The request thread is created as an inner instance of this client and replaces the
            // client's current requestThread reference.
            client.requestThread = client.new RequestThread(4, url, client.serverAddress, request, client.responseHandler);
            client.requestThread.start();
        }
    }

    /**
     * 切換底部bar 的顯示於隱藏
     */
    protected void setBottomBarVisible(boolean bottomBarVisible) {
        if (bottomBarVisible) {
            tutorialLayout.setVisibility(View.VISIBLE);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tutorialLayout.setVisibility(View.GONE);
                }
            }, 3000L);
        } else {
            tutorialLayout.setVisibility(View.GONE);
        }
    }

    protected final void updateNightModeButtons(int paramInt) {
        switch (paramInt) {
            // Both -1 and 10 clear every selection and show the problem icon. Values outside -1,
            // 1–3 and 10 leave the visuals unchanged, but the controls are still re-enabled below.
            case -1:
            case 10:
                nightModeAutoButton.setSelected(false);
                nightModeOnButton.setSelected(false);
                nightModeOffButton.setSelected(false);
                downArrow.setBackgroundResource(R.drawable.btn_nightmode_problem);
                break;
            case 1:
                nightModeAutoButton.setSelected(false);
                nightModeOnButton.setSelected(true);
                nightModeOffButton.setSelected(false);
                downArrow.setBackgroundResource(R.drawable.btn_nightmode_on);
                break;
            case 2:
                nightModeAutoButton.setSelected(false);
                nightModeOnButton.setSelected(false);
                nightModeOffButton.setSelected(true);
                downArrow.setBackgroundResource(R.drawable.btn_nightmode_off);
                break;
            case 3:
                nightModeAutoButton.setSelected(true);
                nightModeOnButton.setSelected(false);
                nightModeOffButton.setSelected(false);
                downArrow.setBackgroundResource(R.drawable.btn_nightmode_auto);
                break;
            default:
                break;
        }
        setControlsEnabled(true);
    }

    private void setNightMode(final int nightMode) {
        // The buttons are updated first because updateNightModeButtons re-enables the controls at
        // its end. Disabling has to come after it, or the controls would stay enabled while the
        // change is in flight.
        updateNightModeButtons(nightMode);
        setControlsEnabled(false);
        hideAllPanels();
        scheduleAutoHide();
        // trackId holds the last known night mode. When the camera already reports the requested
        // mode, no request is sent and the same message is posted directly.
        if (cameraInfo2.trackId != nightMode) {
            cameraControl.changeNightMode(nightMode, new NightModeController.NightModeCallback() {
                @Override
                public final void onNightModeChanged(int paramInt) {
                    // Stores the mode the camera reports back, which is not necessarily the one
                    // requested, and posts it with what = mode and obj = NIGHTMODE.
                    cameraInfo2.trackId = paramInt;
                    audioHandler.sendMessage(audioHandler.obtainMessage(paramInt, EventType.NIGHTMODE));
                }
            });
        } else {
            audioHandler.sendMessage(audioHandler.obtainMessage(nightMode, EventType.NIGHTMODE));
        }
    }

    protected final void updateFisheyeButtons(int paramInt) {
        switch (paramInt) {
            // Both -1 and 10 clear every selection and show the problem icon. Values outside -1,
            // 1–6 and 10 leave the visuals unchanged, but the controls are still re-enabled below.
            case -1:
            case 10:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                fisheyeIcon.setBackgroundResource(R.drawable.btn_fisheye_problem);
                break;
            case 1:
                fisheye1oButton.setSelected(true);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                fisheyeIcon.setBackgroundResource(R.drawable.btn_fisheye_1o);
                break;
            case 2:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(true);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                fisheyeIcon.setBackgroundResource(R.drawable.btn_fisheye_1r);
                break;
            case 3:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(true);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                fisheyeIcon.setBackgroundResource(R.drawable.btn_fisheye_2p);
                // Modes 3 and 6 share fisheye2pButton and swap its background. Other modes leave
                // whichever background was set last.
                fisheye2pButton.setBackgroundResource(R.drawable.btn_fisheye_sub_2p);
                break;
            case 4:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(true);
                fisheye4rButton.setSelected(false);
                fisheyeIcon.setBackgroundResource(R.drawable.btn_fisheye_1o3r);
                break;
            case 5:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(true);
                fisheyeIcon.setBackgroundResource(R.drawable.btn_fisheye_4r);
                break;
            case 6:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(true);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                fisheyeIcon.setBackgroundResource(R.drawable.btn_fisheye_1p2r);
                fisheye2pButton.setBackgroundResource(R.drawable.btn_fisheye_sub_1p2r);
                break;
            default:
                break;
        }
        setControlsEnabled(true);
    }

    private void setViewMode(final int viewMode) {
        // Same order as setNightMode: updateFisheyeButtons re-enables the controls, so the disable
        // call must follow it.
        updateFisheyeButtons(viewMode);
        setControlsEnabled(false);
        hideAllPanels();
        scheduleAutoHide();
        // sessionId2 holds the last known view mode. An equal value skips the camera request.
        if (cameraInfo2.sessionId2 != viewMode) {
            CameraManager localCameraControl = cameraControl;
            DisplayModeController.DisplayModeCallback callback = new DisplayModeController.DisplayModeCallback() {
                @Override
                public final void onViewModeChanged(int paramInt) {
                    cameraInfo2.sessionId2 = paramInt;
                    audioHandler.sendMessage(audioHandler.obtainMessage(paramInt, EventType.VIEWMODE));
                }
            };
            localCameraControl.changeViewMode(viewMode, callback);
        } else {
            audioHandler.sendMessage(audioHandler.obtainMessage(viewMode, EventType.VIEWMODE));
        }
    }

    protected final void updateWhiteLightButtons(int paramInt) {
        switch (paramInt) {
            // Both -1 and 10 clear every selection and show the problem icon. Values outside -1,
            // 1–3 and 10 leave the visuals unchanged, but the controls are still re-enabled below.
            case -1:
            case 10:
                whiteLightAutoButton.setSelected(false);
                whiteLightOnButton.setSelected(false);
                whiteLightOffButton.setSelected(false);
                imgToolbarFullscreen.setBackgroundResource(R.drawable.btn_whitelight_problem);
                break;
            case 1:
                whiteLightAutoButton.setSelected(false);
                whiteLightOnButton.setSelected(true);
                whiteLightOffButton.setSelected(false);
                imgToolbarFullscreen.setBackgroundResource(R.drawable.btn_whitelight_on);
                break;
            case 2:
                whiteLightAutoButton.setSelected(false);
                whiteLightOnButton.setSelected(false);
                whiteLightOffButton.setSelected(true);
                imgToolbarFullscreen.setBackgroundResource(R.drawable.btn_whitelight_off);
                break;
            case 3:
                whiteLightAutoButton.setSelected(true);
                whiteLightOnButton.setSelected(false);
                whiteLightOffButton.setSelected(false);
                imgToolbarFullscreen.setBackgroundResource(R.drawable.btn_whitelight_auto);
                break;
            default:
                break;
        }
        setControlsEnabled(true);
    }

    /**
     * 設置cameraIcon背景，和Foreground subIcon 顯示在Preview畫面
     */
    protected final void setWhiteLightFocus(int setWhiteLightViewMode) {
        // Modes outside 1–3 leave the preview icons unchanged.
        switch (setWhiteLightViewMode) {
            case 1:
                setChildImageResource(1005, R.drawable.liveview_whitelight_on_focus);
                updateChildViews(2050, R.drawable.liveview_sub_whitelight_on_focus, -1);
                break;
            case 2:
                setChildImageResource(1005, R.drawable.liveview_whitelight_off_focus);
                updateChildViews(2051, R.drawable.liveview_sub_whitelight_off_focus, -1);
                break;
            case 3:
                setChildImageResource(1005, R.drawable.liveview_whitelight_auto_focus);
                updateChildViews(2052, R.drawable.liveview_sub_whitelight_auto_focus, -1);
                break;
            default:
                break;
        }
    }

    protected final void setWhiteLight(final int mode) {
        // Same order as setNightMode: the button update re-enables the controls, so they are
        // disabled afterwards.
        updateWhiteLightButtons(mode);
        setControlsEnabled(false);
        hideAllPanels();
        scheduleAutoHide();
        // offset holds the last known white-light mode. An equal value skips the camera request.
        if (cameraInfo2.offset != mode) {
            final CameraManager cameraControl = this.cameraControl;
            final WhiteLightController.WhiteLightCallback paramCallback = new WhiteLightController.WhiteLightCallback() {
                @Override
                public final void onWhiteLightChanged(int paramInt) {
                    cameraInfo2.offset = paramInt;
                    audioHandler.sendMessage(audioHandler.obtainMessage(paramInt, EventType.WHITELIGHT));
                }
            };
            WhiteLightController controller = WhiteLightController.getInstance();
            controller.setRequestConfig(cameraControl.requestConfig);
            // Points the shared controller at this camera's request config and response listener
            // before the command is sent.
            controller.setResponseListener(CameraManager.OP_WHITE_LIGHT, cameraControl.responseListener);
            controller = WhiteLightController.getInstance();
            String cmd = null;
            // Mode 1 turns the light on in active mode, 2 turns it off, and 3 turns it on in auto
            // mode.
            switch (mode) {
                case 1:
                    cmd = "/config/light_ctrl.cgi?action=on&mode=active";
                    break;
                case 2:
                    cmd = "/config/light_ctrl.cgi?action=off&mode=none";
                    break;
                case 3:
                    cmd = "/config/light_ctrl.cgi?action=on&mode=auto";
                    break;
                default:
                    break;
            }
            controller.sendCommand(cmd, paramCallback);
        } else {
            audioHandler.sendMessage(audioHandler.obtainMessage(mode, EventType.WHITELIGHT));
        }
    }

    protected final void stopStreaming() {
        // Only disables the session check when a camera manager exists.
        if (cameraControl != null) {
            CameraManager.disableSessionCheck();
        }
    }

    /**
     * 設置支開enable按鈕
     */
    protected final void setControlsEnabled(boolean enabled) {
        // An alpha of 102 out of 255 draws a disabled icon at 40% opacity, while 255 draws it
        // fully opaque.
        imgSound.getBackground().setAlpha(enabled ? 255 : 102);
        cameraIconA.getBackground().setAlpha(enabled ? 255 : 102);
        cameraIconB.getBackground().setAlpha(enabled ? 255 : 102);
        cameraIconC.getBackground().setAlpha(enabled ? 255 : 102);
        cameraIconD.getBackground().setAlpha(enabled ? 255 : 102);
        imgPtzPreset.getBackground().setAlpha(enabled ? 255 : 102);
        imgTalkie.getBackground().setAlpha(enabled ? 255 : 102);
        downArrow.getBackground().setAlpha(enabled ? 255 : 102);
        fisheyeIcon.getBackground().setAlpha(enabled ? 255 : 102);
        imgToolbarFullscreen.getBackground().setAlpha(enabled ? 255 : 102);
        fullscreenImage.getBackground().setAlpha(enabled ? 255 : 102);
        imgInfo.getBackground().setAlpha(enabled ? 255 : 102);

        imgSound.setEnabled(enabled);
        cameraIconA.setEnabled(enabled);
        cameraIconB.setEnabled(enabled);
        cameraIconC.setEnabled(enabled);
        cameraIconD.setEnabled(enabled);
        imgPtzPreset.setEnabled(enabled);
        imgTalkie.setEnabled(enabled);
        downArrow.setEnabled(enabled);
        fisheyeIcon.setEnabled(enabled);
        imgToolbarFullscreen.setEnabled(enabled);
        fullscreenImage.setEnabled(enabled);
        imgInfo.setEnabled(enabled);
        if (enabled) {
            if (camera != null) {
                List<?> list = camera.supportedResolutions;
                // When the camera supports only one resolution, the resolution icon stays dimmed
                // and disabled even when everything else is enabled.
                if (list != null && list.size() == 1) {
                    cameraIconB.getBackground().setAlpha(102);
                    cameraIconB.setEnabled(false);
                }
            }
            boolean arrowMode = prefs.getBoolean("arrowmode", false);
            // In arrow mode the preset button stays disabled after a general enable.
            if (arrowMode) {
                setArrowModeEnabled(false);
            }
        }
    }

    protected final void setArrowModeEnabled(boolean enabled) {
        imgPtzPreset.getBackground().setAlpha(enabled ? 255 : 102);
        imgPtzPreset.setEnabled(enabled);
    }

}
