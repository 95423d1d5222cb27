package com.drarano.solsalix.device;

import android.util.Log;

public final class ConnectTask implements Runnable {
	final DeviceManager m;

	public ConnectTask(DeviceManager m) {
		this.m = m;
	}

	public final void run() {
		if (m.currentDevice == null) {
			m.currentDevice = new DeviceSession(m.handler);
		}
		if (m.deviceAddress != null && !m.currentDevice.isConnected()) {
			if (m.currentDevice != null && !m.currentDevice.isConnecting()) {
				Log.d(m.logTag, "call dcd connect");
				m.currentDevice.connect(m.deviceAddress);
			}
		}
	}
}
