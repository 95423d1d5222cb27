/*
 * Shows the step asking the user to press WPS on the router. onCreateView finds the curve view,
 * image and Next button, sets up the curve and wires the button. Next pushes
 * PressDeviceWpsFragment under the back-stack tag "PressDeviceWPS", and that screen reads the
 * wizard data itself. No wizard data is read or changed here.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

import ui.custom.view.curve.CurveView;

/**
 * Continues to {@link PressDeviceWpsFragment}.
 */

public final class PressRouterWpsFragment extends BaseAddFragment {

    /**
     * Found but not changed here; the picture comes from the layout.
     */
    ImageView routerImage;
    CurveView curveView;
    Button nextButton;

    public final String tag = "PressRouterWPS";

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_press_router_wps;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Any failure while finding or wiring the views is printed and the inflated view is still
        // returned. If it happens before the listener is set, Next does nothing.
        try {
            curveView = (CurveView)rootView.findViewById(R.id.curveView);
            routerImage = (ImageView)rootView.findViewById(R.id.img_press_router_wps);
            nextButton = (Button)rootView.findViewById(R.id.btnNext);

            initCurveView(curveView);

            nextButton.setOnClickListener(nextListener);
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
            // Only the Next button's id leads on. The same four slide animations as the other
            // setup steps cover both entering and going back.
            if (v.getId() == R.id.btnNext) {
                PressDeviceWpsFragment f = new PressDeviceWpsFragment();
                addFragmentWithAnim(f, "PressDeviceWPS",
                        R.anim.slide_right_in, R.anim.slide_right_out,
                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        }
    };
}
