/*
 * Shows the WPS step for the device being added. onCreateView finds the views and reads the wizard
 * data that earlier screens stored under "id_wizard_data". For Plug setups it then picks the
 * description and picture by model. Pressing Next pushes WaitWpsFragment under the back-stack tag
 * "WaitWPS" with slide animations. The fragment keeps no state beyond its views and the wizard
 * data it reads.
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
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

/**
 * Continues to {@link WaitWpsFragment}.
 */

public final class PressDeviceWpsFragment extends BaseAddFragment {

    TextView descText;
    ImageView wpsImage;
    CurveView curveView;
    Button nextButton;
    /**
     * Read once in onCreateView; only setupName and selectedMode are used here.
     */
    SetupConfig wizardData;

    public final String tag = "PressDeviceWPS";

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_press_device_wps;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Any exception in setup is printed and the inflated view is still returned. A failure
        // before the listener line leaves Next without a listener.
        try {
            curveView = (CurveView)rootView.findViewById(R.id.curveView);
            descText = (TextView)rootView.findViewById(R.id.txtDesc);
            wpsImage = (ImageView)rootView.findViewById(R.id.img_press_device_wps);
            nextButton = (Button)rootView.findViewById(R.id.btnNext);

            initCurveView(curveView);

            nextButton.setOnClickListener(nextListener);

            // If no wizard data was stored, the dereference below throws and the catch prints it.
            // The screen then keeps the layout's own text and image.
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            // The match ignores case, so "plug" and "PLUG" both qualify; other setup types leave
            // the layout defaults untouched.
            if (wizardData.setupName.equalsIgnoreCase("Plug")) {
                // All three branches set the same plug description and differ only in the picture.
                // A model containing neither "W245" nor "W115" falls to the last branch and gets
                // the W215 picture.
                if (wizardData.selectedMode.contains("W245")) {
                    descText.setText(getString(R.string.setup_press_plug_wps_desc));
                    wpsImage.setImageResource(R.drawable.add_devices_setup_w245_wps_step3);
                } else if (wizardData.selectedMode.contains("W115")) {
                    descText.setText(getString(R.string.setup_press_plug_wps_desc));
                    wpsImage.setImageResource(R.drawable.add_devices_setup_w115_wps_step3);
                } else {
                    descText.setText(getString(R.string.setup_press_plug_wps_desc));
                    wpsImage.setImageResource(R.drawable.add_devices_setup_zwave_dsp_w215_step3);
                }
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
            // The id check keeps the listener from acting if it is attached to any other view.
            if (v.getId() == R.id.btnNext) {
                WaitWpsFragment f = new WaitWpsFragment();
                addFragmentWithAnim(f, "WaitWPS",
                        R.anim.slide_right_in, R.anim.slide_right_out,
                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        }
    };
}
