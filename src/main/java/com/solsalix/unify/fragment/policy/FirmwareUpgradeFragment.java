/*
 * Shows a device's current and offered firmware versions, starts a firmware download on the device
 * and tracks its progress, and edits the device's automatic-upgrade schedule. Every device request
 * goes through a ConnectionConfig built from tunnel relay data. connectTunnel either builds it at
 * once or starts a tunnel, and onTunnelEvent finishes the job later; the upgradeAfterConnect and
 * saveAfterConnect flags record which action to resume then. An upgrade runs startUpgrade, then
 * pollUpgradeStatus every three seconds until the bar reaches 100, then a validation request.
 * Schedule edits are kept in the settings map in 24-hour form, compared with the loaded
 * FirmwareAutoUpdate on back press, and sent before leaving.
 */
package com.solsalix.unify.fragment.policy;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.TunnelWorker.TunnelConnType;
import com.drarano.solsalix.TunnelWorker.TunnelEvent;
import com.drarano.solsalix.TunnelWorker.TunnelState;
import com.drarano.omna.R;
import com.drarano.router.hnap.HnapClient;
import com.drarano.router.hnap.data.FirmwareAutoUpdate;
import com.drarano.router.hnap.data.TimeInfo;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.menu.MenuDialog;
import com.solsalix.unify.fragment.menu.MenuItem2;
import com.solsalix.unify.fragment.menu.MenuItemClickListener;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for popup dismissal (a no-op) and for tunnel events, which carry the connection result
 * that a pending upgrade or settings save waits on.
 */
