/*
 * Presents a setup-wizard step that asks whether to connect through WPS and routes to one of two
 * next screens. On view creation it attaches one debounced listener to the yes and no buttons and
 * reads the wizard configuration stored under "id_wizard_data". A click stamps that configuration
 * with the chosen mode, stores it back under the same key, and pushes the next fragment with slide
 * animations. The bottom-bar and toolbar callbacks have empty bodies here.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

public final class SelectWpsFragment extends BaseAddFragment {

    CurveView curveView;
    Button noButton;
    Button yesButton;
    SetupConfig wizardData;

    public final String tag = "SelectWPS";
    /**
     * wizardData is assigned in onCreateView, so the listener relies on that having run before any
     * click; storing the updated object back lets the following step read the chosen mode.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View v) {
            // The no button selects access-point mode and opens ConnectApModeFragment; the yes
            // button selects WPS mode and opens PressRouterWpsFragment.
            if (v.getId() == R.id.btnNo) {
                wizardData.label = SetupConfig.apMode;
                putValue("id_wizard_data", wizardData);

                ConnectApModeFragment nextFragment = new ConnectApModeFragment();
                addFragmentWithAnim(nextFragment, "ConnectApMode", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
            else if (v.getId() == R.id.btnYes) {
                wizardData.label = SetupConfig.wpsMode;
                putValue("id_wizard_data", wizardData);
                PressRouterWpsFragment nextFragment = new PressRouterWpsFragment();
                addFragmentWithAnim(nextFragment, "PressRouterWPS", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        }
    };

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_select_wps;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A failed lookup, cast or wizard-data read is only printed, and the view is still
        // returned, possibly with listeners not attached.
        try {

            // Views are looked up in contentView, not in the returned view.
            curveView = (CurveView) contentView.findViewById(R.id.curveView);
            noButton = (Button) contentView.findViewById(R.id.btnNo);
            yesButton = (Button) contentView.findViewById(R.id.btnYes);

            initCurveView(curveView);
            noButton.setOnClickListener(clickListener);
            yesButton.setOnClickListener(clickListener);

            wizardData = (SetupConfig) getValue2("id_wizard_data");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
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
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {
    }
}
