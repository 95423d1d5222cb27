package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.drarano.audio.CallbackRelay;
import com.drarano.audio.buffer.AudioState;
import com.drarano.audio.buffer.FeedListener;
import com.drarano.audio.talk.PushToTalk;
import com.drarano.connection.PlayerController;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.log.Logger;
import com.drarano.media.ui.BitmapSaver;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.CameraQuality;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CoverView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import com.solsalix.player.RtspManager;
import com.solsalix.player.RtspResponse;
import com.solsalix.rtsp.RTSP_TYPE;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({"ValidFragment"})
public class CamLiveViewFragment extends FragmentBaseEx implements View.OnClickListener, FeedListener, EventListener2,
        TunnelListener, DeviceManager.DeviceListener, SolsalixCamPlayer.PlayerStateListener, PlayerListener {
    static String TAG = "CamLiveview";
    protected final ActionHandler audioHandler;
    protected PlayerController audioPlayer;
    protected CallbackRelay audioManager;
    RtspManager rtspClient;
    // -1 means no upstream talk stream is open.
    int audioStreamId = -1;
    String rtspUrl = "";
    protected RelativeLayout actionBarTitle;
    protected ImageView imgTalkie;
    protected ImageView imgInfo;
    protected ImageView imgSound;
    protected ImageView fullscreenImage;
    protected ImageView cameraIconL;
    protected TextView countDownText;
    protected TextView headerText;
    protected HorizontalScrollView presetScroller;
    protected ViewFlipper viewFlipper;
    protected ViewFlipper subToolbarFlipper;
    protected RelativeLayout arrowLayout;
    protected LinearLayout bottomLayout3;
    protected ListView listView;
    protected ImageButton resolution240Button;
    protected ImageButton resolution480Button;
    protected ImageButton resolution720Button;
    protected ImageButton presetButton;
    protected ImageButton ptzGestureButton;
    protected ImageButton ptzArrowButton;
    protected ImageButton nightModeOnButton;
    protected ImageButton nightModeOffButton;
    protected boolean isMuted = false;
    protected boolean demoMode = false;
    protected boolean isTalking = false;
    protected boolean isFullscreen = false;
    protected LinearLayout tutorialLayout;
    ArrayList<CameraQuality> deviceList;
    private long lastTouchTime = 0L;
    protected DeviceInfo camera;
    protected PlaybackState cameraInfo2;
    protected GlobalState cameraInfo;
    protected MediaView mediaView;
    protected DeviceSpec.CameraSettings camControls;
    protected RelativeLayout camLayout;
    protected SolsalixCamPlayer camPlayer;
    protected FrameLayout.LayoutParams frameParams;
    protected RelativeLayout.LayoutParams layoutParamsA;
    protected RelativeLayout.LayoutParams layoutParamsB;
    protected RelativeLayout.LayoutParams layoutParamsC;
    protected LinearLayout countdownPanel;
    protected LinearLayout bottomBarC;
    FrameLayout loadingLayout;
    protected CuvedSilderView sliderBar;
    protected CoverView coverView;
    protected RelativeLayout bottomOverlay;
    protected ActionBarConfig dialogData = null;
    protected boolean controlsVisible = true;
    protected boolean isLandscape = false;
    // This holds camLayout's bottom margin, saved before landscape or fullscreen zeroes it and
    // restored on return.
    protected int scrollStep = 0;
    protected int pageIndexA = 0;
    protected int lastErrorCode = 0;
    protected int pageIndexC = 0;
    protected int pageIndexD = 0;
    protected int pageIndexE = 0;
    SliderCallback sliderCallback;
    // -1 means there is no RTSP player. RTSP snapshot and mute both need 0 or more.
    int camIndex = -1;
    protected boolean isRecording = false;

    private final class CurveAnimationListener implements Animation.AnimationListener {
        private CurveAnimationListener() {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // The curved line is hidden once the cover animation ends.
            coverView.setShowCuvredLine(false);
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
            // The timeout is routed through messageHandler as message 0 carrying WaitView_Timeout.
            messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
        }
    }

    /**
     * The countdown message handler.
     */
    protected static final class CountDownHandler extends Handler {
        /**
         * The fragment is held weakly so a queued message does not keep it alive. Messages that
         * arrive after it is collected do nothing.
         */
        private final WeakReference<CamLiveViewFragment> activityRef;

        /**
         * Instantiates a new count down handler class.
         */
        public CountDownHandler(CamLiveViewFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                CamLiveViewFragment activity = this.activityRef.get();
                // msg.what indexes a copy of STATES, so only 0 (HIDDEN) hides the panel and 1
                // (SHOWN) leaves it visible. Any other value throws, and the catch below logs it.
                if (activity != null && CountDownState.getStates()[msg.what] != CountDownState.SHOWN && CountDownState.getStates()[msg.what] == CountDownState.HIDDEN) {
                    activity.countdownPanel.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(CamLiveViewFragment.TAG, "mCountDownHandler", "Exception: " + e.getMessage());
            }
            super.handleMessage(msg);
        }
    }

    /**
     * The countdown states, kept as int constants indexed by message id.
     */
    protected static final class CountDownState {
        /**
         * These are also the table entries at index 0 and 1, which is how message ids map to
         * states.
         */
        public static final int HIDDEN;
        public static final int SHOWN;
        private static final int[] STATES;

        static {
            HIDDEN = 1;
            SHOWN = 2;
            STATES = new int[]{HIDDEN, SHOWN};
        }

        public static int[] getStates() {
            // This returns a copy, so callers cannot change the shared table.
            return STATES.clone();
        }

        protected CountDownState() {
        }
    }

    /*
     * Callback method that is invoked when the configuration of the
     * fragment changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is relaid out until cameraInfo is set, so a rotation before that leaves the
        // previous layout.
        if (cameraInfo != null) {
            // 2 is Configuration.ORIENTATION_LANDSCAPE. Every other value, including undefined,
            // takes the portrait path.
            if (newConfig.orientation == 2) {
                switchToLandscape();
            } else {
                // isLandscape must change before applyLayout, which reads it to decide whether to
                // show the panel.
                this.isLandscape = false;
                onItemClick3(this.dialogData);

                applyLayout();

                FrameLayout.LayoutParams layoutParamsMain = (FrameLayout.LayoutParams) this.camLayout.getLayoutParams();
                layoutParamsMain.bottomMargin = this.scrollStep;
                this.camLayout.setLayoutParams(layoutParamsMain);

                RelativeLayout.LayoutParams layoutParamsCamPlayer = (RelativeLayout.LayoutParams) camPlayer.getLayoutParams();
                // Portrait keeps an 80 px gap under the player and the loading layout. Landscape
                // sets both to 0.
                layoutParamsCamPlayer.bottomMargin = 80;
                camPlayer.setLayoutParams(layoutParamsCamPlayer);

                RelativeLayout.LayoutParams layoutParamsLoading = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
                layoutParamsLoading.bottomMargin = 80;
                loadingLayout.setLayoutParams(layoutParamsLoading);

                // These are local params for bottomBarC. The this.layoutParamsB used further down
                // belongs to presetScroller and is a different object.
                RelativeLayout.LayoutParams layoutParamsB = (RelativeLayout.LayoutParams) this.bottomBarC.getLayoutParams();
                // Rule 11 is ALIGN_PARENT_RIGHT and 14 is CENTER_HORIZONTAL. Portrait centres the
                // bar and landscape pins it to the right.
                layoutParamsB.removeRule(11);
                layoutParamsB.addRule(14);
                this.bottomBarC.setLayoutParams(layoutParamsB);

                ((LinearLayout) contentView.findViewById(R.id.functionPanel)).setVisibility(0);

                // This restores the portrait sizes kept in pageIndexA, lastErrorCode, pageIndexC,
                // pageIndexD and pageIndexE. switchToLandscape shrinks or zeroes the views without
                // changing these stored values.
                this.layoutParamsC.height = this.pageIndexA;
                this.viewFlipper.setLayoutParams(this.layoutParamsC);
                this.frameParams.bottomMargin = this.lastErrorCode;
                this.arrowLayout.setLayoutParams(this.frameParams);

                this.layoutParamsA.topMargin = this.pageIndexC;
                this.countdownPanel.setLayoutParams(this.layoutParamsA);

                this.layoutParamsB.topMargin = this.pageIndexD;
                this.layoutParamsB.bottomMargin = this.pageIndexE;
                this.presetScroller.setLayoutParams(this.layoutParamsB);

                this.subToolbarFlipper.setVisibility(0);
                // Only a live camera gets its name as the title. Otherwise dialogData keeps its
                // earlier title.
                if (this.camera.cameraStatus == DeviceSpec.CameraStatus.LIVE) {
                    this.dialogData.title = this.camera.getName();
                    onItemClick3(this.dialogData);
                }

                coverView.setVisibility(View.VISIBLE);
                coverView.setShowCuvredLine(true);
                bottomOverlay.setVisibility(View.VISIBLE);
                showLandPanel(false);
                actionBarTitle.setVisibility(View.VISIBLE);

            }
            if (this.camera != null) {
                this.camPlayer.adjustView();
            }

            // While recording, controls stay disabled and the bottom bar is re-anchored for the
            // new orientation. Returning here skips setControlsEnabled(true).
            if (this.isRecording) {
                setControlsEnabled(false);
                RelativeLayout.LayoutParams layoutParamsB = (RelativeLayout.LayoutParams) this.bottomBarC.getLayoutParams();
                if (newConfig.orientation == 2) {
                    layoutParamsB.removeRule(14);
                    layoutParamsB.addRule(11);
                } else {
                    layoutParamsB.removeRule(11);
                    layoutParamsB.addRule(14);
                }
                this.bottomBarC.setLayoutParams(layoutParamsB);
                return;
            }
            setControlsEnabled(true);
        }
    }

    /*
     * Switches the live view layout to landscape.
     */
    protected final void switchToLandscape() {
        // This is set before applyLayout so the panel is shown for landscape.
        this.isLandscape = true;

        onItemClick3((ActionBarConfig) null);

        applyLayout();

        FrameLayout.LayoutParams layoutParamsMain = (FrameLayout.LayoutParams) this.camLayout.getLayoutParams();
        // The current bottom margin is saved before it is zeroed. The portrait branch of
        // onConfigurationChanged and toggleFullscreen restore it from scrollStep.
        this.scrollStep = layoutParamsMain.bottomMargin;
        layoutParamsMain.bottomMargin = 0;
        this.camLayout.setLayoutParams(layoutParamsMain);

        RelativeLayout.LayoutParams layoutParamsCamPlayer = (RelativeLayout.LayoutParams) camPlayer.getLayoutParams();
        layoutParamsCamPlayer.bottomMargin = 0;
        camPlayer.setLayoutParams(layoutParamsCamPlayer);

        RelativeLayout.LayoutParams layoutParamsLoading = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        layoutParamsLoading.bottomMargin = 0;
        loadingLayout.setLayoutParams(layoutParamsLoading);

        RelativeLayout.LayoutParams layoutParamsB = (RelativeLayout.LayoutParams) this.bottomBarC.getLayoutParams();
        layoutParamsB.removeRule(14);
        layoutParamsB.addRule(11);
        this.bottomBarC.setLayoutParams(layoutParamsB);

        ((LinearLayout) contentView.findViewById(R.id.functionPanel)).setVisibility(8);

        // getDimension returns pixels as a float, and the cast truncates. With pageIndexA at 400
        // and a 100 px difference, the flipper becomes 300 tall, and arrowLayout's bottom margin
        // shrinks by the same 100.
        int contentHeightDiff = (int) getResources().getDimension(R.dimen.liveview_panel_height_diff);
        this.layoutParamsC.height = this.pageIndexA - contentHeightDiff;
        this.viewFlipper.setLayoutParams(this.layoutParamsC);
        this.frameParams.bottomMargin = this.lastErrorCode - contentHeightDiff;
        this.arrowLayout.setLayoutParams(this.frameParams);

        this.layoutParamsA.topMargin = 0;
        this.countdownPanel.setLayoutParams(this.layoutParamsA);

        this.layoutParamsB.topMargin = 0;
        this.layoutParamsB.bottomMargin = 0;
        this.presetScroller.setLayoutParams(this.layoutParamsB);

        this.subToolbarFlipper.setVisibility(8);
        sliderBar.removeSubViews();
        sliderBar.setVisibility(8);
        coverView.setVisibility(8);
        bottomOverlay.setVisibility(8);
        showLandPanel(true);
        actionBarTitle.setVisibility(8);

    }

    private void applyLayout() {
        hideAllPanels();

        // The panel is shown in landscape or fullscreen, and also when controls are hidden.
        if (this.isLandscape || this.isFullscreen) {
            setPanelShown(true);
        } else if (!this.controlsVisible) {
            setPanelShown(true);
        }

        bindResolutionButtons();

        // The per-camera buttons refresh only in PLAYBACK, and the PTZ buttons also need
        // ptzEnabled.
        if (this.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYBACK) {
            updateTalkIcon(this.camera.talkState);
            updateNightModeButtons(this.cameraInfo2.trackId);
            updateFisheyeButtons(this.cameraInfo2.sessionId2);
            updateWhiteLightButtons(this.cameraInfo2.offset);
            if (this.camControls.ptzEnabled) {
                updatePtzModeButtons();
            }
        }
    }

    private void toggleFullscreen() {
        this.isFullscreen = !this.isFullscreen;
        // Entering fullscreen saves camLayout's bottom margin in scrollStep and zeroes it. Leaving
        // restores it.
        if (this.isFullscreen) {
            this.fullscreenImage.setBackgroundResource(R.drawable.btn_fullscreen_close);
            getActivity();
            onItemClick3((ActionBarConfig) null);
            applyLayout();

            FrameLayout.LayoutParams layoutParamsMain = (FrameLayout.LayoutParams) this.camLayout.getLayoutParams();
            this.scrollStep = layoutParamsMain.bottomMargin;
            layoutParamsMain.bottomMargin = 0;
            this.camLayout.setLayoutParams(layoutParamsMain);

        } else {
            this.fullscreenImage.setBackgroundResource(R.drawable.btn_fullscreen_expand);
            getActivity();
            onItemClick3(this.dialogData);
            applyLayout();

            FrameLayout.LayoutParams layoutParamsMain = (FrameLayout.LayoutParams) this.camLayout.getLayoutParams();
            layoutParamsMain.bottomMargin = this.scrollStep;
            this.camLayout.setLayoutParams(layoutParamsMain);

            if (this.camera.cameraStatus == DeviceSpec.CameraStatus.LIVE) {
                this.dialogData.title = this.camera.getName();
                onItemClick3(this.dialogData);
            }
        }
        // The player view is readjusted only when zoomed past 1.0.
        if (this.camera.zoomLevel > 1.0d) {
            this.camPlayer.adjustView();
        }
    }

    private void refreshInfoButton() {
        // The stream reloads on every call. Debug mode also selects the info button and hides the
        // arrow and tutorial layouts.
        this.camPlayer.reloadStream();
        if (ConfigManager.isDebugMode()) {
            this.imgInfo.setSelected(true);
            this.arrowLayout.setVisibility(8);
            this.tutorialLayout.setVisibility(8);
            return;
        }
        this.imgInfo.setSelected(false);
    }

    private void takeSnapshot() {
        if (this.camPlayer != null) {
            StringBuilder pathBuilder = new StringBuilder();
            // The path is <record dir>/<deviceId>_<yyyy-MM-dd>_<HH-mm-ss>.jpg, so two snapshots in
            // the same second get the same path.
            pathBuilder.append(ensureRecordDir()).append("/").append(buildSnapshotName()).append(".jpg");
            final String path = pathBuilder.toString();
            // There are two snapshot paths. When refreshing, the RTSP client saves on this thread;
            // otherwise the current bitmap is written on a worker thread. Either path reports
            // SNAPSHOT_SUCCESS or SNAPSHOT_FAIL to audioHandler.
            if (this.cameraInfo.refreshing) {
                if (this.camControls.rtspEnabled && this.rtspClient != null && this.camIndex >= 0) {
                    // The record directory is created before the RTSP client writes into it.
                    new File(ensureRecordDir()).mkdirs();
                    int ret = this.rtspClient.saveSnapshot(this.camIndex, path);
                    ConfigManager.getInstance(getActivity()).name = path;
                    if (ret == RtspResponse.RTSP_RESPONSE_OK.code) {
                        this.audioHandler.sendMessage(this.audioHandler.obtainMessage(0, EventType.SNAPSHOT_SUCCESS));
                    } else {
                        this.audioHandler.sendMessage(this.audioHandler.obtainMessage(0, EventType.SNAPSHOT_FAIL));
                    }
                }
            } else {
                // The frame is grabbed on the UI thread, and only the disk write moves to the
                // worker. A null frame is reported as a failure at once.
                final Bitmap snapshot = this.camPlayer.getSnapshotBitmap();
                if (snapshot != null) {
                    // Saving the bitmap to disk off the UI thread
                    new Thread() {
                        @Override
                        public final void run() {
                            // A null result is reported as SNAPSHOT_FAIL.
                            Bitmap bitmap = CamLiveViewFragment.this.camPlayer.bitmapSaver.saveBitmap(snapshot, path, BitmapSaver.FitMode.CENTER, false);
                            ConfigManager.getInstance(CamLiveViewFragment.this.getActivity()).name = path;
                            if (bitmap != null) {
                                CamLiveViewFragment.this.audioHandler.sendMessage(CamLiveViewFragment.this.audioHandler.obtainMessage(0, EventType.SNAPSHOT_SUCCESS));
                            } else {
                                CamLiveViewFragment.this.audioHandler.sendMessage(CamLiveViewFragment.this.audioHandler.obtainMessage(0, EventType.SNAPSHOT_FAIL));
                            }
                        }
                    }.start();
                } else {
                    this.audioHandler.sendMessage(this.audioHandler.obtainMessage(0, EventType.SNAPSHOT_FAIL));
                }
            }
        }
    }

    private String buildSnapshotName() {
        // One Date feeds both formats, so the date and time parts come from the same instant.
        // Fresh formatters mean no SimpleDateFormat is shared between threads. Both use the
        // default locale and time zone.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
        String dateStr = dateFormat.format(date);
        String timeStr = timeFormat.format(date);
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(this.camera.deviceId).append("_").append(dateStr).append("_").append(timeStr);
        return nameBuilder.toString();
    }

    private void refreshSoundIcon() {
        // The icon follows the demo-mode flag from ConfigManager, not isMuted.
        this.imgSound.setBackgroundResource(ConfigManager.isDemoMode() ? R.drawable.btn_sound_off : R.drawable.btn_sound_on);
    }

    protected final void applyMute(boolean mute) {
        if (this.audioPlayer != null) {
            this.audioPlayer.setMute(mute);
        }
        // Stream muting applies only while refreshing: through the RTSP client when RTSP is
        // enabled and a player exists, otherwise through mediaView. audioPlayer is muted whenever
        // it exists.
        if (this.cameraInfo.refreshing) {
            if (this.camControls.rtspEnabled) {
                if (this.rtspClient != null && this.camIndex >= 0) {
                    this.rtspClient.setAudioMuted(this.camIndex, mute);
                }
            } else {
                this.mediaView.setMuted(mute);
            }
        }
        // The cached flags are updated even when no player was reached.
        this.demoMode = ConfigManager.isDemoMode();
        this.isMuted = mute;
    }

    protected final void updateTalkIcon(int state) {
        switch (state) {
            // States -1, 2 and 10 show the problem icon and 1 shows the normal one. Other states
            // leave the icon unchanged.
            case -1:
            case 2:
            case 10:
                this.imgTalkie.setBackgroundResource(R.drawable.btn_2wayvoice_problem);
                break;
            case 1:
                this.imgTalkie.setBackgroundResource(R.drawable.btn_2wayvoice);
                break;
            default:
                break;
        }
    }

    protected final void updateTalk(boolean start) {
        // Presses closer than 1000 ms are ignored. With the last touch at 5000 ms, a call at 5800
        // is ignored and one at 6000 runs. lastTouchTime is only updated on the push-to-talk
        // branch.
        if (System.currentTimeMillis() - this.lastTouchTime >= 1000) {
            if (this.cameraInfo.refreshing) {
                if (this.camControls.rtspEnabled) {
                    if (start) {
                        // An audioStreamId of -1 means no upstream stream is open, so a second
                        // start does not open another one. An empty rtspUrl opens nothing.
                        if (this.audioStreamId < 0 && this.rtspClient != null && !"".equals(this.rtspUrl)) {
                            int streamId = this.rtspClient.openPlayerWithType(this.rtspUrl, RTSP_TYPE.RTSP_TYPE_UPSTREAM.getValue(), true, null, null);
                            // A negative id means the open failed. audioStreamId then stays -1, so
                            // the next press tries again.
                            if (streamId >= 0) {
                                this.audioStreamId = streamId;
                                this.rtspClient.startPlay(this.audioStreamId);
                            }
                        }
                    } else if (this.audioStreamId >= 0 && this.rtspClient != null) {
                        this.rtspClient.stopPlay(this.audioStreamId);
                        // This resets to -1 so the next start opens a new upstream stream.
                        this.audioStreamId = -1;
                    }
                }
            } else {
                // Push-to-talk runs only when channel2 is 1. Any other value ignores both start
                // and stop.
                if (this.cameraInfo2.channel2 == 1) {
                    if (start) {
                        this.isTalking = true;
                        StringBuilder sb = new StringBuilder();
                        sb.append("mTwowayAudioPlayer.getState() : ");
                        sb.append(this.audioManager.session.state);
                        Logger.info(TAG, "startTalk", sb.toString());
                        // A start is only sent from the running or idle state. In other states
                        // isTalking is still set to true.
                        if (this.audioManager.session.state == AudioState.P2T_RUNNING || this.audioManager.session.state == AudioState.P2T_IDLE) {
                            CallbackRelay callbackRelay = this.audioManager;
                            callbackRelay.suppressed = false;
                            PushToTalk pushToTalk = callbackRelay.session;
                            Logger.debug("Push2Talk", "startTalk", "Trace: startTalk is called");
                            // Pending messages 1 and 2 are cleared before 1 is queued, so only one
                            // start is pending.
                            pushToTalk.handler.removeMessages(1);
                            pushToTalk.handler.removeMessages(2);
                            pushToTalk.handler.sendEmptyMessage(1);
                            pushToTalk.cancelHeartBeat();
                        }
                        this.audioHandler.removeMessages(0, EventType.DISAPPEARPOPUP);
                    } else {
                        stopTalk();
                    }
                }
                this.lastTouchTime = System.currentTimeMillis();
            }
        }
    }

    protected final void stopTalk() {
        this.isTalking = false;
        if (this.audioManager != null) {
            CallbackRelay callbackRelay = this.audioManager;
            // The relay is marked suppressed first; then the session is stopped, its thread
            // dropped and the shared instance cleared. Exceptions are logged and not rethrown.
            callbackRelay.suppressed = true;
            PushToTalk pushToTalk = callbackRelay.session;
            Logger.debug("Push2Talk", "stopService", "Trace: stopService is called");
            try {
                pushToTalk.setState(AudioState.P2T_STOP);
                if (pushToTalk.serviceThread != null) {
                    pushToTalk.serviceThread.interrupt();
                    pushToTalk.serviceThread = null;
                }
                PushToTalk.instance = null;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("Push2Talk", "stopService", e.getMessage());
            }
        }
        // This runs even when audioManager is null.
        refreshSoundIcon();
    }

    /*
     * Builds the resolution items of the curved slider bar.
     */
    private void buildSliderItems() {
        if (this.deviceList != null) {
            ChildItem parentItem = new ChildItem();
            ImageView parentIcon = new ImageView(this.contentView.getContext());

            int parentResId;
            // The first entry picks the parent icon, so deviceList must not be empty. An unknown
            // width falls back to the 720p icon.
            switch (this.deviceList.get(0).width) {
                case 360:
                    parentResId = R.drawable.liveview_240p_focus;
                    break;
                case 640:
                    parentResId = R.drawable.liveview_480p_focus;
                    break;
                case 1280:
                    parentResId = R.drawable.liveview_720p_focus;
                    break;
                case 1920:
                    parentResId = R.drawable.liveview_1080p_focus;
                    break;
                default:
                    parentResId = R.drawable.liveview_720p_focus;
                    break;
            }
            parentIcon.setImageResource(parentResId);
            parentItem.view = parentIcon;

            parentItem.index = 1007;
            parentItem.listener = this.sliderCallback;
            if (this.deviceList != null) {
                ArrayList<ChildItem> childList = new ArrayList<>();

                for (CameraQuality quality : this.deviceList) {
                    ChildItem childItem;
                    ImageView childIcon;

                    int resId;
                    int itemIndex;
                    // Width 360 maps to the 240p icon, 640 to 480p, 1280 to 720p and 1920 to HD.
                    // The item index runs from 2061 to 2064 in that order.
                    switch (quality.width) {
                        case 360:
                            resId = R.drawable.liveview_sub_240p_normal;
                            itemIndex = 2061;
                            break;
                        case 640:
                            resId = R.drawable.liveview_sub_480p_normal;
                            itemIndex = 2062;
                            break;
                        case 1280:
                            resId = R.drawable.liveview_sub_720p_normal;
                            itemIndex = 2063;
                            break;
                        case 1920:
                            resId = R.drawable.liveview_sub_hd_normal;
                            itemIndex = 2064;
                            break;
                        default:
                            // Unsupported widths get no slider item
                            continue;
                    }

                    childItem = new ChildItem();
                    childIcon = new ImageView(this.contentView.getContext());
                    childIcon.setImageResource(resId);
                    childItem.view = childIcon;
                    childItem.groupId = resId;
                    childItem.index = itemIndex;
                    // focusIndex carries this quality's stream id, and groupId reuses the drawable
                    // id.
                    childItem.focusIndex = quality.streamId;
                    childItem.listener = this.sliderCallback;
                    childList.add(childItem);
                }

                parentItem.children = childList;
            }

            // All items are added before arrangeItems lays them out.
            this.sliderBar.addItem(parentItem);
            this.sliderBar.arrangeItems();
        }
    }
}
