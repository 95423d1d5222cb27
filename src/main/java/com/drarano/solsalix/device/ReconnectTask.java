package com.drarano.solsalix.device;

import android.util.Log;

final class ReconnectTask implements Runnable {
	final DeviceManager m;

	ReconnectTask(DeviceManager m) {
		this.m = m;
	}

	public final void run() {
		if (m.autoReconnect) {
			m.handler.postDelayed(new ReconnectTask(m), 3000);
		} else {
			String password = m.currentDevice != null && m.currentDevice.password != null ? m.currentDevice.password : m.devicePassword();
			m.currentDevice = new DeviceSession(m.handler);
			m.currentDevice.password = password;
			if (m.connectAddress != null && !m.currentDevice.isConnected()) {
				if (m.currentDevice != null && !m.currentDevice.isConnecting()) {
					Log.d(m.logTag, "call dcd auto reconnect");
					m.currentDevice.connect(m.connectAddress);
				}
			}
		}
	}
}
