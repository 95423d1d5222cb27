/*
 * Shows the step of removing the case of a Z-Wave device. It is reached from
 * QrcodeRemindingFragment when the scanned model contains "122". onCreateView finds the views,
 * sets up the curve and reads the wizard data. Next pushes PowerOnZwaveFragment under the tag
 * "PowerOnZwave". The text and picture come from the layout unchanged.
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
 * Opened from {@link QrcodeRemindingFragment}; continues to {@link PowerOnZwaveFragment}.
 */

public final class RemoveCaseZwaveFragment extends BaseAddFragment {

    TextView descText;
    /**
     * Found but not changed; the layout supplies this picture and the description.
     */
    ImageView removeCaseImage;
    CurveView curveView;
    Button nextButton;
    SetupConfig wizardData;

    public final String tag = "RemoveCaseZwave";

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_remove_case_zwave;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Any failure is printed and the inflated view is still returned. A failure before the
        // listener line leaves Next without a listener.
        try {
            curveView = (CurveView)rootView.findViewById(R.id.curveView);
            descText = (TextView)rootView.findViewById(R.id.txtDesc);
            removeCaseImage = (ImageView)rootView.findViewById(R.id.imgRemoveCase);
            nextButton = (Button)rootView.findViewById(R.id.btnNext);

            initCurveView(curveView);

            nextButton.setOnClickListener(nextListener);

            // If getValue2 returns null, casting it to SetupConfig does not throw, so setup still
            // completes and Next works.
            wizardData = (SetupConfig) getValue2("id_wizard_data");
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
            // Only the Next id leads on. The slide animations match the other setup steps,
            // including the back animations for returning here.
            if (v.getId() == R.id.btnNext) {
                PowerOnZwaveFragment f = new PowerOnZwaveFragment();
                addFragmentWithAnim(f, "PowerOnZwave",
                        R.anim.slide_right_in, R.anim.slide_right_out,
                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        }
    };
}
