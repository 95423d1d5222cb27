/*
 * Builds a per-device settings page: it finds the device in the shared store, uses the list
 * entry's generation to choose which backend to query, and sends one round of reads. The replies
 * come back through listener callbacks and are posted to the handler before they touch any view.
 * They fill the shared PlaybackState, the motion setting map and the firmware time map, and
 * settingClickListener later hands these to the child page it opens; that child's FragmentDestroy
 * result reruns initDeviceData. The device photo moves through a chain of OpenAPI requests
 * (upload, write photo_index, delete the old photo, list, download) that openApiListener tells
 * apart by request id, and removal runs unbind, then camera reset, then leaves the screen.
 * Listeners are added in initDeviceData and onResume and removed in onPause, before a child page
 * opens, and in onDestroy, which also drops the tunnels this page used.
 */
package com.solsalix.unify.fragment.policy;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.DateTimeController;
import com.drarano.framework.camera.control.FactoryResetController;
import com.drarano.framework.camera.control.WifiController;
import com.drarano.framework.camera.control.NightModeController;
import com.drarano.framework.camera.control.RecordSchedule;
import com.drarano.framework.camera.control.NetworkController;
import com.drarano.framework.camera.control.BitmapController;
import com.drarano.framework.camera.control.LedController;
import com.drarano.framework.camera.control.AudioController;
import com.drarano.framework.camera.control.DisplayModeController;
import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.core.openapi.model.UploadResult;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.request.router.RouterController;
import com.drarano.framework.request.RouterSettings;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.router.hnap.HnapClient;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.squareup.picasso.Picasso;
import com.drarano.framework.ui.BaseActivity;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.camLiveView.common.TimezoneUtil;
import com.solsalix.unify.fragment.camLiveView.liveview.CamTimezoneFragment;
import com.solsalix.unify.fragment.main.model.ShortcutItem;
import com.solsalix.unify.fragment.adapter.SettingPlugAdapter;
import com.solsalix.unify.fragment.policyevent.model.PolicyEventInfo;
import com.solsalix.unify.fragment.setup.DeviceConnectingFragment;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;
import com.solsalix.unify.util.DisplayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ui.custom.view.circle.CirclePhotoView;
import android.os.AsyncTask;
import android.widget.AdapterView;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import android.util.Log;
import com.drarano.router.hnap.data.FirmwareStatus;
import com.drarano.router.hnap.data.FirmwareAutoUpdate;
import android.text.TextUtils;
import com.drarano.framework.camera.control.LightFrequencyController;
import com.solsalix.unify.fragment.setup.PowerOnFragment;
import com.drarano.framework.ui.dialog.DialogActions;

/**
 * This is the device settings screen. It shows and edits one device over one of three paths: CGI
 * cameras use a tunnel and CameraManager, other devices use DeviceManager sessions, and routers
 * use RouterController. Rows start greyed and unlock as their data arrives.
 */
