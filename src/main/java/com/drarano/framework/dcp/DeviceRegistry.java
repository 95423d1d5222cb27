/*
 * Process-wide singleton map from id to DcpDevice. DcpController clears the map directly at the
 * start of each discovery run and reads it through getAll.
 */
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

	/**
	 * A device under an existing id replaces the earlier one; the result is always true.
	 */
	public final boolean register(String id, DcpDevice device) {
		this.devices.put(id, device);
		return true;
	}

	/**
	 * Returns a new list of the current values in HashMap order, which is unspecified.
	 */
	public final List<DcpDevice> getAll() {
		ArrayList list = new ArrayList();
		Iterator<DcpDevice> iterator = this.devices.values().iterator();
		while (true) {
			DcpDevice device;
			if (!iterator.hasNext())
				return list;
			else {
				device = iterator.next();
				list.add(device);
			}
		}

	}
}
