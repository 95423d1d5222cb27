package com.solsalix.unify.fragment.camLiveView.liveview;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.framework.log.Logger;
import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.core.event.EventCallback;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.core.tunnel.TunnelClient;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.CameraState;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.service.api.ApiService;
import com.drarano.solsalix.service.tunnel.TunnelService;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CoverView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.LullabyPanel;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import com.solsalix.cache.PhotoManager;
import java.lang.ref.WeakReference;

/**
 * Live view screen for one camera. It wires every toolbar, PTZ and recording control to this
 * fragment as the single click listener, and registers for audio, open-API, tunnel, device and
 * player callbacks.
 */
@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx
        implements
            View.OnClickListener,
            AudioFeed.FeedListener,
            EventListener2,
            TunnelListener,
            DeviceManager.DeviceListener,
            SolsalixCamPlayer.Listener,
            PlayerListener
{
    static String TAG = "CamLiveview";
    protected ImageView imgSnapshot;
    protected ImageView imgResolution;
    protected ImageView imgLullaby;
    protected ImageView imgPtzMode;
    protected ImageView imgPtzPreset;
    protected ImageView imgTalkie;
    protected ImageView imgNightMode;
    protected ImageView imgFisheye;
    protected ImageView imgWhiteLight;
    protected ImageView imgInfo;
    protected ImageView imgFullScreen;
    protected ImageView imgTips;
    protected TextView txtTimeout;
    protected TextView txtCountDown;
    protected ImageButton resolution240Button;
    protected ImageButton resolution480Button;
    protected ImageButton ptzArrowButton;
    protected ImageButton whiteLightOffButton;
    protected SharedPreferences prefs;
    protected String savePath;
    protected ImageView imgRegister;
    protected Button btnPtzUpLeft;
    protected Button btnPtzUp;
    protected Button btnPtzUpRight;
    protected Button btnPtzLeft;
    protected Button btnPtzHome;
    protected Button btnPtzRight;
    protected Button btnPtzDownLeft;
    protected Button btnPtzDown;
    protected Button btnPtzDownRight;
    protected MediaView mediaView;
    protected SolsalixCamPlayer camPlayer;
    protected TunnelClient tunnelClient;
    protected DeviceInfo camera;
    protected CameraState cameraState;
    protected DeviceSpec.CameraSettings camControls;
    protected LinearLayout controllerLand;
    protected Button btnSnapshotLand;
    protected Button btnRecordingLand;
    protected LinearLayout titlebarLand;
    protected TextView txtTitleLand;
    protected RelativeLayout actionBarTitle;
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
    protected EventCallback eventCallback;
    protected CuvedSilderView sliderBar;
    protected Button menuButton;
    protected Button btnSnapshot;
    protected Button btnRecording;
    protected CoverView coverView;
    protected TextView titleText;
    protected RelativeLayout controllerLayout;
    private PhotoManager photoManager;
    private Button cameraSettingButton;
    private Button videoButton;
    private RelativeLayout lullabyContainer;
    private NotificationManager notificationManager;
    SharedPreferences tutorialPrefs;
    protected RelativeLayout camLayout;
    protected HorizontalScrollView toolbarScroller;
    protected ViewFlipper panelFlipper;
    protected ViewFlipper subToolbarFlipper;
    protected RelativeLayout ptzArrowLayout;
    protected LinearLayout tutorialLayout;
    protected LinearLayout timerLayout;
    protected LinearLayout babycamStatusLayout;
    protected RelativeLayout tempDetectionLayout;
    protected RelativeLayout soundDetectionLayout;
    protected RelativeLayout motionDetectionLayout;
    protected LinearLayout hidePtzPresetListLayout;
    protected LinearLayout hideLullabyLayout;
    protected LinearLayout hideCommonLayout;
    protected ListView ptzPresetList;
    protected LinearLayout resolutionLayout;
    protected LinearLayout ptzModeLayout;
    protected LinearLayout nightModeLayout;
    protected LinearLayout whiteLightLayout;
    protected LinearLayout fishEyeLayout;
    protected ImageView imgSound;
    protected LullabyPanel lullabyPanel = null;
    protected boolean flagL = false;
    protected boolean flagN = false;
    protected boolean flagO = false;
    protected boolean flagP = false;
    protected boolean flagQ = false;
    protected boolean flagR = false;
    protected boolean flagS = false;
    protected boolean muted = false;
    protected boolean babyDetectionOn = false;
    protected boolean controlsVisible = true;
    protected int panelHeight = 0;
    protected int ptzArrowBottomMargin = 0;
    protected int timerTopMargin = 0;
    protected int toolbarTopMargin = 0;
    protected int toolbarBottomMargin = 0;
    private int resolutionRule = 1;
    private boolean lullabyPanelShown = false;
    protected GlobalState globalState;

    /**
     * Hides the countdown timer when asked. It holds the fragment only through a WeakReference, so
     * a pending message never keeps a destroyed fragment alive. If the fragment has already been
     * collected, the message is simply dropped.
     */
    protected static final class CountDownHandler extends Handler
    {
        private final WeakReference<CamLiveViewFragment> fragmentRef;

        public CountDownHandler( CamLiveViewFragment fragment )
        {
            this.fragmentRef = new WeakReference<>( fragment );
        }

        @Override
        public final void handleMessage(Message msg)
        {
            try
            {
                CamLiveViewFragment fragment = fragmentRef.get();
                if ( fragment != null )
                {
                    // msg.what is used as an index into the state table: 0 maps to HIDDEN (1) and
                    // 1 maps to SHOWN (2). Any other value throws, and the exception is caught and
                    // logged below.
                    int state = CountDownState.getStates()[msg.what];
                    // Only HIDDEN changes the view. SHOWN and any other state leave the timer as
                    // it is.
                    if ( state != CountDownState.SHOWN && state == CountDownState.HIDDEN )
                    {
                        fragment.timerLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                Logger.error(TAG, "mCountDownHandler", "Exception: " + e.getMessage());
            }
            // This runs whether or not the lookup above threw.
            super.handleMessage(msg);
        }
    }

    /**
     * Symbolic states for countdown messages. The array order ties each message code to its state.
     */
    protected static final class CountDownState
    {
        public static final int HIDDEN = 1;
        public static final int SHOWN = 2;
        private static final int[] STATES = { 1, 2 };

        public static int[] getStates()
        {
            // A copy is handed out so callers cannot change the shared table that message codes
            // index into.
            return (int[])STATES.clone();
        }

        protected CountDownState()
        {
        }
    }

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
        // globalState is stored under "id_camera_data" before the base view is built. If it is
        // null, null is stored.
        putValue("id_camera_data", globalState);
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

        // The wait view goes up before any setup. When globalState is null, nothing below hides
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
        camPlayer.setup(camera, mediaView, ConfigManager.ViewMode.LIVE);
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
        flagL = true;
        controlsVisible = true;
        flagN   = false;
        flagO   = false;
        flagP     = false;
        flagQ     = false;
        flagR    = false;
        flagS     = false;
        // All device setup depends on globalState. Without it, only the views above are bound, and
        // the notification manager below is still fetched.
        if (globalState != null) {
            prepareViews();
            if (globalState != null) {

                if (titleText != null) {
                    titleText.setText(R.string.setting_liveview);
                }

                // Live mode and test mode are set globally before the device is read.
                ConfigManager.getInstance(getActivity()).mode = ConfigManager.ViewMode.LIVE;
                ConfigManager.setTestMode(GlobalState.isActive());

                camera = globalState.currentDevice;
                cameraState = globalState.cameraState;
                // STANDARD connections use the tunnel held in globalState. Every other type uses
                // the service's shared tunnel, and only in that case does this fragment register
                // as its listener.
                if (camera.connectionType == DeviceSpec.ConnectionType.STANDARD) {
                    tunnelClient = globalState.tunnelClient;
                } else {
                    tunnelClient = TunnelService.getInstance().tunnelClient;

                    if (tunnelClient != null) {
                        tunnelClient.addListener(this);
                    }
                }

                // DCP devices use their reported capabilities. All others use the default
                // capabilities.
                camControls = camera.defaultCapabilities;
                if (camera.isDcpDevice) {
                    camControls = camera.capabilities;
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
                ConfigManager.setMuted(muted);

                babyDetectionOn = false;
                // The gate reads camera.capabilities even when camControls holds the defaults.
                if (camera.capabilities.babycamDetection) {
                    // The key is the MAC with colons removed, in lower case: "00:1A:2B:3C:4D:5E"
                    // becomes "babycamdetection001a2b3c4d5e". With no saved entry, detection
                    // counts as on.
                    String cameraId = camera.mac.replace(":", "").toLowerCase();
                    babyDetectionOn = prefs.getBoolean("babycamdetection" + cameraId, true);
                }

                savePath = GlobalState.getSavePath();
                Logger.info(TAG, "initData", "model: " + camera.getModel());
                Logger.info(TAG, "initData", "type: " + camera.type);
                Logger.info(TAG, "initData", "fwver: " + camera.firmwareVersion);
                Logger.info(TAG, "initData", "hwver: " + camera.hardwareVersion);
                Logger.info(TAG, "initData", "agentver: " + camera.agentVersion);
                // STANDARD connects directly. LIMITED installs one DeviceEventCallback on both the
                // API and tunnel services, then loads device info. Any other type does neither.
                if (camera.connectionType == DeviceSpec.ConnectionType.STANDARD) {
                    doConnect();
                } else if(camera.connectionType == DeviceSpec.ConnectionType.LIMITED) {
                    eventCallback = new DeviceEventCallback();
                    ApiService.getInstance().eventListener = eventCallback;
                    TunnelService.getInstance().eventListener = eventCallback;
                    loadDeviceInfo();
                }

            }

            if (globalState != null) {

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
                updateControls();

                initViewState();

                // Only STANDARD connections get their fisheye, night mode, white light, channel
                // and panel state from cameraState.
                if (camera.connectionType == DeviceSpec.ConnectionType.STANDARD) {
                    updateFisheyeButtons(cameraState.fisheyeMode);
                    updateNightModeButtons(cameraState.nightMode);
                    updateWhiteLightButtons(cameraState.whiteLight);
                    setChannel(cameraState.channel);
                    if (camControls.ptz) {
                        updatePtzModeButtons();
                    }
                    setPanelEnabled(camera.panelEnabled);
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

            finishViewSetup();

            photoManager = new PhotoManager( rootView.getContext() );
            // The open-API listener is added each time the view is created.
            openApi = globalState.connection;
            openApi.addListener(this);

            // The cover circle copies the slider's centre and radius, so it must come after the
            // slider geometry is set.
            coverView.setCenter(sliderBar.getCenterX(),sliderBar.getCenterY());
            coverView.setCoverCircleRadius(sliderBar.getCuvedRadius());
            coverView.invalidate();
            actionBarTitle.setBackgroundColor(GlobalState.getThemeColor());
        }
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        return contentView;
    }

}
