/*
 * Shows the "wait for WPS" setup step and decides which step follows it. onCreateView inflates the
 * inherited layout, finds the views and attaches the Next listener. It then loads the shared
 * SetupConfig and QrCodeInfo by key and, for Plug setups, picks the step image by model name. The
 * Next handler reads wizardData.flags, so it relies on onCreateView having loaded wizardData. The
 * FLAG_WIFI_LIST bit sends the user to DeviceConnectingFragment; otherwise the next step is
 * WifiConnectingFragment.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.QrCodeInfo;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

public final class WaitWpsFragment extends BaseAddFragment {
    public final String stepTag = "WaitWPS";
    CurveView curveView;
    TextView descText;
    ImageView waitWpsImage;
    Button nextButton;
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            WifiConnectingFragment wifiConnectingFragment;
            int viewId = v.getId();
            if (viewId == R.id.btnNext) {
                // Bit test on the shared flags: any flags value with the FLAG_WIFI_LIST bit set
                // skips the Wi-Fi connecting step.
                if ((wizardData.flags & SetupConfig.FLAG_WIFI_LIST) > 0) {
                    DeviceConnectingFragment deviceConnectingFragment = new DeviceConnectingFragment();
                    WaitWpsFragment.this.addFragmentWithAnim(deviceConnectingFragment,
                            "DeviceConnecting", R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                } else {
                    wifiConnectingFragment = new WifiConnectingFragment();
                    WaitWpsFragment.this.addFragmentWithAnim(wifiConnectingFragment, "WifiConnecting",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            }
        }
    };
    /**
     * Wizard state shared between steps under the key id_wizard_data; it is assigned only in
     * onCreateView.
     */
    SetupConfig wizardData;
    QrCodeInfo qrcodeInfo;

    public WaitWpsFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_wait_wps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            curveView = (CurveView) contentView.findViewById(R.id.curveView);
            descText = (TextView) contentView.findViewById(R.id.txtDesc);
            waitWpsImage = (ImageView) contentView.findViewById(R.id.img_wait_wps);
            nextButton = (Button) contentView.findViewById(R.id.btnNext);

            initCurveView(curveView);
            nextButton.setOnClickListener(clickListener);

            // A missing or wrongly typed value throws here and is caught below, which leaves
            // wizardData null for the Next handler.
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            qrcodeInfo = (QrCodeInfo) getValue2("id_qrcode_info");
            // The name match ignores case, and only Plug setups change the image; any other setup
            // name keeps the image from the layout.
            if (wizardData.setupName.equalsIgnoreCase("Plug")) {
                // W245 is tested before W115, so a mode string containing both gets the W245
                // image.
                if (wizardData.selectedMode.contains("W245")) {
                    waitWpsImage.setImageResource(R.drawable.add_devices_setup_w245_wps_step4);
                } else if (wizardData.selectedMode.contains("W115")) {
                    waitWpsImage.setImageResource(R.drawable.add_devices_setup_w115_wps_step4);
                } else {
                    // Any other Plug model, for example one whose mode contains neither W245 nor
                    // W115, falls back to this shared image.
                    waitWpsImage.setImageResource(R.drawable.add_devices_setup_zwave_dsp_w215_step4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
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
    public void onDestroy() {
        super.onDestroy();
    }
}
