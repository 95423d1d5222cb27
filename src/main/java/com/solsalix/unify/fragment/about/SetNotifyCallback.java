/*
 * Receives the outcome of the NotifyManager.setNotify call started by NotifySwitchListener. It
 * only logs that outcome under the notification fragment's tag and changes no UI or preference
 * state.
 */
package com.solsalix.unify.fragment.about;

import com.drarano.framework.log.Logger;
import com.solsalix.unify.service.api.NotifyManager;

final class SetNotifyCallback implements NotifyManager.NotifyCallback<Object> {
	private final NotificationFragment fragment;

	SetNotifyCallback(NotificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Object data) {
		Logger.info(fragment.logTag, "setNotify", "onSuccess");
	}

	@Override
	public void onFailure(NotifyManager.NotifyError error) {
		Logger.info(fragment.logTag, "setNotify", "onFail"
				+ error.message);
	}
}
