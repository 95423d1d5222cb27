/*
 * Shows the temperature-detection settings for the current camera, loading its high and low
 * thresholds and unit through the camera manager. The working copy lives in the shared playback
 * state: offsetX is the low bound, offsetY the high bound, showControls is true for Celsius, and
 * maxCount 1 means enabled. The values last loaded or saved are kept in this fragment's own fields
 * as a baseline. The range screen edits the same playback state, and on resume this fragment
 * compares it with the baseline to decide whether to show the Cancel/Apply bar. Apply sends the
 * working values to the camera, and Cancel, or leaving with changes, offers to reset them to the
 * baseline. Results of the camera calls and wait-view timeouts arrive as messages on a handler,
 * which closes the wait view and then updates the baseline or shows an alert.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.FirmwareController;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.FragmentBaseList;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEventListener;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions.Action;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;
import com.drarano.omna.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CamTempDetectionFragment extends FragmentBaseList {
    static String TAG = "CamTempDetection";

    private DeviceInfo deviceInfo;
    private GlobalState globalState;
    PlaybackState playbackState;
    private CameraManager cameraManager;
    CustomDialog alertDialog;

    private CameraListAdapter adapter;
    /**
     * Created once in createAdapter and handed to the adapter; rebuildItems clears and refills
     * this same list, and the adapter is then given it again.
     */
    private List<ControlEvent> items = null;
    /**
     * Cancel/Apply bar shown through setBottomBarConfig only while changed is true;
     * getBottomBarConfig returns null, so the bar starts hidden.
     */
    private FragmentBaseEx.BottomBarConfig bottomBarConfig;
    /**
     * Set by goBack so that confirming the reset dialog also leaves the screen; the dialog's
     * cancel button or the back key clears it.
     */
    private boolean okPending = false;
    /**
     * Set in onPause and cleared after a successful save; together with settingsLoaded it decides
     * whether onCreateView reloads from the camera.
     */
    private boolean paused = false;
    boolean settingsLoaded = false;
    /**
     * True while the working copy in playbackState differs from the baseline; it drives both the
     * bottom bar and whether goBack asks before leaving.
     */
    private boolean changed = false;
    private boolean enabledOriginal = false;
    /**
     * Baseline low bound, high bound and unit, set from the camera response and again after a
     * successful save; reset and onResume compare against them.
     */
    int lowThreshold = 0;
    int highThreshold = 0;
    boolean originalUnitC = true;

    public CamTempDetectionFragment() {
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The device and its playback state come from shared global data, so the range screen sees
        // and edits the same objects.
        globalState = (GlobalState) getValue2("id_camera_data");
        deviceInfo = globalState.currentDevice;
        playbackState = globalState.playback;

        // May be null when no manager is registered for this MAC; onCreateView then shows no wait
        // view and loads nothing.
        cameraManager = HandlerRegistry.getInstance().find(deviceInfo.mac);

        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);

        // The config object is kept across view recreation and only its fields are refreshed.
        if (bottomBarConfig == null) {
            bottomBarConfig = new FragmentBaseEx.BottomBarConfig();
        }

        bottomBarConfig.type = FragmentBaseEx.BottomBarType.LEFT_RIGHT;
        bottomBarConfig.leftText = getString(R.string.cancel);
        bottomBarConfig.rightText = getString(R.string.apply);

        // Reloads unless the fragment has already paused and loaded once, so a view recreated
        // after returning from the range screen keeps the edited working values instead of
        // overwriting them with the camera's.
        if (!paused || !settingsLoaded) {
            if (cameraManager != null) {
                // If the wait view times out, its callback posts WaitView_Timeout, and the handler
                // shows a timeout alert unless another dialog is already showing.
                WaitDialogManager.showWaitViewWithCallback(getActivity(), true,
                        getString(R.string.progressLoadSettings), WaitDialogManager.timeoutMillis, new Action() {
                            @Override

                            public void run2() {

                                handler.sendMessage(handler.obtainMessage(0, EventType.WaitView_Timeout));

                            }
                        });
                // The enabled baseline is taken from the current maxCount, not from the camera
                // response.
                if (playbackState.maxCount == 1) {
                    enabledOriginal = true;
                } else {
                    enabledOriginal = false;
                }

                // A null result counts as a failed load: the wait view is closed but
                // settingsLoaded stays false, so the next view creation tries again.
                cameraManager.getFirmwareInfo(new FirmwareController.FirmwareCallback() {
                    @Override
                    public void onResult(Map<String, String> resultMap) {
                        if (resultMap == null) {
                            Logger.info(TAG, "getTempDetection", "return null");
                            handler.sendMessage(handler.obtainMessage(0, EventType.TEMPMODE));
                        } else {
                            Logger.info(TAG, "getTempDetection", "return " + resultMap);
                            String highText = resultMap.get("high_threshold");
                            if (highText != null) {
                                // Each value goes into both the working copy and the baseline so
                                // that they start out equal; a missing key leaves both as they
                                // were.
                                playbackState.offsetY = Integer.valueOf(highText);
                                highThreshold = Integer.valueOf(highText);
                            }
                            String lowText = resultMap.get("low_threshold");
                            if (lowText != null) {
                                playbackState.offsetX = Integer.valueOf(lowText);
                                lowThreshold = Integer.valueOf(lowText);
                            }
                            // unit is "C" or "F"
                            String unit = resultMap.get("unit");
                            if (unit != null) {
                                // Any unit other than "C" is treated as Fahrenheit.
                                playbackState.showControls = unit.equals("C") ? true : false;
                                originalUnitC = unit.equals("C") ? true : false;
                            }

                            handler.sendMessage(handler.obtainMessage(0, EventType.TEMPMODE));
                            settingsLoaded = true;
                        }
                    }
                });

            }
        }
        return onCreateView;
    }

    @Override
    protected final ListAdapter createAdapter() {
        // The adapter and list are built once; the listener and the rows are refreshed on every
        // call.
        if (adapter == null) {
            items = new ArrayList<ControlEvent>();
            adapter = new CameraListAdapter(getActivity(), items);
        }

        adapter.eventListener = new ItemClickListener();
        rebuildItems();
        return adapter;
    }

    private void rebuildItems() {
        items.clear();

        // When GlobalState.isActive(), every row id is shifted up by one and the list dividers are
        // removed; for example, the range row gets id 5 instead of 4.
        int offset = GlobalState.isActive() ? 1 : 0;

        if (offset == 1) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }

        // The first row is a disabled details header; the second is the range and unit row with an
        // arrow icon and no divider.
        CommonItemData itemData = new CommonItemData();
        itemData.title = getString(R.string.details);
        itemData.enabled = false;
        ControlEvent item = new ControlEvent(0 + offset, itemData);
        item.extra = 1;
        items.add(item);

        itemData = new CommonItemData();
        itemData.title = getString(R.string.set_temp_range_unit);
        itemData.description = "";
        itemData.rightIconRes = R.drawable.online_setup_prev_button;
        itemData.dividerVisible = false;

        item = new ControlEvent(4 + offset, itemData);
        item.extra = 2;

        items.add(item);
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        // Returning null keeps the bottom bar hidden at first; it appears later only through
        // setBottomBarConfig.
        return null;
    }

    @Override
    protected final void onOkClick() {

    }

    /**
     * Used both for the Cancel button and by goBack when there are changes; any open dialog is
     * dismissed first so only one alert shows at a time.
     */
    @Override
    protected final void onBottomLeftClick() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.cancel), getString(R.string.ok), null,
                getString(R.string.resetAlert), new CustomDialog.ClickListener() {
                    @Override
                    public void onViewClick(final View view) {
                        if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
                            // cancel button
                            okPending = false;
                            alertDialog.dismiss();
                        } else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
                            // reset button

                            setBottomBarConfig(null);
                            // Reset copies the baseline back into the working copy, hides the bar
                            // and redraws the list.
                            changed = false;
                            if (enabledOriginal) {
                                playbackState.maxCount = 1;
                            } else {
                                playbackState.maxCount = 0;
                            }
                            playbackState.offsetX = lowThreshold;// lower bound
                            playbackState.offsetY = highThreshold;// upper bound
                            playbackState.showControls = originalUnitC;// C or F
                            rebuildItems();
                            adapter.setItems(items);
                            alertDialog.dismiss();
                            if (okPending) {
                                // Reached only through goBack; changed is now false, so this
                                // second goBack leaves the screen.
                                goBack();
                            }
                        }
                    }

                    @Override
                    public void onItemClick2(AdapterView<?> parent, final int position) {
                        // do nothing
                    }
                });
        alertDialog.show();
        // The listener is attached after show; it returns true for every key, so the back key only
        // closes the dialog and cancels a pending leave.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {


            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    okPending = false;

                    alertDialog.dismiss();

                }
                return true;
            }
        });
    }

    @Override
    protected final void onBottomRightClick() {
        // A wait view covers the save, and its timeout posts WaitView_Timeout just like the load
        // does.
        WaitDialogManager.showWaitViewWithCallback(getActivity(), true,
                getString(R.string.saving), WaitDialogManager.timeoutMillis, new Action() {
                    @Override
                    public void run2() {

                        handler.sendMessage(handler.obtainMessage(0, EventType.WaitView_Timeout));

                    }
                });

        Map<String, String> settings = new HashMap<String, String>();
        // Always sends enable "yes" with the working values; for example, offsetX 10, offsetY 30
        // and showControls true send low_threshold "10", high_threshold "30" and unit "C".
        settings.put("enable", "yes");
        settings.put("high_threshold", "" + playbackState.offsetY);
        settings.put("low_threshold", "" + playbackState.offsetX);
        settings.put("unit", "" + (playbackState.showControls ? "C" : "F"));

        FirmwareController.FirmwareCallback callback = new FirmwareController.FirmwareCallback() {
            @Override
            public void onResult(Map<String, String> resultMap) {
                if (resultMap == null) {
                    Logger.info(TAG, "setTempDetection", "return null");
                    handler.sendMessage(handler.obtainMessage(0, EventType.SAVE_FAIL));
                } else {
                    // what is 1 here, and the handler stores it as the new maxCount to match the
                    // "yes" that was sent.
                    handler.sendMessage(handler.obtainMessage(1, EventType.SAVE_SUCCESS));
                }
            }
        };
        // point the shared controller at this camera before sending the request
        // The controller is a shared instance, so the camera's connection settings must be set
        // before the thread starts. They replace whatever was set on it last.
        FirmwareController.getInstance().setConfig(cameraManager.requestConfig);
        FirmwareController controller = FirmwareController.getInstance();
        controller.setThermalDetection(settings, callback);
    }

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        final BaseFragment.ActionBarConfig config = new BaseFragment.ActionBarConfig();
        config.backgroundColor = GlobalState.getSelectedIndex();
        config.titleColor = GlobalState.getAccentColor();
        config.title = getString(R.string.temp_detection);
        return config;
    }

    private final class ItemClickListener implements ControlEventListener {
        @Override
        public void onControlEvent(ControlEvent.EventType eventType, int eventId, Object obj) {
            // Events for ids with no row, or for rows with no data, are ignored.
            final ControlEvent e = adapter.findItemById(eventId);
            if (e != null) {
                CommonItemData data = (CommonItemData) e.data;
                if (data == null) {
                    return;
                }
                if (eventId == 0) {
                    if (eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
                        // After a toggle, changed is worked out from the switch alone: it is true
                        // only when the new on/off state differs from enabledOriginal.
                        changed = false;
                        if (data.rightIconRes == R.drawable.switch_off) {
                            // 開啟
                            data.rightIconRes = R.drawable.switch_on;
                            playbackState.maxCount = 1;

                            if (enabledOriginal) {
                            } else {
                                changed = true;
                            }
                        } else {
                            // 關閉
                            data.rightIconRes = R.drawable.switch_off;
                            playbackState.maxCount = 0;

                            if (enabledOriginal) {
                                changed = true;
                            }
                        }
                        if (changed) {
                            setBottomBarConfig(bottomBarConfig);
                        } else {
                            setBottomBarConfig(null);
                        }

                        rebuildItems();
                        adapter.setItems(items);
                    }
                } else if (eventId == 2) {
                    // Opens the range and unit screen, which edits the same playbackState;
                    // onResume re-checks changed when this screen returns.
                    switchFragment(new CamTemperatureFragment(), "CamTemperature");
                }
            }
        }
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    /**
     * With unsaved changes, going back shows the reset confirmation instead of leaving; okPending
     * makes a confirmed reset finish the exit.
     */
    @Override
    public final void goBack() {
        okPending = true;
        if (changed) {
            onBottomLeftClick();
        } else {
            super.goBack();
        }
    }

    @Override
    public final void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public final void onResume() {

        // Runs only after a successful load. For example, if the range screen moved offsetY from
        // 30 to 35, changed becomes true and the bar is shown; this check can set changed but
        // never clears it.
        if (settingsLoaded) {
            if (highThreshold != playbackState.offsetY ||
                    lowThreshold != playbackState.offsetX ||
                    originalUnitC != playbackState.showControls) {
                changed = true;
            }
            if (changed) {
                setBottomBarConfig(bottomBarConfig);
            } else {
                setBottomBarConfig(null);
            }
        }

        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Created with the fragment and shared by every callback above, so all results are handled
     * through one switch.
     */
    final TempHandler handler = new TempHandler(this);

    static final class TempHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the fragment alive; messages that arrive
         * after it is collected are ignored.
         */
        private final WeakReference<CamTempDetectionFragment> fragmentRef;

        public TempHandler(final CamTempDetectionFragment fragment) {
            fragmentRef = new WeakReference<CamTempDetectionFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message msg) {
            try {
                CamTempDetectionFragment fragment = fragmentRef.get();

                if (fragment != null) {
                    // msg.obj must be an EventType; any other object throws, and the catch below
                    // logs it.
                    switch ((EventType) msg.obj) {
                        case TEMPMODE:
                            WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
                            break;
                        case SAVE_SUCCESS:
                            WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
                            // On success the saved working values become the new baseline, and
                            // changed, paused and the bottom bar are reset.
                            fragment.playbackState.maxCount = msg.what;
                            if (fragment.playbackState.maxCount == 1) {
                                fragment.enabledOriginal = true;
                            } else {
                                fragment.enabledOriginal = false;
                            }
                            fragment.lowThreshold = fragment.playbackState.offsetX;
                            fragment.highThreshold = fragment.playbackState.offsetY;
                            fragment.originalUnitC = fragment.playbackState.showControls;
                            fragment.paused = false;
                            fragment.changed = false;
                            fragment.setBottomBarConfig(null);
                            break;
                        case SAVE_FAIL:
                            WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
                            // A new alert is created only when none is showing, so a failure
                            // during another dialog produces no second one.
                            if (fragment.alertDialog == null || !fragment.alertDialog.isShowing()) {
                                fragment.alertDialog = ((BaseActivity) fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok),
                                        fragment.getString(R.string.warning), fragment.getString(R.string.push_notification_error_msg), new CustomDialog.ClickListener() {
                                            @Override
                                            public void onViewClick(View view) {
                                                if ((Integer) view.getTag() == CustomDialog.ID_THIRD) {
                                                    fragment.alertDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onItemClick2(AdapterView<?> parent, int position) {

                                            }
                                        });
                                fragment.alertDialog.show();
                            }
                            break;
                        case WaitView_Timeout:
                            // Same single-alert rule as the save failure; the message reports a
                            // wait-view timeout from either the load or the save.
                            if (fragment.alertDialog == null || !fragment.alertDialog.isShowing()) {
                                fragment.alertDialog = ((BaseActivity) fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), fragment.getString(R.string.warning),
                                        fragment.getString(R.string.TimeOut), new CustomDialog.ClickListener() {
                                            @Override
                                            public void onViewClick(View view) {
                                                if ((Integer) view.getTag() == CustomDialog.ID_THIRD) {
                                                    fragment.alertDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onItemClick2(AdapterView<?> parent, int position) {

                                            }
                                        });
                                fragment.alertDialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "mActionHandler", "Exception: " + e.getMessage());
            }
            // Runs even after an exception has been caught and logged.
            super.handleMessage(msg);
        }
    }

}
