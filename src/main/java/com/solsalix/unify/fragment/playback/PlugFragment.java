/*
 * Shows each plug channel as a bubble on a rotating circle, toggles a channel's on/off setting on
 * click, and fills an info panel with readings for the selected bubble. onBubbleReady takes the
 * API helper, device manager and cached device lists from the host store. If that yields no
 * bubbles, it requests the device list (1007), whose reply requests device info (1008), whose
 * reply rebuilds the bubbles. Device sessions answer asynchronously in onDeviceResponse, which
 * stores values in statusItems and settingItems keyed by DeviceKey and then posts refreshPanel.
 * Listeners are attached in onResume and detached in onPause and onDestroy.
 */
package com.solsalix.unify.fragment.playback;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.devicedata.DeviceKey;
import com.solsalix.unify.fragment.devicedata.DeviceRecords;
import com.solsalix.unify.receiver.ForwardingReceiver;
import com.solsalix.unify.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

public final class PlugFragment extends BaseBubbleFragment implements EventListener2, DeviceManager.DeviceListener {
    /**
     * Host store from getStore(), used as a keyed cache. onBubbleReady reads "OpenApiCtrl",
     * "devmgr", "DeviceInfoFragment" and "DeviceList" from it, and onEvent writes the last two
     * back after successful API replies.
     */
    ActivityHost fragmentManager;

    private OpenApiHelper openApi;
    private DeviceManager deviceManager;

    /**
     * Sync records from which loadDevices builds the bubbles. It is replaced by a successful 1008
     * reply and reread from the store in onUnitChanged.
     */
    ArrayList<SyncRequest> deviceInfoList;
    /**
     * Device entries searched by model or userId to get the id stored in DeviceInfo.group, and by
     * MAC in updateDevEvent. A successful 1007 reply replaces it with the filtered list.
     */
    private ArrayList<DeviceEntry2> deviceList;

    /**
     * Tag lists keyed by DeviceInfo.model. refreshPanel reads the selected bubble's list to decide
     * which sensor layouts to show.
     */
    private HashMap<String, List<Integer>> typeSettings;

    /**
     * The circle's data: a circle view index is a position in this list. Loads through
     * onBubbleReady, onUnitChanged and the 1008 reply put a null placeholder at position 0.
     * reloadDevices does not add one.
     */
    ArrayList<DeviceInfo> bubbles;

    CircleLayout circleLayout;
    private View rootView;
    private ForwardingReceiver unitChangeReceiver;

    private LinearLayout deviceInfoLayout;
    private TextView deviceNameText;
    private TextView shortNameText;
    private TextView offlineInfoText;

    private LinearLayout firmwareLayout;

    private TextView airText;
    private LinearLayout airLayout;
    private TextView lightingText;
    private LinearLayout illumLayout;
    private TextView humidityText;
    private LinearLayout humidityLayout;
    private TextView kwhText;
    private LinearLayout powerLayout;
    private TextView currentKwhText;
    private LinearLayout powerCurrentLayout;
    private TextView temperatureText;
    private LinearLayout temperatureLayout;

    private LinearLayout lightLayout;

    /**
     * Latest status per distinct DeviceKey. The value is a List of ValueGroup for index 6, and a
     * Double or null for indices 9 and 1.
     */
    private List<BubbleItem> statusItems = new ArrayList<>();
    /**
     * Latest setting value per DeviceKey, stored from get_setting and set_setting replies.
     * resolveSetupValue and onItemIndexChanged read the index-16 entries to decide on/off.
     */
    private List<BubbleItem> settingItems = new ArrayList<>();
    private String currentDeviceId = "";

    /**
     * Position in statusItems of the selected bubble's index-6 item, or -1 if there is none. Every
     * refreshPanel run resets it, and chartClickListener uses it to choose between the alert and
     * the chart.
     */
    int selectedPowerIndex = -1;

    private ImageView chartImage;

    /**
     * Last non-null bubble shown by refreshPanel. handleStatusRsp compares its device with a
     * response's device before writing readings into the panel.
     */
    private DeviceInfo selectedBubble;

