/*
 * Lists the user's devices as bubbles on a rotating circle and runs a device sync pass when the
 * screen opens. onBubbleReady registers this fragment with the shared OpenApiHelper and sends
 * request 1007 for the device list. onEvent filters that reply, sends request 1008 for device
 * details, stores them and redraws the circle. It then walks deviceInfoList one index at a time:
 * createTunnel opens or reuses a tunnel, requestHnapConfig reads firmware and FOTA data over HNAP,
 * and startHideAnimation moves to the next index, calling releaseTunnels after the last one. The
 * buttons under the circle open live view, the SD calendar or the settings page for the selected
 * device.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.profile.UpgradingDevice;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.drarano.router.hnap.HnapClient;
import com.drarano.router.hnap.data.FOTARegistration;
import com.drarano.router.hnap.data.FirmwareStatus;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.playback.CalendarFragment;
import com.solsalix.unify.receiver.ForwardingReceiver;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.service.GcmRegistrar;
import com.solsalix.unify.service.api.NotifyManager;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

/**
 * Receives OpenAPI replies through onEvent, tunnel state changes through onTunnelEvent, and
 * messages from the child pages it opens through onResult.
 */
public final class DeviceFragment extends BaseBubbleFragment implements View.OnClickListener, EventListener2,
        TunnelListener, BaseFragment.FragmentCallback {
    /**
     * The items shown on the circle, in the same order as the CircleView indexes. A null entry is
     * drawn as the add-device item.
     */
    private ArrayList<SyncRequest> circleItems;
    private CircleLayout circleLayout;
    String logTag = "DeviceFragmentBubble";
    private LinearLayout deviceInfoLayout;
    private LinearLayout cameraInfoLayout;
    private TextView shortNameText;
    private TextView deviceNameText;
    private LinearLayout liveviewLayout;
    private ImageView liveviewImage;
    private LinearLayout sdLayout;
    private ImageView sdImage;
    private LinearLayout settingLayout;
    private ImageView settingImage;
    /**
     * The last bubble reported by onItemSelected. clickListener reads its index, so it stays null
     * until a first selection arrives.
     */
    private CircleView selectedView = null;
    private OpenApiHelper openApiCtrl;
    private ActivityHost framework;
    private View rootView;

    /**
     * Built by requestHnapConfig. The HNAP success callbacks read its path back as the device
     * userId, so it has to stay unchanged until they return.
     */
    ConnectionConfig hnapConfig;

    /**
     * The supported entries from reply 1007. buildCameraInfo looks up the current device among
     * them.
     */
    ArrayList<DeviceEntry2> devices;
    /**
     * The detailed records from reply 1008. The tunnel pass walks this list using tunnelIndex.
     */
    ArrayList<SyncRequest> deviceInfoList;
    /**
     * Read only by isTunnelActive. While it is null, no device gets the firmware-upgrade marker.
     */
    ArrayList<UpgradingDevice> activeTunnels;
    ForwardingReceiver broadcastReceiver;
    TunnelManager tunnelCtrl;
    /**
     * The record and camera info that the tunnel pass is working on. onTunnelEvent and the HNAP
     * callbacks read these fields instead of taking them as arguments.
     */
    SyncRequest currentDevice;
    DeviceInfo currentCamera;
    /**
     * The position of the tunnel pass in deviceInfoList. startHideAnimation sets it back to 0 once
     * the last device is done.
     */
    int tunnelIndex = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // The base class inflates the layout. rootView is replaced with the bubble view once
        // onBubbleReady runs.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected final void onBubbleReady(View view) {
        super.onBubbleReady(view);

        rootView = view;
        circleLayout = (CircleLayout) view.findViewById(R.id.main_circle_layout);
        circleLayout.setCircleBackgroundResource(R.drawable.panel_c310);
        deviceInfoLayout = (LinearLayout) view.findViewById(R.id.view_deviceInfo_layout);
        deviceNameText = (TextView) view.findViewById(R.id.view_device_name_txtV);
        shortNameText = (TextView) view.findViewById(R.id.view_device_shortName_txtV);
        cameraInfoLayout = (LinearLayout) view.findViewById(R.id.camera_info_layout);
        liveviewLayout = (LinearLayout) view.findViewById(R.id.layoutLiveview);
        sdLayout = (LinearLayout) view.findViewById(R.id.layoutSD);
        settingLayout = (LinearLayout) view.findViewById(R.id.layoutSetting);
        liveviewImage = (ImageView) view.findViewById(R.id.imgLiveview);
        sdImage = (ImageView) view.findViewById(R.id.imgSD);
        settingImage = (ImageView) view.findViewById(R.id.imgSetting);
        // Each button layout carries its icon as its tag, so touchListener can tint the right
        // ImageView without a lookup.
        liveviewLayout.setTag(liveviewImage);
        sdLayout.setTag(sdImage);
        settingLayout.setTag(settingImage);

        liveviewLayout.setOnClickListener(clickListener);
        sdLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        liveviewLayout.setOnTouchListener(touchListener);
        sdLayout.setOnTouchListener(touchListener);
        settingLayout.setOnTouchListener(touchListener);

        attachCircleLayout(circleLayout);
        shortNameText.setText("");
        deviceNameText.setText("");
        // The info panels stay hidden until markAnimationFinished shows them.
        deviceInfoLayout.setVisibility(View.INVISIBLE);
        cameraInfoLayout.setVisibility(View.INVISIBLE);

        // The OpenApiHelper must already be in the shared store under "OpenApiCtrl". The listener
        // is added before the request so that onEvent gets the reply.
        framework = getStore();
        openApiCtrl = (OpenApiHelper) framework.getValue("OpenApiCtrl");
        openApiCtrl.addListener(this);
        showProgress(getString(R.string.loading));
        // 1007: device list request
        openApiCtrl.getDeviceList(1007);
        // Draws the circle at once from the cached detail list. The fresh data arrives later
        // through onEvent.
        loadDeviceList();
    }

    @Override
    public final void onDestroy() {
        // The receiver and both listeners are removed here, so no broadcast, OpenAPI reply or
        // tunnel event reaches a destroyed fragment.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }

        super.onDestroy();
        if (openApiCtrl != null) {
            openApiCtrl.removeListener(this);
        }
        if (tunnelCtrl != null) {
            tunnelCtrl.removeListener(this);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        Logger.debug(logTag, "onPause", "onPause");
        // While paused, OpenAPI replies are not delivered here. onResume and the "FragmentDestroy"
        // message in onResult add the listener back.
        if (openApiCtrl != null) {
            openApiCtrl.removeListener(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (openApiCtrl != null) {
            openApiCtrl.addListener(this);
        }
    }

    private void loadDeviceList() {
        // Reads the detail list that onEvent stores under "DeviceInfoFragment" after reply 1008.
        // Before any reply it may be null, which leaves the circle empty.
        ArrayList<SyncRequest> deviceList = (ArrayList<SyncRequest>) framework.getValue("DeviceInfoFragment");
        DeviceUtils.cacheDeviceInfo(getStore(), deviceList);

        // The entries are copied into a new list, so later changes to the stored list do not shift
        // the circle's indexes.
        circleItems = new ArrayList<SyncRequest>();
        circleItems.clear();

        if (deviceList != null) {
            for (SyncRequest device : deviceList) {
                circleItems.add(device);
            }
        }

        // The index range follows the list size. For example, 4 devices give indexes 0 to 3, and
        // an empty list gives a maximum of -1.
        circleLayout.setMinIndex(0);
        circleLayout.setMaxIndex(circleItems.size() - 1);
        circleLayout.refreshItems();
    }

    @Override
    protected final void hideBubble() {
        super.hideBubble();

        // Picks the starting bubble by list size: 3 or more items start at index 2, 2 items at
        // index 1, otherwise index 0. For example, 5 devices start on the third bubble.
        if (circleItems != null) {
            if (circleItems.size() > 2) {
                circleLayout.setCurrentItem(2);
            } else if (circleItems.size() > 1) {
                circleLayout.setCurrentItem(1);
            } else {
                circleLayout.setCurrentItem(0);
            }
        }
    }

    @Override
    protected final void markAnimationFinished() {
        super.markAnimationFinished();

        // Reloads only after the animation, because onItemSelected and onItemIndexChanged return
        // early until isAnimationFinished is true.
        deviceInfoLayout.setVisibility(View.VISIBLE);
        cameraInfoLayout.setVisibility(View.VISIBLE);

        loadDeviceList();
    }

    @Override
    protected final void onItemClick(CircleView view) {
    }

    @Override
    protected final void onItemSelected(CircleView view, String id) {
        // The selection is stored before the animation check, so a click during the animation
        // still finds the right index.
        selectedView = view;

        if (!isAnimationFinished()) {
            return;
        }

        String title = "";
        String infoText = "";

        int index = view.getIndex();

        // An index inside the list shows either the add-device text, centred, or the device's
        // userName as the title and nickname as the info line with the three buttons. An index
        // outside the list hides the buttons.
        if (index >= 0 && circleItems.size() > index) {
            SyncRequest device = circleItems.get(index);

            if (device == null) {
                shortNameText.setGravity(Gravity.CENTER);
                infoText = getString(R.string.sidemenu_add_device);
            } else {
                shortNameText.setGravity(Gravity.LEFT);
                title = device.userName;
                infoText = device.nickname;
                liveviewLayout.setVisibility(View.VISIBLE);
                sdLayout.setVisibility(View.VISIBLE);
                settingLayout.setVisibility(View.VISIBLE);
                // The name line is made visible for a disabled device. Nothing here hides it
                // again.
                if (!device.enabled) {
                    deviceNameText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            liveviewLayout.setVisibility(View.GONE);
            sdLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);
        }

        // title and infoText default to empty, so an add-device or out-of-range item clears the
        // previous device's text.
        deviceNameText.setText(title);
        shortNameText.setText(infoText);
    }

    @Override
    public final void onItemIndexChanged(CircleView view, String id, int preIndex, int currentIndex) {
        if (!isAnimationFinished()) {
            return;
        }

        int w = circleLayout.getCircleViewMaxWidth();
        int h = circleLayout.getCircleViewMaxHeight();

        SyncRequest device = null;

        // Items inside the list can be dragged, and items outside it cannot.
        if (currentIndex >= 0 && circleItems.size() > currentIndex) {
            view.setCanMove(true);
            device = circleItems.get(currentIndex);

            if (device == null) {
                // Draws the add icon at a third of its bitmap size. For example, a 300x300 bitmap
                // is shown at 100x100.
                Bitmap iBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.schedule_add);
                view.setImageWithSize(iBitmap, iBitmap.getWidth() / 3, iBitmap.getHeight() / 3);
            } else {
                // The icon resource is picked from userName, and the device's "photo_index"
                // property is passed along with it.
                int fileName = DeviceUtils.getDeviceIconRes(device.userName);
                loadItemImage(view, DeviceUtils.getDeviceProperty(device, "photo_index"), w, h, fileName);
            }
        } else {
            view.setCanMove(false);

            // Items outside the list get no image, sized at half the maximum bubble size.
            view.setImageWithSize(null, w / 2, h / 2);
        }

        if (view != null && getActivity() != null) {
            Bitmap deviceEnableMarker = null;

            // Chooses the corner marker in order: a disabled device gets the offline marker,
            // otherwise a device with an active tunnel entry gets the firmware-upgrade marker,
            // otherwise null clears the marker.
            if (device == null) {
                view.setEventBitmap(deviceEnableMarker);
            } else if (!device.enabled) {
                deviceEnableMarker = BitmapFactory.decodeResource(getResources(), R.drawable.control_index_offline);
            } else if (isTunnelActive(device)) {
                deviceEnableMarker = BitmapFactory.decodeResource(getResources(), R.drawable.control_index_fw_upgrade);
            }

            view.setEventBitmap(deviceEnableMarker);
        }
    }

    /**
     * Matches the string form of each entry's deviceId against the record's userId, so deviceId
     * 12345 matches userId "12345". Returns false when the list is null or no entry matches.
     */
    protected final boolean isTunnelActive(SyncRequest device) {
        if (activeTunnels != null) {
            for (int i = 0; i < activeTunnels.size(); i++) {
                if (String.valueOf(activeTunnels.get(i).deviceId).equals(device.userId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_view_omna;
    }

    @Override
    public final void onClick(View v) {
    }

    /**
     * Opens a page for the bubble in selectedView. Live view and SD require a non-null detail
     * object from createDeviceDetail and an enabled device, and otherwise show the offline toast.
     * Settings opens either way. The detail object is stored under "id_camera_data", which
     * releaseTunnels reads to keep that camera's tunnel.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View v) {
            int index = selectedView.getIndex();
            if (index >= 0 && circleItems.size() > index) {
                SyncRequest device = circleItems.get(index);
                if (v.getId() == R.id.layoutLiveview) {
                    GlobalState data = DeviceHelper.createDeviceDetail(getActivity(), getStore(), device);
                    if (data != null && device.enabled) {
                        GlobalState.setSavePath(DeviceUtils.getSavePath(getActivity()));
                        GlobalState.setSavePath(DeviceUtils.getSavePath(getResources()));
                        data.connection = openApiCtrl;
                        putValue("id_camera_data", data);

                        BaseFragment liveview = new CamLiveViewFragment(data);
                        // The child page reports back through onResult, for example
                        // "FragmentDestroy" when it closes.
                        liveview.callback = DeviceFragment.this;
                        addFragment(liveview, "CamLiveview");

                    } else {
                        Toast.makeText(getActivity(), "Device is offline", Toast.LENGTH_SHORT).show();
                    }
                } else if (v.getId() == R.id.layoutSD) {
                    GlobalState data = DeviceHelper.createDeviceDetail(getActivity(), getStore(), device);
                    if (data != null && device.enabled) {
                        GlobalState.setSavePath(DeviceUtils.getSavePath(getActivity()));
                        GlobalState.setSavePath(DeviceUtils.getSavePath(getResources()));
                        data.connection = openApiCtrl;
                        putValue("id_camera_data", data);

                        BaseFragment sdPage = new CalendarFragment();
                        sdPage.callback = DeviceFragment.this;
                        addFragment(sdPage, "CalendarFragment");
                    } else {
                        Toast.makeText(getActivity(), "Device is offline", Toast.LENGTH_SHORT).show();
                    }
                } else if (v.getId() == R.id.layoutSetting) {
                    DeviceInfoFragment deviceInfoFragment = new DeviceInfoFragment();
                    deviceInfoFragment.device = device;
                    // The settings page is told to skip loading while the device is in
                    // activeTunnels.
                    deviceInfoFragment.setSkipLoading(isTunnelActive(device));
                    deviceInfoFragment.callback = DeviceFragment.this;
                    addFragment(deviceInfoFragment, "DeviceInfoFragment");
                }
            }
        }
    };

    /**
     * Darkens the pressed icon with a black filter at alpha 90 and clears it on release or when
     * the finger leaves the view. Returning false lets the click listener still receive the tap.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private Rect rect;

        @Override
        public final boolean onTouch(View v, MotionEvent me) {
            try {
                ImageView iv = (ImageView) v.getTag();
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    iv.setColorFilter(Color.argb(90, 0, 0, 0));
                    // The bounds are in parent coordinates, so ACTION_MOVE adds the view's left
                    // and top to the touch point, which is relative to the view, before testing.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                } else if (me.getAction() == MotionEvent.ACTION_UP) {
                    iv.setColorFilter(Color.argb(0, 0, 0, 0));
                } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int) me.getX(), v.getTop() + (int) me.getY())) {
                        iv.setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }
            } catch (Exception ex) {
                // This catch also covers an ACTION_MOVE that arrives before any ACTION_DOWN, while
                // rect is still null.
                ex.printStackTrace();
            }

            return false;
        }
    };

    /**
     * Handles string messages from child pages. "id_update_device_info" redraws from the cache.
     * "FragmentDestroy" refreshes the circle and adds back the OpenAPI listener removed in
     * onPause. "shortcutEdit" is passed on to this fragment's own callback.
     */
    @Override
    public final void onResult(Fragment fragment, Object msg) {
        try {
            if (msg != null) {
                if (msg instanceof String) {
                    String cmd = (String) msg;

                    if (cmd.equals("id_update_device_info")) {
                        loadDeviceList();
                    } else if (cmd.equals("FragmentDestroy")) {
                        circleLayout.refreshItems();
                        if (openApiCtrl != null) {
                            openApiCtrl.addListener(this);
                        }
                    } else if (cmd.equals("shortcutEdit")){
                        if (callback != null) {
                            callback.onResult(this, "shortcutEdit");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onEvent(int cmd, Object data) {
        // The request id is read from result.errorCode, and the cmd argument is not used. data
        // must be an ApiResponse.
        ApiResponse result = (ApiResponse) data;

        // 1007: device list, 1008: device info; 200 means success
        if (result.errorCode == 1007) {
            if (result.code == 200) {
                devices = (ArrayList<DeviceEntry2>) result.data;
                // Only the devices accepted by filterSupportedDevices are kept and shared under
                // "DeviceList".
                ArrayList<DeviceEntry2> deviceList = DeviceHelper.filterSupportedDevices(devices);
                devices.clear();
                devices = deviceList;

                framework.putValue("DeviceList", devices);

                List<Contact> list = new ArrayList<Contact>();
                Logger.info(logTag, "onOpenApiRcv", "filter device count=" + devices.size());
                Logger.info(logTag, "onOpenApiRcv", "filter list:");
                // Each supported device becomes a Contact with email set to the MAC, phone set to
                // the model and name set to the solsalix number. That list is the input to the
                // device info request.
                for (DeviceEntry2 device : devices) {
                    Logger.info(logTag, "onOpenApiRcv", "device_model=" + device.model + " device_name=" + device.deviceName
                            + " mac=" + device.mac + " mydlinkno=" + device.solsalixNo);
                    Contact Contact = new Contact();
                    Contact.email = device.mac;
                    Contact.phone = device.model;
                    Contact.name = device.solsalixNo;

                    list.add(Contact);
                }

                // The contact list is the input to the detail request, whose reply comes back here
                // as 1008.
                openApiCtrl.getDeviceInfo(list, 1008);
            } else {
                Logger.debug(logTag, "onOpenApiRcv", "cme=id_getDeviceList, errcode=" + result.code);
            }
        } else if (result.errorCode == 1008) {
            if (result.code == 200) {
                // Storing the reply under "DeviceInfoFragment" is what lets loadDeviceList redraw
                // the circle with fresh data.
                DeviceUtils.cacheDeviceInfo(result.data);
                deviceInfoList = (ArrayList<SyncRequest>) result.data;
                framework.putValue("DeviceInfoFragment", result.data);

                loadDeviceList();

                // The view's context must be the MainActivity so its device list can be refreshed.
                MainActivity mainActivity = (MainActivity) contentView.getContext();
                mainActivity.refreshDevices();

                // With at least one device, the progress dialog stays up until startHideAnimation
                // passes the last index. With none, it closes here.
                if (deviceInfoList.size() > 0) {
                    createTunnel(tunnelIndex);
                } else {
                    dismissProgress();
                }

                GcmListener.syncLocalDevices(getActivity(), deviceInfoList);
            } else {
                Logger.debug(logTag, "onOpenApiRcv", "cme=id_getDeviceInfo, errcode=" + result.code);
            }
        }
    }

    /**
     * Handles the device at index in one of three ways. A disabled device is mapped to noDeviceId
     * and skipped. A device that already has a stored did is skipped. Otherwise the camera info is
     * built and either an existing tunnel's relay data is used to query HNAP, or a new tunnel is
     * connected and the pass waits for onTunnelEvent.
     */
    private void createTunnel(int index) {
        Log.e(logTag, "createTunnel");
        showProgress("");

        currentDevice = deviceInfoList.get(index);
        if (!currentDevice.enabled) {
            GcmListener.putDeviceMapping(getActivity(), currentDevice.userId, GcmListener.noDeviceId);
            startHideAnimation();
        } else if (!GcmListener.getDid(getActivity(), currentDevice.userId).equals(GcmListener.noDeviceId)) {
            startHideAnimation();
        } else {
            currentCamera = buildCameraInfo();

            // The listener is added before connectTunnel so this fragment receives the tunnel
            // events.
            tunnelCtrl = (TunnelManager) getStore().getValue("id_tunnel_ctrl");

            if (tunnelCtrl != null) {
                tunnelCtrl.addListener(this);
                if (tunnelCtrl.getTunnel(currentCamera.tunnelId) != null) {
                    TunnelManager.RelayInfo relay = tunnelCtrl.getRelay(currentCamera.tunnelId);
                    if (relay != null) {
                        Logger.info(logTag, "TunnelMgr", "tunnel found!");
                        currentCamera.setRemoteHost(relay.ip);
                        // The same relay values are copied into the same fields in onTunnelEvent.
                        // retryCount is later used as the HNAP SSL port.
                        currentCamera.tunnelPort = relay.getPort(1);
                        currentCamera.retryCount = relay.getPort(2);
                        currentCamera.errorCode = relay.getSecondPort(1);
                        currentCamera.serviceFlags = relay.serviceFlags;

                        TunnelWorker.TunnelState state = relay.getState();
                        // A LOCAL relay state maps to a local connection and REMOTE to remote. Any
                        // other state counts as relay.
                        if (state == TunnelWorker.TunnelState.LOCAL) {
                            currentCamera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
                        } else if (state == TunnelWorker.TunnelState.REMOTE) {
                            currentCamera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
                        } else {
                            currentCamera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
                        }

                        requestHnapConfig();
                    } else {
                        startHideAnimation();
                    }
                } else if (currentDevice.enabled) {
                    // Connects with fresh camera info copied into a ServerConfig. The outcome
                    // arrives in onTunnelEvent and is matched by currentCamera.tunnelId.
                    ServerConfig dev = CameraUtils.copyToDeviceModel(buildCameraInfo());
                    tunnelCtrl.connectTunnel(dev);
                }
            } else {
                startHideAnimation();
            }
        }
    }


    /**
     * Moves the tunnel pass forward. For example, with 3 devices the calls after indexes 0 and 1
     * start createTunnel for 1 and 2, and the call after 2 reaches index 3, closes the progress
     * dialog, resets the index and releases the tunnels.
     */
    protected final void startHideAnimation() {
        tunnelIndex++;
        Log.e(logTag, "checkisDone " + tunnelIndex);
        if (tunnelIndex < deviceInfoList.size()) {
            createTunnel(tunnelIndex);
        } else {
            dismissProgress();
            tunnelIndex = 0;

            releaseTunnels();
        }
    }

    private void releaseTunnels() {
        // the camera of a page opened from here (live view, SD calendar) keeps its tunnel
        GlobalState inUse = (GlobalState) getStore().getValue("id_camera_data");
        for (int i = 0; i < deviceInfoList.size(); i++) {
            try {
                if (inUse != null && inUse.currentDevice != null && String.valueOf(inUse.currentDevice.tunnelId).equals(deviceInfoList.get(i).userId)) continue;
                // userId is parsed as the tunnel id. A value that is not a number throws, and the
                // catch only logs it and moves to the next device.
                tunnelCtrl.removeTunnel(Integer.valueOf(deviceInfoList.get(i).userId));
            } catch (Exception ex) {
                Log.e(logTag, "removeTunnel fail: " + deviceInfoList.get(i).userId);
                ex.printStackTrace();
            }
        }

        if (tunnelCtrl != null) {
            tunnelCtrl.removeListener(this);
        }

        // The dids were collected by putDeviceMapping during the pass. When there are any, they
        // are registered for push with the token from GcmRegistrar.
        List<String> did_list = GcmListener.getDeviceDids(getActivity());
        if (!did_list.isEmpty()) {
            String gcmToken = GcmRegistrar.getInstance().getToken();
            Boolean offNotification = (Boolean) ActivityHost.getStoredValue(getActivity(), "PushNotification");
            // With no stored "PushNotification" value the flag defaults to true, and the same flag
            // is passed for both switches.
            boolean boot = (offNotification == null) ? true : (boolean) offNotification;
            getActivity().getSharedPreferences("FOTA", Context.MODE_PRIVATE).getString("accessToken", "");
            NotifyManager notify = new NotifyManager();
            notify.setNotify(gcmToken, did_list, boot, boot, null);
        }
    }

    /**
     * Merges the matching entry from devices with currentDevice, then applies the device type and
     * feature flags. If a step throws, it returns whatever dev held at that point, which may be
     * null.
     */
    private DeviceInfo buildCameraInfo() {
        DeviceInfo dev = null;

        try {
            dev = DeviceHelper.toDeviceInfo(devices, currentDevice);
            dev = DeviceHelper.resolveDeviceType(dev);
            dev.state = DeviceHelper.applyFeatureFlags(currentDevice.codes, dev.state);
            // the cloud record's enabled flag is the device's online state that the tunnel event checks
            dev.cameraStatus = currentDevice.enabled ? DeviceSpec.CameraStatus.ONLINE : DeviceSpec.CameraStatus.OFFLINE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dev;
    }

    private void requestHnapConfig() {
        hnapConfig = new ConnectionConfig();
        // The path carries the tunnel id, and the HNAP callbacks later use it as the device
        // userId.
        hnapConfig.path = String.valueOf(currentCamera.tunnelId);

        // A local camera uses its local host and port over HTTP. Otherwise the remote host and
        // port are used.
        if (currentCamera.isLocal) {
            hnapConfig.host = currentCamera.getLocalHost();
            hnapConfig.port = currentCamera.getLocalPort();
            hnapConfig.sslPort = currentCamera.retryCount;
            hnapConfig.username = "admin";
            hnapConfig.password = currentCamera.getPassword();

            hnapConfig.mode = ConnectionConfig.ProtocolMode.HTTP;
        } else {
            // local or remote tunnel with service flag 2 set
            boolean useHttp = false;

            // For example, serviceFlags 3 on a REMOTE connection gives 3 & 2 = 2, so HTTP is used.
            // Flags 1, or any relay connection, use HTTPS.
            if ((currentCamera.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL
                    || currentCamera.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE)
                    && (currentCamera.serviceFlags & 2) != 0) {
                useHttp = true;
            }

            hnapConfig.host = currentCamera.getRemoteHost();
            hnapConfig.port = currentCamera.getRemotePort();
            hnapConfig.sslPort = currentCamera.retryCount;
            hnapConfig.username = "admin";
            hnapConfig.password = currentCamera.getPassword();

            if (useHttp) {
                hnapConfig.mode = ConnectionConfig.ProtocolMode.HTTP;
            } else {
                hnapConfig.mode = ConnectionConfig.ProtocolMode.HTTPS;
            }
        }

        // Saves the current and latest firmware versions on the record. When
        // isVersionAtLeast("1.04", current version) holds, it also reads the FOTA registration and
        // stores its DID under userId. Each success and failure callback calls startHideAnimation,
        // so a failing device does not stop the pass.
        HnapClient.getFirmwareStatus(hnapConfig,
                new HnapClient.ResultCallback() {
                    @Override
                    public final void onSuccess(Object result) {
                        Log.d(logTag, "getFw Version Success");
                        FirmwareStatus status = (FirmwareStatus) result;
                        currentDevice.currentFwVersion = status.CurrentFWVersion;
                        currentDevice.comment = status.LatestFWVersion;
                        if (DeviceUtils.isVersionAtLeast("1.04", currentDevice.currentFwVersion)) {
                            HnapClient.getFotaRegistration(hnapConfig,
                                    new HnapClient.ResultCallback() {
                                        @Override
                                        public final void onSuccess(Object result) {
                                            Log.d(logTag, "Dana getHNAPdid Success");
                                            String did = ((FOTARegistration) result).DID;
                                            String userId = hnapConfig.path;
                                            GcmListener.putDeviceMapping(getActivity(), userId, did);
                                            startHideAnimation();
                                        }

                                        @Override
                                        public final void onFailure(String error) {
                                            Log.d(logTag, "Dana getHNAPdid Fail = " + error);
                                            startHideAnimation();
                                        }
                                    }
                            );
                        } else {
                            startHideAnimation();
                        }
                    }

                    @Override
                    public final void onFailure(String error) {
                        Log.d(logTag, "Dana getHNAPdid Fail = " + error);
                        startHideAnimation();
                    }
                }
        );
    }

    /**
     * Ignores events for other tunnels. On success it copies the protocol and, for an online
     * camera, the connection type and relay values, then queries HNAP. Only a failure advances the
     * pass directly. Stopped and started events are only logged.
     */
    @Override
    public final void onTunnelEvent(int tunnelId, Object data) {
        try {
            if (tunnelId != currentCamera.tunnelId) {
                return;
            }

            TunnelManager.TunnelResult rst = ((TunnelManager.TunnelResult) data);

            if (rst != null) {
                switch (rst.state) {
                    case TunnelWorker.TunnelEvent.STATE_SUCCEEDED:
                        currentCamera.serviceFlags = rst.device.protocol;
                        if (currentCamera.cameraStatus == DeviceSpec.CameraStatus.ONLINE) {
                            currentCamera.connType = rst.connType;

                            TunnelManager.RelayInfo relay = tunnelCtrl.getRelay(currentCamera.tunnelId);
                            if (relay != null) {
                                Logger.info(logTag, "onEventRcv", "ip " + relay.ip);
                                Logger.info(logTag, "onEventRcv", "port=" + relay.getPort(1) + " port="
                                        + relay.getPort(2) + " port=" + relay.getSecondPort(1));
                                currentCamera.setRemoteHost(relay.ip);
                                currentCamera.tunnelPort = relay.getPort(1);
                                currentCamera.retryCount = relay.getPort(2);
                                currentCamera.errorCode = relay.getSecondPort(1);

                                requestHnapConfig();
                            }
                        }
                        // falls through: the error line is logged for this state as well
                    case TunnelWorker.TunnelEvent.STATE_FAILED:
                        Logger.info(logTag, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + tunnelId);
                        if (rst.state == TunnelWorker.TunnelEvent.STATE_FAILED) {
                            startHideAnimation();
                        }
                        break;
                    case TunnelWorker.TunnelEvent.STATE_STOPPED:
                        Logger.info(logTag, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + tunnelId);
                        break;
                    case TunnelWorker.TunnelEvent.STATE_STARTED:
                        Logger.info(logTag, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + tunnelId);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
