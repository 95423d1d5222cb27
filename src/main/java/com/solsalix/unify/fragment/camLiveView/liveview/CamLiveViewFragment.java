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
import com.drarano.framework.camera.control.ControlClient;
import com.drarano.framework.camera.control.PresetNameThread;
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
import com.drarano.solsalix.core.DeviceGroup;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.LiveViewMessage;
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
        SolsalixCamPlayer.CamPlayerCallback,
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
                        activity.countdownPanel.setVisibility(4);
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
            return (int[]) STATES.clone();
        }

        protected CountDownState() {
        }
    }

    static String TAG = "CamLiveview";
    protected ImageView cameraIconA;
    protected ImageView fisheye2Icon;
    protected ImageView cameraIconC;
    protected ImageView cameraIconD;
    protected ImageView imgInfo;
    protected ImageView imgSound;
    protected ImageView imgRegister;
    protected ImageView imgTalkie;
    protected ImageView imgToolbarFullscreen;
    protected ImageView imgPtzPreset;
    protected ImageView fisheyeIcon;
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
    protected ImageView fullscreenImage;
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
    protected Button bottomButtonB;
    protected LinearLayout bottomBarB;
    protected TextView bottomTextA;
    protected RelativeLayout bottomOverlay;
    protected String presetKey;
    protected Button tabButtonA;
    protected Button tabButtonB;
    protected Button tabButtonC;
    protected Button tabButtonD;
    protected OpenApiHelper backHandler;
    RtspManager rtspClient;
    FrameLayout loadingLayout;
    protected LinearLayout listeningPanelLayout;
    protected TextView timeText;
    protected TextView dateText;
    protected ImageView recordIcon;
    protected CallbackRelay audioManager;
    protected MediaInfo audioConfig;
    protected FrameLayout.LayoutParams frameParams;
    protected RelativeLayout.LayoutParams layoutParamsA;
    protected RelativeLayout.LayoutParams layoutParamsB;
    protected RelativeLayout.LayoutParams layoutParamsC;
    protected SessionListener eventListener;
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
    SA_RTSP_PORT rtspPortInfo;
    private String preset1Name;
    private String preset2Name;
    private String preset3Name;
    protected RelativeLayout camLayout;
    protected HorizontalScrollView presetScroller;
    protected ViewFlipper viewFlipper;
    protected ViewFlipper subToolbarFlipper;
    protected RelativeLayout arrowLayout;
    protected LinearLayout tutorialLayout;
    protected LinearLayout countdownPanel;
    protected LinearLayout babycamStatusLayout;
    protected RelativeLayout middleLayout;
    protected RelativeLayout bottomLayout;
    protected RelativeLayout presetLayout;
    protected LinearLayout lullabyHideLayout;
    protected LinearLayout resolutionLayout;
    protected LinearLayout nightModeLayout;
    protected ListView listView;
    protected LinearLayout whiteLightLayout;
    protected LinearLayout subToolbarPanel;
    protected LinearLayout arrowToolbarPanel;
    protected LinearLayout resolutionToggleLayout;
    protected LinearLayout nightModeToggleLayout;
    protected ImageView downArrow;
    private int requestCode = 10012;
    protected LullabyPanel lullabyPanel = null;
    protected int currentPage = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes.
     */
    protected long autoHideDelay = 5L * 60 * 1000;
    protected long hideDelayDefaultMs = 5L * 60 * 1000;
    protected boolean countDownRunning = false;
    protected boolean flagL = false;
    protected boolean flagM = false;
    protected boolean flagN = false;
    protected boolean flagO = false;
    protected boolean flagP = false;
    protected boolean flagQ = false;
    protected boolean flagR = false;
    protected boolean flagS = false;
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
    protected int scrollStep = 0;
    protected int pageIndexA = 0;
    protected int lastErrorCode = 0;
    protected int pageIndexC = 0;
    protected int pageIndexD = 0;
    protected int pageIndexE = 0;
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
    SliderListener sliderListener;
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
    protected DeviceGroup deviceGroup;

    // Closes any running local RTSP streams and opens the given profile through the local proxy port.
    static void startRtspPlayback(CamLiveViewFragment fragment, int profile) {
        if (fragment.rtspClient != null) {
            // camIndex is not reset after stop because open() below always overwrites it.
            if (fragment.camIndex >= 0) {
                fragment.rtspClient.stop(fragment.camIndex);
            }
            if (fragment.audioStreamId >= 0) {
                fragment.rtspClient.stop(fragment.audioStreamId);
                fragment.audioStreamId = -1;
            }
        }
        fragment.rtspUrl = String.format(Locale.getDefault(), "rtsp://127.0.0.1:%d/live/profile.%d",
                Integer.valueOf(fragment.rtspPortInfo.port), Integer.valueOf(profile));
        Logger.debug(TAG, "saTest", "rtsp port:" + fragment.rtspPortInfo.port);
        fragment.camIndex = fragment.rtspClient.open(fragment.rtspUrl, fragment.getActivity(), fragment.loadingLayout);
        // A negative index means open failed. start is skipped, and the next call skips stop for
        // this index.
        if (fragment.camIndex >= 0) {
            fragment.rtspClient.start(fragment.camIndex);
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
        // ControlClient is a shared instance. Target and key must be set before the thread
        // receives it, and any other user of the instance sees these values too.
        ControlClient.getInstance().setTarget(control.target);
        ControlClient.getInstance().setParam(CameraManager.PARAM_KEY, control.paramValue);
        ControlClient client = ControlClient.getInstance();
        new PresetNameThread(client, key, callback).start();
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
            if (item.name.equals(key)) {
                preset = item;
            }
        }
        if (preset != null) {
            int pan = preset.pan;
            int tilt = preset.tilt;
            // Message 64 carries pan as arg1 and tilt as arg2. It is queued before the move
            // request is issued.
            fragment.messageHandler.sendMessage(
                    fragment.messageHandler.obtainMessage(64, pan, tilt, LiveViewMessage.PTZ_ACTION));
            fragment.cameraControl.moveTo(pan, tilt, new PresetMoveCallback(fragment));
        }
    }

    static void handleMoveDefault(CamLiveViewFragment fragment, int x, int y) {
        fragment.handleMove(x, y, -1);
    }

    static void sendPtzHome(CamLiveViewFragment fragment) {
        fragment.cameraControl.perform(ControlClient.Action.HOME, new PtzHomeCallback(fragment));
    }

    // Takes the position of the first preset that is not one of the four app presets.
    static void updatePtzPositionFromPresets(CamLiveViewFragment fragment) {
        ProfileSettings preset = null;
        for (ProfileSettings item : fragment.presetList) {
            String name = item.name;
            if (!name.equals("APP_PT_PRESET_1") && !name.equals("APP_PT_PRESET_2")
                    && !name.equals("APP_PT_PRESET_3") && !name.equals("APP_PT_PRESET_4")) {
                preset = item;
                break;
            }
        }
        // If every entry is an app preset, or the list is empty, the stored PTZ position is left
        // unchanged.
        if (preset != null) {
            fragment.camera.ptzPosition.pan = preset.pan;
            fragment.camera.ptzPosition.tilt = preset.tilt;
        }
    }

    // Saves a snapshot for the current preset and uploads it under the preset's name.
    static void savePresetSnapshot(CamLiveViewFragment fragment) {
        Date date = new Date();
        // One Date feeds both parts, so the folder and the file name agree. The result is
        // <snapshotDir>/yyyy-MM-dd/HH_mm_ss.jpg, and two snapshots in the same second share a
        // path.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String time = new SimpleDateFormat("HH_mm_ss").format(date);
        String path = fragment.snapshotDir + "/" + day + "/" + time + ".jpg";
        SolsalixCamPlayer player = fragment.camPlayer;
        int format = Snapshot.Format.JPEG;
        fragment.presetBitmap = player.player.takeSnapshot(path, format);
        // SAVE_SUCCESS is posted 20 ms later even when takeSnapshot returned null.
        fragment.messageHandler.sendMessageDelayed(
                fragment.messageHandler.obtainMessage(0, LiveViewMessage.SAVE_SUCCESS), 20L);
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
        while (index < fragment.deviceGroup.devices.size()) {
            if (fragment.deviceGroup.devices.get(index).deviceId != fragment.camera.deviceId) {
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
                "TOTAL devices=" + fragment.deviceGroup.devices.size() + ", ActivePage=" + page);
        CamMultiviewPager pager = new CamMultiviewPager(fragment.deviceGroup);
        pager.activePage = page;
        fragment.showFragment(pager, "CamMultiviewPager");
        fragment.getActivity();
    }

    static void queryCamera(CamLiveViewFragment fragment) {
        fragment.cameraControl.query(new CameraQueryCallback(fragment));
    }

    public CamLiveViewFragment(DeviceGroup deviceGroup) {
        flagCh = false;
        presetIndexSel = 0;
        sliderListener = new SliderListener();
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
                int maxScroll = CamLiveViewFragment.this.presetScroller.getChildAt(0).getMeasuredWidth()
                        - CamLiveViewFragment.this.presetScroller.getWidth();
                if (maxScroll > 0) {
                    if (scrollingForward) {
                        CamLiveViewFragment.this.presetScroller.scrollBy(4, 0);
                    } else {
                        CamLiveViewFragment.this.presetScroller.scrollBy(-8, 0);
                    }
                    // HorizontalScrollView clamps scrolling to its range, so the exact comparisons
                    // with maxScroll and 0 are reached rather than overshot.
                    if (CamLiveViewFragment.this.presetScroller.getScrollX() == maxScroll) {
                        scrollingForward = false;
                    } else if (CamLiveViewFragment.this.presetScroller.getScrollX() == 0) {
                        Thread.currentThread().interrupt();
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
        this.deviceGroup = deviceGroup;
    }

    @Override
    protected int getLayoutId() {
        return com.drarano.omna.R.layout.cam_liveview;
    }

}
