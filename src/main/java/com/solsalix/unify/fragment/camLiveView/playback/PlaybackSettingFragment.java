/*
 * Shows the SD-card playback settings of the current camera as a three-row list: capacity, what
 * happens when the card is full, and format. Row taps open dialogs whose listeners send requests
 * through commandSender with this fragment as ResultListener. onResult turns each reply into a
 * Message for handler, which updates the shared PlaybackSettingStatus, hides the wait view and
 * rebuilds the rows. refreshItems rewrites itemList in place, and setItems then hands that list to
 * the adapter again.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEventListener;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PlaybackSettingFragment extends RouterTimeoutDialogFragment implements ResultListener {
    private GlobalState cameraData;
    private DeviceInfo cameraInfo;
    /**
     * Format confirmation dialog, built on the first format tap and reused; FormatConfirmListener
     * dismisses it.
     */
    Dialog formDialog = null;
    /**
     * Shared with the listeners, which read fullStatus to decide whether to send. The handler
     * writes fullStatus and the size fields here. It can be null, and refreshItems has a layout
     * for that case.
     */
    PlaybackSettingStatus settingStatus;
    private CameraListAdapter listAdapter;
    private String logTag = "PlaybackSetting";
    public final int modeOne = 1;
    public final int modeZero = 0;
    private List<ControlEvent> itemList = null;
    /**
     * Looked up by the camera's mac in onCreateView; every listener sends its request through it.
     */
    CameraManager commandSender;
    /**
     * Created at field initialisation, so it runs messages on the looper of the thread
     * constructing the fragment. Each message carries an EventType in obj and, for
     * SDCARDFULLSTATUS, the new full status in what.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch ((EventType) msg.obj) {
                case SDCARDOK:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDOK");
                    WaitDialogManager.showWaitView(PlaybackSettingFragment.this.getActivity(), false, "");
                    PlaybackSettingFragment.this.onSdCardReady();
                    return;
                case SDCARDNEED_REINIT:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDNEED_REINIT");
                    WaitDialogManager.showWaitView(PlaybackSettingFragment.this.getActivity(), false, "");
                    Toast.makeText(PlaybackSettingFragment.this.getActivity(), R.string.apply_failed, Toast.LENGTH_SHORT).show();
                    return;
                case SDCARDFULLSTATUS:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDFULLSTATUS");
                    WaitDialogManager.showWaitView(PlaybackSettingFragment.this.getActivity(), false, "");
                    // msg.what is the value onResult derived: the recycle value from the reply, a
                    // flip of the old value, or -1 when the reply had no data.
                    PlaybackSettingFragment.this.settingStatus.fullStatus = msg.what;
                    PlaybackSettingFragment.this.refreshItems();
                    PlaybackSettingFragment.this.listAdapter.setItems(PlaybackSettingFragment.this.itemList);
                    return;
                // This and the cases below only log or do nothing; onResult never posts these
                // event types.
                case SDCARDFREESIZE:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDFREESIZE, progress = " + msg.what);
                    return;
                case SDCARD_DELETE:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARD_DELETE");
                    return;
                case SDCARDFORMAT:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDFORMAT");
                    return;
                case SDREFRESHDATA:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDREFRESHDATA");
                    return;
                case SDCARDISRECORDING:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDISRECORDING");
                    return;
                case CONNECT_FAIL:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive CONNECT_FAIL");
                    WaitDialogManager.showWaitView(PlaybackSettingFragment.this.getActivity(), false, "");
                    PlaybackSettingFragment.this.onConnectFailed();
                    return;
                case CONNECT_SUCCESS:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive CONNECT_SUCCESS");
                    return;
                case SDSHOWDATA:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDSHOWDATA");
                    return;
                case SDCARDFORMATSTATUS:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDFORMATSTATUS");
                    return;
                case SDCARDINVALID:
                    Logger.debug(PlaybackSettingFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDINVALID");
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cameraData must be present under this key, because its currentDevice is read right away.
        cameraData = (GlobalState) getValue2("id_camera_data");
        cameraInfo = cameraData.currentDevice;
        settingStatus = (PlaybackSettingStatus) getValue2("playbacksettingstatus");
        commandSender = HandlerRegistry.getInstance().find(cameraInfo.mac);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected final ListAdapter createAdapter() {
        // The adapter and list are created once and later calls reuse them, so the adapter keeps
        // the same itemList that refreshItems clears and refills.
        if (listAdapter == null) {
            itemList = new ArrayList();
            listAdapter = new CameraListAdapter(getActivity(), itemList);
        }
        // A fresh listener is attached on every call.
        listAdapter.eventListener = new ItemClickListener();
        refreshItems();
        return listAdapter;
    }

    /**
     * Rebuilds itemList as three rows tagged with extra 0, 1 and 2 (capacity, full action,
     * format), using one of three layouts. No status gives disabled placeholder rows. Loaded
     * status enables the format row. Status not yet loaded shows sizes but disables format with a
     * footer note. It only changes the list; the handler and onSdCardReady then pass it to
     * setItems.
     */
    private void refreshItems() {
        itemList.clear();
        CommonItemData item;
        // No status object: progress 100 and disabled rows, with no sizes to parse.
        if (settingStatus == null) {
            item = new CommonItemData();
            item.title = getString(R.string.camera_playback_settings_available);
            item.description = getString(R.string.camera_playback_settings_available_hint);
            item.progress = 100;
            item.enabled = false;
            ControlEvent ce = new ControlEvent(8, item);
            ce.extra = 0;
            itemList.add(ce);
            item = new CommonItemData();
            item.title = getString(R.string.camera_playback_settings_full);
            item.rightIconRes = R.drawable.online_setup_prev_button;
            item.enabled = false;
            ce = new ControlEvent(4, item);
            ce.extra = 1;
            itemList.add(ce);
            item = new CommonItemData();
            item.title = getString(R.string.PLAYBACK_SETTING_CELL3_MAIN);
            item.enabled = false;
            ce = new ControlEvent(4, item);
            ce.extra = 2;
            itemList.add(ce);
        } else if (settingStatus.isLoaded) {
            ControlEvent ce;
            item = new CommonItemData();
            // A totalSize of exactly "0" keeps the placeholder text at progress 100 and skips
            // buildSizeText.
            if (settingStatus.totalSize.equals("0")) {
                item.title = getString(R.string.camera_playback_settings_available);
                item.description = getString(R.string.camera_playback_settings_available_hint);
                item.progress = 100;
                item.enabled = false;
                ce = new ControlEvent(8, item);
                ce.extra = 0;
                itemList.add(ce);
            } else {
                item.title = getString(R.string.camera_playback_settings_available);
                item.description = buildSizeText();
                item.progress = settingStatus.progress;
                ce = new ControlEvent(8, item);
                ce.extra = 0;
                itemList.add(ce);
            }
            item = new CommonItemData();
            item.title = getString(R.string.camera_playback_settings_full);
            // Values 1 and 0 choose the description. Any other value, such as the default -1 or
            // the -1 sent for a reply without data, leaves no description and disables the row.
            if (settingStatus.fullStatus == 1) {
                item.description = getString(R.string.camera_playback_settings_full_hint);
            } else if (settingStatus.fullStatus == 0) {
                item.description = getString(R.string.SD_FORMAT_FOOTER_STOP);
            } else {
                item.enabled = false;
            }
            item.rightIconRes = R.drawable.online_setup_prev_button;
            ce = new ControlEvent(4, item);
            ce.extra = 1;
            itemList.add(ce);
            item = new CommonItemData();
            item.title = getString(R.string.PLAYBACK_SETTING_CELL3_MAIN);
            item.enabled = true;
            ce = new ControlEvent(4, item);
            ce.extra = 2;
            itemList.add(ce);
        } else {
            // The status exists but is not marked loaded. Sizes are still shown from whatever
            // values it holds, but the format row is disabled and carries the footer text.
            Logger.info(logTag, "initData", "Trace: Progress = " + settingStatus.progress);
            ControlEvent ce;
            item = new CommonItemData();
            item.title = getString(R.string.camera_playback_settings_available);
            item.description = buildSizeText();
            item.progress = settingStatus.progress;
            ce = new ControlEvent(8, item);
            ce.extra = 0;
            itemList.add(ce);
            item = new CommonItemData();
            item.title = getString(R.string.camera_playback_settings_full);
            if (settingStatus.fullStatus == 1) {
                item.description = getString(R.string.camera_playback_settings_full_hint);
            } else if (settingStatus.fullStatus == 0) {
                item.description = getString(R.string.SD_FORMAT_FOOTER_STOP);
            } else {
                item.enabled = false;
            }
            item.rightIconRes = R.drawable.online_setup_prev_button;
            ce = new ControlEvent(4, item);
            ce.extra = 1;
            itemList.add(ce);
            item = new CommonItemData();
            item.title = getString(R.string.PLAYBACK_SETTING_CELL3_MAIN);
            item.description = getString(R.string.PLAYBACK_SETTING_TABLE_FOOTER);
            item.enabled = false;
            ce = new ControlEvent(4, item);
            ce.extra = 2;
            itemList.add(ce);
        }
    }

    /**
     * Builds the bracketed size line from the status strings: freeSize divided by 1024 and
     * totalSize divided by 1048576, each rounded half-up (mode 4) to two decimals. For freeSize
     * "2048000" and totalSize "31457280" the numbers come out as 2000.0 and 30.0, followed by the
     * mb, available and total resource strings. A string that is not a number makes parseFloat
     * throw NumberFormatException.
     */
    private String buildSizeText() {
        String availableSize = getResources().getString(R.string.camera_playback_settings_available_size);
        String mb = getResources().getString(R.string.mb);
        String totalSize = getResources().getString(R.string.camera_playback_settings_total_size);
        float totalKB = Float.parseFloat(settingStatus.totalSize);
        float freeKB = Float.parseFloat(settingStatus.freeSize) / 1024.0f;
        return "[" + new BigDecimal((double) freeKB).setScale(2, 4).floatValue() + " " + mb + " " + availableSize + " " + new BigDecimal((double) (totalKB / 1.048576E06f)).setScale(2, 4).floatValue() + " " + totalSize + "]";
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        // No config is returned until onCreateView has loaded cameraData.
        if (this.cameraData == null) {
            return null;
        }
        ActionBarConfig config = new ActionBarConfig();
        config.backgroundColor = GlobalState.getSelectedIndex();
        config.titleColor = GlobalState.getAccentColor();
        config.title = getResources().getString(R.string.camrea_playback_settings);
        return config;
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Drops every pending message and callback, so no queued reply rebuilds rows after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Format succeeded: the card is empty, so the capacity row shows all of it free. */
    private void onSdCardReady() {
        // Without a status object, the rows simply rebuild as placeholders.
        if (settingStatus != null) {
            settingStatus.freeSize = settingStatus.totalSize;
            settingStatus.progress = 0;
        }
        refreshItems();
        listAdapter.setItems(itemList);
    }

    private void onConnectFailed() {
        // Reached from CONNECT_FAIL after the handler has already hidden the wait view.
        showTimeoutDialog();
    }

    @Override
    public final void onResult(HttpResult result) {
        if (result != null) {
            Map<String, String> data;
            if (result.resultCode == HttpURLConnection.HTTP_OK) {
                // Reply to the full-action request: the recycle field, when present, is parsed as
                // the new status.
                if (result.mode == CameraManager.operationCode63) {
                    Logger.debug(logTag, "onCmdRcv", "Trace: CMD_SETSDFULLACTION");
                    data = (Map) result.data;
                    int fullStatus;
                    if (data != null) {
                        if (data.get("recycle") != null) {
                            fullStatus = Integer.parseInt(data.get("recycle"));
                            handler.sendMessage(handler.obtainMessage(fullStatus, EventType.SDCARDFULLSTATUS));
                        } else {
                            // Data without recycle: the status is taken to have flipped, so 1
                            // becomes 0 and any other value becomes 1.
                            if (settingStatus.fullStatus == 1) {
                                fullStatus = 0;
                            } else {
                                fullStatus = 1;
                            }
                            handler.sendMessage(handler.obtainMessage(fullStatus, EventType.SDCARDFULLSTATUS));
                        }
                    } else {
                        // No data at all: -1 disables the full-action row on refresh.
                        fullStatus = -1;
                        handler.sendMessage(handler.obtainMessage(fullStatus, EventType.SDCARDFULLSTATUS));
                    }
                } else if (result.mode == CameraManager.operationCode64) {
                    Logger.debug(logTag, "onCmdRcv", "Trace: CMD_SETSDFORMAT");
                    // Here result.data is an Integer. A value of 200 posts SDCARDOK, which resets
                    // the free size to the total. Any other value shows the apply-failed toast.
                    if (((Integer) result.data).intValue() == HttpURLConnection.HTTP_OK) {
                        handler.sendMessage(handler.obtainMessage(0, EventType.SDCARDOK));
                    } else {
                        handler.sendMessage(handler.obtainMessage(0, EventType.SDCARDNEED_REINIT));
                    }
                }
            } else {
                Logger.debug(logTag, "onCmdRcv", "Trace: command = " + result.mode + ", response = " + result.resultCode);
                // Any response code other than 200, in any mode, ends in the timeout dialog.
                handler.sendMessage(handler.obtainMessage(1, EventType.CONNECT_FAIL));
            }
        } else {
            Logger.error(logTag, "onCmdRcv", "Error empty result");
        }
    }

    /**
     * Handles row taps. code is the id looked up in the adapter, and only 1 and 2 trigger
     * anything.
     */
    private final class ItemClickListener implements ControlEventListener {
        private ItemClickListener() {
        }

        @Override
        public final void onControlEvent(ControlEvent.EventType evt, int code, Object data) {
            Logger.info(PlaybackSettingFragment.this.logTag, "onAdapterRcv", "Trace: MyClickEvent type = " + evt + ", position = " + code);
            ControlEvent ce = PlaybackSettingFragment.this.listAdapter.findItemById(code);
            if (ce != null && ((CommonItemData) ce.data) != null) {
                if (code == 1) {
                    PlaybackSettingFragment fragment = PlaybackSettingFragment.this;
                    // A new dialog is built on every tap of row 1.
                    final Dialog d = new Dialog(fragment.getActivity(), R.style.popupDialog);
                    d.setContentView(R.layout.cam_playback_format_mode);
                    Button done = (Button) d.getWindow().findViewById(R.id.buttonDone);
                    final CheckBox btnContinue = (CheckBox) d.getWindow().findViewById(R.id.playback_continue_check);
                    final CheckBox btnStop = (CheckBox) d.getWindow().findViewById(R.id.playback_stop_recording_check);
                    // Done only closes the dialog; a choice is sent by tapping a checkbox.
                    done.setOnClickListener(new DismissDialogListener(fragment, d));
                    // The checkboxes mirror fullStatus: 0 checks stop, and any other value,
                    // including -1, checks continue.
                    switch (fragment.settingStatus.fullStatus) {
                        case 0:
                            btnContinue.setChecked(false);
                            btnStop.setChecked(true);
                            break;
                        default:
                            btnContinue.setChecked(true);
                            btnStop.setChecked(false);
                            break;
                    }
                    btnContinue.setOnClickListener(new ContinueRecordingCheckListener(fragment, btnContinue, btnStop, d));
                    btnStop.setOnClickListener(new StopRecordingCheckListener(fragment, btnContinue, btnStop, d));
                    d.show();
                } else if (code == 2) {
                    PlaybackSettingFragment fragment = PlaybackSettingFragment.this;
                    // Built once and kept in formDialog, so repeated taps show the same dialog.
                    if (fragment.formDialog == null) {
                        fragment.formDialog = ((BaseActivity) fragment.getActivity()).createPageWithExtra(fragment.getString(R.string.cancel), fragment.getString(R.string.format), fragment.getString(R.string.alert), fragment.getString(R.string.camera_playback_settings_format_msg), new FormatConfirmListener(fragment));
                    }
                    fragment.formDialog.show();
                }
            }
        }
    }

    /**
     * With default values, refreshItems uses its not-loaded layout: 0.0 sizes, progress 100, and
     * both the full-action and format rows disabled.
     */
    public static final class PlaybackSettingStatus {
        public String freeSize = "0";
        public boolean isLoaded = false;
        public String totalSize = "0";
        public int progress = 100;
        /**
         * 1 and 0 match the "1" and "0" sent by the checkbox listeners; -1 is neither and disables
         * the full-action row.
         */
        public int fullStatus = -1;
    }
}
