package com.solsalix.unify.fragment.camLiveView.liveview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.connection.PlayerController;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.log.Logger;
import com.drarano.framework.nusp.SessionListener;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.profile.ProfileSettings;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.media.ui.MediaView;
import com.drarano.media.ui.Snapshot;
import com.drarano.solsalix.core.CameraQuality;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CoverView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.LullabyPanel;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.solsalix.cache.PhotoManager;
import com.solsalix.player.PlayerListener;
import com.solsalix.player.RtspManager;
import com.solsalix.sa.SA_RTSP_PORT;
import com.solsalix.sa.saObj;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.solsalix.core.CameraState;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.EventType;
import com.drarano.omna.R;
import android.graphics.BitmapFactory;
import com.drarano.framework.scene.model.NotificationItem;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.http.JsonConverter;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CirclePhotoView2;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import java.io.File;
import java.util.HashMap;
import org.json.JSONStringer;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.profile.DeviceSpec.CameraEvent;
import com.drarano.framework.profile.DeviceSpec.CameraSettings;
import android.net.wifi.WifiManager;
import com.drarano.connection.HandlerRegistry;
import com.drarano.connection.PlayerControllerRegistry;
import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.scene.model.SiteInformation;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.player.message.PlayerMessages;
import com.drarano.solsalix.stream.MediaInfoMapper;
import com.drarano.solsalix.stream.RtspSessionController;
import com.drarano.router.hnap.HnapClient;
import com.solsalix.sa.SA_ROLE;
import android.content.res.Configuration;
import android.view.animation.Animation;
import com.drarano.audio.talk.PushToTalk;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.media.ui.BitmapSaver;
import com.solsalix.player.RtspResponse;
import com.solsalix.rtsp.RTSP_TYPE;
import com.drarano.framework.camera.control.DisplayModeController;
import com.drarano.framework.camera.control.NightModeController;
import com.drarano.framework.camera.control.WhiteLightController;
import com.drarano.framework.camera.control.WirelessController;
import com.drarano.framework.nusp.NuspUtil;
import com.drarano.framework.nusp.NuspRequest;
import com.drarano.framework.nusp.NvrSession;
import java.util.Iterator;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Toast;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.PtzPresetAdapter;
import com.solsalix.unify.util.DeviceUtils;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import android.content.res.Resources;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import com.drarano.framework.util.IniRegistry;
import com.drarano.solsalix.recordLib.AacEncoder;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import com.drarano.framework.camera.control.BabyCamStatusController;
import com.solsalix.unify.fragment.camLiveView.common.LiveViewConfig;
import android.view.WindowManager;
import com.drarano.solsalix.nvr.tunnel.NvrTunnelManager;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainLandFragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import com.drarano.Decoder.Video.DecoderFactory;
import com.drarano.input.TouchHandler;
import com.drarano.media.ui.DisplayConfig;
import com.drarano.sw1.utils.aacc;
import com.drarano.sw1.utils.hhaa;
import java.io.InputStream;
import java.io.OutputStream;
import com.drarano.solsalix.player.message.PlayerMessages.MessageCode;
import com.solsalix.player.TimeoutTimer;
import com.solsalix.player.VideoRenderer;
import com.solsalix.rtsp.RTSP_LIB_EVENT;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.OnSliderListener;
import com.drarano.framework.camera.control.AudioController;
import com.drarano.framework.camera.control.FirmwareController;
import java.util.Map;
import com.drarano.solsalix.i.net.JsonHelper;
import com.solsalix.sa.SA_EVENT;
import com.solsalix.sa.SA_PEER_MSG;
import com.solsalix.sa.event_cb;

/**
 * This fragment is built only with a DeviceGroup argument, so the lint rule that asks fragments
 * for a public no-argument constructor is silenced here.
 */
