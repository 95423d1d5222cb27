package com.drarano.framework.dcp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class DeviceRegistry {
	private static DeviceRegistry instance = null;

	HashMap<String, DcpDevice> devices;

	private DeviceRegistry() {
		this.devices = null;

		this.devices = new HashMap();
	}

	public static DeviceRegistry getInstance() {
		if (instance == null) {
			instance = new DeviceRegistry();
		}
		return instance;
	}

	public final boolean register(String paramString, DcpDevice paramDcpDevice) {
		this.devices.put(paramString, paramDcpDevice);
		return true;
	}

	public final List<DcpDevice> getAll() {
		ArrayList localArrayList = new ArrayList();
		Iterator<DcpDevice> localIterator = this.devices.values().iterator();
		while (true) {
			DcpDevice localDcpDevice;
			if (!localIterator.hasNext())
				return localArrayList;
			else {
				localDcpDevice = (DcpDevice)localIterator.next();
				localArrayList.add(localDcpDevice);
			}
		}

	}
}