public final class DeviceInfoFragment extends ViewReadyFragment implements AudioController.AudioMapCallback,
        BitmapController.BitmapCallback, WifiController.WifiListCallback, WifiController.WifiStatusCallback,
        NightModeController.NightModeCallback, LedController.LedCallback, LedController.SoundDetectionMapListener,
        DisplayModeController.DisplayModeCallback, DisplayModeController.DisplayStatusCallback, ConnectionManager.PtzCallback,
        TunnelListener, BaseFragment.FragmentCallback {
    protected LinearLayout gatewayLayout;
    protected LinearLayout sensorManagementLayout;
    protected TextView cameraText;
    protected LinearLayout cameraLayout;
    protected LinearLayout audioLayout;
    protected Switch audioSwitch;
    protected TextView audioTitle;
    protected RelativeLayout motionLayout;
    protected TextView motionText;
    protected TextView motionTitle;
    protected RelativeLayout motionInfoLayout;
    protected ProgressBar motionProgress;
    protected ImageView motionArrow;
    protected RelativeLayout soundLayout;
    protected RelativeLayout soundInfoLayout;
    protected ProgressBar soundProgress;
    protected TextView soundText;
    protected TextView soundTitle;
    protected ImageView soundArrow;
    protected RelativeLayout nightVisionLayout;
    protected TextView nightVisionText;
    protected TextView nightVisionTitle;
    protected ImageView nightVisionArrow;
    protected RelativeLayout nightVisionInfoLayout;
    protected ProgressBar nightVisionProgress;
    protected LinearLayout ptControlLayout;
    protected LinearLayout firmwareGen2Layout;
    protected ProgressBar firmwareGen2Progress;
    protected TextView upgradeTimeText;
    protected TextView upgradeTimeTitle;
    protected ImageView firmwareArrow;
    protected LinearLayout deviceIdInfoLayout;
    protected TextView deviceIdInfoText;
    protected LinearLayout currentVersionLayout;
    protected TextView currentVersionInfoText;
    protected LinearLayout routerLayout;
    protected LinearLayout routerWifiLayout;
    protected LinearLayout routerRemoteLayout;
    protected LinearLayout routerEventLayout;
    protected TextView routerRemoteText;
    protected TextView timeZoneTitle;
    protected TextView timeZoneText;
    protected RelativeLayout timeZoneLayout;
    protected RelativeLayout timeZoneInfoLayout;
    protected ProgressBar timeZoneProgress;
    protected ImageView timeZoneArrow;
    protected LinearLayout ledLayout;
    protected Switch favoriteSwitch;
    protected TextView antiFlickerTitle;
    protected RadioGroup flickerRadioGroup;
    protected RadioButton flicker50HzButton;
    protected RadioButton flicker60HzButton;
    protected TextView ptControlText;
    protected RelativeLayout viewTypeLayout;
    protected RelativeLayout viewTypeInfoLayout;
    protected ProgressBar viewTypeProgress;
    protected TextView viewTypeTitle;
    protected ImageView viewTypeArrow;
    protected ImageView viewTypeImage;
    protected TextView storageText;
    protected ImageView storageArrow;
    protected TextView storageTitle;
    protected RelativeLayout storageLayout;
    protected RelativeLayout storageInfoLayout;
    protected ProgressBar storageProgress;
    protected LinearLayout passwordLayout;
    protected LinearLayout plugSettingLayout;
    /**
     * Created only for plug models that yield more than one shortcut item. onResume and onPause
     * attach and detach it on its own deviceManager, and PlugListCallback rebuilds
     * plugSettingLayout from its rows.
     */
    SettingPlugAdapter plugListLoader;
    protected LinearLayout deviceIdLayout;
    protected TextView deviceIdText;
    protected LinearLayout versionLayout;
    protected TextView currentVersionText;
    protected RelativeLayout firmwareUpgradeLayout;
    protected TextView firmwareUpgradeTitle;
    protected TextView firmwareText;
    protected ProgressBar firmwareUpgradeProgress;
    protected RelativeLayout firmwareUpgradeInfoLayout;
    protected LinearLayout upgradeLayoutGen2;
    /**
     * Shared list stored under this class's name. getRoomType reads room_type from it and
     * onDeviceRemoved drops the device from it. It is a different list from deviceList, which
     * holds the DeviceList entries.
     */
    protected ArrayList<SyncRequest> deviceInfoList;
    /**
     * First plan from the 1605 reply. A later reply with an empty list leaves the earlier plan in
     * place. The non-CGI storage page receives it as recordInfo.
     */
    EventRecord2 cloudRecordPlan;
    List<String> recordDeviceIds;
    /**
     * Set to true only when the plan's tags contain device.userId; the storage page receives it as
     * serviceLevelMode.
     */
    boolean hasCloudRecording;
    /**
     * Non-CGI night vision mode (0 off, 1 on, 2 auto), taken from a type-29 reply or reported back
     * by the night vision page; it seeds that page's current and saved mode.
     */
    int nightVisionMode;
    /**
     * Together with remindTimeLoaded, gates the gen-2 firmware row, which unlocks only after both
     * the type-273 and type-274 replies have arrived, in either order.
     */
    boolean upgradeTimeLoaded;
    boolean remindTimeLoaded;
    /**
     * The mask and value from a successful type-27 reply, handed to the non-CGI motion page; null
     * until such a reply is processed.
     */
    HashMap<String, Object> motionSettings;
    /**
     * Built on the first tap of the network row for an offline non-camera device, then reused for
     * later taps.
     */
    CustomDialog recoveryDialog;
    /**
     * Removal confirmation dialog; RemoveDeviceClickListener builds a new one only when none is
     * showing.
     */
    CustomDialog alertDialog;
    /**
     * Preferences file named after the account's userId; its "shortcutOMNA" set holds one key per
     * shortcut, formed as deviceId + socketIndex + name (for example "A1" + 0 + "Lamp" gives
     * "A10Lamp").
     */
    SharedPreferences shortcutPrefs;
    Set<String> shortcutSet;
    /**
     * Built by connectCamera and also passed to the HNAP firmware auto-update query made at the
     * end of that method.
     */
    ConnectionConfig cameraConnInfo;
    protected Button removeButton;
    BaseFragment.ActionBarConfig actionBarConfig;
    /**
     * Set just before the camera intent starts; updatePhoto falls back to photoUri and photoPath
     * when the result intent carries no data URI.
     */
    Uri photoUri;
    String photoPath;
    OpenApiHelper openApi;
    PhotoManager photoManager;
    /**
     * Id of a photo to delete once a 1067 write of photo_index succeeds; it is cleared right after
     * the delete request is sent.
     */
    String oldPhotoId;
    /**
     * room_type property read by getRoomType; the location page receives it as the current
     * selection.
     */
    String roomType;
    /**
     * Shared manager from the store key id_tunnel_ctrl. CGI devices fetch it in initDeviceData,
     * and routers fetch it again on their connect path.
     */
    TunnelManager tunnelManager;
    /**
     * Built by buildDeviceData. connectCamera reads its tunnel address, ports, capabilities and
     * connType, which initDeviceData and onTunnelEvent copy in from the relay info.
     */
    DeviceInfo deviceData;
    ArrayList<DeviceEntry2> deviceList;
    /**
     * Camera controller shared through HandlerRegistry by MAC; null for non-CGI devices, which
     * makes setFlicker, resetDevice and refreshTimezone fall back to logging.
     */
    CameraManager camController;
    /**
     * primarySettings unless the device data asks for state settings. Its flags decide which rows
     * are shown and which reads are sent.
     */
    DeviceSpec.CameraSettings spec;
    SharedPreferences camPrefs;
    boolean arrowMode;
    /**
     * Orientation the activity had on the first resume; onDestroy restores it after the page has
     * forced portrait.
     */
    int orientation;
    private boolean orientationSaved = false;
    /**
     * deviceManager, deviceSession and storageSession serve only non-CGI devices; deviceManager is
     * also where the device-response listener is added and removed.
     */
    DeviceManager deviceManager;
    DeviceSession deviceSession;
    DeviceSession storageSession;
    /**
     * Wi-Fi settings from the last successful type-290 reply; null until one arrives.
     */
    PolicyEventInfo wifiSetting;
    /**
     * Shared by the retry dialog and the relay firmware dialog. Either one is created only when
     * neither is showing and no reboot is running.
     */
    CustomDialog errorDialog;
    private int deviceCategory;
    /**
     * Router profile from buildRouterDevice; stays null for other models or when the device list
     * has no matching entry.
     */
    private DeviceSpec routerDevice;
    private RouterController routerController;
    protected CustomDialog rebootDialog;
    protected CustomDialog resetDialog;
    /**
     * Reboot countdown dialog; its action goes back when it ends.
     */
    protected DialogCallback loadingDialog;
    /**
     * The entry this page shows. It must be set before onCreateView, which reads userName from it
     * at once.
     */
    public SyncRequest device;
    /**
     * Chooses between the three-item and four-item photo menu; set after every download attempt.
     */
    boolean hasPhoto;
    /**
     * Model icon shown while no photo is loaded, after a failed download and after a delete.
     */
    int defaultPhotoRes;
    protected TextView titleText;
    protected CirclePhotoView devicePhoto;
    protected TextView nameText;
    protected LinearLayout nameLayout;
    protected TextView locationText;
    protected LinearLayout locationLayout;
    protected RelativeLayout networkLayout;
    protected TextView networkInfoText;
    protected RelativeLayout networkInfoLayout;
    protected TextView networkTitle;
    protected ProgressBar networkProgress;
    protected ImageView networkArrow;
    protected LinearLayout cameraViewLayout;
    protected LinearLayout plugApplianceLayout;
    final String logTag = "DeviceInfoFragment";
    /**
     * The two request codes match the literal 100 and 101 used by photoClickListener and
     * onActivityResult.
     */
    final int requestTakePhoto = 100;
    final int requestPickPhoto = 101;
    final String photoType = "device";
    final String photoIndexKey = "photo_index";
    /**
     * When true, onCreateView shows no row spinners, initDeviceData opens no tunnel and no device
     * session, and a failed or closed tunnel shows no retry dialog.
     */
    protected boolean skipLoading = false;
    /**
     * True when the DeviceList entry for this device has generation 1; false when the list or the
     * entry is missing.
     */
    boolean isCgiDevice = false;
    /**
     * Shared value holder whose fields are reused under unrelated names: fileName holds the motion
     * window, volume the motion sensitivity, position the PIR sensitivity, selectedPreset the
     * motion state, brightness the sound sensitivity, speed the sound state, label the SSID,
     * sessionId2 the view mode, quality the mount status and zoom the record mode. Child pages
     * read these values as their saved values.
     */
    PlaybackState camSettings = new PlaybackState();
    boolean viewStatusLoaded = false;
    boolean viewModeLoaded = false;
    /**
     * Setting types collected by initDeviceData according to spec, plus 273 and 274 added by
     * requestSettings, which sends them in one get_setting request.
     */
    private List<Integer> settingTypes = new ArrayList<>();
    /**
     * Set by the caller when the page is opened from the bubble: leaving then pops back to
     * "ViewFragmentBubble", and onDestroy keeps the camera tunnel open.
     */
    public boolean fromBubble = false;
    private final int photoSourceCamera = 1;
    private final int photoSourceAlbum = 2;
    private boolean cloudPlanChecked = false;
    /**
     * Holds the router's firmware AutoUpdate flag from DeviceSettingsCallback;
     * DeviceInfoRefreshRunnable reads it to show "auto".
     */
    boolean settingsChanged = false;
    /**
     * The motion row unlocks only when both this flag (set by a type-27 reply) and thumbnailReady
     * (set by a type-21 reply) are true.
     */
    private boolean motionReady = false;
    private boolean thumbnailReady = false;
    /**
     * Upgrade and remind times from the type-273 and type-274 replies, keyed by upgradeTimeKey and
     * remindTimeKey; the gen-2 upgrade page receives this map.
     */
    private Map<String, Object> firmwareTimes = new HashMap<>();
    String upgradeTimeKey = "upgradetime";
    String remindTimeKey = "remindtime";
    /**
     * True while the setup flow started from the network row is open. onTunnelEvent ignores events
     * meanwhile, and a FragmentDestroy result clears the setup store keys.
     */
    boolean inSetupFlow = false;
    /**
     * Set by CONNECT_SUCCESS; until then the three router rows show the retry dialog instead of
     * opening.
     */
    private boolean routerConnected = false;
    /**
     * False between onResume and onPause. FirmwareCheckCallback refreshes the firmware row only
     * while it is false, so a paused page is left alone.
     */
    boolean needConnect = true;
    /**
     * Timezone list parsed once in connectCamera; refreshTimezone matches the camera's TZLocation
     * against it and keeps the match in currentTimezone.
     */
    private List<TimezoneUtil.TimezoneEntry> timezones = null;
    private TimezoneUtil.TimezoneEntry currentTimezone = null;
    boolean firmwareChecked = false;

    /**
     * The message obj is expected to be a RouterController.RouterEvent. Any other obj throws
     * ClassCastException, which is caught and logged.
     */
    protected Handler routerHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                // A null obj also ends up in the catch, because a switch on a null enum throws
                // NullPointerException.
                switch ((RouterController.RouterEvent) message.obj) {
                    case ROUTER_ERROR:
                        Logger.info("DeviceInfoFragment", "handleMessage", "Trace: ROUTER_ERROR");
                        // Error and timeout end the same way: the loading dialog closes and the
                        // shared retry dialog offers to rerun initDeviceData.
                        DeviceInfoFragment.this.dismissProgress();
                        DeviceInfoFragment.this.showRetryDialog();
                        break;
                    case ROUTER_SPEED_REFRESHED:
                        Logger.info("DeviceInfoFragment", "handleMessage", "Trace: ROUTER_SPEED_REFRESHED");
                        // Reloads the remote-access label from RouterSettings once the controller
                        // reports refreshed values.
                        DeviceInfoFragment.this.refreshRemoteAccess();
                        DeviceInfoFragment.this.dismissProgress();
                        break;
                    case ROUTER_COMMAND_TIMEOUT:
                        Logger.info("DeviceInfoFragment", "handleMessage", "Trace: ROUTER_COMMAND_TIMEOUT");
                        DeviceInfoFragment.this.dismissProgress();
                        DeviceInfoFragment.this.showRetryDialog();
                        break;
                    case CONNECT_SUCCESS:
                        Logger.info("DeviceInfoFragment", "handleMessage", "Trace: CONNECT_SUCCESS");
                        // This flag is what lets the Wi-Fi, remote and event rows open their
                        // pages.
                        DeviceInfoFragment.this.routerConnected = true;
                        DeviceInfoFragment.this.refreshRemoteAccess();
                        DeviceInfoFragment.this.dismissProgress();
                        break;
                    case ROUTER_API_CHANGE:
                        Logger.info("DeviceInfoFragment", "handleMessage", "Trace: ROUTER_API_CHANGE");
                        // An API change is only logged; the page state is left as it is.
                        break;
                    default:
                        break;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.error("DeviceInfoFragment", "handleMessage", e1.getMessage());
            }
        }
    };

    protected DebouncedClickListener settingClickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View view) {
            // fragment stays null for the flicker buttons and the relay firmware dialog, so
            // nothing opens and the listeners stay attached.
            FragmentBaseEx fragment = null;
            String tag = "";
            DeviceInfoSettingFragment commSetting;
            switch (view.getId()) {
                case com.drarano.omna.R.id.MotionDetectionLayout: {
                    // The CGI motion page gets the saved window, sensitivity and on/off state that
                    // onMotionInfo and onStatusChanged stored in camSettings, so it can tell
                    // whether the user changed anything.
                    if (DeviceInfoFragment.this.isCgiDevice) {
                        MotionDetectionFragment motion = new MotionDetectionFragment();
                        fragment = motion;
                        fragment.callback = DeviceInfoFragment.this;
                        PlaybackState settings = DeviceInfoFragment.this.camSettings;
                        DeviceInfo data = DeviceInfoFragment.this.deviceData;
                        CameraManager controller = DeviceInfoFragment.this.camController;
                        motion.cameraInfo = data;
                        motion.motionSettings = settings;
                        motion.motionService = controller;
                        motion.deviceInfo = data.state;
                        motion.savedValue = motion.motionSettings.fileName;
                        motion.savedLevel = motion.motionSettings.volume;
                        motion.savedType = motion.motionSettings.selectedPreset;
                        motion.listener = DeviceInfoFragment.this.motionListener;
                        tag = "MotionDetectionFragment";
                        break;
                    }
                    // The non-CGI motion page works from the type-27 mask/value map and talks to
                    // the device session directly.
                    MotionDetectionFragment motionGen2 = new MotionDetectionFragment();
                    fragment = motionGen2;
                    motionGen2.useCloud = false;
                    motionGen2.settingMap = DeviceInfoFragment.this.motionSettings;
                    motionGen2.motionSettings = DeviceInfoFragment.this.camSettings;
                    motionGen2.cameraInfo = DeviceInfoFragment.this.deviceData;
                    motionGen2.deviceInfo = DeviceInfoFragment.this.deviceData.state;
                    DeviceManager manager = DeviceInfoFragment.this.deviceManager;
                    DeviceSession session = DeviceInfoFragment.this.deviceSession;
                    motionGen2.deviceObserver = manager;
                    motionGen2.device = session;
                    // The child subscribes to deviceManager itself, because this page's own
                    // response listener is removed before the child opens.
                    manager.addListener(motionGen2);
                    tag = "MotionDetectionFragment";
                    break;
                }
                case com.drarano.omna.R.id.SoundDetectionLayout: {
                    SoundDetectionFragment sound = new SoundDetectionFragment();
                    fragment = sound;
                    fragment.callback = DeviceInfoFragment.this;
                    PlaybackState settings = DeviceInfoFragment.this.camSettings;
                    DeviceInfo data = DeviceInfoFragment.this.deviceData;
                    CameraManager controller = DeviceInfoFragment.this.camController;
                    sound.deviceInfo = data;
                    sound.cameraSettings = settings;
                    sound.cameraClient = controller;
                    // The sound page uses the same settings source as spec: state when
                    // useStateSettings is set, primarySettings otherwise.
                    sound.deviceConfig = sound.deviceInfo.primarySettings;
                    if (sound.deviceInfo.useStateSettings) {
                        sound.deviceConfig = sound.deviceInfo.state;
                    }
                    // SD-card record info is requested only when the camera has an SD card and
                    // record info is not disabled, and the non-CGI branch below turns it off
                    // again.
                    if (sound.deviceConfig.supportSdCard && !sound.deviceConfig.recordInfoDisabled) {
                        sound.needsRecordInfo = true;
                    }
                    // The saved sensitivity is whatever onDetectionMap stored in brightness; the
                    // CGI page also reports its on/off result back through soundListener.
                    sound.savedLevel = sound.cameraSettings.brightness;
                    if (DeviceInfoFragment.this.isCgiDevice) {
                        sound.stateListener = DeviceInfoFragment.this.soundListener;
                    } else {
                        sound.needsRecordInfo = false;
                    }
                    tag = "SoundDetectionFragment";
                    break;
                }
                case com.drarano.omna.R.id.NameLayout1:
                    commSetting = new DeviceInfoSettingFragment();
                    fragment = commSetting;
                    // The name editor shares one page class with the camera row and is told which
                    // property it edits.
                    commSetting.bind(DeviceInfoFragment.this.device, DeviceInfoSettingFragment.PropertyType.DeviceName);
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "DeviceInfoCommSetting";
                    break;
                case com.drarano.omna.R.id.LocationLayout: {
                    DeviceLocationSettingFragment location = new DeviceLocationSettingFragment();
                    fragment = location;
                    location.deviceData = DeviceInfoFragment.this.device;
                    // The current room_type is passed as the preselected location.
                    location.selectedLocation = DeviceInfoFragment.this.roomType;
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "DeviceLocationSetting";
                    break;
                }
                case com.drarano.omna.R.id.NetworkLayout: {
                    // Camera-status devices open the network page. Any other device goes through
                    // the setup wizard to reconnect, which needs a tunnel-free, manual-mode setup.
                    if (DeviceInfoFragment.this.deviceData.status == DeviceSpec.CameraStatus.CAMERA) {
                        NetworkFragment network = new NetworkFragment();
                        fragment = network;
                        DeviceInfo data = DeviceInfoFragment.this.deviceData;
                        PlaybackState settings = DeviceInfoFragment.this.camSettings;
                        CameraManager controller = DeviceInfoFragment.this.camController;
                        network.deviceCommands = settings;
                        network.deviceInfo = data;
                        network.settingsStore = controller;
                        network.listener = DeviceInfoFragment.this.networkListener;
                        fragment.callback = DeviceInfoFragment.this;
                        network.needsRegister = true;
                        network.settings = DeviceInfoFragment.this.wifiSetting;
                        network.originalSettings = new PolicyEventInfo(network.settings);
                        network.deviceManager = DeviceInfoFragment.this.deviceSession;
                        network.deviceEventHub = DeviceInfoFragment.this.deviceManager;
                        tag = "NetWorkFragment";
                        break;
                    }
                    DeviceInfoFragment owner = DeviceInfoFragment.this;
                    SetupConfig wizard = new SetupConfig();
                    // Starts from the cached "Device" setup config when there is one, so the
                    // wizard keeps earlier choices.
                    Object cached = LiteConfig.getValue("Device");
                    if (cached != null) {
                        wizard.load((HashMap) cached);
                    }
                    wizard.pending = true;
                    // note carries the device number. detail carries the device password for CGI
                    // devices and the did for others.
                    wizard.note = owner.deviceData.solsalixNo;
                    if (owner.isCgiDevice) {
                        wizard.detail = owner.device.password;
                    } else {
                        wizard.detail = owner.device.did;
                    }
                    wizard.pending = true;
                    wizard.selectedMode = owner.deviceData.getModel();
                    wizard.selectedHardware = owner.deviceData.serialNumber;
                    // Model and serial number pick the hardware entry, whose category is used as
                    // the setup name.
                    wizard.findSelectedHardware();
                    wizard.setupName = wizard.findSelectedHardware().category;
                    // The device page has no scanned QR code: the connecting page scans for the
                    // device kept in note. Gateways and sensors get the label SelectModelFragment
                    // gives them.
                    wizard.defaultMode = SetupConfig.manualMode;
                    if (wizard.setupName.equals("Gateway")) {
                        wizard.label = SetupConfig.gatewayMode;
                    } else if (wizard.setupName.equals("Sensor")) {
                        wizard.label = SetupConfig.zwaveMode;
                    }
                    // The wizard data and the from-device-page flag go into the shared store for
                    // the setup pages. onResult clears both, along with the other setup keys, when
                    // this page regains control.
                    owner.putValue("id_wizard_data", wizard);
                    owner.inSetupFlow = true;
                    if (owner.deviceManager != null) {
                        // setupMode on the manager and keep-screen-on stay set until the
                        // FragmentDestroy result resets them.
                        owner.deviceManager.setupMode = true;
                    }
                    ((MainActivity) owner.getActivity()).setKeepScreenOn(true);
                    owner.putValue("id_setup_from_device_page", true);
                    // An online device goes straight to the connecting page; an offline one first
                    // gets the recovery dialog, whose confirm button opens the power-on page.
                    if (DeviceInfoFragment.this.device.enabled) {
                        fragment = new DeviceConnectingFragment();
                        fragment.callback = DeviceInfoFragment.this;
                        tag = "DeviceConnecting";
                        break;
                    }
                    DeviceInfoFragment self = DeviceInfoFragment.this;
                    String title = self.getString(com.drarano.omna.R.string.recovery_offline_title);
                    String message = self.getString(com.drarano.omna.R.string.recovery_offline_msg);
                    String okText = self.getString(com.drarano.omna.R.string.pop_btn_ok);
                    String laterText = self.getString(com.drarano.omna.R.string.pop_btn_later);
                    if (self.recoveryDialog == null) {
                        self.recoveryDialog = ((BaseDialogActivity) self.getActivity())
                                .createAlertDialog(title, message, laterText, okText, false, false,
                                        new RecoveryDialogListener(self));
                    }
                    self.recoveryDialog.show();
                    // Returning here skips the listener removal below; RecoveryDialogListener
                    // removes the listeners itself if the user continues.
                    return;
                }
                case com.drarano.omna.R.id.CameraLayout:
                    commSetting = new DeviceInfoSettingFragment();
                    fragment = commSetting;
                    commSetting.bind(DeviceInfoFragment.this.device, DeviceInfoSettingFragment.PropertyType.Camera);
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "DeviceInfoCommSetting";
                    break;
                case com.drarano.omna.R.id.StorageLayout: {
                    StorageSettingFragment storage = new StorageSettingFragment();
                    fragment = storage;
                    // Tells the storage page whether motion detection currently shows "on", by
                    // comparing the row's text with the localized "on" string.
                    storage.skipMotionAlert = DeviceInfoFragment.this.motionText.getText().toString()
                            .equals(DeviceInfoFragment.this.getString(com.drarano.omna.R.string.item_on));
                    fragment.callback = DeviceInfoFragment.this;
                    // When the storage page reports done, the motion row is tapped for the user,
                    // but only if that row has already unlocked.
                    storage.doneCallback = new StorageSettingFragment.DoneCallback() {
                        @Override
                        public final void onDone() {
                            if (DeviceInfoFragment.this.motionLayout.isClickable()) {
                                DeviceInfoFragment.this.motionLayout.performClick();
                            }
                        }
                    };
                    storage.cameraInfo = DeviceInfoFragment.this.device;
                    // CGI storage works through the camera controller and camSettings; non-CGI
                    // storage works through the record plan, the storage session and the device
                    // session.
                    if (DeviceInfoFragment.this.isCgiDevice) {
                        CameraManager controller = DeviceInfoFragment.this.camController;
                        DeviceSpec.CameraSettings deviceSpec = DeviceInfoFragment.this.spec;
                        PlaybackState settings = DeviceInfoFragment.this.camSettings;
                        SyncRequest entry = DeviceInfoFragment.this.device;
                        storage.camController = controller;
                        storage.deviceCaps = deviceSpec;
                        storage.recordConfig = settings;
                        storage.cameraInfo = entry;
                    } else {
                        storage.recordInfo = DeviceInfoFragment.this.cloudRecordPlan;
                        storage.serviceSession = DeviceInfoFragment.this.storageSession;
                        storage.deviceSession = DeviceInfoFragment.this.deviceSession;
                        storage.deviceEventHub = DeviceInfoFragment.this.deviceManager;
                        storage.deviceId = DeviceInfoFragment.this.deviceData.solsalixNo;
                        storage.deviceCaps = DeviceInfoFragment.this.spec;
                        storage.useOpenApi = false;
                    }
                    // Cloud recording for this device, as decided from the 1605 plan tags.
                    storage.serviceLevelMode = DeviceInfoFragment.this.hasCloudRecording;
                    tag = "StorageManagementSetting";
                    break;
                }
                case com.drarano.omna.R.id.TimeZoneLayout:
                    // Both the timezone and LED pages need the camera data that prepareCameraData
                    // stores; when it fails, a toast has been shown and nothing opens.
                    if (DeviceInfoFragment.this.prepareCameraData()) {
                        CamTimezoneFragment timezone = new CamTimezoneFragment();
                        fragment = timezone;
                        timezone.listener = DeviceInfoFragment.this;
                        tag = "CamTimezone";
                        break;
                    }
                    return;
                case com.drarano.omna.R.id.FirmwareUpgradeLayout:
                    // Local firmware upgrades are done in a page; any other route (remote or
                    // relay) only shows the relay firmware message.
                    if (DeviceInfoFragment.this.deviceData.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL) {
                        FirmwareUpgradeFragment upgrade = new FirmwareUpgradeFragment();
                        fragment = upgrade;
                        upgrade.deviceInfo = DeviceInfoFragment.this.device;
                        FirmwareUpgradeFragment.UpgradeResultListener upgradeCallback = new FirmwareUpgradeFragment.UpgradeResultListener() {
                            @Override
                            public final void onUpgradeResult(boolean success) {
                                if (success) {
                                    // After a successful upgrade the settings page closes too,
                                    // since its data is now stale.
                                    DeviceInfoFragment.this.goBack();
                                }
                            }
                        };
                        upgrade.resultListener = upgradeCallback;
                        fragment.callback = DeviceInfoFragment.this;
                        tag = "FirmwareUpgradeFragment";
                        break;
                    }
                    DeviceInfoFragment.this.showRelayFirmwareDialog();
                    break;
                case com.drarano.omna.R.id.LEDLayout:
                    if (DeviceInfoFragment.this.prepareCameraData()) {
                        DeviceInfoCommSettingFragment led = new DeviceInfoCommSettingFragment();
                        fragment = led;
                        // The LED page is opened in its ON mode.
                        led.fragmentType = DeviceInfoCommSettingFragment.LedModeConstants.ON;
                        fragment.callback = DeviceInfoFragment.this;
                        tag = "LEDCommSetting";
                        break;
                    }
                    return;
                case com.drarano.omna.R.id.NightVisionLayout: {
                    NightVisionFragment nightVision = new NightVisionFragment();
                    fragment = nightVision;
                    fragment.callback = DeviceInfoFragment.this;
                    PlaybackState settings = DeviceInfoFragment.this.camSettings;
                    DeviceInfo data = DeviceInfoFragment.this.deviceData;
                    CameraManager controller = DeviceInfoFragment.this.camController;
                    nightVision.deviceInfo = data;
                    nightVision.playbackState = settings;
                    nightVision.cameraManager = controller;
                    nightVision.deviceId = data.solsalixNo;
                    nightVision.valueListener = DeviceInfoFragment.this.nightVisionListener;
                    // Non-CGI night vision uses the device session, seeded with the last known
                    // mode, and subscribes the page to deviceManager for replies.
                    if (!DeviceInfoFragment.this.isCgiDevice) {
                        nightVision.isLocal = false;
                        nightVision.nightVisionMode = nightVision.savedMode = DeviceInfoFragment.this.nightVisionMode;
                        nightVision.deviceManager = DeviceInfoFragment.this.deviceSession;
                        nightVision.deviceEvents = DeviceInfoFragment.this.deviceManager;
                        nightVision.deviceEvents.addListener(nightVision);
                    }
                    tag = "NightVisionFragment";
                    break;
                }
                case com.drarano.omna.R.id.flicker_50hz:
                    // 50 Hz is sent as "0" and 60 Hz as "1" by setFlicker.
                    DeviceInfoFragment.this.setFlicker(false);
                    break;
                case com.drarano.omna.R.id.flicker_60hz:
                    DeviceInfoFragment.this.setFlicker(true);
                    break;
                case com.drarano.omna.R.id.PTControlMethodLayout:
                    fragment = new DevicePtControlFragment();
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "PTCommSetting";
                    break;
                case com.drarano.omna.R.id.ViewTypeLayout: {
                    ViewTypeFragment viewType = new ViewTypeFragment();
                    fragment = viewType;
                    viewType.viewModeListener = DeviceInfoFragment.this.viewTypeListener;
                    CameraManager controller = DeviceInfoFragment.this.camController;
                    DeviceInfo data = DeviceInfoFragment.this.deviceData;
                    PlaybackState settings = DeviceInfoFragment.this.camSettings;
                    viewType.cameraSettings = data;
                    viewType.viewModeRequester = controller;
                    viewType.deviceSettings = settings;
                    // The view type page asks the camera for mount status and view mode itself,
                    // with itself as the callback.
                    viewType.viewModeRequester.getDisplayStatus((DisplayModeController.DisplayStatusCallback) viewType);
                    viewType.viewModeRequester.getDisplayMode((DisplayModeController.DisplayModeCallback) viewType);
                    fragment.callback = DeviceInfoFragment.this;
                    // This later assignment is the listener that stands, so the page's image
                    // choices come back to viewTypeImage.
                    viewType.viewModeListener = DeviceInfoFragment.this.viewTypeImageListener;
                    tag = "ViewTypeFragment";
                    break;
                }
                case com.drarano.omna.R.id.SencorManagementLayout: {
                    SensorManagementFragment sensor = new SensorManagementFragment();
                    fragment = sensor;
                    fragment.callback = DeviceInfoFragment.this;
                    sensor.device = DeviceInfoFragment.this.device;
                    tag = "SensorManagementFragment";
                    break;
                }
                case com.drarano.omna.R.id.router_wifi_layout: {
                    // Each router row first requires a connected router controller; otherwise the
                    // retry dialog is shown and nothing opens.
                    if (!DeviceInfoFragment.this.routerConnected) {
                        DeviceInfoFragment.this.showRetryDialog();
                        return;
                    }
                    RouterWifiSettingFragment routerWifi = new RouterWifiSettingFragment();
                    fragment = routerWifi;
                    SyncRequest entry = DeviceInfoFragment.this.device;
                    DeviceSpec profile = DeviceInfoFragment.this.routerDevice;
                    routerWifi.deviceStatus = entry;
                    routerWifi.deviceInfo = profile;
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "RouterWifiSettingFragment";
                    break;
                }
                case com.drarano.omna.R.id.router_remote_layout:
                    if (!DeviceInfoFragment.this.routerConnected) {
                        DeviceInfoFragment.this.showRetryDialog();
                        return;
                    }
                    fragment = new RouterRemoteSettingFragment();
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "RouterRemoteSettingFragment";
                    break;
                case com.drarano.omna.R.id.router_event_layout:
                    if (!DeviceInfoFragment.this.routerConnected) {
                        DeviceInfoFragment.this.showRetryDialog();
                        return;
                    }
                    fragment = new RouterEventSettingFragment();
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "RouterEventSettingFragment";
                    break;
                case com.drarano.omna.R.id.PasswordLayout: {
                    PasswordFragment password = new PasswordFragment();
                    fragment = password;
                    password.deviceInfo = DeviceInfoFragment.this.device;
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "PasswordFragment";
                    break;
                }
                case com.drarano.omna.R.id.UpgradeLayoutGen2: {
                    FirmwareUpgradeFragment2 upgradeGen2 = new FirmwareUpgradeFragment2();
                    fragment = upgradeGen2;
                    DeviceManager manager = DeviceInfoFragment.this.deviceManager;
                    DeviceSession session = DeviceInfoFragment.this.deviceSession;
                    DeviceInfo data = DeviceInfoFragment.this.deviceData;
                    upgradeGen2.deviceManager = manager;
                    upgradeGen2.deviceApi = session;
                    upgradeGen2.device = data;
                    // The gen-2 upgrade page subscribes its own callback and receives the upgrade
                    // and remind times read from types 273 and 274.
                    manager.addListener(upgradeGen2.deviceCallback);
                    upgradeGen2.settings = DeviceInfoFragment.this.firmwareTimes;
                    fragment.callback = DeviceInfoFragment.this;
                    tag = "FirmwareUpgradeFragmentGen2";
                    break;
                }
                default:
                    break;
            }
            // Listeners are detached only when a child screen opens, so flicker taps and the relay
            // firmware dialog keep them. The OpenAPI listener comes back in onResume and the device
            // listener in onFragmentResult.
            if (fragment != null) {
                DeviceInfoFragment.this.openApi.removeListener(DeviceInfoFragment.this.openApiListener);
                if (DeviceInfoFragment.this.deviceManager != null) {
                    DeviceInfoFragment.this.deviceManager.removeListener(DeviceInfoFragment.this.deviceResponseListener);
                }
                DeviceInfoFragment.this.openFragment(fragment, tag, com.drarano.omna.R.anim.slide_right_in,
                        com.drarano.omna.R.anim.slide_right_out, com.drarano.omna.R.anim.slide_right_back_in,
                        com.drarano.omna.R.anim.slide_right_back_out);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener audioCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean checked) {
            // isPressed filters out the setChecked calls made from replies, so only a real user
            // toggle sends a command.
            if (button.isPressed()) {
                showProgress("");
                if (isCgiDevice) {
                    Map map = new HashMap<>();
                    // ALPHA cameras take an enable flag "1"/"0" together with a fixed volume of 80
                    // and mute "No"; other CGI models take a single enable value "yes"/"no".
                    if (deviceData.cameraType == CameraType.ALPHA) {
                        map.put(AudioController.audioEnableKey, checked ? "1" : "0");
                        map.put(AudioController.audioVolumeKey, "80");
                        map.put(AudioController.audioMuteKey, "No");
                    } else {
                        map.put(AudioController.enableKey, checked ? "yes" : "no");
                    }
                    CameraManager controller = camController;
                    AudioController.AudioMapCallback callback = new AudioController.AudioMapCallback() {
                        @Override
                        public final void onMap(Map<String, String> result) {
                            // A null reply only writes a log line; the progress stays and the
                            // switch stays disabled.
                            if (result == null) {
                                Logger.debug("DeviceInfoFragment", "getSpeaker", "return null");
                            } else {
                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            dismissProgress();
                                            if (deviceData.cameraType == CameraType.ALPHA) {
                                                // The switch is set from what the camera reports
                                                // back, not from what was sent, so a rejected change
                                                // snaps the switch back.
                                                if (((String) result.get(AudioController.audioEnableKey)).equals("1")) {
                                                    audioSwitch.setChecked(true);
                                                } else {
                                                    audioSwitch.setChecked(false);
                                                }
                                            } else if (((String) result.get(AudioController.enableKey)).equals("yes")) {
                                                audioSwitch.setChecked(true);
                                            } else {
                                                audioSwitch.setChecked(false);
                                            }
                                            audioSwitch.setEnabled(true);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                                // Kept so later pages see the camera's current speaker values.
                                DeviceInfoFragment.this.camSettings.speakerValues = result;
                            }
                        }
                    };
                    // AudioController is a shared singleton. Its connection, command and model must
                    // be set immediately before each call, or the request goes out with whatever a
                    // previous caller left configured.
                    AudioController.getInstance().setConfig(controller.requestConfig);
                    AudioController.getInstance().initResult(CameraManager.operationCode19, controller.responseListener);
                    AudioController.getInstance().model = controller.deviceModel;
                    AudioController speakerSetting = AudioController.getInstance();
                    speakerSetting.setSpeaker(map, callback);
                } else {
                    // Non-CGI devices set speaker type 30 to 80 for on or 0 for off; the
                    // set_setting reply for type 30 dismisses the progress and re-enables the
                    // switch.
                    DeviceSession.Setting setting = new DeviceSession.Setting();
                    ArrayList<DeviceSession.Setting> list = new ArrayList<>();
                    setting.idx = 0;
                    setting.uid = 0;
                    setting.type = 30;
                    setting.name = "SXC_SETTING_TYPE_SPEAKER";
                    setting.metadata = new HashMap<>();
                    if (checked) {
                        setting.metadata.put("value", 80);
                    } else {
                        setting.metadata.put("value", 0);
                    }
                    list.add(setting);
                    deviceSession.setSetting(deviceData.solsalixNo, list);
                }
                // The switch stays disabled until a reply re-enables it, which blocks a second
                // toggle while one is in flight.
                audioSwitch.setEnabled(false);
            }
        }
    };

    private View.OnClickListener offlineClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // For an offline device, tapping the audio switch explains that the operation needs
            // the device online.
            if (!device.enabled) {
                ((BaseDialogActivity) getActivity()).showOkDialog(getString(com.drarano.omna.R.string.device_offline),
                        getString(com.drarano.omna.R.string.operation_offline));
            }
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Without a photo the menu is camera, album, cancel, so index 2 is cancel. With a
            // photo it is camera, album, delete, cancel, so index 2 is delete. The hasPhoto check
            // below tells the two apart.
            CharSequence[] items = !hasPhoto
                    ? new CharSequence[]{getString(com.drarano.omna.R.string.act_camera),
                    getString(com.drarano.omna.R.string.act_album),
                    getString(com.drarano.omna.R.string.act_cancel)}
                    : new CharSequence[]{getString(com.drarano.omna.R.string.act_camera),
                    getString(com.drarano.omna.R.string.act_album),
                    getString(com.drarano.omna.R.string.act_delete),
                    getString(com.drarano.omna.R.string.act_cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(com.drarano.omna.R.string.act_select_photo));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // The capture starts only when the permission helper reports camera and
                        // storage access; otherwise nothing happens on this tap.
                        if (DeviceUtils.requestPermissions(getActivity(), 1001,
                                new String[]{"android.permission.CAMERA",
                                        "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            File file = DeviceInfoFragment.getOutputMediaFile();
                            if (file == null) {
                                return;
                            }
                            photoPath = file.getAbsolutePath();
                            // The capture is written to a file in the photo directory through the
                            // app's FileProvider authority (package name + ".fileprovider").
                            photoUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider", file);
                            intent.putExtra("output", photoUri);
                            startActivityForResult(intent, 100);
                        }
                    } else if (which == 1) {
                        // The gallery pick needs read and write storage access; its result comes
                        // back under request 101.
                        if (DeviceUtils.requestPermissions(getActivity(), 1002,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"})) {
                            Intent intent = new Intent("android.intent.action.PICK",
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, 101);
                        }
                    } else if (which == 2 && hasPhoto) {
                        Logger.info("DeviceInfoFragment", "onClick", "Delete Photo");
                        try {
                            // The default icon is shown right away, before the server confirms the
                            // delete.
                            devicePhoto.setImageResource(defaultPhotoRes);
                            String photoId = getPhotoId();
                            // Only a non-empty photo_index leads to a server call: the empty value
                            // goes into device.title and request 1067, and the 1067 reply deletes
                            // oldPhotoId.
                            if (photoId != null && photoId.length() > 0) {
                                showProgress("");
                                oldPhotoId = photoId;
                                String value = DeviceUtils.putJsonValue(device, "photo_index", "");
                                device.title = value;
                                openApi.setDeviceSetting(device.userId, device.userName, value, Integer.valueOf(1067));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Logger.error("DeviceInfoFragment", "delete photo", e1.getMessage());
                        }
                    }
                }
            });
            builder.show();
        }
    };

    EventListener2 openApiListener = new EventListener2() {
        @Override
        public final void onEvent(int requestType, Object result) {
            int index = 0;
            // Every event is assumed to be an ApiResponse; requestId picks which step of which
            // chain this reply belongs to.
            ApiResponse response = (ApiResponse) result;
            // 1063 answers uploadPhoto.
            if (response.requestId.intValue() == 1063) {
                if (response.statusCode.intValue() == 200) {
                    UploadResult upload = (UploadResult) response.data;
                    // If the device already had a photo id, the upload reused it, so only a reload
                    // is needed; otherwise the new id is written into photo_index through request
                    // 1067.
                    DeviceInfoFragment.this.oldPhotoId = DeviceInfoFragment.this.getPhotoId();
                    if (DeviceInfoFragment.this.oldPhotoId != null && DeviceInfoFragment.this.oldPhotoId.length() > 0) {
                        DeviceInfoFragment.this.loadPhoto(DeviceInfoFragment.this.oldPhotoId, true);
                    } else {
                        String value = DeviceUtils.putJsonValue(DeviceInfoFragment.this.device, "photo_index", upload.photoId);
                        DeviceInfoFragment.this.device.title = value;
                        DeviceInfoFragment.this.openApi.setDeviceSetting(DeviceInfoFragment.this.device.userId,
                                DeviceInfoFragment.this.device.userName, value, Integer.valueOf(1067));
                    }
                } else {
                    Logger.debug("DeviceInfoFragment", "addPhoto", "error = " + response.statusCode);
                    ((BaseDialogActivity) DeviceInfoFragment.this.getActivity())
                            .showOkDialog(DeviceInfoFragment.this.getString(com.drarano.omna.R.string.error_picture),
                                    DeviceInfoFragment.this.getString(com.drarano.omna.R.string.operation_failed));
                    // A 400 on upload also writes an empty photo_index to the server, without
                    // changing device.title.
                    if (response.statusCode.intValue() == 400) {
                        String value = DeviceUtils.putJsonValue(DeviceInfoFragment.this.device, "photo_index", "");
                        DeviceInfoFragment.this.openApi.setDeviceSetting(DeviceInfoFragment.this.device.userId,
                                DeviceInfoFragment.this.device.userName, value, Integer.valueOf(1067));
                    }
                    DeviceInfoFragment.this.dismissProgress();
                }
            } else if (response.requestId.intValue() == 1067) {
                // 1067 answers the photo_index write: the old photo is deleted (request 1066,
                // whose reply matches no branch here) and the current photo is reloaded.
                if (response.statusCode.intValue() == 200) {
                    if (DeviceInfoFragment.this.oldPhotoId != null && DeviceInfoFragment.this.oldPhotoId.length() > 0) {
                        DeviceInfoFragment.this.openApi.deletePhoto(DeviceInfoFragment.this.oldPhotoId, Integer.valueOf(1066));
                        DeviceInfoFragment.this.oldPhotoId = "";
                    }
                    DeviceInfoFragment.this.loadPhoto(DeviceInfoFragment.this.getPhotoId(), true);
                } else {
                    Logger.debug("DeviceInfoFragment", "setDevicePhoto", "error = " + response.statusCode);
                    DeviceInfoFragment.this.dismissProgress();
                }
            } else if (response.requestId.intValue() == 1064) {
                // 1064 answers getPhotoList; the refreshed list lets photoManager download the
                // current photo.
                if (response.statusCode.intValue() == 200) {
                    List photos = (List) response.data;
                    DeviceInfoFragment.this.photoManager.setPhotoList(DeviceUtils.toPhotoEntries(photos));
                    DeviceInfoFragment.this.downloadPhoto(DeviceInfoFragment.this.getPhotoId());
                } else {
                    Logger.debug("DeviceInfoFragment", "getPhotoList", "error = " + response.statusCode);
                }
            } else if (response.requestId.intValue() == 1605) {
                // 1605 answers getRecordPlans, which initDeviceData sends when cloud recording or
                // CNVR is supported.
                if (response.statusCode.intValue() == 200) {
                    List plans = (List) response.data;
                    if (plans != null && plans.size() > 0) {
                        DeviceInfoFragment.this.cloudRecordPlan = (EventRecord2) plans.get(0);
                    }
                    // Example: tags ["A", "B"] with userId "B" leave hasCloudRecording true; tags
                    // ["A"] leave it false.
                    DeviceInfoFragment.this.hasCloudRecording = false;
                    if (DeviceInfoFragment.this.cloudRecordPlan != null) {
                        DeviceInfoFragment.this.recordDeviceIds = DeviceInfoFragment.this.cloudRecordPlan.tags;
                        for (; index < DeviceInfoFragment.this.recordDeviceIds.size(); index++) {
                            if (DeviceInfoFragment.this.recordDeviceIds.get(index).equals(DeviceInfoFragment.this.device.userId)) {
                                DeviceInfoFragment.this.hasCloudRecording = true;
                            }
                        }
                    }
                    if (DeviceInfoFragment.this.isCgiDevice) {
                        if (DeviceInfoFragment.this.hasCloudRecording) {
                            DeviceInfoFragment.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {}
                            });
                        } else if (!DeviceInfoFragment.this.hasCloudRecording && !DeviceInfoFragment.this.spec.supportSdCard) {
                            DeviceInfoFragment.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {}
                            });
                        }
                    } else {
                        // Non-CGI pages only mark that the plan has been checked.
                        DeviceInfoFragment.this.cloudPlanChecked = true;
                    }
                }
            } else if (response.requestId.intValue() == 1005) {
                // 1005 answers the unbind sent by RemoveDeviceClickListener.
                DeviceInfoFragment.this.dismissProgress();
                if (response.statusCode.intValue() == 200) {
                    // Push registration for the device is dropped before the camera is reset.
                    GcmListener.removeDevice(DeviceInfoFragment.this.getActivity(), DeviceInfoFragment.this.device.userId);
                    // the screen closes, and with it the camera's tunnel, once the reset has gone through that tunnel
                    DeviceInfoFragment.this.resetDevice(new Runnable() {
                        @Override
                        public final void run() {
                            DeviceInfoFragment.this.onDeviceRemoved(true);
                        }
                    });
                } else {
                    // A failed unbind still leaves the page, but onDeviceRemoved(false) keeps the
                    // device in the lists.
                    DeviceInfoFragment.this.showToast("Error: " + response.statusCode);
                    DeviceInfoFragment.this.onDeviceRemoved(false);
                    Logger.debug("DeviceInfoFragment", "unbindDevice", "error = " + response.statusCode);
                }
            }
        }
    };

    MotionDetectionFragment.ResultListener motionListener = new MotionDetectionFragment.ResultListener() {
        @Override
        public final void onResult(Boolean enabled) {
            // The motion page can report from any thread, so the row text is changed on the
            // handler.
            DeviceInfoFragment.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (enabled) {
                            motionText.setText(com.drarano.omna.R.string.item_on);
                        } else {
                            motionText.setText(com.drarano.omna.R.string.item_off);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    };

    SoundDetectionFragment.SoundStateListener soundListener = new SoundDetectionFragment.SoundStateListener() {
        @Override
        public final void onSoundToggled(Boolean enabled) {
            DeviceInfoFragment.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (enabled) {
                            soundText.setText(com.drarano.omna.R.string.item_on);
                        } else {
                            soundText.setText(com.drarano.omna.R.string.item_off);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    };

    NightVisionFragment.ValueListener nightVisionListener = new NightVisionFragment.ValueListener() {
        @Override
        public final void onValueChanged(int mode) {
            try {
                // CGI modes are 2 off, 1 on, 3 auto and 10 not supported, with anything else shown
                // as unknown; non-CGI modes are 0 off, 1 on, 2 auto and are also stored in
                // nightVisionMode.
                if (DeviceInfoFragment.this.isCgiDevice) {
                    if (mode == 2) {
                        DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.item_off);
                    } else if (mode == 1) {
                        DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.item_on);
                    } else if (mode == 3) {
                        DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.item_auto);
                    } else if (mode == 10) {
                        DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.switch_not_support);
                    } else {
                        DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.switch_unknow);
                    }
                } else if (mode == 0) {
                    DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.item_off);
                    DeviceInfoFragment.this.nightVisionMode = 0;
                } else if (mode == 1) {
                    DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.item_on);
                    DeviceInfoFragment.this.nightVisionMode = 1;
                } else if (mode == 2) {
                    DeviceInfoFragment.this.nightVisionText.setText(com.drarano.omna.R.string.item_auto);
                    DeviceInfoFragment.this.nightVisionMode = 2;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    ViewTypeFragment.ViewModeListener viewTypeListener = new ViewTypeFragment.ViewModeListener() {
        @Override
        public final void setImageResource(int imageRes) {}
    };

    NetworkFragment.NetworkCallback networkListener = new NetworkFragment.NetworkCallback() {};

    ViewTypeFragment.ViewModeListener viewTypeImageListener = new ViewTypeFragment.ViewModeListener() {
        @Override
        public final void setImageResource(int imageRes) {
            // The view type page reports a drawable id, which is shown on the main thread.
            DeviceInfoFragment.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        viewTypeImage.setImageResource(imageRes);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    };

    NetworkController.NetworkCallback recordInfoListener = new NetworkController.NetworkCallback() {
        @Override
        public final void onRecordInfo(RecordSchedule info) {
            // Replies for a detached page are dropped.
            if (DeviceInfoFragment.this.getActivity() != null && DeviceInfoFragment.this.isAdded()) {
                // A null schedule is replaced by an empty one, so the store always gets an object.
                if (info == null) {
                    info = new RecordSchedule();
                }
                Logger.debug("DeviceInfoFragment", "getSDcardRecordInfo", "result by motion = " + info.motionSensitivity);
                Logger.debug("DeviceInfoFragment", "getSDcardRecordInfo", "result by sound = " + info.soundSensitivity);
                try {
                    // The schedule goes into the store as id_camera_recordinfo, and its record
                    // mode into camSettings.zoom.
                    DeviceInfoFragment.this.putValue("id_camera_recordinfo", info);
                    DeviceInfoFragment.this.camSettings.zoom = info.recordMode;
                    // Motion and sound record sensitivities are copied only when the camera
                    // supports them and the reply carries them.
                    if (DeviceInfoFragment.this.spec.motionDetection && DeviceInfoFragment.this.spec.motionDetection
                            && info.motionSensitivity != null) {
                        DeviceInfoFragment.this.camSettings.motionRecord = Integer.valueOf(info.motionSensitivity);
                    }
                    if (DeviceInfoFragment.this.spec.soundDetection) {
                        boolean soundSupported = DeviceInfoFragment.this.spec.soundDetection;
                        if (info.soundSensitivity != null & soundSupported) {
                            DeviceInfoFragment.this.camSettings.soundRecord = Integer.valueOf(info.soundSensitivity);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.error("DeviceInfoFragment", "getSDcardRecordInfo", e1.getMessage());
                }
            }
        }
    };

    ResultListener sdRecordingListener = new ResultListener() {
        @Override
        public final void onResult(HttpResult result) {
            // Only a 200 reply with data unlocks the storage row; otherwise it keeps its spinner.
            if (DeviceInfoFragment.this.getActivity() != null && DeviceInfoFragment.this.isAdded() && result != null
                    && result.resultCode == 200 && result.data != null) {
                DeviceInfoFragment.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // The "enable" value counts as on when it is "1", compared without
                            // case; a missing key throws into the catch, which only logs.
                            boolean enabled = ((String) ((Map) result.data).get("enable")).equalsIgnoreCase("1");
                            storageLayout.setVisibility(View.VISIBLE);
                            storageLayout.setClickable(true);
                            storageProgress.setVisibility(View.GONE);
                            storageInfoLayout.setVisibility(View.VISIBLE);
                            storageArrow.setVisibility(View.VISIBLE);
                            storageTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.black));
                            storageText.setText(enabled
                                    ? getString(com.drarano.omna.R.string.item_on)
                                    : getString(com.drarano.omna.R.string.item_off));
                        } catch (Exception e1) {
                            Logger.error("DeviceInfoFragment", "getSDRecording", "get SDRecording fail");
                        }
                    }
                });
            }
        }
    };

    DeviceManager.DeviceListener deviceResponseListener = new DeviceManager.DeviceListener() {
        @Override
        public final void onDeviceResponse(DeviceSession session, String id, DeviceSession.EventType type, Object data,
                boolean isFinal) {
            // Any cast or lookup that fails throws into the outer catch, so a bad entry stops
            // processing of the rest of that reply.
            try {
                Logger.debug("DeviceInfoFragment", "onDevRsp", "Dev id = " + id + ", Type = " + type.name());
                // Only data responses are read; other event types are only logged.
                if (type == DeviceSession.EventType.TYPE_DATA_RSP) {
                    HashMap map;
                    if (data instanceof HashMap) {
                        map = (HashMap) data;
                    } else {
                        map = null;
                    }
                    if (map != null) {
                        String command = (String) map.get("command");
                        // Every command branch also checks that the reply's id is this device's
                        // number, since deviceManager delivers replies for all devices.
                        if (command.compareToIgnoreCase("get_setting") == 0) {
                            if (DeviceInfoFragment.this.deviceData.solsalixNo.equals(id)) {
                                int code = (Integer) map.get("code");
                                // The response may carry the Wi-Fi passphrase, so only the result code is logged.
                                Logger.debug("DeviceInfoFragment", "onDevRsp.get_setting rsp=", "code=" + code);
                                if (code == 0) {
                                    for (HashMap setting : (ArrayList<HashMap>) map.get("setting")) {
                                        int settingType = (Integer) setting.get("type");
                                        Map metadata;
                                        // A setting without metadata gets an empty map, so the
                                        // lookups below return null instead of failing on the map.
                                        if (setting.get("metadata") != null) {
                                            metadata = (HashMap) setting.get("metadata");
                                        } else {
                                            metadata = Collections.emptyMap();
                                        }
                                        switch (settingType) {
                                            // Type 21 carries the snapshot picture, decoded into a
                                            // bitmap under id_camera_thumnail; if the motion reply
                                            // came first, the motion row unlocks now.
                                            case 21: {
                                                DeviceInfoFragment.this.thumbnailReady = true;
                                                DeviceInfoFragment.this.putValue("id_camera_thumnail",
                                                        DeviceUtils.decodeBitmap((String) metadata.get("picture")));
                                                if (DeviceInfoFragment.this.motionReady) {
                                                    DeviceInfoFragment.this.motionInfoLayout.setVisibility(View.VISIBLE);
                                                    DeviceInfoFragment.this.motionProgress.setVisibility(View.GONE);
                                                    DeviceInfoFragment.this.motionTitle.setTextColor(Color.BLACK);
                                                    DeviceInfoFragment.this.motionLayout.setClickable(true);
                                                    DeviceInfoFragment.this.motionArrow.setVisibility(View.VISIBLE);
                                                }
                                                continue;
                                            }
                                            // Type 27 is the motion setting; its mask and value
                                            // become motionSettings for the non-CGI motion page.
                                            case 27: {
                                                Map values = metadata;
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            try {
                                                                if (code != 0) {
                                                                    motionText.setText("");
                                                                    motionLayout.setClickable(false);
                                                                    motionArrow.setVisibility(View.GONE);
                                                                } else {
                                                                    motionReady = true;
                                                                    ((Integer) values.get("value")).intValue();
                                                                    motionSettings = new HashMap<>();
                                                                    motionSettings.put("mask", values.get("mask"));
                                                                    motionSettings.put("value", values.get("value"));
                                                                    // The row unlocks here only if the thumbnail has
                                                                    // already arrived; otherwise the type-21 branch
                                                                    // unlocks it.
                                                                    if (thumbnailReady) {
                                                                        motionInfoLayout.setVisibility(View.VISIBLE);
                                                                        motionProgress.setVisibility(View.GONE);
                                                                        motionTitle.setTextColor(Color.BLACK);
                                                                        motionLayout.setClickable(true);
                                                                        motionArrow.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            // Type 28 unlocks the sound row; no value is read from
                                            // it.
                                            case 28: {
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            try {
                                                                soundProgress.setVisibility(View.GONE);
                                                                soundInfoLayout.setVisibility(View.VISIBLE);
                                                                if (code != 0) {
                                                                    soundText.setText("");
                                                                    soundArrow.setVisibility(View.GONE);
                                                                    soundLayout.setClickable(false);
                                                                } else {
                                                                    soundTitle.setTextColor(Color.BLACK);
                                                                    soundLayout.setClickable(true);
                                                                    soundArrow.setVisibility(View.VISIBLE);
                                                                }
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            // Type 29 is the night mode: 0 off, 1 on, 2 auto.
                                            // Other values unlock the row but leave the text
                                            // unchanged.
                                            case 29: {
                                                Map values = metadata;
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            try {
                                                                nightVisionInfoLayout.setVisibility(View.VISIBLE);
                                                                nightVisionProgress.setVisibility(View.GONE);
                                                                if (code != 0) {
                                                                    nightVisionText.setText("");
                                                                    nightVisionLayout.setClickable(false);
                                                                    nightVisionArrow.setVisibility(View.GONE);
                                                                } else {
                                                                    int mode = (Integer) values.get("value");
                                                                    nightVisionTitle.setTextColor(Color.BLACK);
                                                                    nightVisionLayout.setClickable(true);
                                                                    nightVisionArrow.setVisibility(View.VISIBLE);
                                                                    nightVisionMode = mode;
                                                                    if (mode == 0) {
                                                                        nightVisionText.setText(com.drarano.omna.R.string.item_off);
                                                                    } else if (mode == 1) {
                                                                        nightVisionText.setText(com.drarano.omna.R.string.item_on);
                                                                    } else if (mode == 2) {
                                                                        nightVisionText.setText(com.drarano.omna.R.string.item_auto);
                                                                    }
                                                                }
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            // Type 30 is the speaker; any non-zero value shows the
                                            // switch on.
                                            case 30: {
                                                Map values = metadata;
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            try {
                                                                if (code != 0) {
                                                                    audioSwitch.setEnabled(false);
                                                                } else {
                                                                    audioSwitch.setEnabled(true);
                                                                    audioTitle.setTextColor(getResources()
                                                                            .getColor(com.drarano.omna.R.color.black));
                                                                    if (((Integer) values.get("value")).intValue() != 0) {
                                                                        audioSwitch.setChecked(true);
                                                                    } else {
                                                                        audioSwitch.setChecked(false);
                                                                    }
                                                                }
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            // Type 273 is the upgrade time. Its "HH:mm" value is
                                            // shown as an hour label (for example "14:00" becomes
                                            // "2 PM") and kept in firmwareTimes.
                                            case 273: {
                                                Map values = metadata;
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            try {
                                                                if (code == 0) {
                                                                    upgradeTimeText.setText(DeviceInfoFragment.formatHour((String) values.get("value")));
                                                                    firmwareTimes.put(upgradeTimeKey, values.get("value"));
                                                                    upgradeTimeLoaded = true;
                                                                    // The gen-2 row unlocks in whichever of the 273 and
                                                                    // 274 branches runs second.
                                                                    if (remindTimeLoaded) {
                                                                        upgradeLayoutGen2.setClickable(true);
                                                                        upgradeTimeTitle.setTextColor(getResources()
                                                                                .getColor(com.drarano.omna.R.color.black));
                                                                        firmwareGen2Layout.setVisibility(View.VISIBLE);
                                                                        firmwareGen2Progress.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            // Type 274 is the remind time; it is stored but not
                                            // shown.
                                            case 274: {
                                                Map values = metadata;
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            firmwareTimes.put(remindTimeKey, values.get("value"));
                                                            remindTimeLoaded = true;
                                                            if (upgradeTimeLoaded) {
                                                                upgradeLayoutGen2.setClickable(true);
                                                                upgradeTimeTitle.setTextColor(getResources()
                                                                        .getColor(com.drarano.omna.R.color.black));
                                                                firmwareGen2Layout.setVisibility(View.VISIBLE);
                                                                firmwareGen2Progress.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            // Type 288 shows the SSID; String.valueOf turns a
                                            // missing ssid into "null", which is shown as empty.
                                            case 288: {
                                                Map values = metadata;
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            try {
                                                                if (code != 0) {
                                                                    networkInfoText.setText("");
                                                                    networkTitle.setTextColor(getResources()
                                                                            .getColor(com.drarano.omna.R.color.black));
                                                                    networkProgress.setVisibility(View.GONE);
                                                                    networkInfoLayout.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    String ssid = String.valueOf(values.get("ssid"));
                                                                    networkInfoText.setText(ssid.equals("null") ? "" : ssid);
                                                                    networkLayout.setClickable(true);
                                                                    networkTitle.setTextColor(getResources()
                                                                            .getColor(com.drarano.omna.R.color.black));
                                                                    networkProgress.setVisibility(View.GONE);
                                                                    networkInfoLayout.setVisibility(View.VISIBLE);
                                                                    networkArrow.setVisibility(View.VISIBLE);
                                                                }
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            case 290: {
                                                Map values = metadata;
                                                DeviceInfoFragment.this.handler.post(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        if (getActivity() != null) {
                                                            try {
                                                                if (code != 0) {
                                                                    networkInfoText.setText("");
                                                                    networkTitle.setTextColor(getResources()
                                                                            .getColor(com.drarano.omna.R.color.black));
                                                                    networkProgress.setVisibility(View.GONE);
                                                                    networkInfoLayout.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    // A fresh PolicyEventInfo replaces the previous one on
                                                                    // every successful type-290 response. The network
                                                                    // page later copies it as its "original" to detect
                                                                    // edits, so it must be complete before the row is
                                                                    // clicked.
                                                                    wifiSetting = new PolicyEventInfo();
                                                                    String ssid = String.valueOf(values.get("ssid"));
                                                                    networkInfoText.setText(ssid.equals("null") ? "" : ssid);
                                                                    networkLayout.setClickable(true);
                                                                    networkTitle.setTextColor(getResources()
                                                                            .getColor(com.drarano.omna.R.color.black));
                                                                    networkProgress.setVisibility(View.GONE);
                                                                    networkInfoLayout.setVisibility(View.VISIBLE);
                                                                    networkArrow.setVisibility(View.VISIBLE);
                                                                    // The reply's mode, auth, encryption, passphrase and
                                                                    // enable_state go into PolicyEventInfo's index,
                                                                    // count, level, text and code fields.
                                                                    wifiSetting.title = String.valueOf(values.get("ssid"));
                                                                    wifiSetting.index = (Integer) values.get("mode");
                                                                    wifiSetting.count = (Integer) values.get("auth");
                                                                    wifiSetting.level = (Integer) values.get("encryption");
                                                                    wifiSetting.text = String.valueOf(values.get("passphrase"));
                                                                    wifiSetting.code = (Integer) values.get("enable_state");
                                                                }
                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                continue;
                                            }
                                            default:
                                                continue;
                                        }
                                    }
                                }
                            }
                        } else if (command.compareToIgnoreCase("set_setting") == 0) {
                            if (DeviceInfoFragment.this.deviceData.solsalixNo.equals(id)) {
                                ((Integer) map.get("code")).intValue();
                                Logger.debug("DeviceInfoFragment", "onDevRsp.set_setting rsp=", map.toString());
                                ArrayList list = (ArrayList) map.get("setting");
                                if (list != null) {
                                    // Only the first setting of the reply is read.
                                    HashMap setting = (HashMap) list.get(0);
                                    int settingType = (Integer) setting.get("type");
                                    HashMap metadata;
                                    if (setting.get("metadata") != null) {
                                        metadata = (HashMap) setting.get("metadata");
                                    } else {
                                        metadata = new HashMap<>();
                                    }
                                    switch (settingType) {
                                        // Same handling as a type-21 get_setting reply: store the
                                        // picture and unlock motion if its setting is already in.
                                        case 21: {
                                            DeviceInfoFragment.this.thumbnailReady = true;
                                            DeviceInfoFragment.this.putValue("id_camera_thumnail",
                                                    DeviceUtils.decodeBitmap((String) metadata.get("picture")));
                                            if (DeviceInfoFragment.this.motionReady) {
                                                DeviceInfoFragment.this.motionInfoLayout.setVisibility(View.VISIBLE);
                                                DeviceInfoFragment.this.motionProgress.setVisibility(View.GONE);
                                                DeviceInfoFragment.this.motionTitle.setTextColor(Color.BLACK);
                                                DeviceInfoFragment.this.motionLayout.setClickable(true);
                                                DeviceInfoFragment.this.motionArrow.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        }
                                        case 30: {
                                            HashMap values = metadata;
                                            DeviceInfoFragment.this.handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    if (getActivity() != null) {
                                                        try {
                                                            // The progress shown by the audio toggle closes
                                                            // here, and the switch shows the value the device
                                                            // confirmed.
                                                            dismissProgress();
                                                            if (((Integer) values.get("value")).intValue() != 0) {
                                                                audioSwitch.setChecked(true);
                                                            } else {
                                                                audioSwitch.setChecked(false);
                                                            }
                                                            audioSwitch.setEnabled(true);
                                                        } catch (Exception e2) {
                                                            e2.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else if (command.compareToIgnoreCase("get_status") == 0) {
                            if (DeviceInfoFragment.this.deviceData.solsalixNo.equals(id)) {
                                int code = (Integer) map.get("code");
                                Logger.debug("DeviceInfoFragment", "onDevRsp.get_status rsp=", map.toString());
                                HashMap status = (HashMap) map.get("status");
                                if (status != null && status.get("metadata") != null) {
                                    int statusType = (Integer) status.get("type");
                                    // Only the first metadata entry of the status is read; type 7
                                    // is only logged.
                                    HashMap metadata = (HashMap) ((ArrayList) status.get("metadata")).get(0);
                                    switch (statusType) {
                                        case 7: {
                                            if (metadata != null) {
                                                Logger.debug("DeviceInfoFragment", "testSDcard", "" + metadata.get("value"));
                                            }
                                            DeviceInfoFragment.this.handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    if (getActivity() == null) {}
                                                }
                                            });
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else if (command.compareToIgnoreCase("get_service_level") == 0
                                && DeviceInfoFragment.this.deviceData.solsalixNo.equals(id)) {
                            try {
                                if (((Integer) map.get("code")).intValue() == 0) {
                                    ((Integer) map.get("stream_type")).intValue();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    Handler tunnelHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // 1001 shows the retry dialog; 1002 resets the rows, with the Boolean deciding whether
            // the spinners come back.
            switch (message.what) {
                case 1001:
                    DeviceInfoFragment.this.showRetryDialog();
                    break;
                case 1002:
                    DeviceInfoFragment.this.statusBackToDefault((Boolean) message.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The reboot prompt's "60" is replaced with "90" in onBottomRightClick; these fields hold the
     * same two values.
     */
    protected final String rebootTimeOld = "60";
    protected final int rebootTime = 90;
    /**
     * Set by doSaveReboot; while true, neither the retry nor the relay firmware dialog is created.
     */
    protected boolean isRebooting = false;

    private CompoundButton.OnCheckedChangeListener favoriteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean checked) {
            // As with audio, only user presses edit shortcuts; the setChecked calls in
            // initDeviceData do not.
            if (button.isPressed()) {
                updateShortcut(checked);
            }
        }
    };

    void showRetryDialog() {
        // Only one error dialog is shown at a time, and none during a reboot.
        if ((errorDialog == null || !errorDialog.isShowing()) && !isRebooting) {
            errorDialog = ((BaseDialogActivity) getActivity()).createPageWithExtra(getString(com.drarano.omna.R.string.pop_btn_ok),
                            getString(com.drarano.omna.R.string.setup_btn_retry),
                            getString(com.drarano.omna.R.string.error_title),
                            getString(com.drarano.omna.R.string.pop_msg_try_again), new RetryDialogListener(this));
            errorDialog.show();
        }
    }

    void setFlicker(boolean is60Hz) {
        // Flicker needs the CGI camera controller; without it only a log line is written.
        if (camController == null) {
            Logger.error("DeviceInfoFragment", "refreshFlickerStatus", "mCamController is null");
        } else {
            showProgress("");
            // The radio buttons stay disabled and the title grey until FlickerSetCallback runs.
            flickerRadioGroup.setEnabled(false);
            flicker50HzButton.setEnabled(false);
            flicker60HzButton.setEnabled(false);
            antiFlickerTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.btn_grayout));
            Map map = new HashMap<>();
            map.put(LightFrequencyController.lightFrequencyName, is60Hz ? "1" : "0");
            CameraManager controller = camController;
            FlickerSetCallback callback = new FlickerSetCallback(this);
            // The shared frequency controller is set to this camera's connection and response
            // listener before each call.
            LightFrequencyController.getInstance().setConfig(controller.requestConfig);
            LightFrequencyController.getInstance().initResult(CameraManager.operationCode21, controller.responseListener);
            LightFrequencyController frequencySetting = LightFrequencyController.getInstance();
            frequencySetting.setAntiFlicker(map, callback);
        }
    }

    void statusBackToDefault(boolean connected) {
        Logger.debug("DeviceInfoFragment", "statusBackToDefault", "start");
        // Row changes must run on the main thread, so the reset is posted.
        handler.post(new StatusResetRunnable(this, connected));
    }

    void updateShortcut(boolean add) {
        // The set from getStringSet is copied before editing, because the instance preferences
        // return must not be modified.
        HashSet set = new HashSet<>();
        set.addAll(shortcutSet);
        ArrayList list = (ArrayList) getValue2("DeviceList");
        // Adds only the first key not yet present, or removes only the first key present. Example:
        // with "A10Lamp" stored and items A10Lamp, A11Fan, adding stores "A11Fan"; removing drops
        // "A10Lamp".
        for (Iterator iterator = DeviceUtils.getShortcutItems(device, list).iterator(); iterator.hasNext();) {
            ShortcutItem item = (ShortcutItem) iterator.next();
            if (add && !set.contains(item.deviceId + item.socketIndex + item.name)) {
                set.add(item.deviceId + item.socketIndex + item.name);
                break;
            }
            if (!add && set.contains(item.deviceId + item.socketIndex + item.name)) {
                set.remove(item.deviceId + item.socketIndex + item.name);
                break;
            }
        }
        shortcutPrefs.edit().putStringSet("shortcutOMNA", set).apply();
        // The parent hears "shortcutEdit", and the main activity reloads its device list so the
        // favourites change shows.
        if (callback != null) {
            callback.onResult(this, "shortcutEdit");
        }
        ((MainActivity) rootView.getContext()).refreshDevices();
    }

    /** Converts an "HH:mm" value into a 12-hour label such as "12 AM". */
    static String formatHour(String time) {
        int twelve = 12;
        // "00:15" gives hour 0, shown as "12 AM"; "09:30" gives "9 AM"; "12:00" gives 12 - 12 = 0,
        // shown as "12 PM"; "23:45" gives "11 PM". Minutes are dropped, and a non-numeric hour
        // throws NumberFormatException.
        int hour = Integer.parseInt(time.split(":")[0]);
        return hour < 12 ? new StringBuilder().append(hour != 0 ? hour : twelve).append(" AM").toString()
                : new StringBuilder().append(hour - 12 != 0 ? hour - 12 : twelve).append(" PM").toString();
    }

    boolean prepareCameraData() {
        boolean ready = false;
        // Builds the camera detail from the store; it succeeds only when the detail exists and the
        // device is online.
        GlobalState cameraData = DeviceHelper.createDeviceDetail(getActivity(), getStore(), device);
        if (cameraData != null && device.enabled) {
            GlobalState.setScreenInfo(DeviceUtils.getScreenInfo(getActivity()));
            GlobalState.setAccentColor(DeviceUtils.getActionBarColor(getResources()));
            // The detail gets the OpenAPI helper and is stored as id_camera_data for the timezone
            // and LED pages.
            cameraData.connection = openApi;
            putValue("id_camera_data", cameraData);
            ready = true;
        } else {
            // The offline message is also shown when the
            // camera data could not be built while the device is online.
            Toast.makeText(getActivity(), getString(com.drarano.omna.R.string.device_offline), Toast.LENGTH_SHORT).show();
        }
        return ready;
    }

    void showRelayFirmwareDialog() {
        // Shares errorDialog and its guard with showRetryDialog; any button only dismisses it.
        if ((errorDialog == null || !errorDialog.isShowing()) && !isRebooting) {
            errorDialog = ((BaseDialogActivity) getActivity()).createPage(getString(com.drarano.omna.R.string.pop_btn_ok),
                            getString(com.drarano.omna.R.string.new_firmware_upgrade),
                            getString(com.drarano.omna.R.string.pop_relay_fw_msg), new RelayFirmwareDialogListener(this));
            errorDialog.show();
        }
    }

    void refreshDeviceInfo() {
        // Posted only while attached; the runnable reads firmware versions and fills the firmware
        // row.
        if (getActivity() != null) {
            handler.post(new DeviceInfoRefreshRunnable(this));
        }
    }

    /**
     * This resets the camera through the shared FactoryResetController singleton. It needs an existing
     * controller, so non-CGI devices only log. then runs on the main thread once the reset is done.
     */
    void resetDevice(Runnable then) {
        if (camController == null) {
            Logger.error("DeviceInfoFragment", "reset device", "mCamController is null");
            // Without a camera controller there is nothing to reset, so then runs at once on the
            // calling thread and the removal still completes.
            then.run();
        } else {
            CameraManager controller = camController;
            ResetDeviceCallback callback = new ResetDeviceCallback(this);
            // The shared reset controller takes this camera's connection before the call; then is
            // handed over with the callback.
            FactoryResetController.getInstance().setConfig(controller.requestConfig);
            FactoryResetController deviceReset = FactoryResetController.getInstance();
            deviceReset.reset(callback, then);
        }
    }

    @Override
    protected final int getLayoutId() {
        return com.drarano.omna.R.layout.fragment_setting_device_info;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The base class inflates the layout and sets rootView; every lookup below reads from
        // rootView.
        View view = super.onCreateView(inflater, group, bundle);
        try {
            // A progress dialog covers the page until the first reads finish or fail.
            showProgress("");
            titleText = (TextView) rootView.findViewById(com.drarano.omna.R.id.TitleTextView);
            titleText.setText(device.userName);
            devicePhoto = (CirclePhotoView) rootView.findViewById(com.drarano.omna.R.id.DevicePhotoImageView);
            devicePhoto.setOnClickListener(photoClickListener);
            devicePhoto.setCamera(true);
            nameText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtName);
            nameLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.NameLayout1);
            nameLayout.setOnClickListener(settingClickListener);
            locationText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtLocation);
            locationLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.LocationLayout);
            locationLayout.setOnClickListener(settingClickListener);
            networkInfoText = (TextView) rootView.findViewById(com.drarano.omna.R.id.NetworkInfoTextView);
            networkLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.NetworkLayout);
            networkInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlNetwork);
            networkProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadNet);
            networkTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtNetwork);
            networkArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgNetwork);
            // Rows that depend on device data start hidden or unclickable; the reply callbacks
            // show and unlock them.
            networkLayout.setVisibility(View.GONE);
            networkLayout.setOnClickListener(settingClickListener);
            networkLayout.setClickable(false);
            cameraViewLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.CameraViewLayout);
            plugApplianceLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.PlugApplianceLayout);
            gatewayLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.GateWayLayout);
            sensorManagementLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.SencorManagementLayout);
            sensorManagementLayout.setOnClickListener(settingClickListener);
            cameraText = (TextView) rootView.findViewById(com.drarano.omna.R.id.CameraTextView);
            cameraLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.CameraLayout);
            cameraLayout.setOnClickListener(settingClickListener);
            audioLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.AudioLayout);
            audioTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtAudio);
            audioSwitch = (Switch) rootView.findViewById(com.drarano.omna.R.id.AudioSwitch);
            audioSwitch.setOnCheckedChangeListener(audioCheckedListener);
            // The switch also gets a click listener, which explains the offline state when the
            // device is disabled.
            audioSwitch.setOnClickListener(offlineClickListener);
            audioLayout.setVisibility(View.GONE);
            audioSwitch.setEnabled(false);
            motionTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtMotionDetection);
            motionArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgMotion);
            motionText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtMotion);
            motionLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.MotionDetectionLayout);
            motionInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlMotionDetection);
            motionProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadMotion);
            motionLayout.setOnClickListener(settingClickListener);
            motionArrow.setVisibility(View.GONE);
            motionLayout.setClickable(false);
            soundTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtSoundDetection);
            soundArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgSound);
            soundText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtSound);
            soundLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.SoundDetectionLayout);
            soundInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlSoundDetection);
            soundProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadSound);
            soundLayout.setOnClickListener(settingClickListener);
            soundArrow.setVisibility(View.GONE);
            soundLayout.setClickable(false);
            nightVisionTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtNightVision);
            nightVisionArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgNightVision);
            nightVisionLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.NightVisionLayout);
            nightVisionText = (TextView) rootView.findViewById(com.drarano.omna.R.id.NightVisionInfoView);
            nightVisionInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlNightVision);
            nightVisionProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadNight);
            nightVisionLayout.setVisibility(View.GONE);
            nightVisionLayout.setOnClickListener(settingClickListener);
            nightVisionArrow.setVisibility(View.GONE);
            nightVisionLayout.setClickable(false);
            ptControlText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtPTC);
            ptControlLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.PTControlMethodLayout);
            ptControlLayout.setOnClickListener(settingClickListener);
            ptControlLayout.setVisibility(View.GONE);
            viewTypeImage = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgViewType);
            viewTypeArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imageViewType);
            viewTypeTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtViewType);
            viewTypeLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.ViewTypeLayout);
            viewTypeInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlViewType);
            viewTypeProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadView);
            viewTypeLayout.setOnClickListener(settingClickListener);
            viewTypeLayout.setVisibility(View.GONE);
            storageTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtStorage);
            storageLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.StorageLayout);
            storageInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlCloudStorage);
            storageProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadStorage);
            storageText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtCloudStorage);
            storageArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgStorage);
            storageLayout.setVisibility(View.GONE);
            storageArrow.setVisibility(View.GONE);
            storageTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.btn_grayout));
            storageLayout.setOnClickListener(settingClickListener);
            storageLayout.setClickable(false);
            plugSettingLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.llPlugSetting);
            passwordLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.PasswordLayout);
            passwordLayout.setOnClickListener(settingClickListener);
            passwordLayout.setVisibility(View.GONE);
            upgradeTimeText = (TextView) rootView.findViewById(com.drarano.omna.R.id.UpgradeTimeTextView);
            upgradeTimeTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtUpgradeTime);
            upgradeLayoutGen2 = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.UpgradeLayoutGen2);
            firmwareGen2Layout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.llFWgen2);
            firmwareGen2Progress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbFWgen2);
            upgradeLayoutGen2.setOnClickListener(settingClickListener);
            upgradeLayoutGen2.setClickable(false);
            deviceIdLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.DeviceIDLayout);
            deviceIdText = (TextView) rootView.findViewById(com.drarano.omna.R.id.DeviceIdTextView);
            versionLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.VersionLayout);
            currentVersionText = (TextView) rootView.findViewById(com.drarano.omna.R.id.CurrentVersionTextView);
            routerLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.RouterLayout);
            routerWifiLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.router_wifi_layout);
            routerRemoteLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.router_remote_layout);
            routerEventLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.router_event_layout);
            routerRemoteText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txt_router_remote);
            routerWifiLayout.setOnClickListener(settingClickListener);
            routerRemoteLayout.setOnClickListener(settingClickListener);
            routerEventLayout.setOnClickListener(settingClickListener);
            upgradeLayoutGen2.setVisibility(View.GONE);
            deviceIdLayout.setVisibility(View.GONE);
            versionLayout.setVisibility(View.GONE);
            firmwareArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgFirmware);
            firmwareText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtFirmware);
            firmwareUpgradeLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.FirmwareUpgradeLayout);
            firmwareUpgradeLayout.setOnClickListener(settingClickListener);
            firmwareUpgradeLayout.setClickable(false);
            firmwareUpgradeTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtFirmwareUpgrade);
            firmwareUpgradeInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlFirmwareUpgrade);
            firmwareUpgradeProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadFirmwareUpgrade);
            deviceIdInfoLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.DeviceIdLayout);
            deviceIdInfoText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtDevice);
            currentVersionLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.CurrentVersionLayout);
            currentVersionInfoText = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtCurrent);
            firmwareUpgradeLayout.setVisibility(View.GONE);
            deviceIdInfoLayout.setVisibility(View.GONE);
            currentVersionLayout.setVisibility(View.GONE);
            favoriteSwitch = (Switch) rootView.findViewById(com.drarano.omna.R.id.FavoriteSwitch);
            favoriteSwitch.setOnCheckedChangeListener(favoriteListener);
            timeZoneLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.TimeZoneLayout);
            timeZoneInfoLayout = (RelativeLayout) rootView.findViewById(com.drarano.omna.R.id.rlTimeZone);
            timeZoneTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtTimeZone);
            timeZoneText = (TextView) rootView.findViewById(com.drarano.omna.R.id.TimeZoneInfoView);
            timeZoneProgress = (ProgressBar) rootView.findViewById(com.drarano.omna.R.id.pbLoadTimeZone);
            timeZoneArrow = (ImageView) rootView.findViewById(com.drarano.omna.R.id.imgTimeZone);
            timeZoneLayout.setOnClickListener(settingClickListener);
            timeZoneLayout.setClickable(false);
            ledLayout = (LinearLayout) rootView.findViewById(com.drarano.omna.R.id.LEDLayout);
            ledLayout.setOnClickListener(settingClickListener);
            flickerRadioGroup = (RadioGroup) rootView.findViewById(com.drarano.omna.R.id.flicker_radio_group);
            flickerRadioGroup.setEnabled(false);
            flicker50HzButton = (RadioButton) rootView.findViewById(com.drarano.omna.R.id.flicker_50hz);
            flicker60HzButton = (RadioButton) rootView.findViewById(com.drarano.omna.R.id.flicker_60hz);
            antiFlickerTitle = (TextView) rootView.findViewById(com.drarano.omna.R.id.txtAntiFlicker);
            antiFlickerTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.btn_grayout));
            flicker50HzButton.setOnClickListener(settingClickListener);
            flicker60HzButton.setOnClickListener(settingClickListener);
            flicker50HzButton.setEnabled(false);
            flicker60HzButton.setEnabled(false);
            // Spinners appear only for an online device being loaded; skipLoading leaves them
            // hidden because no reads are sent.
            if (device.enabled) {
                if (!skipLoading) {
                    soundProgress.setVisibility(View.VISIBLE);
                    motionProgress.setVisibility(View.VISIBLE);
                    nightVisionProgress.setVisibility(View.VISIBLE);
                    viewTypeProgress.setVisibility(View.VISIBLE);
                    networkProgress.setVisibility(View.VISIBLE);
                    storageProgress.setVisibility(View.VISIBLE);
                    timeZoneProgress.setVisibility(View.VISIBLE);
                }
                if (!isCgiDevice) {
                    firmwareGen2Progress.setVisibility(View.VISIBLE);
                } else {
                    // initDeviceData, called at the end, makes the firmware row unclickable again
                    // until its refresh runnable has run.
                    firmwareUpgradeLayout.setClickable(true);
                }
            }
            defaultPhotoRes = DeviceUtils.getDeviceIconRes(device.model);
            devicePhoto.setImageResource(defaultPhotoRes);
            removeButton = (Button) rootView.findViewById(com.drarano.omna.R.id.btnRemove);
            removeButton.setOnClickListener(new RemoveDeviceClickListener(this));
            // Everything that needs the device list, spec and connections happens in
            // initDeviceData, which the retry button and a returning child page also call.
            initDeviceData();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return view;
    }

    public final void setSkipLoading(boolean skipLoading) {
        this.skipLoading = skipLoading;
    }

    private void requestSettings(DeviceSession session, String id) {
        // Requests go out only when the session exists and the device has at least one group; the
        // first group's ids are the status types to query.
        List<Group> groups = device.groups;
        if (session != null && groups != null && groups.size() != 0) {
            List<Integer> statusTypes = groups.get(0).deviceIds;
            // The firmware upgrade and remind times (types 273 and 274) are always requested along
            // with the capability-based types.
            settingTypes.add(Integer.valueOf(273));
            settingTypes.add(Integer.valueOf(274));
            // One get_setting request carries all collected types, and only while the session is
            // connected.
            if (session != null && session.isConnected()) {
                ArrayList<DeviceSession.Setting> list = new ArrayList<>();
                for (Integer settingType : settingTypes) {
                    DeviceSession.Setting setting = new DeviceSession.Setting();
                    setting.uid = 0;
                    setting.idx = 0;
                    setting.type = settingType;
                    setting.name = "camera";
                    list.add(setting);
                }
                if (session.isConnected()) {
                    session.getSetting(id, list);
                }
            }
            // When the motion setting is requested, a type-21 set with value 0 is also sent. Its
            // set_setting reply carries the snapshot and sets thumbnailReady, which the motion row
            // waits for.
            if (settingTypes.contains(27)) {
                ArrayList<DeviceSession.Setting> list = new ArrayList<>();
                DeviceSession.Setting setting = new DeviceSession.Setting();
                setting.uid = 0;
                setting.idx = 0;
                setting.type = 21;
                setting.name = "camera";
                setting.metadata.put("value", 0);
                list.add(setting);
                if (session != null) {
                    session.setSetting(id, list);
                }
            }
            // Storage devices get their own session from the did, and storage info is requested
            // through it.
            if (spec.supportCnvr || spec.supportSdCard || spec.supportCloudRecording) {
                storageSession = deviceManager.selectDevice(device.did);
                storageSession.requestStorageInfo(id);
            }
            // Each group status type is queried, except 5, 6, 8 and 9.
            for (Integer statusType : statusTypes) {
                if (statusType.intValue() != 5 && statusType.intValue() != 8 && statusType.intValue() != 6
                        && statusType.intValue() != 9) {
                    session.getStatus(id, 0, statusType.intValue());
                }
            }
            // The progress closes once the requests are sent, not when the replies come back.
            dismissProgress();
        }
    }

    private DeviceInfo buildDeviceData() {
        // Also refreshes deviceList, which buildRouterDevice and the shortcut lookups use.
        deviceList = (ArrayList) getStore().get("DeviceList");
        DeviceInfo data = null;
        try {
            // Returns null if the conversion throws; initDeviceData then fails at its first use of
            // deviceData and its catch stops the setup.
            data = DeviceHelper.toDeviceInfo(deviceList, device);
            data = DeviceHelper.resolveDeviceType(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return data;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The original orientation is captured only once, so later resumes do not record the
        // forced portrait as the value to restore.
        if (!orientationSaved) {
            orientation = getActivity().getRequestedOrientation();
            orientationSaved = true;
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The OpenAPI, device and plug-list listeners are re-added on every resume. onPause removes
        // all three, and opening a child screen the first two.
        if (openApi != null) {
            openApi.addListener(openApiListener);
        }
        if (deviceManager != null) {
            deviceManager.addListener(deviceResponseListener);
        }
        if (plugListLoader != null) {
            plugListLoader.deviceManager.addListener(plugListLoader);
        }
        // Lets FirmwareCheckCallback refresh the firmware row while the page is resumed.
        needConnect = false;
    }

    private void refreshRemoteAccess() {
        // The remote-access label reads "on" only when VALUE_1 is the string "true", compared
        // without case.
        if (RouterSettings.getInstance().getToggleValue(RouterSettings.ToggleOption.VALUE_1).equalsIgnoreCase("true")) {
            routerRemoteText.setText(getResources().getString(com.drarano.omna.R.string.on_upper));
        } else {
            routerRemoteText.setText(getResources().getString(com.drarano.omna.R.string.off_upper));
        }
    }

    private void connectRouter(TunnelManager.RelayInfo info) {
        // Bit 2 of the router's capabilities picks HTTPS. Example: capabilities 3 uses HTTPS and 1
        // uses HTTP.
        int useHttps = (routerDevice.capabilities & 2) != 0 ? 1 : 0;
        routerController = new RouterController(getActivity(), device.codes, "admin", routerDevice.getPassword(),
                routerDevice.getModelName());
        ConnectionConfig connectionInfo = new ConnectionConfig();
        // Host and the two ports come from the tunnel's relay info: port 1 for HTTP, port 2 for
        // HTTPS.
        connectionInfo.host = info.ip;
        connectionInfo.port = info.getPort(1);
        connectionInfo.sslPort = info.getPort(2);
        connectionInfo.username = "admin";
        connectionInfo.password = routerDevice.getPassword();
        connectionInfo.mode = useHttps != 0 ? ConnectionConfig.ProtocolMode.HTTPS : ConnectionConfig.ProtocolMode.HTTP;
        connectionInfo.timeout = 30000;
        routerController.setConfig(connectionInfo);
        // Stored as id_router_ctrl in the shared store.
        putValue("id_router_ctrl", routerController);
        // the router's firmware (HNAP) is checked over the same connection; its row shows then
        checkFirmwareUpgrade(connectionInfo);
        // Router events then reach routerHandler, which flips routerConnected on CONNECT_SUCCESS.
        routerController.handler = routerHandler;
        // Pending edits are cleared before loading, so the apply bar only reflects changes made on
        // this visit.
        RouterSettings.getInstance().clearChanges();
        // Demo mode leaves the router unread, so routerConnected stays false and the router rows
        // show the retry dialog.
        if (!ConfigManager.isDemoMode()) {
            routerController.getAllSettingsOfRouter();
        }
    }

    /**
     * This builds a router profile from the entry, taking solsalixId from the device list. It
     * returns null when the list is missing or empty, or holds no entry for the router.
     */
    private DeviceSpec buildRouterDevice(SyncRequest entry) {
        DeviceSpec profile = null;
        if (deviceList != null && !deviceList.isEmpty()) {
            DeviceEntry2 item = null;
            for (int i1 = 0; i1 < deviceList.size(); i1++) {
                // The router's entry is found by matching solsalixNo to the entry's userId; only
                // the first match is used.
                if (deviceList.get(i1).solsalixNo.equals(entry.userId)) {
                    item = deviceList.get(i1);
                    break;
                }
            }
            if (item != null) {
                profile = new DeviceSpec();
                profile.setName(entry.userName);
                profile.password = entry.password;
                profile.deviceType = entry.model;
                profile.deviceId = entry.userId;
                profile.deviceId = entry.userId;
                // The MAC below is upper-cased with colons removed, for example
                // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
                profile.solsalixNo = item.solsalixNo;
                // the MAC the tunnel's LAN probe compares with the router's own (as the live view names a camera's tunnel)
                profile.mac = item.mac.replace(":", "").toUpperCase();
                profile.localHost = entry.localIp;
                profile.serverPort = Integer.valueOf(entry.servicePort);
                profile.serverPort = Integer.valueOf(entry.servicePort);
                profile.setIp(entry.ip);
                profile.httpPort = Integer.valueOf(entry.httpPort);
                profile.httpPort = Integer.valueOf(entry.httpPort);
                profile.regionCode = entry.region;
                profile.hardwareVersion = entry.hardwareVersion;
                profile.online = entry.enabled;
                profile.tunnelKey = entry.privateKey;
                profile.firmwareVersion = entry.currentFwVersion;
                profile.modelName = entry.productName;
                // The ROUTER status sets this profile apart from camera profiles.
                profile.status = DeviceSpec.CameraStatus.ROUTER;
            }
            return profile;
        }
        return profile;
    }

    @Override
    public final void onDestroy() {
        // Removes the captured and cropped images from the photo directory; a failed listing
        // leaves names null and throws into the catch.
        File file = new File(getPhotoDir());
        if (file.exists()) {
            try {
                String[] names = file.list();
                for (int i1 = 0; i1 < names.length; i1++) {
                    new File(file, names[i1]).delete();
                }
                file.delete();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (tunnelManager != null) {
            // A page opened from the bubble leaves the camera tunnel to its opener; the router
            // tunnel is always dropped.
            if (!fromBubble) {
                tunnelManager.removeTunnel(Integer.valueOf(deviceData.deviceId));
            }
            if (routerDevice != null) {
                tunnelManager.removeTunnel(Integer.valueOf(routerDevice.deviceId));
            }
            tunnelManager.removeListener(this);
        }
        // Posted row updates are discarded so none run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        // Restores the orientation saved on the first resume.
        getActivity().setRequestedOrientation(orientation);
        close();
        super.onDestroy();
    }

    private void close() {
        // Shared by onPause and onDestroy: it detaches from tunnel events, drops queued router
        // events and closes any progress.
        try {
            if (tunnelManager != null) {
                tunnelManager.removeListener(this);
            }
            routerHandler.removeCallbacksAndMessages(null);
            dismissProgress();
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.error("DeviceInfoFragment", "close", e1.getMessage());
        }
    }

    protected final void initDeviceData() {
        try {
            // Clears the auto-update value from any earlier device, so the firmware page does not
            // see stale data before DeviceSettingsCallback stores a new one.
            putValue("id_firmware_auto_upgread", null);
            SyncRequest entry = this.device;
            ArrayList list = (ArrayList) getStore().get("DeviceList");
            boolean cgi;
            // The labeled block sets cgi from the first DeviceEntry2 whose number matches; falling
            // out of the loop leaves it false.
            lookup: {
                if (list != null) {
                    for (int i1 = 0; i1 < list.size(); i1++) {
                        DeviceEntry2 item = (DeviceEntry2) list.get(i1);
                        if (item.solsalixNo.equals(entry.userId)) {
                            cgi = item.generation == 1;
                            break lookup;
                        }
                    }
                }
                cgi = false;
            }
            isCgiDevice = cgi;
            // deviceData is rebuilt on every call, so retry and returning child pages see fresh
            // list data.
            deviceData = buildDeviceData();
            if (isCgiDevice) {
                firmwareUpgradeLayout.setVisibility(View.VISIBLE);
            }
            openApi = (OpenApiHelper) getStore().get("OpenApiCtrl");
            openApi.addListener(openApiListener);
            // Every capability check below uses this spec.
            spec = deviceData.primarySettings;
            if (deviceData.useStateSettings) {
                spec = deviceData.state;
            }
            if (deviceData.status == DeviceSpec.CameraStatus.CAMERA) {
                // Camera-status devices always ask for the speaker setting (type 30).
                settingTypes.add(Integer.valueOf(30));
            }
            if (!spec.motionDetection && !spec.pir) {
                motionLayout.setVisibility(View.GONE);
            } else {
                motionLayout.setVisibility(View.VISIBLE);
                settingTypes.add(Integer.valueOf(27));
                // Non-CGI devices, and CGI devices with stored device info, show a plain motion
                // title with no on/off value, since their motion page is the setting page.
                if (isCgiDevice && DeviceHelper.hasDeviceInfo(getStore(), Integer.parseInt(deviceData.solsalixNo)) || !isCgiDevice) {
                    motionTitle.setText(getString(com.drarano.omna.R.string.motion_setting));
                    motionText.setVisibility(View.GONE);
                }
            }
            // Sound detection (type 28) is requested only for CGI cameras without stored device
            // info.
            if (spec.soundDetection && isCgiDevice && !DeviceHelper.hasDeviceInfo(getStore(), Integer.parseInt(deviceData.solsalixNo))) {
                settingTypes.add(Integer.valueOf(28));
            }
            if (spec.nightMode) {
                nightVisionLayout.setVisibility(View.VISIBLE);
                settingTypes.add(Integer.valueOf(29));
            }
            if (spec.fisheye) {
                viewTypeLayout.setVisibility(View.VISIBLE);
            }
            if (spec.speaker) {
                audioLayout.setVisibility(View.VISIBLE);
            }
            // Devices without the Wi-Fi settings flag that are not cameras ask for the simple
            // Wi-Fi type 288, and only if they support Wi-Fi or AP mode; all others ask for the
            // full Wi-Fi type 290.
            if (!spec.wifiSettings && deviceData.status != DeviceSpec.CameraStatus.CAMERA) {
                if (spec.supportsWifi || spec.wifiAp) {
                    settingTypes.add(Integer.valueOf(288));
                    // An offline device's network row is made clickable, so a tap leads to the
                    // recovery dialog of the setup branch.
                    if (!this.device.enabled) {
                        networkLayout.setClickable(true);
                    }
                }
            } else {
                settingTypes.add(Integer.valueOf(290));
            }
            if (spec.supportSdCard) {
                storageLayout.setVisibility(View.VISIBLE);
                settingTypes.add(Integer.valueOf(32));
            }
            if (spec.supportCloudRecording || spec.supportCnvr) {
                // The reply comes back to openApiListener as request 1605.
                openApi.getRecordPlans(true, Integer.valueOf(1605));
            }
            photoManager = (PhotoManager) getStore().get("id_photo_manger");
            camPrefs = getActivity().getSharedPreferences("CAMDATA", 0);
            arrowMode = camPrefs.getBoolean("arrowmode", false);
            RouteInfo account = (RouteInfo) getValue2("AccountData");
            shortcutPrefs = getActivity().getSharedPreferences(account.userId, 0);
            shortcutSet = shortcutPrefs.getStringSet("shortcutOMNA", new HashSet<>());
            // Every item sets the switch, so the last item decides it. Example: items A10Lamp
            // (stored) then A11Fan (not stored) leave the switch off.
            for (ShortcutItem item : DeviceUtils.getShortcutItems(this.device, deviceList)) {
                if (shortcutSet.contains(item.deviceId + item.socketIndex + item.name)) {
                    favoriteSwitch.setChecked(true);
                    continue;
                }
                favoriteSwitch.setChecked(false);
            }
            deviceInfoList = (ArrayList) getStore().get("DeviceInfoFragment");
            if (isCgiDevice) {
                tunnelManager = (TunnelManager) getStore().get("id_tunnel_ctrl");
                // A CGI tunnel is used only when the spec has at least one feature read over it;
                // otherwise no camera reads happen.
                if ((spec.fisheye || spec.nightMode || spec.motionDetection || spec.soundDetection || spec.supportsWifi
                        || spec.ptz) && tunnelManager != null) {
                    tunnelManager.addListener(this);
                    // An existing tunnel is reused: its address, ports and service flags are
                    // copied into deviceData, and the tunnel state sets the connection type, with
                    // anything other than local or remote counted as relay.
                    if (tunnelManager.getTunnel(Integer.valueOf(deviceData.deviceId)) != null) {
                        TunnelManager.RelayInfo info = tunnelManager.getRelay(Integer.valueOf(deviceData.deviceId));
                        if (info != null) {
                            Logger.debug("DeviceInfoFragment", "TunnelMgr", "tunnel found!");
                            deviceData.setIp(info.ip);
                            deviceData.httpPort = info.getPort(1);
                            deviceData.securePort = info.getPort(2);
                            deviceData.streamPort = info.getSecondPort(1);
                            deviceData.capabilities = info.serviceFlags;
                            TunnelWorker.TunnelState route = info.getState();
                            if (route == TunnelWorker.TunnelState.LOCAL) {
                                deviceData.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
                            } else if (route == TunnelWorker.TunnelState.REMOTE) {
                                deviceData.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
                            } else {
                                deviceData.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
                            }
                            connectCamera();
                        }
                    } else if (this.device.enabled && !skipLoading) {
                        DeviceInfo data = buildDeviceData();
                        ServerConfig tunnelDevice = new ServerConfig();
                        tunnelDevice.deviceId = data.solsalixNo;
                        tunnelDevice.sessionId = Integer.valueOf(data.deviceId);
                        tunnelDevice.displayName = data.tunnelKey;
                        tunnelDevice.region = data.region;
                        tunnelDevice.setServerName(data.getLocalHost());
                        tunnelDevice.setUrl(data.ipAddress);
                        tunnelDevice.setPassword(data.getName());
                        tunnelDevice.setHost(data.ipAddress);
                        tunnelDevice.setToken(data.getPassword());
                        tunnelManager.openTunnel(tunnelDevice);
                    }
                    dismissProgress();
                }
            } else {
                deviceManager = (DeviceManager) getStore().get("devmgr");
                String id = deviceData.solsalixNo;
                // Non-CGI replies come through deviceResponseListener on the shared device
                // manager.
                deviceManager.addListener(deviceResponseListener);
                List<ShortcutItem> items = DeviceUtils.getShortcutItems(this.device, deviceList);
                // The session and its reads start only for an online device when loading is not
                // skipped.
                if (deviceManager != null && this.device.enabled && !skipLoading) {
                    deviceSession = deviceManager.getDevice(id, this.device.did);
                    requestSettings(deviceSession, id);
                }
                if (LiteConfig.isPlug(this.device.model)) {
                    // Plugs with several sockets get a per-socket list; a single-socket plug hides
                    // that section.
                    if (items.size() > 1) {
                        plugListLoader = new SettingPlugAdapter(rootView.getContext(), this.device, new PlugListCallback(this));
                        plugListLoader.loadPhotos();
                    } else {
                        this.plugApplianceLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Routers and plugs share the DEVICE category, so the catalogue tells them apart.
            deviceCategory = DialogHelper.getCategory(this.device.model);
            if (deviceCategory == AppConstants.CategoryKind.CAMERA) {
                cameraViewLayout.setVisibility(View.VISIBLE);
            } else if (LiteConfig.getValue("Device.Gateway." + this.device.model) != null) {
                gatewayLayout.setVisibility(View.VISIBLE);
            } else if (LiteConfig.isPlug(this.device.model)) {
                this.plugApplianceLayout.setVisibility(View.VISIBLE);
            } else if (LiteConfig.isRouter(this.device.model)) {
                // The firmware upgrade row is hidden for routers as for sensors.
                routerDevice = buildRouterDevice(this.device);
                routerLayout.setVisibility(View.VISIBLE);
                firmwareUpgradeLayout.setVisibility(View.GONE);
            } else if (deviceCategory == AppConstants.CategoryKind.SENSOR) {
                firmwareUpgradeLayout.setVisibility(View.GONE);
            }
            // Loads the current photo from the cache or the service without refreshing the photo
            // list.
            loadPhoto(getPhotoId(), false);
            // Stays unclickable until DeviceInfoRefreshRunnable has checked the versions.
            firmwareUpgradeLayout.setClickable(false);
            nameText.setText(camSettings.label);
            // This assignment is the one that stays, so the row shows the device's userName.
            nameText.setText(this.device.userName);
            currentVersionText.setText(this.device.currentFwVersion);
            currentVersionInfoText.setText(this.device.currentFwVersion);
            deviceIdText.setText(this.device.userId);
            deviceIdInfoText.setText(this.device.userId);
            Boolean arrow = camPrefs.getBoolean("arrowmode", false);
            // Reads the pan/tilt preference: click mode when arrowmode is true, swipe mode
            // otherwise.
            ptControlText.setText(arrow.booleanValue() ? getString(com.drarano.omna.R.string.item_click)
                    : getString(com.drarano.omna.R.string.item_swipe));
            roomType = getRoomType(this.device.userId);
            locationText.setText(roomType);
            if (LiteConfig.isRouter(this.device.model)) {
                // The flag is set and consumed at once, so this block runs on every call of
                // initDeviceData for a router.
                needConnect = true;
                RouterSettings.getInstance().context = getActivity();
                if (needConnect) {
                    needConnect = false;
                    // An already connected router only refreshes its remote label.
                    if (!routerConnected) {
                        if (routerDevice == null) {
                            Logger.error("DeviceInfoFragment", "connectToDevice", "get device fail");
                        } else {
                            // The router is reached through its own tunnel. If none is open yet,
                            // one is requested and onTunnelEvent connects when it reports
                            // STATE_CONNECTED.
                            tunnelManager = (TunnelManager) getStore().get("id_tunnel_ctrl");
                            TunnelManager.RelayInfo info = tunnelManager.getRelay(Integer.valueOf(routerDevice.deviceId));
                            showProgress(getActivity().getString(com.drarano.omna.R.string.loading));
                            // With no relay for the router yet, a tunnel is opened and this page
                            // listens for its events; otherwise the existing relay is used at
                            // once.
                            if (info == null) {
                                tunnelManager.addListener(this);
                                ServerConfig routerTunnel = new ServerConfig();
                                routerTunnel.deviceId = routerDevice.mac;
                                routerTunnel.sessionId = Integer.valueOf(routerDevice.deviceId);
                                routerTunnel.displayName = routerDevice.tunnelKey;
                                routerTunnel.region = routerDevice.hardwareVersion;
                                routerTunnel.setServerName(routerDevice.getLocalHost());
                                routerTunnel.setUrl(routerDevice.ipAddress);
                                routerTunnel.setPassword(routerDevice.getName());
                                routerTunnel.setHost(routerDevice.ipAddress);
                                routerTunnel.setToken(routerDevice.getPassword());
                                tunnelManager.openTunnel(routerTunnel, false, 512);
                            } else {
                                connectRouter(info);
                            }
                        }
                    } else {
                        refreshRemoteAccess();
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    protected final void loadPhoto(String photoId, boolean refresh) {
        // A refresh drops the cached file and fetches the photo list again; the 1064 reply then
        // downloads the photo.
        if (refresh) {
            photoManager.deletePhoto(photoId);
            openApi.getPhotoList(Integer.valueOf(1064));
        } else {
            downloadPhoto(photoId);
        }
    }

    protected final void downloadPhoto(String photoId) {
        photoManager.fetchFile(photoId, new PhotoManager.FileCallback() {
            @Override
            public final void onLoaded(File file, String id) {
                Logger.info("DeviceInfoFragment", "DownloadPhotoCallback", "Trace: updateDevicePhoto success.");
                // Decoding runs on a new thread because decodePhoto uses Picasso's blocking get(),
                // which must not run on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            Bitmap bitmap = BitmapUtils.toCircle(decodePhoto(file));
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        // A file that fails to decode shows the model icon and
                                        // clears hasPhoto, which also removes Delete from the
                                        // photo menu.
                                        if (bitmap != null) {
                                            devicePhoto.setImageBitmap(bitmap);
                                            hasPhoto = true;
                                        } else {
                                            devicePhoto.setImageResource(defaultPhotoRes);
                                            hasPhoto = false;
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            });
                            dismissProgress();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public final void onFailed(String id) {
                Logger.info("DeviceInfoFragment", "DownloadPhotoCallback", "Trace: updateDevicePhoto failure.");
                // On failure the default icon and hasPhoto are set directly from the callback.
                DeviceInfoFragment.this.devicePhoto.setImageResource(DeviceInfoFragment.this.defaultPhotoRes);
                DeviceInfoFragment.this.hasPhoto = false;
                DeviceInfoFragment.this.dismissProgress();
            }
        });
    }

    protected final Bitmap decodePhoto(File file) {
        // The photo is scaled to a square one grid cell wide.
        int width = (int) DisplayUtils.getCellSize(getActivity());
        int height = (int) DisplayUtils.getCellSize(getActivity());
        Bitmap bitmap = null;
        try {
            // The cached copy is dropped first, because a re-uploaded photo can be saved to the
            // same file.
            Picasso.with(getActivity()).invalidate(file);
            bitmap = Picasso.with(getActivity()).load(file).get();
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        // The config object is created once and refreshed on every call.
        if (actionBarConfig == null) {
            actionBarConfig = new BaseFragment.ActionBarConfig();
        }
        actionBarConfig.titleColor = getResources().getColor(com.drarano.omna.R.color.actionbar_text_color);
        actionBarConfig.backgroundColor = DeviceUtils.getActionBarColor(getResources());
        actionBarConfig.title = getString(com.drarano.omna.R.string.settings);
        return actionBarConfig;
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {}

    @Override
    protected final void onBottomLeftClick() {
        // In demo mode neither the reset nor the reboot prompt opens.
        if (!ConfigManager.isDemoMode()) {
            String message = getString(com.drarano.omna.R.string.resetAlert);
            resetDialog = ((BaseDialogActivity) getActivity()).createPageWithExtra(getString(com.drarano.omna.R.string.alert_button_cancel),
                            getString(com.drarano.omna.R.string.alert_button_ok), getString(com.drarano.omna.R.string.alert),
                            message, new ResetDialogListener(this));
            resetDialog.show();
        }
    }

    @Override
    protected final void onBottomRightClick() {
        if (!ConfigManager.isDemoMode()) {
            // The router reboot text is shown with its "60" changed to "90".
            String message = getString(com.drarano.omna.R.string.ROUTER_REBOOT).replace("60", "90");
            rebootDialog = ((BaseDialogActivity) getActivity()).createPageWithExtra(getString(com.drarano.omna.R.string.alert_button_cancel),
                            getString(com.drarano.omna.R.string.alert_button_ok), getString(com.drarano.omna.R.string.alert),
                            message, new RebootDialogListener(this));
            rebootDialog.show();
        }
    }

    @Override
    protected final void onLeftClick() {}

    @Override
    protected final void onRightClick() {}

    protected static File getOutputMediaFile() {
        File dir = new File(getPhotoDir());
        File mediaFile;
        // Returns null when the photo directory is missing and cannot be created; the camera menu
        // item then does nothing.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.info("DeviceInfoFragment", "getOutputMediaFile", "Trace: failed to create directory");
            mediaFile = null;
        } else {
            // Files are named IMG_ plus the time to the second with a .jpg extension, so two
            // captures in the same second share one name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            Logger.debug("DeviceInfoFragment", "getOutputMediaFile", "Trace: OutputMediaFile = " + mediaFile);
        }
        return mediaFile;
    }

    private static String getPhotoDir() {
        // The directory lives in the public Pictures folder, and onDestroy empties and removes it.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/unify/camera_photo";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album picks (101) need a data URI; without one only a log line is written.
        if (requestCode == 101) {
            new Thread() {
                @Override
                public final void run() {
                    try {
                        sleep(500L);
                        if (data != null) {
                            DeviceInfoFragment.this.updatePhoto(data);
                        } else {
                            Logger.info("DeviceInfoFragment", "onActivityResult",
                                    DeviceInfoFragment.this.getString(com.drarano.omna.R.string.error_picture));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();
        } else if (requestCode == 100) {
            new Thread() {
                @Override
                public final void run() {
                    try {
                        sleep(500L);
                        DeviceInfoFragment.this.updatePhoto(data);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();
        }
    }

    protected final void updatePhoto(Intent intent) {
        Bitmap bitmap = null;
        Uri data;
        String path;
        // An album result gives a content URI, whose "_data" column yields the file path.
        if (intent != null && intent.getData() != null) {
            data = intent.getData();
            ContentResolver contentResolver = getActivity().getContentResolver();
            String[] projection = {"_data"};
            Cursor cursor = contentResolver.query(data, projection, null, null, null);
            try {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(projection[0]));
            } finally {
                cursor.close();
            }
        } else {
            // Without a stored capture URI there is nothing to upload.
            if (photoUri == null) {
                Logger.error("DeviceInfoFragment", "updatePhoto", "Trace: Get null URI");
                return;
            }
            data = photoUri;
            path = photoPath;
        }
        try {
            // The full bitmap is loaded only to check that the image can be read; it is recycled
            // at once and the work continues from the file.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data);
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.error("DeviceInfoFragment", "updatePhoto", e1.getMessage());
        }
        if (bitmap == null) {
            Logger.error("DeviceInfoFragment", "updatePhoto", "Trace: Get null bitmap from URI");
        } else {
            bitmap.recycle();
            System.gc();
            File file = new File(path);
            try {
                // Crops and saves a square, compresses it into a new output file, and uploads it
                // under the current photo id; the reply comes back as 1063.
                if (file.exists()) {
                    Logger.info("DeviceInfoFragment", "uploadDeviceFile", "Trace: start");
                    showProgress("");
                    File scaled = saveScaledBitmap(file);
                    Logger.info("DeviceInfoFragment", "uploadDeviceFile", "Trace: uploadPhoto start");
                    String uploadPath = BitmapFileUtils.compressImageFile(scaled, getOutputMediaFile(), 2).getPath();
                    String photoId = getPhotoId();
                    openApi.uploadPhoto(photoId, "device", device.userId, uploadPath, Integer.valueOf(1063));
                } else {
                    Logger.error("DeviceInfoFragment", "uploadDeviceFile", "Trace: File doesn't existed");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.error("DeviceInfoFragment", "uploadDeviceFile", e1.getMessage());
                // A failure during preparation or upload closes the progress that was opened
                // above.
                dismissProgress();
            }
        }
    }

    private Bitmap cropBitmap(File file) {
        Bitmap bitmap = null;
        try {
            int rotation = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the pixel size without loading the image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            String absolutePath = file.getAbsolutePath();
            int targetWidth = (int) DisplayUtils.getCellSize(getActivity());
            int targetHeight = (int) DisplayUtils.getCellSize(getActivity());
            options.inDither = false;
            options.inPreferredConfig = null;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // The shorter side divided by the cell size gives the subsampling step. Example: a
            // 4000x3000 photo with a 200-pixel cell uses 3000 / 200 = 15.
            options.inSampleSize = options.outWidth < options.outHeight ? options.outWidth / targetWidth
                    : options.outHeight / targetHeight;
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFile(absolutePath, options);
            String exifPath = file.getAbsolutePath();
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            int size;
            // Center crop of the shorter side. Example: a 640x480 decode gives size 480, left 80
            // and top 0.
            if (width > height) {
                size = height;
            } else {
                size = width;
            }
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            ExifInterface exif = new ExifInterface(exifPath);
            Matrix matrix = new Matrix();
            // EXIF orientation 3, 6 and 8 rotate by 180, 90 and 270 degrees; other values leave
            // the image upright.
            switch (exif.getAttributeInt("Orientation", 0)) {
                case 3:
                    rotation = 180;
                    break;
                case 6:
                    rotation = 90;
                    break;
                case 8:
                    rotation = 270;
                    break;
                default:
                    break;
            }
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(decoded, left, top, size, size, matrix, true);
            // createBitmap can hand back the source itself, so the source is recycled only when a
            // new bitmap was made.
            if (bitmap != decoded) {
                decoded.recycle();
            }
            System.gc();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    private File saveScaledBitmap(File file) {
        File saved = null;
        try {
            Bitmap bitmap = cropBitmap(file);
            // The crop always goes to the same temp file, which each new photo overwrites.
            saved = BitmapFileUtils.saveBitmap(bitmap, getPhotoDir() + File.separator + "tempDeviceIcon.png");
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // If cropping or saving failed, the original file is returned and used uncropped.
        if (saved == null) {
            Logger.error("DeviceInfoFragment", "saveScaleBitmap", "Trace: save bitmap to file failed.");
        } else {
            file = saved;
        }
        return file;
    }

    @Override
    public final void onResult(Fragment fragment, Object result) {
        try {
            String tag = fragment.getTag();
            // Tags come from openFragment; only the three router pages and the timezone page need
            // follow-up here.
            if (!tag.equalsIgnoreCase("RouterWifiSettingFragment")
                    && !tag.equalsIgnoreCase("RouterRemoteSettingFragment")
                    && !tag.equalsIgnoreCase("RouterEventSettingFragment")) {
                if (tag.equalsIgnoreCase("CamTimezone")) {
                    // The camera timezone may have changed, so it is read again.
                    refreshTimezone();
                }
            } else if (RouterSettings.getInstance().hasChanges()) {
                Logger.debug("DeviceInfoFragment", "showApplyButton", "Trace: getSettingsChanged = true");
                BottomBarConfig bottomBar = new BottomBarConfig();
                bottomBar.type = FragmentBaseEx.BottomBarType.LEFT_RIGHT;
                bottomBar.leftText = getString(com.drarano.omna.R.string.reset);
                bottomBar.rightText = getString(com.drarano.omna.R.string.apply);
                setBottomBarConfig(bottomBar);
            } else {
                Logger.debug("DeviceInfoFragment", "showApplyButton", "Trace: getSettingsChanged = false");
                setBottomBarConfig((BottomBarConfig) null);
            }
            // "FragmentDestroy" means a child page closed: the device listener removed on opening
            // is re-added and all data is loaded again.
            if (result != null && result instanceof String && ((String) result).equals("FragmentDestroy")) {
                if (deviceManager != null) {
                    deviceManager.addListener(deviceResponseListener);
                }
                initDeviceData();
                // Leaving the setup flow turns off setup mode and keep-screen-on and clears every
                // setup key from the store.
                if (inSetupFlow) {
                    inSetupFlow = false;
                    if (deviceManager != null) {
                        deviceManager.setupMode = false;
                    }
                    ((MainActivity) getActivity()).setKeepScreenOn(false);
                    putValue("id_setup_from_device_page", null);
                    putValue("id_wizard_data", null);
                    putValue("id_qrcode_info", null);
                    putValue("id_discover_device", null);
                    putValue("id_ble_wifi_setting", null);
                    putValue("id_pincode", null);
                    putValue("id_gateway_info", null);
                    putValue("id_binding_retry", null);
                    System.gc();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes the OpenAPI, device and plug listeners; onResume adds them back.
        if (openApi != null) {
            openApi.removeListener(openApiListener);
        }
        if (deviceManager != null) {
            deviceManager.removeListener(deviceResponseListener);
        }
        if (plugListLoader != null) {
            SettingPlugAdapter loader = plugListLoader;
            loader.deviceManager.removeListener(loader);
        }
        // Stops FirmwareCheckCallback from refreshing the page while it is paused.
        needConnect = true;
        close();
    }

    protected final String getPhotoId() {
        // Empty or null when the device has no photo; a delete writes "".
        return DeviceUtils.getDeviceProperty(device, "photo_index");
    }

    private void connectCamera() {
        cameraConnInfo = new ConnectionConfig();
        int useHttpsDefault = 0;
        // State-settings devices are reached at their local address and port, always over HTTPS.
        if (deviceData.useStateSettings) {
            cameraConnInfo.host = deviceData.getLocalHost();
            cameraConnInfo.port = deviceData.getLocalPort();
            cameraConnInfo.sslPort = deviceData.securePort;
            cameraConnInfo.username = "admin";
            cameraConnInfo.password = deviceData.getPassword();
            cameraConnInfo.mode = ConnectionConfig.ProtocolMode.HTTPS;
        } else {
            // HTTPS is used only on local or remote routes whose capabilities have bit 2 set.
            // Example: LOCAL with capabilities 3 uses HTTPS, while RELAY with 3, or LOCAL with 1,
            // uses HTTP.
            int useHttps = (deviceData.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL
                    || deviceData.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE)
                    && (deviceData.capabilities & 2) != 0 ? 1 : useHttpsDefault;
            cameraConnInfo.host = deviceData.ipAddress;
            cameraConnInfo.port = deviceData.httpPort;
            cameraConnInfo.sslPort = deviceData.securePort;
            cameraConnInfo.username = "admin";
            cameraConnInfo.password = deviceData.getPassword();
            if (useHttps != 0) {
                cameraConnInfo.mode = ConnectionConfig.ProtocolMode.HTTPS;
            } else {
                cameraConnInfo.mode = ConnectionConfig.ProtocolMode.HTTP;
            }
        }
        // Controllers are cached per MAC, as the live view and the camera pages look them up, and reused across screens. A cached one is
        // re-pointed at the current connection and model rather than rebuilt.
        this.camController = HandlerRegistry.getInstance().find(deviceData.mac);
        if (this.camController == null) {
            this.camController = new CameraManager(cameraConnInfo, deviceData.cameraType);
            HandlerRegistry.getInstance().register(deviceData.mac, this.camController);
        } else {
            this.camController.setConnectionConfig(cameraConnInfo);
            this.camController.deviceModel = deviceData.cameraType;
        }
        // A reused controller is given this device's spec again.
        this.camController.cgiSettings = spec;
        CameraManager controller = this.camController;
        AudioController.getInstance().setConfig(controller.requestConfig);
        // The speaker read replies to this page's onMap, which sets and unlocks the audio switch.
        AudioController.getInstance().initResult(CameraManager.operationCode18, controller.responseListener);
        AudioController.getInstance().model = controller.deviceModel;
        AudioController speakerSetting = AudioController.getInstance();
        speakerSetting.getSpeaker(this);
        // Motion-capable cameras also get Wi-Fi status, the Wi-Fi list and a snapshot read, with
        // this page as the callback for each.
        if (spec.motionDetection) {
            this.camController.getWifiStatus((WifiController.WifiStatusCallback) this);
            this.camController.getWifiList((WifiController.WifiListCallback) this);
            CameraManager snapshotController = this.camController;
            BitmapController.getInstance().setConfig(snapshotController.requestConfig);
            BitmapController.getInstance().initResult(CameraManager.operationCode84, snapshotController.responseListener);
            BitmapController.getInstance().loadBitmap(true, this);
        }
        if (spec.soundDetection) {
            this.camController.getLedState((LedController.LedCallback) this);
        }
        if (spec.nightMode) {
            this.camController.getNightMode((NightModeController.NightModeCallback) this);
        }
        if (spec.supportsWifi) {
            this.camController.controlPtz((ConnectionManager.PtzCallback) this);
        }
        if (spec.fisheye) {
            this.camController.getDisplayStatus((DisplayModeController.DisplayStatusCallback) this);
            this.camController.getDisplayMode((DisplayModeController.DisplayModeCallback) this);
        }
        // SD-card cameras report recording state to sdRecordingListener, which unlocks the storage
        // row.
        if (spec.supportSdCard) {
            this.camController.getEvents(sdRecordingListener);
        }
        // The timezone list is loaded once, always with the ALPHA list, and shared through the
        // TimezoneUtil singleton for the timezone page.
        if (timezones == null || timezones.size() == 0) {
            timezones = TimezoneUtil.parseTimezoneList(getActivity(), CameraType.ALPHA);
            TimezoneUtil.getInstance().timezones = timezones;
        }
        refreshTimezone();
        if (this.camController == null) {
            Logger.error("DeviceInfoFragment", "refreshFlickerStatus", "mCamController is null");
        } else {
            // The flicker controls are greyed before the read; FlickerGetCallback enables them and
            // checks the reported frequency.
            handler.post(new FlickerLoadingRunnable(this));
            CameraManager flickerController = this.camController;
            FlickerGetCallback callback = new FlickerGetCallback(this);
            LightFrequencyController.getInstance().setConfig(flickerController.requestConfig);
            LightFrequencyController.getInstance().initResult(CameraManager.operationCode20, flickerController.responseListener);
            LightFrequencyController frequencySetting = LightFrequencyController.getInstance();
            frequencySetting.getAntiFlicker(callback);
        }
        // The auto-update reply stores its flag, and both success and failure refresh the firmware
        // row.
        HnapClient.getFirmwareAutoUpdate(cameraConnInfo, new DeviceSettingsCallback(this));
    }

    public final void checkFirmwareUpgrade(ConnectionConfig connectionInfo) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // The row shows a spinner until FirmwareCheckCallback has stored the current and
                // latest versions.
                firmwareUpgradeLayout.setVisibility(View.VISIBLE);
                firmwareUpgradeLayout.setClickable(false);
                firmwareUpgradeTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.btn_grayout));
                firmwareArrow.setVisibility(View.GONE);
                firmwareUpgradeInfoLayout.setVisibility(View.GONE);
                firmwareUpgradeProgress.setVisibility(View.VISIBLE);
            }
        });
        // The HNAP reply runs FirmwareCheckCallback, which stores the versions and refreshes the
        // row unless the page is paused.
        HnapClient.getFirmwareStatus(connectionInfo, new FirmwareCheckCallback(this));
    }

    private void refreshTimezone() {
        // Needs the camera controller; non-CGI devices only log.
        if (camController == null) {
            Logger.error("DeviceInfoFragment", "refreshTimezone", "mCamController is null");
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    timeZoneLayout.setClickable(false);
                    timeZoneTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.btn_grayout));
                    timeZoneArrow.setVisibility(View.GONE);
                    timeZoneInfoLayout.setVisibility(View.GONE);
                    timeZoneProgress.setVisibility(View.VISIBLE);
                }
            });
            camController.getCameraDatetime(new DateTimeController.DateTimeMapCallback() {
                @Override
                public final void onMap(Map<String, String> map) {
                    Logger.debug("DeviceInfoFragment", "getCameraDatetime", "return " + map);
                    if (map == null) {
                        Logger.debug("DeviceInfoFragment", "getCameraDatetime", "return null");
                    } else {
                        // The camera's TZLocation is matched against the IANA names of the parsed
                        // list, for example "Europe/Paris" to that entry. With no match, the
                        // previous currentTimezone, if any, is shown.
                        String location = map.get("TZLocation");
                        if (location != null) {
                            for (TimezoneUtil.TimezoneEntry zone : DeviceInfoFragment.this.timezones) {
                                if (zone.iana.equals(location)) {
                                    DeviceInfoFragment.this.currentTimezone = zone;
                                    TimezoneUtil.getInstance().currentTimezone = zone;
                                    break;
                                }
                            }
                            DeviceInfoFragment.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (currentTimezone != null) {
                                        timeZoneTitle.setTextColor(Color.BLACK);
                                        timeZoneInfoLayout.setVisibility(View.VISIBLE);
                                        timeZoneProgress.setVisibility(View.GONE);
                                        timeZoneArrow.setVisibility(View.VISIBLE);
                                        timeZoneText.setText(currentTimezone.name);
                                        timeZoneLayout.setClickable(true);
                                    }
                                }
                            });
                            // A null map or a missing TZLocation leaves the row grey with its
                            // spinner showing.
                            return;
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onTunnelEvent(int id, Object data) {
        try {
            // Only events for this device's tunnel id count, and none during the setup flow.
            if (String.valueOf(id).equals(deviceData.deviceId) && !inSetupFlow) {
                TunnelManager.TunnelResult event = (TunnelManager.TunnelResult) data;
                if (event != null) {
                    switch (event.state) {
                        case TunnelWorker.TunnelEvent.STATE_SUCCEEDED:
                            // The tunnel's protocol flags replace the capabilities that
                            // connectCamera uses to choose HTTPS.
                            deviceData.capabilities = event.device.protocol;
                            if (deviceData.status == DeviceSpec.CameraStatus.CAMERA) {
                                deviceData.connType = event.connType;
                                // Cameras copy the relay address and ports into deviceData and
                                // then connect; without relay info nothing is read.
                                TunnelManager.RelayInfo info = tunnelManager.getRelay(Integer.valueOf(deviceData.deviceId));
                                if (info != null) {
                                    Logger.debug("DeviceInfoFragment", "onEventRcv", "ip " + info.ip);
                                    Logger.debug("DeviceInfoFragment", "onEventRcv",
                                            "port=" + info.getPort(1) + " port=" + info.getPort(2) + " port="
                                                    + info.getSecondPort(1));
                                    deviceData.setIp(info.ip);
                                    deviceData.httpPort = info.getPort(1);
                                    deviceData.securePort = info.getPort(2);
                                    deviceData.streamPort = info.getSecondPort(1);
                                    connectCamera();
                                }
                            }
                            // Routers connect over the router's own relay; the port here is only
                            // logged.
                            if (LiteConfig.isRouter(device.model)) {
                                // the firmware row reads the route for routers too
                                deviceData.connType = event.connType;
                                TunnelManager.RelayInfo info = tunnelManager.getRelay(Integer.valueOf(routerDevice.deviceId));
                                int port = (event.device.protocol & 2) != 0 ? info.getPort(2) : info.getPort(1);
                                Logger.debug("DeviceInfoFragment", "handleMessage",
                                        "Trace: ip_port ip = " + info.ip + ", port = " + port);
                                connectRouter(info);
                            }
                            break;
                        case TunnelWorker.TunnelEvent.STATE_FAILED: {
                            Logger.debug("DeviceInfoFragment", "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + id);
                            // A failed or stopped tunnel shows the retry dialog unless loading is
                            // skipped, then greys the rows and closes the progress.
                            if (!skipLoading) {
                                tunnelHandler.sendMessage(tunnelHandler.obtainMessage(1001));
                            }
                            tunnelHandler.sendMessage(tunnelHandler.obtainMessage(1002, Boolean.valueOf(false)));
                            break;
                        }
                        case TunnelWorker.TunnelEvent.STATE_STOPPED: {
                            Logger.debug("DeviceInfoFragment", "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + id);
                            if (!skipLoading) {
                                tunnelHandler.sendMessage(tunnelHandler.obtainMessage(1001));
                            }
                            tunnelHandler.sendMessage(tunnelHandler.obtainMessage(1002, Boolean.valueOf(false)));
                            break;
                        }
                        case TunnelWorker.TunnelEvent.STATE_STARTED:
                            // A starting tunnel is only logged; the page waits for success or
                            // failure.
                            Logger.debug("DeviceInfoFragment", "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + id);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private String getRoomType(String deviceId) {
        int index = 0;
        while (true) {
            String room;
            // Linear search by userId; it returns "" when no entry matches or the entry has no
            // room_type.
            if (index < deviceInfoList.size()) {
                SyncRequest entry = deviceInfoList.get(index);
                if (!entry.userId.equals(deviceId)) {
                    index++;
                    continue;
                }
                room = DeviceUtils.getDeviceProperty(entry, "room_type");
            } else {
                room = "";
            }
            return room == null ? "" : room;
        }
    }

    @Override
    public final void onStatusChanged(int state) {
        if (getActivity() != null && isAdded()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        motionTitle.setTextColor(Color.BLACK);
                        motionLayout.setClickable(true);
                        motionArrow.setVisibility(View.VISIBLE);
                        motionInfoLayout.setVisibility(View.VISIBLE);
                        motionProgress.setVisibility(View.GONE);
                        // 0 and 1 map to off and on and are kept in selectedPreset for the motion
                        // page; any other value stores -1, shows unknown and locks the row.
                        if (state == 0) {
                            camSettings.selectedPreset = 0;
                            motionText.setText(com.drarano.omna.R.string.item_off);
                        } else if (state == 1) {
                            camSettings.selectedPreset = 1;
                            motionText.setText(com.drarano.omna.R.string.item_on);
                        } else {
                            camSettings.selectedPreset = -1;
                            motionText.setText(com.drarano.omna.R.string.switch_unknow);
                            motionArrow.setVisibility(View.GONE);
                            motionLayout.setClickable(false);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onStateResult(int state) {
        if (getActivity() != null && isAdded()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        soundTitle.setTextColor(Color.BLACK);
                        soundLayout.setClickable(true);
                        soundArrow.setVisibility(View.VISIBLE);
                        soundProgress.setVisibility(View.GONE);
                        soundInfoLayout.setVisibility(View.VISIBLE);
                        // Same rule for sound detection, kept in camSettings.speed.
                        if (state == 0) {
                            camSettings.speed = 0;
                            soundText.setText(com.drarano.omna.R.string.item_off);
                        } else if (state == 1) {
                            camSettings.speed = 1;
                            soundText.setText(com.drarano.omna.R.string.item_on);
                        } else {
                            camSettings.speed = -1;
                            soundText.setText(com.drarano.omna.R.string.switch_unknow);
                            soundArrow.setVisibility(View.GONE);
                            soundLayout.setClickable(false);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onNightModeChanged(int mode) {
        if (getActivity() != null && isAdded()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        nightVisionTitle.setTextColor(Color.BLACK);
                        nightVisionLayout.setClickable(true);
                        nightVisionArrow.setVisibility(View.VISIBLE);
                        nightVisionInfoLayout.setVisibility(View.VISIBLE);
                        nightVisionProgress.setVisibility(View.GONE);
                        // Same mapping as the CGI branch of nightVisionListener, except that an
                        // unknown mode locks the row.
                        if (mode == 2) {
                            nightVisionText.setText(com.drarano.omna.R.string.item_off);
                        } else if (mode == 1) {
                            nightVisionText.setText(com.drarano.omna.R.string.item_on);
                        } else if (mode == 3) {
                            nightVisionText.setText(com.drarano.omna.R.string.item_auto);
                        } else if (mode == 10) {
                            nightVisionText.setText(com.drarano.omna.R.string.switch_not_support);
                        } else {
                            nightVisionText.setText(com.drarano.omna.R.string.switch_unknow);
                            nightVisionLayout.setClickable(false);
                            nightVisionArrow.setVisibility(View.GONE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onMap(Map<String, String> result) {
        if (getActivity() != null && isAdded()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // The switch is enabled even when the reply is null, so a failed read
                        // still lets the user toggle it.
                        audioSwitch.setEnabled(true);
                        audioTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.black));
                        if (result == null) {
                            Logger.debug("DeviceInfoFragment", "getSpeaker", "return null");
                        } else {
                            // ALPHA cameras report "1" under audioEnableKey; other models report
                            // "yes" under enableKey; a missing key leaves the switch as it is.
                            if (deviceData.cameraType == CameraType.ALPHA) {
                                if (result.get(AudioController.audioEnableKey) != null) {
                                    if (((String) result.get(AudioController.audioEnableKey)).equals("1")) {
                                        audioSwitch.setChecked(true);
                                    } else {
                                        audioSwitch.setChecked(false);
                                    }
                                }
                            } else if (result.get(AudioController.enableKey) != null) {
                                if (((String) result.get(AudioController.enableKey)).equals("yes")) {
                                    audioSwitch.setChecked(true);
                                } else {
                                    audioSwitch.setChecked(false);
                                }
                            }
                            camSettings.speakerValues = result;
                            audioSwitch.setEnabled(true);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onMotionInfo(Map<String, String> map) {
        if (getActivity() != null && isAdded()) {
            if (map == null) {
                Logger.debug("DeviceInfoFragment", "getMotionDetection", "return null");
            } else {
                // Each value is read under its first key with a fallback to a second one, so both
                // key sets fill the same camSettings field.
                String window = map.get(WifiController.maskKey);
                if (window == null) {
                    window = map.get(WifiController.motionBlockSetKey);
                }
                if (window != null) {
                    camSettings.fileName = window;
                }
                String sensitivity = map.get(WifiController.sensitivityKey);
                if (sensitivity == null) {
                    sensitivity = map.get(WifiController.motionSensitivityKey);
                }
                if (sensitivity != null) {
                    // A non-numeric sensitivity throws NumberFormatException, which nothing here
                    // catches.
                    camSettings.volume = Integer.valueOf(sensitivity);
                }
                String pirSensitivity = map.get(WifiController.pirSensitivityKey);
                if (pirSensitivity != null) {
                    camSettings.position = Integer.valueOf(pirSensitivity);
                }
            }
        }
    }

    @Override
    public final void onDetectionMap(Map<String, String> map) {
        if (getActivity() != null && isAdded()) {
            if (map == null) {
                Logger.debug("DeviceInfoFragment", "getSoundDetection", "return null");
            } else {
                // The sound sensitivity uses the same two-key fallback and goes into
                // camSettings.brightness.
                String sensitivity = map.get(LedController.sensitivityKey);
                if (sensitivity == null) {
                    sensitivity = map.get(LedController.soundDbKey);
                }
                if (sensitivity != null) {
                    camSettings.brightness = Integer.valueOf(sensitivity);
                }
            }
        }
    }

    @Override
    public final void onInfo(Map<String, String> map) {
        if (getActivity() != null && isAdded()) {
            if (map == null) {
                Logger.debug("DeviceInfoFragment", "getDeviceWireless", "return null");
            } else {
                String enable = map.get("enable");
                if (enable == null) {
                    enable = map.get("WirelessDisable");
                }
                if (enable != null) {
                    // The values "on", "0" and "yes" count as enabled and anything else as
                    // disabled, so WirelessDisable "0" means enabled.
                    if (!enable.equals("on") && !enable.equals("0") && !enable.equals("yes")) {
                        camSettings.wirelessEnabled = false;
                    } else {
                        camSettings.wirelessEnabled = true;
                    }
                }
                String ssid = map.get("essid");
                if (ssid == null) {
                    ssid = map.get("SSID");
                }
                if (ssid != null) {
                    camSettings.label = ssid;
                }
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // A disabled radio shows no SSID, but the network row is unlocked
                            // either way.
                            networkInfoText.setText(camSettings.wirelessEnabled ? camSettings.label : "");
                            networkLayout.setClickable(true);
                            networkTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.black));
                            networkProgress.setVisibility(View.GONE);
                            networkInfoLayout.setVisibility(View.VISIBLE);
                            networkArrow.setVisibility(View.VISIBLE);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void onBitmap(Bitmap bitmap) {
        Logger.debug("DeviceInfoFragment", "getBitmap", "GetBitmapSuccess");
        if (getActivity() != null) {
            // The snapshot is shared through the store under id_camera_thumnail; onEmpty clears
            // that key.
            putValue("id_camera_thumnail", bitmap);
        }
    }

    @Override
    public final void onEmpty() {
        Logger.debug("DeviceInfoFragment", "getBitmap", "GetBitmapFail");
        if (getActivity() != null) {
            putValue("id_camera_thumnail", null);
        }
    }

    @Override
    public final void onViewMode(int mode) {
        if (getActivity() != null && isAdded()) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        int imageRes = 0;
                        viewTypeTitle.setTextColor(getResources().getColor(com.drarano.omna.R.color.black));
                        viewTypeLayout.setClickable(true);
                        viewTypeArrow.setVisibility(View.VISIBLE);
                        viewTypeInfoLayout.setVisibility(View.VISIBLE);
                        viewTypeProgress.setVisibility(View.GONE);
                        viewModeLoaded = true;
                        camSettings.sessionId2 = mode;
                        // View modes 1 to 6 each have an icon; any other mode leaves imageRes at
                        // 0.
                        switch (mode) {
                            case 1:
                                imageRes = com.drarano.omna.R.drawable.liveview_sub_viewmode_1o_normal;
                                break;
                            case 2:
                                imageRes = com.drarano.omna.R.drawable.liveview_sub_viewmode_1r_normal;
                                break;
                            case 3:
                                imageRes = com.drarano.omna.R.drawable.liveview_sub_viewmode_2p_normal;
                                break;
                            case 4:
                                imageRes = com.drarano.omna.R.drawable.liveview_sub_viewmode_1o3r_normal;
                                break;
                            case 5:
                                imageRes = com.drarano.omna.R.drawable.liveview_sub_viewmode_4r_normal;
                                break;
                            case 6:
                                imageRes = com.drarano.omna.R.drawable.liveview_sub_viewmode_1p2r_normal;
                                break;
                            default:
                                break;
                        }
                        viewTypeImage.setImageResource(imageRes);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onMountType(int status) {
        if (getActivity() != null && isAdded()) {
            // The mount status is kept in camSettings.quality for the view type page.
            viewStatusLoaded = true;
            camSettings.quality = status;
        }
    }

    protected final void doSaveReboot() {
        // Set before any router error can arrive, so the retry dialog stays closed during the
        // reboot.
        isRebooting = true;
        try {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Applying the router settings runs on a new thread; the countdown dialog
                    // handles the wait.
                    routerController.applySettings(true);
                }
            }).start();
            setBottomBarConfig((BottomBarConfig) null);
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.error("DeviceInfoFragment", "doSaveReboot", e1.getMessage());
        }
    }

    protected final void doReset() {
        try {
            // Restores the router settings kept before editing, and updates the remote label to
            // match.
            RouterSettings.getInstance().restoreSettings();
            refreshRemoteAccess();
            setBottomBarConfig((BottomBarConfig) null);
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.error("DeviceInfoFragment", "doReset", e1.getMessage());
        }
    }

    protected final void onDeviceRemoved(boolean removed) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // On success the device is dropped from the shared list, the main list is
                    // refreshed, its shortcut is removed and the parent is told, then the page
                    // closes in both cases.
                    if (removed) {
                        deviceInfoList.remove(device);
                        ((MainActivity) rootView.getContext()).refreshDevices();
                        updateShortcut(false);
                        if (callback != null) {
                            callback.onResult(DeviceInfoFragment.this, "id_update_device_info");
                        }
                    }
                    if (getActivity() != null) {
                        if (fromBubble) {
                            popBackStackTo("ViewFragmentBubble");
                        } else {
                            goBack();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    static final class RemoveDeviceClickListener extends DebouncedClickListener {
        final DeviceInfoFragment fragment;
    
        RemoveDeviceClickListener(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onDebouncedClick(final View view) {
            // Guards against a second confirmation dialog on top of one already showing.
            if (this.fragment.alertDialog == null || !this.fragment.alertDialog.isShowing()) {
                this.fragment.alertDialog = ((BaseActivity)this.fragment.getActivity()).createPageWithExtra(this.fragment.getString(R.string.cancel), this.fragment.getString(R.string.remove), this.fragment.getString(R.string.REMOVE_DEVICE), this.fragment.getString(R.string.remove_device_desc), (CustomDialog.ClickListener)new CustomDialog.ClickListener() {
                    @Override
                    public final void onViewClick(View view) {
                        if (view.getId() == R.id.buttonLeft) {
                            RemoveDeviceClickListener.this.fragment.alertDialog.dismiss();
                        }
                        else if (view.getId() == R.id.buttonRight) {
                            // Confirmed: unbind the device from the account.
                            RemoveDeviceClickListener.this.fragment.alertDialog.dismiss();
                            RemoveDeviceClickListener.this.fragment.showProgress("");
                            final OpenApiHelper openApiCtrl = RemoveDeviceClickListener.this.fragment.openApi;
                            // The unbind uses device.deviceId, not userId; the reply comes back to
                            // openApiListener as request 1005.
                            final String deviceId = RemoveDeviceClickListener.this.fragment.device.deviceId;
                            final Integer requestTag = 1005;
                            Logger.debug("OpenApiHelper", "unBindDevice", "<< unBindDevice >>");
                            final OpenApiHelper.UnbindDeviceTask unbindDeviceTask = openApiCtrl.new UnbindDeviceTask(1005, requestTag);
                            // On SDK 11 and above the task runs on the shared thread pool;
                            // otherwise it uses plain execute.
                            if (openApiCtrl.sdkVersion >= 11) {
                                unbindDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { deviceId });
                            }
                            else {
                                unbindDeviceTask.execute(new String[] { deviceId });
                            }
                        }
                    }
                
                    @Override
                    public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
                    }
                });
                this.fragment.alertDialog.show();
            }
        }
    }

    static final class FirmwareCheckCallback implements HnapClient.ResultCallback {
        final DeviceInfoFragment fragment;
    
        FirmwareCheckCallback(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onSuccess(final Object result) {
            final FirmwareStatus firmwareStatus = (FirmwareStatus)result;
            // The current version goes into currentFwVersion, and the latest version is kept in
            // the entry's comment field for the version comparison.
            this.fragment.device.currentFwVersion = firmwareStatus.CurrentFWVersion;
            this.fragment.device.comment = firmwareStatus.LatestFWVersion;
            if (!this.fragment.needConnect) {
                this.fragment.refreshDeviceInfo();
            }
        }
    
        @Override
        public final void onFailure(final String error) {
            Log.e("DeviceInfoFragment", "get device fw fail : " + error);
            // A failure still refreshes the row, which then shows whatever versions it already
            // has.
            if (!this.fragment.needConnect) {
                this.fragment.refreshDeviceInfo();
            }
        }
    }

    static final class DeviceSettingsCallback implements HnapClient.ResultCallback {
        final DeviceInfoFragment fragment;
    
        DeviceSettingsCallback(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onSuccess(final Object result) {
            Log.d("DeviceInfoFragment", "getFWAutoUpdate Success");
            final FirmwareAutoUpdate firmwareAutoUpdate = (FirmwareAutoUpdate)result;
            // The AutoUpdate flag and the whole reply are kept for the firmware row and the
            // firmware page.
            this.fragment.settingsChanged = firmwareAutoUpdate.AutoUpdate;
            this.fragment.putValue("id_firmware_auto_upgread", firmwareAutoUpdate);
            this.fragment.refreshDeviceInfo();
        }
    
        @Override
        public final void onFailure(final String error) {
            Log.d("DeviceInfoFragment", "getFWAutoUpdate Fail = " + error);
            this.fragment.refreshDeviceInfo();
        }
    }

    static final class DeviceInfoRefreshRunnable implements Runnable {
        final DeviceInfoFragment fragment;
    
        DeviceInfoRefreshRunnable(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void run() {
            // Both checks use DeviceUtils.isVersionAtLeast: one compares the latest version with
            // the current one, the other compares "1.04" with the current one.
            final boolean upToDate = DeviceUtils.isVersionAtLeast(this.fragment.device.comment, this.fragment.device.currentFwVersion);
            final boolean versionAtLeast = DeviceUtils.isVersionAtLeast("1.04", this.fragment.device.currentFwVersion);
            this.fragment.firmwareUpgradeTitle.setTextColor(Color.BLACK);
            this.fragment.firmwareUpgradeInfoLayout.setVisibility(View.VISIBLE);
            this.fragment.firmwareUpgradeProgress.setVisibility(View.GONE);
            this.fragment.firmwareArrow.setVisibility(View.VISIBLE);
            // The label is chosen in order: no current version shows a format error and leaves the
            // row unclickable; auto update with the 1.04 check true shows "auto"; a false
            // latest-vs-current check shows "available"; otherwise it shows "up to date".
            if (TextUtils.isEmpty(this.fragment.device.currentFwVersion)) {
                this.fragment.firmwareText.setText(this.fragment.getString(R.string.format_error));
            }
            else {
                this.fragment.firmwareUpgradeLayout.setClickable(true);
                if (this.fragment.settingsChanged && versionAtLeast) {
                    this.fragment.firmwareText.setText(R.string.item_auto);
                }
                else if (!upToDate) {
                    this.fragment.firmwareText.setText(R.string.info_available);
                }
                else {
                    this.fragment.firmwareText.setText(R.string.info_up_to_date);
                }
            }
        }
    }

    static final class FlickerLoadingRunnable implements Runnable {
        final DeviceInfoFragment fragment;
    
        FlickerLoadingRunnable(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void run() {
            // Posted from connectCamera so the greying runs on the main thread before the read
            // result arrives.
            this.fragment.antiFlickerTitle.setTextColor(this.fragment.getResources().getColor(R.color.btn_grayout));
            this.fragment.flickerRadioGroup.setEnabled(false);
        }
    }

    static final class FlickerGetCallback implements LightFrequencyController.LightFrequencyCallback {
        final DeviceInfoFragment fragment;
    
        FlickerGetCallback(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onResult(final Map<String, String> map) {
            // All view changes go through handler.
            this.fragment.handler.post((Runnable)new Runnable() {
                @Override
                public final void run() {
                    // A null map leaves the controls disabled.
                    if (map != null) {
                        try {
                            FlickerGetCallback.this.fragment.antiFlickerTitle.setTextColor(FlickerGetCallback.this.fragment.getResources().getColor(R.color.black));
                            FlickerGetCallback.this.fragment.flickerRadioGroup.setEnabled(true);
                            FlickerGetCallback.this.fragment.flicker50HzButton.setEnabled(true);
                            FlickerGetCallback.this.fragment.flicker60HzButton.setEnabled(true);
                            // A value of "1" checks the 60 Hz button and anything else checks 50
                            // Hz.
                            final boolean equalsIgnoreCase = ((String)map.get(LightFrequencyController.lightFrequencyName)).equalsIgnoreCase("1");
                            FlickerGetCallback.this.fragment.flicker50HzButton.setChecked(!equalsIgnoreCase);
                            FlickerGetCallback.this.fragment.flicker60HzButton.setChecked(equalsIgnoreCase);
                            return;
                        }
                        catch (Exception ex) {
                            Logger.error("DeviceInfoFragment", "OnFlickerToolListener", "getAntiFlicker fail");
                        }
                    }
                }
            });
        }
    }

    static final class FlickerSetCallback implements LightFrequencyController.LightFrequencyCallback {
        final DeviceInfoFragment fragment;
    
        FlickerSetCallback(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onResult(final Map<String, String> map) {
            this.fragment.handler.post((Runnable)new Runnable() {
                @Override
                public final void run() {
                    // Re-enables the controls with the frequency the camera confirmed; the
                    // progress closes whether or not the map is null.
                    if (map != null) {
                        try {
                            FlickerSetCallback.this.fragment.antiFlickerTitle.setTextColor(FlickerSetCallback.this.fragment.getResources().getColor(R.color.black));
                            FlickerSetCallback.this.fragment.flickerRadioGroup.setEnabled(true);
                            FlickerSetCallback.this.fragment.flicker50HzButton.setEnabled(true);
                            FlickerSetCallback.this.fragment.flicker60HzButton.setEnabled(true);
                            final boolean equalsIgnoreCase = ((String)map.get(LightFrequencyController.lightFrequencyName)).equalsIgnoreCase("1");
                            FlickerSetCallback.this.fragment.flicker50HzButton.setChecked(!equalsIgnoreCase);
                            FlickerSetCallback.this.fragment.flicker60HzButton.setChecked(equalsIgnoreCase);
                            return;
                        }
                        catch (Exception ex) {
                            Logger.error("DeviceInfoFragment", "OnFlickerToolListener", "setAntiFlicker fail");
                            return;
                        }
                        finally {
                            FlickerSetCallback.this.fragment.dismissProgress();
                        }
                    }
                    FlickerSetCallback.this.fragment.dismissProgress();
                }
            });
        }
    }

    static final class PlugListCallback implements SettingPlugAdapter.RefreshListener {
        final DeviceInfoFragment fragment;
    
        PlugListCallback(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void refresh() {
            // Rebuild the layout from the adapter's current items.
            this.fragment.plugSettingLayout.removeAllViews();
            // Each row is rebuilt without a recycled view, so every refresh creates new views.
            for (int i = 0; i < this.fragment.plugListLoader.getCount(); ++i) {
                this.fragment.plugSettingLayout.addView(this.fragment.plugListLoader.getView(i, null, null));
            }
            this.fragment.plugSettingLayout.invalidate();
        }
    }

    /**
     * Factory reset callback that keeps a reference to the owning fragment.
     */
    static final class ResetDeviceCallback implements FactoryResetController.FactoryResetCallback {
        final DeviceInfoFragment fragment;
    
        ResetDeviceCallback(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    }

    static final class StatusResetRunnable implements Runnable {
        final DeviceInfoFragment fragment;
        final boolean visible;
    
        StatusResetRunnable(final DeviceInfoFragment fragment, final boolean visible) {
            this.fragment = fragment;
            this.visible = visible;
        }
    
        /**
         * Each row is made unclickable, its title is grayed, and
         * its image and value are hidden.
         */
        @Override
        public final void run() {
            // Gray out the setting rows; show their loading indicators or hide the progress.
            try {
                this.fragment.audioSwitch.setEnabled(false);
                this.fragment.audioTitle.setTextColor(this.fragment.getResources().getColor(R.color.btn_grayout));
                this.fragment.soundLayout.setClickable(false);
                this.fragment.soundTitle.setTextColor(this.fragment.getResources().getColor(R.color.btn_grayout));
                this.fragment.soundArrow.setVisibility(View.GONE);
                this.fragment.soundInfoLayout.setVisibility(View.GONE);
                this.fragment.nightVisionLayout.setClickable(false);
                this.fragment.nightVisionTitle.setTextColor(this.fragment.getResources().getColor(R.color.btn_grayout));
                this.fragment.nightVisionArrow.setVisibility(View.GONE);
                this.fragment.nightVisionInfoLayout.setVisibility(View.GONE);
                this.fragment.viewTypeLayout.setClickable(false);
                this.fragment.viewTypeImage.setVisibility(View.GONE);
                this.fragment.viewTypeInfoLayout.setVisibility(View.GONE);
                this.fragment.viewTypeTitle.setTextColor(this.fragment.getResources().getColor(R.color.btn_grayout));
                this.fragment.motionLayout.setClickable(false);
                this.fragment.motionTitle.setTextColor(this.fragment.getResources().getColor(R.color.btn_grayout));
                this.fragment.motionArrow.setVisibility(View.GONE);
                this.fragment.motionInfoLayout.setVisibility(View.GONE);
                this.fragment.timeZoneLayout.setClickable(false);
                this.fragment.timeZoneTitle.setTextColor(this.fragment.getResources().getColor(R.color.btn_grayout));
                this.fragment.timeZoneArrow.setVisibility(View.GONE);
                this.fragment.timeZoneInfoLayout.setVisibility(View.GONE);
                // true comes from the retry button and brings the spinners back while
                // initDeviceData reloads; false closes the progress instead.
                if (this.visible) {
                    this.fragment.motionProgress.setVisibility(View.VISIBLE);
                    this.fragment.viewTypeProgress.setVisibility(View.VISIBLE);
                    this.fragment.nightVisionProgress.setVisibility(View.VISIBLE);
                    this.fragment.soundProgress.setVisibility(View.VISIBLE);
                    this.fragment.timeZoneProgress.setVisibility(View.VISIBLE);
                    return;
                }
                this.fragment.dismissProgress();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    static final class RetryDialogListener implements CustomDialog.ClickListener {
        final DeviceInfoFragment fragment;
    
        RetryDialogListener(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onViewClick(final View view) {
            // Dismissing resets the rows without spinners; retrying resets them with spinners and
            // reloads everything.
            if (view.getId() == R.id.buttonLeft) {
                this.fragment.tunnelHandler.sendMessage(this.fragment.tunnelHandler.obtainMessage(1002, false));
                this.fragment.errorDialog.dismiss();
            }
            else if (view.getId() == R.id.buttonRight) {
                this.fragment.errorDialog.dismiss();
                this.fragment.tunnelHandler.sendMessage(this.fragment.tunnelHandler.obtainMessage(1002, true));
                this.fragment.initDeviceData();
            }
        }
    
        @Override
        public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
        }
    }

    static final class RelayFirmwareDialogListener implements CustomDialog.ClickListener {
        final DeviceInfoFragment fragment;
    
        RelayFirmwareDialogListener(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onViewClick(final View view) {
            // Any button only closes the message.
            this.fragment.errorDialog.dismiss();
        }
    
        @Override
        public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
        }
    }

    static final class RecoveryDialogListener implements CustomDialog.ClickListener {
        final DeviceInfoFragment fragment;
    
        RecoveryDialogListener(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onViewClick(final View view) {
            // Either button closes the dialog; only the right one continues to the power-on page.
            this.fragment.recoveryDialog.dismiss();
            if (view.getId() == R.id.buttonRight) {
                final DeviceInfoFragment fragment = this.fragment;
                try {
                    final PowerOnFragment powerOnFragment = new PowerOnFragment();
                    powerOnFragment.callback = fragment;
                    // The listeners are detached the same way as when settingClickListener opens a
                    // child page.
                    fragment.openApi.removeListener(fragment.openApiListener);
                    if (fragment.deviceManager != null) {
                        fragment.deviceManager.removeListener(fragment.deviceResponseListener);
                    }
                    fragment.addFragmentWithAnim(powerOnFragment, "PowerOn", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    
        @Override
        public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
        }
    }

    static final class RebootDialogListener implements CustomDialog.ClickListener {
        final DeviceInfoFragment fragment;
    
        RebootDialogListener(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onViewClick(final View view) {
            // ID_SECOND cancels; ID_FIRST starts the countdown and applies the settings with a
            // reboot.
            if ((int)view.getTag() == CustomDialog.ID_SECOND) {
                this.fragment.rebootDialog.dismiss();
            }
            else if ((int)view.getTag() == CustomDialog.ID_FIRST) {
                // Show the reboot countdown and go back once it finishes.
                this.fragment.rebootDialog.dismiss();
                this.fragment.loadingDialog = ((BaseActivity)this.fragment.getActivity()).createControlByName(this.fragment.getString(R.string.rebooting), this.fragment.getString(R.string.seconds), new DialogActions.Action() {
                    @Override
                    public final void run2() {
                        RebootDialogListener.this.fragment.goBack();
                    }
                });
                // The countdown starts before the apply thread does, so it is on screen during the
                // reboot.
                this.fragment.loadingDialog.onConfirm();
                this.fragment.doSaveReboot();
            }
        }
    
        @Override
        public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
        }
    }

    static final class ResetDialogListener implements CustomDialog.ClickListener {
        final DeviceInfoFragment fragment;
    
        ResetDialogListener(final DeviceInfoFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final void onViewClick(final View view) {
            if ((int)view.getTag() == CustomDialog.ID_SECOND) {
                this.fragment.resetDialog.dismiss();
            }
            // ID_FIRST throws away the pending router edits; ID_SECOND only closes the dialog.
            if ((int)view.getTag() == CustomDialog.ID_FIRST) {
                this.fragment.resetDialog.dismiss();
                this.fragment.doReset();
            }
        }
    
        @Override
        public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
        }
    }
}
