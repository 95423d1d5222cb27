/*
 * Shows the second step of resetting a Z-Wave device: it picks an instruction text and picture
 * from the wizard's selected mode, and on Next pops the back stack either to the sensor-management
 * screen or to the device-connecting screen. The flag fromSensorManagement, read both when the
 * view is built and when Next is tapped, switches between these two flows.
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

public final class ResetZwaveStep2Fragment extends BaseAddFragment {

    public final String tag = "ResetZwaveStep2";
    /**
     * Defaults to false; when true the leave button is hidden, Next is relabelled OK, and Next
     * returns to SensorManagementFragment instead of DeviceConnecting. It is read in onCreateView,
     * so it has to be set before the view is created.
     */
    boolean fromSensorManagement = false;
    CurveView curveView;
    ImageView stepImage;
    TextView descText;
    Button nextButton;
    View leaveButton;
    SetupConfig wizardData;

    @Override
    protected final int getLayoutId() {
        // The ids looked up in onCreateView (curveView, txtDesc, imgStep, btnNext, btnLeave) have
        // to exist in this layout.
        return R.layout.fragment_add_reset_zwave_step1;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        try{
        	// Views are looked up in rootView, which super.onCreateView fills; any failure here or
        	// below, such as absent wizard data, is caught at the end and leaves the remaining
        	// views unset.
        	curveView = (CurveView)rootView.findViewById(R.id.curveView);
            descText = (TextView)rootView.findViewById(R.id.txtDesc);
            stepImage = (ImageView)rootView.findViewById(R.id.imgStep);
            nextButton = (Button)rootView.findViewById(R.id.btnNext);
            leaveButton = rootView.findViewById(R.id.btnLeave);
            if(fromSensorManagement){
            	leaveButton.setVisibility(View.GONE);
            }
            initCurveView(curveView);
            nextButton.setOnClickListener(nextClickListener);
            if(fromSensorManagement){
            	nextButton.setText(getString(R.string.pop_btn_ok));
            }
            
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            // Branches are tested in order, so a mode containing both "310" and "510" gets the 310
            // text; "AN181" must match whole with case ignored and reuses the 510 step text with
            // its own picture; any other mode falls back to the generic Z-Wave text and the z112
            // picture.
            if(wizardData.selectedMode.contains("310")){
                // The bold step prefix is HTML markup, so the text is built as markup and parsed
                // with Html.fromHtml before it is shown.
                CharSequence description = "<b>Step 2.</b> "+getString(R.string.setup_reset_z310_step2);
                descText.setText(Html.fromHtml(description.toString()));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z310_reset_step2);
            }else if(wizardData.selectedMode.contains("510")){
                CharSequence description = "<b>Step 2.</b> "+getString(R.string.setup_reset_z510_step2);
                descText.setText(Html.fromHtml(description.toString()));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z510_reset_step2);
            }else if(wizardData.selectedMode.equalsIgnoreCase("AN181")){
                CharSequence description = "<b>Step 2.</b> "+getString(R.string.setup_reset_z510_step2);
                descText.setText(Html.fromHtml(description.toString()));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_an181_reset_step2);
            }else{
                CharSequence description = "<b>Step 2.</b> "+getString(R.string.setup_reset_zwave_step2);
                descText.setText(Html.fromHtml(description.toString()));
                stepImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_z112_reset_step2);
            }
        }catch(final Exception e){
            e.printStackTrace();
        }

        return root;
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
    /**
     * A field initializer, so the listener already exists when onCreateView attaches it to the
     * Next button.
     */
    DebouncedClickListener nextClickListener = new DebouncedClickListener() {
		
		@Override
		public final void onDebouncedClick(View v) {
			// Only taps on btnNext act; the pop target depends on the same flag that hid the leave
			// button.
			if(v.getId() == R.id.btnNext){
				if(fromSensorManagement){
					popBackStackTo("SensorManagementFragment");
				}else{
                    popBackStackTo("DeviceConnecting");
				}
			}
		}
	};

    @Override
    protected final  BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }

}