    /**
     * Circle index from the last onItemSelected. Until the first selection it is 0, which points
     * at the null placeholder when one exists.
     */
    private int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onBubbleReady later overwrites rootView with the view the base class passes there.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view;
    }

    @Override
    protected void initCircle() {
        super.initCircle();
    }

    /**
     * After the base class hides the bubble, moves the circle to item 2 when there are at least
     * three entries, otherwise 1, otherwise 0. For example, [null, A] (size 2) moves to item 1,
     * the first real device, and [null, A, B] moves to item 2.
     */
    @Override
    protected void hideBubble() {
        super.hideBubble();
        if (bubbles != null) {
            if (bubbles.size() > 2) {
                circleLayout.setCurrentItem(2);
            } else if (bubbles.size() > 1) {
                circleLayout.setCurrentItem(1);
            } else {
                circleLayout.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onBubbleReady(View rootView) {
        // Binds all panel views and builds the bubble list. Every other method here that touches
        // views, bubbles or the store fields depends on this having run first.
        super.onBubbleReady(rootView);
        this.rootView = rootView;
        circleLayout = (CircleLayout) rootView.findViewById(R.id.main_circle_layout);
        circleLayout.setCircleBackgroundResource(R.drawable.panel_plug);

        deviceInfoLayout = (LinearLayout) rootView.findViewById(R.id.view_deviceInfo_layout);
        deviceNameText = (TextView) rootView.findViewById(R.id.view_device_name_txtV);
        shortNameText = (TextView) rootView.findViewById(R.id.view_device_shortName_txtV);

        offlineInfoText = (TextView) rootView.findViewById(R.id.view_offline_info_txtV);

        firmwareLayout = (LinearLayout) rootView.findViewById(R.id.view_fw_layout);
        airText = (TextView) rootView.findViewById(R.id.view_device_air_txtV);
        lightingText = (TextView) rootView.findViewById(R.id.view_device_lighting_txtV);
        humidityText = (TextView) rootView.findViewById(R.id.view_device_humidity_txtV);
        kwhText = (TextView) rootView.findViewById(R.id.view_device_kwh_txtV);
        temperatureText = (TextView) rootView.findViewById(R.id.view_device_temperature_txtV);
        currentKwhText = (TextView) rootView.findViewById(R.id.view_device_kwh_Current_txtV);

        lightLayout = (LinearLayout) rootView.findViewById(R.id.light_info_layout);
        powerLayout = (LinearLayout) rootView.findViewById(R.id.layoutPowerConsumption);
        powerCurrentLayout = (LinearLayout) rootView.findViewById(R.id.layoutPowerConsumptionCurrent);
        temperatureLayout = (LinearLayout) rootView.findViewById(R.id.layoutTemperature);
        humidityLayout = (LinearLayout) rootView.findViewById(R.id.layoutHumidity);
        airLayout = (LinearLayout) rootView.findViewById(R.id.layoutAir);
        illumLayout = (LinearLayout) rootView.findViewById(R.id.layoutIllum);

        chartImage = (ImageView) rootView.findViewById(R.id.img_chart);
        // The chart icon stays hidden until refreshPanel finds an index-6 status item for the
        // selected bubble.
        chartImage.setVisibility(View.GONE);
        chartImage.setOnClickListener(chartClickListener);

        // Initial panel state: only the light info layout is visible. The reading layouts appear
        // later through refreshPanel.
        lightLayout.setVisibility(View.VISIBLE);
        powerLayout.setVisibility(View.GONE);
        powerCurrentLayout.setVisibility(View.GONE);
        temperatureLayout.setVisibility(View.GONE);
        humidityLayout.setVisibility(View.GONE);
        airLayout.setVisibility(View.GONE);
        illumLayout.setVisibility(View.GONE);

        offlineInfoText.setVisibility(View.GONE);

        firmwareLayout.setVisibility(View.GONE);

        bubbleView = rootView.findViewById(R.id.bubble_animation_view);
        attachCircleLayout(circleLayout);

        // The info panel stays invisible until markAnimationFinished shows it.
        deviceInfoLayout.setVisibility(View.INVISIBLE);
        typeSettings = new HashMap<>();
        IntentFilter intentFilter = new IntentFilter("com.solsalix.unify.action.UNIT_CHANGE");

        // The null check registers at most one receiver per fragment instance, even if
        // onBubbleReady runs again. onDestroy unregisters that receiver.
        if (unitChangeReceiver == null) {
            unitChangeReceiver = new ForwardingReceiver(
                    new UnitChangeListener(this));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unitChangeReceiver, intentFilter);
        }
        fragmentManager = getStore();
        // The casts assume the store holds these types under these keys.
        openApi = (OpenApiHelper) fragmentManager.getData("OpenApiCtrl");
        openApi.addListener(this);

        deviceManager = (DeviceManager) fragmentManager.getData("devmgr");
        deviceInfoList = (ArrayList<SyncRequest>) fragmentManager.getData("DeviceInfoFragment");
        deviceList = (ArrayList<DeviceEntry2>) fragmentManager.getData("DeviceList");

        bubbles = new ArrayList<>();
        bubbles.clear();
        // loadDevices returns at once when deviceInfoList is null. That leaves bubbles empty and
        // sends control to the request branch below.
        loadDevices(deviceInfoList);

        if (!bubbles.isEmpty()) {
            // Index 0 stays empty; the device bubbles start at index 1.
            if (bubbles.size() > 0) {
                bubbles.add(0, null);
            }

            // Min index 1 keeps the circle off the null placeholder. With two devices the list
            // becomes [null, A, B] and the range is 1 to 2.
            circleLayout.setMinIndex(1);
            circleLayout.setMaxIndex(bubbles.size() - 1);
        } else {
            // With nothing cached, shows progress and requests the device list with id 1007.
            // onEvent carries the chain on and dismisses the progress.
            showProgress("");
            openApi.getDeviceList(1007);
        }
    }

    @Override
    protected void markAnimationFinished() {
        super.markAnimationFinished();
        // The info panel is revealed only once the base class's animation has finished.
        deviceInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Detaching both listeners stops API and device callbacks while the fragment is paused.
        // onResume attaches them again.
        super.onPause();

        if (openApi != null) {
            openApi.removeListener(this);
        }

        if (deviceManager != null) {
            deviceManager.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        // Reattaches listeners, sends status queries for each online device with a connected
        // session, and then has updateDeviceStatus request every online bubble's plug setting. All
        // replies arrive later through onDeviceResponse.
        super.onResume();

        if (openApi != null) {
            openApi.addListener(this);
        }

        if (deviceManager != null) {
            deviceManager.addListener(this);
        }

        try {
            if (bubbles != null) {
                // Bubbles of one sync record are appended one after another by loadDevices and
                // share the same group. Comparing with the previous online bubble's group
                // therefore sends one set of queries per run. For example, groups A, A, B query
                // the first A and B, using those bubbles' status values.
                String groupId = "";

                for (int i = 0; i < bubbles.size(); ++i) {
                    DeviceInfo deviceInfo = bubbles.get(i);

                    if (deviceInfo != null) {
                        // An offline bubble is skipped before groupId is updated, so the next
                        // online bubble of the same group still gets queried.
                        if (!deviceInfo.online) {
                            Logger.debug(logTag, "queryPlugStatus", "device " + deviceInfo.group + " is offline");
                            continue;
                        }

                        if (!groupId.equals(deviceInfo.group)) {
                            groupId = deviceInfo.group;
                            DeviceSession deviceSession = deviceManager.getDevice(deviceInfo.group, deviceInfo.host);

                            if (deviceSession != null && deviceSession.isConnected()) {
                                // Each of tags 6, 9 and 1 found in the bubble's tagIds gets its
                                // own getStatus call. These are the three indices that
                                // handleStatusRsp stores.
                                if (deviceInfo.tagIds.contains(6)) {
                                    deviceSession.getStatus(deviceInfo.group, deviceInfo.status, 6);
                                }

                                if (deviceInfo.tagIds.contains(9)) {
                                    deviceSession.getStatus(deviceInfo.group, deviceInfo.status, 9);
                                }

                                if (deviceInfo.tagIds.contains(1)) {
                                    deviceSession.getStatus(deviceInfo.group, deviceInfo.status, 1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception stops the remaining queries, but updateDeviceStatus below still runs.
            Logger.error(logTag, "queryPlugStatus", ex.getMessage());
        }

        updateDeviceStatus();
    }

    // Rebuilds the bubbles after the display unit has changed.
    void onUnitChanged() {
        // Rereads the cached device info from the store instead of requesting it again. If the
        // reload yields no bubbles, the circle keeps its previous index range.
        showProgress("");
        bubbles.clear();
        deviceInfoList = (ArrayList<SyncRequest>) fragmentManager.getData("DeviceInfoFragment");
        loadDevices(deviceInfoList);
        if (!bubbles.isEmpty()) {
            bubbles.add(0, null);
            circleLayout.setMinIndex(1);
            circleLayout.setMaxIndex(bubbles.size() - 1);
        }
        // refreshItems makes the circle redraw from the rebuilt list.
        circleLayout.refreshItems();
        dismissProgress();
    }

    /**
     * For each sync record, every group classified as DEVICE becomes a template DeviceInfo. When
     * DeviceUtils returns per-channel infos, one bubble is appended for each info whose status
     * equals the group's order. Otherwise the template itself is appended. The method appends
     * without clearing, so callers clear bubbles first. For example, order 2 with infos whose
     * status values are [1, 2, 2] yields two bubbles with listenPort 1 and 2.
     */
    private void loadDevices(ArrayList<SyncRequest> deviceInfoList2) {
        if (deviceInfoList2 == null) {
            return;
        }

        for (SyncRequest syncRequest : deviceInfoList2) {
            List<Group> groups = syncRequest.groups;
            List<DeviceInfo> deviceInfos = DeviceUtils.getDeviceInfos(syncRequest);

            if (groups != null) {
                for (Group group : groups) {
                    if (DialogHelper.getCategory(group.name) == AppConstants.CategoryKind.DEVICE) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        // model keeps the userId. refreshPanel and handleStatusRsp use it later to
                        // look the device up again.
                        deviceInfo.model = syncRequest.userId;
                        deviceInfo.macAddress = group.name;
                        deviceInfo.deviceId = group.name;
                        // online comes from the record's enabled flag, and host from its
                        // description. host is passed to getDevice along with group.
                        deviceInfo.online = syncRequest.enabled;
                        deviceInfo.host = syncRequest.description;

                        // group holds the id looked up from deviceList by userId. It is the key
                        // used for getDevice, for getStatus/getSetting, and for matching
                        // DeviceKey.solsalixId everywhere else.
                        String solsalixId = DeviceHelper.findValueByKey(deviceList, syncRequest.userId);
                        deviceInfo.group = solsalixId;

                        if (deviceInfos != null) {
                            for (int i = 0; i < deviceInfos.size(); ++i) {
                                DeviceInfo entry = deviceInfos.get(i);
                                if (entry.status == group.order.intValue()) {
                                    // The template is reused across matches. An entry with an
                                    // empty id therefore keeps whatever deviceId an earlier match
                                    // in this group set, or the group name if none did.
                                    if (entry.deviceId.length() > 0) {
                                        deviceInfo.deviceId = entry.deviceId;
                                    }

                                    deviceInfo.firmware = entry.firmware;

                                    // Each match gets its own DeviceInfo, so each bubble carries
                                    // its own listenPort, lockIds and tagIds.
                                    DeviceInfo bubble = new DeviceInfo(deviceInfo);
                                    // listenPort is the entry's position in deviceInfos. It is
                                    // sent as the setting idx and matched against DeviceKey.type.
                                    bubble.listenPort = i;
                                    bubble.lockIds = entry.lockIds;
                                    bubble.tagIds = entry.tagIds;
                                    bubbles.add(bubble);
                                }
                            }
                        } else {
                            // Without channel infos, the template itself becomes this group's only
                            // bubble.
                            bubbles.add(deviceInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fallback after a failed API reply. It loads from whatever deviceInfoList holds, without
     * clearing bubbles or inserting the null placeholder, which is why the minimum index is 0
     * here.
     */
    private void reloadDevices() {
        loadDevices(deviceInfoList);
        circleLayout.setMinIndex(0);

        // With no bubbles, the maximum index is left as it was.
        if (bubbles.size() > 0) {
            circleLayout.setMaxIndex(bubbles.size() - 1);
        }

        circleLayout.refreshItems();
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        // Drops cached statuses and detaches both listeners and the receiver before the base class
        // tears the fragment down.
        statusItems.clear();

        if (openApi != null) {
            openApi.removeListener(this);
        }

        if (deviceManager != null) {
            deviceManager.removeListener(this);
        }

        if (unitChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitChangeReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onDeviceResponse(DeviceSession session, String deviceId, DeviceSession.EventType type, Object data, boolean error) {
        // Only TYPE_DATA_RSP events are handled, and the data must be a HashMap to be parsed. A
        // nonzero "code" logs and returns before refreshPanel. Otherwise "command" selects the
        // handler, ignoring case, and the panel is refreshed even for other commands or non-map
        // data.
        String info = "Dev id = " + deviceId + ", Type = " +type.name();
        Logger.info(logTag, "onDevRsp", info);

        if (type == DeviceSession.EventType.TYPE_DATA_RSP) {
            HashMap<String, Object> response = null;
            if (data instanceof HashMap) {
                response = (HashMap<String, Object>) data;
            }

            if (response != null) {
                // A missing code, or code 0, counts as success.
                if (response.get("code") != null && (int)response.get("code") != 0) {
                    Logger.debug(logTag, "onDevRsp", "command = " + response.get("command") + ", code = " + response.get("code"));
                    return;
                } else {
                    String command = (String)response.get("command");

                    if (command.compareToIgnoreCase("get_setting") == 0) {
                        Logger.info(logTag, "onDevRsp.get_setting rsp=", response.toString());
                        handleSettingRsp(response, deviceId);
                    } else if (command.compareToIgnoreCase("set_setting") == 0) {
                        Logger.info(logTag, "onDevRsp.set_setting rsp=", response.toString());
                        handleSetSettingRsp(response, deviceId);
                    } else if (command.compareToIgnoreCase("get_status") == 0) {
                        Logger.info(logTag, "onDevRsp.get_status rsp=", response.toString());
                        handleStatusRsp(response, deviceId);
                    }
                }
            }

            // refreshPanel posts its view work to handler instead of touching views in this
            // callback.
            refreshPanel();
        }
    }

    private void handleSettingRsp(HashMap<String, Object> response, String deviceId) {
        try {
            // Takes the value from the first entry in "setting" that has a metadata map, and
            // builds the key from that same entry. If no entry has metadata, setting is left as
            // the last entry and value stays 0.
            ArrayList<Object> settingList = (ArrayList<Object>) DeviceHelper.getNestedValue(response, "setting");

            if (settingList != null) {
                HashMap<String, Object> setting = null;
                Integer value = 0;

                for(int i = 0, max = settingList.size(); i < max; ++i) {
                    setting = (HashMap<String, Object>) settingList.get(i);
                    if (setting instanceof HashMap) {
                        HashMap<String, Object> metadata = (HashMap<String, Object>) setting.get("metadata");

                        if (metadata != null) {
                            value = (Integer) metadata.get("value");
                            break;
                        }
                    }
                }

                DeviceKey event = new DeviceKey();
                // The key fields are crossed over: uid goes to eventId, type to index and idx to
                // type. This matches the bubble comparisons status == eventId and listenPort ==
                // type. For example, {uid 3, type 16, idx 1, value 1} from device D marks the
                // bubble with group D, status 3 and listenPort 1 as on.
                event.solsalixId = deviceId;

                // An empty list leaves setting null, and the key fields are not set here.
                if (setting != null) {
                    if (setting.get("uid") != null) {
                        event.eventId = (int) setting.get("uid");
                    }

                    if (setting.get("type") != null) {
                        event.index = (int) setting.get("type");
                    }

                    if (setting.get("idx") != null) {
                        event.type = (int) setting.get("idx");
                    }
                }

                // Only index-16 settings are stored and drawn. updateDevEvent sets the bubble's
                // icon, and addSetting keeps the value for later toggles.
                if (event.index == 16) {
                    addSetting(event, Integer.valueOf(value.intValue()));
                    updateDevEvent(event, value.intValue());
                }
            }
        } catch (Exception ex) {
            // An unexpected response shape throws a ClassCastException here. That aborts only this
            // response.
            ex.printStackTrace();
        }
    }

    private void handleStatusRsp(HashMap<String, Object> response, String deviceId) {
        try {
            // The "status" map supplies uid, type and idx for the key, with the same crossing as
            // in settings. Each entry of "status.metadata" gets its own copy of that key, with
            // type replaced by the entry's idx.
            HashMap<String, Object> statusValues = (HashMap<String, Object>) DeviceHelper.getNestedValue(response, "status");
            // statusType is the same "type" field that becomes event.index. It is read again here
            // for the panel update at the end.
            Integer statusType = (Integer) DeviceHelper.getNestedValue(response, "status.type");

            ArrayList<HashMap<String, Object>> statusList = (ArrayList<HashMap<String, Object>>) DeviceHelper.getNestedValue(response, "status.metadata");
            DeviceKey event = new DeviceKey();
            event.solsalixId = deviceId;

            if (statusValues.get("uid") != null) {
                event.eventId = (int) statusValues.get("uid");
            }

            if (statusValues.get("type") != null) {
                event.index = (int) statusValues.get("type");
            }

            if (statusValues.get("idx") != null) {
                event.type = (int) statusValues.get("idx");
            }

            // Declared outside the loop; values is cleared for each entry, while an entry lacking
            // "metadata" reuses the one from the previous entry.
            Object values = null;
            HashMap<String, Object> metadata = null;

            for (HashMap<String, Object> status : statusList) {
                values = null;
                // Every key of the entry is scanned. Keys other than value, metadata and idx are
                // ignored.
                Iterator it = status.entrySet().iterator();
                DeviceKey detailEvent = new DeviceKey(event);

                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();

                    if (pair.getKey().equals("value")){
                        values = pair.getValue();
                    } else if (pair.getKey().equals("metadata")){
                        metadata = (HashMap<String, Object>) pair.getValue();
                    } else if (pair.getKey().equals("idx")){
                        detailEvent.type =  (int)pair.getValue();
                    }
                }

                // Index-6 entries turn hour, day and month maps into TimedValue lists. Their keys
                // are epoch seconds written as strings and parsed with Long.valueOf. A non-numeric
                // key throws and aborts the whole response through the outer catch.
                if (metadata != null && event.index == 6) {
                    List<DeviceRecords.TimedValue> hour = new ArrayList<>();
                    List<DeviceRecords.TimedValue> day = new ArrayList<>();
                    List<DeviceRecords.TimedValue> month = new ArrayList<>();

                    for (Map.Entry pair2 : metadata.entrySet()) {
                        if (pair2.getKey().equals("hour")) {
                            HashMap<String, Object> hourValues = (HashMap<String, Object>) pair2.getValue();

                            Logger.info(logTag, "hour", hourValues.toString());

                            if (hourValues != null) {
                                for (Map.Entry pair3 : hourValues.entrySet()) {
                                    String time = (String) pair3.getKey();
                                    // A whole-number reading is parsed as an Integer, others as a Double.
                                    double value = ((Number) pair3.getValue()).doubleValue();

                                    // The timestamp stays in seconds. Only the logging below and
                                    // refreshPanel convert it to milliseconds.
                                    hour.add(new DeviceRecords.TimedValue(Long.valueOf(time).longValue(), value));
                                }
                            }
                        } else if (pair2.getKey().equals("day")) {
                            HashMap<String, Object> dayValues = (HashMap<String, Object>) pair2.getValue();

                            Logger.info(logTag, "day", dayValues.toString());

                            if (dayValues != null) {
                                for (Map.Entry pair3 : dayValues.entrySet()) {
                                    String time = (String) pair3.getKey();
                                    double value = ((Number) pair3.getValue()).doubleValue();

                                    day.add(new DeviceRecords.TimedValue(Long.valueOf(time).longValue(), value));
                                }
                            }
                        } else if (pair2.getKey().equals("month")) {
                            HashMap<String, Object> monthValues = (HashMap<String, Object>) pair2.getValue();

                            Logger.info(logTag, "month", monthValues.toString());

                            if (monthValues != null) {
                                for (Map.Entry pair3 : monthValues.entrySet()) {
                                    String time = (String) pair3.getKey();
                                    double value = ((Number) pair3.getValue()).doubleValue();

                                    month.add(new DeviceRecords.TimedValue(Long.valueOf(time).longValue(), value));
                                }
                            }
                        }
                    }

                    // Sorting uses TimedValue's natural order. The trimming below removes from the
                    // front, so it keeps the tail of that order.
                    Collections.sort(hour);
                    Collections.sort(day);
                    Collections.sort(month);

                    for (DeviceRecords.TimedValue h : hour) {
                        // Seconds are multiplied by 1000 for Date, so 86400 becomes 86400000 ms.
                        // These loops only log.
                        CharSequence strDate = DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date(h.timestamp * 1000));
                        double value = h.value;
                        Logger.info(logTag, "hour", "date = " + strDate + ", value = " + value);
                    }

                    for (DeviceRecords.TimedValue d : day) {
                        CharSequence strDate = DateFormat.format("yyyy/MM/dd", new Date(d.timestamp * 1000));
                        double value = d.value;
                        Logger.info(logTag, "day", "date = " + strDate + ", value = " + value);
                    }

                    for (DeviceRecords.TimedValue m : month) {
                        CharSequence strDate = DateFormat.format("yyyy/MM/dd", new Date(m.timestamp * 1000));
                        double value = m.value;
                        Logger.info(logTag, "month", "date = " + strDate + ", value = " + value);
                    }

                    // Keeps at most 25 hourly, 32 daily and 13 monthly points. For example, 30
                    // sorted hourly points lose their first 5.
                    while (hour.size() > 25) {
                        hour.remove(0);
                    }

                    while (day.size() > 32) {
                        day.remove(0);
                    }

                    while (month.size() > 13) {
                        month.remove(0);
                    }

                    // The groups are added in the order hour, day, month. refreshPanel reads
                    // get(2), which is the "month" group, and the chart receives the whole list.
                    List<DeviceRecords.ValueGroup> groups = new ArrayList<>();
                    groups.add(new DeviceRecords.ValueGroup("hour", hour));
                    groups.add(new DeviceRecords.ValueGroup("day", day));
                    groups.add(new DeviceRecords.ValueGroup("month", month));

                    addStatus(detailEvent, groups);
                } else if (event.index == 9) {
                    // A missing index-9 value is stored as 0.0.
                    if (values == null) {
                        values = new Double(0.0);
                    }

                    addStatus(detailEvent, (Double) values);
                } else if (event.index == 1) {
                    // Index 1 stores the value without a default.
                    addStatus(detailEvent, (Double) values);
                }
            }

            // values holds the last entry's value. It is written only when the response's device
            // id matches, ignoring case, the id found for selectedBubble.model, and only into a
            // reading layout that is already visible.
            if (values != null && selectedBubble != null) {
                String deviceId2 = DeviceHelper.findValueByKey(deviceList, selectedBubble.model);

                if (deviceId2 != null && deviceId.compareToIgnoreCase(deviceId2) == 0) {
                    if (statusType == DeviceSession.SensorType.TYPE_CO2_DENSITY.value && airLayout.getVisibility() == View.VISIBLE) {
                        airText.setText(String.valueOf(values));
                    } else if (statusType == DeviceSession.SensorType.TYPE_ILLUMINANCE.value && illumLayout.getVisibility() == View.VISIBLE) {
                        lightingText.setText(String.valueOf(values));
                    } else if (statusType == DeviceSession.SensorType.TYPE_TEMPERATURE.value && temperatureLayout.getVisibility() == View.VISIBLE) {
                        temperatureText.setText(String.valueOf(values));
                    } else if (statusType == DeviceSession.SensorType.TYPE_HUMIDITY.value && humidityLayout.getVisibility() == View.VISIBLE) {
                        humidityText.setText(String.valueOf(values));
                    } else if (statusType == DeviceSession.SensorType.TYPE_PWR_CONSMP.value && powerLayout.getVisibility() == View.VISIBLE) {
                        // The power reading is shown raw with a " Kwh" suffix. refreshPanel's
                        // month figure uses its own format.
                        kwhText.setText(values + " Kwh");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addStatus(DeviceKey event, Object statusValue) {
        // Both wrappers share putItem and differ only in the target list.
        putItem(event, statusValue, statusItems);
    }

    private void addSetting(DeviceKey event, Object statusValue) {
        putItem(event, statusValue, settingItems);
    }

    /**
     * Upsert by DeviceKey.equals: updates the value of the first equal item, or appends a new
     * item. As long as items enter only through here, each list holds one item per distinct key.
     * The search is linear.
     */
    private void putItem(DeviceKey event, Object statusValue, List<BubbleItem> alist) {
        boolean found = false;
        for (int i = 0; i < alist.size(); i++) {
            BubbleItem item = alist.get(i);
            // An existing item keeps its original key object, and only its value is replaced.
            if (event.equals(item.event)) {
                found = true;
                item.value = statusValue;
                break;
            }
        }

        if (!found) {
            BubbleItem item = new BubbleItem();
            item.event = event;
            item.value = statusValue;
            alist.add(item);
        }
    }

    private void handleSetSettingRsp(HashMap<String, Object> response, String deviceId) {
        try {
            // Parses the response exactly like handleSettingRsp. Here, though, the icon and stored
            // value are updated for any setting type, not only index 16.
            ArrayList<Object> settingList = (ArrayList<Object>) DeviceHelper.getNestedValue(response, "setting");

            if (settingList != null) {
                HashMap<String, Object> setting = null;
                Integer value = 0;

                for(int i = 0, max = settingList.size(); i < max; ++i) {
                    setting = (HashMap<String, Object>) settingList.get(i);
                    if (setting instanceof HashMap) {
                        HashMap<String, Object> metadata = (HashMap<String, Object>) setting.get("metadata");

                        if (metadata != null) {
                            value = (Integer) metadata.get("value");
                            break;
                        }
                    }
                }

                DeviceKey event = new DeviceKey();
                event.solsalixId = deviceId;

                if (setting.get("uid") != null) {
                    event.eventId = (int) setting.get("uid");
                }

                if (setting.get("type") != null) {
                    event.index = (int) setting.get("type");
                }

                if (setting.get("idx") != null) {
                    event.type = (int) setting.get("idx");
                }

                // Updating the icon first and then the stored value means the next
                // resolveSetupValue toggles from the state the device reported.
                updateDevEvent(event, value.intValue());
                addSetting(event, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns early unless deviceList holds an entry whose MAC equals key.solsalixId, ignoring
     * case.
     */
    private void updateDevEvent(DeviceKey key, int value) {
        try {
            // deviceId is only checked for null, to confirm the device is known.
            String deviceId = null;

            for (DeviceEntry2 device : deviceList) {
                if (device.mac.compareToIgnoreCase(key.solsalixId) == 0) {
                    deviceId = device.solsalixNo;
                    break;
                }
            }

            if (deviceId == null) {
                return;
            }

            int  index = 0;

            // Counts positions until the bubble whose group, status and listenPort match the key.
            // The null placeholder counts as a position. For [null, A(status 3, port 0), A(status
            // 3, port 1)] and key (A, 3, type 1), index ends at 2. With no match, index ends at
            // bubbles.size().
            for (DeviceInfo bubble : bubbles) {
                if (bubble != null && bubble.group.equals(key.solsalixId) && bubble.status == key.eventId && bubble.listenPort == key.type) {
                    break;
                }

                ++index;
            }

            CircleView child = circleLayout.getChildByIndex(index);

            if (child != null) {
                // Any positive value shows the on icon. Zero or negative shows off.
                if (value > 0) {
                    child.setEventBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.setup_on));
                } else {
                    child.setEventBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.setup_off));
                }
            }
        } catch (Exception ex) {
            Logger.error(logTag, "updateDevEvent", ex.getMessage());
        }
    }

    private void updateDeviceStatus() {
        // Sends one get_setting request per online bubble with a connected session, with type 16,
        // the bubble's status as uid and its listenPort as idx. The replies go to
        // handleSettingRsp, which stores the values and draws the on/off icons.
        try {
            if (bubbles != null) {
                for(DeviceInfo deviceInfo : bubbles) {
                    if (deviceInfo != null) {
                        String deviceId = deviceInfo.group;
                        if (!deviceInfo.online) {
                            Logger.debug(logTag, "updateDevStatus", "device " + deviceInfo.group + " is offline");
                            continue;
                        }

                        if (deviceManager != null) {
                            DeviceSession deviceSession = deviceManager.getDevice(deviceId, deviceInfo.host);

                            if (deviceSession != null && deviceSession.isConnected()) {
                                ArrayList<DeviceSession.Setting> settings = new ArrayList<>();
                                DeviceSession.Setting setting = new DeviceSession.Setting();
                                setting.uid = deviceInfo.status;
                                setting.idx = deviceInfo.listenPort;
                                setting.type = 16;
                                setting.name = "plug";
                                settings.add(setting);

                                if (deviceSession.isConnected()) {
                                    deviceSession.getSetting(deviceId, settings);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception stops the remaining requests.
            Log.e(logTag, exception.getMessage());
        }
    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onItemClick(final CircleView view) {
        // Movement is locked while the request is built and sent. The line at the end unlocks it
        // on every path, because exceptions are caught inside.
        view.setCanMove(false);

        try {
            int index = view.getIndex();
            // Clicking the null placeholder throws inside the try. The exception is caught and
            // nothing is sent.
            DeviceInfo deviceInfo = bubbles.get(index);

            if (!deviceInfo.online) {
                Logger.debug(logTag, "onBubbleItemClick", deviceInfo.group + " is offline");
                view.setCanMove(true);
                return;
            }

            DeviceSession deviceSession = deviceManager.getDevice(deviceInfo.group, deviceInfo.host);
            // currentDeviceId is recorded only once the bubble is online.
            currentDeviceId = deviceInfo.group;

            if (deviceSession != null) {
                ArrayList<DeviceSession.Setting> settings = new ArrayList<>();
                DeviceSession.Setting setting = new DeviceSession.Setting();
                setting.uid = deviceInfo.status;
                setting.idx = deviceInfo.listenPort;
                setting.type = 16;
                // The setting name here is the bubble's display id, while updateDeviceStatus sends
                // "plug".
                setting.name = deviceInfo.deviceId;
                setting.metadata = new HashMap<String, Object>();
                int setupValue = resolveSetupValue(deviceInfo);
                // The value is the target state from resolveSetupValue. settingItems changes only
                // when the set_setting reply arrives.
                setting.metadata.put("value", setupValue);
                settings.add(setting);
                deviceSession.setSetting(deviceInfo.group, settings);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        view.setCanMove(true);
    }

    @Override
    protected boolean onItemLongClick(CircleView view) {
        // Sends the same toggle as a click, but without locking movement. It always returns true.
        try {
            int index = view.getIndex();
            DeviceInfo deviceInfo = bubbles.get(index);

            if (!deviceInfo.online) {
                Logger.debug(logTag, "onBubbleItemEventClick", deviceInfo.group + " is offline");
            } else {
                DeviceSession deviceSession = deviceManager.getDevice(deviceInfo.group, deviceInfo.host);
                currentDeviceId = deviceInfo.group;

                if (deviceSession != null) {
                    ArrayList<DeviceSession.Setting> settings = new ArrayList<>();
                    DeviceSession.Setting setting = new DeviceSession.Setting();
                    setting.uid = deviceInfo.status;
                    setting.idx = deviceInfo.listenPort;
                    setting.type = 16;
                    setting.name = deviceInfo.deviceId;
                    setting.metadata = new HashMap<String, Object>();
                    int setupValue = resolveSetupValue(deviceInfo);
                    setting.metadata.put("value", setupValue);
                    settings.add(setting);
                    deviceSession.setSetting(deviceInfo.group, settings);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    private void refreshPanel() {
        // The Runnable reads selectedIndex and statusItems when it runs, not when it was posted.
        // Each run resets selectedPowerIndex. For an online selection it also scans statusItems
        // for the bubble's key and shows the month figure, current value and temperature.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String deviceAddr = "";
                String deviceName = "";
                DeviceInfo selectDeviceInfo = null;
                selectedPowerIndex = -1;

                // An out-of-range index leaves selectDeviceInfo null, so the name texts below are
                // set to empty.
                if (selectedIndex >= 0 && bubbles.size() > selectedIndex) {
                    selectDeviceInfo = bubbles.get(selectedIndex);
                    if (selectDeviceInfo == null) {
                        shortNameText.setGravity(Gravity.CENTER);
                        deviceName = "";
                    } else {
                        shortNameText.setGravity(Gravity.LEFT);

                        deviceAddr = selectDeviceInfo.macAddress;
                        deviceName = selectDeviceInfo.deviceId;

                        if (!selectDeviceInfo.online) {
                            deviceNameText.setVisibility(View.VISIBLE);
                            powerLayout.setVisibility(View.GONE);
                            powerCurrentLayout.setVisibility(View.GONE);
                        } else {
                            int indexPower = -1;
                            int indexCurrent = -1;
                            int indexTemperature = -1;

                            // For each index, the last matching item wins. selectedPowerIndex and
                            // indexPower always end equal.
                            for (int i = 0; i < statusItems.size(); ++i) {
                                if (statusItems.get(i).event.solsalixId.equals(selectDeviceInfo.group) &&
                                        statusItems.get(i).event.eventId == selectDeviceInfo.status &&
                                        statusItems.get(i).event.type == selectDeviceInfo.listenPort) {
                                    BubbleItem item = statusItems.get(i);

                                    if (statusItems.get(i).event.index == 6) {
                                        selectedPowerIndex = i;
                                    }

                                    if (item.event.index == 6) {
                                        indexPower = i;
                                    }

                                    if (item.event.index == 9) {
                                        indexCurrent = i;
                                    }

                                    if (item.event.index == 1) {
                                        indexTemperature = i;
                                    }
                                }
                            }

                            // get(2) is the month group. Its figure is shown only if that group
                            // has at least one point.
                            if (indexPower != -1 && ((List<DeviceRecords.ValueGroup>) statusItems.get(indexPower).value).get(2).items.size() > 0) {
                                List<DeviceRecords.ValueGroup> valueGroups = (ArrayList<DeviceRecords.ValueGroup>)statusItems.get(indexPower).value;
                                DeviceRecords.ValueGroup dayValueGroup = valueGroups.get(2);

                                // With two or more points, shows the difference of the first two.
                                // For example, 120.0 and 100.0 give 20.0, and a single point 120.0
                                // gives 120.0.
                                double value = (dayValueGroup.items.size() > 1) ? (dayValueGroup.items.get(0).value - dayValueGroup.items.get(1).value) : dayValueGroup.items.get(0).value;
                                long time = dayValueGroup.items.get(0).timestamp;

                                // The label comes from the first point's timestamp, converted from
                                // seconds to milliseconds and formatted in the default time zone.
                                // "MM" always yields two digits, which the switch maps to an
                                // English abbreviation.
                                String month = new SimpleDateFormat("MM").format(java.lang.Long.valueOf(time*1000));
                                String monthName = "";

                                switch (month) {
                                    case "01":
                                        monthName = "Jan";
                                        break;
                                    case "02":
                                        monthName = "Feb";
                                        break;
                                    case "03":
                                        monthName = "Mar";
                                        break;
                                    case "04":
                                        monthName = "Apr";
                                        break;
                                    case "05":
                                        monthName = "May";
                                        break;
                                    case "06":
                                        monthName = "Jun";
                                        break;
                                    case "07":
                                        monthName = "Jul";
                                        break;
                                    case "08":
                                        monthName = "Aug";
                                        break;
                                    case "09":
                                        monthName = "Sep";
                                        break;
                                    case "10":
                                        monthName = "Oct";
                                        break;
                                    case "11":
                                        monthName = "Nov";
                                        break;
                                    case "12":
                                        monthName = "Dec";
                                        break;
                                }

                                // For example, "Mar" and 20.0 give "Mar 20.0 kwh". String.format
                                // uses the default locale, so the decimal separator can differ.
                                kwhText.setText(String.format("%s %.1f kwh",  monthName, value));
                                powerLayout.setVisibility(View.VISIBLE);
                            }

                            if (indexCurrent != -1) {
                                // The stored value is unboxed from a Double. For example, 12.34
                                // shows as "12.3w".
                                double value = (double)statusItems.get(indexCurrent).value;
                                currentKwhText.setText(String.format("%.1fw", value));
                                powerCurrentLayout.setVisibility(View.VISIBLE);
                            }

                            if (indexTemperature != -1) {
                                double value = (double)statusItems.get(indexTemperature).value;
                                // The character after the number is the degrees Celsius sign. For
                                // example, 21.26 shows as "21.3℃".
                                temperatureText.setText(String.format("%.1f\u2103", value));
                                temperatureLayout.setVisibility(View.VISIBLE);
                            }

                            if (selectedIndex >= bubbles.size()) {
                                return;
                            }

                            if (!selectDeviceInfo.online) {
                                Logger.debug(logTag, "onBubbleItemClick", selectDeviceInfo.group + " is offline");
                                return;
                            }

                            // The chart icon appears only when an index-6 item was found.
                            // onItemSelected hides it again on the next selection.
                            if (selectedPowerIndex >= 0) {
                                chartImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // These texts are set on every run, so the placeholder or an out-of-range index
                // clears them.
                deviceNameText.setText(deviceAddr);
                shortNameText.setText(deviceName);

                offlineInfoText.setText("");

                if (selectDeviceInfo != null) {
                    // Sensor layouts are only ever turned on here. onItemSelected hides them all
                    // before each refresh.
                    List<Integer> tagList = typeSettings.get(selectDeviceInfo.model);
                    String solsalixId = DeviceHelper.findValueByKey(deviceList, selectDeviceInfo.model);
                    SyncRequest syncRequest = DeviceHelper.findDeviceById(deviceInfoList, selectDeviceInfo.model);
                    deviceManager.getDevice(solsalixId, syncRequest.description);
                    DeviceInfo selectDeviceInfo2 = bubbles.get(selectedIndex);

                    if (selectDeviceInfo2 != null) {
                        // handleStatusRsp writes readings for the newly selected device only after
                        // this assignment has run.
                        selectedBubble = selectDeviceInfo2;

                        if (tagList != null) {
                            for(Integer i : tagList) {
                                if (i == DeviceSession.SensorType.TYPE_TEMPERATURE.value) {
                                    temperatureLayout.setVisibility(View.VISIBLE);
                                } else if (i == DeviceSession.SensorType.TYPE_BG_NOISE.value) {
                                    // no panel for background noise
                                } else if (i == DeviceSession.SensorType.TYPE_CO2_DENSITY.value) {
                                    airLayout.setVisibility(View.VISIBLE);
                                } else if (i == DeviceSession.SensorType.TYPE_HUMIDITY.value) {
                                    humidityLayout.setVisibility(View.VISIBLE);
                                } else if (i == DeviceSession.SensorType.TYPE_ILLUMINANCE.value) {
                                    illumLayout.setVisibility(View.VISIBLE);
                                } else if (i == DeviceSession.SensorType.TYPE_PWR_CONSMP.value) {
                                    powerLayout.setVisibility(View.VISIBLE);
                                } else if (i == DeviceSession.SensorType.TYPE_SD_STATUS.value) {
                                    // no panel for SD status
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onItemSelected(CircleView view, String group) {
        // Hides every reading layout and the chart, records the index, then lets refreshPanel show
        // what applies to the new selection.
        super.onItemSelected(view, group);

        powerLayout.setVisibility(View.GONE);
        powerCurrentLayout.setVisibility(View.GONE);
        temperatureLayout.setVisibility(View.GONE);
        humidityLayout.setVisibility(View.GONE);
        airLayout.setVisibility(View.GONE);
        illumLayout.setVisibility(View.GONE);
        temperatureLayout.setVisibility(View.GONE);
        chartImage.setVisibility(View.GONE);

        selectedIndex = view.getIndex();
        refreshPanel();
    }

    @Override
    public void onItemIndexChanged(CircleView view, String group, int prevIndex, int index) {
        // Draws the bubble at index: its picture, and an overlay that shows offline or the stored
        // on/off state. An index outside the list empties the view and makes it immovable.
        super.onItemIndexChanged(view, group, prevIndex, index);

        int width = circleLayout.getCircleViewMaxWidth();
        int height = circleLayout.getCircleViewMaxHeight();
        DeviceInfo selected = null;

        if (index >= 0 && bubbles.size() > index) {
            view.setCanMove(true);

            DeviceInfo bubble = bubbles.get(index);
            selected = bubble;

            // The null placeholder is made movable but gets no picture or overlay here.
            if (bubble != null) {
                // Without a firmware string, the default icon for the MAC is drawn. Otherwise
                // loadItemImage gets the firmware string, with a MAC-based icon as the fallback.
                if (bubble.firmware == null || bubble.firmware.length() <= 0) {
                    int resId = DeviceUtils.getDeviceIconRes(bubble.macAddress);
                    // Scaled to three quarters of the maximum size with integer division. For
                    // example, 200 becomes 150.
                    view.setImageWithSize(BitmapFactory.decodeResource(getResources(), resId), width * 3 / 4, height * 3 / 4);
                } else {
                    loadItemImage(view, bubble.firmware, width, height, DeviceUtils.getIconResIdByMac(bubble.macAddress));
                }

                try {
                    if (view != null && getActivity() != null) {
                        Bitmap eventBmp = null;

                        if (selected == null) {
                            view.setEventBitmap(null);
                        } else {
                            if (!selected.online) {
                                eventBmp = BitmapFactory.decodeResource(getResources(), R.drawable.control_index_offline);
                            } else {
                                try {
                                    int setupValue = 0;

                                    // This is the same lookup as resolveSetupValue, but without
                                    // inverting: no stored index-16 value counts as off.
                                    for (int i = 0; i < settingItems.size(); i++) {
                                        DeviceKey event = settingItems.get(i).event;

                                        if (selected.group.equals(event.solsalixId) && selected.status == event.eventId && selected.listenPort == event.type && event.index == 16) {
                                            setupValue = (int) settingItems.get(i).value;
                                            break;
                                        }
                                    }

                                    if (setupValue > 0) {
                                        eventBmp = BitmapFactory.decodeResource(getResources(), R.drawable.setup_on);
                                    } else {
                                        eventBmp = BitmapFactory.decodeResource(getResources(), R.drawable.setup_off);
                                    }
                                } catch (Exception exception) {
                                    // Any failure here, such as a stored value that is not an
                                    // Integer, falls back to the off icon.
                                    eventBmp = BitmapFactory.decodeResource(getResources(), R.drawable.setup_off);
                                }
                            }

                            view.setEventBitmap(eventBmp);
                        }
                    }
                } catch (Exception ex) {
                    Logger.error(logTag, "setCircleStatus", ex.getMessage());
                }
            }
        } else {
            view.setCanMove(false);
            view.setImageBitmap(null);
            view.setEventBitmap(null);
        }
    }

    // Returns the value that toggles the plug: 1 when it is currently off, otherwise 0.
    private int resolveSetupValue(DeviceInfo deviceInfo) {
        // No stored value counts as off, so the first click on a bubble sends 1. A stored 1
        // returns 0.
        int setupValue = 0;

        for (int i = 0; i < settingItems.size(); i++) {
            DeviceKey event = settingItems.get(i).event;

            if (deviceInfo.group.equals(event.solsalixId) && deviceInfo.status == event.eventId && deviceInfo.listenPort == event.type && event.index == 16) {
                setupValue = (int) settingItems.get(i).value;
                break;
            }
        }

        // Any value of zero or below is treated as off.
        if (setupValue <= 0) {
            setupValue = 1;
        } else {
            setupValue = 0;
        }

        return setupValue;
    }

    @Override
    protected void onRightClick() {
    }

    /**
     * Debounced click on the chart icon. Without an index-6 item it shows an alert that
     * DialogListener closes. Otherwise it opens PowerChartFragment with the selected bubble's
     * hour, day and month groups.
     */
    DebouncedClickListener chartClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (selectedPowerIndex < 0) {
                // The alert is kept in the dialog field so DialogListener can dismiss it.
                dialog = ((BaseDialogActivity) getActivity()).createAlertDialog(getString(R.string.operation_failed), getString(R.string.error_no_data), getString(R.string.pop_btn_ok), "", true, true, new DialogListener(PlugFragment.this));
                dialog.show();
                return;
            }

            DeviceInfo deviceInfo = bubbles.get(selectedIndex);

            PowerChartFragment fragment = new PowerChartFragment();
            fragment.usageGroups = (List<DeviceRecords.ValueGroup>) statusItems.get(selectedPowerIndex).value;
            fragment.usageData = deviceInfo;
            // The chart receives the same list object that is stored in statusItems.
            addFragment(fragment, "ControlPlugPower");
        }
    };

    CustomDialog dialog;
    boolean loading = false;

    @Override
    public void onEvent(int status, Object data) {
        ApiResponse response = (ApiResponse) data;
        int errcode = response.errorCode.intValue();

        if (errcode == 1007) {
            if (response.code.intValue() == 200) {
                deviceList = (ArrayList<DeviceEntry2>) response.data;
                ArrayList<DeviceEntry2> filterdList = DeviceHelper.filterSupportedDevices(deviceList);
                deviceList.clear();
                deviceList = filterdList;
                // Writing the filtered list back to the store means later reads of "DeviceList"
                // see only supported devices.
                fragmentManager.putValue("DeviceList", deviceList);

                List<Contact> list = new ArrayList<Contact>();
                Logger.info(logTag, "onOpenApiRcv", "filter device count=" + deviceList.size());
                Logger.info(logTag, "onOpenApiRcv", "filter list:");

                for (DeviceEntry2 object: deviceList) {
                    Contact contact = new Contact();
                    // Contact fields carry device data: email holds the MAC, phone the model and
                    // name the solsalixNo.
                    contact.email = object.mac;
                    contact.phone = object.model;
                    contact.name = object.solsalixNo;
                    list.add(contact);

                    Logger.info(logTag, "onOpenApiRcv", "device_model=" + object.model + " device_name=" + object.deviceName + " mac=" + object.mac + " mydlinkno=" + object.solsalixNo);
                }

                // Requests info for these contacts with id 1008. The reply is handled in the
                // branch below.
                openApi.getDeviceInfo(list, 1008);
            } else {
                Logger.debug(logTag, "onOpenApiRcv", "cmd=id_getDeviceList, errcode=" + response.code);
                reloadDevices();
            }
        } else if (errcode == 1008) {
            if (response.code.intValue() == 200) {
                // On success, the device data is cached, saved to the store and the bubbles are
                // rebuilt, with the same placeholder and index range steps as onUnitChanged.
                DeviceUtils.cacheDeviceData(response.data);
                deviceInfoList = (ArrayList<SyncRequest>) response.data;
                fragmentManager.putValue("DeviceInfoFragment", response.data);
                bubbles.clear();
                loadDevices(deviceInfoList);
                if (!bubbles.isEmpty()) {
                    bubbles.add(0, null);
                    circleLayout.setMinIndex(1);
                    circleLayout.setMaxIndex(bubbles.size() - 1);
                }
                circleLayout.refreshItems();
                dismissProgress();
            } else {
                Logger.debug(logTag, "onOpenApiRcv", "cmd=id_getDeviceInfo, errcode=" + response.code);
                reloadDevices();
            }
        }
    }

    /**
     * UnitChangeListener also logs under this tag.
     */
    String logTag = "PlugFragmentBubble";

    /**
     * Pairs a DeviceKey with its latest value. putItem updates the value in place.
     */
    public final class BubbleItem {
        public DeviceKey event;
        public Object value;
    }

}
