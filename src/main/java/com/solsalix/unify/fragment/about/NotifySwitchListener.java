/*
 * Reacts to NotificationFragment's switch. Turning it on builds one ClientInfo per stored device,
 * but only when the user's service list has an mpn section. It then asks OpenApiHelper to enable
 * push with tag 77021, and also registers the FCM token and device ids through NotifyManager.
 * Turning it off re-registers with GCM and stores the preference as false at once, with no server
 * call. Progress is shown first and is dismissed either here or in NotificationFragment.onEvent.
 */
package com.solsalix.unify.fragment.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.drarano.framework.scene.model.ClientInfo;
import com.drarano.framework.scene.model.Section;
import com.drarano.framework.scene.model.SectionList;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.omna.R;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.service.GcmRegistrar;
import com.solsalix.unify.service.api.NotifyManager;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

final class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
	final NotificationFragment fragment;

	NotifySwitchListener(NotificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.showSavingProgress();
		// Reads the switch itself instead of isChecked; both hold the new position when this
		// callback fires.
		if (fragment.notifySwitch.isChecked()) {
			try {
				boolean checked = fragment.notifySwitch.isChecked();
				int enable;
				// Inside this branch checked is true, so enable is 1 and enablePushNotify is the
				// call made below.
				if (checked)
					enable = 1;
				else
					enable = 0;
				List<ClientInfo> clientInfos = new ArrayList<ClientInfo>();
				SectionList services = (SectionList) fragment.preferenceHelper.getValue2("UserServiceInfo");
				if (services != null) {
					List<Section> sections = services.sections;
					for (Section section : sections) {
						// Only sections named mpn add clients. Each device then yields one
						// ClientInfo carrying enable, the device's userId and the current token.
						if (section.name.equals("mpn")) {
							ArrayList<SyncRequest> devices = (ArrayList<SyncRequest>) fragment.preferenceHelper
									.getValue2("DeviceInfoFragment");
							DeviceUtils.filterSupportedDevices(
									fragment.getStore(), devices);
							for (SyncRequest device : devices) {
								ClientInfo clientInfo = new ClientInfo();
								clientInfo.platformCode = enable;
								clientInfo.appVersion = device.userId;
								clientInfo.deviceId = fragment.gcmToken;
								clientInfo.platform = "android";
								clientInfos.add(clientInfo);
							}
						}
					}
					// When UserServiceInfo is missing, no 77021 request is sent, but the
					// NotifyManager step below still runs.
					if (checked)
						fragment.apiController.enablePushNotify(clientInfos, 77021);
					else
						fragment.apiController.closePushNotify(clientInfos, 77021);
				}

				// fcm_sync
				checked = fragment.notifySwitch.isChecked();
				String fcmToken = fragment.gcmToken;
				SharedPreferences fotaSharedPreferences = fragment.getActivity()
						.getSharedPreferences("FOTA",
								Context.MODE_PRIVATE);
				// The access token is read only to log whether it is present; its value is never
				// printed.
				String accessToken = fotaSharedPreferences.getString(
						"accessToken", "");
				Log.d(fragment.logTag, "FOTAaccessToken = "
						+ (TextUtils.isEmpty(accessToken) ? "" : "<hidden>"));

				ArrayList<String> unifydids = GcmListener
						.getDeviceDids(fragment.getActivity());

				// Created on first use and kept on the fragment, so later toggles reuse it.
				if (fragment.notifyService == null)
					fragment.notifyService = new NotifyManager();
				// Its result goes to SetNotifyCallback, which only logs it.
				fragment.notifyService.setNotify(fcmToken, unifydids, checked,
						checked, new SetNotifyCallback(fragment));

			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(
						fragment.getActivity(),
						fragment.getString(R.string.push_notification_error_msg),
						Toast.LENGTH_SHORT).show();
				fragment.dismissProgress();
				// Reverting the switch fires this listener again in the off position, so the else
				// branch runs and stores false.
				fragment.notifySwitch.setChecked(!isChecked);
			}
		} else {
			// Unregistering and then registering again with gcmListener lets a fresh token reach
			// NotificationFragment.gcmToken.
			GcmRegistrar.getInstance().unregister(
					fragment.getActivity(), fragment.gcmListener);
			// re-register GCM
			GcmRegistrar.getInstance().register(
					fragment.getActivity(), fragment.gcmListener);
			ActivityHost.putPreference(fragment.getActivity(), "PushNotification", false);
			fragment.dismissProgress();
		}
	}
}
