/*
 * Shows a sound-level screen. onCreateView finds the level label and the SoundDetection view, sets
 * the view up with deviceSettings, cameraSettings, a host and errorCode, seeds it with
 * deviceSettings.brightness and registers this fragment as its level listener. onDbLevelChanged
 * then keeps the label in step with the view. onDestroy copies the view's value back into
 * deviceSettings.brightness, so the level chosen here outlives the screen.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SoundDetection;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class SoundDetectionLevelFragment extends ViewReadyFragment implements SoundDetection.OnDbLevelListener {
	private SoundDetection soundDetectionView;
	private TextView levelText;
	ActionBarConfig displayConfig;
	DeviceInfo cameraSettings;
	PlaybackState deviceSettings;

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_sound_detection_level;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		View v = super.onCreateView(inflater, container, saveInstanceState);

		// Any exception during lookup or setup is printed and swallowed, so the fragment still
		// returns its view even if the label, view or listener were left unset.
		try {
			this.levelText = (TextView) rootView.findViewById(R.id.txtdBLevel);
			soundDetectionView = (SoundDetection) rootView.findViewById(R.id.soundView);
			// The view is fed the local host when useAlternateSource is set, otherwise the remote
			// host, where the tunnel's second port (errorCode) listens.
			if (this.cameraSettings.useAlternateSource) {
	        	soundDetectionView.setup(deviceSettings, this.cameraSettings, this.cameraSettings.getLocalHost(), this.cameraSettings.errorCode);
			} else {
	        	soundDetectionView.setup(deviceSettings, this.cameraSettings, this.cameraSettings.getRemoteHost(), this.cameraSettings.errorCode);				
			}
			// The view and the label both start from the stored level; for example, a brightness
			// of 40 shows "40dB".
			soundDetectionView.setNewDBValue(this.deviceSettings.brightness);
            soundDetectionView.setOndBLevelListener(this);
			this.levelText.setText(this.deviceSettings.brightness + "dB");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return v;
	}

	@Override
	public final void onDestroy() {
        // The level is read back before super.onDestroy. This relies on soundDetectionView having
        // been found in onCreateView.
        deviceSettings.brightness = this.soundDetectionView.getNewDBValue();
		super.onDestroy();
	}
	
	@Override
	protected final BottomBarConfig getBottomBarConfig() {
		return null;
	}
	
	@Override
	protected final void onBottomLeftClick() {
	}
	
	@Override
	protected final void onBottomRightClick() {
	}
	
	@Override
	protected final ActionBarConfig getActionBarConfig() {
		// displayConfig is created once and reused, while the colours and title are reassigned on
		// every call.
		if(displayConfig == null) {
			displayConfig = new ActionBarConfig();
		}

		displayConfig.titleColor = getResources().getColor(R.color.white);
		displayConfig.backgroundColor= DeviceUtils.getBackgroundColor(getResources());
		displayConfig.title = getString(R.string.item_settings);
		
		return displayConfig;
	}
	
	@Override
	protected final void onLeftClick() {

	}
	
	@Override
	protected final void onRightClick() {

	}
	
	@Override
	protected final void onOkClick() {
	}

	@Override
	public final void onDbLevelChanged(int level) {
	    // SoundDetection calls this as the level changes; for example, 55 shows "55dB".
	    this.levelText.setText(level + "dB");
	}
	
}
