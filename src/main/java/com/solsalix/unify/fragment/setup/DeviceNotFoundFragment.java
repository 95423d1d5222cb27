/*
 * Shows a not-found screen with a model-specific picture and a Retry button that sets a retry flag
 * and goes back. An optional Restart button opens ResetZwaveStep1Fragment. The picture is chosen
 * from the wizard's selectedMode, and the Restart button's visibility from restartVisible.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

public final class DeviceNotFoundFragment extends BaseAddFragment {

    ImageView notFoundImage;
    CurveView curveView;
    Button retryButton;
    Button restartButton;
    DebouncedClickListener clickListener;
    SetupConfig wizardData;
    public final String logTag = "DeviceNotFound";
    /**
     * Read only in onCreateView, so it must be set before the view is created; later changes do
     * not show or hide the button.
     */
    boolean restartVisible;
    
    public DeviceNotFoundFragment() {

        clickListener = new DebouncedClickListener() {

            public final void onDebouncedClick(View v) {
                if (v.getId() == R.id.btnRetry) {
                    // The flag is stored before going back, so the screen returned to can read it.
                    putValue("id_zwave_retry", Boolean.valueOf(true));
                    handleBackPressed();
                }else if(v.getId() == R.id.btnRestart) {
                    final ResetZwaveStep1Fragment fragment = new ResetZwaveStep1Fragment();
                    addFragmentWithAnim(fragment, "ResetZwaveStep1", R.anim.slide_right_in,R.anim.slide_right_out,R.anim.slide_right_back_in,R.anim.slide_right_back_out);
                }
            }
        };
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            notFoundImage = (ImageView)contentView.findViewById(R.id.imgDevNotFound);
            curveView = (CurveView)contentView.findViewById(R.id.curveView);
            retryButton = (Button)contentView.findViewById(R.id.btnRetry);
            restartButton = (Button)contentView.findViewById(R.id.btnRestart);
            

            initCurveView(curveView);
            // GONE removes the button from the layout instead of leaving an empty space.
            if(restartVisible) {
            	restartButton.setVisibility(View.VISIBLE);
            } else {
            	restartButton.setVisibility(View.GONE);
            }

            retryButton.setOnClickListener(clickListener); 
            restartButton.setOnClickListener(clickListener); 
            
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            // The tests run in order, so a mode containing several of these numbers gets the first
            // match. For example, "Z510" matches only the third test and "an181" the fourth, while
            // any other mode gets the z112 picture. A null mode throws, and the catch below only
            // prints the error.
            if(wizardData.selectedMode.contains("122")) {
            	notFoundImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z122_device_not_found);
            } else if(wizardData.selectedMode.contains("310")) {
            	notFoundImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z310_device_not_found);
            } else if(wizardData.selectedMode.contains("510")) {
            	notFoundImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_device_not_found);
            } else if(wizardData.selectedMode.equalsIgnoreCase("AN181")) {
            	notFoundImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_an181_device_not_found);
            } else {
            	notFoundImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z112_device_not_found);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    protected final int getLayoutId() {
        return R.layout.fragment_add_device_not_found;
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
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
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    public final void onDestroy() {
        super.onDestroy();
    }
}
