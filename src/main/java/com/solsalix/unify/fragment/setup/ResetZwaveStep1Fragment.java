/*
 * Shows step 1 of resetting a Z-Wave device, with text and picture chosen by the wizard's selected
 * model. onCreateView reads the wizard data, sets isZ122Flow, and labels the button OK for the
 * Z122 flow or Next otherwise. In the Z122 flow the button pops the back stack to the
 * sensor-management or device-connecting screen; otherwise it pushes ResetZwaveStep2Fragment with
 * isSensorMode passed on. Callers must set isSensorMode before the view is created, since
 * onCreateView reads it once to hide the leave button.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

/**
 * Continues to {@link ResetZwaveStep2Fragment}; for the Z122 flow it returns to an earlier screen instead.
 */

public final class ResetZwaveStep1Fragment extends BaseAddFragment {

    TextView descText;
    ImageView stepImage;
    CurveView curveView;
    Button nextButton;
    View leaveButton;

    SetupConfig wizardData;
    /**
     * Set only in onCreateView and read by the Next listener; true when the selected model
     * contains "122".
     */
    boolean isZ122Flow = false;

    /**
     * Is this fragment opened for sensor management
     */
    public boolean isSensorMode = false;
    public final String tag = "ResetZwaveStep1";


    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_reset_zwave_step1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            curveView = (CurveView)rootView.findViewById(R.id.curveView);
            descText = (TextView)rootView.findViewById(R.id.txtDesc);
            stepImage = (ImageView)rootView.findViewById(R.id.imgStep);
            nextButton = (Button)rootView.findViewById(R.id.btnNext);
            leaveButton = rootView.findViewById(R.id.btnLeave);

            // Hidden only in sensor mode; otherwise the layout's visibility stays.
            if (isSensorMode) {
                leaveButton.setVisibility(View.GONE);
            }

            initCurveView(curveView);

            nextButton.setOnClickListener(nextListener);

            wizardData = (SetupConfig) getValue2("id_wizard_data");
            // Checked in order, so a model containing "122" wins over any later match. "Z310"
            // takes the second branch and "Z510" the third, and "an181" matches the fourth because
            // case is ignored. Any other model gets the generic text with the Z112 picture.
            if (wizardData.selectedMode.contains("122")) {
                isZ122Flow = true;
                // The bold "Step 1." prefix is fixed text placed before the translated step
                // description.
                descText.setText(Html.fromHtml("<b>" + "Step 1." + "</b> " + getString(R.string.setup_reset_z122_step1)));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z122_reset_device);
            } else if (wizardData.selectedMode.contains("310")) {
                isZ122Flow = false;
                descText.setText(Html.fromHtml("<b>" + "Step 1." + "</b> " + getString(R.string.setup_reset_z310_step1)));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z310_reset_step1);
            } else if (wizardData.selectedMode.contains("510")) {
                isZ122Flow = false;
                descText.setText(Html.fromHtml("<b>" + "Step 1." + "</b> " + getString(R.string.setup_reset_z510_step1)));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_reset_step1);
            } else if (wizardData.selectedMode.equalsIgnoreCase("AN181")) {
                isZ122Flow = false;
                descText.setText(Html.fromHtml("<b>" + "Step 1." + "</b> " + getString(R.string.setup_reset_z510_step1)));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_an181_reset_step1);
            } else {
                isZ122Flow = false;
                descText.setText(Html.fromHtml("<b>" + "Step 1." + "</b> " + getString(R.string.setup_reset_zwave_step1)));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z112_reset_step1);
            }

            // The Z122 flow ends on this screen instead of going to step 2, so the button reads
            // OK.
            if (isZ122Flow) {
                nextButton.setText(getString(R.string.pop_btn_ok));
            } else {
                nextButton.setText(getString(R.string.next));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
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
    protected final void onOkClick() {
    }

    DebouncedClickListener nextListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.btnNext) {
                // The back stack is popped to the screen that started the reset:
                // "SensorManagementFragment" in sensor mode, otherwise "DeviceConnecting".
                if (isZ122Flow) {
                    if (ResetZwaveStep1Fragment.this.isSensorMode) {
                        ResetZwaveStep1Fragment.this.popBackStackTo("SensorManagementFragment");
                    } else {
                        ResetZwaveStep1Fragment.this.popBackStackTo("DeviceConnecting");
                    }
                } else {
                    ResetZwaveStep2Fragment f = new ResetZwaveStep2Fragment();
                    // Carries sensor mode forward so step 2 knows it came from sensor management.
                    f.fromSensorManagement = isSensorMode;
                    addFragmentWithAnim(f, "ResetZwaveStep2",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            }
        }
    };
}
