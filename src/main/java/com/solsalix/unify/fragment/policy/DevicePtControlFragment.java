/*
 * Lets the user pick one of two control modes, arrow or gesture, and keeps the choice as the
 * boolean "arrowmode" in the private "CAMDATA" preferences. onCreateView binds the two option rows
 * and their check icons, reads the stored flag and applies it through setArrowMode. A missing flag
 * reads as false, so gesture is the default. Taps on either row go through onClick to the same
 * method. setArrowMode both moves the check mark and writes the preference, so the screen and the
 * stored value stay in step.
 */
package com.solsalix.unify.fragment.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class DevicePtControlFragment
extends ViewReadyFragment
implements View.OnClickListener {

	/**
	 * The config object is created once and reused; its title colour, bar colour and title are
	 * rewritten on every call.
	 */
	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		if (titleConfig == null) {
			titleConfig = new BaseFragment.ActionBarConfig();
		}
		titleConfig.titleColor =
				getResources().getColor(R.color.white);
		titleConfig.backgroundColor = DeviceUtils.getActionBarColor(getResources());
		titleConfig.title =
				getString(R.string.item_pt_control);
		return titleConfig;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		try {
			this.prefs =
					this.getActivity().getSharedPreferences("CAMDATA", Context.MODE_PRIVATE);
			this.arrowLayout =
					(RelativeLayout) this.rootView.findViewById(R.id.ArrowLayout);
			this.gestureLayout =
					(RelativeLayout) this.rootView.findViewById(R.id.GestureLayout);
			this.arrowLayout.setOnClickListener(this);
			this.gestureLayout.setOnClickListener(this);
			this.arrowCheck =
					(ImageView) this.rootView.findViewById(R.id.arrow_check);
			this.gestureCheck =
					(ImageView) this.rootView.findViewById(R.id.gesture_check);
			// Applying the stored value also writes the same value back to the preferences.
			if(this.prefs.getBoolean("arrowmode", false)) {
				this.setArrowMode(true);
			} else {
				this.setArrowMode(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return view;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_setting_device_pt_ctrl;
	}

	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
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
	public void onClick(View v) {
		// Clicks are told apart by view id; any other view leaves the mode unchanged.
		if (v.getId() == R.id.ArrowLayout) {
			this.setArrowMode(true);
		} else if (v.getId() == R.id.GestureLayout) {
			this.setArrowMode(false);
		}
	}

	/**
	 * Needs prefs and both check icons, which are set only in onCreateView. commit() writes
	 * synchronously before returning, so the choice is already stored when the tap handler
	 * finishes.
	 */
	private void setArrowMode(boolean isArrowMode)
	{
		if (isArrowMode == true) {
			this.arrowCheck.setVisibility(View.VISIBLE);
			this.gestureCheck.setVisibility(View.INVISIBLE);
			this.prefs.edit().putBoolean("arrowmode", true).commit();
		} else {
			this.arrowCheck.setVisibility(View.INVISIBLE);
			this.gestureCheck.setVisibility(View.VISIBLE);
			this.prefs.edit().putBoolean("arrowmode", false).commit();
		}
	}
	RelativeLayout arrowLayout;
	RelativeLayout gestureLayout;
	ImageView arrowCheck;
	ImageView gestureCheck;
	BaseFragment.ActionBarConfig titleConfig = null;
	SharedPreferences prefs = null;
}
