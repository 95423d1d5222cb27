/*
 * Shows a blurred screen after sign-up with an add-device action and a logout action, each
 * reachable through its text and its surrounding layout, all routed to the fragment's onClick. Add
 * device only logs; logout pops the back stack to the MainLogin entry. The system back key is
 * ignored unless allowBack is true.
 */
package com.solsalix.unify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;

import ui.custom.view.blur.BlurringView;

public final class SignupAddDeviceFragment extends BaseFragment
implements View.OnClickListener {
	final String logTag = "MainSignupAddDev";
	View rootView;
	
	ImageView backgroundImage;
	BlurringView blurringView;
	TextView addDeviceButton, logoutButton, familyNameText;
	FrameLayout addDeviceLayout, logoutLayout;
	/**
	 * False unless set from outside this class, which makes handleBackPressed swallow back
	 * presses.
	 */
	boolean allowBack;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_signup_add_device;
	}

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater is, ViewGroup container,
		Bundle savedInstanceState) {
		// The base class inflates the layout from getLayoutId; the lookups below assume these ids
		// exist, and any failure is caught so the partly wired view is still returned.
		rootView = super.onCreateView(is, container, savedInstanceState);
		try {
			backgroundImage = (ImageView) rootView.findViewById(R.id.bg_imageview);
			blurringView = (BlurringView)rootView.findViewById(R.id.blurring_view);
			blurringView.setVisibility(View.VISIBLE);
			// The blurring view draws a blurred copy of the background image behind the content.
			blurringView.setBlurredView(backgroundImage);
			addDeviceLayout = (FrameLayout)rootView.findViewById(R.id.signup_add_device_layout);
			addDeviceButton = (TextView)rootView.findViewById(R.id.txtAdd);
			addDeviceButton.setOnClickListener(this);
			addDeviceLayout.setOnClickListener(this);
			logoutLayout = (FrameLayout)rootView.findViewById(R.id.signup_logout_layout);
			logoutButton = (TextView)rootView.findViewById(R.id.txtLogout);
			logoutButton.setOnClickListener(this);
			logoutLayout.setOnClickListener(this);
			familyNameText = (TextView)rootView.findViewById(R.id.FamilyNameTextView);
			// Only the greeting text is shown here; no name is appended.
			familyNameText.setText(getString(R.string.dear));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// Text and layout share one branch, so either tap target acts the same.
		if (v.getId() == R.id.txtAdd || v.getId() == R.id.signup_add_device_layout) {
			Logger.debug(logTag, "onClick", "Trace: add device clicked");
		} else if (v.getId() == R.id.txtLogout || v.getId() == R.id.signup_logout_layout) {
			Logger.debug(logTag, "onClick", "Trace: logout clicked");
			// Returns to login by popping back-stack entries down to the one tagged MainLogin.
			popBackStackTo("MainLogin");
		}
	}

	@Override
	protected void onLeftClick() {
	}

	@Override
	protected void onRightClick() {
	}
	
	@Override
	public void handleBackPressed() {
		if (allowBack)
			super.handleBackPressed();
	}
}
