/*
 * Shows one switch for a camera's LED setting and keeps it in step with the device. When the view
 * is built, the fragment finds the device's CameraManager and reads the current value through
 * fetchDeviceList. ledListener then enables the switch and sets its state from the reply. Only
 * after that first read is checkedListener attached, so each later toggle sends the new value as
 * "1" or "0" through fetchDeviceListWithParams and applies the reply to the switch. Replies are
 * posted to handler before any view is touched.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.DeviceListController;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public final class DeviceInfoCommSettingFragment extends ViewReadyFragment implements EventListener2 {

    final String logTag = "DeviceInfoCommSetting";
    TextView titleText;
    TextView hintText;
    Switch contentSwitch;
    /**
     * Chooses which setting the screen edits. Only LedModeConstants.ON is handled; with any other
     * value, including the int default 0, no device is read and the switch stays disabled.
     */
    int fragmentType;
    BaseFragment.ActionBarConfig actionBar;
    private DeviceInfo cameraInfo;
    private GlobalState cameraData;
    private CameraManager ledService;
    OpenApiHelper apiController;

    /**
     * The allowed values for fragmentType; ON is the only mode.
     */
    public static final class LedModeConstants {

        public static final int ON = 1;
        private static final int[] values = {ON};
        protected LedModeConstants() {}

        /**
         * Returns a copy of the array, so callers cannot change the shared one.
         */
        public static int[] getValues() {
            return values.clone();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_device_info_one_switch;
    }

    /**
     * Handles the first read. The switch stays disabled until a reply carries the LED key. A null
     * reply, or one without the key, leaves it disabled with no change listener, so the user
     * cannot toggle it. The progress is dismissed in every case, including after an exception.
     */
    private DeviceListController.DeviceListCallback ledListener = new DeviceListController.DeviceListCallback() {
        @Override
        public void onResult(final Map<String, String> result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (result == null) {
                            Logger.info(logTag, "getAntiFlicker", "return null");
                            dismissProgress();
                            return;
                        } else {
                            String value = result.get(DeviceListController.ledControlKey);
                            if (value != null) {
                                contentSwitch.setEnabled(true);
                                // Any value other than "1" (case-insensitive) shows as off.
                                contentSwitch.setChecked(value.equalsIgnoreCase("1"));
                                // Attached only after setChecked, so loading the device's value
                                // into the switch does not fire a write back to the device.
                                contentSwitch.setOnCheckedChangeListener(checkedListener);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dismissProgress();
                }
            });
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == contentSwitch.getId()) {
                // With ledService null, nothing is sent and the switch just keeps its new state.
                if (ledService != null) {
                    showProgress("");
                    Map<String, Object> reqParamMap = new HashMap<String, Object>();
                    // The device takes the LED state as the string "1" for on and "0" for off, the
                    // same encoding the read path parses.
                    reqParamMap.put(DeviceListController.ledControlKey, isChecked ? "1" : "0");
                    ledService.fetchDeviceListWithParams(reqParamMap, new DeviceListController.DeviceListCallback() {
                        @Override
                        public void onResult(final Map<String, String> result) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dismissProgress();
                                        // A null reply means the write failed, so the switch is
                                        // flipped back. The listener is detached around setChecked
                                        // so that this rollback does not send another write.
                                        if (result == null) {
                                            Logger.info(logTag, "getAntiFlicker", "return null");
                                            contentSwitch.setOnCheckedChangeListener(null);
                                            contentSwitch.setChecked(!contentSwitch.isChecked());
                                            contentSwitch.setOnCheckedChangeListener(checkedListener);
                                        } else {
                                            String value = result.get(DeviceListController.ledControlKey);
                                            if (value != null) {
                                                // On success the switch follows the value the device
                                                // reports back.
                                                contentSwitch.setChecked(value.equalsIgnoreCase("1"));
                                            }
                                            contentSwitch.setEnabled(true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    @Override
    protected BaseFragment.ActionBarConfig getActionBarConfig() {
        // The config is built once and reused. Colours are refreshed on each call, but the title
        // is set only in LED mode; other modes keep whatever title the config already had.
        if (actionBar == null) actionBar = new BaseFragment.ActionBarConfig();
        actionBar.titleColor = getResources().getColor(R.color.actionbar_text_color);
        actionBar.backgroundColor = DeviceUtils.getActionBarColor(getResources());
        if (fragmentType == LedModeConstants.ON) {
            actionBar.title = getString(R.string.item_led);
        }
        return actionBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Returning true consumes touches that reach the root, so they do not fall through to
            // views behind this fragment.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            apiController = (OpenApiHelper) getStore().getObject("OpenApiCtrl");
            // Registered here and removed in onDestroy.
            apiController.addListener(this);

            titleText = (TextView) contentView.findViewById(R.id.title);
            hintText = (TextView) contentView.findViewById(R.id.txtHint);
            contentSwitch = (Switch) contentView.findViewById(R.id.contentSwitch);
            // Stays disabled until ledListener has applied the device's current value.
            contentSwitch.setEnabled(false);
            switch (fragmentType) {
                case LedModeConstants.ON:
                    // The current device comes from the GlobalState stored as "id_camera_data";
                    // its mac is the key for the service lookup.
                    cameraData = (GlobalState) getValue2("id_camera_data");
                    cameraInfo = cameraData.currentDevice;
                    // The LED service is looked up by the MAC DeviceInfoFragment registers it under. Any exception here
                    // is caught below, which leaves the switch disabled.
                    ledService = HandlerRegistry.getInstance().find(cameraInfo.mac);
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(getString(R.string.led_hint));
                    // This progress is dismissed by ledListener, or by the catch below if the
                    // request cannot be made.
                    showProgress("");
                    ledService.fetchDeviceList(ledListener);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        if (apiController != null) {
            apiController.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onLeftClick() { }

    @Override
    protected void onRightClick() { }

    @Override
    protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() { return null; }

    @Override
    protected void onBottomLeftClick() { }

    @Override
    protected void onBottomRightClick() { }

    @Override
    protected void onOkClick() { }

    @Override
    public void onEvent(int nEventId, Object eventData) { }
}