@SuppressLint("ValidFragment")
public class CamLiveViewFragment
        extends FragmentBaseEx
        implements View.OnClickListener,
        AudioFeed.FeedListener,
        EventListener2,
        TunnelListener,
        DeviceManager.DeviceListener,
        SolsalixCamPlayer.PlayerCallback,
        PlayerListener {

    /**
     * Static nested handler that holds the fragment only through a WeakReference, so queued
     * count-down messages do not keep the fragment alive; once it is collected, messages are
     * dropped.
     */
    protected static final class CountDownHandler
            extends Handler {
        private final WeakReference<CamLiveViewFragment> activityRef;

        public CountDownHandler(CamLiveViewFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                CamLiveViewFragment activity = this.activityRef.get();
                if (activity != null) {
                    int i = message.what;
                    // message.what is used as an index into the state table, so it must be 0 or 1;
                    // any other value throws here and is only logged by the catch below.
                    int state = CountDownState.getStates()[i];
                    // The two tests reduce to state == HIDDEN. 4 is View.INVISIBLE: the panel is
                    // hidden but keeps its space in the layout.
                    if (state != CountDownState.SHOWN && state == CountDownState.HIDDEN) {
                        activity.timerLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(CamLiveViewFragment.TAG, "mCountDownHandler", "Exception: " + e.getMessage());
            }
            // The superclass handler runs whether or not the body threw.
            super.handleMessage(message);
        }
    }

    /**
     * Count-down panel states. The table index, not the constant value, is what messages carry.
     */
    protected static final class CountDownState {
        public static final int HIDDEN;
        public static final int SHOWN;
        private static final int[] STATES;

        static {
            // Works out to HIDDEN = 1, SHOWN = 2 and STATES = {1, 2}, so message index 0 means
            // HIDDEN and index 1 means SHOWN.
            int i = 1;
            int i2 = i + 1;
            HIDDEN = i;
            i = i2;
            int i3 = i + 1;
            SHOWN = i;
            i = i3;
            STATES = new int[]{HIDDEN, SHOWN};
        }

        public static int[] getStates() {
            // Returns a copy, so callers cannot change the shared table.
            return STATES.clone();
        }

        protected CountDownState() {
        }
    }

    static String TAG = "CamLiveview";
    protected ImageView fisheye2Icon;
    protected ImageView imgInfo;
    protected ImageView imgSound;
    protected ImageView imgRegister;
    protected ImageView imgTalkie;
    protected ImageView imgPtzPreset;
    protected ImageView cameraIconL;
    protected TextView headerText;
    protected TextView countDownText;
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
    protected int pageIndexB;
    protected List<ProfileSettings> presetList;
    protected SharedPreferences settingsPrefs;
    protected DialogCallback dialogA;
    protected CustomDialog alertDialog;
    protected CustomDialog dialogC;
    protected String snapshotDir;
    protected CountDownTimer hideTimer;
    protected ImageButton fisheye1oButton;
    protected ImageButton fisheye1rButton;
    protected ImageButton fisheye2pButton;
    protected ImageButton fisheye1o3rButton;
    protected ImageButton fisheye4rButton;
    protected Button buttonA;
    protected Button buttonB;
    protected Button buttonC;
    protected Button buttonD;
    protected Button buttonE;
    protected Button buttonF;
    protected Button buttonG;
    protected Button buttonH;
    protected Button buttonI;
    protected MediaView mediaView;
    protected SolsalixCamPlayer camPlayer;
    protected PlayerController audioPlayer;
    protected CameraManager cameraControl;
    protected TunnelManager tunnelManager;
    protected String deviceId;
    protected DeviceInfo camera;
    protected GlobalState cameraInfo;
    protected DeviceSpec.CameraSettings camControls;
    protected LinearLayout bottomBarA;
    protected Button bottomButtonA;
    protected LinearLayout bottomBarB;
    protected TextView bottomTextA;
    protected RelativeLayout bottomOverlay;
    protected String presetKey;
    protected Button tabButtonA;
    protected Button tabButtonB;
    protected OpenApiHelper backHandler;
    RtspManager rtspClient;
    protected LinearLayout listeningPanelLayout;
    protected CallbackRelay audioManager;
    protected MediaInfo audioConfig;
    protected FrameLayout.LayoutParams frameParams;
    protected RelativeLayout.LayoutParams timerLayoutParams;
    protected RelativeLayout.LayoutParams toolbarScrollerParams;
    protected RelativeLayout.LayoutParams panelFlipperParams;
    protected SessionListener eventListener = new CallbackListener();
    protected CuvedSilderView sliderBar;
    protected Button sliderButtonA;
    protected Button sliderButtonB;
    protected Button menuButton;
    protected CoverView coverView;
    protected TextView deviceNameText;
    protected RelativeLayout actionBarTitle;
    private String preset4Name;
    private com.solsalix.cache.PhotoManager imageCache;
    private Bitmap presetBitmap;
    private SyncRequest presetInfo;
    private Button cameraSettingButton;
    private Button tabButtonF;
    private RelativeLayout lullabyContainer;
    private NotificationManager notificationManager;
    protected ObjectAnimator blinkAnimator;
    protected CountDownTimer autoHideTimer;
    protected CustomDialog dialogD;
    protected CustomDialog dialogE;
    SharedPreferences prefs;
    ArrayList<CameraQuality> deviceList;
    private int ptzSequence = 0;
    SA_RTSP_PORT rtspPortInfo;
    private String preset1Name;
    private String preset2Name;
    private String preset3Name;
    protected RelativeLayout camLayout;
    protected ViewFlipper subToolbarFlipper;
    protected LinearLayout tutorialLayout;
    protected LinearLayout babycamStatusLayout;
    protected RelativeLayout middleLayout;
    protected RelativeLayout bottomLayout;
    protected RelativeLayout presetLayout;
    protected LinearLayout lullabyHideLayout;
    protected LinearLayout resolutionLayout;
    protected LinearLayout nightModeLayout;
    protected LinearLayout whiteLightLayout;
    protected LinearLayout subToolbarPanel;
    protected LinearLayout arrowToolbarPanel;
    protected LinearLayout resolutionToggleLayout;
    protected LinearLayout nightModeToggleLayout;
    private int requestCode = 10012;
    protected LullabyPanel lullabyPanel = null;
    protected int currentPage = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes.
     */
    protected long autoHideDelay = 5L * 60 * 1000;
    protected long hideDelayDefaultMs = 5L * 60 * 1000;
    protected boolean countDownRunning = false;
    protected boolean viewJustCreated = false;
    protected boolean wasPaused = false;
    protected boolean flagN = false;
    protected boolean flagO = false;
    protected boolean flagP = false;
    protected boolean firmwareUpgradeRequested = false;
    protected boolean flagT = false;
    protected boolean flagU = false;
    protected boolean flagV = false;
    protected boolean flagW = false;
    protected boolean babyDetectionOn = false;
    protected boolean flagY = false;
    protected boolean flagZ = false;
    private long lastTouchTime = 0;
    protected BaseFragment.ActionBarConfig dialogData = null;
    protected boolean controlsVisible = true;
    protected boolean dialogOpen = false;
    protected int camLayoutBottomMargin = 0;
    protected int portraitPanelHeight = 0;
    protected int portraitPtzArrowMargin = 0;
    protected int portraitTimerTopMargin = 0;
    protected int portraitToolbarTopMargin = 0;
    protected int portraitToolbarBottomMargin = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault());
    private int resolutionMode = 1;
    protected boolean flagBW = false;
    protected int presetIndex = 0;
    private boolean flagCH = false;
    protected boolean attached = true;
    saObj saClient = new saObj();
    long lastEventTime = 0;
    int camIndex = -1;
    int audioStreamId = -1;
    boolean flagBR = false;
    String rtspUrl = "";
    protected boolean isRecording = false;
    protected long elapsedTime = 0;
    private String h264File = "";
    private String rawAudioFile = "";
    private String valueK = "";
    private String aacFile = "";
    private String valueM = "";
    private String outputFile = "";
    private int videoWidth = 320;
    private int videoHeight = 480;
    private int audioSampleRate = 44100;
    private int audioBitDepth = 16;
    private int audioChannels = 1;
    private final int stateNone = -1;
    private final int stateA = 0;
    private final int stateB = 1;
    boolean flagCh;
    int presetIndexSel;
    OnSliderListener sliderListener;
    boolean flagCX;
    boolean flagCY;
    boolean flagCZ;
    boolean flagDA;
    boolean flagDB;
    boolean flagDC;
    boolean flagDD;
    protected Handler uiHandler;
    protected Runnable postedRunnable;
    protected Handler hideHandler;
    protected Runnable hideRunnable;
    protected final ActionHandler audioHandler;
    protected final MessageHandler messageHandler;
    protected final CountDownHandler countDownHandler;
    protected final StateHandler connectHandler;

    // Closes any running local RTSP streams and opens the given profile through the local proxy port.
    static void startRtspPlayback(CamLiveViewFragment fragment, int profile) {
        if (fragment.rtspClient != null) {
            // camIndex is not reset after stop because open() below always overwrites it.
            if (fragment.camIndex >= 0) {
                fragment.rtspClient.stopPlay(fragment.camIndex);
            }
            if (fragment.audioStreamId >= 0) {
                fragment.rtspClient.stopPlay(fragment.audioStreamId);
                fragment.audioStreamId = -1;
            }
        }
        fragment.rtspUrl = String.format(Locale.getDefault(), "rtsp://127.0.0.1:%d/live/profile.%d",
                Integer.valueOf(fragment.rtspPortInfo.port), Integer.valueOf(profile));
        Logger.debug(TAG, "saTest", "rtsp port:" + fragment.rtspPortInfo.port);
        fragment.camIndex = fragment.rtspClient.openPlayer(fragment.rtspUrl, fragment.getActivity(), fragment.rtspLayout);
        // A negative index means open failed. start is skipped, and the next call skips stop for
        // this index.
        if (fragment.camIndex >= 0) {
            fragment.rtspClient.startPlay(fragment.camIndex);
        }
    }

    static void longPressPresetItem(CamLiveViewFragment fragment, int index, String key) {
        Logger.debug(TAG, "longPressPresetItem", "longPressPresetItem");
        // Stored before the thread starts because the save callback path, such as
        // savePresetSnapshot, reads presetKey.
        fragment.presetIndex = index;
        fragment.presetKey = key;
        CameraManager control = fragment.cameraControl;
        PresetSaveCallback callback = new PresetSaveCallback(fragment);
        // WirelessController is a shared instance: its config is set before the thread starts.
        WirelessController.getInstance().setConfig(control.requestConfig);
        WirelessController.getInstance().initResult(CameraManager.operationCode93, control.responseListener);
        WirelessController.getInstance().addPreset(key, callback);
    }

    static void scanMediaFile(CamLiveViewFragment fragment, String path) {
        fragment.getActivity()
                .sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
    }

    // Moves the camera to the last stored preset with the given number.
    static void gotoPreset(CamLiveViewFragment fragment, int index) {
        String key = "APP_PT_PRESET_" + index;
        ProfileSettings preset = null;
        // The loop has no break, so a later entry with the same name replaces an earlier one. With
        // no match, nothing is sent and the camera does not move.
        for (ProfileSettings item : fragment.presetList) {
            if (item.codec.equals(key)) {
                preset = item;
            }
        }
        if (preset != null) {
            int pan = preset.width;
            int tilt = preset.height;
            // Message 64 carries pan as arg1 and tilt as arg2. It is queued before the move
            // request is issued.
            fragment.audioHandler.sendMessage(
                    fragment.audioHandler.obtainMessage(64, pan, tilt, EventType.PTZ_ACTION));
            fragment.cameraControl.setWirelessChannel(pan, tilt, new PtzActionListener(fragment));
        }
    }

    static void sendPtzHome(CamLiveViewFragment fragment) {
        fragment.cameraControl.setWirelessMode(WirelessController.PtzAction.home, new PtzActionListener(fragment));
    }

    // Takes the position of the first preset that is not one of the four app presets.
    static void updatePtzPositionFromPresets(CamLiveViewFragment fragment) {
        ProfileSettings preset = null;
        for (ProfileSettings item : fragment.presetList) {
            String name = item.codec;
            if (!name.equals("APP_PT_PRESET_1") && !name.equals("APP_PT_PRESET_2")
                    && !name.equals("APP_PT_PRESET_3") && !name.equals("APP_PT_PRESET_4")) {
                preset = item;
                break;
            }
        }
        // If every entry is an app preset, or the list is empty, the stored PTZ position is left
        // unchanged.
        if (preset != null) {
            fragment.camera.ptz.panPos = preset.width;
            fragment.camera.ptz.tiltPos = preset.height;
        }
    }

    // Saves a snapshot for the current preset and uploads it under the preset's name.
    static void savePresetSnapshot(CamLiveViewFragment fragment) {
        Date date = new Date();
        // One Date feeds both parts, so the folder and the file name agree. The result is
        // <savePath>/yyyy-MM-dd/HH_mm_ss.jpg, and two snapshots in the same second share a
        // path.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String time = new SimpleDateFormat("HH_mm_ss").format(date);
        String path = fragment.savePath + "/" + day + "/" + time + ".jpg";
        SolsalixCamPlayer player = fragment.camPlayer;
        int format = Snapshot.Format.JPEG;
        fragment.presetBitmap = player.player.takeSnapshot(path, format);
        // SAVE_SUCCESS is posted 20 ms later even when takeSnapshot returned null.
        fragment.audioHandler.sendMessageDelayed(
                fragment.audioHandler.obtainMessage(0, EventType.SAVE_SUCCESS), 20L);
        if (fragment.presetBitmap != null) {
            String presetName = null;
            // presetKey must be non-null here (longPressPresetItem sets it). A key other than the
            // four app presets leaves the name null, which becomes "" below.
            if (fragment.presetKey.equals("APP_PT_PRESET_1")) {
                presetName = fragment.preset1Name;
            } else if (fragment.presetKey.equals("APP_PT_PRESET_2")) {
                presetName = fragment.preset2Name;
            } else if (fragment.presetKey.equals("APP_PT_PRESET_3")) {
                presetName = fragment.preset3Name;
            } else if (fragment.presetKey.equals("APP_PT_PRESET_4")) {
                presetName = fragment.preset4Name;
            }
            String name = presetName == null ? "" : presetName;
            fragment.backHandler.uploadFile(name, "device", String.valueOf(fragment.camera.deviceId), path,
                    Integer.valueOf(1063));
        }
    }

    // Opens the multi-view pager on the page (four cameras each) that holds this camera.
    static void openMultiview(CamLiveViewFragment fragment) {
        int page = 0;
        int index = 0;
        // If this camera is not in the group, index ends at the list size and page stays 0.
        while (index < fragment.cameraInfo.deviceList.size()) {
            if (!fragment.cameraInfo.deviceList.get(index).deviceId.equals(fragment.camera.deviceId)) {
                index++;
                continue;
            }
            // Computes index / 4 by stepping. For example, index 9 passes 4 and 8 but not 12,
            // giving page 2.
            for (; index >= (page + 1) * 4; page++) {
            }
            break;
        }
        Logger.debug(TAG, "onClick",
                "TOTAL devices=" + fragment.cameraInfo.deviceList.size() + ", ActivePage=" + page);
        CamMultiviewPagerFragment pager = new CamMultiviewPagerFragment(fragment.cameraInfo);
        pager.nActivePage = page;
        fragment.showFragment(pager, "CamMultiviewPager");
        fragment.getActivity();
    }

    public CamLiveViewFragment(GlobalState deviceGroup) {
        flagCh = false;
        presetIndexSel = 0;
        sliderListener = new SliderItemListener();
        flagCX = false;
        flagCY = false;
        flagCZ = false;
        flagDA = false;
        flagDB = false;
        flagDC = false;
        flagDD = false;
        // Handler() binds to the Looper of the constructing thread, so this fragment must be
        // created on a thread that has one, normally the main thread.
        uiHandler = new Handler();
        // Scrolls the preset bar to its end, then back to the start.
        postedRunnable = new Runnable() {
            // Never set back to true, so after one full sweep a later post of this runnable moves
            // back, finds scrollX at 0 and stops on its first tick.
            boolean scrollingForward = true;

            @Override
            public final void run() {
                // Scrollable distance is the content width minus the viewport width. When the
                // content fits (zero or less), nothing scrolls and the runnable is not reposted.
                int maxScroll = CamLiveViewFragment.this.toolbarScroller.getChildAt(0).getMeasuredWidth()
                        - CamLiveViewFragment.this.toolbarScroller.getWidth();
                if (maxScroll > 0) {
                    if (scrollingForward) {
                        CamLiveViewFragment.this.toolbarScroller.scrollBy(4, 0);
                    } else {
                        CamLiveViewFragment.this.toolbarScroller.scrollBy(-8, 0);
                    }
                    // HorizontalScrollView clamps scrolling to its range, so the exact comparisons
                    // with maxScroll and 0 are reached rather than overshot.
                    if (CamLiveViewFragment.this.toolbarScroller.getScrollX() == maxScroll) {
                        scrollingForward = false;
                    } else if (CamLiveViewFragment.this.toolbarScroller.getScrollX() == 0) {
                        // Returning without reposting ends the sweep.
                        return;
                    }
                    // One tick every 10 ms, 4 px forward and 8 px back. For example, maxScroll 400
                    // takes 100 ticks (about 1 s) out and 50 ticks back.
                    CamLiveViewFragment.this.uiHandler.postDelayed(this, 10L);
                }
            }
        };
        hideHandler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public final void run() {
                // Posted through hideHandler to hide the panel after a delay.
                CamLiveViewFragment.this.setPanelShown(false);
            }
        };
        audioHandler = new ActionHandler(this);
        messageHandler = new MessageHandler(this);
        countDownHandler = new CountDownHandler(this);
        connectHandler = new StateHandler(this);
        this.cameraInfo = deviceGroup;
    }

    @Override
    protected int getLayoutId() {
        return com.drarano.omna.R.layout.cam_liveview;
    }
    protected ImageView imgSnapshot;
    protected ImageView imgResolution;
    protected ImageView imgLullaby;
    protected ImageView imgPtzMode;
    protected ImageView imgNightMode;
    protected ImageView imgFisheye;
    protected ImageView imgWhiteLight;
    protected ImageView imgFullScreen;
    protected ImageView imgTips;
    protected TextView txtTimeout;
    protected TextView txtCountDown;
    protected String savePath;
    protected Button btnPtzUpLeft;
    protected Button btnPtzUp;
    protected Button btnPtzUpRight;
    protected Button btnPtzLeft;
    protected Button btnPtzHome;
    protected Button btnPtzRight;
    protected Button btnPtzDownLeft;
    protected Button btnPtzDown;
    protected Button btnPtzDownRight;
    protected CameraState cameraState = new CameraState();
    protected LinearLayout controllerLand;
    protected Button btnSnapshotLand;
    protected Button btnRecordingLand;
    protected LinearLayout titlebarLand;
    protected TextView txtTitleLand;
    protected Button listenOnButton;
    protected Button listenOffButton;
    protected Button talkOnButton;
    protected Button talkOffButton;
    protected OpenApiHelper openApi;
    FrameLayout rtspLayout;
    protected LinearLayout videoRecLayout;
    protected TextView videoRecTitle;
    protected TextView videoRecTime;
    protected FrameLayout.LayoutParams ptzArrowParams;
    protected RelativeLayout.LayoutParams timerParams;
    protected RelativeLayout.LayoutParams toolbarParams;
    protected RelativeLayout.LayoutParams panelParams;
    protected Button btnSnapshot;
    protected Button btnRecording;
    protected TextView titleText;
    protected RelativeLayout controllerLayout;
    private PhotoManager photoManager;
    private Button videoButton;
    SharedPreferences tutorialPrefs;
    protected HorizontalScrollView toolbarScroller;
    protected ViewFlipper panelFlipper;
    protected RelativeLayout ptzArrowLayout;
    protected LinearLayout timerLayout;
    protected RelativeLayout tempDetectionLayout;
    protected RelativeLayout soundDetectionLayout;
    protected RelativeLayout motionDetectionLayout;
    protected LinearLayout hidePtzPresetListLayout;
    protected LinearLayout hideLullabyLayout;
    protected LinearLayout hideCommonLayout;
    protected ListView ptzPresetList;
    protected LinearLayout ptzModeLayout;
    protected LinearLayout fishEyeLayout;
    protected boolean muted = false;
    protected int panelHeight = 0;
    protected int ptzArrowBottomMargin = 0;
    protected int timerTopMargin = 0;
    protected int toolbarTopMargin = 0;
    protected int toolbarBottomMargin = 0;
    private int resolutionRule = 1;
    private boolean lullabyPanelShown = false;

    /**
     * When the wait dialog times out, posts a message with what 0 and EventType.WaitView_Timeout
     * as its object, so the timeout is handled on the handler's thread.
     */
    private final class WaitTimeoutListener implements DialogActions.Action
    {
        private WaitTimeoutListener()
        {
        }

        @Override
        public final void run2()
        {
            messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // cameraInfo is stored under "id_camera_data" before the base view is built. If it is
        // null, null is stored.
        putValue("id_camera_data", cameraInfo);
        View contentView = super.onCreateView(inflater, parent, savedInstanceState);
        if (contentView != null) {
            // consume touches so they do not fall through to views underneath
            contentView.setOnTouchListener( new View.OnTouchListener()
            {
                @Override
                public final boolean onTouch(View view, MotionEvent event)
                {
                    return true;
                }
            });
        }

        // The wait view goes up before any setup. When cameraInfo is null, nothing below hides
        // it.
        showWaitView(true, getString(R.string.progressLoadSettings));
        // Mode 0 is Context.MODE_PRIVATE.
        tutorialPrefs = getActivity().getSharedPreferences("TUTOR", 0);
        // The resource value replaces the field default of 1.
        resolutionRule = getResources().getInteger(R.integer.resolution_rule);

        camLayout 			= (RelativeLayout) 	rootView.findViewById(R.id.layoutCam);
        panelFlipper 		= (ViewFlipper) 	    	    rootView.findViewById(R.id.layoutPanel);
        toolbarScroller 		= (HorizontalScrollView)    rootView.findViewById(R.id.layoutToolbar);
        subToolbarFlipper     = (ViewFlipper)             rootView.findViewById(R.id.layoutSubToolbar);
        ptzArrowLayout 		= (RelativeLayout)		rootView.findViewById(R.id.layoutPtzArrow);
        tutorialLayout 		= (LinearLayout) 		rootView.findViewById(R.id.layoutTutorial);
        timerLayout 		= (LinearLayout) 		rootView.findViewById(R.id.layoutTimer);
        hidePtzPresetListLayout 		= (LinearLayout) 		rootView.findViewById(R.id.layoutHidePtzPresetList);
        hideLullabyLayout 	= (LinearLayout) 		rootView.findViewById(R.id.layoutHideLullaby);
        hideCommonLayout 		= (LinearLayout) 		rootView.findViewById(R.id.layoutHideCommon);
        ptzPresetList 		= (ListView) 	 		rootView.findViewById(R.id.listPtzPreset);
        lullabyPanel 		= (LullabyPanel) 		rootView.findViewById(R.id.lullabyPanel);
        resolutionLayout 	= (LinearLayout) 		rootView.findViewById(R.id.layoutResolution);
        ptzModeLayout 		= (LinearLayout) 		rootView.findViewById(R.id.layoutPtzMode);
        nightModeLayout 	= (LinearLayout) 		rootView.findViewById(R.id.layoutNightMode);
        whiteLightLayout 	= (LinearLayout) 		rootView.findViewById(R.id.layoutWhiteLight);
        fishEyeLayout 		= (LinearLayout) 		rootView.findViewById(R.id.layoutFishEye);
        imgSound 		= (ImageView)    		rootView.findViewById(R.id.imgSound);
        imgSnapshot 		= (ImageView)    		rootView.findViewById(R.id.imgSnapshot);
        imgResolution 	= (ImageView)    		rootView.findViewById(R.id.imgResolution);
        imgLullaby 	= (ImageView)    		rootView.findViewById(R.id.imgLullaby);
        imgPtzMode 	    = (ImageView)    		rootView.findViewById(R.id.imgPtzMode);
        imgPtzPreset 	= (ImageView)     	rootView.findViewById(R.id.imgPtzPreset);
        imgTalkie 	= (ImageView)     	rootView.findViewById(R.id.imgTalkie);
        imgNightMode 	= (ImageView)     	rootView.findViewById(R.id.imgNightMode);
        imgFisheye 	= (ImageView)    		rootView.findViewById(R.id.imgFisheye);
        imgWhiteLight 	= (ImageView)    	rootView.findViewById(R.id.imgWhiteLight);
        imgFullScreen 	= (ImageView)    		rootView.findViewById(R.id.imgFullScreen);
        imgInfo 	= (ImageView)    rootView.findViewById(R.id.imgInfo);
        imgTips			= (ImageView) 			rootView.findViewById(R.id.imgTips);
        txtTimeout 		= (TextView)			rootView.findViewById(R.id.txtTimeout);
        txtCountDown 	        = (TextView)			rootView.findViewById(R.id.txtCountDown);
        imgRegister	= (ImageView) 	rootView.findViewById(R.id.imgRegister);
        btnPtzUpLeft 	= (Button)		rootView.findViewById(R.id.btnPtzUpleft);
        btnPtzUp 	= (Button)		rootView.findViewById(R.id.btnPtzUp);
        btnPtzUpRight      = (Button)		rootView.findViewById(R.id.btnPtzUpright);
        btnPtzLeft    = (Button)		rootView.findViewById(R.id.btnPtzLeft);
        btnPtzHome    = (Button)		rootView.findViewById(R.id.btnPtzHome);
        btnPtzRight    = (Button)		rootView.findViewById(R.id.btnPtzRight);
        btnPtzDownLeft  = (Button)		rootView.findViewById(R.id.btnPtzDownleft);
        btnPtzDown  = (Button)		rootView.findViewById(R.id.btnPtzDown);
        btnPtzDownRight  = (Button)		rootView.findViewById(R.id.btnPtzDownright);

        sliderBar = (CuvedSilderView)rootView.findViewById(R.id.layoutPanel_c);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float ydpi = dm.ydpi;
        // The slider's circle is centred at the right screen edge, 1.5 screen heights down, with a
        // radius of half the height. For a 1080x1920 screen that gives centre (1080, 2880) and
        // radius 960, so the top of the arc reaches y = 1920. The multiply happens before the
        // divide, so an odd height truncates only once: 1921 gives 2881.
        sliderBar.setCenter(dm.widthPixels, dm.heightPixels*3/2);
        sliderBar.setRadius(dm.heightPixels/2);
        sliderBar.setSlideBarColor(Color.WHITE);

        menuButton = (Button) rootView.findViewById(R.id.menu);
        btnSnapshot   = (Button)rootView.findViewById(R.id.BtnSnapshot);
        btnRecording = (Button)rootView.findViewById(R.id.BtnRecording);
        coverView = (CoverView)rootView.findViewById( R.id.coverView );
        titleText = (TextView)  rootView.findViewById( R.id.titlebar );
        controllerLayout = (RelativeLayout) rootView.findViewById( R.id.controler );

        cameraSettingButton = (Button) rootView.findViewById( R.id.camera_setting );
        videoButton = (Button) rootView.findViewById( R.id.video );
        listenOnButton = (Button) rootView.findViewById( R.id.listenOn );
        listenOffButton = (Button) rootView.findViewById( R.id.listenOff );
        talkOnButton = (Button) rootView.findViewById( R.id.talkOn );
        talkOffButton = (Button) rootView.findViewById( R.id.talkOff );
        actionBarTitle= (RelativeLayout) rootView.findViewById(R.id.actionbarTitle);

        controllerLand= (LinearLayout) rootView.findViewById(R.id.controller_land);
        btnSnapshotLand= (Button) rootView.findViewById(R.id.BtnSnapshotLand);
        btnRecordingLand =(Button) rootView.findViewById(R.id.BtnRecordingLand);
        titlebarLand= (LinearLayout) rootView.findViewById(R.id.titlebar_land);
        txtTitleLand = (TextView) rootView.findViewById(R.id.txtTitleLand);

        // The MediaView is kept across view recreations. It is built only the first time for this
        // fragment instance.
        if (mediaView == null)
        {
            mediaView = new MediaView(getActivity());
            mediaView.setUseMatrix(true);
        }

        camPlayer = (SolsalixCamPlayer) rootView.findViewById(R.id.solsalixCamPlayer);
        camPlayer.setup(camera, mediaView, GlobalState.ViewKind.VIEW_LIVE);
        camPlayer.setPtzViewEnable(false);
        camPlayer.setListener(this);
        camPlayer.setActive(true);

        // The babycam status views belong to the player's own layout, so they are looked up in
        // camPlayer, not rootView.
        babycamStatusLayout = (LinearLayout) camPlayer.findViewById(R.id.layoutBabycamStatus);
        tempDetectionLayout = (RelativeLayout) babycamStatusLayout.findViewById(R.id.layoutTempDetection);
        motionDetectionLayout = (RelativeLayout) babycamStatusLayout.findViewById(R.id.layoutMotionDetection);
        soundDetectionLayout = (RelativeLayout) babycamStatusLayout.findViewById(R.id.layoutSoundDetection);

        videoRecLayout = (LinearLayout)rootView.findViewById( R.id.view_video_rec_layout );
        videoRecTitle = (TextView)rootView.findViewById( R.id.view_video_rec_title );
        videoRecTime = (TextView)rootView.findViewById( R.id.view_video_rec_time );

        lullabyContainer = (RelativeLayout)rootView.findViewById(R.id.new_lullabyPanel);

        // Reset on every view creation, because the panel starts hidden.
        lullabyPanelShown = false;
        rtspLayout = (FrameLayout) rootView.findViewById(R.id.rtspLayout);
        rtspLayout.setVisibility(View.GONE);
        rtspLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View view, MotionEvent event)
            {
                // Returning true for every event, ACTION_DOWN included, keeps the gesture coming
                // to this view. Only the ACTION_UP counts as a tap.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    onCamViewerTap(camera);
                return true;
            }
        });

        imgSound.setOnClickListener(this);
        imgSnapshot.setOnClickListener(this);
        imgResolution.setOnClickListener(this);
        imgLullaby.setOnClickListener(this);
        imgPtzMode.setOnClickListener(this);
        imgPtzPreset.setOnClickListener(this);
        imgTalkie.setOnClickListener(this);
        imgNightMode.setOnClickListener(this);
        imgFisheye.setOnClickListener(this);
        imgWhiteLight.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgTips.setOnClickListener(this);

        hidePtzPresetListLayout.setOnClickListener(this);
        hideLullabyLayout.setOnClickListener(this);
        hideCommonLayout.setOnClickListener(this);

        imgRegister.setOnClickListener(this);

        btnPtzUpLeft.setOnClickListener(this);
        btnPtzUp.setOnClickListener(this);
        btnPtzUpRight.setOnClickListener(this);
        btnPtzLeft.setOnClickListener(this);
        btnPtzHome.setOnClickListener(this);
        btnPtzRight.setOnClickListener(this);
        btnPtzDownLeft.setOnClickListener(this);
        btnPtzDown.setOnClickListener(this);
        btnPtzDownRight.setOnClickListener(this);

        menuButton.setOnClickListener(this);
        btnSnapshot.setOnClickListener(this);
        btnSnapshotLand.setOnClickListener(this);
        btnRecording.setOnClickListener(this);
        btnRecordingLand.setOnClickListener(this);

        cameraSettingButton.setOnClickListener( this );
        videoButton.setOnClickListener(this);
        listenOnButton.setOnClickListener(this);
        listenOffButton.setOnClickListener(this);
        talkOnButton.setOnClickListener(this);
        talkOffButton.setOnClickListener(this);

        // All mode flags are reset on each view creation, so state from an earlier view does not
        // carry over.
        btnRecording.setBackgroundResource(R.drawable.liveview_main_recording);
        viewJustCreated = true;
        controlsVisible = true;
        destroying = false;
        flagO   = false;
        flagP     = false;
        settingPending     = false;
        multiViewPending    = false;
        firmwareUpgradeRequested     = false;
        // All device setup depends on cameraInfo. Without it, only the views above are bound, and
        // the notification manager below is still fetched.
        if (cameraInfo != null) {
            bindResolutionButtons();
            if (cameraInfo != null) {

                if (titleText != null) {
                    titleText.setText(R.string.setting_liveview);
                }

                // Live mode and test mode are set globally before the device is read.
                ConfigManager.getInstance(getActivity()).mode = GlobalState.ViewKind.VIEW_LIVE;
                ConfigManager.setTestMode(GlobalState.isActive());

                camera = cameraInfo.currentDevice;
                camPlayer.device = camera;
                // the camera's cloud record, which the settings and playback buttons pass on: known from the
                // start, as a PTZ camera's slider (buildSliderItems) is built only once its presets are read
                presetInfo = cameraInfo.uiCallback;
                // an NVR plays the camera chosen for it
                if (camera.status == DeviceSpec.CameraStatus.NVR) {
                    RtspSessionController.getInstance().currentStream = cameraInfo.selectedChannel;
                }
                cameraState = cameraInfo.cameraState;
                // the app's photo cache, which the preset pictures are read from
                imageCache = (com.solsalix.cache.PhotoManager) getValue2("id_photo_manger");
                // STANDARD connections use the tunnel held in cameraInfo. Every other type uses
                // the activity's shared tunnel, and only in that case does this fragment register
                // as its listener.
                if (camera.connectionType == DeviceSpec.ConnectionType.STANDARD) {
                    tunnelManager = cameraInfo.mediaStore;
                } else {
                    tunnelManager = (TunnelManager) getValue2("id_tunnel_ctrl");

                    if (tunnelManager != null) {
                        tunnelManager.addListener(this);
                    }
                }

                // DCP devices use their reported capabilities. All others use the default
                // capabilities.
                camControls = camera.defaultSettings;
                if (camera.isDcpDevice) {
                    camControls = camera.settings;
                }

                if (!camControls.video) {
                    videoButton.setVisibility(View.GONE);
                }

                //get sound mute/unmute
                prefs = getActivity().getSharedPreferences("CAMDATA", 0);
                // The saved mute setting defaults to unmuted. Non-STANDARD connections always
                // start muted whatever is saved, and that override is not written back.
                muted = prefs.getBoolean("ismute", false);
                if (camera.connectionType != DeviceSpec.ConnectionType.STANDARD) {
                    muted = true;
                }
                mediaView.setMuted(muted);

                babyDetectionOn = false;
                // The gate reads camera.settings even when camControls holds the defaults.
                if (camera.settings.babyCam) {
                    // The key is the MAC with colons removed, in lower case: "00:1A:2B:3C:4D:5E"
                    // becomes "babycamdetection001a2b3c4d5e". With no saved entry, detection
                    // counts as on.
                    String cameraId = camera.mac.replace(":", "").toLowerCase();
                    babyDetectionOn = prefs.getBoolean("babycamdetection" + cameraId, true);
                }

                savePath = GlobalState.getSavePath();
                Logger.info(TAG, "initData", "model: " + camera.getModel());
                Logger.info(TAG, "initData", "type: " + camera.deviceType);
                Logger.info(TAG, "initData", "fwver: " + camera.firmwareVersion);
                Logger.info(TAG, "initData", "hwver: " + camera.hardwareVersion);
                Logger.info(TAG, "initData", "agentver: " + camera.agentVersion);
                // STANDARD connects directly. LIMITED loads device info. Any other type does neither.
                if (camera.connectionType == DeviceSpec.ConnectionType.STANDARD) {
                    doConnect();
                } else if(camera.connectionType == DeviceSpec.ConnectionType.LIMITED) {
                    loadDeviceInfo();
                }

            }

            if (cameraInfo != null) {

                if (!GlobalState.isActive()) {

                    imgFullScreen.setVisibility(View.GONE);
                } else {

                    imgFullScreen.setVisibility(View.VISIBLE);

                }

                if (camControls.lullaby) {
                    imgLullaby.setVisibility(View.VISIBLE);
                } else {
                    imgLullaby.setVisibility(View.GONE);
                }

                if (camControls.ptz) {
                    imgPtzMode.setVisibility(View.VISIBLE);
                    imgPtzPreset.setVisibility(View.VISIBLE);
                } else {
                    imgPtzMode.setVisibility(View.GONE);
                    imgPtzPreset.setVisibility(View.GONE);
                }

                if (!camControls.speaker && !camControls.microphone) {
                    imgTalkie.setVisibility(View.GONE);
                } else {
                    imgTalkie.setVisibility(View.VISIBLE);
                }

                if (camControls.nightMode) {
                    imgNightMode.setVisibility(View.VISIBLE);
                } else
                {
                    imgNightMode.setVisibility(View.GONE);
                }

                if (camControls.fisheye) {
                    imgFisheye.setVisibility(View.VISIBLE);
                } else
                {
                    imgFisheye.setVisibility(View.GONE);
                }

                if (camControls.whiteLight) {
                    imgWhiteLight.setVisibility(View.VISIBLE);
                } else
                {
                    imgWhiteLight.setVisibility(View.GONE);
                }

                if(!camera.resolutionSupported) {
                    // An alpha of 102 out of 255 shows the button at 40% opacity, and it is also
                    // disabled.
                    imgResolution.getBackground().setAlpha(102);
                    imgResolution.setEnabled(false);
                }

                panelFlipper.setDisplayedChild(0);

                // The starting margins and panel height are captured from the inflated layout
                // before anything below changes them.
                ptzArrowParams = (FrameLayout.LayoutParams) ptzArrowLayout.getLayoutParams();
                ptzArrowBottomMargin = ptzArrowParams.bottomMargin;

                panelParams = (RelativeLayout.LayoutParams) panelFlipper.getLayoutParams();
                panelHeight = panelParams.height;

                timerParams = (RelativeLayout.LayoutParams) timerLayout.getLayoutParams();
                timerTopMargin = timerParams.topMargin;

                toolbarParams = (RelativeLayout.LayoutParams) toolbarScroller.getLayoutParams();
                toolbarTopMargin = toolbarParams.topMargin;
                toolbarBottomMargin = toolbarParams.bottomMargin;

                subToolbarFlipper.setDisplayedChild(0);
                if (camera.isDcpDevice) {
                    DcpController dcpService = DcpController.getInstance(getActivity());
                    DcpDevice dcpDevice = dcpService.currentDevice;
                    if (dcpDevice != null) {
                        // A DCP device with a serial or a valid PIN shows child 6 until it is
                        // registered, and child 0 once it is. A device with no serial and an
                        // invalid PIN, or no current DCP device at all, stays on child 0.
                        if (!TextUtils.isEmpty(dcpDevice.serial) || !dcpDevice.pinInvalid) {
                            subToolbarFlipper.setDisplayedChild(dcpDevice.registered ? 0 : 6);
                        } else {
                            subToolbarFlipper.setDisplayedChild(0);
                        }
                    }
                }

                // The per-sensor rows appear only when detection is on. Each row is then shown or
                // hidden by its own capability.
                if (babyDetectionOn) {
                    babycamStatusLayout.setVisibility(View.VISIBLE);

                    if (camControls.tempDetection) {
                        tempDetectionLayout.setVisibility(View.VISIBLE);
                    } else {
                        tempDetectionLayout.setVisibility(View.GONE);
                    }

                    if (camControls.motionDetection) {
                        motionDetectionLayout.setVisibility(View.VISIBLE);
                    } else {
                        motionDetectionLayout.setVisibility(View.GONE);
                    }

                    if (camControls.soundDetection) {
                        soundDetectionLayout.setVisibility(View.VISIBLE);
                    } else {
                        soundDetectionLayout.setVisibility(View.GONE);
                    }
                } else {
                    babycamStatusLayout.setVisibility(View.GONE);
                }

                ptzArrowLayout.setVisibility(View.GONE);
                tutorialLayout.setVisibility(View.GONE);
                timerLayout.setVisibility(View.INVISIBLE);
                // Controls are refreshed after all the visibility rules above have been applied.
                applyLayout();

                updateResolutionButtons(camera.resolutionEvent);

                // Only STANDARD connections get their fisheye, night mode, white light, channel
                // and panel state from cameraState.
                if (camera.connectionType == DeviceSpec.ConnectionType.STANDARD) {
                    updateFisheyeButtons(cameraState.displayMode);
                    updateNightModeButtons(cameraState.nightMode);
                    updateWhiteLightButtons(cameraState.whiteLight);
                    updateTalkIcon(cameraState.channel);
                    if (camControls.ptz) {
                        updatePtzModeButtons();
                    }
                    setPanelShown(camera.panelEnabled);
                }else if (camera.connectionType == DeviceSpec.ConnectionType.LIMITED) {
                    // On LIMITED connections with PTZ, arrow mode is saved as on and both PTZ
                    // buttons are hidden. The hides below override the capability checks above, so
                    // LIMITED never shows these controls.
                    if (camControls.ptz) {
                        prefs.edit().putBoolean("arrowmode", camControls.ptz).apply();
                        imgPtzPreset.setVisibility(View.GONE);
                        imgPtzMode.setVisibility(View.GONE);
                    }
                    imgLullaby.setVisibility(View.GONE);
                    imgTalkie.setVisibility(View.GONE);
                    imgNightMode.setVisibility(View.GONE);
                    imgFisheye.setVisibility(View.GONE);
                    imgWhiteLight.setVisibility(View.GONE);
                    imgResolution.setVisibility(View.GONE);
                    babycamStatusLayout.setVisibility(View.GONE);
                    imgSound.setVisibility(View.GONE);
                }
                    txtTitleLand.setText(camera.getName());

                setControlsEnabled(true);

                // The PTZ overlay is turned off again after the control updates above.
                camPlayer.setPtzViewEnable(false);
            }

            checkFirmwareUpgrade();

            photoManager = new PhotoManager( rootView.getContext() );
            // The open-API listener is added each time the view is created.
            backHandler = openApi = cameraInfo.connection;
            openApi.addListener(this);

            // The cover circle copies the slider's centre and radius, so it must come after the
            // slider geometry is set.
            coverView.setCenter(sliderBar.getCenterX(),sliderBar.getCenterY());
            coverView.setCoverCircleRadius(sliderBar.getCuvedRadius());
            coverView.invalidate();
            actionBarTitle.setBackgroundColor(GlobalState.getAccentColor());
        }
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        return contentView;
    }

	@Override
	public final void onEvent(int eventId, Object data) {
		ApiResponse response = (ApiResponse) data;
		if (eventId == 1008) {
			if (response.code.intValue() == 200) {
				ArrayList<SyncRequest> entries = (ArrayList<SyncRequest>) response.data;
				for (SyncRequest s : entries) {
					// Only the entry for this camera is kept. If several match, the last one wins.
					if (s.userId.equals(String.valueOf(this.camera.deviceId))) {
						this.presetInfo = s;
						preset1Name = getMetaInfo(s, "APP_PT_PRESET_1");
						preset2Name = getMetaInfo(s, "APP_PT_PRESET_2");
						preset3Name = getMetaInfo(s, "APP_PT_PRESET_3");
						preset4Name = getMetaInfo(s, "APP_PT_PRESET_4");
					}
				}

				// The photo list is requested only after the preset names are read, because the
				// 1064 branch looks up images by those names.
				backHandler.getPhotoList(1064);
			}
		} else if (eventId == 1064) {
			if (response.code.intValue() == 200) {
				List<NotificationItem> list = (List<NotificationItem>) response.data;
				List<PhotoManager.CacheEntry> cacheEntries = DeviceUtils.toPhotoEntries(list);
				// An empty or null list still replaces the cache, with no entries.
				imageCache.replaceEntries(cacheEntries, false);

				loadPresetImage(this.preset1Name);
				loadPresetImage(this.preset2Name);
				loadPresetImage(this.preset3Name);
				loadPresetImage(this.preset4Name);

			}
		} else if (eventId == 1063) {
			if (response.code.intValue() == 200) {
				NotificationItem notification = (NotificationItem) response.data;
				List<ChildItem> childs = new ArrayList<ChildItem>();

				// the preset thumbnails are the children of the slider item at 1002
				for (ChildItem i : sliderBar.getChildViews()) {
					if (i.index == 1002) {
						childs = i.children;
					}
				}

				presetBitmap = toCircleBitmap(presetBitmap);

				if (null != childs && childs.size() > 4) {
					// Presets map to children 0, 1, 3 and 4, and index 2 is never set, so the
					// group needs at least five children. A shorter list leaves every thumbnail
					// unchanged.
					if (presetKey.equals("APP_PT_PRESET_1")) {
						((ImageView) childs.get(0).view)
								.setImageBitmap(presetBitmap);
					} else if (presetKey.equals("APP_PT_PRESET_2")) {
						((ImageView) childs.get(1).view)
								.setImageBitmap(presetBitmap);
					} else if (presetKey.equals("APP_PT_PRESET_3")) {
						((ImageView) childs.get(3).view)
								.setImageBitmap(presetBitmap);
					} else if (presetKey.equals("APP_PT_PRESET_4")) {
						((ImageView) childs.get(4).view)
								.setImageBitmap(presetBitmap);
					}
				}

				if (null != presetInfo) {
					// The new name is written into presetInfo.title before that title is sent with
					// request 1067.
					putMetaInfo(presetInfo, presetKey, notification.title);
					backHandler.setDeviceInfo(String.valueOf(camera.deviceId),
							camera.getDeviceName(), this.presetInfo.title,
							1067);

				}
			}
		}

	}

	private void loadPresetImage(String name) {
		this.imageCache.fetchFile(name, new PhotoManager.FileCallback() {
			@Override
			public final void onLoaded(File file, String name) {

				BitmapFactory.Options opt = null;
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				// The decoder rounds the sample size down to a power of two, so 5 acts as 4: a
				// 1280x720 file decodes to 320x180, at 2 bytes per pixel in ARGB_4444.
				opt.inSampleSize = 5;
				opt.inJustDecodeBounds = false;

				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(),
						opt);

				bm = toCircleBitmap(bm);

				String index = "";

				// A name that matches no preset leaves index empty, so no view is set. If two
				// presets share a name, the first match wins.
				if (name.equals(preset1Name)) {
					index = "APP_PT_PRESET_1";
				} else if (name.equals(preset2Name)) {
					index = "APP_PT_PRESET_2";
				} else if (name.equals(preset3Name)) {
					index = "APP_PT_PRESET_3";
				} else if (name.equals(preset4Name)) {
					index = "APP_PT_PRESET_4";
				}

				List<ChildItem> childs = new ArrayList<ChildItem>();

				// If several items sit at 1002, the last one's children are used.
				for (ChildItem i : sliderBar.getChildViews()) {
					if (i.index == 1002) {
						childs = i.children;
					}
				}

				if (null != childs && childs.size() > 4) {
					if (index.equals("APP_PT_PRESET_1")) {
						((ImageView) childs.get(0).view).setImageBitmap(bm);
					} else if (index.equals("APP_PT_PRESET_2")) {
						((ImageView) childs.get(1).view).setImageBitmap(bm);
					} else if (index.equals("APP_PT_PRESET_3")) {
						((ImageView) childs.get(3).view).setImageBitmap(bm);
					} else if (index.equals("APP_PT_PRESET_4")) {
						((ImageView) childs.get(4).view).setImageBitmap(bm);
					}
				}
			}

			@Override
			public final void onFailed(String name) {
			}
		});
	}

	/**
	 * Parses info.title as a JSON map, or starts an empty map if it parses to null. It then sets
	 * key and writes the result back to title. If serializing fails, title is unchanged and "" is
	 * returned.
	 */
	private static String putMetaInfo(SyncRequest info, String key, String value) {
		String metaJson = "";
		try {
			HashMap<String, String> metaInfo = (HashMap<String, String>) JsonConverter
					.fromJson(info.title);

			if (metaInfo != null) {
				metaInfo.put(key, value);
			} else {
				metaInfo = new HashMap<String, String>();
				metaInfo.put(key, value);
			}

			JSONStringer st = JsonConverter.toJson(metaInfo);
			Logger.info(TAG, "setMetaInfo", "meta_info = " + st);
			metaJson = st.toString();
			info.title = st.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return metaJson;
	}

	private static String getMetaInfo(SyncRequest info, String key) {
		try {
			HashMap<String, String> metaInfo = (HashMap<String, String>) JsonConverter
					.fromJson(info.title);

			if (metaInfo != null && metaInfo.size() > 0) {
				// A key absent from a non-empty map gives null rather than "", so callers can get
				// either.
				String value = metaInfo.get(key);
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when the map is empty or null, or the title fails to parse.
		return "";
	}

	/**
	 * Only top-level items are searched, and only ImageView items change.
	 */
	private void setChildImageResource(final int position, final int resId) {
		for (ChildItem i : sliderBar.getChildViews()) {
			if (i.index == position && ImageView.class.isInstance(i.view)) {
				((ImageView) i.view).setImageResource(resId);
			}
		}
	}

	private void updateChildViews(final int maskPosition, final int resId,
			final int buttonId) {

		for (final ChildItem item : sliderBar.getChildViews()) {
			if (null != item.children) {
				for (final ChildItem child : item.children) {
					// Children whose imageResId is 0 keep whatever image they last showed.
					if (ImageView.class.isInstance(child.view) && 0 != child.imageResId) {
						((ImageView) child.view).setImageResource(child.imageResId);
					} else if (CirclePhotoView2.class.isInstance(child.view)) {
						((CirclePhotoView2) child.view).setMask(false);
					}
				}
			}
		}

		// This marking pass must run after the reset pass above, or the reset would clear the
		// mark.
		for (final ChildItem item : sliderBar.getChildViews()) {
			if (null != item.children) {
				for (final ChildItem child : item.children) {
					if (child.index == maskPosition) {
						// A buttonId of -1 matches any button. Other children are marked only when
						// their buttonId equals buttonId.
						if (child.focusIndex == -1) {
							if (CirclePhotoView2.class.isInstance(child.view)) {
								((CirclePhotoView2) child.view).setMask(true);
							} else {
								((ImageView) child.view).setImageResource(resId);
							}
						} else if (child.focusIndex == buttonId) {
							if (CirclePhotoView2.class.isInstance(child.view)) {
								((CirclePhotoView2) child.view).setMask(true);
							} else {
								((ImageView) child.view).setImageResource(resId);
							}
						}
					}
				}
			}
		}
	}

    /**
     * Set on the first call to buildSliderItems. While it stays true, further calls do nothing.
     */
    protected boolean sliderItemsBuilt = false;

    // Top bar
    protected ImageView imgToolbarExtra;

    /**
     * Builds the slider items once for an active camera, then requests preset photos or device
     * info through backHandler.
     */
    public final void buildSliderItems() {
        if(sliderItemsBuilt)
            return;
        // The flag is set before the camera check, so a call made while cameraInfo is null or the
        // camera is not active still uses up the build, and later calls return without adding any
        // items.
        sliderItemsBuilt = true;

        // For an active camera, camera, camControls, sliderBar and contentView are used below
        // without checks, so all must be set before this call.
        if (cameraInfo != null && camera.status == DeviceSpec.CameraStatus.CAMERA) {
            OnSliderListener listener = new SliderItemListener();

            // Any earlier items are cleared before rebuilding, so items are not added twice to the
            // bar.
            sliderBar.clearItems();

            ChildItem soundItem = new ChildItem();
            ImageView imgSoundOn = new ImageView(contentView.getContext());
            imgSoundOn.setImageResource(R.drawable.liveview_soundon_on_focus);
            soundItem.view = imgSoundOn;
            // Each item carries its own index. Top-level items use 1001 to 1007, and children use
            // 20xx numbers grouped by item: sound 2000 to 2001, talk 2030 to 2031, white light
            // 2050 to 2052, resolution 2061 to 2064, and presets 2070 to 2074. A new item needs an
            // index not already in use.
            soundItem.index = 1006;
            soundItem.listener = listener;

            ArrayList<ChildItem> soundChildList = new ArrayList<>();
            ChildItem soundOnItem = new ChildItem();
            ImageView imgSubSoundOn = new ImageView(contentView.getContext());
            imgSubSoundOn.setImageResource(R.drawable.liveview_sub_soundon_on_focus);
            soundOnItem.view = imgSubSoundOn;
            soundOnItem.groupId = R.drawable.liveview_sub_soundon_on_normal;
            soundOnItem.index = 2000;
            soundOnItem.listener = listener;

            ChildItem soundOffItem = new ChildItem();
            ImageView imgSubSoundOff = new ImageView(contentView.getContext());
            imgSubSoundOff.setImageResource(R.drawable.liveview_sub_soundon_off_focus);
            soundOffItem.view = imgSubSoundOff;
            soundOffItem.groupId = R.drawable.liveview_sub_soundon_off_normal;
            soundOffItem.index = 2001;
            soundOffItem.listener = listener;

            soundChildList.add(soundOnItem);
            soundChildList.add(soundOffItem);

            soundItem.children = soundChildList;

            // Sound is always added first. The other items follow in a fixed order: lullaby, PTZ,
            // talk, white light, resolution. Each appears only when the camera reports it.
            sliderBar.addItem(soundItem);

            if (camControls.hasLullaby) {
                ChildItem lullabyItem = new ChildItem();
                ImageView imgLullaby = new ImageView(
                        contentView.getContext());
                imgLullaby
                        .setImageResource(R.drawable.liveview_lullaby_focus);
                lullabyItem.view = imgLullaby;
                lullabyItem.index = 1001;
                lullabyItem.listener = listener;

                sliderBar.addItem(lullabyItem);
            }

            if (camControls.hasPtz) {
                ChildItem ptzItem = new ChildItem();
                ImageView imgPtz = new ImageView(contentView.getContext());
                imgPtz.setImageResource(R.drawable.liveview_pt_preset_focus);
                ptzItem.view = imgPtz;
                ptzItem.index = 1002;
                ptzItem.listener = listener;

                // The field points at the profile's own preset list, not a copy made here.
                presetList =  camera.cameraDetails.presets;

                ArrayList<ChildItem> ptzChildList = new ArrayList<>();
                ChildItem presetHomeItem = new ChildItem();
                ImageView imgSubPresetHome = new ImageView(
                        contentView.getContext());
                imgSubPresetHome
                        .setImageResource(R.drawable.liveview_sub_preset_home_normal);
                presetHomeItem.view = imgSubPresetHome;
                presetHomeItem.groupId = R.drawable.liveview_sub_preset_home_normal;
                presetHomeItem.index = 2070;
                presetHomeItem.listener = listener;

                // a preset is shown as focused once it is stored in the profile
                ChildItem preset1Item = new ChildItem();
                ImageView imgSubPreset1On = new CirclePhotoView2(
                        contentView.getContext());

                boolean hasPreset1 = false;
                // A preset counts as stored if any entry in the profile has its key. A match is
                // never cleared by a later entry, so duplicates change nothing, and an empty list
                // leaves all four presets normal. For example, keys APP_PT_PRESET_1 and
                // APP_PT_PRESET_3 make children 1 and 3 focused and children 2 and 4 normal. Both
                // presetList and each key must be non-null.
                for (ProfileSettings setting : presetList) {
                    hasPreset1 = setting.codec.equals("APP_PT_PRESET_1") ? true : hasPreset1;
                }
                if(hasPreset1)
                    imgSubPreset1On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset1On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset1Item.view = imgSubPreset1On;
                preset1Item.index = 2071;
                preset1Item.listener = listener;

                ChildItem preset2Item = new ChildItem();
                ImageView imgSubPreset2On = new CirclePhotoView2(
                        contentView.getContext());

                boolean hasPreset2 = false;
                for (ProfileSettings setting : presetList) {
                    hasPreset2 = setting.codec.equals("APP_PT_PRESET_2") ? true : hasPreset2;
                }
                if(hasPreset2)
                    imgSubPreset2On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset2On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset2Item.view = imgSubPreset2On;
                preset2Item.index = 2072;
                preset2Item.listener = listener;

                ChildItem preset3Item = new ChildItem();
                ImageView imgSubPreset3On = new CirclePhotoView2(
                        contentView.getContext());

                boolean hasPreset3 = false;
                for (ProfileSettings setting : presetList) {
                    hasPreset3 = setting.codec.equals("APP_PT_PRESET_3") ? true : hasPreset3;
                }
                if(hasPreset3)
                    imgSubPreset3On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset3On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset3Item.view = imgSubPreset3On;
                preset3Item.index = 2073;
                preset3Item.listener = listener;

                ChildItem preset4Item = new ChildItem();
                ImageView imgSubPreset4On = new CirclePhotoView2(
                        contentView.getContext());
                boolean hasPreset4 = false;
                for (ProfileSettings setting : presetList) {
                    hasPreset4 = setting.codec.equals("APP_PT_PRESET_4") ? true : hasPreset4;
                }
                if(hasPreset4)
                    imgSubPreset4On.setImageResource(R.drawable.liveview_sub_preset_focus);
                else
                    imgSubPreset4On.setImageResource(R.drawable.liveview_sub_preset_normal);

                preset4Item.view = imgSubPreset4On;
                preset4Item.index = 2074;
                preset4Item.listener = listener;



                // Home is added third, so it sits in the middle of the five preset children with
                // presets 1 and 2 before it and presets 3 and 4 after it.
                ptzChildList.add(preset1Item);
                ptzChildList.add(preset2Item);
                ptzChildList.add(presetHomeItem);
                ptzChildList.add(preset3Item);
                ptzChildList.add(preset4Item);



                ptzItem.children = ptzChildList;

                sliderBar.addItem(ptzItem);

            }

            // The talk item appears for either full- or half-duplex talk. Both use the same
            // children.
            if (camControls.hasFullDuplexTalk || camControls.hasHalfDuplexTalk) {
                ChildItem talkieItem = new ChildItem();
                ImageView imgTalkieOff = new ImageView(
                        contentView.getContext());
                imgTalkieOff
                        .setImageResource(R.drawable.liveview_2way_off_focus);
                talkieItem.view = imgTalkieOff;
                talkieItem.index = 1003;
                talkieItem.listener = listener;

                ArrayList<ChildItem> talkieChildList = new ArrayList<>();
                ChildItem talkieOnItem = new ChildItem();
                ImageView imgSubTalkieOn = new ImageView(
                        contentView.getContext());
                imgSubTalkieOn
                        .setImageResource(R.drawable.liveview_sub_2way_on_normal);
                talkieOnItem.view = imgSubTalkieOn;
                talkieOnItem.groupId = R.drawable.liveview_sub_2way_on_normal;
                talkieOnItem.index = 2030;
                talkieOnItem.listener = listener;

                ChildItem talkieOffItem = new ChildItem();
                ImageView imgSubTalkieOff = new ImageView(
                        contentView.getContext());
                imgSubTalkieOff
                        .setImageResource(R.drawable.liveview_sub_2way_off_normal);
                talkieOffItem.view = imgSubTalkieOff;
                talkieOffItem.groupId = R.drawable.liveview_sub_2way_off_normal;
                talkieOffItem.index = 2031;
                talkieOffItem.listener = listener;

                talkieChildList.add(talkieOnItem);
                talkieChildList.add(talkieOffItem);

                talkieItem.children = talkieChildList;

                sliderBar.addItem(talkieItem);
            }

            if (camControls.hasWhiteLight) {
                ChildItem lightItem = new ChildItem();
                ImageView imgWhiteLightOn = new ImageView(
                        contentView.getContext());
                imgWhiteLightOn
                        .setImageResource(R.drawable.liveview_whitelight_on_focus);
                lightItem.view = imgWhiteLightOn;
                lightItem.index = 1005;
                lightItem.listener = listener;

                ArrayList<ChildItem> lightChildList = new ArrayList<>();
                ChildItem lightOnItem = new ChildItem();
                ImageView imgSubWhiteLightOn = new ImageView(
                        contentView.getContext());
                imgSubWhiteLightOn
                        .setImageResource(R.drawable.liveview_sub_whitelight_on_normal);
                lightOnItem.view = imgSubWhiteLightOn;
                lightOnItem.groupId = R.drawable.liveview_sub_whitelight_on_normal;
                lightOnItem.index = 2050;
                lightOnItem.listener = listener;

                ChildItem lightOffItem = new ChildItem();
                ImageView imgSubWhiteLightOff = new ImageView(
                        contentView.getContext());
                imgSubWhiteLightOff
                        .setImageResource(R.drawable.liveview_sub_whitelight_off_normal);
                lightOffItem.view = imgSubWhiteLightOff;
                lightOffItem.groupId = R.drawable.liveview_sub_whitelight_off_normal;
                lightOffItem.index = 2051;
                lightOffItem.listener = listener;

                ChildItem lightAutoItem = new ChildItem();
                ImageView imgSubWhiteLightAuto = new ImageView(
                        contentView.getContext());
                imgSubWhiteLightAuto
                        .setImageResource(R.drawable.liveview_sub_whitelight_auto_normal);
                lightAutoItem.view = imgSubWhiteLightAuto;
                lightAutoItem.groupId = R.drawable.liveview_sub_whitelight_auto_normal;
                lightAutoItem.index = 2052;
                lightAutoItem.listener = listener;

                lightChildList.add(lightOnItem);
                lightChildList.add(lightOffItem);
                // White light is the only item with three children: on, off and auto, in that
                // order.
                lightChildList.add(lightAutoItem);

                lightItem.children = lightChildList;

                sliderBar.addItem(lightItem);
            }


            // While cameraInfo is refreshing, no resolution item is added and stream info is shown
            // instead.
            if(!cameraInfo.refreshing)
            {
                ChildItem resolutionItem = new ChildItem();
                ImageView imgResolutionOn = new ImageView(
                        contentView.getContext());

                // A missing resolution is shown with the 720p icon, and so is any other value the
                // switch does not list.
                CameraEvent csEvent = camera.resolutionEvent;
                if (csEvent == null)
                    csEvent = CameraEvent.P720;

                switch (csEvent) {
                    case P1080:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_1080p_focus);
                        break;
                    case P720:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_720p_focus);
                        break;
                    case P480:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_480p_focus);
                        break;
                    case P240:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_240p_focus);
                        break;
                    default:
                        imgResolutionOn
                                .setImageResource(R.drawable.liveview_720p_focus);
                        break;

                }

                resolutionItem.view = imgResolutionOn;
                resolutionItem.index = 1007;
                resolutionItem.listener = listener;

                List<CameraEvent> resList = camera.profiles;
                // When the supported list is null, children is not assigned, and the resolution
                // item is still added.
                if(null != resList )
                {
                    ArrayList<ChildItem> resolutionChildList = new ArrayList<>();

                    // Children are added in ascending order (240, 480, 720, 1080) whatever order
                    // resList holds, and only resolutions in the list are added. An empty list
                    // gives an empty child list.
                    if(resList.contains(CameraEvent.P240))
                    {
                        ChildItem resolution240Item = new ChildItem();
                        ImageView imgSubResolution240 = new ImageView(
                                contentView.getContext());
                        imgSubResolution240
                                .setImageResource(R.drawable.liveview_sub_240p_normal);
                        resolution240Item.view = imgSubResolution240;
                        resolution240Item.groupId = R.drawable.liveview_sub_240p_normal;
                        resolution240Item.index = 2061;
                        resolution240Item.listener = listener;
                        resolutionChildList.add(resolution240Item);
                    }

                    if(resList.contains(CameraEvent.P480))
                    {
                        ChildItem resolution480Item = new ChildItem();
                        ImageView imgSubResolution480 = new ImageView(
                                contentView.getContext());
                        imgSubResolution480
                                .setImageResource(R.drawable.liveview_sub_480p_normal);
                        resolution480Item.view = imgSubResolution480;
                        resolution480Item.groupId = R.drawable.liveview_sub_480p_normal;
                        resolution480Item.index = 2062;
                        resolution480Item.listener = listener;
                        resolutionChildList.add(resolution480Item);
                    }

                    if(resList.contains(CameraEvent.P720))
                    {
                        ChildItem resolution720Item = new ChildItem();
                        ImageView imgSubResolution720 = new ImageView(
                                contentView.getContext());
                        imgSubResolution720
                                .setImageResource(R.drawable.liveview_sub_720p_normal);
                        resolution720Item.view = imgSubResolution720;
                        resolution720Item.groupId = R.drawable.liveview_sub_720p_normal;
                        resolution720Item.index = 2063;
                        resolution720Item.listener = listener;
                        resolutionChildList.add(resolution720Item);
                    }

                    if(resList.contains(CameraEvent.P1080))
                    {
                        // 1080p is shown with the HD drawable.
                        ChildItem resolutionHD  = new ChildItem();
                        ImageView imgSubResolutionHD = new ImageView(
                                contentView.getContext());
                        imgSubResolutionHD
                                .setImageResource(R.drawable.liveview_sub_hd_normal);
                        resolutionHD.view = imgSubResolutionHD;
                        resolutionHD.groupId = R.drawable.liveview_sub_hd_normal;
                        resolutionHD.index = 2064;
                        resolutionHD.listener = listener;
                        resolutionChildList.add(resolutionHD);
                    }

                    resolutionItem.children = resolutionChildList;
                }

                sliderBar.addItem(resolutionItem);

                // The item stays in the slider. Only its view is disabled.
                if(camera.resolutionChangeable == false){
                    // resolution change disabled
                    resolutionItem.view.setEnabled(false);
                }

            }else{
                showStreamInfo();
            }
            // This runs after the last addItem, so every item, including resolution, is present
            // when the bar is arranged.
            sliderBar.arrangeItems();

            if ( camera.status == DeviceSpec.CameraStatus.CAMERA) {

                // This passes camera.resolutionEvent as stored, which may be null. The 720p fallback
                // above only chose the icon.
                updateResolutionButtons(camera.resolutionEvent);

            } else if (camera.status == DeviceSpec.CameraStatus.SLEEP) {

                if (camControls.hasPtz) {
                    prefs.edit().putBoolean("arrowmode",camControls.hasPtz).apply();
                    imgPtzPreset.setVisibility(View.GONE);
                    imgTalkie.setVisibility(View.GONE);
                }

                imgLullaby.setVisibility(View.GONE);
                imgNightMode.setVisibility(View.GONE);
                imgFisheye.setVisibility(View.GONE);
                imgWhiteLight.setVisibility(View.GONE);
                imgToolbarExtra.setVisibility(View.GONE);
                imgResolution.setVisibility(View.GONE);

                babycamStatusLayout.setVisibility(View.GONE);
                imgSound.setVisibility(View.GONE);

            }

            // With a uiCallback, the four preset names are read from it and the photo list is
            // requested. Otherwise, if backHandler exists, device info is requested for this
            // camera alone.
            if(null != cameraInfo.uiCallback )
            {
                // The preset names keep their earlier values, null at first, when this branch is
                // skipped.
                presetInfo = cameraInfo.uiCallback;
                preset1Name = getMetaInfo(presetInfo, "APP_PT_PRESET_1");
                preset2Name = getMetaInfo(presetInfo, "APP_PT_PRESET_2");
                preset3Name = getMetaInfo(presetInfo, "APP_PT_PRESET_3");
                preset4Name = getMetaInfo(presetInfo, "APP_PT_PRESET_4");
                backHandler.getPhotoList(Integer.valueOf(1064));

            }else if (backHandler != null) {
                List<Contact> contacts = new ArrayList<Contact>();
                // The contact's fields carry camera data as they stand: name holds the device id
                // as text, phone holds the MAC address, and email holds the model name.
                Contact tmpContact = new Contact();
                tmpContact.name = String.valueOf(camera.deviceId);
                tmpContact.phone = camera.getMacAddress();
                tmpContact.email = camera.modelName;
                contacts.add(tmpContact);
                backHandler.getDeviceInfo(contacts,
                        Integer.valueOf(1008));
            }

        }
    } 
	protected ImageView statusIcon;	
	
	protected CustomDialog firmwareDialog;

	protected String deviceAddress;	
	protected RelativeLayout bottomLayout4;
	protected LinearLayout bottomLayout2;
	
	
	
	
	/**
	 * When true, the firmware prompt is not shown.
	 */
	protected boolean firmwarePromptSuppressed = false;
	// Whether the sound is muted.
	protected boolean soundMuted = false;
	protected LinearLayout bottomLayout3;
	protected ImageView previewImage;
	boolean rtspStarted=false;
	
	public class ConfigHolder {
		public ViewUpdater pendingListener;
		public SyncRequest connection;
	}
	
	
	/**
	 * Every button id must exist in the chosen container, because a missing one makes
	 * setOnClickListener throw. Nothing is bound until cameraInfo is set.
	 */
	private void bindResolutionButtons() {
		
		if(cameraInfo == null) {	
			return;
		}
		
		// While GlobalState is active or a dialog is open, the buttons are looked up in their own
		// panels instead of the whole content view.
		if (GlobalState.isActive() || dialogOpen) {			
			resolution240Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution240);
			resolution480Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution480);
			resolution720Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution720);
			resolution1080Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution1080);
			ptzGestureButton = (ImageButton) ptzModeLayout.findViewById(R.id.btnPtzmodeGesture);
			ptzArrowButton = (ImageButton) ptzModeLayout.findViewById(R.id.btnPtzmodeArrow);
			nightModeAutoButton = (ImageButton) nightModeLayout.findViewById(R.id.btnNightmodeAuto);
			nightModeOnButton = (ImageButton) nightModeLayout.findViewById(R.id.btnNightmodeOn);
			nightModeOffButton = (ImageButton) nightModeLayout.findViewById(R.id.btnNightmodeOff);
			whiteLightAutoButton = (ImageButton)whiteLightLayout.findViewById(R.id.btnWhitelightAuto);
			whiteLightOnButton = (ImageButton) whiteLightLayout.findViewById(R.id.btnWhitelightOn);
			whiteLightOffButton = (ImageButton) whiteLightLayout.findViewById(R.id.btnWhitelightOff);
			fisheye1oButton = (ImageButton) fishEyeLayout.findViewById(R.id.btnFisheye1o);
			fisheye1rButton = (ImageButton) fishEyeLayout.findViewById(R.id.btnFisheye1r);
			fisheye2pButton = (ImageButton) fishEyeLayout.findViewById(R.id.btnFisheye2p);
			fisheye1o3rButton = (ImageButton) fishEyeLayout.findViewById(R.id.btnFisheye1o3r);
			fisheye4rButton = (ImageButton) fishEyeLayout.findViewById(R.id.btnFisheye4r);
		} else {
			resolution240Button = (ImageButton) contentView.findViewById(R.id.btnResolution240);
			resolution480Button = (ImageButton) contentView.findViewById(R.id.btnResolution480);
			resolution720Button = (ImageButton) contentView.findViewById(R.id.btnResolution720);
			resolution1080Button = (ImageButton) contentView.findViewById(R.id.btnResolution1080);
			ptzGestureButton = (ImageButton) contentView.findViewById(R.id.btnPtzmodeGesture);
			ptzArrowButton = (ImageButton) contentView.findViewById(R.id.btnPtzmodeArrow);
			nightModeAutoButton = (ImageButton) contentView.findViewById(R.id.btnNightmodeAuto);
			nightModeOnButton = (ImageButton) contentView.findViewById(R.id.btnNightmodeOn);
			nightModeOffButton = (ImageButton) contentView.findViewById(R.id.btnNightmodeOff);
			whiteLightAutoButton = (ImageButton) contentView.findViewById(R.id.btnWhitelightAuto);
			whiteLightOnButton = (ImageButton) contentView.findViewById(R.id.btnWhitelightOn);
			whiteLightOffButton = (ImageButton) contentView.findViewById(R.id.btnWhitelightOff);
			fisheye1oButton = (ImageButton) contentView.findViewById(R.id.btnFisheye1o);
			fisheye1rButton = (ImageButton) contentView.findViewById(R.id.btnFisheye1r);
			fisheye2pButton = (ImageButton) contentView.findViewById(R.id.btnFisheye2p);
			fisheye1o3rButton = (ImageButton) contentView.findViewById(R.id.btnFisheye1o3r);
			fisheye4rButton = (ImageButton) contentView.findViewById(R.id.btnFisheye4r);
		}
		resolution240Button.setOnClickListener(this);
		resolution480Button.setOnClickListener(this);
		resolution720Button.setOnClickListener(this);
		resolution1080Button.setOnClickListener(this);
		ptzGestureButton.setOnClickListener(this);
		ptzArrowButton.setOnClickListener(this);
		nightModeAutoButton.setOnClickListener(this);
		nightModeOnButton.setOnClickListener(this);
		nightModeOffButton.setOnClickListener(this);
		whiteLightAutoButton.setOnClickListener(this);
		whiteLightOnButton.setOnClickListener(this);
		whiteLightOffButton.setOnClickListener(this);
		fisheye1oButton.setOnClickListener(this);
		fisheye1rButton.setOnClickListener(this);
		fisheye2pButton.setOnClickListener(this);
		fisheye1o3rButton.setOnClickListener(this);
		fisheye4rButton.setOnClickListener(this);
		// In mode 2 the 240 and 480 buttons get the clear and smooth backgrounds.
		if (this.resolutionMode == 2) {
			resolution240Button.setBackgroundResource(R.drawable.btn_resolution_sub_clear);
			resolution480Button.setBackgroundResource(R.drawable.btn_resolution_sub_smooth);
		}
	}
	
   
    

	
	
	
	/**
	 * Sets the icon of the slider item with index 1006 to match soundMuted. Items that are not
	 * ImageViews are left unchanged, and so is a bar without that item.
	 */
	private void updateSoundIcon()
	{
		if (soundMuted) {
			List<ChildItem> childViews=sliderBar.getChildViews();
        	for(ChildItem it:childViews)
        	{
        		if(it.index==1006)
        		{
        			if (ImageView.class.isInstance(it.view)) 
        			{
                		((ImageView) it.view).setImageResource(R.drawable.liveview_soundon_off_focus);		        			
        			}
        		}
        	}
		} else {
        	List<ChildItem> childViews=sliderBar.getChildViews();
        	for(ChildItem it:childViews)
        	{
        		if(it.index==1006)
        		{
        			if (ImageView.class.isInstance(it.view)) 
        			{
               		((ImageView) it.view).setImageResource(R.drawable.liveview_soundon_on_focus);
        			}
        		}
        	}
		}	 
	}

	
	
	
	/**
	 * The connecting state is posted first, before the current stream is read and described.
	 */
	protected final void loadDeviceInfo() {
		this.connectHandler.sendMessage(this.connectHandler.obtainMessage(0, PlayerMessages.MessageCode.MSG_CONNECTING));
		
		ChannelConfig ch= RtspSessionController.getInstance().currentStream;
		camera = MediaInfoMapper.convert(ch);
		// the channel plays as the NVR's: the checks for an NVR (reconnect, pause, leaving, PTZ) read this camera, and
		// leaving removes the NVR's tunnel by its id
		camera.status = cameraInfo.currentDevice.status;
		camera.tunnelId = cameraInfo.currentDevice.tunnelId;

		this.deviceAddress = ch.title;
		// currentPage holds the stream port here and is later given to the audio client as its
		// port.
		this.currentPage = ch.sortOrder;
		
		RtspSessionController.getInstance().currentStream=ch;
		RtspSessionController.getInstance().describe();
	}
	
	/**
	 * While cameraInfo is refreshing, the stream comes over an SA connection or HLS. Otherwise it
	 * comes through local mode or a tunnel.
	 */
	protected final void doConnect() {	
		
		
		
		Logger.debug(TAG, "doConnect", "start");
		if(this.cameraInfo.refreshing) {				
			
			this.cameraInfo.renderer.addListener(this);	
			
			// The camera profile is requested only while the sound item is not on the slider bar.
			boolean soundOn = false;
			List<ChildItem> childViews=this.sliderBar.getChildViews();
			if( childViews!=null)
			{
	        	for(int i=0;i<childViews.size();i++)
	        	{
	        		if(childViews.get(i).index==1007)
	        		{
	        			soundOn=true;
	        		}
	        	}			
			}
			if(!soundOn)
			{
				String mac = cameraInfo.currentDevice.mac;
				String token = cameraInfo.uiCallback.token;								
				DeviceSession session = cameraInfo.renderer.getDevice(mac, token); 							
				ArrayList<DeviceSession.Setting> settings = new ArrayList<DeviceSession.Setting>();	
				DeviceSession.Setting st = new DeviceSession.Setting();
				st.uid = 0;
				st.idx = -1;
				st.type = 39;
				st.name = "camera";					
				settings.add(st);						
				
				// The camera setting request is dropped when no connected session exists for this
				// MAC and token. Nothing here retries it.
				if (session != null && session.isConnected()) 
				{
					session.getSetting(mac, settings);
				}							
			}
			
			
        	if(camControls.useSaConnection) 
			{
				
        		this.camPlayer.setVisibility(View.GONE);
        		this.rtspLayout.setVisibility(View.VISIBLE);

        		// The RTSP manager is created and registered once. Later connects reuse it with
        		// its existing registration.
        		if(this.rtspClient==null)
        		{
					this.rtspClient = new RtspManager();
					this.rtspClient.listener = this;
					
					this.rtspClient.bufferSize = 10;
					this.rtspStarted = true;
					
				}
        		
        		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				// getIpAddress returns the IPv4 address with its first octet in the lowest byte,
				// so the bytes are read low to high; 0x0101A8C0 gives 192.168.1.1.
				String ip = String.format(Locale.getDefault(), "%d.%d.%d.%d", (ipAddress & 0xff),
						(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

				Object uuid = this.getStore().get("id_site_info");
				// Without site information in the store no SA connection is started, and the
				// loading layout shown above stays visible.
				if(uuid !=null)
				{
					// The STUN server is set only once. The stored flag makes later connects skip
					// this block even if the site information changes.
					if(this.getValue2("id_stund_info") ==null)
					{
						String ep=((SiteInformation)uuid).stunAddress;
						// The STUN endpoint must be host:port and is split at the last colon. A
						// value ending in ":3478" passes 3478 as the port and everything before
						// that colon as the host.
						int index=ep.lastIndexOf(":");
						String ip_port=ep.substring(0, index);
						String port=ep.substring(index+1);
						this.saClient.sa_set_stund_info(ip_port, Integer.valueOf(port));
						this.putValue("id_stund_info",true);
					}
					this.saClient.sa_init(ip);
					this.saClient.setConnectionTimeout(10);
					this.saClient.sa_set_role(SA_ROLE.SA_ROLE_CLIENT.getValue());
					this.saClient.sa_set_event_cb(new SaEventListener(this), null);
					this.startSaConnection();
				}
			} 
        	else
			{
				
				String mac = cameraInfo.currentDevice.mac;
				String token = cameraInfo.uiCallback.token;
				DeviceSession selectedSession=cameraInfo.renderer.selectDevice(token);
				DeviceSession session = cameraInfo.renderer.getDevice(mac, token);
			
				// HLS plays directly only when the session for this MAC and token is connected and
				// differs from the token's own session. Otherwise viewing starts through the token
				// session if it is connected. With neither, a Stream_Video_Init_Fail event is
				// posted.
				if(selectedSession!= null && session != null && !selectedSession.equals(session) && session.isConnected())
				{
					String hlsurl=this.cameraInfo.uiCallback.extra;
					this.camPlayer.setDevice(camera);
					this.camPlayer.playUrl(hlsurl);
					Logger.info(TAG, "startHLSPlay", "HLS, mac = "+mac+", token = "+token);
				}	
				else if(selectedSession != null && selectedSession.isConnected())
				{
					selectedSession.startViewing(mac, 0, (long) DeviceSession.currentTimestamp());
					Logger.info(TAG, "startViewing", "HLS, mac = "+mac+", token = "+token);
				}
				else
				{
					this.messageHandler.sendMessage(this.messageHandler.obtainMessage(0, EventType.Stream_Video_Init_Fail));
					Logger.info(TAG, "streamFail", "HLS, no connection");
				}
			}   			
		} 
		else
		{
			// Local mode needs no tunnel. A camera that is neither local nor has a tunnel manager
			// gets no connection here.
			if (this.camera.localMode) {
				handleConnectionReady();
			} else if(this.tunnelManager != null) {
				// Check if the tunnel is established.
				Logger.debug(TAG, "doConnect", " GetLiveViewLog => create Tunnel "  + this.timeFormat.format(System.currentTimeMillis()));
				// The listener is registered before the lookup, so events from createTunnel below
				// reach this fragment.
				this.tunnelManager.addListener(this);
				// An existing tunnel is reused only when it also has relay info. Otherwise
				// execution falls through and a new tunnel is created.
				if (this.tunnelManager.getTunnel(this.camera.tunnelId) != null) {
					TunnelManager.RelayInfo relay = this.tunnelManager.getRelay(this.camera.tunnelId);
					if (relay != null) {
						Logger.info(TAG, "doConnect", "tunnel found!");
						this.camera.tunnelHost = relay.ip;
						// Relay port 1 carries HTTP and port 2 the stream. The local stream port
						// comes from local port 1.
						this.camera.httpPort = relay.getPort(1);
						this.camera.streamPort = relay.getPort(2);
						this.camera.localStreamPort = relay.getSecondPort(1);
						
						final TunnelWorker.TunnelState state = relay.getState();
						if (state == TunnelWorker.TunnelState.LOCAL) {
							this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
						} else if (state == TunnelWorker.TunnelState.REMOTE) {
							this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
						} else {
							this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
						}
						
						handleConnectionReady();
						// Returning here keeps a second tunnel from being created for the same
						// tunnel id.
						return;
					}
				}
			   Logger.info(TAG, "doConnect", "createTunnel");
			   DeviceInfo d = this.camera;
			   final ServerConfig config = new ServerConfig();
			   config.deviceId = d.mac;
			   config.sessionId = d.tunnelId;
			   config.displayName = d.displayName;
			   config.region = d.region;

			   config.setHost(d.getLocalHost());
			   config.setUrl(d.getTunnelHost());
			   config.setServerName(d.getLocalHost());
			   config.setToken(d.getToken());
			   config.setPassword(d.getPassword());
			   // The NVR tunnel events and relay lookups go through the same tunnel and settings.
			   NvrTunnelManager.getInstance().tunnel = this.tunnelManager;
			   NvrTunnelManager.getInstance().settings = config;
			   // An NVR's tunnel goes to its NUSP port (service type 4, one tunnel) and is heard through NvrTunnelManager's
			   // listener, whose event 1000 logs in, as Reconnect (restartLiveView) opens it: a camera's tunnel looks for the
			   // camera's web page, which an NVR has not, and this screen's own handler would describe before the login.
			   if (d.status == DeviceSpec.CameraStatus.NVR) {
				   this.tunnelManager.removeListener(this);
				   this.restartLiveView();
			   } else {
				   this.tunnelManager.createTunnel(config);
			   }
		   }
	   }
   	}
	
	/**
	 * Builds the connection config from the local or the tunnel address, then binds audio, camera
	 * control and the player to it.
	 */
	private void handleConnectionReady() {
		Logger.debug(TAG, "handleConnectionReady", "start");
		this.deviceAddress = "";
		this.currentPage = 0;
		this.audioConfig = PlayerController.createAudioDevice(this.camera);
		// the talk service picks its uploader and audio format by the camera type
		this.audioConfig.cameraType = this.camera.cameraType;
		// Create the connection configuration.
		
		final ConnectionConfig config = new ConnectionConfig();
		config.path = String.valueOf(this.camera.tunnelId);
		if (this.camera.localMode) {
			this.deviceAddress = this.camera.getLocalHost();
			this.currentPage = this.camera.localStreamPort;
			config.host = this.camera.getLocalHost();
			config.port = this.camera.getLocalPort();
			// The SSL port is the stream port in both modes.
			config.sslPort = this.camera.streamPort;
			config.username = "admin";
			config.password = this.camera.getPassword();
			this.audioConfig.genre = "admin";
			this.audioConfig.album = this.camera.getPassword();
			config.mode = ConnectionConfig.ProtocolMode.HTTP;
		} else {
			this.deviceAddress = this.camera.getTunnelHost();
			this.currentPage = this.camera.streamPort;
			config.host = this.camera.getTunnelHost();
			config.port = this.camera.getTunnelPort();
			config.sslPort = this.camera.streamPort;
			config.username = "admin";
			config.password = this.camera.getPassword();
			this.audioConfig.genre = "admin";
			this.audioConfig.album = this.camera.getPassword();
			config.mode = ConnectionConfig.ProtocolMode.HTTP;
		} 
		this.presetIndex = config.mode;
		this.audioManager = new CallbackRelay(this.audioHandler, this);
		this.audioManager.session.setConfig(this.audioConfig);
		this.audioManager.session.host = this.deviceAddress;
		this.audioManager.session.port = this.currentPage;
		// Get the camera controller.
		this.cameraControl = HandlerRegistry.getInstance().find(this.camera.mac);
		if (this.cameraControl == null)	{
			this.cameraControl = new CameraManager(config, this.camera.cameraType); 
			HandlerRegistry.getInstance().register(this.camera.mac, this.cameraControl);
		} else {
			this.cameraControl.setConnectionConfig(config);
			this.cameraControl.deviceModel = this.camera.cameraType;
		}
		this.cameraControl.timeoutSeconds = this.currentPage;	
		this.cameraControl.cgiSettings = this.camControls;
		this.cameraControl.cameraInfo = this.camera.cameraDetails;

		// Get the player controller.
		this.audioPlayer = PlayerControllerRegistry.getInstance().find(this.camera.mac);
		if (this.audioPlayer == null) {
			if(this.camera.localMode) 
			{
				this.audioPlayer = new PlayerController(getActivity(), this.camera, true /* liveview */, null);
			} 
			else 
			{
				this.audioPlayer = new PlayerController(getActivity(), this.camera, true /* liveview */, this.tunnelManager);
			}
			PlayerControllerRegistry.getInstance().register(this.camera.mac, this.audioPlayer);
		}
		this.audioPlayer.liveMode = true;
		this.audioPlayer.setCamera(this.camera);
		this.audioPlayer.setMute(this.muted);
		this.audioPlayer.mediaView = this.camPlayer.getSurfaceView();

		this.camPlayer.setDevice(this.camera);
		// Set the player controller.
		this.camPlayer.setPlayerController(this.audioPlayer);
		// Playback starts only while the fragment is attached. Otherwise the player is configured
		// but not started.
		if(this.attached)	{
			this.camPlayer.startPlayback();
		}
		
		// Firmware status is queried only over a local tunnel connection. In local mode this
		// depends on the connType already set on the camera.
		if (TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL == this.camera.connType) { 
			HnapClient.getFirmwareStatus(config, new FirmwareStatusCallback(this));
		} 
	}
	
	
	/**
	 * Shows the firmware prompt only when all of these hold: the camera is remote, not offline and
	 * out of date; GlobalState is not ready; the prompt is not suppressed; no prompt is showing;
	 * and the fragment is attached.
	 */
	protected void checkFirmwareUpgrade() {		
		if(!camera.localMode && !GlobalState.isReady())
		{
			if(camera.status != DeviceSpec.CameraStatus.OFFLINE && !camera.isFirmwareUpToDate() && !firmwarePromptSuppressed && (firmwareDialog==null || firmwareDialog !=null && !firmwareDialog.isShowing()) && attached)
			{							
				 firmwareDialog=((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.cancel),getString(R.string.new_firmware_upgrade), 
					 getString(R.string.new_firmware_available), getString(R.string.new_firmware_available_msg), new UpgradeDialogListener(this));
				 firmwareDialog.show();
			}
		}
	}
    protected ImageButton presetButton;
    protected boolean isMuted = false;
    protected boolean demoMode = false;
    protected boolean isTalking = false;
    protected boolean isFullscreen = false;
    protected boolean isLandscape = false;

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
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                switchToLandscape();
            } else {
                // isLandscape must change before applyLayout, which reads it to decide whether to
                // show the panel.
                this.isLandscape = false;
                onItemClick3(this.dialogData);

                applyLayout();

                FrameLayout.LayoutParams layoutParamsMain = (FrameLayout.LayoutParams) this.camLayout.getLayoutParams();
                layoutParamsMain.bottomMargin = this.camLayoutBottomMargin;
                this.camLayout.setLayoutParams(layoutParamsMain);

                RelativeLayout.LayoutParams layoutParamsCamPlayer = (RelativeLayout.LayoutParams) camPlayer.getLayoutParams();
                // Portrait keeps an 80 px gap under the player and the loading layout. Landscape
                // sets both to 0.
                layoutParamsCamPlayer.bottomMargin = 80;
                camPlayer.setLayoutParams(layoutParamsCamPlayer);

                RelativeLayout.LayoutParams layoutParamsLoading = (RelativeLayout.LayoutParams) rtspLayout.getLayoutParams();
                layoutParamsLoading.bottomMargin = 80;
                rtspLayout.setLayoutParams(layoutParamsLoading);

                // These are local params for videoRecLayout. The this.toolbarScrollerParams used further down
                // belongs to toolbarScroller and is a different object.
                RelativeLayout.LayoutParams videoRecParams = (RelativeLayout.LayoutParams) this.videoRecLayout.getLayoutParams();
                // Rule 11 is ALIGN_PARENT_RIGHT and 14 is CENTER_HORIZONTAL. Portrait centres the
                // bar and landscape pins it to the right.
                videoRecParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                videoRecParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.videoRecLayout.setLayoutParams(videoRecParams);

                ((LinearLayout) contentView.findViewById(R.id.functionPanel)).setVisibility(View.VISIBLE);

                // This restores the portrait sizes kept in portraitPanelHeight, portraitPtzArrowMargin, portraitTimerTopMargin,
                // portraitToolbarTopMargin and portraitToolbarBottomMargin. switchToLandscape shrinks or zeroes the views without
                // changing these stored values.
                this.panelFlipperParams.height = this.portraitPanelHeight;
                this.panelFlipper.setLayoutParams(this.panelFlipperParams);
                this.frameParams.bottomMargin = this.portraitPtzArrowMargin;
                this.ptzArrowLayout.setLayoutParams(this.frameParams);

                this.timerLayoutParams.topMargin = this.portraitTimerTopMargin;
                this.timerLayout.setLayoutParams(this.timerLayoutParams);

                this.toolbarScrollerParams.topMargin = this.portraitToolbarTopMargin;
                this.toolbarScrollerParams.bottomMargin = this.portraitToolbarBottomMargin;
                this.toolbarScroller.setLayoutParams(this.toolbarScrollerParams);

                this.subToolbarFlipper.setVisibility(View.VISIBLE);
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
                RelativeLayout.LayoutParams videoRecParams = (RelativeLayout.LayoutParams) this.videoRecLayout.getLayoutParams();
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    videoRecParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    videoRecParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    videoRecParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    videoRecParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                this.videoRecLayout.setLayoutParams(videoRecParams);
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
        // onConfigurationChanged and toggleFullscreen restore it from camLayoutBottomMargin.
        this.camLayoutBottomMargin = layoutParamsMain.bottomMargin;
        layoutParamsMain.bottomMargin = 0;
        this.camLayout.setLayoutParams(layoutParamsMain);

        RelativeLayout.LayoutParams layoutParamsCamPlayer = (RelativeLayout.LayoutParams) camPlayer.getLayoutParams();
        layoutParamsCamPlayer.bottomMargin = 0;
        camPlayer.setLayoutParams(layoutParamsCamPlayer);

        RelativeLayout.LayoutParams layoutParamsLoading = (RelativeLayout.LayoutParams) rtspLayout.getLayoutParams();
        layoutParamsLoading.bottomMargin = 0;
        rtspLayout.setLayoutParams(layoutParamsLoading);

        RelativeLayout.LayoutParams videoRecParams = (RelativeLayout.LayoutParams) this.videoRecLayout.getLayoutParams();
        videoRecParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        videoRecParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.videoRecLayout.setLayoutParams(videoRecParams);

        ((LinearLayout) contentView.findViewById(R.id.functionPanel)).setVisibility(View.GONE);

        // getDimension returns pixels as a float, and the cast truncates. With portraitPanelHeight at 400
        // and a 100 px difference, the flipper becomes 300 tall, and ptzArrowLayout's bottom margin
        // shrinks by the same 100.
        int contentHeightDiff = (int) getResources().getDimension(R.dimen.liveview_panel_height_diff);
        this.panelFlipperParams.height = this.portraitPanelHeight - contentHeightDiff;
        this.panelFlipper.setLayoutParams(this.panelFlipperParams);
        this.frameParams.bottomMargin = this.portraitPtzArrowMargin - contentHeightDiff;
        this.ptzArrowLayout.setLayoutParams(this.frameParams);

        this.timerLayoutParams.topMargin = 0;
        this.timerLayout.setLayoutParams(this.timerLayoutParams);

        this.toolbarScrollerParams.topMargin = 0;
        this.toolbarScrollerParams.bottomMargin = 0;
        this.toolbarScroller.setLayoutParams(this.toolbarScrollerParams);

        this.subToolbarFlipper.setVisibility(View.GONE);
        sliderBar.removeSubViews();
        sliderBar.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        bottomOverlay.setVisibility(View.GONE);
        showLandPanel(true);
        actionBarTitle.setVisibility(View.GONE);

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
            updateNightModeButtons(this.cameraState.nightMode);
            updateFisheyeButtons(this.cameraState.displayMode);
            updateWhiteLightButtons(this.cameraState.whiteLight);
            if (this.camControls.ptzEnabled) {
                updatePtzModeButtons();
            }
        }
    }

    private void toggleFullscreen() {
        this.isFullscreen = !this.isFullscreen;
        // Entering fullscreen saves camLayout's bottom margin in camLayoutBottomMargin and zeroes it. Leaving
        // restores it.
        if (this.isFullscreen) {
            this.imgFullScreen.setBackgroundResource(R.drawable.btn_fullscreen_close);
            getActivity();
            onItemClick3((ActionBarConfig) null);
            applyLayout();

            FrameLayout.LayoutParams layoutParamsMain = (FrameLayout.LayoutParams) this.camLayout.getLayoutParams();
            this.camLayoutBottomMargin = layoutParamsMain.bottomMargin;
            layoutParamsMain.bottomMargin = 0;
            this.camLayout.setLayoutParams(layoutParamsMain);

        } else {
            this.imgFullScreen.setBackgroundResource(R.drawable.btn_fullscreen_expand);
            getActivity();
            onItemClick3(this.dialogData);
            applyLayout();

            FrameLayout.LayoutParams layoutParamsMain = (FrameLayout.LayoutParams) this.camLayout.getLayoutParams();
            layoutParamsMain.bottomMargin = this.camLayoutBottomMargin;
            this.camLayout.setLayoutParams(layoutParamsMain);

            if (this.camera.cameraStatus == DeviceSpec.CameraStatus.LIVE) {
                this.dialogData.title = this.camera.getName();
                onItemClick3(this.dialogData);
            }
        }
        // The player view is readjusted only when zoomed past 1.0.
        if (this.camera.zoomFactor > 1.0d) {
            this.camPlayer.adjustView();
        }
    }

    private void refreshInfoButton() {
        // The stream reloads on every call. Debug mode also selects the info button and hides the
        // arrow and tutorial layouts.
        this.camPlayer.reloadStream();
        if (ConfigManager.isDebugMode()) {
            this.imgInfo.setSelected(true);
            this.ptzArrowLayout.setVisibility(View.GONE);
            this.tutorialLayout.setVisibility(View.GONE);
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
                    if (ret == RtspResponse.RTSP_RESPONSE_OK.value) {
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
                if (this.cameraState.channel == 1) {
                    if (start) {
                        this.isTalking = true;
                        StringBuilder sb = new StringBuilder();
                        sb.append("mTwowayAudioPlayer.getState() : ");
                        sb.append(this.audioManager.session.state);
                        Logger.info(TAG, "startTalk", sb.toString());
                        // A start is only sent from the running or idle state. In other states
                        // isTalking is still set to true.
                        if (this.audioManager.session.state == AudioFeed.AudioState.P2T_RUNNING || this.audioManager.session.state == AudioFeed.AudioState.P2T_IDLE) {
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
                pushToTalk.setState(AudioFeed.AudioState.P2T_STOP);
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
    private void showStreamInfo() {
        if (this.deviceList != null) {
            ChildItem parentItem = new ChildItem();
            ImageView parentIcon = new ImageView(this.contentView.getContext());

            int parentResId;
            // The first entry picks the parent icon, so deviceList must not be empty. An unknown
            // width falls back to the 720p icon.
            switch (this.deviceList.get(0).resolution) {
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
            parentItem.listener = this.sliderListener;
            if (this.deviceList != null) {
                ArrayList<ChildItem> childList = new ArrayList<>();

                for (CameraQuality quality : this.deviceList) {
                    ChildItem childItem;
                    ImageView childIcon;

                    int resId;
                    int itemIndex;
                    // Width 360 maps to the 240p icon, 640 to 480p, 1280 to 720p and 1920 to HD.
                    // The item index runs from 2061 to 2064 in that order.
                    switch (quality.resolution) {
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
                    childItem.focusIndex = quality.index;
                    childItem.listener = this.sliderListener;
                    childList.add(childItem);
                }

                parentItem.children = childList;
            }

            // All items are added before arrangeItems lays them out.
            this.sliderBar.addItem(parentItem);
            this.sliderBar.arrangeItems();
        }
    }
    // all of these must be set before the PTZ action is sent
    boolean ptzSupportChecked, ptzPresetsLoaded;
    /**
     * These flags complete the set checked by sendPtzActionIfReady.
     */
    boolean cameraReady, ptzHomeLoaded, ptzModeLoaded;
    // Set by the view status and display mode answers; the second one posts VIEWMODE.
    boolean viewModeReady, displayModeReady;
    protected boolean resolutionChangePending = false;
    protected boolean waitView = false;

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
                    imgResolution.setBackgroundResource(R.drawable.btn_resolution_240);
                } else {
                    imgResolution.setBackgroundResource(R.drawable.btn_resolution_clear);
                }
                break;
            case P480:
                resolution240Button.setSelected(false);
                resolution480Button.setSelected(true);
                resolution720Button.setSelected(false);
                resolution1080Button.setSelected(false);
                if (resolutionMode == 1) {
                    imgResolution.setBackgroundResource(R.drawable.btn_resolution_480);
                } else {
                    imgResolution.setBackgroundResource(R.drawable.btn_resolution_smooth);
                }
                break;
            case P720:
                resolution240Button.setSelected(false);
                resolution480Button.setSelected(false);
                resolution720Button.setSelected(true);
                resolution1080Button.setSelected(false);
                imgResolution.setBackgroundResource(R.drawable.btn_resolution_720);
                break;
            case P1080:
                resolution240Button.setSelected(false);
                resolution480Button.setSelected(false);
                resolution720Button.setSelected(false);
                resolution1080Button.setSelected(true);
                imgResolution.setBackgroundResource(R.drawable.btn_resolution_1080);
                break;
            default:
                break;
        }
    }


    /**
     * 設置解析度
     *
     * @param resolution 解析度
     */
    protected final void setResolution(DeviceSpec.CameraEvent resolution) {
        // Clicks are ignored entirely while the camera info is refreshing.
        if (!cameraInfo.refreshing) {
            updateResolutionButtons(resolution);
            // On the change path the controls stay disabled here, and this method does not
            // re-enable them.
            setControlsEnabled(false);
            hideAllPanels();
            scheduleAutoHide();
            // A null current resolution is treated as no change, and only the controls are
            // re-enabled.
            if (camera.resolutionEvent != null && camera.resolutionEvent != resolution) {
                // 點選新的解析度時, 有做變更解析度功能
                camera.resolutionEvent = resolution;
                pausePlayer(false);
                resolutionChangePending = true;
                restartLiveView();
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
            imgPtzMode.setBackgroundResource(R.drawable.btn_ptzmode_arrow);
            // Arrow mode disables the preset button, and gesture mode enables it.
            setArrowModeEnabled(false);
        } else {
            ptzGestureButton.setSelected(true);
            ptzArrowButton.setSelected(false);
            imgPtzMode.setBackgroundResource(R.drawable.btn_ptzmode_gesture);
            setArrowModeEnabled(true);
        }
    }

    protected final void goToPtzHome() {
        try {
            // request the home position unless a center preset is already stored
            int homeMissing = 1;
            final String presetCenter = getString(R.string.ptz_preset_center);
            if (camera.cameraDetails.presets.size() != 0) {
                Iterator<ProfileSettings> itr = camera.cameraDetails.presets.iterator();
                while (itr.hasNext()) {
                    ProfileSettings next = itr.next();
                    // Presets are matched by their codec field against the localized center name.
                    // Calling equals on the name tolerates a null codec.
                    if (presetCenter.equals(next.codec)) {
                        homeMissing = 0;
                        break;
                    }
                }
            }
            if (homeMissing != 0) {
                WirelessController.HomePositionCallback infoCallback = new WirelessController.HomePositionCallback() {
                    @Override
                    public final void onHomePosition(int pan, int tilt) {
                        ProfileSettings restoreItem = new ProfileSettings();
                        restoreItem.codec = presetCenter;
                        restoreItem.width = pan;
                        restoreItem.height = tilt;
                        // The home position is cached as a center preset, with x in width and y in
                        // height. Later calls find it and skip the request.
                        camera.cameraDetails.presets.add(restoreItem);
                        // This is one of the readiness steps, so it retries the PTZ action gate
                        // once the position arrives.
                        ptzHomeLoaded = true;
                        sendPtzActionIfReady();
                    }
                };
                WirelessController controller = WirelessController.getInstance();
                controller.setConfig(cameraControl.requestConfig);
                controller.initResult(CameraManager.operationCode93, cameraControl.responseListener);
                controller = WirelessController.getInstance();
                controller.getHomePosition(infoCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "getPtzHome", "Exception: " + e.getMessage());
        }
    }

    // Called by LiveViewReadyListener; no piece of the first commit gives it a body.
    final void onLiveViewReady() {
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
            ptzArrowLayout.setVisibility(View.VISIBLE);

        } else {
            ptzArrowLayout.setVisibility(View.GONE);
        }
    }

    // WirelessController.PtzAction (1 upLeft .. 9 downRight) to the NVR control cases below.
    private static final int[] PTZ_DIRECTION_CASES = {1, 3, 4, 2, 5, 6, 7, 8, 9};

    private void performPTZAction(int direction) {
        // Drops the pending hide before scheduling again, so each PTZ move restarts the auto-hide
        // delay.
        hideHandler.removeCallbacks(hideRunnable);
        scheduleAutoHide();
        // Cameras are moved through cameraControl and NVR channels through the NVR session. Any
        // other status does nothing beyond rescheduling the hide.
        if (camera.status == DeviceSpec.CameraStatus.CAMERA) {
            cameraControl.setWirelessMode(direction, new WirelessController.WirelessCallback() {
                @Override
                public final void onAction(final boolean success) {
                    if (!success) {
                        Logger.debug(TAG, "changePTZAction", "PTZ_ACTION_FAIL!!!");
                    }
                }
            });
        } else if (camera.status == DeviceSpec.CameraStatus.NVR) {
            String control = "";
            // direction is 1-based. A value of 0, or one past the end of the map, throws here, and
            // nothing in this method catches it.
            switch (PTZ_DIRECTION_CASES[direction - 1]) {
                case 1:
                    control = "UpLeft";
                    break;
                case 2:
                    control = "PanLeft";
                    break;
                case 3:
                    control = "TiltUp";
                    break;
                case 4:
                    control = "UpRight";
                    break;
                case 5:
                    control = "Home";
                    break;
                case 6:
                    control = "PanRight";
                    break;
                case 7:
                    control = "DownLeft";
                    break;
                case 8:
                    control = "TiltDown";
                    break;
                case 9:
                    control = "DownRight";
                    break;
                default:
                    break;
            }
            NvrSession session = RtspSessionController.getInstance().session;
            ChannelConfig channel = session.currentCamera;
            String sessionNumber = session.userSessionNo;
            NuspUtil client = session.liveSession;
            Logger.debug(client.tag, "performPTZAction", "performPTZAction = " + control);
            NuspRequest request = new NuspRequest();
            request.method = "PTZCONTROL";
            // Each request carries the next sequence number of this fragment.
            request.setHeader("CSeq", Integer.toString(ptzSequence++));
            request.setHeader("User-Session-No", sessionNumber);
            request.setHeader("Control", control);
            client.config = channel;
            // For example, a channelId of 2 produces "nusp://host:port/live#2".
            String url = "nusp://" + client.host + ":" + client.port + "/live#" + channel.channelId;
            // The request thread replaces the client's current one.
            client.secondThread = client.new ConnectThread(4, url, client.port, request, client.listener);
            client.secondThread.start();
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

    protected final void updateNightModeButtons(int mode) {
        switch (mode) {
            // Both -1 and 10 clear every selection and show the problem icon. Values outside -1,
            // 1–3 and 10 leave the visuals unchanged, but the controls are still re-enabled below.
            case -1:
            case 10:
                nightModeAutoButton.setSelected(false);
                nightModeOnButton.setSelected(false);
                nightModeOffButton.setSelected(false);
                imgNightMode.setBackgroundResource(R.drawable.btn_nightmode_problem);
                break;
            case 1:
                nightModeAutoButton.setSelected(false);
                nightModeOnButton.setSelected(true);
                nightModeOffButton.setSelected(false);
                imgNightMode.setBackgroundResource(R.drawable.btn_nightmode_on);
                break;
            case 2:
                nightModeAutoButton.setSelected(false);
                nightModeOnButton.setSelected(false);
                nightModeOffButton.setSelected(true);
                imgNightMode.setBackgroundResource(R.drawable.btn_nightmode_off);
                break;
            case 3:
                nightModeAutoButton.setSelected(true);
                nightModeOnButton.setSelected(false);
                nightModeOffButton.setSelected(false);
                imgNightMode.setBackgroundResource(R.drawable.btn_nightmode_auto);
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
        // cameraState.nightMode holds the last known night mode. When the camera already reports the requested
        // mode, no request is sent and the same message is posted directly.
        if (cameraState.nightMode != nightMode) {
            cameraControl.changeNightMode(nightMode, new NightModeController.NightModeCallback() {
                @Override
                public final void onNightModeChanged(int val) {
                    // Stores the mode the camera reports back, which is not necessarily the one
                    // requested, and posts it with what = mode and obj = NIGHTMODE.
                    cameraState.nightMode = val;
                    audioHandler.sendMessage(audioHandler.obtainMessage(val, EventType.NIGHTMODE));
                }
            });
        } else {
            audioHandler.sendMessage(audioHandler.obtainMessage(nightMode, EventType.NIGHTMODE));
        }
    }

    protected final void updateFisheyeButtons(int mode) {
        switch (mode) {
            // Both -1 and 10 clear every selection and show the problem icon. Values outside -1,
            // 1–6 and 10 leave the visuals unchanged, but the controls are still re-enabled below.
            case -1:
            case 10:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                imgFisheye.setBackgroundResource(R.drawable.btn_fisheye_problem);
                break;
            case 1:
                fisheye1oButton.setSelected(true);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                imgFisheye.setBackgroundResource(R.drawable.btn_fisheye_1o);
                break;
            case 2:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(true);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                imgFisheye.setBackgroundResource(R.drawable.btn_fisheye_1r);
                break;
            case 3:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(true);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                imgFisheye.setBackgroundResource(R.drawable.btn_fisheye_2p);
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
                imgFisheye.setBackgroundResource(R.drawable.btn_fisheye_1o3r);
                break;
            case 5:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(false);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(true);
                imgFisheye.setBackgroundResource(R.drawable.btn_fisheye_4r);
                break;
            case 6:
                fisheye1oButton.setSelected(false);
                fisheye1rButton.setSelected(false);
                fisheye2pButton.setSelected(true);
                fisheye1o3rButton.setSelected(false);
                fisheye4rButton.setSelected(false);
                imgFisheye.setBackgroundResource(R.drawable.btn_fisheye_1p2r);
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
        // cameraState.displayMode holds the last known view mode. An equal value skips the camera request.
        if (cameraState.displayMode != viewMode) {
            DisplayModeController.DisplayModeCallback callback = new DisplayModeController.DisplayModeCallback() {
                @Override
                public final void onViewMode(int displayMode) {
                    cameraState.displayMode = displayMode;
                    audioHandler.sendMessage(audioHandler.obtainMessage(displayMode, EventType.VIEWMODE));
                }
            };
            cameraControl.setDisplayMode(viewMode, callback);
        } else {
            audioHandler.sendMessage(audioHandler.obtainMessage(viewMode, EventType.VIEWMODE));
        }
    }

    protected final void updateWhiteLightButtons(int mode) {
        switch (mode) {
            // Both -1 and 10 clear every selection and show the problem icon. Values outside -1,
            // 1–3 and 10 leave the visuals unchanged, but the controls are still re-enabled below.
            case -1:
            case 10:
                whiteLightAutoButton.setSelected(false);
                whiteLightOnButton.setSelected(false);
                whiteLightOffButton.setSelected(false);
                imgWhiteLight.setBackgroundResource(R.drawable.btn_whitelight_problem);
                break;
            case 1:
                whiteLightAutoButton.setSelected(false);
                whiteLightOnButton.setSelected(true);
                whiteLightOffButton.setSelected(false);
                imgWhiteLight.setBackgroundResource(R.drawable.btn_whitelight_on);
                break;
            case 2:
                whiteLightAutoButton.setSelected(false);
                whiteLightOnButton.setSelected(false);
                whiteLightOffButton.setSelected(true);
                imgWhiteLight.setBackgroundResource(R.drawable.btn_whitelight_off);
                break;
            case 3:
                whiteLightAutoButton.setSelected(true);
                whiteLightOnButton.setSelected(false);
                whiteLightOffButton.setSelected(false);
                imgWhiteLight.setBackgroundResource(R.drawable.btn_whitelight_auto);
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
        // cameraState.whiteLight holds the last known white-light mode. An equal value skips the camera request.
        if (cameraState.whiteLight != mode) {
            final WhiteLightController.WhiteLightCallback lightCallback = new WhiteLightController.WhiteLightCallback() {
                @Override
                public final void onWhiteLight(int val) {
                    cameraState.whiteLight = val;
                    audioHandler.sendMessage(audioHandler.obtainMessage(val, EventType.WHITELIGHT));
                }
            };
            WhiteLightController controller = WhiteLightController.getInstance();
            controller.setConfig(cameraControl.requestConfig);
            // Points the shared controller at this camera's request config and response listener
            // before the command is sent.
            controller.initResult(CameraManager.operationCode38, cameraControl.responseListener);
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
            controller.performWhiteLightAction(cmd, lightCallback);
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
        imgSnapshot.getBackground().setAlpha(enabled ? 255 : 102);
        imgResolution.getBackground().setAlpha(enabled ? 255 : 102);
        imgLullaby.getBackground().setAlpha(enabled ? 255 : 102);
        imgPtzMode.getBackground().setAlpha(enabled ? 255 : 102);
        imgPtzPreset.getBackground().setAlpha(enabled ? 255 : 102);
        imgTalkie.getBackground().setAlpha(enabled ? 255 : 102);
        imgNightMode.getBackground().setAlpha(enabled ? 255 : 102);
        imgFisheye.getBackground().setAlpha(enabled ? 255 : 102);
        imgWhiteLight.getBackground().setAlpha(enabled ? 255 : 102);
        imgFullScreen.getBackground().setAlpha(enabled ? 255 : 102);
        imgInfo.getBackground().setAlpha(enabled ? 255 : 102);

        imgSound.setEnabled(enabled);
        imgSnapshot.setEnabled(enabled);
        imgResolution.setEnabled(enabled);
        imgLullaby.setEnabled(enabled);
        imgPtzMode.setEnabled(enabled);
        imgPtzPreset.setEnabled(enabled);
        imgTalkie.setEnabled(enabled);
        imgNightMode.setEnabled(enabled);
        imgFisheye.setEnabled(enabled);
        imgWhiteLight.setEnabled(enabled);
        imgFullScreen.setEnabled(enabled);
        imgInfo.setEnabled(enabled);
        if (enabled) {
            if (camera != null) {
                List<?> list = camera.profiles;
                // When the camera supports only one resolution, the resolution icon stays dimmed
                // and disabled even when everything else is enabled.
                if (list != null && list.size() == 1) {
                    imgResolution.getBackground().setAlpha(102);
                    imgResolution.setEnabled(false);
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

    @Override
    public void onClick(View view)
    {
        // While the flipper is GONE (8), every click in the fragment is ignored.
        if(panelFlipper.getVisibility() == View.GONE) return;
        int id = view.getId();
        if(id == com.drarano.omna.R.id.imgSound)
        {
            // The ConfigManager demo-mode flag doubles as the mute state here: it is toggled, then
            // applied to the audio player if present. It is applied to the media view only when
            // cameraInfo.refreshing is set. soundOn copies the new value.
            ConfigManager.setDemoMode(true ^ ConfigManager.isDemoMode());
            if(audioPlayer != null)
                audioPlayer.setMute(ConfigManager.isDemoMode());
            if(cameraInfo.refreshing)
                mediaView.setMute(ConfigManager.isDemoMode());
            updateSoundIcon();
            soundOn = ConfigManager.isDemoMode();
        } else
        if(id == com.drarano.omna.R.id.imgSnapshot)
        {
            if(DeviceUtils.requestPermissions(getActivity(), requestCode, "android.permission.WRITE_EXTERNAL_STORAGE"))
                takeSnapshot();
        } else
        if(id == com.drarano.omna.R.id.imgResolution)
        {
            // Each tool icon toggles its own panel. Tapping the selected icon again closes
            // everything and restarts auto-hide. Opening one icon deselects all the others, so at
            // most one icon is selected.
            if(imgResolution.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                imgResolution.setSelected(true);
                imgPtzMode.setSelected(false);
                imgPtzPreset.setSelected(false);
                imgNightMode.setSelected(false);
                imgFisheye.setSelected(false);
                imgWhiteLight.setSelected(false);
                // The icon is already selected at this point, but the panel opens only when the
                // camera lists at least two resolutions.
                if(camera != null && camera.profiles != null && camera.profiles.size() >= 2)
                {
                    // All four buttons are hidden first so that only the resolutions the camera
                    // lists become visible.
                    resolution240Button.setVisibility(View.GONE);
                    resolution480Button.setVisibility(View.GONE);
                    resolution720Button.setVisibility(View.GONE);
                    resolution1080Button.setVisibility(View.GONE);
                    if(camera != null)
                    {
                        List resolutions = camera.profiles;
                        if(resolutions != null)
                        {
                            if(resolutions.contains(DeviceSpec.CameraEvent.P240))
                                resolution240Button.setVisibility(View.VISIBLE);
                            if(resolutions.contains(DeviceSpec.CameraEvent.P480))
                                resolution480Button.setVisibility(View.VISIBLE);
                            if(resolutions.contains(DeviceSpec.CameraEvent.P720))
                                resolution720Button.setVisibility(View.VISIBLE);
                            if(resolutions.contains(DeviceSpec.CameraEvent.P1080))
                                resolution1080Button.setVisibility(View.VISIBLE);
                        } else
                        {
                            resolution240Button.setVisibility(View.VISIBLE);
                        }
                    }
                    updateResolutionButtons(camera.resolutionEvent);
                    // With GlobalState active or a dialog open, options appear in page 3 of the
                    // side panel with only the matching layout shown. Otherwise they appear in the
                    // sub toolbar, whose children are 1 resolution, 2 night mode, 3 fisheye, 4
                    // white light and 5 PTZ mode.
                    if(GlobalState.isActive() || dialogOpen)
                    {
                        showSubPanel(true);
                        panelFlipper.setDisplayedChild(3);
                        resolutionLayout.setVisibility(View.VISIBLE);
                        ptzModeLayout.setVisibility(View.GONE);
                        nightModeLayout.setVisibility(View.GONE);
                        fishEyeLayout.setVisibility(View.GONE);
                        whiteLightLayout.setVisibility(View.GONE);
                    } else
                    {
                        showSubToolbar(true);
                        subToolbarFlipper.setDisplayedChild(1);
                    }
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgLullaby)
        {
            // The lullaby panel opens only when a registered handler exists for the current device
            // mac. cameraControl is replaced on every tap, including with null.
            if(cameraInfo != null && cameraInfo.currentDevice != null && cameraInfo.currentDevice.mac != null)
            {
                cameraControl = HandlerRegistry.getInstance().find(cameraInfo.currentDevice.mac);
                if(cameraControl != null)
                {
                    lullabyPanel.bind(cameraInfo, presetIndex);
                    resetToolbarState();
                    imgResolution.setSelected(false);
                    imgPtzMode.setSelected(false);
                    imgPtzPreset.setSelected(false);
                    imgNightMode.setSelected(false);
                    imgFisheye.setSelected(false);
                    imgWhiteLight.setSelected(false);
                    showSubPanel(true);
                    panelFlipper.setDisplayedChild(2);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgPtzMode)
        {
            if(imgPtzMode.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                imgResolution.setSelected(false);
                imgPtzMode.setSelected(true);
                imgPtzPreset.setSelected(false);
                imgNightMode.setSelected(false);
                imgFisheye.setSelected(false);
                imgWhiteLight.setSelected(false);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    panelFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(View.GONE);
                    ptzModeLayout.setVisibility(View.VISIBLE);
                    nightModeLayout.setVisibility(View.GONE);
                    fishEyeLayout.setVisibility(View.GONE);
                    whiteLightLayout.setVisibility(View.GONE);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(5);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgPtzPreset)
        {
            resetToolbarState();
            imgResolution.setSelected(false);
            imgPtzMode.setSelected(false);
            imgPtzPreset.setSelected(true);
            imgNightMode.setSelected(false);
            imgFisheye.setSelected(false);
            imgWhiteLight.setSelected(false);
            // A new adapter is built on each open, so the list reflects the current presets.
            // Choice mode 1 is CHOICE_MODE_SINGLE, and a tap checks the row and moves the camera to its preset.
            presetList = camera.cameraDetails.presets;
            PtzPresetAdapter presetAdapter = new PtzPresetAdapter(getActivity(), presetList);
            ptzPresetList.setAdapter(presetAdapter);
            ptzPresetList.setChoiceMode(1);
            ptzPresetList.setOnItemClickListener(new PresetItemClickListener(this, presetAdapter));
            showSubPanel(true);
            // Side panel pages are 1 for presets, 2 for lullaby and 3 for the shared option
            // layouts.
            panelFlipper.setDisplayedChild(1);
        } else
        if(id == com.drarano.omna.R.id.imgTalkie)
        {
            if(imgTalkie.isSelected())
            {
                imgTalkie.setSelected(false);
            } else
            {
                imgTalkie.setSelected(true);
            }
            // The talkie state passed on is the icon's selection after the toggle.
            updateTalk(imgTalkie.isSelected());
        } else
        if(id == com.drarano.omna.R.id.imgNightMode)
        {
            if(imgNightMode.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                imgResolution.setSelected(false);
                imgPtzMode.setSelected(false);
                imgPtzPreset.setSelected(false);
                imgNightMode.setSelected(true);
                imgFisheye.setSelected(false);
                imgWhiteLight.setSelected(false);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    panelFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(View.GONE);
                    ptzModeLayout.setVisibility(View.GONE);
                    nightModeLayout.setVisibility(View.VISIBLE);
                    fishEyeLayout.setVisibility(View.GONE);
                    whiteLightLayout.setVisibility(View.GONE);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(2);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgFisheye)
        {
            if(imgFisheye.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                imgResolution.setSelected(false);
                imgPtzMode.setSelected(false);
                imgPtzPreset.setSelected(false);
                imgNightMode.setSelected(false);
                imgFisheye.setSelected(true);
                imgWhiteLight.setSelected(false);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    panelFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(View.GONE);
                    ptzModeLayout.setVisibility(View.GONE);
                    nightModeLayout.setVisibility(View.GONE);
                    fishEyeLayout.setVisibility(View.VISIBLE);
                    whiteLightLayout.setVisibility(View.GONE);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(3);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgWhiteLight)
        {
            if(imgWhiteLight.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                imgResolution.setSelected(false);
                imgPtzMode.setSelected(false);
                imgPtzPreset.setSelected(false);
                imgNightMode.setSelected(false);
                imgFisheye.setSelected(false);
                imgWhiteLight.setSelected(true);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    panelFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(View.GONE);
                    ptzModeLayout.setVisibility(View.GONE);
                    nightModeLayout.setVisibility(View.GONE);
                    fishEyeLayout.setVisibility(View.GONE);
                    whiteLightLayout.setVisibility(View.VISIBLE);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(4);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgFullScreen)
            toggleFullscreen();
        else
        if(id == com.drarano.omna.R.id.imgInfo)
        {
            ConfigManager.setDebugMode(!ConfigManager.isDebugMode());
            refreshInfoButton();
        } else
        if(id == com.drarano.omna.R.id.imgTips)
            Toast.makeText(getActivity(), com.drarano.omna.R.string.ipcamlivevc_relay_limit, Toast.LENGTH_LONG).show();
        else
        if(id == com.drarano.omna.R.id.layoutHidePtzPresetList || id == com.drarano.omna.R.id.layoutHideLullaby || id == com.drarano.omna.R.id.layoutHideCommon)
        {
            // Any of the three hide areas closes all panels and restarts auto-hide.
            hideAllPanels();
            scheduleAutoHide();
        } else
        if(id == com.drarano.omna.R.id.btnResolution240)
        {
            setResolution(DeviceSpec.CameraEvent.P240);
        } else
        if(id == com.drarano.omna.R.id.btnResolution480)
        {
            setResolution(DeviceSpec.CameraEvent.P480);
        } else
        if(id == com.drarano.omna.R.id.btnResolution720)
        {
            setResolution(DeviceSpec.CameraEvent.P720);
        } else
        if(id == com.drarano.omna.R.id.btnResolution1080)
        {
            setResolution(DeviceSpec.CameraEvent.P1080);
        } else
        if(id == com.drarano.omna.R.id.btnPtzmodeGesture)
        {
            // commit() writes synchronously, so the stored "arrowmode" value is in place before
            // the buttons are refreshed.
            prefs.edit().putBoolean("arrowmode", false).commit();
            updatePtzModeButtons();
            setControlPanelVisible(false);
            camPlayer.enableGestureMode();
            hideAllPanels();
            scheduleAutoHide();
        } else
        if(id == com.drarano.omna.R.id.btnPtzmodeArrow)
        {
            prefs.edit().putBoolean("arrowmode", true).commit();
            updatePtzModeButtons();
            setControlPanelVisible(true);
            camPlayer.enableArrowMode();
            hideAllPanels();
            scheduleAutoHide();
        } else
        if(id == com.drarano.omna.R.id.btnNightmodeAuto)
        {
            // Night mode codes are 3 for auto, 1 for on and 2 for off. White light below uses the
            // same codes.
            setNightMode(3);
        } else
        if(id == com.drarano.omna.R.id.btnNightmodeOn)
        {
            setNightMode(1);
        } else
        if(id == com.drarano.omna.R.id.btnNightmodeOff)
        {
            setNightMode(2);
        } else
        if(id == com.drarano.omna.R.id.btnWhitelightAuto)
        {
            setWhiteLight(3);
        } else
        if(id == com.drarano.omna.R.id.btnWhitelightOn)
        {
            setWhiteLight(1);
        } else
        if(id == com.drarano.omna.R.id.btnWhitelightOff)
        {
            setWhiteLight(2);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye1o)
        {
            setViewMode(1);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye1r)
        {
            setViewMode(2);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye2p)
        {
            // The same button picks view mode 6 when cameraInfo.playback.quality is 1, and 3 otherwise.
            if(cameraInfo.playback.quality == 1)
                setViewMode(6);
            else
                setViewMode(3);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye1o3r)
        {
            setViewMode(4);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye4r)
        {
            setViewMode(5);
        } else
        if(id == com.drarano.omna.R.id.imgRegister)
        {
            super.putActivityValue("id_binddevice", null);
        } else
        if(id == com.drarano.omna.R.id.btnPtzUpleft)
        {
            performPTZAction(WirelessController.PtzAction.upLeft);
        } else
        if(id == com.drarano.omna.R.id.btnPtzUp)
        {
            performPTZAction(WirelessController.PtzAction.up);
        } else
        if(id == com.drarano.omna.R.id.btnPtzUpright)
        {
            performPTZAction(WirelessController.PtzAction.upRight);
        } else
        if(id == com.drarano.omna.R.id.btnPtzLeft)
        {
            performPTZAction(WirelessController.PtzAction.left);
        } else
        if(id == com.drarano.omna.R.id.btnPtzHome)
        {
            performPTZAction(WirelessController.PtzAction.home);
        } else
        if(id == com.drarano.omna.R.id.btnPtzRight)
        {
            performPTZAction(WirelessController.PtzAction.right);
        } else
        if(id == com.drarano.omna.R.id.btnPtzDownleft)
        {
            performPTZAction(WirelessController.PtzAction.downLeft);
        } else
        if(id == com.drarano.omna.R.id.btnPtzDown)
        {
            performPTZAction(WirelessController.PtzAction.down);
        } else
        if(id == com.drarano.omna.R.id.btnPtzDownright)
        {
            performPTZAction(WirelessController.PtzAction.downRight);
        } else
        if(id == com.drarano.omna.R.id.menu)
        {
            // The preset tutorial opens once, on the first menu tap for a camera that supports
            // presets. The flag is committed before leaving so the tutorial never repeats. The
            // player is paused and marked detached before the next screen takes over.
            if(camControls.presetSupported && !prefs.getBoolean("tutorPRESET", false))
            {
                prefs.edit().putBoolean("tutorPRESET", true).commit();
                pausePlayer(false);
                attached = false;
                ConfigHolder config = new ConfigHolder();
                config.pendingListener = new ViewUpdater();
                super.putActivityValue("TutorialLiveviewFragment", config);
            }
            // The slider is treated as open when VISIBLE (0). Closing it turns the curved line on,
            // and the line is cleared when the curve animation ends. INVISIBLE (4) keeps its
            // layout space.
            if(sliderBar.getVisibility() == View.VISIBLE)
            {
                coverView.setShowCuvredLine(true);
                showCuvedPanel(false);
                sliderBar.setVisibility(View.INVISIBLE);
                sliderBar.removeSubViews();
            } else
            {
                showCuvedPanel(true);
                sliderBar.setVisibility(View.VISIBLE);
            }
        } else
        if(id == com.drarano.omna.R.id.BtnSnapshot || id == com.drarano.omna.R.id.BtnSnapshotLand)
        {
            if(DeviceUtils.requestPermissions(getActivity(), requestCode, "android.permission.WRITE_EXTERNAL_STORAGE"))
                takeSnapshot();
        } else
        if(id == com.drarano.omna.R.id.BtnRecording || id == com.drarano.omna.R.id.BtnRecordingLand)
        {
            if(isRecording)
            {
                stopRecord();
            } else
            {
                try
                {
                    // Two recording paths. When cameraInfo.refreshing is set, the RTSP client
                    // writes an mp4 directly. Otherwise raw audio goes through the audio player
                    // and video goes through the media view's recorder.
                    if(cameraInfo.refreshing)
                    {
                        // The name is computed once, so the recorder path and outputFile use the
                        // same timestamp.
                        String timestamp = buildSnapshotName();
                        rtspClient.startRecordingToFile(camIndex, ensureRecordDir() + "/" + timestamp + ".mp4");
                        outputFile = ensureRecordDir() + "/" + timestamp + ".mp4";
                    } else
                    {
                        putValue("id_camera_recording", "true");
                        // Open the raw audio file that the audio player writes while recording.
                        PlayerController recorder = audioPlayer;
                        String recordDir = ensureRecordDir();
                        // The audio flag is set before the streams are opened. If opening fails,
                        // closeRecording runs and the video recorder still starts below.
                        recorder.recordingAudio = true;
                        try
                        {
                            String rawAudioPath = recordDir + "/audio.raw";
                            // An existing stream is reused, so a second start does not reopen or
                            // truncate the raw audio file.
                            if(recorder.rawOutputFile == null)
                                recorder.rawOutputFile = new FileOutputStream(rawAudioPath);
                            if(recorder.outputStream == null)
                                recorder.outputStream = new BufferedOutputStream(recorder.rawOutputFile);
                        } catch(Exception exception)
                        {
                            recorder.closeRecording();
                        }
                        // Start the video recorder of the media view, named by the start time.
                        MediaView videoView = mediaView;
                        Date date = new Date();
                        // The file is named by wall-clock time, for example "14_05_09". Two
                        // recordings started in the same second get the same name.
                        String startTime = new SimpleDateFormat("HH_mm_ss").format(date);
                        videoView.setRecordFile(ensureRecordDir(), startTime);
                        videoView.setRecording(true);
                        mediaView.setOnRecListener(new MediaView.RecListener() {

                            @Override
                            public final void getRecTime(int showTime, boolean state) {
                                // showTime is in seconds and is stored in milliseconds, so 5
                                // becomes 5000. It overwrites the count kept by the one-second
                                // timer. A true state ends the recording from here.
                                elapsedTime = ((long)showTime) * 1000L;
                                if (!mediaView.recording)
                                    blinkAnimator.cancel();
                                if (blinkAnimator != null && !blinkAnimator.isRunning())
                                    blinkAnimator.start();
                                if (state) {
                                    stopRecord();
                                }
                            }
                        });
                        // The audio format is copied at start. Until a recording starts, the
                        // defaults are 44100 Hz, 16 bit and mono.
                        audioSampleRate = audioPlayer.audioHeader.sampleRate;
                        audioBitDepth = audioPlayer.audioHeader.bitsPerSample;
                        audioChannels = audioPlayer.audioHeader.channels;
                    }
                    // This is reached only if the chosen path did not throw. An earlier exception
                    // leaves isRecording false and the buttons unchanged, and it is only logged.
                    btnRecording.setBackgroundResource(com.drarano.omna.R.drawable.liveview_main_recording_stop);
                    btnRecordingLand.setBackgroundResource(com.drarano.omna.R.drawable.liveview_main_recording_stop);
                    isRecording = true;
                    elapsedTime = 0L;
                    RelativeLayout.LayoutParams layoutparams;
                    if(GlobalState.isActive() || dialogOpen)
                    {
                        if(isRecording)
                        {
                            // Rule 14 is CENTER_HORIZONTAL and rule 11 is ALIGN_PARENT_RIGHT. The
                            // bar sits at the right in landscape or while a dialog is open, and is
                            // centred otherwise. Each branch removes the opposite rule so the two
                            // never combine. setLayoutParams applies the change.
                            layoutparams = (RelativeLayout.LayoutParams)videoRecLayout.getLayoutParams();
                            if(landscape)
                            {
                                layoutparams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                                layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else
                            if(dialogOpen)
                            {
                                layoutparams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                                layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else
                            {
                                layoutparams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            }
                            videoRecLayout.setLayoutParams(layoutparams);
                        }
                    }
                    resetToolbarState();
                    scheduleAutoHide();
                    // The other toolbar controls stay disabled while recording.
                    setControlsEnabled(false);
                    videoRecLayout.setVisibility(View.VISIBLE);
                    // videoRecTime pulses from alpha 1 to 0.3 and back over 1.5 s. A repeat count of
                    // -1 is INFINITE, so it runs until cancelled.
                    blinkAnimator = ObjectAnimator.ofFloat(videoRecTime, "alpha", new float[] {1.0F, 0.3F, 1.0F});
                    blinkAnimator.setRepeatCount(-1);
                    blinkAnimator.setInterpolator(new AccelerateInterpolator());
                    blinkAnimator.setDuration(1500L);
                    blinkAnimator.start();
                    // Counts elapsedTime each second and stops the recording after 180 s; it
                    // replaces whatever autoHideTimer held before.
                    autoHideTimer = new RecordCountDownTimer(this).start();
                } catch(Exception exception)
                {
                    Logger.error(TAG, "startRecord", "startRecord Exception");
                }
            }
        } else
        if(id == com.drarano.omna.R.id.video)
        {
            // Before leaving for playback, the player is paused, the fragment is marked detached
            // and it is removed as a renderer listener, so it gets no frames while away. The
            // holder carries presetInfo and a new ViewUpdater to the next screen.
            pausePlayer(false);
            attached = false;
            ConfigHolder config = new ConfigHolder();
            config.connection = presetInfo;
            config.pendingListener = new ViewUpdater();
            if(cameraInfo.renderer != null)
                cameraInfo.renderer.removeListener(this);
            super.putActivityValue("PlaybackMain", config);
        } else
        if(id == com.drarano.omna.R.id.camera_setting)
        {
            // Settings open only when presetInfo is set. Otherwise the tap does nothing.
            if(presetInfo != null)
            {
                pausePlayer(false);
                attached = false;
                ConfigHolder config = new ConfigHolder();
                config.connection = presetInfo;
                config.pendingListener = new ViewUpdater();
                if(cameraInfo.renderer != null)
                    cameraInfo.renderer.removeListener(this);
                super.putActivityValue("device_setting", config);
            }
        } else
        if(id == com.drarano.omna.R.id.listenOn)
        {
            // The listen buttons swap places: only the one for the opposite action stays visible.
            applyMute(false);
            listenOnButton.setVisibility(View.INVISIBLE);
            listenOffButton.setVisibility(View.VISIBLE);
        } else
        if(id == com.drarano.omna.R.id.listenOff)
        {
            applyMute(true);
            listenOnButton.setVisibility(View.VISIBLE);
            listenOffButton.setVisibility(View.INVISIBLE);
        } else
        if(id == com.drarano.omna.R.id.talkOn)
        {
            // Tapping talkOn turns talking off and shows talkOff, and talkOff does the reverse.
            // talkEnabled mirrors the value passed in.
            updateTalk(false);
            talkEnabled = false;
            talkOnButton.setVisibility(View.INVISIBLE);
            talkOffButton.setVisibility(View.VISIBLE);
        } else
        if(id == com.drarano.omna.R.id.talkOff)
        {
            updateTalk(true);
            talkEnabled = true;
            talkOnButton.setVisibility(View.VISIBLE);
            talkOffButton.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean talkEnabled = false;
    protected boolean soundOn = false;
    protected boolean landscape = false;
    protected ImageButton ptzButton;
    protected boolean fullScreen = false;
    protected CustomDialog overRecordingDialog;
    protected CustomDialog stopRecordingDialog;

    final void stopRecord() {
        try {
            // There are two stop paths. When refreshing, recording runs on the RTSP session for
            // camIndex. Otherwise it runs through the local audio player and the media view.
            if (cameraInfo.refreshing) {
                // result codes of stopping the session are not evaluated
                int retCode;
                // A negative camIndex, the upstream session index, or a missing session all skip
                // stopRecording. The success toast and notification are still shown in every one
                // of these cases.
                if (camIndex >= 0) {
                    if (camIndex == rtspClient.upstreamId) {
                        retCode = RtspResponse.RTSP_RESPONSE_NOT_DOWNSTREAM_TYPE.value;
                    } else {
                        VideoRenderer session = rtspClient.findPlayer(camIndex);
                        if (session != null) {
                            session.stopRecording();
                        } else {
                            retCode = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
                        }
                    }
                } else {
                    retCode = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
                }
                showToast(getString(R.string.RECORDING_SUCCESS_MSG) + " : " + outputFile);

                showRecordNotification();
            } else {
                putValue("id_camera_recording", "false");
                // The recording flag and the elapsed time are handed to the audio player before
                // stop(), so the duration recorded below is this session's elapsed time.
                audioPlayer.recordingAudio = false;
                audioPlayer.closeRecording();
                // convert the raw audio capture into a wave file, then remove the raw file
                String wavePath = ensureRecordDir() + "/audio.wav";
                String rawPath = ensureRecordDir() + "/audio.raw";
                long sampleRate = audioPlayer.audioHeader.sampleRate;
                int channels = audioPlayer.audioHeader.channels;
                int bitsPerSample = audioPlayer.audioHeader.bitsPerSample;
                try {
                    File rawFile = new File(rawPath);
                    if (rawFile.exists()) {
                        File waveFile = new File(wavePath);
                        // Any earlier wave file is removed first, so the encoder always writes a
                        // fresh output.
                        if (waveFile.exists()) {
                            waveFile.delete();
                        }
                        convertToWaveFile(rawFile, waveFile, (int) sampleRate, bitsPerSample, channels);
                        Logger.info(PlayerController.TAG, "convertToWaveFile",
                                "TIME=" + elapsedTime + ", SR=" + sampleRate + ", BR="
                                        + channels * sampleRate * bitsPerSample + ", CH=" + channels);
                        IniRegistry registry = new IniRegistry(getActivity());
                        registry.setValue("REC", "TIME", String.valueOf(elapsedTime));
                        registry.setValue("REC", "SR", String.valueOf(sampleRate));
                        // Bit rate is sample rate times channels times bits per sample. For
                        // example, 8000 Hz, 1 channel and 16 bits give 128000.
                        registry.setValue("REC", "BR", String.valueOf(sampleRate * channels * bitsPerSample));
                        registry.setValue("REC", "CH", String.valueOf(channels));
                    } else {
                        new StringBuilder("convertFile in ").append(rawPath).append(" not exist");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The raw capture is deleted in finally, so it is removed even when encoding
                    // or the registry write fails. A failed conversion therefore leaves no raw
                    // data to retry with.
                    try {
                        File rawFile = new File(rawPath);
                        if (rawFile.exists()) {
                            rawFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mediaView.recording = false;
                // The record callback is only notified while the media view is not released.
                if (!mediaView.isReleased() && mediaView.recordCallback != null) {
                    mediaView.recordCallback.onRecordingChanged(false);
                }
            }
            // This UI reset runs after either stop path. An exception thrown earlier in the method
            // skips it, so isRecording and the recording bar keep their recording state.
            btnRecording.setBackgroundResource(R.drawable.liveview_main_recording);
            btnRecordingLand.setBackgroundResource(R.drawable.liveview_main_recording);
            isRecording = false;

            videoRecLayout.setVisibility(View.INVISIBLE);
            // Both the blink animator and the auto-hide timer are cleared to null after
            // cancelling, so a later start can test for null before creating new ones.
            if (blinkAnimator != null) {
                blinkAnimator.cancel();
                blinkAnimator = null;
            }
            if (autoHideTimer != null) {
                autoHideTimer.cancel();
                autoHideTimer = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopRecord", "stopRecord Exception");
        }
    }

    protected final void showOverRecordingAlert() {
        try {
            // A new dialog is built only when none is showing, so repeated triggers never stack
            // alerts. If the fragment is detached, getActivity fails here and the exception is
            // swallowed.
            if (overRecordingDialog == null || !overRecordingDialog.isShowing()) {
                overRecordingDialog = ((BaseActivity) getActivity()).createPage(getString(R.string.alert_button_ok), getString(R.string.reminder),
                        getString(R.string.OVER_RECORDING_ALERT_MSG), new CustomDialog.ClickListener() {
                            @Override
                            public void onViewClick(View view) {
                                overRecordingDialog.dismiss();
                            }

                            @Override
                            public void onItemClick2(AdapterView<?> parent, int position) {
                            }
                        });
                overRecordingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleBackPressed() {
        // While recording, back asks for confirmation instead of leaving. The recording is only
        // stopped through that dialog.
        if (isRecording) {
            showStopRecordingAlert();
        } else {
            super.handleBackPressed();
        }

    }

    protected final void showStopRecordingAlert() {
        try {
            if (stopRecordingDialog == null || !stopRecordingDialog.isShowing()) {
                stopRecordingDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.no), getString(R.string.yes),
                        getString(R.string.reminder), getString(R.string.STOP_RECORDING_ALERT_MSG), new CustomDialog.ClickListener() {
                            @Override
                            public void onViewClick(View view) {
                                // ID_SECOND only closes the dialog. ID_FIRST stops the recording
                                // before closing it. Any other tag does nothing.
                                if ((int) view.getTag() == CustomDialog.ID_SECOND) {
                                    stopRecordingDialog.dismiss();
                                } else if ((int) view.getTag() == CustomDialog.ID_FIRST) {
                                    stopRecord();
                                    stopRecordingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onItemClick2(AdapterView<?> parent, int position) {
                            }
                        });
                stopRecordingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ensureRecordDir() {
        // The app's save path (set in initData) is the directory. The path is returned whether or
        // not mkdirs succeeded.
        String dirPath = savePath;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /** Writes the raw PCM capture as a WAV file: a 44-byte RIFF header, then the samples. */
    private static void convertToWaveFile(File rawFile, File waveFile, int sampleRate, int bitsPerSample, int channels)
            throws java.io.IOException {
        int dataSize = (int) rawFile.length();
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(sampleRate).putInt(byteRate).putShort((short) (channels * bitsPerSample / 8))
                .putShort((short) bitsPerSample);
        header.put("data".getBytes()).putInt(dataSize);
        InputStream in = new java.io.FileInputStream(rawFile);
        OutputStream out = new FileOutputStream(waveFile);
        try {
            out.write(header.array());
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Toolbar state is reset before the sub panel animations are set, so the switch to child 0
     * uses the hide animations.
     */
    private void hideAllPanels() {
        resetToolbarState();
        showSubPanel(false);
        panelFlipper.setDisplayedChild(0);
    }

    private void resetToolbarState() {
        imgResolution.setSelected(false);
        imgPtzMode.setSelected(false);
        imgPtzPreset.setSelected(false);
        imgNightMode.setSelected(false);
        imgFisheye.setSelected(false);
        imgWhiteLight.setSelected(false);
        showSubToolbar(false);
        subToolbarFlipper.setDisplayedChild(0);
        // The extra sub-toolbar page (child 6) is shown only for a DCP camera while the global
        // state is not ready, no dialog is open, and the current DCP device is unregistered. An
        // empty serial with an invalid PIN keeps page 0 even when unregistered. With no current
        // DCP device, page 0 from above stays.
        if (camera.dcpEnabled && !GlobalState.isReady() && !dialogOpen) {
            DcpDevice dcpDevice = DcpController.getInstance(getActivity()).currentDevice;
            if (dcpDevice != null) {
                if (TextUtils.isEmpty(dcpDevice.serial) && dcpDevice.pinInvalid) {
                    subToolbarFlipper.setDisplayedChild(0);
                } else if (!dcpDevice.registered) {
                    subToolbarFlipper.setDisplayedChild(6);
                } else {
                    subToolbarFlipper.setDisplayedChild(0);
                }
            }

        }
    }

    private void showCuvedPanel(boolean show) {
        // Pending auto-hide is cancelled first, so the controls are not hidden while a panel
        // animation is being set up.
        hideHandler.removeCallbacks(hideRunnable);
        try {
            // Animations need a context. When the fragment is detached, nothing is changed.
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), show ? R.anim.anim_slideup_in : R.anim.anim_slidedown_in);
                anim_slideup_in.setDuration(300);
                anim_slideup_in.setInterpolator(accelerator);
                anim_slideup_in.setAnimationListener(new CurveAnimationListener());

                Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), show ? R.anim.anim_slideup_out : R.anim.anim_slidedown_out);
                anim_slidedown_out.setDuration(300);
                anim_slidedown_out.setInterpolator(accelerator);
                // Only one animation is attached: slide up in when showing, slide down out when
                // hiding. The curve listener is on the in-animation only.
                if (show)
                    sliderBar.setAnimation(anim_slideup_in);
                else
                    sliderBar.setAnimation(anim_slidedown_out);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "showCuvedPanel", "Exception: " + e.getMessage());
        }
    }

    private void showSubToolbar(boolean show) {
        hideHandler.removeCallbacks(hideRunnable);
        try {
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), show ? R.anim.anim_slideup_in : R.anim.anim_slidedown_in);
                anim_slideup_in.setDuration(300);
                anim_slideup_in.setInterpolator(accelerator);
                Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), show ? R.anim.anim_slideup_out : R.anim.anim_slidedown_out);
                anim_slidedown_out.setDuration(300);
                anim_slidedown_out.setInterpolator(accelerator);
                // These animations apply to the next child change of the sub-toolbar flipper. They
                // do not animate anything by themselves.
                subToolbarFlipper.setInAnimation(anim_slideup_in);
                subToolbarFlipper.setOutAnimation(anim_slidedown_out);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "showSubToolbar", "Exception: " + e.getMessage());
        }
    }

    private void showLandPanel(boolean show) {
        try {
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                if (show) {
                    Animation anim_slidedown_in = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slidedown_in);
                    anim_slidedown_in.setDuration(500);
                    anim_slidedown_in.setInterpolator(accelerator);
                    Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slideup_in);
                    anim_slideup_in.setDuration(500);
                    anim_slideup_in.setInterpolator(accelerator);
                } else {
                    Animation anim_slideup_out = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slideup_out);
                    anim_slideup_out.setDuration(500);
                    anim_slideup_out.setInterpolator(accelerator);
                    Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slidedown_out);
                    anim_slidedown_out.setDuration(500);
                    anim_slidedown_out.setInterpolator(accelerator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "showLandPanel", e.getMessage());
        }
    }

    private void showSubPanel(boolean show) {
        hideHandler.removeCallbacks(hideRunnable);
        try {
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                // When showing, the new child slides up while the old one stays. When hiding, the
                // old child slides down while the new one stays.
                Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), show ? R.anim.anim_slideup_in : R.anim.anim_stay);
                anim_slideup_in.setDuration(300);
                anim_slideup_in.setInterpolator(accelerator);
                Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), !show ? R.anim.anim_slidedown_out : R.anim.anim_stay);
                anim_slidedown_out.setDuration(300);
                anim_slidedown_out.setInterpolator(accelerator);
                panelFlipper.setInAnimation(anim_slideup_in);
                panelFlipper.setOutAnimation(anim_slidedown_out);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "showSubPanel", "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing slides the flipper in and may start auto-hide. Hiding animates only in dialog or
     * fullscreen mode, but the control panel and overlay are hidden in every case.
     */
    protected final void setPanelShown(boolean show) {
        controlsVisible = show;
        hideHandler.removeCallbacks(hideRunnable);
        if (dialogOpen)
            showLandPanel(show);
        if (show) {
            if (panelFlipper.getVisibility() == View.GONE) {
                toolbarScroller.setVisibility(View.VISIBLE);
                panelFlipper.setVisibility(View.VISIBLE);
                // The flipper slides up from its own height to its resting place. fillAfter keeps
                // the final position after the animation.
                TranslateAnimation animation = new TranslateAnimation(0, 0, (float) panelFlipper.getHeight(), 0);
                animation.setDuration(500);
                animation.setFillAfter(true);
                panelFlipper.startAnimation(animation);
            }
            // The countdown panel follows countDownRunning each time the controls are shown.
            if (countDownRunning) {
                timerLayout.setVisibility(View.VISIBLE);
            } else {
                timerLayout.setVisibility(View.INVISIBLE);
            }
            if (isVideoPlaying()) {
                // For PTZ cameras, arrow mode shows the control panel if it is gone, and otherwise
                // the player overlay is shown. Non-PTZ cameras show neither.
                if (camControls.ptzSupported && prefs.getBoolean("arrowmode", false)) {
                    if (ptzArrowLayout.getVisibility() == View.GONE)
                        this.setControlPanelVisible(true);
                } else if (camControls.ptzSupported && !prefs.getBoolean("arrowmode", false)) {
                    this.camPlayer.showOverlay();
                }
                // Auto-hide is only scheduled while video is playing, so the controls stay up when
                // there is no stream.
                scheduleAutoHide();
            }
        } else {
            if ((dialogOpen || fullScreen) && panelFlipper.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (float) panelFlipper.getHeight());
                animation.setDuration(500);
                animation.setFillAfter(true);
                panelFlipper.startAnimation(animation);
                // Panels are reset before the flipper is set to GONE, so the next show starts from
                // child 0.
                hideAllPanels();
                panelFlipper.setVisibility(View.GONE);
                toolbarScroller.setVisibility(View.INVISIBLE);
                timerLayout.setVisibility(View.INVISIBLE);
            }
            this.setControlPanelVisible(false);
            this.camPlayer.hideOverlay();
        }
    }

    private void scheduleAutoHide() {
        // The controls hide 3000 ms after this call. Callers remove the previous runnable first,
        // so only one hide is pending at a time.
        hideHandler.postDelayed(hideRunnable, 3000);
    }
    protected ImageView statusImage;
    protected ImageView iconImage;
    protected ImageButton toolButton;
    protected ImageButton optionButton;
    protected ImageButton modeButton;
    protected ImageButton controlButton;
    protected ImageButton extraButton;
    protected LinearLayout menuLayout;
    protected LinearLayout controlLayout;

    protected boolean stopping = false;
    protected boolean userCancelled = false;
    protected boolean restartPending = false;
    protected boolean settingPending = false;
    protected boolean multiViewPending = false;
    protected boolean destroying = false;
    protected boolean audioEnabled = false;
    protected boolean talkStarting = false;
    /**
     * The wait dialog.
     */
    protected DialogCallback waitDialog;

    /**
     * The OK dialog.
     */
    protected CustomDialog okDialog;

    /**
     * The action bar config.
     */
    protected ActionBarConfig actionBarConfig = null;

    boolean ptzLimitLoaded;
    boolean ptzPositionLoaded;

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
                if (audioManager.session.state == AudioFeed.AudioState.P2T_TALKING) {
                    this.imgTalkie.setSelected(true);
                } else {
                    this.imgTalkie.setSelected(false);
                }
                if (camControls.talk || camControls.talkFallback
                                         || camera.online) {
                    // An attempts count of -1 means talk status has not been fetched yet, so it is
                    // queried. Any other count is forwarded as the message's what to
                    // audioHandler.
                    if (cameraInfo.playback.talkAttempts != -1) {
                        audioHandler.sendMessage(
                            audioHandler.obtainMessage(cameraInfo.playback.talkAttempts, EventType.DGTALKIE));
                        if ((cameraInfo.playback.talkAttempts == 1) && (!audioManager.session.running)) {
                            audioManager.suppressed = false;
                        }
                    } else {
                        CameraManager manager = this.cameraControl;
                        TalkCallback callback = new TalkCallback(this);
                        AudioController.getInstance().setConfig(manager.requestConfig);
                        AudioController.getInstance().initResult(CameraManager.operationCode40, manager.responseListener);
                        AudioController.runCallback(callback);
                    }
                } else {
                    cameraInfo.playback.talkAttempts = 10;
                    audioHandler.sendMessage(
                        audioHandler.obtainMessage(10, EventType.DGTALKIE));
                }
            }
            if (camControls.viewMode) {
                if (camControls.viewMode || camera.online) {
                    if (cameraInfo.playback.viewModeAttempts != -1) {
                        audioHandler.sendMessage(
                            audioHandler.obtainMessage(cameraInfo.playback.viewModeAttempts, EventType.VIEWMODE));
                    } else {
                        this.cameraControl.getDisplayMode(new ViewModeCallback(this));
                        this.cameraControl.getDisplayStatus(new ViewStatusCallback(this));
                    }
                } else {
                    cameraInfo.playback.viewModeAttempts = 10;
                    audioHandler.sendMessage(
                        audioHandler.obtainMessage(10, EventType.VIEWMODE));
                }
            }
            if (camControls.nightMode) {
                if (camControls.nightMode || camera.online) {
                    if (cameraInfo.playback.nightModeAttempts != -1) {
                        audioHandler.sendMessage(
                            audioHandler.obtainMessage(cameraInfo.playback.nightModeAttempts, EventType.NIGHTMODE));
                    } else {
                        this.cameraControl.getNightMode(new NightModeCallback(this));
                    }
                } else {
                    cameraInfo.playback.nightModeAttempts = 10;
                    audioHandler.sendMessage(
                        audioHandler.obtainMessage(10, EventType.NIGHTMODE));
                }
            }
            if (!camControls.ptz) {
                prefs.edit().putBoolean("ptz_support", false).apply();
            } else {
                prefs.edit().putBoolean("ptz_support", true).apply();
                this.cameraReady = true;
                this.presetList = camera.cameraDetails.presets;
                if (camControls.ptz || camera.online) {
                    // A pan or tilt of -1 means the position is unknown and must be queried.
                    // Otherwise the cached position counts as loaded at once.
                    if ((camera.ptz.panPos != -1) && (camera.ptz.tiltPos != -1)) {
                        this.ptzPresetsLoaded = true;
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
                        WirelessController.getInstance().setConfig(manager.requestConfig);
                        WirelessController.getInstance().initResult(CameraManager.operationCode93, manager.responseListener);
                        WirelessController.getInstance().ptzState = manager.cameraInfo;
                        WirelessController controller = WirelessController.getInstance();
                        controller.initPtzPosition(callback);
                    }
                    if (!cameraInfo.playback.autoPlay) {
                        this.cameraControl.applyWirelessConfig(new PtzCallback(this));
                    } else {
                        this.ptzModeLoaded = true;
                        audioHandler.sendMessage(audioHandler.obtainMessage(16, EventType.PTZ_ACTION));
                        sendPtzActionIfReady();
                    }
                    // All four limits must be known to skip the query. A single -1 triggers a full
                    // limit fetch.
                    if ((camera.ptz.panMin != -1) && (camera.ptz.panMax != -1) && (camera.ptz.tiltMin != -1) && (camera.ptz.tiltMax != -1)) {
                        this.ptzSupportChecked = true;
                        this.ptzLimitLoaded = true;
                        sendPtzActionIfReady();
                    } else {
                        CameraManager manager = this.cameraControl;
                        LimitCallback callback = new LimitCallback(this);
                        WirelessController.getInstance().setConfig(manager.requestConfig);
                        WirelessController.getInstance().initResult(CameraManager.operationCode93, manager.responseListener);
                        WirelessController.getInstance().ptzState = manager.cameraInfo;
                        WirelessController controller = WirelessController.getInstance();
                        controller.initPtzSpan(callback);
                    }
                } else {
                    audioHandler.sendMessage(audioHandler.obtainMessage(80, EventType.PTZ_ACTION));
                }
                // The arrow-mode preference takes precedence. The tutorial is only considered when
                // arrow mode is off.
                if (prefs.getBoolean("arrowmode", false)) {
                    if (this.ptzArrowLayout.getVisibility() == View.GONE) {
                        setControlPanelVisible(true);
                    }
                } else {
                    if (!GlobalState.isReady()) {
                        // The tutorial flag is stored per camera. For example, MAC
                        // "00:1A:2B:3C:4D:5E" gives the key "isshowtutorial001a2b3c4d5e".
                        String mac = camera.mac.replace(":", "").toLowerCase();
                        if (prefs.getBoolean("isshowtutorial" + mac, true)) {
                            // The flag is committed before the tutorial is shown, so it appears at
                            // most once per camera.
                            prefs.edit().putBoolean("isshowtutorial" + mac, false).commit();
                            if (this.tutorialLayout.getVisibility() == View.GONE) {
                                setBottomBarVisible(true);
                            }
                        }
                    }
                }
            }
            if (camControls.whiteLight) {
                if (camControls.whiteLight || camera.online) {
                    if (cameraInfo.playback.whiteLightAttempts != -1) {
                        audioHandler.sendMessage(
                            audioHandler.obtainMessage(cameraInfo.playback.whiteLightAttempts, EventType.WHITELIGHT));
                    } else {
                        CameraManager manager = this.cameraControl;
                        LightCallback callback = new LightCallback(this);
                        WhiteLightController.getInstance().setConfig(manager.requestConfig);
                        WhiteLightController.getInstance().initResult(CameraManager.operationCode38, manager.responseListener);
                        WhiteLightController.getInstance().performWhiteLightAction("/config/light_ctrl.cgi", callback);
                    }
                } else {
                    cameraInfo.playback.whiteLightAttempts = 10;
                    audioHandler.sendMessage(
                        audioHandler.obtainMessage(10, EventType.WHITELIGHT));
                }
            }
            if ((this.babyDetectionOn) && (this.cameraControl != null)) {
                if (camControls.arrowControl) {
                    this.cameraControl.fetchDeviceList(null);
                }

                // The protocol is switched to HTTPS before the baby-cam status task is configured
                // and started.
                this.cameraControl.requestConfig.mode = ConnectionConfig.ProtocolMode.HTTPS;
                CameraManager manager = this.cameraControl;
                BabyCamCallback callback = new BabyCamCallback(this);
                BabyCamStatusController.getInstance().setConfig(manager.requestConfig);
                BabyCamStatusController.getInstance().initResult(CameraManager.operationCode41, manager.responseListener);
                BabyCamStatusController.getInstance().listener = callback;
                BabyCamStatusController controller = BabyCamStatusController.getInstance();
                controller.connect();
                this.cameraControl.setRetryCount(presetIndex);
            }
        }
        if (!cameraInfo.refreshing) {
            String recordEncoding = "";
            if ((this.camera != null) && (this.camera.videoProfile != null)){
                recordEncoding = this.camera.videoProfile.profileType;
            }
            // Recording is enabled only for an H264 profile. A missing camera or profile leaves
            // the encoding empty, which disables both record buttons.
            final boolean dash = recordEncoding.equals("H264");
            // An alpha of 102 out of 255 draws the disabled buttons at about 40% opacity.
            btnRecording.getBackground().setAlpha(dash ? 255 : 102);
            btnRecording.setEnabled(dash);
            btnRecordingLand.getBackground().setAlpha(dash ? 255 : 102);
            btnRecordingLand.setEnabled(dash);
        }
        setPanelShown(true);
        setControlsEnabled(true);
        if (this.toolbarScroller != null) {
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
                    onItemClick3(actionBarConfig);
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
                setPanelShown(false);
            } else {
                if ((camera.cameraStatus == DeviceSpec.CameraStatus.CONNECTING)
                        && (camera.settings.ptzEnabled)) {
                    setControlPanelVisible(true);
                }
                setPanelShown(true);
                scheduleAutoHide();
            }
        }
    }

    @Override
    public final void onCamViewerDoubleTap(DeviceInfo deviceInfo) {
        if (camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING) {
            // A zoom of 1.0 is unzoomed, so a reset happens only above it.
            if (camera.zoomFactor > 1.0D) {
                camPlayer.resetZoom();
            }
        } else if (camera.cameraStatus == DeviceSpec.CameraStatus.CONNECTING) {
            if ((this.cameraInfo != null) && (GlobalState.isActive())) {
                toggleFullscreen();
            } else {
                // Full screen is toggled by flipping orientation: landscape requests portrait and
                // portrait requests landscape. The request is skipped when it is already the
                // requested orientation.
                this.fullScreen = (!this.fullScreen);
                if (this.isLandscape) {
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
            restartLiveView();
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
                audioHandler.sendMessage(audioHandler.obtainMessage(0, EventType.STOP_LIVEVIEW));
            }
        } else if (this.restartPending) {
            // The flag is cleared before restarting so the next destroy does not restart again.
            // The restart is skipped if the fragment is no longer attached.
            this.restartPending = false;
            if ((this.camPlayer != null) && (attached)) {
                this.camPlayer.restart();
            }
        } else if (this.settingPending) {
            audioHandler.sendMessage(audioHandler.obtainMessage(0, EventType.START_SETTING));
        } else if (this.multiViewPending) {
            audioHandler.sendMessage(audioHandler.obtainMessage(0, EventType.START_MULTIVIEW));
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
            audioPlayer.setMute(!audioEnabled);
            this.imgTalkie.setSelected(false);
            switch (result) {
              case AudioFeed.EventCode.SERVICE_BUSY:
                  Toast.makeText(getActivity(),getString(com.drarano.omna.R.string.IPCAMLIVEVC_TWOWAY_OCCUPY), Toast.LENGTH_LONG).show();
                break;
              case AudioFeed.EventCode.TALK_ERROR:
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
                        this.waitDialog = ((BaseActivity) getActivity()).createControl(
                                msg,
                            LiveViewConfig.WAIT_TIMEOUT, this.new WaitTimeoutListener());
                    } else {
                        // A null message becomes an empty string on the reuse path. The create
                        // path passes msg as given.
                        this.waitDialog.onMessage(msg != null ? msg : "");
                    }
                    if (!this.waitDialog.isReady()) {
                        this.waitDialog.onConfirm();
                    }
                }
            }
            else if ((this.waitDialog != null) && (this.waitDialog.isReady())){
                this.waitDialog.onCancel2();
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
                this.alertDialog = ((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.cancel), getString(R.string.reconnect), title, message, new CustomDialog.ClickListener() {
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
                        CamLiveViewFragment.this.restartLiveView();
                    }
                }
            });

                // An active recording is stopped before the dialog appears.
                if (this.isRecording) {
                    stopRecord();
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
                this.alertDialog = ((BaseActivity)getActivity()).createPage(
                getString(R.string.alert_button_ok), title, message, new AlertOkListener(this));
                if (this.isRecording) {
                    stopRecord();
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
                this.alertDialog = ((BaseActivity)getActivity()).createPageWithExtra(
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
	protected boolean isStreaming = false, destroyRequested = false;
	protected SessionListener sessionListener = eventListener;

	@Override
	public final void onTunnelEvent(int tunnelId, Object eventData) {
		try {
			// The tunnel manager reports events for every tunnel, so events for any tunnel other
			// than this camera's are dropped here.
			if(tunnelId != this.camera.tunnelId) return;
			// A payload that is not a TunnelResult throws ClassCastException, which the outer
			// catch only logs.
			TunnelManager.TunnelResult result = (TunnelManager.TunnelResult)eventData;
			if(result == null) return;
			switch(result.state) {
			//	Connected!
			case TunnelWorker.TunnelEvent.STATE_SUCCEEDED:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_READY " + tunnelId);
				Logger.info(TAG, "onEventRcv", "getType=" + result.connType);
				Logger.debug(TAG, "onEventRcv", " GetLiveViewLog => TUNNEL_CONN_STATE_READY " + timeFormat.format(System.currentTimeMillis()));
				// The session id is copied before the branch, so both the direct and the NVR path
				// keep it.
				this.camera.tunnelId = result.device.sessionId;
				if(camera.status == DeviceSpec.CameraStatus.CAMERA) {
					// save relay info
					this.camera.connType = result.connType;
					// Only the direct path reads relay info from this fragment's own tunnel
					// manager; NVR reads it from the shared NvrTunnelManager.
					TunnelManager.RelayInfo relay = this.tunnelManager.getRelay(this.camera.tunnelId);
					if(relay != null) {
						Logger.info(TAG, "onEventRcv", "ip " + relay.ip);
						Logger.info(TAG, "onEventRcv", "port=" + relay.getPort(1) + " port=" + relay.getPort(2) + " port=" + relay.getSecondPort(1));
						this.camera.tunnelHost = relay.ip;
						// Positional mapping: port 1 goes to the tunnel port, port 2 to the stream
						// port, and second port 1 to errorCode. handleConnectionReady runs only
						// after all three are stored.
						this.camera.tunnelPort = relay.getPort(1);
						this.camera.streamPort = relay.getPort(2);
						this.camera.errorCode = relay.getSecondPort(1);
						// With no relay info, READY leads to nothing beyond the stored session id
						// and connection type.
						this.handleConnectionReady();
					}
				} else {
					TunnelManager.RelayInfo relay = NvrTunnelManager.getInstance().getTunnelState();
					if (relay != null) {
						ChannelConfig channel = RtspSessionController.getInstance().currentStream;
						channel.title = relay.ip;
						channel.sortOrder = relay.getSecondPort(1);
						this.loadDeviceInfo();
					}
				}
				break;
			case TunnelWorker.TunnelEvent.STATE_FAILED:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + tunnelId);
				// Establish error
				if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Time_Out));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_UNEXPECTED_CONTENT)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Unexpected_Content));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_ESTABLISH_FAIL)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_MAX_USERS)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Maximum_Connections));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_INVALID_INFORMATION_1)
					messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Invalid_Information_1));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Device_Not_Ready));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_RELAY_SERVER_FULL)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Server_Full));
				else if(result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY_TUNNEL_MSG_NOT_SENT)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Msg_Not_Sent));
				break;
			case TunnelWorker.TunnelEvent.STATE_STARTED:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + tunnelId);
				messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Device_Not_Ready));
				break;
			case TunnelWorker.TunnelEvent.STATE_STOPPED:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + tunnelId);
				// A closed tunnel is reported as Tunnel_Establish_Time_Out, so the handler treats
				// it the same as a connect timeout.
				messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Time_Out));
				break;
			default:
				break;
			}

		} catch (Exception e) {
			Logger.error(TAG, "onEventRcv", "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * When refreshing, this returns false only if motion is supported and lastEventTime or
	 * camIndex is negative; otherwise it returns true without asking the player. When not
	 * refreshing, the answer comes from the player's surface view, and is false if either the
	 * player or its surface view is missing.
	 */
	protected final boolean isVideoPlaying() {
		if(cameraInfo.refreshing) {
			if(camControls.motionSupported && (lastEventTime < 0 || this.camIndex < 0))
				return false;
		} else {
			return this.camPlayer != null  && this.camPlayer.getSurfaceView() != null ?
					this.camPlayer.getSurfaceView().isPlaying() : false;
		}
		return true;
	}

	// Stops the player and everything the live view opened, then leaves the screen.
	protected final void exitLiveView() {
		this.stopping = true;
		this.stopAll();
		this.readyToDestroy();
	}

	// Drops the queued auto-hide and preset-scroll runnables.
	private void cancelPendingTasks() {
		this.hideHandler.removeCallbacks(this.hideRunnable);
		this.uiHandler.removeCallbacks(this.postedRunnable);
	}

	protected final void restartLiveView() {
		// Resets the auto-hide delay to the same 5 minutes used at construction.
		this.autoHideDelay = 1000*60*5;
		this.timerLayout.setVisibility(View.INVISIBLE);
		this.countDownRunning = false;
		if(attached)  this.showWaitView(true,
				getString(com.drarano.omna.R.string.progressLoadSettings));
        // For NVR, the old tunnel's listener is removed and the tunnel dropped before
        // reconnecting, so the same listener is not registered twice.
        if(camera.status == DeviceSpec.CameraStatus.NVR) {
        	NvrTunnelManager tm = NvrTunnelManager.getInstance();
    		if(tm.tunnel != null) {
    			tm.tunnel.removeListener(tm.eventListener);
    			tm.tunnel.removeTunnel(tm.settings.sessionId);
    		}
    		tm = NvrTunnelManager.getInstance();
    		SessionListener listener = this.sessionListener;
    		if(tm.eventListener == null) {
    			tm.eventListener = tm.new TunnelEventListener();
    		}
    		tm.tunnel.addListener(tm.eventListener);
    		tm.callback = listener;
    		tm.tunnel.connectTunnel(tm.settings, false, 4);
        } else if(this.audioPlayer != null) {
        	if(this.camPlayer != null && attached) this.camPlayer.startPlayback();
        } else {
        	this.doConnect();
        }
	}

	@Override
	protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {return null;}

	@Override
	protected final void onBottomLeftClick() {}

	@Override
	protected final void onBottomRightClick() {}

	@Override
	protected final void onOkClick() {}

	@Override
	protected final BaseFragment.ActionBarConfig getActionBarConfig() {
		// The header shows the channel title while refreshing and the device display name
		// otherwise.
		if(this.cameraInfo != null && this.headerText != null) {
			if(this.cameraInfo.refreshing)
				this.headerText.setText(this.cameraInfo.selectedChannel.title);
			else
				this.headerText.setText(this.cameraInfo.currentDevice.displayName);
		}
		// The title is set directly on headerText, so no action bar config is returned.
		return null;
	}

	@Override
	protected final void onLeftClick() {}

	@Override
	protected final void onRightClick() {
		this.switchFragment(new CamMenuFragment(), "CamMenu");
	}

	@Override
	protected final void onItemClick3(BaseFragment.ActionBarConfig barConfig) {
		if(getActivity() != null && cameraInfo != null) {
			// The tablet bar is built only when GlobalState is active and flagY is clear;
			// otherwise the base class handles the click.
			if(GlobalState.isActive() && !flagY) {
				View layout = LayoutInflater.from(getActivity()).inflate(com.drarano.omna.R.layout.actionbar_tablet, null);
				ViewGroup titleContainer = getTitleContainer();
				TextView editText = (TextView)layout.findViewById(com.drarano.omna.R.id.barTitle);
				ImageButton rightImage = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage1);
				ImageButton rightImage2 = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage2);
				ImageButton rightImage3 = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage3);
				ImageButton rightImage4 = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage4);
				rightImage.setSelected(true);
				rightImage2.setSelected(false);
				rightImage3.setSelected(false);
				rightImage4.setSelected(false);
				// rightImage4 is shown only in playback view mode, for a single-channel device,
				// when at least two devices are listed.
				rightImage4.setVisibility(GlobalState.getViewMode() == GlobalState.ViewKind.VIEW_PLAYBACK && !cameraInfo.currentDevice.multiChannel && cameraInfo.deviceList.size() >= 2 ? View.VISIBLE : View.GONE);
				// NVR devices hide buttons 2, 3 and 4 regardless of the checks above.
				if(cameraInfo.currentDevice.status == DeviceSpec.CameraStatus.NVR) {
					rightImage3.setVisibility(View.GONE);
					rightImage2.setVisibility(View.GONE);
					rightImage4.setVisibility(View.GONE);
				}
				// hide playback unless its settings are enabled and unlocked
				if(cameraInfo.currentDevice.multiChannel) {
					if(!(cameraInfo.currentDevice.channelSettings.enabled && !cameraInfo.currentDevice.channelSettings.locked))
						rightImage2.setVisibility(View.GONE);
				} else if(!(cameraInfo.currentDevice.cameraSettings.enabled && !cameraInfo.currentDevice.cameraSettings.locked))
					rightImage2.setVisibility(View.GONE);
				// The inflated bar is attached only when barConfig is non-null. The click
				// listeners below are set either way.
				if(barConfig != null) {
					editText.setText(barConfig.title);
					editText.setTextColor(barConfig.titleColor);
					layout.setBackgroundColor(barConfig.backgroundColor);
					titleContainer.removeAllViews();
					titleContainer.addView(layout);
					titleContainer.setVisibility(View.VISIBLE);
				}
				rightImage2.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						CamLiveViewFragment.this.switchFragment(new PlaybackMainLandFragment(), "PlaybackMainpageLand");
					}
				});
				rightImage3.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						CamLiveViewFragment.this.settingPending = true;
						CamLiveViewFragment.this.pausePlayer(false);
					}
				});
				rightImage4.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						CamLiveViewFragment.this.multiViewPending = true;
						CamLiveViewFragment.this.pausePlayer(false);
					}
				});
			} else {
				super.onItemClick3(barConfig);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without cameraInfo, resume does nothing beyond the base class.
		if(cameraInfo == null) return;
		Logger.debug(TAG, "onResume", "start");
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Re-adds the listener that onPause removes; an NVR's tunnel is heard through NvrTunnelManager's listener (doConnect).
		if(this.tunnelManager != null && camera.status != DeviceSpec.CameraStatus.NVR) this.tunnelManager.addListener(this);
		// wasPaused is set by onPause, so the restart runs once per pause, and only while viewJustCreated is
		// clear.
		if(this.wasPaused && !this.viewJustCreated) {
			this.wasPaused = false;
			if(this.alertDialog != null && this.alertDialog.isShowing())
				this.alertDialog.dismiss();
			if(this.dialogC != null && this.dialogC.isShowing())
				this.dialogC.dismiss();
			this.showWaitView(true,
					getString(com.drarano.omna.R.string.progressLoadSettings));
			if (this.camPlayer != null && attached) this.camPlayer.startPlayback();
			// Direct cameras reconnect only when no audioPlayer remains; NVR cameras reload device
			// info instead.
			if (camera.status == DeviceSpec.CameraStatus.CAMERA) {
				if (this.audioPlayer == null) this.doConnect();
			} else if (camera.status == DeviceSpec.CameraStatus.NVR) {
				this.loadDeviceInfo();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause", "start");
		// Recording is stopped before the player is paused.
		if (this.isRecording) this.stopRecord();
		this.wasPaused = true;
		this.viewJustCreated = false;
		ConfigManager.setDebugMode(false);
		stopTalk();
		// The timer is nulled after cancel so later checks see that no countdown is pending.
		if(this.hideTimer != null) {
			this.hideTimer.cancel();
			this.hideTimer = null;
			this.countDownRunning = false;
		}
		this.pausePlayer(false);
		cancelPendingTasks();
		// Tunnel events stop reaching the paused fragment until onResume adds the listener back.
		if(tunnelManager != null) tunnelManager.removeListener(this);
		if(isStreaming) this.stopStreaming();
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resume allows sensor rotation; pause locks the screen back to portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// NVR playback is fully stopped here, not only paused.
		if(this.camera.status == DeviceSpec.CameraStatus.NVR) this.camPlayer.stopPlayback();
		this.showWaitView(false, "");
	}

	@Override
	public final void goBack() {
		// While flagY is set and flagO is clear, back only calls toggleFullscreen.
		if(flagY && !flagO) {
			this.toggleFullscreen();
		} else {
			if (backHandler != null) backHandler.removeListener(this);
			Logger.debug(TAG, "goBack", "start");
			this.destroying = true;
			this.showWaitView(true, "");
            this.stopAll();
			// If flagO is clear, the fragment stays until readyToDestroy calls super.goBack.
			if(this.flagO) super.goBack();
		}
	}

	protected void stopAll() {
		Logger.debug(TAG, "stopAll", "start");
		if(this.hideTimer != null) {
			this.hideTimer.cancel();
			this.hideTimer = null;
			this.countDownRunning = false;
		}

		// For NVR, playback stops and the RTSP session closes before the generic pause and
		// release.
		if(camera.status == DeviceSpec.CameraStatus.NVR) {
			this.camPlayer.stopPlayback();
			RtspSessionController.getInstance().teardown();
		}
		if (this.camPlayer != null) {
			this.pausePlayer(true);
			if(this.mediaView != null) this.mediaView.release();
		}

		HandlerRegistry.getInstance().unregister(camera.mac);
		PlayerControllerRegistry.getInstance().unregister(camera.mac);
		if (audioPlayer != null) {
			audioPlayer = null;
		}
		ConfigManager.setDebugMode(false);
		if(isStreaming) this.stopStreaming();
		cancelPendingTasks();
		if (tunnelManager != null) {
			tunnelManager.removeTunnel(camera.tunnelId);
			tunnelManager.removeListener(CamLiveViewFragment.this);
		}
		if(this.lullabyPanel != null) this.lullabyPanel.release();
		this.releaseRtspResources();
	}

	// this method can be called only once
	public final void readyToDestroy() {
		Logger.debug(TAG, "readyToDestroy", "start");
		if(!destroyRequested) {
			destroyRequested = true;
			super.goBack();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy", "start");
		this.showWaitView(false, "");
		if(this.alertDialog != null && this.alertDialog.isShowing())
			this.alertDialog.dismiss();
		if(this.dialogC != null && this.dialogC.isShowing())
			this.dialogC.dismiss();
		if(this.camPlayer != null) {
			SolsalixCamPlayer player = this.camPlayer;
			// Clearing the listener stops the player view from calling back into this fragment.
			if(player.player != null) {
				Logger.debug(SolsalixCamPlayer.TAG, "removeListener", "start");
				player.player.setListener(null);
			}
		}
		if(this.backHandler != null) this.backHandler.removeListener(this);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The cleanup below runs only when cameraInfo is set and GlobalState is not ready.
		if ( cameraInfo != null && !GlobalState.isReady()) {
			if(camera.status == DeviceSpec.CameraStatus.CAMERA) {
				// The MAC is passed with colons removed and in lower case, so "AA:BB:CC:01:02:03"
				// becomes "aabbcc010203".
				super.putActivityValue("id_clearselection",
						camera.mac.replace(":", "").toLowerCase());
			} else if(camera.status == DeviceSpec.CameraStatus.NVR) {
				NvrTunnelManager.getInstance().callback = null;
			}
			if(cameraInfo != null && GlobalState.isActive()) {
				this.getActivity();
			}
			if (this.firmwareUpgradeRequested)  super.putActivityValue("id_firmwareupgrade", "" + this.camera.tunnelId);
			if(this.cameraInfo.refreshing) this.mediaView.setActive(false);
			if(this.cameraInfo.renderer != null) this.cameraInfo.renderer.removeListener(this);
			if(callback != null) callback.onResult(this, "FragmentDestroy");
		}
		if(this.isRecording) this.stopRecord();
		super.onDestroy();
	}

	protected final void releaseResources() {
		if (this.hideTimer != null) {
			this.hideTimer.cancel();
			this.hideTimer = null;
			this.countDownRunning = false;
		}
		this.pausePlayer(true);
		HandlerRegistry.getInstance().unregister(camera.mac);
		PlayerControllerRegistry.getInstance().unregister(camera.mac);
		if (this.audioPlayer != null) {
			this.audioPlayer = null;
		}
		if (tunnelManager != null) {
			tunnelManager.removeTunnel(camera.tunnelId);
			tunnelManager.removeListener(this);
		}
	}
	protected final void pausePlayer(boolean release) {
		// In refreshing, motion-supported mode, resources are released through releaseRtspResources
		// and the release argument is not used.
		if (this.cameraInfo.refreshing  && camControls.motionSupported) {
			this.releaseRtspResources();
		} else if(this.camPlayer != null) {
			this.camPlayer.pause(release);
		}
	}
    protected ImageButton imgRecordButton;
    private String wavFile = "";
    private String videoMp4File = "";

    public final void startLiveStream() {
        DisplayConfig myInfo = new DisplayConfig();
        ChannelConfig currentStream = RtspSessionController.getInstance().currentStream;
        // The session's DESCRIBE answer stores the stream type in bitrate: 8 is H.264 through
        // MediaCodec, every other value MJPEG (9).
        int streamType = currentStream.bitrate == 8 ? 8 : 9;
        myInfo.rotation = DisplayConfig.RotationMode.ROTATE_180;
        // The stream's size, which the player's frame limit and decoder take as brightness (width) and volume (height),
        // as a camera's config carries them: DESCRIBE keeps the header's width in maxHeight and its height in maxWidth.
        myInfo.brightness = currentStream.maxHeight;
        myInfo.volume = currentStream.maxWidth;
        this.camPlayer.setDevice(camera);
        SolsalixCamPlayer myPlayer = this.camPlayer;
        InputStream input = RtspSessionController.getInstance().session.inputStream;
        OutputStream output = RtspSessionController.getInstance().session.outputStream;
        // The view is configured, the touch handler is wired with zoom reset to 1.0, and the
        // listener is set, all before the stream starts, so they are in place when playback begins.
        myPlayer.player.setDisplayConfig(myInfo);
        myPlayer.player.setStreamType(streamType);
        myPlayer.touchHandler = new TouchHandler();
        myPlayer.touchHandler.mediaView = myPlayer.player;
        myPlayer.touchHandler.camera = myPlayer.device;
        myPlayer.device.zoomFactor = 1.0f;
        myPlayer.touchHandler.attach(myPlayer.getContext());
        myPlayer.player.setListener(myPlayer.new PlayerEventListener());
        myPlayer.player.startStream(input, output);
    }

    /**
     * Crops the bitmap to a centred square and masks it into a circle with a grey outline.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float circleRadius;
        Rect src;
        float dst_left;
        int new_square_length;
        float dst_right;
        float dst_bottom;
        if (width <= height) {
            new_square_length = width;
            circleRadius = (float) (width / 2);
            dst_left = 0.0f;
            dst_right = (float) width;
            dst_bottom = (float) width;
            int left = 0;
            src = new Rect(left, 0, (int) dst_right, (int) dst_bottom);
        } else {
            new_square_length = height;
            circleRadius = (float) (height / 2);
            // With integer halves, 201x100 gives src 50..151, so 101 source columns are scaled
            // into a 100-pixel square.
            dst_left = (float) ((width - height) / 2);
            dst_right = (float) (width - ((width - height) / 2));
            dst_bottom = (float) height;
            src = new Rect((int) dst_left, 0, (int) dst_right, (int) dst_bottom);
        }

        // A 4444 config keeps an alpha channel, so the corners outside the circle stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(new_square_length, new_square_length, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        Rect dst = new Rect(0, 0, (int) dst_bottom, (int) dst_bottom);
        RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        paint.setColor(0xff424242);

        // A corner radius of half the side draws a full circle. SRC_IN then keeps bitmap pixels
        // only inside it.
        canvas.drawRoundRect(rectF, circleRadius, circleRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(4);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 4-pixel stroke centred at radius-2 spans from radius-4 to radius, so the outline ends
        // exactly at the bitmap edge.
        canvas.drawCircle((float) (new_square_length / 2), (float) (new_square_length / 2), (float) ((new_square_length / 2) - 2), borderPaint);

        return output;
    }

    @Override
    public final void onDeviceResponse(DeviceSession session, String uid, DeviceSession.EventType eventType, Object rsp, boolean isHardwareClose) {
        String output = "Dev id = " + uid + ", Type = " + eventType.name();
        Logger.info(this.TAG, "onDevRsp", output);
        HashMap<String, Object> rspOb = null;
        switch (eventType) {
            case TYPE_DATA_RSP:
                if (rsp instanceof HashMap) {
                    rspOb = (HashMap<String, Object>) rsp;
                }
                if (rspOb != null) {
                    if (rspOb.get("code") != null && (Integer) rspOb.get("code") != 0) {
                        int code = (Integer) rspOb.get("code");
                        output = "command = " + rspOb.get("command") + ", code = " + code;
                        Logger.error(this.TAG, "onDevRsp", output);
                        String cmd = (String) rspOb.get("command");
                        if (cmd.compareToIgnoreCase("start_viewing") == 0) {
                            // A start_viewing error is reported with what=0, while a conn_init
                            // error carries the device code in what.
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(0, EventType.Stream_Video_Error));

                        } else if (cmd.compareToIgnoreCase("conn_init") == 0) {
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(code, EventType.Tunnel_Establish_Fail));
                        }
                    } else {
                        String cmd = (String) rspOb.get("command");
                        if (cmd.compareToIgnoreCase("start_viewing") == 0) {
                            Logger.info(this.TAG, "onDevRsp.start_viewing rsp=", ((HashMap)rspOb).toString());
                            String url = (String) rspOb.get("channel_url");
                            // The channel URL from the start_viewing reply is handed to the
                            // player.
                            this.camPlayer.setDevice(camera);
                            this.camPlayer.startChannel(url);
                        } else if (cmd.compareToIgnoreCase("get_setting") == 0) {
                            Logger.info(this.TAG, "onDevRsp.get_setting rsp=", ((HashMap)rspOb).toString());
                            List<HashMap<String, Object>> setList = (List<HashMap<String, Object>>) rspOb.get("setting");
                            if (setList != null) {
                                for (int i = 0; i < setList.size(); i++) {
                                    HashMap<String, Object> setInfo = setList.get(i);
                                    int type = (Integer) setInfo.get("type");
                                    HashMap<String, Object> metadata = setInfo.get("metadata") == null ? null : (HashMap<String, Object>) setInfo.get("metadata");
                                    // A setting without metadata ends the whole method, so later
                                    // entries in the list are not processed.
                                    if (metadata == null) {
                                        return;
                                    }
                                    switch (type) {
                                        // video profile list
                                        case 39:
                                            this.deviceList = parseVideoProfiles(metadata.get("value"));
                                            showStreamInfo();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else if (cmd.compareToIgnoreCase("set_setting") == 0) {
                            Logger.info(this.TAG, "onDevRsp.set_setting rsp=", ((HashMap)rspOb).toString());
                        } else if (cmd.compareToIgnoreCase("get_status") == 0) {
                            Logger.info(this.TAG, "onDevRsp.get_status rsp=", ((HashMap)rspOb).toString());
                        } else {
                            // Replies with sa_cmd equal to 1 are forwarded to saClient as JSON
                            // along with the string's length.
                            Object sa_cmd = rspOb.get("sa_cmd");
                            if (sa_cmd != null && (Integer)sa_cmd == 1 && saClient != null) {
                                String rspJson = JsonConverter.toJson((HashMap<String, Object>)rspOb).toString();
                                Logger.info(this.TAG, "saTest", "onDevRsp.sa_cmd rsp=" + rspJson);
                                int err = saClient.sa_recv_command(rspJson, rspJson.length());
                                Logger.info(this.TAG, "saTest", "sa_recv_command err=" + err);
                            }
                        }
                    }
                }
                break;
            case TYPE_DEV_DISCONNECT:
                break;
            default:
                break;
        }

    }

    /**
     * Returns null for null input. Each profile needs "idx" and a metadata map with all six
     * integer keys, because unboxing a missing key throws.
     */
    private static ArrayList<CameraQuality> parseVideoProfiles(Object myJson) {
        if (myJson == null) {
            return null;
        }
        ArrayList<CameraQuality> qualityList = new ArrayList<CameraQuality>();
        ArrayList<HashMap<String, Object>> videoProfiles = (ArrayList<HashMap<String, Object>>) myJson;
        for (HashMap<String, Object> profile : videoProfiles) {
            HashMap<String, Object> metadata = (HashMap<String, Object>) profile.get("metadata");
            CameraQuality deviceQuality = new CameraQuality();
            deviceQuality.index = (Integer) profile.get("idx");
            deviceQuality.bitrate = (Integer) metadata.get("bitrate");
            deviceQuality.fps = (Integer) metadata.get("fps");
            deviceQuality.gop = (Integer) metadata.get("gop");
            deviceQuality.ratio = (Integer) metadata.get("ratio");
            deviceQuality.resolution = (Integer) metadata.get("resolution");
            deviceQuality.vbr = (Integer) metadata.get("vbr");
            qualityList.add(deviceQuality);
        }
        return qualityList;
    }

    private final void breakRecord() {
        try {
            // While refreshing, stopRecord handles the stop instead of the conversion below.
            if (cameraInfo.refreshing) {
                stopRecord();
            } else {
                isRecording = false;
                putValue("id_camera_recording", "false");
                if (babyDetectionOn) {
                    babycamStatusLayout.setVisibility(View.VISIBLE);
                }
                // audioPlayer must be non-null here and is cleared afterwards, so a second call
                // before a new recording starts throws and only reaches the outer catch.
                audioPlayer.recordingAudio = false;
                audioPlayer.closeRecording();
                audioPlayer = null;

                setControlsEnabled(true);
                videoRecLayout.setVisibility(View.INVISIBLE);
                btnRecording.setBackgroundResource(R.drawable.liveview_main_recording);
                if (blinkAnimator != null) {
                    blinkAnimator.cancel();
                    blinkAnimator = null;
                }
                if (autoHideTimer != null) {
                    autoHideTimer.cancel();
                    autoHideTimer = null;
                }

                // Example: directory /d and name rec1 give /d/rec1.h264, /d/audio.raw,
                // /d/audio.wav, /d/audio.aac, /d/video.mp4 and the result /d/rec1.mp4. The
                // intermediate names are fixed, so one recording per directory can be processed at
                // a time.
                String stringPath = ensureRecordDir();
                String stringName = mediaView.getRecordName();
                videoWidth = mediaView.getResW();
                videoHeight = mediaView.getResH();
                h264File = stringPath + "/" + stringName + ".h264";
                rawAudioFile = stringPath + "/audio.raw";
                wavFile = stringPath + "/audio.wav";
                aacFile = stringPath + "/audio.aac";
                videoMp4File = stringPath + "/video.mp4";
                outputFile = stringPath + "/" + stringName + ".mp4";

                boolean isRawAudioExist = new File(rawAudioFile).exists();

                // Without raw audio nothing is muxed, and the intermediates are removed.
                if (!isRawAudioExist) {
                    Logger.info(this.TAG, "breakRecord", "audio raw file not found");
                    deleteTempFiles();
                    return;
                }

                // wrap the raw PCM capture into a WAV file, then drop the raw file
                try {
                    File rawFile = new File(rawAudioFile);
                    if (rawFile.exists()) {
                        File wave = new File(wavFile);
                        // A stale WAV from an earlier run is removed first so the conversion
                        // writes a fresh file.
                        if (wave.exists())
                            wave.delete();
                        convertToWaveFile(rawFile, wave, audioSampleRate, audioBitDepth, audioChannels);
                        // BR is computed as a long: 44100 * 1 * 16 = 705600 with the defaults.
                        Logger.info(this.TAG, "convertToWaveFile", "TIME=" + elapsedTime + ", SR=" + audioSampleRate
                                + ", BR=" + (long) audioSampleRate * audioChannels * audioBitDepth + ", CH=" + audioChannels);
                    } else {
                        Logger.info(this.TAG, "convertToWaveFile", "convertFile in " + rawAudioFile + " not exist");
                    }
                } catch (Exception e) {
                    Logger.info(this.TAG, "convertToWaveFile", "convertToWaveFile Exception");
                    e.printStackTrace();
                } finally {
                    // The raw capture is deleted even when the WAV conversion failed.
                    try {
                        File file = new File(rawAudioFile);
                        if (file.exists())
                            file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // new Handler() binds to the calling thread's looper, so breakRecord must run on a
                // thread that has one.
                Handler handler = new Handler();
                // The delayed task and its nested tasks read h264File, aacFile, videoMp4File,
                // outputFile and elapsedTime when they run, not when they were posted. These
                // fields must stay unchanged until the muxing finishes, or the tasks will use
                // another recording's paths.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        final long sampleRate = audioSampleRate;
                        // With the defaults this is 44100 * 16 * 1 = 705600. It is passed as the
                        // encoder's bit-rate argument.
                        final long bitRate = audioSampleRate * audioBitDepth * audioChannels;
                        final int sampleSize = audioChannels;
                        final int fw = videoWidth;
                        final int fh = videoHeight;
                        final int wavFileMinSize = 50;
                        final File wavAudio = new File(wavFile);

                        String stringBuffer = "audio len=" + wavAudio.length();

                        Logger.info(CamLiveViewFragment.this.TAG, "breakRecord", "Time=" + elapsedTime + " SR=" + sampleRate + " BR=" + bitRate +
                                " CH=" + sampleSize + " FW=" + fw + " FH=" + fh + " WAV Len=" + stringBuffer);

                        final String output = new String(outputFile);
                        final String vFile = h264File;
                        final String aFile = aacFile;
                        final String vvFile = wavFile;
                        final String oFile = output;
                        // do task in background
                        (new Thread(new Runnable() {
                            public void run() {
                                int finalRst = -1;
                                if (wavAudio == null) {
                                    finalRst = -1;
                                } else if (wavAudio != null && wavAudio.length() < wavFileMinSize) {
                                    finalRst = -1;
                                } else {
                                    // On API 24 and above, the AAC is encoded here and a
                                    // video-only video.mp4 is built. The result is 1 only when
                                    // both files exist and the mux returned 0. Below API 24, the
                                    // return value of convertWavToAac decides the outcome.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        AacEncoder aacEncoder = new AacEncoder((int) sampleRate, (int) bitRate, sampleSize);
                                        aacEncoder.encodeAac(wavAudio, aacFile);
                                        File f = new File(aacFile);
                                        int videoErr = combineToMp4(h264File, "", videoMp4File, fw, fh, (int) elapsedTime);
                                        File videoMp4 = new File(videoMp4File);
                                        if (f.exists() && videoMp4.exists() && videoErr == 0) {
                                            finalRst = 1;
                                        } else {
                                            finalRst = -1;
                                        }

                                    } else {
                                        finalRst = convertWavToAac(vvFile, aacFile, (int) sampleRate, (int) bitRate, sampleSize);
                                    }
                                }

                                // Only the results 0, -1 and 1 reach the main-thread step. Any
                                // other value returned by convertWavToAac goes straight to
                                // onRecordFailed.
                                if (finalRst == 0 || finalRst == -1 || finalRst == 1) {
                                    final int encodeResult = finalRst;
                                    // Wrap UI tasks in this block
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            int muxResult = -1;
                                            // 0 muxes the H.264 with the AAC file, -1 muxes the
                                            // video alone so missing audio does not lose the clip,
                                            // and 1 merges the AAC into the already-built
                                            // video.mp4.
                                            if (encodeResult == 0) {
                                                muxResult = combineToMp4(vFile, aFile, oFile, fw, fh, (int) elapsedTime);
                                            } else if (encodeResult == -1) {
                                                muxResult = combineToMp4(vFile, "", oFile, fw, fh, (int) elapsedTime);
                                            } else if (encodeResult == 1) {
                                                new AacEncoder((int) sampleRate, (int) bitRate, sampleSize);
                                                muxResult = AacEncoder.mergeAudioTracks(videoMp4File, aFile, oFile);
                                            }

                                            // Only a mux result of 0 counts as success. The
                                            // notification and toast appear only while the
                                            // fragment is attached, because getString needs an
                                            // activity.
                                            if (muxResult == 0) {
                                                deleteTempFiles();
                                                if (getActivity() != null) {
                                                    showRecordNotification();
                                                    String msg = getString(R.string.RECORDING_SUCCESS_MSG) + " : " + outputFile;
                                                    showToast(msg);
                                                }
                                            } else {
                                                onRecordFailed();
                                            }
                                        }
                                    }, 100);
                                } else {
                                    onRecordFailed();
                                }
                            }
                        })).start();
                    }
                }, 1500);
            }
        } catch (Exception e) {
            Logger.error(this.TAG, "breakRecord", "breakRecord Exception");
            e.printStackTrace();
        }
    }

    /**
     * The final outputFile is kept and only the intermediates are removed.
     */
    final void deleteTempFiles() {
        deleteFile(h264File);
        deleteFile(rawAudioFile);
        deleteFile(wavFile);
        deleteFile(aacFile);
        deleteFile(videoMp4File);
    }

    /**
     * Delete failures are only logged and never stop the caller.
     */
    private static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The trailing 1 is the value logged as "adts". The result is returned unchanged, and callers
     * treat 0 as success.
     */
    static int convertWavToAac(String wavFile, String aacFile, int sampleRate, int bitRate, int channels) {
        aacc cls = new aacc();
        Logger.info(TAG, "wav2aac", "start toAac");
        int result = cls.dgOn7vEA(wavFile, aacFile, sampleRate, bitRate, channels, 1);
        Logger.info(TAG, "wav2aac", "end toAac result=" + result);
        String output = new StringBuffer().append("wav2aac => ").append("wav=").append(wavFile).append(",aac=").append(aacFile).append(",sr=").append(sampleRate).append(",br=").append(bitRate).append(",ch=").append(channels).append(",adts=").append(1).toString();
        Logger.info(TAG, "wav2aac", output);
        return result;
    }

    /**
     * An empty aFile is passed when the MP4 should carry no audio track. The duration is
     * elapsedTime cast to int.
     */
    static int combineToMp4(String vFile, String aFile, String oFile, int fw, int fh, int totalTime) {
        hhaa cls = new hhaa();
        Logger.info(TAG, "combine2mp4", "start toMp4");
        int result = cls.laK5foWN(vFile, aFile, oFile, fw, fh, totalTime);
        Logger.info(TAG, "combine2mp4", "end toMp4 result=" + result);
        String output = new StringBuffer().append("combine2mp4 => ").append("vFile=").append(vFile).append(" aFile=").append(aFile).append(" oFile=").append(oFile).append(" fw=").append(fw).append(" fh=").append(fh).append(" time=").append(totalTime).toString();
        Logger.info(TAG, "combine2mp4", output);
        return result;
    }

    private final void showRecordNotification() {
        try {
            final String contentTxt = getString(R.string.CONVERT_VIDEO_COMPLETE);
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setDataAndType(Uri.parse(outputFile), "video/*");
            PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
            Notification.Builder builder = new Notification.Builder(getActivity());
            builder.setSmallIcon(R.drawable.ic_record).setTicker(contentTxt).setWhen(System.currentTimeMillis());
            builder.setContentTitle(getString(R.string.RECORDING_SUCCESS_MSG)).setContentText(contentTxt).setContentIntent(pending).setAutoCancel(true);
            Notification notification = builder.getNotification();
            // Posting under the same id replaces the previous recording notification instead of
            // stacking another one.
            notificationManager.notify(R.string.record_notify, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showToast(final String msg) {
        try {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getString needs an attached activity, so the toast is skipped once the fragment is detached.
     */
    final void onRecordFailed() {
        deleteTempFiles();
        if (getActivity() != null)
            showToast(getString(R.string.recording_failed_msg));
    }

    @Override
    public final void putActivityValue(String key, Object value) {
        super.putActivityValue(key, value);
    }

    protected boolean twoWayAudioOn = false;
    protected boolean actionBarSuppressed = false;

    protected RelativeLayout childImageLayoutRoot;

    protected final void startSaConnection()
    {
        Logger.info(TAG, "startSaConn", "start");
        DeviceSession session = cameraInfo.renderer.getDevice(camera.getUid(), cameraInfo.uiCallback.description);
        if (session != null && session.isConnected())
        {
            Logger.info(TAG, "sa_create", "start");
            // sa_create returns a handle that every later sa_* call takes. A value of 0 means
            // creation failed.
            lastEventTime = saClient.sa_create(camera.getUid());
            if (lastEventTime != 0)
            {
                // The client id comes from the session picked by selectDevice(null). It is sent as
                // an empty string when there is none.
                DeviceSession _session = cameraInfo.renderer.selectDevice(null);
                String clientId = "";

                if (null != _session)
                {
                    clientId = _session.clientId;
                }

                String token = session.getDeviceToken();
                // The handle gets the client id and device token before sa_start_conn is called on
                // it.
                saClient.sa_update_info(lastEventTime, clientId, token);
                saClient.sa_start_conn(lastEventTime);
            }
            else
            {
                messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
            }

        }
        else
        {
            // index only grows here, so retries stop after eight: calls with index 0 to 7 each
            // reschedule, and the call with index 8 reports the failure, about 24 seconds after
            // the first attempt.
            if (index > 7)
            {
                messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
            }
            else
            {
                // Device session not ready yet: retry in 3 seconds
                connectHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        index++;
                        startSaConnection();
                    }
                }, 3000);
            }
        }
    }

    int index;

    /**
     * Order matters: streams are stopped and timers cancelled before rtspLib.unInit, and
     * rtspClient is nulled so a second call skips the whole RTSP block.
     */
    private void releaseRtspResources()
    {
        if(this.rtspClient != null)
        {
            if (camIndex >= 0)
            {
                rtspClient.stopPlay(camIndex);
                // Resetting to -1 stops later events for the old id from matching camIndex.
                camIndex = -1;
            }
            if (audioStreamId >= 0)
            {
                rtspClient.stopPlay(audioStreamId);
                audioStreamId = -1;
            }
            // upstreamId is stopped but not reset here.
            if (rtspClient.upstreamId >= 0)
            {
                rtspClient.stopPlay(rtspClient.upstreamId);
            }
            if (rtspClient.pendingTasks.size() > 0)
            {
                for (int i = 0; i < rtspClient.pendingTasks.size() ; i++)
                {
                    TimeoutTimer item = (TimeoutTimer) rtspClient.pendingTasks.elementAt(i);

                    if (item != null)
                    {
                        item.cancel();
                    }
                }
                rtspClient.pendingTasks.clear();
            }
            if (rtspClient.players.size() > 0)
            {
                for (int i = 0; i < rtspClient.players.size() ; i++)
                {
                    VideoRenderer item = (VideoRenderer) rtspClient.players.elementAt(i);

                    if (item != null){
                        rtspClient.rtspLib.stopPlay(item.streamId);
                        item.stop();
                    }
                }
                rtspClient.players.clear();
            }
            rtspClient.rtspLib.unInit();
            rtspClient = null;

            rtspStarted = false;
        }

        if (saClient != null)
        {
            // This runs whenever saClient is set, even if lastEventTime is already 0.
            this.saClient.sa_close_conn(lastEventTime);
            onCamDestroy(camera);
            lastEventTime = 0;
        }
    }

    @Override
    public final void onEvent(int streamId, int event)
    {
        Logger.debug(TAG, "eventCallback", "ID: " + streamId + "; event: " + event);
        if (streamId == camIndex && event == RTSP_LIB_EVENT.RTSP_EVENT_FIRST_VIDEO_FRAME.getValue())
        {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    onCamPlay(camera);
                }
            });
        }
        else if (streamId == camIndex && (event == RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_SETUP_FAIL.getValue()
                || event == RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_PLAY_FAIL.getValue()))
        {
            rtspClient.stopPlay(streamId);
            // The raw event code rides in msg.what so the handler can tell setup failure from play
            // failure.
            messageHandler.sendMessage(messageHandler.obtainMessage(event, EventType.Stream_Video_Error));
        }
        else if (event == RTSP_LIB_EVENT.RTSP_EVENT_STREAM_TIMEOUT.getValue())
        {
            rtspClient.stopPlay(streamId);
            if (streamId == camIndex)
            {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The numeric code of the timeout event is appended in parentheses to the
                        // dialog text.
                        showReconnectDialog(getString(R.string.warning),getString(R.string.connection_timeout_info) + "(" + RTSP_LIB_EVENT.RTSP_EVENT_STREAM_TIMEOUT.getValue() + ")");
                    }
                });
            }
            else if (streamId == audioStreamId)
            {
                // Cleared so later events and releaseRtspResources no longer treat this id as the
                // two-way audio stream.
                audioStreamId = -1;

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Both the main and sub two-way images are switched off together and the
                        // flag cleared, so the icons match twoWayAudioOn.
                        setChildImageResource(1003, R.drawable.liveview_2way_off_focus);	//2 Way
                        updateChildViews(2031, R.drawable.liveview_sub_2way_off_focus, -1);	//2 Way
                        twoWayAudioOn = false;
                        Toast.makeText(getActivity(), getString(R.string.two_way_audio_occupy_fail), Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
        else if (streamId == audioStreamId && (event == RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_SETUP_FAIL.getValue()
                || event == RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_PLAY_FAIL.getValue()))
        {
            rtspClient.stopPlay(streamId);
            audioStreamId = -1;

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    setChildImageResource(1003, R.drawable.liveview_2way_off_focus);	//2 Way
                    updateChildViews(2031, R.drawable.liveview_sub_2way_off_focus, -1);	//2 Way
                    twoWayAudioOn = false;

                    Toast.makeText(getActivity(), getString(R.string.two_way_audio_occupy_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Showing sets up the panel with the current cameraInfo and presetIndex before raising it.
     * Hiding uses GONE, so the container takes no layout space.
     */
    static void setLullabyPanelVisible(CamLiveViewFragment fragment, boolean visible) {
        if (visible) {
            fragment.lullabyContainer.setVisibility(View.VISIBLE);
            fragment.lullabyPanel.bind(fragment.cameraInfo, fragment.presetIndex);
            fragment.lullabyContainer.bringToFront();
        } else {
            fragment.lullabyContainer.setVisibility(View.GONE);
        }
    }

    public final class ViewUpdater {
        public final void onSettingChanged(int settingValue) {
            attached = true;

            // Only values 1 to 3 reload the stream; doConnect is used while cameraInfo.refreshing,
            // otherwise the player restarts. Any value still sets attached and syncs the nickname.
            if (settingValue == 1 || settingValue == 2 || settingValue == 3) {
                showWaitView(true, getString(R.string.progressLoadSettings));
                if (cameraInfo.refreshing) {
                    doConnect();
                } else {
                    camPlayer.restart();
                }
            }

            if (null != presetInfo && null != deviceNameText) {
                deviceNameText.setText(presetInfo.nickname);

                // The new nickname is copied into every cached row with the same userId, so the
                // list under "DeviceInfoFragment" shows it too.
                ArrayList<SyncRequest> rows = (ArrayList<SyncRequest>) getStore().getValue("DeviceInfoFragment");
                if (rows != null) {
                    for (SyncRequest row : rows) {
                        if (row.userId.equals(presetInfo.userId)) {
                            row.nickname = presetInfo.nickname;
                        }
                    }
                }

                if(cameraInfo.renderer != null)
                    cameraInfo.renderer.addListener(CamLiveViewFragment.this);
            }
        }
    }

    private final class CallbackListener implements SessionListener
    {
        private CallbackListener() {}

        @Override
        public void onEvent(int type, Object value) {
            // Codes 2, 500, 600 and 1001 all end in the same connect-failure dialog; unknown codes
            // are ignored.
            switch (type) {
                case 1:
                    loadDeviceInfo();
                    break;
                case 2:
                case 500:
                case 600:
                    connectHandler.sendMessage(connectHandler.obtainMessage(
                            0, MessageCode.MSG_CONNECT_FAIL));
                    break;
                case 100:
                    connectHandler.sendMessage(connectHandler.obtainMessage(0, MessageCode.MSG_READY_PLAY));
                    break;
                case 101:
                    connectHandler.sendMessage(connectHandler.obtainMessage(0, MessageCode.MSG_CLOSEDLG));
                    timerLayout.setVisibility(View.INVISIBLE);
                    if (camera.getHost().contains("127.0.0.1")) {
                        // The message what is a state minus one, used as an index into
                        // CountDownState.STATES: SHOWN - 1 = 1 picks SHOWN, HIDDEN - 1 = 0 picks
                        // HIDDEN. A loopback camera address gets SHOWN, which the handler
                        // currently leaves untouched.
                        countDownHandler.obtainMessage(CountDownState.SHOWN - 1).sendToTarget();
                    } else {
                        countDownHandler.obtainMessage(CountDownState.HIDDEN - 1).sendToTarget();
                    }
                    break;
                case 1000:
                    TunnelManager.RelayInfo tunnelInfo = NvrTunnelManager.getInstance().getTunnelState();
                    // With no tunnel state nothing is sent, not even a connect failure, so the
                    // wait view stays up until its own timeout.
                    if (tunnelInfo != null) {
                        connectHandler.sendMessage(connectHandler.obtainMessage(0, MessageCode.MSG_OFFLINE_OFF));
                        camera.setHost(tunnelInfo.ip);
                        camera.port = tunnelInfo.getPort(4);
                        // The second port from the tunnel is stored in errorCode and currentPage.
                        // errorCode is the value later turned into the NUSP client port.
                        camera.errorCode = tunnelInfo.getSecondPort(4);
                        deviceAddress = tunnelInfo.ip;
                        currentPage = tunnelInfo.getSecondPort(4);
                        ChannelConfig currentStream = RtspSessionController
                                .getInstance().currentStream;
                        // The shared current stream now points at the tunnel address, with the
                        // second port as its sort order.
                        currentStream.title = deviceAddress;
                        currentStream.sortOrder = currentPage;
                        RtspSessionController.getInstance().currentStream = currentStream;

                        // Point the NUSP client at the tunnel endpoint
                        RtspSessionController controller = RtspSessionController.getInstance();
                        String ip = camera.getHost();
                        String port = String.valueOf(camera.errorCode);
                        controller.listener = eventListener;
                        NvrSession session = controller.session;
                        // the NVR's account is the device record's, as for its tunnel
                        session.username = cameraInfo.currentDevice.getUserName();
                        session.password = cameraInfo.currentDevice.getPassword();
                        // A fresh connection replaces any earlier one, built from the session's
                        // credentials. Its answers go to the session.
                        session.liveSession = new NuspUtil(ip, port, session);
                        NuspUtil connection = session.liveSession;
                        connection.user = session.username;
                        connection.password = session.password;

                        // Send the USERLOGIN request on a new login thread
                        NuspRequest request = new NuspRequest();
                        Logger.debug(connection.tag, "Login", "connnect");
                        Logger.info(connection.tag, "Login", "control --> USERLOGIN " + connection.user);
                        byte[] passwordBytes = connection.password != null ? connection.password.getBytes() : null;
                        request.method = "USERLOGIN";
                        // USERLOGIN always carries CSeq 0.
                        request.setHeader("CSeq", "0");
                        request.setHeader("Username", connection.user);
                        // The header carries only the length of the encoded password, or 0 when
                        // there is none. The bytes themselves go to the login thread separately.
                        request.setHeader("Password-Length", Integer.toString(passwordBytes != null ? passwordBytes.length : 0));
                        request.setHeader("HasTextSession", "1");
                        request.setHeader("NUSP-Version", "2.0");
                        request.setHeader("ClientCodepageCap", "65001");
                        request.readTimeout = 20000;
                        connection.firstThread = connection.new ConnectThread("nusp://" + ip + "/", port, request, session, passwordBytes);
                        connection.firstThread.start();
                    }
                    break;
                case 1001:
                    connectHandler.sendMessage(connectHandler.obtainMessage(
                            0, MessageCode.MSG_CONNECT_FAIL));
                    break;
                default:
                    break;
            }
        }
    }

    protected final static class StateHandler extends Handler {
            private final WeakReference<CamLiveViewFragment> activityRef;

        public StateHandler(CamLiveViewFragment activity) {
                activityRef = new WeakReference<>(activity);
            }

            @SuppressWarnings("incomplete-switch")
            @Override
            public void handleMessage(Message msg) {
                final CamLiveViewFragment activity = activityRef.get();
                // Messages whose obj is not a MessageCode are ignored, as are codes without a
                // case.
                if (msg.obj instanceof MessageCode) {
                    switch ((MessageCode) msg.obj) {

                        case MSG_CONNECT_FAIL:
                            // The hide timer is cancelled first so it cannot fire behind the
                            // reconnect dialog.
                            if (activity.hideTimer != null)
                                activity.hideTimer.cancel();
                            activity.showReconnectDialog(activity.getString(R.string.warning),
                                    activity.getString(R.string.connection_timeout_info));
                            activity.showWaitView(false, "");
                            break;

                        case MSG_CLOSEFULLSCREEN:
                            if (activity.camera.settings.enabled) {
                                // The controls are shown now and hidden 3000 ms later on this
                                // handler's thread. The runnable holds the fragment weakly.
                                final Handler handler = new Handler();
                                final Runnable closeFullscreeControl = new HideControlsRunnable(activity);
                                handler.postDelayed(closeFullscreeControl, 3000);
                                activity.setControlPanelVisible(true);
                            }
                            break;

                        case MSG_CLOSEDLG:
                            activity.showWaitView(false, "");
                            break;

                        case MSG_READY_PLAY:
                            activity.startLiveStream();
                            if (activity.dialogData != null) {
                                // While a dialog is open or the action bar is suppressed, the bar
                                // is cleared instead of shown. Otherwise it is retitled with the
                                // camera name.
                                if (activity.dialogOpen || activity.actionBarSuppressed) {
                                    activity.onItemClick3((ActionBarConfig) null);
                                } else {
                                    activity.dialogData.title = activity.camera.getName();
                                    activity.onItemClick3(activity.dialogData);
                                }
                            }
                            break;
                    }
                }
            }
        }

    /**
     * Hides the control panel only if the fragment still exists when the delay ends.
     */
    private static class HideControlsRunnable implements Runnable {
        private final WeakReference<CamLiveViewFragment> runnableRef;

        HideControlsRunnable(CamLiveViewFragment runnable) {
            runnableRef = new WeakReference<>(runnable);
        }

        @Override
        public void run() {
            final CamLiveViewFragment runnable = runnableRef.get();
            if (runnable != null)
                runnable.setControlPanelVisible(false);
        }
    }
	private boolean isFirstItemSelected = false;
	

	/**
	 * Process UI events for device.
	 */
	protected static final class MessageHandler extends Handler {

		/**
		 * The handler is static and holds the fragment only weakly, so queued messages do not keep
		 * it alive. Once it is collected, messages are skipped and only super runs.
		 */
		private final WeakReference<CamLiveViewFragment> activityRef;
		
		public MessageHandler(CamLiveViewFragment fragment) {
        	activityRef = new WeakReference<CamLiveViewFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message msg) {
        	// This cast runs before the try, so msg.obj must be a non-null EventType or
        	// handleMessage throws out of the handler.
        	Logger.info(TAG, "mMsgHandler ", "Handler " + ((EventType)msg.obj).name());
        	try
        	{
        		CamLiveViewFragment fragment = activityRef.get();
        		
        		if (fragment != null) {
        			
	        		switch ((EventType)msg.obj) {
		        		
		        		case NO_INTERNET:
		        			fragment.setControlsEnabled(false);
		        			fragment.showAlertDialog(fragment.getString(R.string.wifi_disconnect_title),fragment.getString(R.string.no_internet_errmsg));
		        			break;
		        			
		        		case CONNECT_FAIL:
		        			fragment.setControlsEnabled(false);
		        			fragment.showNoInternetDialog();
		        			break;
		        		
		        		// Disable camera control and show error
		        		case Tunnel_Maximum_Connections:
		        			fragment.setControlsEnabled(false);
		        			fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_TUNNEL_EXCEED_MAX_CONNS));
		        			break;
		        			
		        		case Tunnel_Establish_Time_Out:
		        			// Only this case and the session cases below stop the stream. The
		        			// others only disable controls and show a dialog.
		        			fragment.releaseResources();
		        			fragment.setControlsEnabled(false);
		        			fragment.showReconnectDialog(fragment.getString(R.string.reconnect), fragment.getString(R.string.could_not_connect_device_content));
		        			break;
		        			
		        		// Stop camera communication and disable screen
		        		case Tunnel_Establish_Fail:
		        		case Tunnel_Unexpected_Content:
		        		case Tunnel_Msg_Not_Sent:
		        		case Stream_Video_Error:
		        		case Stream_Video_Init_Fail:
		        		case Stream_Video_Time_Out:
		        		case Stream_Video_Unexpected_Content:
		        			
		        			// Stop the current video stream
		        			fragment.releaseResources();
		        			fragment.setControlsEnabled(false);
		        			// A positive what is shown as an error code. For example, what 7 gives
		        			// the message text followed by "(7)". Zero or negative shows the plain
		        			// text.
		        			if(msg.what > 0)
		        			{
		        				fragment.showReconnectDialog(fragment.getString(R.string.reconnect), fragment.getString(R.string.could_not_connect_device_content) + "(" + msg.what + ")");
		        				break;
		        			}
		        			fragment.showReconnectDialog(fragment.getString(R.string.reconnect), fragment.getString(R.string.could_not_connect_device_content));
		        			break;
		        			
		        		case Tunnel_Invalid_Information_1:
		        		case DEVICE_OFFLINE:
		        		case Tunnel_Device_Not_Ready:
		        			fragment.setControlsEnabled(false);
		        			fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR));
		        			break;
		        			
		        		case VERIFY_FAIL:
		        			fragment.setControlsEnabled(false);
		        			fragment.showAlertDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR));
		        			break;
		        			
		        		case NO_SERVICE:
		        			fragment.setControlsEnabled(false);
		        			if(msg.what > 0)
		        			{
		        				fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR) + "(" + msg.what + ")");
		        				break;
		        			}
		        			fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR));
		        			break;
		        			
		        		case Tunnel_Server_Full:
		        			fragment.setControlsEnabled(false);
		        			fragment.showAlertDialog(fragment.getString(R.string.pop_msg_hint_max_device_title),fragment.getString(R.string.pop_msg_hint_max_device_content));
		        			break;
		        			
		        		default:
		        			break;
		        	}
	        	}

        	}catch(Exception ex){
        		
        		// Exceptions are logged and swallowed so one bad event cannot break later
        		// messages. super.handleMessage still runs.
        		ex.printStackTrace();
        		Logger.error(TAG, "mMsgHandler", "Exception: " + ex.getMessage());
        	}


            super.handleMessage(msg);
        }
    }

	
	
	/**
	 * Process UI events for device Action.
	 */
	protected static final class ActionHandler extends Handler {
		
		/**
		 * Holds the last snapshot toast so the next one can cancel it. Otherwise long toasts would
		 * queue one after another.
		 */
		private Toast toast = null;
		private final WeakReference<CamLiveViewFragment> activityRef;
		
		public ActionHandler(CamLiveViewFragment fragment) {
        	activityRef = new WeakReference<CamLiveViewFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message msg) {
        	
        	try
        	{
        		CamLiveViewFragment fragment = activityRef.get();
        		
        		if (fragment != null) {
        			// For PtzStateChanged and BabyCamStateChanged, what is a sub event code. For
        			// the *_Update events it is the state passed to the button update.
        			int what = msg.what;
	        		switch ((EventType)msg.obj) {
	        		
		        		case VIEWMODE:
		        			// quality 1 selects the 1p2r icon. Any other quality shows 2p.
		        			if(fragment.cameraState.quality == 1)
		        				fragment.fisheye2pButton.setBackgroundResource(R.drawable.btn_fisheye_sub_1p2r);
		        			else
		        				fragment.fisheye2pButton.setBackgroundResource(R.drawable.btn_fisheye_sub_2p);
		        			
		        			fragment.updateFisheyeButtons(what);
		        			break;
		        			
		        		case NIGHTMODE:
		        			fragment.updateNightModeButtons(what);
		        			break;

		        		case DGTALKIE:
		        			fragment.updateTalkIcon(what);
		        			break;
		        			
		        		case WHITELIGHT:
		        			fragment.updateWhiteLightButtons(what);
		        			break;
		        			
		        		case PTZMODE:
		        			fragment.updatePtzModeButtons();
		        			break;
		        			
		        		// PTZ state; msg.what carries the sub event code
		        		case PTZ_ACTION:
		        			// Code 48 rebuilds the PTZ view. Arrow mode is decided only when the
		        			// "arrowmode" preference is false or missing: on if cameraDetails.presets has
		        			// entries, off if it has none.
		        			if (what == 48)
		        			{
		        				fragment.camPlayer.resetPtzView();
		        				fragment.camPlayer.refreshPtzView();
		        				fragment.camPlayer.setPtzViewEnable(true);
		        				if (!fragment.prefs.getBoolean("arrowmode", false))
		        				{
		        					if (fragment.camera.cameraDetails.presets.size()==0)
		        					{
		        						fragment.setArrowModeEnabled(false);
		        					}
		        					else
		        					{
		        						fragment.setArrowModeEnabled(true);
		        					}
		        				}
		        				fragment.setControlsEnabled(false);
		        				fragment.scheduleAutoHide();
		        				break;
		        			}
		        			if (what == 80)
		        			{
		        				// Code 80: if presets are not ready and the preference has not set
		        				// arrow mode, arrow mode is forced on and the preset icon shows
		        				// the problem state.
		        				if (!fragment.prefs.getBoolean("arrowmode", false) && fragment.camera.cameraDetails.presets.isEmpty())
		        				{
		        					fragment.setArrowModeEnabled(true);
		        					fragment.imgPtzPreset.setBackgroundResource(R.drawable.btn_ptzpreset_problem);
		        				}
		        				break;
		        			}
		        			if (what == 16)
		        			{
		        				fragment.updatePtzModeButtons();
		        				break;
		        			}
		        			if (what == 32)
		        			{
		        				fragment.camPlayer.resetPtzPoints();
		        				break;
		        			}
		        			if (what == 64)
		        			{
		        				fragment.camPlayer.showPtzPoints();
		        				SolsalixCamPlayer player = fragment.camPlayer;
		        				int targetX = msg.arg1;
		        				int targetY = msg.arg2;
		        				// With no device the points are shown but not moved to a position.
		        				if (player.device != null)
		        				{
		        					// White marks the current position, red the target
		        					int currentX = player.device.ptz.panPos;
		        					int currentY = player.device.ptz.tiltPos;
		        					player.ptzView.setPointPosition(currentX, currentY, player.ptzView.getWhiteView());
		        					player.ptzView.setPointPosition(targetX, targetY, player.ptzView.getRedView());
		        				}
		        				break;
		        			}
		        			if (what == 65)
		        			{
		        				fragment.camPlayer.hidePtzPoints();
		        				break;
		        			}
		        			// Codes that match no branch here are ignored.
		        			if (what == 256)
		        			{
		        				updatePtzPositionFromPresets(fragment);
		        			}
		        			break;
		        			
		        		// Baby camera detection settings; msg.what selects the setting
		        		case BABY_STATUS:
		        			if (what == 112)
		        			{
		        				Logger.info(TAG, "mActionHandler", "baby sound " + fragment.cameraState.audioDetected);
		        				fragment.camPlayer.setBabycamSoundDetection(fragment.cameraState.audioDetected);
		        				break;
		        			}
		        			if (what == 128)
		        			{
		        				Logger.info(TAG, "mActionHandler", "baby motion " + fragment.cameraState.md1Motion);
		        				fragment.camPlayer.setBabycamMotionDetection(fragment.cameraState.md1Motion);
		        				break;
		        			}
		        			if (what == 144)
		        			{
		        				Logger.info(TAG, "mActionHandler", "baby temp " + fragment.cameraState.temperatureLevel);
		        				fragment.camPlayer.setBabycamTempDectection(fragment.cameraState.temperatureLevel);
		        				break;
		        			}
		        			// The boolean selects the unit of the temperature text: true with
		        			// Celsius (147), false with Fahrenheit (148).
		        			if (what == 147)
		        			{
		        				fragment.camPlayer.setBabycamTempLimit(fragment.cameraState.tempCelsiusText, true);
		        				break;
		        			}
		        			if (what == 148)
		        			{
		        				fragment.camPlayer.setBabycamTempLimit(fragment.cameraState.tempFahrenheitText, false);
		        			}
		        			break;
	        		
		        		case SNAPSHOT_SUCCESS:
		        		{
		        			String fileName = ConfigManager.getInstance(fragment.getActivity()).name;
		        			String msgText = fragment.getString(R.string.TakeSucceed) + " : " + fileName;
		        			
		        			if (toast != null) {
		        				toast.cancel();
		        			}
		        			
		        			toast = Toast.makeText(fragment.getActivity(), msgText, Toast.LENGTH_LONG);
		        			toast.show();
		        			// The preview is resumed only on success. SNAPSHOT_ERROR shows a toast
		        			// and does not resume it.
		        			fragment.camPlayer.resumePreview();
		        			
		        			scanMediaFile(fragment, fileName);
		        			break;
		        		}
		        			
		        		case SNAPSHOT_FAIL:
		        			
		        			// This toast is not stored in the toast field, so a later snapshot
		        			// toast does not cancel it.
		        			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ERR_MSG_TITLE_SNAPSHOT_ERROR), Toast.LENGTH_LONG).show();
		        			break;
		        			
		        		// Destroy activity
		        		case STOP_LIVEVIEW:
		        			fragment.readyToDestroy();
		        			break;
		        			
		        		case START_SETTING:
		        			fragment.switchFragment(new CameraSettingsFragment(), "CamSettings");
		        			break;

		        		case START_MULTIVIEW:
		        			openMultiview(fragment);
		        			break;
		        			
		        		case REFRESHINFO:
		        			fragment.buildSliderItems();
		        			break;
	        			
		        		case SAVE_SUCCESS:
		        			fragment.camPlayer.resumePreview();
		        			for (ChildItem slider : fragment.sliderBar.getChildViews()) {
		        		    	// Only ImageView children of main item 1002 are checked. The sub
		        		    	// item whose index equals presetIndexSel gets the focus icon, and
		        		    	// updateChildViews runs for each match.
		        		    	if (slider.index == 1002 && ImageView.class.isInstance(slider.view)) {
		        		    	   for (ChildItem subSlider : slider.children) {
		        		    		   if(subSlider.index == fragment.presetIndexSel && ImageView.class.isInstance(subSlider.view)){
		        		    			   ((ImageView)subSlider.view).setImageResource(R.drawable.liveview_sub_preset_focus);
		        		    			   fragment.updateChildViews(subSlider.index, R.drawable.liveview_sub_preset_focus, -1);
		        		    		   }
		        		    	   }
		        		       }
		        		    }
		        			
		        			break;
		        			
		        		default:
		        			break;
	        		}
        		}
        		
        	}catch(Exception ex){
        		
        		ex.printStackTrace();
        		Logger.error(TAG, "mActionHandler", "Exception: " + ex.getMessage());
        	}
        	
            super.handleMessage(msg);
        }
    }
	
	/**
	 * Handles clicks, long clicks and selection on the curved slider bar.
	 */
	final class SliderItemListener extends OnSliderListener {

		@Override
		public final void OnItemClicked(int index) {
		}

		@Override
		public final void OnItemScrolled(int lastPosition, int currentPosition) {
		}

		@Override
		public final void OnItemSelected(int index) {
		}
		
		@Override
		public final void onItemClick(int itemId, int value) {
			// The auto hide timer restarts on every click, including the one blocked by the
			// recording check.
			CamLiveViewFragment.this.scheduleAutoHide();
			// Resolution cannot be changed while recording
			if (CamLiveViewFragment.this.isRecording && itemId >= 2060 && itemId <= 2064) {
				CamLiveViewFragment.this.showStopRecordingAlert();
			} else {
				switch (itemId) {
					case 1001:
						CamLiveViewFragment.this.isFirstItemSelected = true;
						setLullabyPanelVisible(CamLiveViewFragment.this, CamLiveViewFragment.this.isFirstItemSelected);
						break;
					case 2000:
						CamLiveViewFragment.this.setChildImageResource(1006, R.drawable.liveview_soundon_on_focus);
						CamLiveViewFragment.this.updateChildViews(2000, R.drawable.liveview_sub_soundon_on_focus, -1);
						CamLiveViewFragment.this.applyMute(false);
						break;
					case 2001:
						CamLiveViewFragment.this.setChildImageResource(1006, R.drawable.liveview_soundon_off_focus);
						CamLiveViewFragment.this.updateChildViews(2001, R.drawable.liveview_sub_soundon_off_focus, -1);
						CamLiveViewFragment.this.applyMute(true);
						break;
					case 2030:
						CamLiveViewFragment.this.setChildImageResource(1003, R.drawable.liveview_2way_on_focus);
						CamLiveViewFragment.this.updateChildViews(2030, R.drawable.liveview_sub_2way_on_focus, -1);
						CamLiveViewFragment.this.updateTalk(true);
						// isTalking is what onItemSelected reads to refocus 2030 or 2031, so it
						// must track the last updateTalk call.
						CamLiveViewFragment.this.isTalking = true;
						break;
					case 2031:
						CamLiveViewFragment.this.setChildImageResource(1003, R.drawable.liveview_2way_off_focus);
						CamLiveViewFragment.this.updateChildViews(2031, R.drawable.liveview_sub_2way_off_focus, -1);
						CamLiveViewFragment.this.updateTalk(false);
						CamLiveViewFragment.this.isTalking = false;
						break;
					case 2040:
						CamLiveViewFragment.this.setChildImageResource(1004, R.drawable.liveview_viewmode_1o_focus);
						break;
					case 2041:
						CamLiveViewFragment.this.setChildImageResource(1004, R.drawable.liveview_viewmode_1o3r_focus);
						break;
					case 2042:
						CamLiveViewFragment.this.setChildImageResource(1004, R.drawable.liveview_viewmode_1p2r_focus);
						break;
					case 2043:
						CamLiveViewFragment.this.setChildImageResource(1004, R.drawable.liveview_viewmode_1r_focus);
						break;
					case 2044:
						CamLiveViewFragment.this.setChildImageResource(1004, R.drawable.liveview_viewmode_2p_focus);
						break;
					case 2045:
						CamLiveViewFragment.this.setChildImageResource(1004, R.drawable.liveview_viewmode_4r_focus);
						break;
					case 2050:
						CamLiveViewFragment.this.setChildImageResource(1005, R.drawable.liveview_whitelight_on_focus);
						CamLiveViewFragment.this.updateChildViews(2050, R.drawable.liveview_sub_whitelight_on_focus, -1);
						// White light modes: on is 1, off is 2 and auto is 3.
						CamLiveViewFragment.this.setWhiteLight(1);
						break;
					case 2051:
						CamLiveViewFragment.this.setChildImageResource(1005, R.drawable.liveview_whitelight_off_focus);
						CamLiveViewFragment.this.updateChildViews(2051, R.drawable.liveview_sub_whitelight_off_focus, -1);
						CamLiveViewFragment.this.setWhiteLight(2);
						break;
					case 2052:
						CamLiveViewFragment.this.setChildImageResource(1005, R.drawable.liveview_whitelight_auto_focus);
						CamLiveViewFragment.this.updateChildViews(2052, R.drawable.liveview_sub_whitelight_auto_focus, -1);
						CamLiveViewFragment.this.setWhiteLight(3);
						break;
					case 2060:
						// 2060 always sets 720p and, unlike 2061-2064, sets no sub item focus and
						// never checks customProfile.
						CamLiveViewFragment.this.setChildImageResource(1007, R.drawable.liveview_hd_focus);
						CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P720);
						break;
					case 2061:
						CamLiveViewFragment.this.setChildImageResource(1007, R.drawable.liveview_240p_focus);
						CamLiveViewFragment.this.updateChildViews(2061, R.drawable.liveview_sub_240p_focus, value);
						// With a custom profile, the slider value picks a stream profile instead
						// of a fixed resolution. The icon and focus are set either way.
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P240);
							break;
						}
						startRtspPlayback(CamLiveViewFragment.this, value);
						break;
					case 2062:
						CamLiveViewFragment.this.setChildImageResource(1007, R.drawable.liveview_480p_focus);
						CamLiveViewFragment.this.updateChildViews(2062, R.drawable.liveview_sub_480p_focus, value);
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P480);
							break;
						}
						startRtspPlayback(CamLiveViewFragment.this, value);
						break;
					case 2063:
						CamLiveViewFragment.this.setChildImageResource(1007, R.drawable.liveview_720p_focus);
						CamLiveViewFragment.this.updateChildViews(2063, R.drawable.liveview_sub_720p_focus, value);
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P720);
							break;
						}
						startRtspPlayback(CamLiveViewFragment.this, value);
						break;
					case 2064:
						CamLiveViewFragment.this.setChildImageResource(1007, R.drawable.liveview_1080p_focus);
						CamLiveViewFragment.this.updateChildViews(2064, R.drawable.liveview_sub_hd_focus, value);
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P1080);
							break;
						}
						startRtspPlayback(CamLiveViewFragment.this, value);
						break;
					case 2070:
						CamLiveViewFragment.this.updateChildViews(2070, R.drawable.liveview_sub_preset_home_focus, -1);
						CamLiveViewFragment.this.goToPtzHome();
						break;
					case 2071:
						// Presets 1-4 pass 0 instead of a focus drawable. Only home (2070) passes
						// one.
						CamLiveViewFragment.this.updateChildViews(2071, 0, -1);
						gotoPreset(CamLiveViewFragment.this, 1);
						break;
					case 2072:
						CamLiveViewFragment.this.updateChildViews(2072, 0, -1);
						gotoPreset(CamLiveViewFragment.this, 2);
						break;
					case 2073:
						CamLiveViewFragment.this.updateChildViews(2073, 0, -1);
						gotoPreset(CamLiveViewFragment.this, 3);
						break;
					case 2074:
						CamLiveViewFragment.this.updateChildViews(2074, 0, -1);
						gotoPreset(CamLiveViewFragment.this, 4);
						break;
					default:
						break;
				}
			}
		}
		
		@Override
		public final void onItemLongClick(int itemId) {
			// Long click only saves presets. The key's number follows the id: 2071 saves
			// "APP_PT_PRESET_1" up to 2074 with "APP_PT_PRESET_4". Other ids are ignored.
			switch (itemId) {
				case 2071:
					longPressPresetItem(CamLiveViewFragment.this, 2071, "APP_PT_PRESET_1");
					break;
				case 2072:
					longPressPresetItem(CamLiveViewFragment.this, 2072, "APP_PT_PRESET_2");
					break;
				case 2073:
					longPressPresetItem(CamLiveViewFragment.this, 2073, "APP_PT_PRESET_3");
					break;
				case 2074:
					longPressPresetItem(CamLiveViewFragment.this, 2074, "APP_PT_PRESET_4");
					break;
				default:
					break;
			}
		}
		
		@Override
		public final void onItemSelected(int itemId) {
			// The first-item flag is set only for 1001 and cleared by selecting any other item.
			if (itemId == 1001) {
				CamLiveViewFragment.this.isFirstItemSelected = true;
				setLullabyPanelVisible(CamLiveViewFragment.this, CamLiveViewFragment.this.isFirstItemSelected);
			} else {
				CamLiveViewFragment.this.isFirstItemSelected = false;
				setLullabyPanelVisible(CamLiveViewFragment.this, CamLiveViewFragment.this.isFirstItemSelected);
			}
			switch (itemId) {
				case 1003:
					// Selecting a main item refocuses the sub item that matches the current state:
					// two-way from isTalking, sound from isMuted, resolution from
					// camera.resolutionEvent.
					if (CamLiveViewFragment.this.isTalking) {
						CamLiveViewFragment.this.updateChildViews(2030, R.drawable.liveview_sub_2way_on_focus, -1);
						break;
					}
					CamLiveViewFragment.this.updateChildViews(2031, R.drawable.liveview_sub_2way_off_focus, -1);
					break;
				case 1005:
					CamLiveViewFragment.this.setWhiteLightFocus(CamLiveViewFragment.this.cameraState.whiteLight);
					break;
				case 1006:
					if (CamLiveViewFragment.this.isMuted) {
						CamLiveViewFragment.this.updateChildViews(2001, R.drawable.liveview_sub_soundon_off_focus, -1);
						break;
					}
					CamLiveViewFragment.this.updateChildViews(2000, R.drawable.liveview_sub_soundon_on_focus, -1);
					break;
				case 1007:
					// A null resolution, or one not listed, leaves the sub item focus as it was.
					if (CamLiveViewFragment.this.camera.resolutionEvent != null) {
						switch (CamLiveViewFragment.this.camera.resolutionEvent) {
							case P240:
								CamLiveViewFragment.this.updateChildViews(2061, R.drawable.liveview_sub_240p_focus, -1);
								break;
							case P480:
								CamLiveViewFragment.this.updateChildViews(2062, R.drawable.liveview_sub_480p_focus, -1);
								break;
							case P720:
								CamLiveViewFragment.this.updateChildViews(2063, R.drawable.liveview_sub_720p_focus, -1);
								break;
							case P1080:
								CamLiveViewFragment.this.updateChildViews(2064, R.drawable.liveview_sub_hd_focus, -1);
								break;
							default:
								break;
						}
					}
					break;
				default:
					break;
			}
		}
	}

    static final class TalkCallback implements AudioController.AudioDoneCallback {
        final CamLiveViewFragment fragment;

        TalkCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Always sets the talk state (channel, read by updateTalk and the talk icon) to 1.
         * audioEnabled is cleared only when the talk session was not started by triggerBy.
         */
        public final void onDone() {
            this.fragment.cameraState.channel = 1;
            if (!this.fragment.audioManager.session.running) {
                this.fragment.audioManager.suppressed = true;
            }
            this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(1, EventType.DGTALKIE));
        }
    }

    static final class PtzCallback implements WirelessController.WirelessConfigCallback {
        final CamLiveViewFragment fragment;

        PtzCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * ptzEnabled is stored before the message is posted and the controls are refreshed, so both
         * see the new access state.
         */
        public final void onPresetList(boolean _accessiable) {
            this.fragment.ptzModeLoaded = true;
            this.fragment.cameraState.ptzEnabled = _accessiable;
            this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(16, EventType.PTZ_ACTION));
            this.fragment.sendPtzActionIfReady();
        }
    }

    static final class HideBottomBarRunnable implements Runnable {
        final CamLiveViewFragment fragment;

        HideBottomBarRunnable(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        public void run() {
            this.fragment.setBottomBarVisible(false);
        }
    }

    static final class NightModeCallback implements NightModeController.NightModeCallback {
        final CamLiveViewFragment fragment;

        NightModeCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Stores the new night mode before posting it, so the handler sees the value already saved in
         * cameraState.
         */
        public final void onNightModeChanged(int val) {
            this.fragment.cameraState.nightMode = val;
            this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(val, EventType.NIGHTMODE));
        }
    }

    static final class ViewStatusCallback implements DisplayModeController.DisplayStatusCallback {
        final CamLiveViewFragment fragment;

        ViewStatusCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The VIEWMODE message is posted only once viewModeReady and displayModeReady are both set,
         * and it carries displayMode, not viewMode, as its what.
         */
        public final void onMountType(int viewMode) {
            this.fragment.viewModeReady = true;
            this.fragment.cameraState.viewMode = viewMode;
            if (this.fragment.viewModeReady && this.fragment.displayModeReady) {
                this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(this.fragment.cameraState.displayMode, EventType.VIEWMODE));
            }
        }
    }

    static final class ViewModeCallback implements DisplayModeController.DisplayModeCallback {
        final CamLiveViewFragment fragment;

        ViewModeCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Same rule as the view mode callback: post only when both ready flags are set. Whichever
         * callback arrives second triggers the message.
         */
        public final void onViewMode(int displayMode) {
            this.fragment.displayModeReady = true;
            this.fragment.cameraState.displayMode = displayMode;
            if (this.fragment.viewModeReady && this.fragment.displayModeReady) {
                this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(this.fragment.cameraState.displayMode, EventType.VIEWMODE));
            }
        }
    }

    static final class LightCallback implements WhiteLightController.WhiteLightCallback {
        final CamLiveViewFragment fragment;

        LightCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Saves the white light value first, then posts it as the message's what with the WHITELIGHT
         * type.
         */
        public final void onWhiteLight(int val) {
            this.fragment.cameraState.whiteLight = val;
            this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(val, EventType.WHITELIGHT));
        }
    }

    static final class TempUnitCallback implements FirmwareController.FirmwareCallback {
        final CamLiveViewFragment fragment;

        TempUnitCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * A null map is logged and ignored. A unit other than exactly "C" or "F", or no unit at all,
         * leaves the celsius flag unchanged.
         */
        public final void onResult(Map<String, String> resultMap) {
            if (resultMap == null) {
                Logger.error(CamLiveViewFragment.TAG, "getTempDetection", "return null");
                return;
            }
            String unit = resultMap.get("unit");
            if (unit != null) {
                if (unit.equals("C")) {
                    this.fragment.cameraState.celsius = true;
                } else if (unit.equals("F")) {
                    this.fragment.cameraState.celsius = false;
                }
            }
        }
    }

    static final class BabyCamCallback implements BabyCamStatusController.StatusCallback {
        final CamLiveViewFragment fragment;

        BabyCamCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * A null map is logged and dropped. Each key is handled on its own: a missing key changes
         * nothing and posts no message.
         */
        public final void onStatus(Map<String, String> resultMap) {
            if (resultMap == null) {
                Logger.error(CamLiveViewFragment.TAG, "updateBabyCamStatus", "return null");
                return;
            }
            String md1 = resultMap.get("md1");
            String audio_detected = resultMap.get("audio_detected");
            String temperature_detect_level = resultMap.get("td");
            String temp_Celsius = resultMap.get("tpC");
            String temp_Fahrenheit = resultMap.get("tpF");
            // Any md1 value other than "on" counts as no motion.
            if (md1 != null) {
                if (md1.equals("on")) {
                    this.fragment.cameraState.md1Motion = true;
                } else {
                    this.fragment.cameraState.md1Motion = false;
                }
                this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(128, EventType.BABY_STATUS));
            }
            if (audio_detected != null) {
                if (audio_detected.equals("on")) {
                    this.fragment.cameraState.audioDetected = true;
                } else {
                    this.fragment.cameraState.audioDetected = false;
                }
                this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(112, EventType.BABY_STATUS));
            }
            // Maps cold to -1, normal to 1 and hot to 2. Any other text maps to 0.
            if (temperature_detect_level != null) {
                if (temperature_detect_level.equals("cold")) {
                    this.fragment.cameraState.temperatureLevel = -1;
                } else if (temperature_detect_level.equals("normal")) {
                    this.fragment.cameraState.temperatureLevel = 1;
                } else if (temperature_detect_level.equals("hot")) {
                    this.fragment.cameraState.temperatureLevel = 2;
                } else {
                    this.fragment.cameraState.temperatureLevel = 0;
                }
                this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(144, EventType.BABY_STATUS));
            }
            // Both temperature texts are always stored, but only the one matching the current celsius
            // flag posts a refresh message.
            if (temp_Celsius != null) {
                this.fragment.cameraState.tempCelsiusText = temp_Celsius;
                if (this.fragment.cameraState.celsius) {
                    this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(147, EventType.BABY_STATUS));
                }
            }
            if (temp_Fahrenheit != null) {
                this.fragment.cameraState.tempFahrenheitText = temp_Fahrenheit;
                if (!this.fragment.cameraState.celsius) {
                    this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(148, EventType.BABY_STATUS));
                }
            }
        }
    }

    /**
     * Keeps a reference to the fragment and declares no callback methods of its own.
     */
    static final class SurfaceCallbackHolder implements MediaView.SurfaceCallback {
        final CamLiveViewFragment fragment;

        SurfaceCallbackHolder(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }
    }

    static final class PresetSaveCallback implements WirelessController.PresetAddCallback {
        final CamLiveViewFragment fragment;

        PresetSaveCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        // The camera stored the preset: its snapshot is saved under the preset's name.
        public final void onPresetAdded(boolean success) {
            if (success) {
                CamLiveViewFragment.savePresetSnapshot(this.fragment);
            }
        }
    }

    static final class PresetCallback implements WirelessController.PtzPositionCallback {
        final CamLiveViewFragment fragment;

        PresetCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        public final void onPtzPosition(boolean success) {
            this.fragment.ptzPresetsLoaded = true;
            this.fragment.ptzPositionLoaded = success;
            this.fragment.sendPtzActionIfReady();
            // the PTZ camera's presets are in: its slider is built with their slots
            this.fragment.audioHandler.sendMessage(this.fragment.audioHandler.obtainMessage(0, EventType.REFRESHINFO));
        }
    }

    static final class LimitCallback implements WirelessController.PtzSpanCallback {
        final CamLiveViewFragment fragment;

        LimitCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        public final void onPtzSpan(boolean success) {
            this.fragment.ptzSupportChecked = true;
            this.fragment.ptzLimitLoaded = success;
            this.fragment.sendPtzActionIfReady();
        }
    }

    static final class RecordCountDownTimer extends CountDownTimer {
        private int elapsedSeconds = 0;
        final CamLiveViewFragment fragment;

        RecordCountDownTimer(CamLiveViewFragment fragment) {
            // Runs for 180 s and ticks every 1 s.
            super(180000L, 1000L);
            this.fragment = fragment;
        }

        /**
         * Shows the seconds counted before this tick, so the first tick reads "  00:00". With
         * elapsedSeconds 75 the text is "  01:15". Within 180 s the minute never exceeds 3.
         */
        public final void onTick(long millisUntilFinished) {
            this.fragment.elapsedTime = this.elapsedSeconds * 1000L;
            int second = this.elapsedSeconds % 60;
            int minute = this.elapsedSeconds / 60;
            if (minute <= 0) {
                minute = 0;
            } else if (minute <= 1 || minute >= 60) {
                if (minute >= 60) {
                    minute %= 60;
                }
            } else {
                minute %= 60;
            }
            this.fragment.setControlsEnabled(false);
            this.fragment.videoRecTime.setText(String.format("  %02d:%02d", new Object[]{Integer.valueOf(minute), Integer.valueOf(second)}));
            this.elapsedSeconds++;
        }

        /**
         * Recording stops when the 180 s limit is reached, and the user is then alerted.
         */
        public final void onFinish() {
            this.fragment.stopRecord();
            this.fragment.showOverRecordingAlert();
        }
    }

    static final class AlertOkListener implements CustomDialog.ClickListener {
        final CamLiveViewFragment fragment;
        /**
         * Always true, so dismissing the dialog also closes the view.
         */
        final boolean finishOnDismiss = true;

        AlertOkListener(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Sets userCancelled before exitLiveView so the close is already flagged when exitLiveView runs.
         */
        public final void onViewClick(View view) {
            this.fragment.alertDialog.dismiss();
            if (this.finishOnDismiss) {
                this.fragment.userCancelled = true;
                this.fragment.exitLiveView();
            }
        }

        public final void onItemClick2(AdapterView<?> adapterView, int position) {
        }
    }

    static final class AlertKeyListener implements DialogInterface.OnKeyListener {
        final CamLiveViewFragment fragment;
        final boolean finishOnDismiss = true;

        AlertKeyListener(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * keyCode 4 is KeyEvent.KEYCODE_BACK. Returning true consumes every key, so no other key
         * reaches the dialog.
         */
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.fragment.alertDialog.dismiss();
                if (this.finishOnDismiss) {
                    this.fragment.userCancelled = true;
                    this.fragment.exitLiveView();
                }
            }
            return true;
        }
    }

    static final class PresetConnectCallback implements WirelessController.WirelessCallback {
        final CamLiveViewFragment fragment;

        /**
         * False results are ignored. On true, the singleton's request config and response listener are
         * set before the worker thread starts.
         */
        public final void onAction(boolean success) {
            if (success) {
                CameraManager cameraManager = this.fragment.cameraControl;
                String presetKey =this. fragment.presetKey;
               WirelessController.PresetAddCallback ptzCallback = new WirelessController.PresetAddCallback() {
                    // Only a successful PTZ result posts a message, with zero delay. Failure is only
                    // printed.
                    public void onPresetAdded(boolean response) {

                        if (response) {
                            PresetConnectCallback.this.fragment.audioHandler.sendMessageDelayed(PresetConnectCallback.this.fragment.audioHandler.obtainMessage(256, EventType.PTZ_ACTION), 0);
                            System.out.println("Success");
                        } else {
                            System.out.println("fail");
                        }
                    }
                };

                WirelessController.getInstance().setConfig(cameraManager.requestConfig);
                WirelessController.getInstance().initResult(CameraManager.operationCode93, cameraManager.responseListener);
                WirelessController wirelessController = WirelessController.getInstance();
                // The worker thread takes the preset key that was read when this result arrived.
                wirelessController.addPreset(presetKey, ptzCallback);

            }



        }

        PresetConnectCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }
    }

    static final class UpgradeDialogListener implements CustomDialog.ClickListener {
        final CamLiveViewFragment fragment;

        UpgradeDialogListener(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The view tag must be an Integer; a missing or other tag fails the unboxing. ID_SECOND only
         * dismisses the dialog.
         */
        public final void onViewClick(View view) {
            if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                this.fragment.firmwareDialog.dismiss();
            } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                this.fragment.showWaitView(false, "");
                this.fragment.firmwareDialog.dismiss();
                // When firmware is already current, the view closes; onDestroy then stores the upgrade value.
                if (this.fragment.camera.isFirmwareUpToDate()) {
                    this.fragment.firmwareUpgradeRequested = true;
                    this.fragment.exitLiveView();
                    return;
                }
                // The device number, as onDestroy's firmwareUpgradeRequested path and the camera menu hand it.
                String val = "" + this.fragment.camera.tunnelId;
                this.fragment.putActivityValue("id_firmwareupgrade", val);
            }
        }

        public final void onItemClick2(AdapterView<?> adapterView, int position) {
        }
    }

    static final class SaEventListener implements event_cb {
        final CamLiveViewFragment fragment;

        SaEventListener(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Peer messages are forwarded to the device session only when the JSON parses to a HashMap.
         */
        public final void event_cb_function(long conn_id, int event, Object struct, Object cookie) {
            Logger.debug(CamLiveViewFragment.TAG, "saTest", "event_cb_function, event:" + event);
            if (SA_EVENT.SA_EVENT_PEER_MESSAGE.getValue() == event) {
                SA_PEER_MSG peerMsg = (SA_PEER_MSG) struct;
                Logger.info(CamLiveViewFragment.TAG, "saTest", "peer_msg:" + peerMsg.msg);
                String dev_pass = this.fragment.cameraInfo.currentDevice.deviceId;
                DeviceSession object = this.fragment.cameraInfo.renderer.getDevice(this.fragment.camera.serialNumber, dev_pass);
                if (object != null) {
                    Object value = JsonHelper.parse(peerMsg.msg);
                    if (HashMap.class.isInstance(value)) {
                        object.send((HashMap) value, true);
                    }
                }
            } else if (SA_EVENT.SA_EVENT_LOCAL_RTSP_READY.getValue() == event) {
                this.fragment.rtspPortInfo = (SA_RTSP_PORT) struct;
                this.fragment.rtspUrl = String.format(Locale.getDefault(), "rtsp://127.0.0.1:%d/live/profile.%d", new Object[]{Integer.valueOf(this.fragment.rtspPortInfo.port), Integer.valueOf(0)});
                Logger.info(CamLiveViewFragment.TAG, "saTest", "rtsp port:" + this.fragment.rtspPortInfo.port);
                if (this.fragment.rtspClient != null) {
                    this.fragment.camIndex = this.fragment.rtspClient.openPlayer(this.fragment.rtspUrl, this.fragment.getActivity(), this.fragment.rtspLayout);
                    // A negative index from openPlayer means no stream was added, so play is skipped.
                    if (this.fragment.camIndex >= 0) {
                        this.fragment.rtspClient.startPlay(this.fragment.camIndex);
                    }
                }
            } else if (SA_EVENT.SA_EVENT_CONNECTION_FAILED.getValue() == event || SA_EVENT.SA_EVENT_RTSP_READY_TIMEOUT.getValue() == event) {
                Logger.info(CamLiveViewFragment.TAG, "saTest", "connection failed");
                // Failures are acted on only for the current connection, while the fragment is alive
                // and attached. Resetting lastEventTime to 0 stops a second failure for the same
                // connection from posting again.
                if (this.fragment.lastEventTime == conn_id && !this.fragment.destroyRequested && this.fragment.getActivity() != null) {
                    this.fragment.saClient.sa_close_conn(conn_id);
                     this.fragment.lastEventTime = 0;
                    this.fragment.messageHandler.sendMessage(this.fragment.messageHandler.obtainMessage(event, EventType.Tunnel_Establish_Fail));
                }
            }
        }
    }

    static final class PresetListCallback implements WirelessController.WirelessConfigCallback {

        final CamLiveViewFragment fragment;

        PresetListCallback(CamLiveViewFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Logs the outcome only and changes no fragment state on either result.
         */
        public void onPresetList (boolean connsuccess) {
            if(connsuccess){
                System.out.println("getNewPtzPresetList-success");
            }else
            {
                System.out.println("getNewPtzPresetList-fail");
            }
        }
    }
}
