/*
 * Power-on instruction step of the setup wizard. It reads the SetupConfig stored under
 * "id_wizard_data" and adjusts the text and image by setupName and, for plugs, selectedMode. Next
 * prepares the config, stores it back and picks the next screen by label. BLE goes to
 * DeviceConnecting, or to TurnOnBLE when BleManager init fails. Ethernet goes to WifiConnecting
 * and gateway to DeviceConnecting. A hardware entry with feature 32 goes to SelectWPS. Otherwise
 * the label becomes AP mode and wifi selection follows. Back jumps straight to MainHome.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.ble.BleManager;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import ui.custom.view.curve.CurveView;

public final class PowerOnFragment extends BaseAddFragment {

    public final String tag = "PowerOn";
    CurveView curveView;
    ImageView powerImage;
    TextView descText;
    Button nextButton;

    SetupConfig setupConfig;
    /**
     * Set only for the Camera setup, from selectedEntry. It is read only in the WPS branch of
     * Next.
     */
    SetupConfig.HardwareEntry hardwareEntry;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_power_on;
    }

    @Override
    protected ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {

            curveView = (CurveView) contentView.findViewById(R.id.curveView);
            descText = (TextView) contentView.findViewById(R.id.txtPowerDesc);
            powerImage = (ImageView) contentView.findViewById(R.id.img_power_on);
            nextButton = (Button) contentView.findViewById(R.id.btnNext);

            initCurveView(curveView);

            nextButton.setOnClickListener(nextListener);
            // If nothing is stored, the next line throws, the catch prints it, and the layout's
            // default text and image stay. Next then logs and does nothing.
            setupConfig = (SetupConfig)getValue2("id_wizard_data");

            // Camera and Sensor keep the layout's default text and image. Camera only records its
            // hardware entry.
            if (setupConfig.setupName.equalsIgnoreCase("Camera")) {

                if (setupConfig.selectedEntry != null) {
                    hardwareEntry = setupConfig.selectedEntry;
                }

            } else if (setupConfig.setupName.equalsIgnoreCase("Gateway")) {

                descText.setText(getString(R.string.setup_poweron_eth_desc));
                powerImage.setImageResource(R.drawable.add_devices_setup_camera_ethernet);

            } else if (setupConfig.setupName.equalsIgnoreCase("Sensor")) {
                Logger.error(tag, "initData", "category = Sensor");
            } else if (setupConfig.setupName.equalsIgnoreCase("Plug")) {

                // All plugs share one description. W245 and W115 modes get their own image, and
                // any other plug gets the generic plug image.
                if (setupConfig.selectedMode.contains("W245")) {
                    descText.setText(getString(R.string.setup_poweron_plug_desc));
                    powerImage.setImageResource(R.drawable.add_devices_setup_w245_step1);
                } else if (setupConfig.selectedMode.contains("W115")) {
                    descText.setText(getString(R.string.setup_poweron_plug_desc));
                    powerImage.setImageResource(R.drawable.add_devices_setup_w115_step1);
                } else {
                    descText.setText(getString(R.string.setup_poweron_plug_desc));
                    powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dsp_w215_step1);
                }
            } else {
                Logger.error(tag, "initData", "Device parameter not found");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private DebouncedClickListener nextListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.btnNext) {

                if (setupConfig == null) {
                    Logger.error(tag, "onDebouncedClick", "Device parameter not found");
                    return;
                }
                // The config is prepared and stored before any branch, so the next screen reads
                // the prepared values from the store.
                DeviceUtils.prepareSetup(setupConfig);

                putValue("id_wizard_data", setupConfig);

                // The label checks come first. The WPS feature is tested only when the label is
                // none of BLE, Ethernet or gateway.
                if (setupConfig.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                    // The result of init chooses the screen: true goes straight to connecting,
                    // false to the screen asking to turn Bluetooth on.
                    if (BleManager.getInstance().init(getActivity())) {
                        DeviceConnectingFragment fragment = new DeviceConnectingFragment();
                        addFragmentWithAnim(fragment, "DeviceConnecting",
                                R.anim.slide_right_in, R.anim.slide_right_out,
                                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                    } else {
                        TurnOnBleFragment fragment = new TurnOnBleFragment();
                        addFragmentWithAnim(fragment, "TurnOnBLE",
                                R.anim.slide_right_in, R.anim.slide_right_out,
                                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                    }
                } else if (setupConfig.label.equalsIgnoreCase(SetupConfig.ethMode)) {

                    WifiConnectingFragment connectingFragment = new WifiConnectingFragment();
                    addFragmentWithAnim(connectingFragment, "WifiConnecting",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);

                } else if (setupConfig.label.equalsIgnoreCase(SetupConfig.gatewayMode)) {


                    DeviceConnectingFragment fragment = new DeviceConnectingFragment();
                    addFragmentWithAnim(fragment, "DeviceConnecting",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);

                } else if (hardwareEntry != null && hardwareEntry.supportsFeature(32)) {

                    SelectWpsFragment fragment = new SelectWpsFragment();
                    addFragmentWithAnim(fragment, "SelectWPS",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);

                } else {

                    // The fallback rewrites the label to AP mode and stores the config again, so
                    // the Wi-Fi selection screen and later steps see AP mode.
                    setupConfig.label = SetupConfig.apMode;
                    putValue("id_wizard_data", setupConfig);

                    SelectC310WifiFragment fragment = new SelectC310WifiFragment();
                    addFragmentWithAnim(fragment, "SelectWiFi",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            }
        }
    };

    @Override
    public void handleBackPressed() {
        // Back leaves the whole wizard, not just this step.
        popBackStackTo("MainHome");
    }
}
