/*
 * Power-on instruction step for Z-Wave setups. It chooses the image and text by substrings of
 * selectedMode. For modes containing "510", Next steps through four images tracked by step and
 * moves on to DeviceConnecting only after the last. Back steps the images back, and uses the
 * normal back action only at the first. Every other mode goes straight to DeviceConnecting on
 * Next.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

public final class PowerOnZwaveFragment extends BaseAddFragment {

    public final String tag = "PowerOnZwave";
    CurveView curveView;
    ImageView powerImage;
    TextView descText;
    Button nextButton;

    SetupConfig setupConfig;

    /**
     * Index of the "510" image on screen: 0 shows step1, 1 step2, 2 step3 and 3 step4. Next raises
     * it and back lowers it.
     */
    int step = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_power_on_zwave;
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
            setupConfig = (SetupConfig)getValue2("id_wizard_data");

            // The checks run in order, so a mode containing both "122" and "510" gets the 122
            // image. Next still runs the 510 walkthrough, since it tests only "510". "AN181" must
            // match the whole mode, ignoring case. Any other mode gets the z112 image.
            if (setupConfig.selectedMode.contains("122")) {
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z122_hardware_setup2);
            } else if (setupConfig.selectedMode.contains("310")) {
                descText.setText(getString(R.string.setup_poweron_zwave_z310_desc));
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z310);
            } else if (setupConfig.selectedMode.contains("510")) {
                descText.setText(getString(R.string.setup_poweron_zwave_z510_desc));
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_step1);
            } else if (setupConfig.selectedMode.equalsIgnoreCase("AN181")) {
                descText.setText(getString(R.string.setup_poweron_zwave_an181_desc));
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_an181);
            } else {
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z112);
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

                // Only "510" modes walk through the extra images. All others go to connecting on
                // the first tap.
                if (setupConfig.selectedMode.contains("510")) {
                    nextStep();
                } else {
                    goToDeviceConnecting();
                }
            }
        }
    };

    protected final void goToDeviceConnecting() {

        DeviceConnectingFragment fragment = new DeviceConnectingFragment();
        addFragmentWithAnim(fragment, "DeviceConnecting",
                R.anim.slide_right_in, R.anim.slide_right_out,
                R.anim.slide_right_back_in, R.anim.slide_right_back_out);

    }

    /**
     * Trace: at step 0, Next shows step2 and sets step to 1. Two more taps show step3 and step4
     * and reach step 3. The fourth tap opens DeviceConnecting and leaves step at 3, so after
     * coming back a single Next opens it again.
     */
    protected final void nextStep() {

        switch (step) {
            case 0: {
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_step2);
                step++;
                break;
            }
            case 1: {
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_step3);
                step++;
                break;
            }
            case 2: {
                powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_step4);
                step++;
                break;
            }
            case 3: {
                goToDeviceConnecting();
                break;
            }
        }
    }

    @Override
    public void handleBackPressed() {

        if (setupConfig.selectedMode.contains("510") ) {

            // Back from step n shows image n and lowers step. For example, at step 2 (step3
            // image), back shows step2 and sets step to 1. At step 0 the normal back action runs.
            switch (step) {

                case 0:
                    super.handleBackPressed();
                    break;
                case 1:
                    powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_step1);
                    step--;
                    break;
                case 2:
                    powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_step2);
                    step--;
                    break;
                case 3:
                    powerImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_step3);
                    step--;
                    break;

            }

        } else {
            // Non-"510" modes have no image steps, so back always uses the normal action.
            super.handleBackPressed();
        }
    }
}