public final class FirmwareUpgradeFragment extends ViewReadyFragment implements PopupWindow.OnDismissListener,
        TunnelListener {
    final String tag = "FirmwareUpgradeFragment";
    ActionBarConfig titleBarConfig;
    private TextView currentVersionView;
    private TextView newVersionView;

    /** UI 元件 */
    TextView upgradeTimeView;
    private Button upgradeButton;
    RelativeLayout downloadLayout;
    ProgressBar downloadProgress;
    private CustomDialog dialog;
    TextView autoInfoView;
    /**
     * True from a successful download start until the bar reaches 100 or a request fails. It
     * blocks repeat upgrade clicks, keeps the polling loop alive, and makes onCreateView resume
     * the progress display.
     */
    boolean upgrading = false;
    /**
     * Set just before connectTunnel so that, if the tunnel has to be started, the success event in
     * onTunnelEvent runs startUpgrade; it is cleared once the upgrade starts.
     */
    boolean upgradeAfterConnect = false;
    /**
     * Same role as upgradeAfterConnect, but the action resumed on tunnel success is
     * pushFirmwareSettings from a back press; the upgrade flag is checked first.
     */
    boolean saveAfterConnect = false;
    /**
     * Optional; when set it gets true after firmware validation succeeds and false when validation
     * fails.
     */
    UpgradeResultListener resultListener;
    com.solsalix.unify.receiver.ForwardingReceiver tunnelReceiver;

    /** DATA */
    public SyncRequest deviceInfo;
    /**
     * Cached device model; getDevice returns it once connectTunnel has assigned it.
     */
    private DeviceInfo device;
    /**
     * Auto-update record read in onCreateView; pushFirmwareSettings edits it in place and sends it
     * back to the device.
     */
    private FirmwareAutoUpdate autoUpdateInfo;

    private TunnelManager tunnelManager;
    /**
     * Built only by applyTunnelInfo; every HnapClient request reads it, so a tunnel must be
     * applied before any upgrade, poll or save.
     */
    private ConnectionConfig connectionInfo;

    Switch autoUpgradeSwitch;
    LinearLayout upgradeTimeLayout;
    private LinearLayout autoUpgradeLayout;

    /**
     * Edited schedule. AUTO_UPGRADE and DEFAULT_TIME are stored on every edit; HOUR (0 to 23), MIN
     * and MIDAY are stored only for a specific time. Every edit clears and refills the map, and an
     * empty map means nothing was loaded or edited.
     */
    HashMap<SettingKey, Object> settings = new HashMap<SettingKey, Object>();

    private enum SettingKey {
        AUTO_UPGRADE,
        DEFAULT_TIME,
        HOUR,
        MIN,
        MIDAY
    }



    @Override
    protected ActionBarConfig getActionBarConfig() {
        // One config object is reused, but its colours and title are set again on each call so
        // they follow the current resources.
        if (titleBarConfig == null)
            titleBarConfig = new ActionBarConfig();

        titleBarConfig.titleColor = getResources().getColor(R.color.white);
        titleBarConfig.backgroundColor = DeviceUtils.getThemeColor(getResources());
        titleBarConfig.title = com.solsalix.unify.fragment.policy.FirmwareUpgradeFragment.this.getString(R.string.item_title_fw_upgrade);
        return titleBarConfig;
    }



    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {
    }

    protected DebouncedClickListener upgradeClickListener = new DebouncedClickListener() {
        // Ignored while an upgrade runs. If the tunnel is already usable, connectTunnel returns
        // true and the upgrade starts here; otherwise the flag stays set and onTunnelEvent starts
        // it.
        @Override
        public void onDebouncedClick(View v) {
            if (v == upgradeButton && !upgrading) {
                showProgress("");
                upgradeAfterConnect = true;
                if (connectTunnel()) {
                    upgradeAfterConnect = false;
                    startUpgrade();
                }
            }
        }
    };

    @Override
    protected void onRightClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onOkClick() {

    }

    /**
     * Copies the relay endpoint into the device, then builds connectionInfo from the device. Plain
     * HTTP is chosen only for a local or remote connection whose serviceFlags has bit 0x02 set; a
     * relay always uses HTTPS. Example: LOCAL with flags 0x03 gives HTTP, REMOTE with 0x01 gives
     * HTTPS, and RELAY with 0x03 gives HTTPS.
     */
    private void applyTunnelInfo(DeviceInfo device, TunnelManager.RelayInfo tunnel) {
        Logger.info(tag, "TunnelMgr", "tunnel found!");

        // Fill connect information
        device.setIp(tunnel.ip);
        // The relay's second port goes into retryCount, which is later read as the SSL port.
        device.tunnelPort = tunnel.getPort(1);
        device.retryCount = tunnel.getPort(2);
        device.errorCode = tunnel.getSecondPort(1);
        device.serviceFlags = tunnel.serviceFlags;

        TunnelState tunnelState = tunnel.getState();

        // Any tunnel state other than LOCAL or REMOTE is treated as a relay connection.
        if (tunnelState == TunnelState.LOCAL)
            device.connType = TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
        else if (tunnelState == TunnelState.REMOTE)
            device.connType = TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
        else
            device.connType = TunnelConnType.TUNNEL_CONN_TYPE_RELAY;

        // Set up connection info
        connectionInfo = new ConnectionConfig();
        boolean supportHttp = (device.connType == TunnelConnType.TUNNEL_CONN_TYPE_LOCAL || device.connType == TunnelConnType.TUNNEL_CONN_TYPE_REMOTE)
                && ((device.serviceFlags & 0x02) != 0);

        // The host is read back from device.ipAddress after setIp above, so the two steps must
        // keep this order.
        connectionInfo.host = device.ipAddress;
        connectionInfo.port = device.tunnelPort;
        connectionInfo.sslPort = device.retryCount;
        // The user name is fixed; the password comes from deviceInfo.avatarUrl.
        connectionInfo.username = "admin";
        connectionInfo.password = deviceInfo.avatarUrl;

        if (supportHttp)
            connectionInfo.mode = ConnectionConfig.ProtocolMode.HTTP;
        else
            connectionInfo.mode = ConnectionConfig.ProtocolMode.HTTPS;
    }

    @Override
    public void onTunnelEvent(int eventCode, Object eventData) {
        try {
            if (eventCode != Integer.valueOf(deviceInfo.userId))
                return;

            TunnelManager.TunnelResult tunnelResult = (TunnelManager.TunnelResult) eventData;
            if (tunnelResult == null)
                return;

            switch (tunnelResult.state) {
                // case TUNNEL_CONN_STATE_SUCCESS
                case TunnelEvent.STATE_SUCCEEDED: {
                    DeviceInfo newDevice = getDevice();
                    newDevice.serviceFlags = tunnelResult.device.protocol;
                    newDevice.connType = tunnelResult.connType;

                    // If no relay exists yet, nothing runs and the pending flag stays set, so a
                    // later success event can still resume the action.
                    TunnelManager.RelayInfo tunnel = tunnelManager.getRelay(Integer.valueOf(newDevice.deviceId));

                    if (tunnel != null) {
                        applyTunnelInfo(newDevice, tunnel);

                        // The flag is cleared after the action starts, so a repeated success event
                        // does not start the same action twice.
                        if (upgradeAfterConnect) {
                            startUpgrade();
                            upgradeAfterConnect = false;
                        } else if (saveAfterConnect) {
                            pushFirmwareSettings();
                            saveAfterConnect = false;
                        }
                    }
                    break;
                }
                // case TUNNEL_CONN_STATE_CLOSED
                case TunnelEvent.STATE_STOPPED: {
                    Logger.info(tag, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + eventCode);
                    showErrorDialog();
                    break;
                }
                case TunnelEvent.STATE_FAILED: {
                    Logger.info(tag, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + eventCode);
                    showErrorDialog();
                    break;
                }
                // case TUNNEL_CONN_STATE_NOT_READY
                case TunnelEvent.STATE_STARTED: {
                    Logger.info(tag, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + eventCode);
                    break;
                }
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Builds the device from the stored "DeviceList" through DeviceHelper but does not cache it;
     * only connectTunnel stores the result. If a helper throws, the exception is printed and the
     * result is null or only partly filled.
     */
    private DeviceInfo getDevice() {
        if (device != null)
            return device;
        ArrayList copyDeviceList = (ArrayList) getStore().get("DeviceList");
        DeviceInfo newDevice = null;
        try {
            newDevice = DeviceHelper.toDeviceInfo(copyDeviceList, deviceInfo);
            newDevice = DeviceHelper.resolveDeviceType(newDevice);
            newDevice.typeKey = DeviceHelper.findValueByKey(copyDeviceList, newDevice.typeKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newDevice;
    }

    /**
     * Returns true only when the stored tunnel manager has both a tunnel and relay data for this
     * device; connectionInfo is then ready for immediate use. When there is no tunnel and
     * deviceInfo.enabled is set, a tunnel is started and the result arrives through onTunnelEvent.
     * All other cases return false and start nothing.
     */
    private boolean connectTunnel() {
        tunnelManager = (TunnelManager) getStore().get("id_tunnel_ctrl");
        if (tunnelManager != null) {
            // The listener is registered before any tunnel start, so the start event cannot be
            // missed; onPause removes it again.
            tunnelManager.addListener(this);
            device = getDevice();

            if (tunnelManager.getTunnel(Integer.valueOf(device.deviceId)) != null) {
                TunnelManager.RelayInfo tunnel = tunnelManager.getRelay(Integer.valueOf(device.deviceId));

                if (tunnel != null) {
                    applyTunnelInfo(device, tunnel);
                    return true;
                }

            } else if (deviceInfo.enabled) {
                ServerConfig serverInfo = CameraUtils.copyToDeviceModel(device);
                tunnelManager.startTunnel(serverInfo);
            }
        }
        return false;
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Greys the button text and reveals the download bar; the polling loop continues only while
     * this layout is visible.
     */
    protected void showDownloadProgress() {
        upgradeButton.setTextColor(Color.rgb(177, 177, 177));
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the device to start downloading firmware. Only a result string equal to "OK", received
     * while the fragment is attached, sets upgrading and starts polling; any other reply or a
     * failure clears upgrading and shows the error dialog. Callbacks switch to the UI thread
     * before they touch views.
     */
    private void startUpgrade() {
        HnapClient.startFirmwareDownload(connectionInfo, new HnapClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                final String state = (String) result;

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (isAdded() && state.equals("OK")) {
                            upgrading = true;
                            dismissProgress();
                            showDownloadProgress();
                            pollUpgradeStatus();
                        } else {
                            upgrading = false;
                            dismissProgress();
                            showErrorDialog();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgress();
                        upgrading = false;
                        showErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * Poll download status and update progress.
     */
    private void pollUpgradeStatus() {
        // Start query after 3 second.
        if (isAdded()) {
            Logger.info(tag, "startGetQueryStatus", "info : "
                    + deviceInfo.userId + " ip: " + connectionInfo.host);
            // Each run fires 3000 ms later on the base class handler. While the bar is below 100,
            // visible and upgrading, it sends one progress query and schedules the next run at
            // once without waiting for the reply, so replies update the bar asynchronously.
            // Example: replies of 40 and then 100 mean the run after the 100 reply takes the
            // validation branch. A failed query hides the layout, which ends the loop.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (downloadProgress.getProgress() != 100
                            && downloadProgress.getVisibility() == View.VISIBLE
                            && upgrading) {
                        HnapClient.pollFirmwareDownload(connectionInfo, new HnapClient.ResultCallback() {
                            @Override
                            public void onSuccess(final Object result) {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The poll result is taken as a percentage and written
                                            // straight into the bar.
                                            int progress = (Integer) result;
                                            downloadProgress.setProgress(progress);
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (isAdded()) {
                                            upgrading = false;
                                            downloadLayout.setVisibility(View.GONE);
                                            showErrorDialog();
                                        }
                                    }
                                });
                            }
                        });

                        pollUpgradeStatus();
                    } else if (downloadProgress.getProgress() == 100) {
                        // Cleared before validation so that this run schedules no further polling,
                        // whatever the validation reply.
                        upgrading = false;
                        HnapClient.getFirmwareValidation(connectionInfo, new HnapClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            goBack();
                                            if (resultListener != null)
                                                resultListener.onUpgradeResult(true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        upgrading = false;
                                        showErrorDialog();
                                        if (resultListener != null)
                                            resultListener.onUpgradeResult(false);
                                    }
                                });
                            }
                        });
                    }

                }
            }, 3000);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the local broadcast receiver, when one is set, before the base class tears
        // down.
        if (tunnelReceiver != null)
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(tunnelReceiver);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_setting_firmware_upgrade;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            autoUpdateInfo = (FirmwareAutoUpdate) getValue2("id_firmware_auto_upgread");

            if (autoUpdateInfo != null) {
                settings.clear();
                settings.put(SettingKey.AUTO_UPGRADE, autoUpdateInfo.AutoUpdate);
                settings.put(SettingKey.DEFAULT_TIME, autoUpdateInfo.isDefaultTime());

                // Converts the device's 12-hour value to 24-hour form: a PM hour other than 12
                // gains 12, and 12 AM becomes 0. Examples: 7 PM gives 19, 12 PM stays 12, 12 AM
                // gives 0, 7 AM stays 7.
                if (!autoUpdateInfo.isDefaultTime()) {
                    try {
                        int hour = Integer.valueOf(autoUpdateInfo.TimeToUpdate.TimeHourValue);
                        if (autoUpdateInfo.TimeToUpdate.TimeMidDateValue || hour == 12) {

                            if (autoUpdateInfo.TimeToUpdate.TimeMidDateValue) {
                                if (hour != 12) {
                                    hour += 12;
                                }
                            } else {
                                if (hour == 12)
                                    hour = 0;
                            }
                        }

                        settings.put(SettingKey.HOUR, hour);
                        settings.put(SettingKey.MIN, Integer.valueOf(autoUpdateInfo.TimeToUpdate.TimeMinuteValue));
                        settings.put(SettingKey.MIDAY, autoUpdateInfo.TimeToUpdate.TimeMidDateValue);

                    } catch (Exception e) {
                        Logger.error(tag, "initData", "parser FirmwareAutoUpgrade time fail");
                        e.printStackTrace();
                    }

                }
            }

            currentVersionView = (TextView) rootView.findViewById(R.id.CurrentVersionTextView);
            newVersionView = (TextView) rootView.findViewById(R.id.NewVersionTextView);
            upgradeButton = (Button) rootView.findViewById(R.id.btnUpgrade);
            downloadLayout = (RelativeLayout) rootView.findViewById(R.id.DownloadLayout);

            downloadProgress = (ProgressBar) rootView.findViewById(R.id.pbDownload);
            autoInfoView = (TextView) rootView.findViewById(R.id.txtAutoinfo);
            upgradeTimeView = (TextView) rootView.findViewById(R.id.txtUpgradeTime);

            autoUpgradeSwitch = (Switch) rootView.findViewById(R.id.autoupgrade_switch);
            upgradeTimeLayout = (LinearLayout) rootView.findViewById(R.id.layout_upgradetime);
            autoUpgradeLayout = (LinearLayout) rootView.findViewById(R.id.layout_autoupgrade);

            // Hides every auto-upgrade control when DeviceUtils.isVersionAtLeast("1.04", current
            // version) returns false.
            if (!DeviceUtils.isVersionAtLeast("1.04", deviceInfo.region)) {
                autoUpgradeLayout.setVisibility(View.GONE);
                upgradeTimeLayout.setVisibility(View.GONE);
                autoInfoView.setVisibility(View.GONE);
            }

            if (autoUpdateInfo != null) {
                autoUpgradeSwitch.setChecked(autoUpdateInfo.AutoUpdate);

                if (autoUpgradeSwitch.isChecked()) {
                    upgradeTimeLayout.setVisibility(View.VISIBLE);

                    // With no specific time stored, the label reads system default and the
                    // default-time message is shown.
                    if (settings.get(SettingKey.HOUR) == null || settings.get(SettingKey.MIN) == null) {
                        upgradeTimeView.setText(getString(R.string.system_default));
                        autoInfoView.setVisibility(View.VISIBLE);
                        autoInfoView.setText(getString(R.string.autofwup_default_time_msg));
                    } else {
                        int hour = (int) settings.get(SettingKey.HOUR);
                        int min = (int) settings.get(SettingKey.MIN);
                        // Zero-pads both fields, so hour 19 and minute 5 show as "19:05";
                        // parseTimePart later reads this text back.
                        String specificTime = String.format("%02d", hour) + ":"
                                + String.format("%02d", min);
                        upgradeTimeView.setText(specificTime);
                        autoInfoView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    upgradeTimeLayout.setVisibility(View.GONE);
                    autoInfoView.setVisibility(View.VISIBLE);
                    autoInfoView.setText(getString(R.string.autofwup_info_msg));
                }
            }

            // The upgrade button is visible only when isVersionAtLeast(new version, current
            // version) returns false.
            if (!DeviceUtils.isVersionAtLeast(deviceInfo.comment, deviceInfo.region)) {
                upgradeButton.setVisibility(View.VISIBLE);
            }

            else {
                upgradeButton.setVisibility(View.INVISIBLE);
            }

            // Updates the visibility of the time row and message, then rebuilds settings from the
            // displayed time text, which acts as the source of truth for the schedule.
            autoUpgradeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        upgradeTimeLayout.setVisibility(View.VISIBLE);
                        if (upgradeTimeView.getText().equals(getString(R.string.system_default))) {
                            autoInfoView.setVisibility(View.VISIBLE);
                            autoInfoView.setText(getString(R.string.autofwup_default_time_msg));
                        } else {
                            autoInfoView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        upgradeTimeLayout.setVisibility(View.GONE);
                        autoInfoView.setVisibility(View.VISIBLE);
                        autoInfoView.setText(getString(R.string.autofwup_info_msg));
                    }

                    // A label equal to system default means no specific time; otherwise the text
                    // is parsed, and MIDAY becomes true for hours 12 to 23.
                    boolean defaultTime = upgradeTimeView.getText().equals(getString(R.string.system_default));
                    settings.clear();
                    settings.put(SettingKey.AUTO_UPGRADE, autoUpgradeSwitch.isChecked());
                    settings.put(SettingKey.DEFAULT_TIME, defaultTime);

                    int hour = parseTimePart("hour");
                    // parseTimePart returns -1 for text not in HH:MM form, and then only the two
                    // flags are stored.
                    if (!defaultTime && hour != -1) {
                        settings.put(SettingKey.HOUR, hour);
                        settings.put(SettingKey.MIN, parseTimePart("min"));
                        settings.put(SettingKey.MIDAY, (hour >= 12));
                    }
                }
            });

            // Opens a bottom menu with two choices: system default, or a specific time picked in a
            // 24-hour TimePickerDialog that starts at the current time. Each choice rebuilds
            // settings the same way the switch does.
            upgradeTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MenuDialog dialog = new MenuDialog();
                    List<MenuItem2> data = new ArrayList<>();

                    MenuItem2 item = new MenuItem2();
                    item.label = getString(R.string.system_default);
                    item.clickListener = new MenuItemClickListener(dialog, item) {
                        @Override
                        public void onItemSelected(MenuItem2 item) {
                            upgradeTimeView.setText(item.label);
                            autoInfoView.setVisibility(View.VISIBLE);
                            autoInfoView.setText(R.string.autofwup_default_time_msg);

                            boolean defaultTime = upgradeTimeView.getText().equals(getString(R.string.system_default));
                            settings.clear();
                            settings.put(SettingKey.AUTO_UPGRADE, autoUpgradeSwitch.isChecked());
                            settings.put(SettingKey.DEFAULT_TIME, defaultTime);

                            int hour = parseTimePart("hour");
                            if (!defaultTime && hour != -1) {
                                settings.put(SettingKey.HOUR, hour);
                                settings.put(SettingKey.MIN, parseTimePart("min"));
                                settings.put(SettingKey.MIDAY, (hour >= 12));
                            }
                        }
                    };
                    data.add(item);

                    item = new MenuItem2();
                    item.label = getString(R.string.specific_time);
                    item.clickListener = new MenuItemClickListener(dialog, item) {
                        @Override
                        public void onItemSelected(MenuItem2 item) {
                            autoInfoView.setVisibility(View.INVISIBLE);

                            GregorianCalendar curTime = new GregorianCalendar();
                            TimePickerDialog dialog = new TimePickerDialog(getActivity(), 3, new TimePickerDialog.OnTimeSetListener() {
                                @SuppressLint("DefaultLocale")
                                public void onTimeSet(TimePicker arg0, int setHour, int setMin) {
                                    // Example: picking 7:05 shows "07:05", which parseTimePart
                                    // reads as hour 7 and minute 5, so MIDAY is false.
                                    String specificTime = String.format("%02d", setHour) + ":"
                                            + String.format("%02d", setMin);
                                    upgradeTimeView.setText(specificTime);

                                    boolean defaultTime = upgradeTimeView.getText().equals(getString(R.string.system_default));
                                    settings.clear();
                                    settings.put(SettingKey.AUTO_UPGRADE, autoUpgradeSwitch.isChecked());
                                    settings.put(SettingKey.DEFAULT_TIME, defaultTime);

                                    int hour = parseTimePart("hour");
                                    if (!defaultTime && hour != -1) {
                                        settings.put(SettingKey.HOUR, hour);
                                        settings.put(SettingKey.MIN, parseTimePart("min"));
                                        settings.put(SettingKey.MIDAY, (hour >= 12));
                                    }
                                }
                            }, curTime.get(Calendar.HOUR_OF_DAY),
                                    curTime.get(Calendar.MINUTE), true);
                            dialog.show();
                        }
                    };
                    data.add(item);

                    dialog.items = data;
                    dialog.show(getFragmentManager(), "DialogBottomMenu");
                }
            });

            currentVersionView.setText(deviceInfo.region);
            newVersionView.setText(deviceInfo.comment);

            // The bar starts hidden. If upgrading is still true because this fragment instance
            // outlived its view, the bar is shown again, the tunnel data is reapplied, and polling
            // resumes.
            downloadLayout.setVisibility(View.GONE);
            upgradeButton.setOnClickListener(upgradeClickListener);

            if (upgrading) {
                showDownloadProgress();
                connectTunnel();
                pollUpgradeStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeView;
    }

    public interface UpgradeResultListener {
        void onUpgradeResult(boolean result);
    }

    void showErrorDialog() {
        // At most one error dialog is shown at a time; its OK button only dismisses it. The
        // hosting activity must be a BaseActivity.
        if (dialog == null || !dialog.isShowing()) {
            dialog = ((BaseActivity) getActivity()).createPageWithExtra
                    (
                            null,
                            getString(R.string.pop_btn_ok),
                            getString(R.string.error_title),
                            getString(R.string.pop_msg_try_again),
                            new CustomDialog.ClickListener() {
                                @Override
                                public void onViewClick(View view) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onItemClick2(AdapterView<?> parent, int position) {
                                }
                            }
                    );

            dialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops tunnel events from reaching a paused fragment; connectTunnel registers the
        // listener again when it next runs.
        if (tunnelManager != null)
            tunnelManager.removeListener(this);
    }

    @Override
    public void handleBackPressed() {
        // If the schedule changed, leaving is delayed: progress is shown and the save goes through
        // the same connect-or-wait path as an upgrade, and pushFirmwareSettings goes back when the
        // request ends. Otherwise the default back handling runs.
        if (hasSettingsChanged()) {
            showProgress("");
            saveAfterConnect = true;
            if (connectTunnel()) {
                saveAfterConnect = false;
                pushFirmwareSettings();
            }
        } else
            super.handleBackPressed();
    }

    private void pushFirmwareSettings() {
        // Needs AUTO_UPGRADE and DEFAULT_TIME in settings; it is reached only after
        // hasSettingsChanged returned true, which requires a non-empty map.
        boolean autoUpgrade = (boolean) settings.get(SettingKey.AUTO_UPGRADE);
        boolean defaultTime = (boolean) settings.get(SettingKey.DEFAULT_TIME);

        autoUpdateInfo.AutoUpdate = autoUpgrade;
        autoUpdateInfo.AutoQuery = autoUpgrade;
        autoUpdateInfo.AutoUpdate = autoUpgrade;
        // The one switch value drives AutoUpdate, AutoQuery and AutoDownload together.
        autoUpdateInfo.AutoDownload = autoUpgrade;

        if (!defaultTime && autoUpgrade) {
            int hour = (int) settings.get(SettingKey.HOUR);
            int min = (int) settings.get(SettingKey.MIN);
            boolean mid = (boolean) settings.get(SettingKey.MIDAY);

            if (autoUpdateInfo.TimeToUpdate == null)
                autoUpdateInfo.TimeToUpdate = new TimeInfo();

            // Turns the 24-hour hour back into the device's 12-hour value, with MIDAY as the
            // half-day flag. Examples: 19 gives "7" with MIDAY true, 12 gives "12" with MIDAY
            // true, and 0 gives "0" with MIDAY false.
            int day = 0;
            if (hour <= 12) {
                day = hour;
            } else {
                day = hour - 12;
            }

            autoUpdateInfo.TimeToUpdate.TimeHourValue = String.valueOf(day);
            autoUpdateInfo.TimeToUpdate.TimeMinuteValue = String.valueOf(min);
            autoUpdateInfo.TimeToUpdate.TimeMidDateValue = mid;
        } else {
            // With the default time, or with auto-upgrade off, no time is sent at all.
            autoUpdateInfo.TimeToUpdate = null;
        }

        // Success and failure both dismiss progress and leave the page; a failure is only logged.
        HnapClient.setFirmwareAutoUpdate(connectionInfo, autoUpdateInfo, new HnapClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.d(tag, "setFWAutoUpdate Success");
                dismissProgress();
                goBack();
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.e(tag, "setFWAutoUpdate Fail = " + errorMsg);
                dismissProgress();
                goBack();
            }

        });
    }

    /**
     * Returns false when nothing was loaded or edited. The try branch compares specific times and
     * runs only when settings hold HOUR and MIN and the stored time parses; otherwise the cast or
     * parse throws and only the two flags are compared. Example: a stored 7 PM becomes 19, so
     * settings of 19, 0 and MIDAY true with the same switch state give false, while 20 gives true.
     */
    private boolean hasSettingsChanged() {
        if (autoUpdateInfo == null || settings.isEmpty())
            return false;

        boolean autoUpgrade = (boolean) settings.get(SettingKey.AUTO_UPGRADE);
        boolean defaultTime = (boolean) settings.get(SettingKey.DEFAULT_TIME);

        try {
            // validate whether time setting changed.
            int hour = (int) settings.get(SettingKey.HOUR);
            int min = (int) settings.get(SettingKey.MIN);
            int oldHour = Integer.valueOf(autoUpdateInfo.TimeToUpdate.TimeHourValue);
            int oldMin = Integer.valueOf(autoUpdateInfo.TimeToUpdate.TimeMinuteValue);
            boolean mid = autoUpdateInfo.TimeToUpdate.TimeMidDateValue;

            // Uses the same 12-to-24-hour rule as onCreateView, so both sides of the comparison
            // are in 0 to 23 form.
            if (mid && oldHour != 12)
                oldHour += 12;
            else if (!mid && oldHour == 12)
                oldHour = 0;

            return (autoUpdateInfo.AutoUpdate != autoUpgrade) ||
                    (mid != (boolean) settings.get(SettingKey.MIDAY)) ||
                    hour != oldHour ||
                    min != oldMin;

        } catch (Exception ex) { // validate whether switch settings changed.
            return (autoUpdateInfo.AutoUpdate != autoUpgrade) ||
                    (autoUpdateInfo.isDefaultTime() != defaultTime);
        }
    }

    /**
     * Purpose   : Parse time from upgradeTimeView.
     * @param code "hour" / "min"
     * @return if success, return parsed hour / min,
     * else return -1.
     */
    private int parseTimePart(String code) {
        // Splits the displayed text on ':' and needs exactly two parts, with the chosen part made
        // only of digits. Example: "07:05" gives 7 for "hour" and 5 for "min". Any code other than
        // "hour", in any letter case, reads the minute part.
        String timeText = upgradeTimeView.getText().toString();

        boolean isHour = code.equalsIgnoreCase("hour");
        int result = -1;
        String[] parts = timeText.split(":");

        if (parts.length == 2 &&
                TextUtils.isDigitsOnly(isHour ? parts[0] : parts[1]))
            result = Integer.valueOf(isHour ? parts[0] : parts[1]);

        return result;
    }

}
