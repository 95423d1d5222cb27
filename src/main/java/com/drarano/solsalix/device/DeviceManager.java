/*
 * Keeps one shared manager of device sessions, created by the first getInstance call.
 * ConnectRunnable lazily creates the current session, connects it to connectAddress and starts a
 * Heartbeat that retries dropped sessions in its own set every 10 s. Sessions report through the
 * SessionCallback handler. It signs in a freshly connected session and schedules a ReconnectTask 3
 * s after the current one disconnects. It also passes each event to every registered
 * DeviceListener. The devices map holds other sessions by id, which getDevice and disconnectAll
 * prune.
 */
package com.drarano.solsalix.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarano.solsalix.device.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeviceManager {
	private static DeviceManager instance = null;
	public static Context context;
	String logTag = "DevManager";

	public Heartbeat heartbeat = new Heartbeat();
	public boolean autoReconnect = false;
	// on while the setup wizard runs from a device page
	public boolean setupMode = false;

	/**
	 * Sessions created in ConnectRunnable and ReconnectTask are given this handler, and
	 * ReconnectTask also reposts itself on it.
	 */
	public SessionCallback handler = new SessionCallback();

	public String connectAddress;
	public HashMap<String, DeviceSession> devices = new HashMap<String, DeviceSession>();
	DeviceSession currentDevice;

	public static final class AccountInfo {
		public String clientName = "";
		public String ownerId = "";
		public String ownerToken = "";
	}

	public AccountInfo account;
	ArrayList<DeviceListener> listeners = new ArrayList<DeviceListener>();

	private DeviceManager() {
	}

	public static DeviceManager getInstance(Context c) {
		// Only the first call's Context is stored; later calls return the existing manager and
		// ignore c.
		if (instance == null) {
			context = c;
			instance = new DeviceManager();
		}
		return instance;
	}

	public final void stopHeartbeat() {
		// Both steps are needed: removing the callback cancels the queued run, paused stops a run
		// already dispatched from posting itself again, and clearing running lets ConnectRunnable
		// start the heartbeat anew.
		heartbeat.handler.removeCallbacks(heartbeat.task);
		heartbeat.paused = true;
		heartbeat.running = false;
	}

	public static final class ConnectRunnable implements Runnable {
		final DeviceManager manager;

		public ConnectRunnable(DeviceManager manager) {
			this.manager = manager;
		}

		public final void run() {
			// The session is created once and keeps the password chosen at that moment; later runs
			// reuse it.
			if (manager.currentDevice == null) {
				manager.currentDevice = new DeviceSession(manager.handler);
				manager.currentDevice.password = manager.devicePassword();
			}
			// Connects only when an address is set and the session is neither connected nor
			// mid-connect, so repeated runs don't open a second connection.
			if (manager.connectAddress != null && !manager.currentDevice.isConnected()) {
				if (manager.currentDevice != null && !manager.currentDevice.isConnecting()) {
					Log.d(manager.logTag, "call dcd connect");
					manager.currentDevice.connect(manager.connectAddress);
				}
			}
			// Starts the heartbeat at most once until stopHeartbeat clears running; its first
			// check comes 10000 ms later.
			if (!manager.heartbeat.running) {
				manager.heartbeat.paused = false;
				manager.heartbeat.running = true;
				manager.heartbeat.handler.postDelayed(manager.heartbeat.task, 10000);
			}
		}
	}

	/**
	 * The device password that MainActivity's network receiver gave a device's session (its record's
	 * description), for the site session to build its device token with when its sign-in is answered.
	 */
	final String devicePassword() {
		// Returns the first non-empty password in HashMap iteration order, which is unspecified,
		// so with several sessions the pick is arbitrary; null when none has one.
		for (DeviceSession d : devices.values()) {
			if (d.password != null && d.password.length() > 0) {
				return d.password;
			}
		}
		return null;
	}

	public final class Heartbeat {
		HeartbeatTask task = new HeartbeatTask();
		/**
		 * This and SessionCallback use the no-argument Handler constructor during getInstance's
		 * first call, so they run on that thread's Looper, which must exist.
		 */
		Handler handler = new Handler();
		public boolean running;
		public HashSet<DeviceSession> sessions = new HashSet<DeviceSession>();
		boolean paused = false;

		final class HeartbeatTask implements Runnable {
			@Override
			public final void run() {
				if (!paused) {
					// Only sessions placed in sessions are checked, and one without a lastUrl is
					// never reconnected.
					Iterator<DeviceSession> i = sessions.iterator();
					if (i != null) {
						while (i.hasNext()) {
							DeviceSession d = i.next();
							// reconnects a session that has dropped
							if (d != null && !d.isConnected() && !d.isConnecting() && d.lastUrl != null) {
								d.connect(d.lastUrl);
							}
						}
					}
					// Reposts itself only while not paused, so once paused the loop ends after
					// this run.
					handler.postDelayed(this, 10000);
				}
			}
		}
	}

	public final void addListener(DeviceListener l) {
		if (listeners != null) {
			// A listener already present is not added twice, so it gets each event once.
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public final void removeListener(DeviceListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public final void disconnectAll() {
		Iterator<Map.Entry<String, DeviceSession>> i = devices.entrySet()
				.iterator();
		if (i != null) {
			while (i.hasNext()) {
				Map.Entry<String, DeviceSession> entry = i.next();
				DeviceSession sess = entry.getValue();
				// Only connected or connecting sessions are released and disconnected, but the map
				// is cleared regardless.
				if (sess != null && (sess.isConnected() || sess.isConnecting())) {
					sess.release();
					sess.disconnect();
				}
			}
		}
		devices.clear();
		// currentDevice is dropped only when connected; one still connecting stays and may finish
		// later.
		if (currentDevice != null && currentDevice.isConnected()) {
			currentDevice.disconnect();
			currentDevice = null;
		}
	}

	/**
	 * Returns the mapped session if connected; a mapped one neither connected nor connecting is
	 * released, disconnected and removed, while one still connecting is kept. Otherwise falls back
	 * to a connected currentDevice, storing modelName as its password, else returns null.
	 */
	public final DeviceSession getDevice(String deviceId, String modelName) {
		DeviceSession d = devices.get(deviceId);
		if (d != null) {
			if (d.isConnected()) {
				return d;
			} else if (!d.isConnecting()) {
				d.release();
				d.disconnect();
				devices.remove(deviceId);
			}
		}
		if (currentDevice != null && currentDevice.isConnected()) {
			if (modelName != null) {
				currentDevice.password = modelName;
			}
			return currentDevice;
		}
		return null;
	}

	public final DeviceSession selectDevice(String modelName) {
		// Returns currentDevice even when null or disconnected; a non-null modelName replaces its
		// password.
		if (currentDevice != null && modelName != null) {
			currentDevice.password = modelName;
		}
		return currentDevice;
	}

	public final void clearListeners() {
		if (listeners != null) {
			while (listeners.size() > 0) {
				listeners.remove(0);
			}
		}
	}

	public final class SessionCallback extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what 2600 is handled; any other message is ignored.
			switch (msg.what) {
			case 2600:
				DeviceSession.Event e = (DeviceSession.Event) msg.obj;
				if (e == null) {
					return;
				}
				if (e.eventType == DeviceSession.EventType.TYPE_DEV_CONNECTED) {
					// Only the current session gets the account sign-in built below; any other
					// session signs in with its own device id.
					if (e.device == currentDevice) {
						// Sign in to the current device with the account credentials
						DeviceSession session = currentDevice;
						// account must be set before a connected event for the current session
						// arrives, or this line throws.
						String clientName = account.clientName;
						String ownerId = account.ownerId;
						String ownerToken = account.ownerToken;
						session.signingIn = true;
						HashMap<String, Object> map = new Request("sign_in",
								null).toMap();
						map.put("client_name", clientName);
						map.put("role", "client_agent");
						map.put("owner_id", ownerId);
						map.put("owner_token", ownerToken);
						map.put("timestamp", DeviceSession.currentTimestamp());
						List<String> scope = new ArrayList<String>();
						scope.add("user");
						scope.add("device:status");
						scope.add("device:control");
						scope.add("viewing");
						scope.add("photo");
						scope.add("policy");
						scope.add("client");
						scope.add("event");
						// The eight scope names travel as one list value.
						map.put("scope", scope);
						session.send(map, false);
					} else {
						e.device.signIn(e.deviceId);
					}
				} else if (e.eventType == DeviceSession.EventType.TYPE_DEV_DISCONNECT) {
					if (e.device == currentDevice) {
						// Only the current session is retried here, 3000 ms later through
						// ReconnectTask on this handler; other sessions get no retry from this
						// branch.
						handler.postDelayed(new ReconnectTask(
								DeviceManager.this), 3000);
					}
				}
				// Every listener hears every non-null event, connects and disconnects included,
				// with isCurrentDevice telling whether it came from the current session.
				for (DeviceListener l : listeners) {
					if (e.device == currentDevice) {
						l.onDeviceResponse(e.device, e.deviceId, e.eventType, e.data,
								true);
					} else {
						l.onDeviceResponse(e.device, e.deviceId, e.eventType, e.data,
								false);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public interface DeviceListener {
		void onDeviceResponse(DeviceSession device, String deviceId,
				DeviceSession.EventType eventType, Object data,
				boolean isCurrentDevice);
	}
}
