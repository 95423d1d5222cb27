/*
 * Shows a switch for push notifications and keeps it in step with a stored preference and the
 * server. On view creation it registers with the shared OpenApiHelper, reads the PushNotification
 * preference (on by default) and fetches the current GCM token. Only after that does it attach
 * NotifySwitchListener. That listener sends enable requests tagged 77021. When such a request
 * returns 200, onEvent saves the switch position as the preference. The API listener is removed
 * again in onDestroyView.
 */
package com.solsalix.unify.fragment.about;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.service.GcmCallback;
import com.solsalix.unify.service.GcmRegistrar;
import com.solsalix.unify.service.api.NotifyManager;
import com.solsalix.unify.util.DeviceUtils;

public final class NotificationFragment extends ViewReadyFragment implements
		EventListener2 {

	BaseFragment.ActionBarConfig toolbarConfig;

	protected Switch notifySwitch;
	final String logTag = "Notify";
	/**
	 * Starts true, so a missing preference means notifications are on.
	 */
	boolean pushEnabled = true;
	/**
	 * Read from GcmRegistrar when the view is created, and replaced by gcmListener when a
	 * re-registration delivers a new token. NotifySwitchListener sends it as the deviceId and the
	 * FCM token.
	 */
	String gcmToken;
	OpenApiHelper apiController;
	ActivityHost preferenceHelper;
	NotifyManager notifyService;

	/**
	 * Passed to GcmRegistrar by NotifySwitchListener when the switch is turned off, so a token
	 * issued by the re-registration lands in gcmToken.
	 */
	GcmCallback gcmListener = new GcmCallback() {
		@Override
		public void onTokenReceived(String token) {
			gcmToken = token;
			Log.d(logTag, "getGCMToken = " + token);
		}

		@Override
		public void onUnregistered(boolean isSuccess) {
			Log.d(logTag, "deleteGCMToken isSuccess = " + isSuccess);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		try {
			notifySwitch = (Switch) contentView
					.findViewById(R.id.account_notify_switch);
			preferenceHelper = getStore();

			apiController = (OpenApiHelper) preferenceHelper
					.getValue2("OpenApiCtrl");
			apiController.addListener(this);

			Boolean getPreference = (Boolean) ActivityHost.getPreference(
					getActivity(), "PushNotification");
			if (getPreference == null) {
				pushEnabled = true;
			} else {
				pushEnabled = getPreference.booleanValue();
			}

			getGCMToken();

			// The saved state is applied before the listener is attached, so restoring it does not
			// fire a request.
			notifySwitch.setChecked(pushEnabled);
			notifySwitch.setOnCheckedChangeListener(new NotifySwitchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// apiController stays null if onCreateView threw before assigning it.
		if (apiController != null) {
			apiController.removeListener(this);
		}
		super.onDestroyView();
	}

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		// Created once and reused; colours and title are written again on every call.
		if (toolbarConfig == null) {
			toolbarConfig = new BaseFragment.ActionBarConfig();
		}
		toolbarConfig.titleColor = getResources().getColor(R.color.white);
		toolbarConfig.backgroundColor = DeviceUtils
				.getActionBarBackground(getResources());
		toolbarConfig.title = getString(R.string.item_notification);
		return toolbarConfig;
	}

	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected void onOkClick() {

	}

	@Override
	protected void onLeftClick() {
	}

	@Override
	protected void onRightClick() {
	}

	@Override
	protected void onBottomLeftClick() {
	}

	@Override
	protected void onBottomRightClick() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_notification;
	}

	private void getGCMToken() {
		GcmRegistrar.getInstance();
		gcmToken = GcmRegistrar.getToken();
	}

	@Override
	public void onEvent(int errCode, Object data) {
		ApiResponse response = (ApiResponse) data;
		// Only responses tagged 77021 are handled, which are the enable or close calls from
		// NotifySwitchListener; other tags are ignored.
		if (response.errorCode == 77021) {
			if (response.code == 200) {
				// On 200 the current switch position becomes the saved preference; on failure the
				// old preference stays. In both cases the progress shown by the listener is
				// dismissed.
				pushEnabled = notifySwitch.isChecked();
				ActivityHost.putPreference(getActivity(), "PushNotification", pushEnabled);
			} else {
				Logger.info(logTag, "setUserClientNotification", "error = "
						+ response.code);
			}
			dismissProgress();
		}
	}
}
