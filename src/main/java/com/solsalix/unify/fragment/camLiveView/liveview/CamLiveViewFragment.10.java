package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.drarano.audio.CallbackRelay;
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.BabyCamStatusController;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.LightController;
import com.drarano.framework.camera.control.TalkController;
import com.drarano.framework.camera.control.WirelessController;
import com.drarano.framework.camera.http.HttpConnection;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.camera.model.PtzPreset;
import com.drarano.framework.openapi.CameraEventListener;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogTimer;
import com.drarano.framework.ui.dialog.WaitDialog;
import com.drarano.connection.PlayerController;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CoverView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import com.solsalix.unify.fragment.camLiveView.common.LiveViewConfig;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This fragment drives one camera's live view. Player, camera, audio, tunnel and device callbacks
 * arrive here and are mostly forwarded as messages to messageHandler or featureHandler, where the
 * message's what carries a count or error code and obj carries the EventType.
 */
@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx
    implements View.OnClickListener, AudioFeed.FeedListener, CameraEventListener, TunnelListener,
    DeviceManager.DeviceListener, SolsalixCamPlayer.PlayerCallback, PlayerListener {
    private final class CurveAnimationListener implements Animation.AnimationListener {

        @Override
        public final void onAnimationEnd(Animation animation) {
            // The curved guide line is hidden only when the animation ends. Start and repeat need
            // no action.
            coverView.setShowCuvredLine(false);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    private final class WaitTimeoutListener implements DialogTimer.OnTimeoutListener {

        @Override
        public final void onTimeout() {
            // The timeout is routed through messageHandler as WaitView_Timeout with what 0, so it
            // is handled like any other queued event.
            messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
        }
    }

    static String TAG = "CamLiveview";
    protected static final class CountDownHandler extends Handler {
        /**
         * The handler holds the fragment weakly so queued messages do not keep it alive. Once the
         * fragment is collected, messages are silently dropped.
         */
        private final WeakReference<CamLiveViewFragment> activityRef;

        public CountDownHandler(CamLiveViewFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                final CamLiveViewFragment activity = activityRef.get();
                if (activity != null) {
                    // msg.what is an index into STATES, not a state value. Senders pass state
                    // minus one, so what 0 maps to HIDDEN (1) and what 1 maps to SHOWN (2). Any
                    // other what throws ArrayIndexOutOfBoundsException, which the catch below
                    // logs.
                    switch (CountDownState.getStates()[msg.what]) {
                        case HIDDEN:
                            activity.countdownPanel.setVisibility(View.INVISIBLE);
                            break;
                        case SHOWN:

                            break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "mCountDownHandler", "Exception: " + e.getMessage());
            }
            // super.handleMessage runs even when the fragment is gone or the lookup threw.
            super.handleMessage(msg);
        }
    }

    protected static final class CountDownState {
        public static final int HIDDEN = 1;

        public static final int SHOWN = HIDDEN + 1;

        /**
         * The order here must match the senders' "state - 1" convention. Reordering or inserting
         * entries changes which case a message reaches.
         */
        private static final int[] STATES = {HIDDEN, SHOWN,};

        /**
         * Retrieves a clone of the available states.
         *
         * @return A clone of the state array.
         */
        public static int[] getStates() {
            // A copy is returned so callers cannot reorder the shared table the handler indexes
            // into.
            return STATES.clone();
        }

        protected CountDownState() {
        }
    }

    protected ImageView previewImage;
    protected ImageView imgTalkie;
    protected ImageView statusImage;
    protected ImageView iconImage;
    protected TextView titleText;
    protected ImageButton toolButton;
    protected ImageButton optionButton;
    protected ImageButton modeButton;
    protected ImageButton controlButton;
    protected ImageButton extraButton;
    protected List<PtzPreset> presetList;
    protected SharedPreferences prefs;
    protected Button bottomRecordButton;
    protected Button btnRecordSmall;
    protected CuvedSilderView sliderBar;
    protected CoverView coverView;
    protected HorizontalScrollView presetScroller;
    protected ViewFlipper viewFlipper;
    protected RelativeLayout arrowLayout;
    protected LinearLayout tutorialLayout;
    protected LinearLayout menuLayout;
    protected LinearLayout bottomLayout;
    protected LinearLayout controlLayout;
    protected ListView listView;
    protected Handler uiHandler;
    protected Runnable postedRunnable;
    protected final MessageHandler messageHandler;
    protected final FeatureHandler featureHandler;
    protected final CountDownHandler countDownHandler;

    /**
     * This is kept false whenever hideTimer is cancelled and cleared.
     */
    protected boolean countDownRunning = false;

    protected boolean stopping = false;
    protected boolean userCancelled = false;
    protected boolean restartPending = false;
    protected boolean settingPending = false;
    protected boolean multiViewPending = false;
    protected boolean destroying = false;
    protected boolean audioEnabled = false;
    protected boolean talkStarting = false;
    protected boolean babyDetectionOn = false;
    protected boolean fullScreen = false;
    /**
     * The wait dialog.
     */
    protected WaitDialog waitDialog;

    /**
     * The alert dialog.
     */
    protected CustomDialog alertDialog;

    /**
     * The OK dialog.
     */
    protected CustomDialog okDialog;

    /**
     * The action bar config.
     */
    protected ActionBarConfig actionBarConfig = null;

    /**
     * This index is passed to cameraControl only in the baby-detection path of onCamPlay.
     */
    protected int presetIndex;

    /**
     * The control visibility flag.
     */
    protected boolean controlsVisible = true;

    /**
     * The landscape orientation flag.
     */
    protected boolean landscape = false;

    protected boolean isRecording = false;

    /**
     * The camera capabilities.
     */
    protected DeviceSpec.CameraSettings camControls;

    /**
     * The attached flag.
     */
    protected boolean attached = true;

    protected GlobalState cameraInfo;

    protected PlaybackState playbackState;

    /**
     * The camera.
     */
    protected DeviceInfo camera;

    /**
     * The device address.
     */
    protected String deviceAddress;

    /**
     * The camera control.
     */
    protected CameraManager cameraControl;

    /**
     * The player.
     */
    protected SolsalixCamPlayer camPlayer;

    protected PlayerController audioPlayer;

    protected CallbackRelay audioManager;


    /**
     * The hide timer.
     */
    protected CountDownTimer hideTimer;

    boolean ptzLimitLoaded;
    boolean ptzPositionLoaded;
    boolean ptzLimitReady;
    boolean ptzAutoReady;
    boolean ptzPositionReady;

    /**
     * The per-feature work runs only while the camera is PLAYING and not refreshing. The record
     * buttons and countdown are also skipped during a refresh, while the controls and cover circle
     * are always updated.
     */
    @Override
    public final void onCamPlay(DeviceInfo deviceInfo) {
        Logger.debug(TAG, "onCamPlay", "start");
        showWaitView(false, "");
        if ((camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING) && !cameraInfo.refreshing) {
            parseVideoProfiles(camera.videoProfiles);
            if (camControls.talk || camControls.talkFallback) {
                if (audioManager.session.talkState == AudioFeed.AudioState.P2T_TALKING) {
                    this.imgTalkie.setSelected(true);
                } else {
                    this.imgTalkie.setSelected(false);
                }
                if (camControls.talk || camControls.talkFallback
                                         || camera.isOnline()) {
                    // An attempts count of -1 means talk status has not been fetched yet, so it is
                    // queried. Any other count is forwarded as the message's what to
                    // featureHandler.
                    if (playbackState.talkAttempts != -1) {
                        featureHandler.sendMessage(
                            featureHandler.obtainMessage(playbackState.talkAttempts, EventType.DGTALKIE));
                        if ((playbackState.talkAttempts == 1) && (!audioManager.session.speakerOn)) {
                            audioManager.suppressed = false;
                        }
                    } else {
                        CameraManager manager = this.cameraControl;
                        TalkCallback callback = new TalkCallback(this);
                        TalkController.getInstance().setConnection(manager.connection);
                        TalkController.getInstance().setCgi(CameraManager.CGI_TALK, manager.credentials);
                        // makes sure the shared instance exists before the status query
                        TalkController.getInstance();
                        TalkController.queryStatus(callback);
                    }
                } else {
                    playbackState.talkAttempts = 10;
                    featureHandler.sendMessage(
                        featureHandler.obtainMessage(10, EventType.DGTALKIE));
                }
            }
            if (camControls.viewMode) {
                if (camControls.viewMode || camera.isOnline()) {
                    if (playbackState.viewModeAttempts != -1) {
                        featureHandler.sendMessage(
                            featureHandler.obtainMessage(playbackState.viewModeAttempts, EventType.VIEWMODE));
                    } else {
                        this.cameraControl.requestViewMode(new ViewModeCallback(this));
                        this.cameraControl.requestViewStatus(new ViewStatusCallback(this));
                    }
                } else {
                    playbackState.viewModeAttempts = 10;
                    featureHandler.sendMessage(
                        featureHandler.obtainMessage(10, EventType.VIEWMODE));
                }
            }
            if (camControls.nightMode) {
                if (camControls.nightMode || camera.isOnline()) {
                    if (playbackState.nightModeAttempts != -1) {
                        featureHandler.sendMessage(
                            featureHandler.obtainMessage(playbackState.nightModeAttempts, EventType.NIGHTMODE));
                    } else {
                        this.cameraControl.requestNightMode(new NightModeCallback(this));
                    }
                } else {
                    playbackState.nightModeAttempts = 10;
                    featureHandler.sendMessage(
                        featureHandler.obtainMessage(10, EventType.NIGHTMODE));
                }
            }
            if (!camControls.ptz) {
                prefs.edit().putBoolean("ptz_support", false);
            } else {
                prefs.edit().putBoolean("ptz_support", true);
                this.presetList = camera.ptz.presets;
                if (camControls.ptz || camera.isOnline()) {
                    // A pan or tilt of -1 means the position is unknown and must be queried.
                    // Otherwise the cached position counts as loaded at once.
                    if ((camera.ptz.panPos != -1) && (camera.ptz.tiltPos != -1)) {
                        this.ptzPositionReady = true;
                        this.ptzPositionLoaded = true;
                        // Position, auto-play and limits are marked ready independently, and each
                        // is followed by this call. Whichever becomes ready last sees the other
                        // flags already set.
                        sendPtzActionIfReady();
                    } else {
                        CameraManager manager = this.cameraControl;
                        PresetCallback callback = new PresetCallback(this);
                        // The position and limit queries both configure the same shared
                        // WirelessController instance. Each sets its own CGI, connection and
                        // session immediately before constructing its task.
                        WirelessController.getInstance().setConnection(manager.connection);
                        WirelessController.getInstance().setCgi(CameraManager.CGI_PTZ_POSITION, manager.credentials);
                        WirelessController.getInstance().session = manager.session;
                        WirelessController controller = WirelessController.getInstance();
                        new WirelessController.PresetTask(controller, callback).start();
                    }
                    if (!playbackState.autoPlay) {
                        this.cameraControl.requestPtzAutoPlay(new PtzCallback(this));
                    } else {
                        this.ptzAutoReady = true;
                        featureHandler.sendMessage(featureHandler.obtainMessage(16, EventType.PTZ_ACTION));
                        sendPtzActionIfReady();
                    }
                    // All four limits must be known to skip the query. A single -1 triggers a full
                    // limit fetch.
                    if ((camera.ptz.panMin != -1) && (camera.ptz.panMax != -1) && (camera.ptz.tiltMin != -1) && (camera.ptz.tiltMax != -1)) {
                        this.ptzLimitReady = true;
                        this.ptzLimitLoaded = true;
                        sendPtzActionIfReady();
                    } else {
                        CameraManager manager = this.cameraControl;
                        LimitCallback callback = new LimitCallback(this);
                        WirelessController.getInstance().setConnection(manager.connection);
                        WirelessController.getInstance().setCgi(CameraManager.CGI_PTZ_LIMIT, manager.credentials);
                        WirelessController.getInstance().session = manager.session;
                        WirelessController controller = WirelessController.getInstance();
                        new WirelessController.LimitTask(controller, callback).start();
                    }
                } else {
                    featureHandler.sendMessage(featureHandler.obtainMessage(80, EventType.PTZ_ACTION));
                }
                // The arrow-mode preference takes precedence. The tutorial is only considered when
                // arrow mode is off.
                if (prefs.getBoolean("arrowmode", false)) {
                    if (this.arrowLayout.getVisibility() == View.GONE) {
                        showArrowLayout(true);
                    }
                } else {
                    if (!GlobalState.isReady()) {
                        // The tutorial flag is stored per camera. For example, MAC
                        // "00:1A:2B:3C:4D:5E" gives the key "isshowtutorial001a2b3c4d5e".
                        String mac = camera.macAddress.replace(":", "").toLowerCase();
                        if (prefs.getBoolean("isshowtutorial" + mac, true)) {
                            // The flag is committed before the tutorial is shown, so it appears at
                            // most once per camera.
                            prefs.edit().putBoolean("isshowtutorial" + mac, false).commit();
                            if (this.tutorialLayout.getVisibility() == View.GONE) {
                                showTutorial(true);
                            }
                        }
                    }
                }
            }
            if (camControls.whiteLight) {
                if (camControls.whiteLight || camera.isOnline()) {
                    if (playbackState.whiteLightAttempts != -1) {
                        featureHandler.sendMessage(
                            featureHandler.obtainMessage(playbackState.whiteLightAttempts, EventType.WHITELIGHT));
                    } else {
                        CameraManager manager = this.cameraControl;
                        LightCallback callback = new LightCallback(this);
                        LightController.getInstance().setConnection(manager.connection);
                        LightController.getInstance().setCgi(CameraManager.CGI_LIGHT, manager.credentials);
                        LightController.getInstance().request("/config/light_ctrl.cgi", callback);
                    }
                } else {
                    playbackState.whiteLightAttempts = 10;
                    featureHandler.sendMessage(
                        featureHandler.obtainMessage(10, EventType.WHITELIGHT));
                }
            }
            if ((this.babyDetectionOn) && (this.cameraControl != null)) {
                if (camControls.arrowControl) {
                    this.cameraControl.requestLedStatus(new LedCallback(this));
                }

                // The protocol is switched to HTTPS before the baby-cam status task is configured
                // and started.
                this.cameraControl.setProtocol(HttpConnection.ProtocolMode.HTTPS);
                CameraManager manager = this.cameraControl;
                BabyCamCallback callback = new BabyCamCallback(this);
                BabyCamStatusController.getInstance().setConnection(manager.connection);
                BabyCamStatusController.getInstance().setCgi(CameraManager.CGI_BABYCAM_STATUS, manager.credentials);
                BabyCamStatusController.getInstance().listener = callback;
                BabyCamStatusController controller = BabyCamStatusController.getInstance();
                new BabyCamStatusController.StatusTask(controller).start();
                this.cameraControl.setPresetIndex(presetIndex);
            }
        }
        if (!cameraInfo.refreshing) {
            String recordEncoding = "";
            if ((this.camera != null) && (this.camera.profileInfo != null)){
                recordEncoding = this.camera.profileInfo.profileType;
            }
            // Recording is enabled only for an H264 profile. A missing camera or profile leaves
            // the encoding empty, which disables both record buttons.
            final boolean dash = recordEncoding.equals("H264");
            // An alpha of 102 out of 255 draws the disabled buttons at about 40% opacity.
            btnRecordSmall.getBackground().setAlpha(dash ? 255 : 102);
            btnRecordSmall.setEnabled(dash);
            bottomRecordButton.getBackground().setAlpha(dash ? 255 : 102);
            bottomRecordButton.setEnabled(dash);
        }
        showControls(true);
        enableControls(true);
        if (this.presetScroller != null) {
            this.uiHandler.post(this.postedRunnable);
        }
        // Cancelling, nulling and clearing countDownRunning go together so a stale timer cannot
        // fire after controls are reshown.
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
            this.hideTimer = null;
            countDownRunning = false;
        }
        if (!cameraInfo.refreshing) {

                if (deviceAddress.contains("127.0.0.1")) {
                // SHOWN - 1 is index 1, which resolves to SHOWN, and that case does nothing. For a
                // loopback address the countdown panel is therefore left as it is; every other
                // address hides it through index 0.
                countDownHandler.obtainMessage(CountDownState.SHOWN - 1).sendToTarget();
                } else {
                countDownHandler.obtainMessage(CountDownState.HIDDEN - 1).sendToTarget();
                }
        }
        if (!camControls.ptz) {
            showWaitView(false, "");
            buildSliderItems();
        }

        this.coverView.setCenter(this.sliderBar.getCenterX(), sliderBar.getCenterY());

        // The cover circle's radius is the curve radius minus the belt width. For example, radius
        // 200 with belt 40 gives a 160 cover that stops at the inner edge of the slider belt.
        this.coverView.setCoverCircleRadius(sliderBar.getCuvedRadius() - sliderBar.getCuvedBelt());
        this.coverView.setCoverCircleColor(Color.BLACK);
        this.coverView.invalidate();

    }

    @Override
    public final void onCamConnecting(DeviceInfo deviceInfo) {
        if (deviceInfo.cameraStatus == DeviceSpec.CameraStatus.CONNECTING) {
            this.camera = deviceInfo;
            // The title is left alone only when the view is both landscape and full screen.
            if ((!this.landscape) || (!this.fullScreen)) {
                if (actionBarConfig != null) {
                    actionBarConfig.title = deviceInfo.getName();
                    setActionBar(actionBarConfig);
                }
            }
            showWaitView(true, "");
        }
    }

    @Override
    public final void onCamViewerTap(DeviceInfo deviceInfo) {
        // Taps are ignored until video plays. Hiding is immediate, while reshown controls are
        // scheduled to hide again.
        if (isVideoPlaying()) {
            Logger.debug(TAG, "onCamViewerTap", "start");
            if (controlsVisible) {
                showControls(false);
            } else {
                if ((camera.cameraStatus == DeviceSpec.CameraStatus.CONNECTING)
                        && (camera.settings.ptzEnabled)) {
                    showArrowLayout(true);
                }
                showControls(true);
                scheduleAutoHide();
            }
        }
    }

    @Override
    public final void onCamViewerDoubleTap(DeviceInfo deviceInfo) {
        if (camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING) {
            // A zoom of 1.0 is unzoomed, so a reset happens only above it.
            if (camera.zoom > 1.0D) {
                camPlayer.resetZoom();
            }
        } else if (camera.cameraStatus == DeviceSpec.CameraStatus.CONNECTING) {
            if ((this.cameraInfo != null) && (GlobalState.isActive())) {
                handleActiveDoubleTap();
            } else {
                // Full screen is toggled by flipping orientation: landscape requests portrait and
                // portrait requests landscape. The request is skipped when it is already the
                // requested orientation.
                this.fullScreen = (!this.fullScreen);
                if (this.landscape) {
                    if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    @Override
    public final void onCamPause(DeviceInfo deviceInfo) {
    }

    @Override
    public final void onSettingsChanged() {
        // Debug mode acts once: it is cleared before the reload, so a later settings change does
        // not reload again.
        if (ConfigManager.isDebugMode()) {
            ConfigManager.setDebugMode(false);
            reloadLiveView();
        }
    }

    @Override
    public final void onCamError(DeviceInfo deviceInfo, EventType eventType) {
        Logger.debug(TAG, "onCamError", "start");
        // The error code travels as the message's what and the event type as obj.
        this.messageHandler.sendMessage(messageHandler.obtainMessage(deviceInfo.errorCode, eventType));
    }

    @Override
    public final void onCamDestroy(DeviceInfo deviceInfo) {
        Logger.debug(TAG, "onCamDestroy", "start");
        // The branches are checked in priority order. A stop or destroy wins over a pending
        // restart, and a restart wins over a pending settings or multi-view switch. Only one
        // branch acts per destroy.
        if ((this.stopping) || (this.destroying)) {
            if (!this.userCancelled) {
                // A user cancel has already run exitLiveView from the dialog, so STOP_LIVEVIEW is
                // only sent when the stop came from elsewhere.
                featureHandler.sendMessage(featureHandler.obtainMessage(0, EventType.STOP_LIVEVIEW));
            }
        } else if (this.restartPending) {
            // The flag is cleared before restarting so the next destroy does not restart again.
            // The restart is skipped if the fragment is no longer attached.
            this.restartPending = false;
            if ((this.camPlayer != null) && (attached)) {
                this.camPlayer.restart();
            }
        } else if (this.settingPending) {
            featureHandler.sendMessage(featureHandler.obtainMessage(0, EventType.START_SETTING));
        } else if (this.multiViewPending) {
            featureHandler.sendMessage(featureHandler.obtainMessage(0, EventType.START_MULTIVIEW));
        }
    }

    @Override
    public final void onAudioStateChanged(AudioFeed.AudioState state) {
       switch (state) {
            case P2T_IDLE:
                this.imgTalkie.setSelected(false);
                break;
            case P2T_LISTENING:
                Toast.makeText(getActivity(), getString(R.string.two_way_audio_stop_talk_notice), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTalkResult(int result) {
        // Results are ignored unless a talk start is in progress. Audio is restored to the saved
        // audioEnabled state before the button is reset.
        if (talkStarting) {
            audioPlayer.enableAudio(audioEnabled);
            resetTalkButton();
            switch (result) {
              case FEED_LAN:
                  Toast.makeText(getActivity(),getString(com.drarano.omna.R.string.IPCAMLIVEVC_TWOWAY_OCCUPY), Toast.LENGTH_LONG).show();
                break;
              case FEED_LAN_COVER:
                  Toast.makeText(getActivity(),getString(com.drarano.omna.R.string.two_way_audio_occupy_fail), Toast.LENGTH_LONG).show();
                break;
              default:
                break;
            }
        }
    }

    /**
     * The dialog is created once with a timeout and reused, and later calls only update its text.
     * Hiding dismisses and drops it, so the next show builds a fresh dialog with a new timeout.
     * Nothing is shown while detached.
     */
    protected final void showWaitView(boolean bShow, String msg) {
        try {
            if (bShow) {
                if (this.attached) {
                    if (this.waitDialog == null) {
                        this.waitDialog = ((BaseActivity) getActivity()).createWaitDialog(
                                msg,
                            LiveViewConfig.WAIT_TIMEOUT, this.new WaitTimeoutListener());
                    } else {
                        // A null message becomes an empty string on the reuse path. The create
                        // path passes msg as given.
                        this.waitDialog.setMessage(msg != null ? msg : "");
                    }
                    if (!this.waitDialog.isShowing()) {
                        this.waitDialog.show();
                    }
                }
            }
            else if ((this.waitDialog != null) && (this.waitDialog.isShowing())){
                this.waitDialog.dismiss();
                this.waitDialog = null;
            }
        } catch(Exception e1) {
           Logger.error(TAG, "showWaitView", "Exception: " + e1.getMessage());
           // After any failure the reference is dropped so the next show starts from a new dialog.
           this.waitDialog = null;
           e1.printStackTrace();
        }
    }

    /**
     * Shows the re-connect dialog.
     *
     * @param title The screen title.
     * @param message The message.
     */
    protected final void showReconnectDialog(String title, String message) {
        // Nothing is shown while stopping or detached. An open OK dialog is closed first, and a
        // second alert is never stacked on a showing one.
        if ((!this.stopping) && (this.attached)) {
            if ((this.okDialog != null) && (this.okDialog.isShowing())){
                this.okDialog.dismiss();
            }
            if ((this.alertDialog == null) || (!this.alertDialog.isShowing())) {
                if (this.hideTimer != null) {
                    this.hideTimer.cancel();
                    this.hideTimer = null;
                    countDownRunning = false;
                }
                this.alertDialog = ((BaseActivity)getActivity()).createTwoButtonDialog(getString(R.string.cancel),
                getString(R.string.reconnect), title, message, new CustomDialog.ClickListener() {
                @Override
                public final void onItemClick2(AdapterView<?> adapterView, int i) {

                }

                @Override
                public final void onViewClick(View v) {
                    if (((Integer)v.getTag()).intValue() == CustomDialog.ID_SECOND) {
                        CamLiveViewFragment.this.alertDialog.dismiss();
                        // userCancelled is set before exitLiveView so that the following
                        // onCamDestroy does not post a second STOP_LIVEVIEW.
                        userCancelled = true;
                        CamLiveViewFragment.this.exitLiveView();
                    } else if (((Integer)v.getTag()).intValue() == CustomDialog.ID_FIRST) {
                        CamLiveViewFragment.this.alertDialog.dismiss();
                        CamLiveViewFragment.this.reconnect();
                    }
                }
            });

                // An active recording is stopped before the dialog appears.
                if (this.isRecording) {
                    stopRecording();
                }
                this.alertDialog.show();
                this.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            CamLiveViewFragment.this.alertDialog.dismiss();
                            userCancelled = true;
                            exitLiveView();
                        }
                        // Returning true consumes every key, not just back, so the dialog's
                        // default key handling never runs.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Shows the alert dialog.
     *
     * @param title The screen title.
     * @param message The message.
     */
    protected final void showAlertDialog(String title, String message) {
        if ((this.okDialog != null) && (this.okDialog.isShowing())) {
            this.okDialog.dismiss();
        }
        // This follows the same rules as the reconnect dialog: the OK dialog is closed, alerts are
        // not stacked, nothing is shown when detached, and recording stops first.
        if ((this.alertDialog == null) || (!this.alertDialog.isShowing())) {
            if (attached) {
                this.alertDialog = ((BaseActivity)getActivity()).createOneButtonDialog(
                getString(R.string.alert_button_ok), title, message, new AlertOkListener(this));
                if (this.isRecording) {
                    stopRecording();
                }
                this.alertDialog.show();
                this.alertDialog.setOnKeyListener(new AlertKeyListener(this));
            }
        }
    }

    /**
     * Shows the no internet dialog.
     */
    protected final void showNoInternetDialog() {
        if ((this.okDialog != null) && (this.okDialog.isShowing())) {
            this.okDialog.dismiss();
        }
        if ((this.alertDialog == null) || (!this.alertDialog.isShowing())) {
            if (attached)
            {
                this.alertDialog = ((BaseActivity)getActivity()).createTwoButtonDialog(
                getString(R.string.cancel), getString(R.string.settings),
                getString(R.string.warning), getString(R.string.no_internet_errmsg), new CustomDialog.ClickListener() {
                        @Override
                        public final void onViewClick(View v) {
                           if (((Integer)v.getTag()).intValue() == CustomDialog.ID_SECOND)
                           {
                               CamLiveViewFragment.this.alertDialog.dismiss();
                               userCancelled = true;
                               CamLiveViewFragment.this.exitLiveView();
                           }
                           else if (((Integer)v.getTag()).intValue() == CustomDialog.ID_FIRST)
                           {
                               Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                               try {
                                   // The dialog is dismissed only if the settings screen opened.
                                   // If starting the activity throws, the dialog stays up.
                                   CamLiveViewFragment.this.getActivity().startActivity(intent);
                                   CamLiveViewFragment.this.alertDialog.dismiss();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> adapterView, int i) {
                        }
                });
                this.alertDialog.show();
                this.alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            CamLiveViewFragment.this.alertDialog.dismiss();
                            userCancelled = true;
                            CamLiveViewFragment.this.exitLiveView();
                        }
                        return true;
                    }
                });
            }
        }
    }

}
