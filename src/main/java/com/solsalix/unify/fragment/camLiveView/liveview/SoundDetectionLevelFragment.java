/*
 * Shows a sound-detection level control for the current camera: onCreateView takes the GlobalState
 * stored under id_camera_data and seeds the SoundDetection view from playback.brightness, and
 * onDestroy writes the view's new value back into that same field.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SoundDetection;
import com.drarano.omna.R;

public final class SoundDetectionLevelFragment extends FragmentBaseEx {


	private GlobalState globalState;
	private DeviceInfo deviceInfo;
	private PlaybackState playbackState;
	private SoundDetection soundView;

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		// build actionbar config
		final BaseFragment.ActionBarConfig actionBarConfig = new BaseFragment.ActionBarConfig();
		actionBarConfig.backgroundColor = GlobalState.getSelectedIndex();
		actionBarConfig.titleColor = GlobalState.getAccentColor();
		actionBarConfig.title = getString(R.string.camera_setting_sound_detection_level);
		return actionBarConfig;
	}

	@Override
	protected BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cam_sound_detectlevel;
	}

	@Override
	protected void onBottomLeftClick() {

	}

	@Override
	protected void onBottomRightClick() {

	}

	@Override
	public void onDestroy() {
		// Persists the level chosen in the view; soundView is set in onCreateView, which must have
		// run first.
		playbackState.brightness = soundView.getNewDBValue();
		super.onDestroy();
	}

	@Override
	protected void onLeftClick() {

	}

	@Override
	protected void onOkClick() {

	}

	@Override
	protected void onRightClick() {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Reads the GlobalState under id_camera_data, the key CamMultiviewPagerFragment writes;
		// the current device and playback state come from it.
		globalState = (GlobalState) getValue2("id_camera_data");
		deviceInfo = globalState.currentDevice;
		playbackState = globalState.playback;
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		soundView = (SoundDetection) contentView.findViewById(R.id.soundView);
		// The view starts at the stored level.
		soundView.setNewDBValue(playbackState.brightness);
		return v;
	}

}
