/*
 * Shows a month calendar that marks the days a camera has recorded video and opens playback for
 * them. onResume calls connectTunnel, which reuses an open relay or asks tunnelMgr to create one;
 * onTunnelEvent then copies host and ports into device and calls initSession. initSession starts
 * the CameraManager session and asks for SD card status, checking firmware first on local
 * connections; a usable card leads to a video listing that SdPlaybackListCallback turns into
 * recordDays. The shared paused flag makes the tunnel, SD status and listing callbacks drop
 * results while another screen is on top.
 */
package com.solsalix.unify.fragment.playback;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.drarano.router.hnap.HnapClient;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policy.FirmwareUpgradeFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ui.custom.view.blur.BlurringView;
import ui.custom.view.datepicker.CalendarView;

/**
 * Registered with tunnelMgr as a TunnelListener in connectTunnel, and set as the callback of child
 * fragments so onResult runs when they return.
 */
public final class CalendarFragment extends ViewReadyFragment implements TunnelListener, BaseFragment.FragmentCallback {
    private final String logTag = "CalendarFragment";
    ImageView bgImageView;
    protected DeviceInfo device;
    Dialog firmwareDialog;
    GlobalState cameraData;
    /**
     * Built on the first calendar click and reused afterwards, so its listener is wired only once.
     */
    MonthPickerFragment monthFragment = null;
    BlurringView blurringView;
    CalendarView calendarView;

    CameraManager session;
    /**
     * Dates in MM/dd/yyyy form; this same set instance is handed to calendarView and checked by
     * CalendarItemClickListener, so every entry must use exactly that format.
     */
    HashSet<String> recordDays = new HashSet<>();
    /**
     * Past days whose entry count is zero or less, in yyyyMMdd form; isPlayableDay collects them,
     * they are sent as one request after each listing, and DeleteItemsCallback removes each date
     * the reply reports.
     */
    HashSet<String> playbackItems = new HashSet<>();
    protected CustomDialog recapDialog;
    /**
     * True while the fragment is paused or a child screen is on top; onPause and the calendar and
     * day click listeners set it, while onResume and onResult clear it.
     */
    boolean paused = false;
    private View backgroundLayout;
    private ImageView clipSummaryImage;
    private TunnelManager tunnelMgr;
    private Dialog errorDialog;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // cameraData comes from the shared store; when it is missing, device and tunnelMgr stay
        // null, so connectTunnel returns early and only the error dialog is shown.
        cameraData = (GlobalState) getValue2("id_camera_data");

        if (cameraData != null) {
            device = cameraData.currentDevice;
            tunnelMgr = cameraData.mediaStore;
        } else {
            showErrorDialog(getString(R.string.oops), getString(R.string.retry));
        }

        blurringView = (BlurringView) view.findViewById(R.id.blurring_view);
        backgroundLayout = view.findViewById(R.id.layoutBackground);
        bgImageView = (ImageView) view.findViewById(R.id.bg_imageview);
        clipSummaryImage = (ImageView) view.findViewById(R.id.ig_clip_summary);
        blurringView.setVisibility(View.VISIBLE);
        // The blur is drawn from backgroundLayout; HomePhotoCallback and HomePhotoSyncListener
        // invalidate it again once the photo or the fallback image is set.
        blurringView.setBlurredView(backgroundLayout);
        blurringView.setY(0);
        blurringView.invalidate();

        calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
        calendarView.setShowWeekNumber(false); //set false to hide week number
        // The lower bound is day 1 of month 0, January, of 2016; only the date fields change, so
        // the current time of day is kept.
        Calendar minCal = Calendar.getInstance();
        minCal.set(Calendar.YEAR, 2016);
        minCal.set(Calendar.MONTH, 0);
        minCal.set(Calendar.DAY_OF_MONTH, 1);
        calendarView.setMinDate(minCal.getTimeInMillis());
        // The upper bound is the last day of the current month, because getActualMaximum is read
        // from a fresh Calendar of the same month; in a 30-day month the bound becomes the 30th at
        // the current time of day.
        Calendar maxCal = Calendar.getInstance();
        maxCal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        calendarView.setMaxDate(maxCal.getTimeInMillis());
        // The set is still empty here; SdPlaybackListCallback fills it in place and sets it again
        // before refreshing the adapter.
        calendarView.setRecordDay(recordDays);
        calendarView.setOnItemClicker(new CalendarItemClickListener(this));
        calendarView.setOnClickListener(new CalendarClickListener(this));

