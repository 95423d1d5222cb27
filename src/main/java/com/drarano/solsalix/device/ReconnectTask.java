/*
 * Runs on the manager's handler after the current session disconnects and replaces it with a new
 * session connected to connectAddress.
 */
package com.drarano.solsalix.device;

import android.util.Log;

final class ReconnectTask implements Runnable {
	final DeviceManager manager;

	ReconnectTask(DeviceManager manager) {
		this.manager = manager;
	}

	public final void run() {
		// While autoReconnect is set it only reposts itself every 3000 ms and connects nothing.
		if (manager.autoReconnect) {
			manager.handler.postDelayed(new ReconnectTask(manager), 3000);
		} else {
			// Keeps the old session's password, falling back to devicePassword when there is none.
			String password = manager.currentDevice != null && manager.currentDevice.password != null ? manager.currentDevice.password : manager.devicePassword();
			manager.currentDevice = new DeviceSession(manager.handler);
			manager.currentDevice.password = password;
			if (manager.connectAddress != null && !manager.currentDevice.isConnected()) {
				if (manager.currentDevice != null && !manager.currentDevice.isConnecting()) {
					Log.d(manager.logTag, "call dcd auto reconnect");
					manager.currentDevice.connect(manager.connectAddress);
				}
			}
		}
	}
}