        // Loads the background photo asynchronously; syncHomePhoto only logs its failures, so they
        // never stop view creation.
        syncHomePhoto();
        // SummaryClipsClickListener reads device.currentFirmwareVersion, so the clip summary image
        // becomes clickable only when a device is known.
        if (device != null) {
            clipSummaryImage.setOnClickListener(new SummaryClipsClickListener(this));
        }
        return view;
    }

    /**
     * Called from onResume; with no tunnel manager or no device it returns before showing
     * progress.
     */
    private void connectTunnel() {
        if (tunnelMgr == null || device == null) {
            return;
        }
        showProgress(getString(R.string.loading));
        // The listener is added before createTunnel so that the creation result reaches
        // onTunnelEvent; onPause removes it again.
        tunnelMgr.addListener(this);

        // An already open tunnel skips creation: its relay data is copied into device and
        // initSession runs at once, with no tunnel event involved.
        if (tunnelMgr.getTunnel(Integer.valueOf(device.tunnelId)) != null) {
            TunnelManager.RelayInfo info = tunnelMgr.getRelay(Integer.valueOf(device.tunnelId));
            if (info != null) {
                Logger.info(logTag, "TunnelMgr", "tunnel found!");
                device.setHost(info.ip);
                // Port slot 1 becomes the local port, and slot 2 goes into retryCount, which
                // initSession uses as the SSL port; the second port of slot 1 goes into errorCode.
                device.localPort = info.getPort(1);
                device.retryCount = info.getPort(2);
                device.errorCode = info.getSecondPort(1);
                device.serviceFlags = info.serviceFlags;
                TunnelWorker.TunnelState state = info.getState();
                // LOCAL and REMOTE map to their own connection types, and any other state counts
                // as relay, which makes initSession choose HTTPS unless device.remote is set.
                if (state == TunnelWorker.TunnelState.LOCAL) {
                    device.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
                } else if (state == TunnelWorker.TunnelState.REMOTE) {
                    device.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
                } else {
                    device.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
                }
                initSession();
            }
        } else {
            // No tunnel yet: open one with the device's server settings
            ServerConfig server = new ServerConfig();
            // the relay knows the camera by its MAC, as the live view names it
            server.deviceId = device.mac;
            server.sessionId = device.tunnelId;
            server.displayName = device.authId;
            // the relay server, where the live view reads it
            server.region = device.region;
            server.setServerName(device.getServerName());
            server.setHost(device.getUrl());
            server.setPassword(device.getPassword());
            server.setToken(device.getToken());
            // No session starts here; it follows from the STATE_SUCCEEDED event in onTunnelEvent.
            tunnelMgr.createTunnel(server);
        }
    }

    /**
     * Does nothing while paused. Otherwise it builds the connection settings, reuses or registers
     * the CameraManager, starts playback and begins the SD card chain; any exception dismisses
     * progress and shows the error dialog.
     */
    protected final void initSession() {
        if (!paused) {
            try {
                ConnectionConfig config = new ConnectionConfig();
                config.path = String.valueOf(device.tunnelId);
                // Remote devices go through the server name and remote port over HTTP, whatever
                // the tunnel type.
                if (device.remote) {
                    config.host = device.getServerName();
                    config.port = device.getRemotePort();
                    config.sslPort = device.retryCount;
                    config.username = "admin";
                    config.password = device.getToken();
                    config.mode = ConnectionConfig.ProtocolMode.HTTP;
                } else {
                    // HTTP is chosen only for local or remote tunnel types whose service flags
                    // have the bit of value 2 set. For example, a local tunnel with flags 3 gets
                    // HTTP, while a relay tunnel, or flags 1, gets HTTPS.
                    boolean hasHttpService = (device.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL
                            || device.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE)
                            && (device.serviceFlags & 2) != 0;
                    // the tunnel's address, as setHost stored it
                    config.host = device.getHost();
                    config.port = device.getLocalPort();
                    config.sslPort = device.retryCount;
                    config.username = "admin";
                    config.password = device.getToken();
                    if (hasHttpService) {
                        config.mode = ConnectionConfig.ProtocolMode.HTTP;
                    } else {
                        config.mode = ConnectionConfig.ProtocolMode.HTTPS;
                    }
                }
                // A session already registered under the device id is kept and given the new
                // config and model; otherwise a new one is created and registered under that id.
                session = HandlerRegistry.getInstance().find(device.deviceId);
                if (session == null) {
                    session = new CameraManager(config, device.cameraType);
                    HandlerRegistry.getInstance().register(device.deviceId, session);
                } else {
                    session.setConnectionConfig(config);
                    session.deviceModel = device.cameraType;
                }

                session.startPlayback();
                // On local connections the firmware status is fetched first, and
                // FirmwareStatusCallback requests SD status on success or failure; other
                // connection types request SD status directly.
                if (TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL == device.connType) {
                    HnapClient.getFirmwareStatus(config, new FirmwareStatusCallback(this));
                } else {
                    subscribeSdStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(logTag, "init", e.getMessage());
                dismissProgress();
                showErrorDialog(getString(R.string.oops), getString(R.string.retry));
            }
        }
    }

    /**
     * Needs session, which initSession sets; the reply goes to sdStatusListener.
     */
    final void subscribeSdStatus() {
        session.getRecordings(sdStatusListener);
    }

    /**
     * Reads the photo manager and the account data from the host store, loading the account data
     * through DeviceHelper when it is not stored yet, then fetches the photo for its value.
     * Errors, including static initializer failures, are only logged, and the background stays
     * unchanged.
     */
    private void syncHomePhoto() {
        // sync home photo
        try {
            ActivityHost store = getStore();
            PhotoManager photoManager = (PhotoManager) store.getValue("id_photo_manger");
            RouteInfo routeInfo = (RouteInfo) store.getValue("AccountData");
            if (routeInfo == null) {
                routeInfo = DeviceHelper.loadUserData(getActivity(), store);
            }
            Logger.info(logTag, "syncHomePhoto", " Photo index = " + routeInfo.getValue());
            photoManager.fetchFile(routeInfo.getValue(), new HomePhotoSyncListener(this));
        } catch (ExceptionInInitializerError error) {
            Logger.info(logTag, "syncHomePhoto", "ExceptionInInitializerError=" + error.getMessage());
            error.printStackTrace();
        } catch (Exception exception) {
            Logger.info(logTag, "syncHomePhoto", "Exception=" + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Checks one listing entry already split on '|': field 0 is a yyyyMMdd date, field 1 the type
     * and field 3 a count. It returns true only with at least four fields, type "d" in any case, a
     * date not in the future and a count above zero. A non-future "d" entry with a count of zero
     * or less goes into playbackItems and returns false, as do unparsable dates or counts.
     */
    boolean isPlayableDay(String[] days) {
        if (days != null && days.length >= 4) {
            if (days[1].equalsIgnoreCase("d")) {
                try {
                    long timestamp = new SimpleDateFormat("yyyyMMdd").parse(days[0]).getTime();
                    // The date parses to local midnight, so today's entries count as playable.
                    boolean playableDay = timestamp <= System.currentTimeMillis();
                    if (playableDay) {
                        // A count of "3" returns true, while "0" or "-1" adds the date to
                        // playbackItems.
                        if (Integer.valueOf(days[3]) <= 0) {
                            playbackItems.add(days[0]);
                        } else {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Set before the listener is removed, so any SD status or listing callback still in flight
        // drops its result.
        paused = true;
        if (tunnelMgr != null) {
            tunnelMgr.removeListener(this);
        }
        Logger.debug(logTag, "onPause", "mOnPause: " + paused);
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Each resume clears paused and runs connectTunnel again, which reuses the open tunnel
        // when there is one.
        paused = false;
        super.onResume();
        Logger.debug(logTag, "onResume", "mOnPause: " + paused);
        connectTunnel();
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {

    }

    @Override
    protected final void onBottomLeftClick() {

    }

    @Override
    protected final void onBottomRightClick() {

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }

    /**
     * Acts only while not paused, and only for this device's tunnel id. Failed, stopped and
     * started states show the generic error dialog. A succeeded state copies the service flags
     * and, if the device is enabled, the connection type and relay ports, then runs initSession.
     * Exceptions, such as a failed cast, are printed and swallowed.
     */
    @Override
    public final void onTunnelEvent(int tunnelId, Object obj) {
        if (!paused) {
            try {
                if (tunnelId == device.tunnelId) {
                    TunnelManager.TunnelResult result = (TunnelManager.TunnelResult) obj;
                    if (result != null) {
                        switch (result.state) {
                            case TunnelWorker.TunnelEvent.STATE_FAILED: {
                                Logger.info(logTag, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + tunnelId);
                                showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                                break;
                            }
                            case TunnelWorker.TunnelEvent.STATE_SUCCEEDED: {
                                // The service flags are taken even when the device is not enabled;
                                // initSession uses them to choose between HTTP and HTTPS.
                                device.serviceFlags = result.device.protocol;
                                // online as the wheel opens the camera: the cloud record's enabled flag
                                if (device.enabled) {
                                    device.connType = result.connType;
                                    // Ports are copied the same way as in connectTunnel; without
                                    // relay info no session starts.
                                    TunnelManager.RelayInfo info = tunnelMgr.getRelay(Integer.valueOf(device.tunnelId));
                                    if (info != null) {
                                        Logger.info(logTag, "onEventRcv", "ip " + info.ip);
                                        Logger.info(logTag, "onEventRcv", "port=" + info.getPort(1) + " port=" + info.getPort(2) + " port=" + info.getSecondPort(1));
                                        device.setHost(info.ip);
                                        device.localPort = info.getPort(1);
                                        device.retryCount = info.getPort(2);
                                        device.errorCode = info.getSecondPort(1);
                                        initSession();
                                    }
                                }
                                break;
                            }
                            case TunnelWorker.TunnelEvent.STATE_STOPPED: {
                                Logger.info(logTag, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + tunnelId);
                                showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                                break;
                            }
                            case TunnelWorker.TunnelEvent.STATE_STARTED: {
                                Logger.info(logTag, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + tunnelId);
                                showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Handles the SD card status; a usable card triggers loading the recorded dates
    private ResultListener sdStatusListener = new ResultListener() {
        // Maps the "status" field. "invalid" shows the no-SD-card dialog, while "ready",
        // "recording" and "full" request the listing. "need_reinitialize", "formatting", unknown
        // values, an empty or null map, a code other than 200 and a null result show the generic
        // error. Results are dropped while paused.
        @Override
        public void onResult(HttpResult result) {
            if (!paused) {
                if (result != null) {
                    if (result.resultCode == 200) {
                        Map<String, String> ret = (Map<String, String>) result.data;
                        String status = ret != null ? ret.get("status") : null;
                        if (ret != null && ret.size() > 0 && status != null) {
                            Logger.info(logTag, "onSDStatus", "Trace: onSDStatus ret = " + ret);
                            if (status.equals("invalid")) {
                                showErrorDialog(getString(R.string.value_no_sdcard), getString(R.string.check_sd_card));
                            } else if (status.equals("need_reinitialize") || status.equals("formatting")) {
                                showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                            } else if (status.equals("ready") || status.equals("recording") || status.equals("full")) {
                                // The listing asks for page 1 with a page size of 100 video
                                // entries, and SdPlaybackListCallback parses only this one reply.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SdPlaybackListCallback callback = new SdPlaybackListCallback(CalendarFragment.this);
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("type", "video");
                                        params.put("pagesize", 100);
                                        params.put("page", 1);
                                        session.getMotionData(params, callback);
                                    }
                                });
                            } else {
                                showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                            }
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                        }
                    } else {
                        showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                    }
                } else {
                    showErrorDialog(getString(R.string.oops), getString(R.string.retry));
                    Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardStatus)");
                }
            }
        }
    };

    /**
     * Runs through handler, so callers on any thread are serialized there. It dismisses progress
     * and builds the dialog on first use, then shows that same dialog on later calls, so the first
     * call's title and message are the ones seen. OK dismisses it and calls goBack, leaving this
     * screen.
     */
    protected final void showErrorDialog(final String title, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (errorDialog == null) {
                    errorDialog = ((BaseActivity) getActivity()).createPageWithExtra(null, getString(R.string.ok), title, msg, new CustomDialog.ClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            errorDialog.dismiss();
                            goBack();
                        }

                        @Override
                        public void onItemClick2(AdapterView<?> parent, int position) {
                        }
                    });
                }
                // Touching outside the dialog does not close it; OK is the button that dismisses
                // it.
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.show();
            }
        });
    }

    /**
     * Moves the calendar to the chosen month, ignoring month -1 and years before 1990. The time of
     * day comes from the current selection. The day is half the length of today's month, not of
     * the target month, so a current month of 31 or 30 days gives the 15th and one of 28 days
     * gives the 14th.
     */
    MonthPickerFragment.OnMonthSelectedListener monthListener = new MonthPickerFragment.OnMonthSelectedListener() {
        @Override
        public void onMonthSelected(int year, int month) {
            if (month != -1 && year >= 1990) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(calendarView.getDate());
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) / 2);
                calendarView.setDate(c.getTimeInMillis());
            }
        }
    };

    /**
     * Joins playbackItems with ':' in the set's iteration order, which is unspecified: an empty
     * set gives "", and items a and b give "a:b" or "b:a".
     */
    final String joinPlaybackItems() {
        String items = "";
        for (String item : playbackItems) {
            if (TextUtils.isEmpty(items)) {
                items = item;
            } else {
                items = items + ":" + item;
            }
        }
        return items;
    }

    /**
     * Called when a child fragment returns. paused is cleared at once and checked again in the
     * posted task, in case the fragment paused in the meantime; if the child is not detached,
     * progress is shown and initSession reruns the status and listing chain.
     */
    @Override
    public final void onResult(final Fragment fragment, Object result) {
        paused = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!paused && !fragment.isDetached()) {
                    showProgress(getString(R.string.loading));
                    initSession();
                }
            }
        });
    }

    /**
     * Shows the recap popup offering a firmware upgrade, unless one is already showing.
     */
    protected final void showFirmwarePopup() {
        if (recapDialog != null && recapDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_fwupdate, null);
        ((TextView) view.findViewById(R.id.textMessageOne)).setText(R.string.pop_daily_recap_msgone);
        ((TextView) view.findViewById(R.id.textMessageTwo)).setText(R.string.pop_daily_recap_msgtwo);
        view.findViewById(R.id.imgDailyrecap).setVisibility(View.VISIBLE);

        recapDialog = ((BaseDialogActivity) getActivity()).createPageFromView(
                view,
                getString(R.string.daily_recap),
                getString(R.string.pop_btn_later),
                getString(R.string.new_firmware_upgrade),
                new CustomDialog.ClickListener() {
                    @Override
                    public void onViewClick(View v) {

                        // The button tagged ID_SECOND only closes the popup; ID_FIRST closes it
                        // and opens FirmwareUpgradeFragment with slide animations.
                        if ((Integer) v.getTag() == CustomDialog.ID_SECOND) {
                            recapDialog.dismiss();
                        } else if ((Integer) v.getTag() == CustomDialog.ID_FIRST) {
                            recapDialog.dismiss();
                            FirmwareUpgradeFragment nextFragment = new FirmwareUpgradeFragment();
                            // uiCallback is the object that FirmwareStatusCallback fills with the
                            // current and latest firmware versions.
                            nextFragment.deviceInfo = cameraData.uiCallback;
                            addFragmentWithAnim(nextFragment,
                                    "FirmwareUpgradeFragment",
                                    R.anim.slide_right_in,
                                    R.anim.slide_right_out,
                                    R.anim.slide_right_back_in,
                                    R.anim.slide_right_back_out);
                        }
                    }

                    @Override
                    public void onItemClick2(AdapterView<?> adapterView, int i) {

                    }
                },
                false);
        recapDialog.show();
    }
}
