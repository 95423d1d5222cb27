/*
 * Runs local-network device discovery and configuration through the shared DcpUtility session. A
 * singleton holds the session, a currentDevice and a set of Android Handlers. Each handler reads
 * one kind of DcpMessage reply, chosen by msg.what, writes the result onto currentDevice and then
 * calls a listener. A caller sets currentDevice, gives the session the handler that should get the
 * replies, and then sends a command. Discovery runs on a DiscoveryThread that re-sends a broadcast
 * command on every poll and posts events to a DiscoveryHandler, which copies matching devices from
 * the session's registry into foundDevices. The session flags started and stopRequested tie
 * discovery threads to stopDiscovery.
 */
package com.drarano.framework.dcp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarano.framework.log.Logger;
import com.drarano.framework.http.StreamUtil;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.solsalix.net.CryptoUtil;

import java.util.ArrayList;
import java.util.List;

public final class DcpController {
	/**
	 * Set only by the first getInstance call that gets a non-null context.
	 */
	private static Context appContext = null;

	private static DcpController instance = null;

	/**
	 * Filled by DiscoveryHandler and emptied at the start of each DiscoveryThread run. Entries are
	 * unique by deviceId, compared case-insensitively.
	 */
	public ArrayList<DcpDevice> foundDevices;

	private PinHandler pinHandler;

	private IdleHandler idleHandler;

	private DiscoveryHandler discoveryHandler;

	private DiscoveryThread discoveryThread;

	/**
	 * scanHandler and scanThread are a second discovery pair used by startScan, which replaces
	 * scanThread on every call.
	 */
	private DiscoveryHandler scanHandler;

	private DiscoveryThread scanThread;

	private DeviceInfoHandler deviceInfoHandler;

	private BindHandler bindHandler;

	public RegisterHandler registerHandler;

	private RegistrationHandler registrationHandler;

	private AccessHandler accessHandler;

	public ControlHandler controlHandler;

	public ResultHandler resultHandler;

	/**
	 * Every reply handler reads and writes this device, so it must be set before a command is sent
	 * and its reply arrives.
	 */
	public DcpDevice currentDevice;

	public DcpUtility session;

	private int scanInterval;

	public static String killCommand = "killall signalc";

	private static WifiManager.MulticastLock multicastLock;

	/**
	 * Copied into session.responseTimeout by requestGroup; 90000 by default.
	 */
	public int discoveryTimeout;

	/**
	 * Copied into session.retryCount by requestGroup; 60 by default.
	 */
	public int retryCount;

	/**
	 * Reads the Wi-Fi MAC once and stores it upper-cased on the session; a null MAC leaves
	 * session.mac as it was. Both DiscoveryThreads are built with timeout 0, which their
	 * constructor replaces with 90000 ms. Neither thread is started here.
	 */
	private DcpController(Context context) {
		this.foundDevices = new ArrayList();
		this.session = DcpUtility.getInstance();
		this.scanInterval = 30;
		this.discoveryTimeout = 90000;
		this.retryCount = 60;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService("wifi");
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		if (mac != null)
			this.session.mac = mac.toUpperCase();
		this.pinHandler = new PinHandler();
		this.idleHandler = new IdleHandler();
		this.discoveryHandler = new DiscoveryHandler();
		this.discoveryThread = new DiscoveryThread(this.discoveryHandler, 0);
		this.scanHandler = new DiscoveryHandler();
		this.scanThread = new DiscoveryThread(this.scanHandler, 0);
		this.deviceInfoHandler = new DeviceInfoHandler();
		this.bindHandler = new BindHandler();
		this.registerHandler = new RegisterHandler();
		this.controlHandler = new ControlHandler();
		this.resultHandler = new ResultHandler();
		this.accessHandler = new AccessHandler();
		this.registrationHandler = new RegistrationHandler();
	}

	/**
	 * Lazy singleton. The first call with a non-null context builds the controller and then
	 * acquires a Wi-Fi multicast lock. Later calls ignore their context and return the same
	 * instance, and a null context before creation returns null. If the lock fails, the error is
	 * printed and the instance is kept.
	 */
	public static DcpController getInstance(Context context) {
		if ((instance == null) && (context != null)) {
			appContext = context;
			instance = new DcpController(context);
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService("wifi");
				if (wifiManager != null) {
					multicastLock = wifiManager.createMulticastLock(
							"dcpcontrollerlock");
					multicastLock.acquire();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return instance;
	}

	/**
	 * Does nothing unless session.stopRequested is set. On a started session it interrupts the
	 * command thread, detaches the session handler and clears the request. On a session that was
	 * never started it does the same and also calls session.stopDcp().
	 */
	public final void stopDiscovery() {
		if (this.session.started) {
			if (this.session.stopRequested) {
				if (this.session.commandThread != null)
					this.session.commandThread.interrupt();
				this.session.handler = null;
				this.session.stopRequested = false;
			}
		} else if (this.session.stopRequested) {
			this.session.stopRequested = false;
			if (this.session.commandThread != null)
				this.session.commandThread.interrupt();
			this.session.handler = null;
			this.session.stopDcp();
		}
	}

	/**
	 * Copies the timeout and retry count onto the session before sending, then sends command "2"
	 * with G=groupId to currentDevice and enables the session. Replies go to accessHandler.
	 */
	public final void requestGroup(int groupId,
			ControllerCallback callback) {
		this.session.responseTimeout = this.discoveryTimeout;
		this.session.retryCount = this.retryCount;
		this.accessHandler.groupId = groupId;
		this.accessHandler.callback = callback;
		this.session.handler = this.accessHandler;
		this.session.sendToDevice(this.currentDevice, "2", "G=" + groupId);
		this.session.enable();
	}
	/**
	 * Sets cancelled before interrupting so the old thread sends no more events when it wakes. The
	 * new thread has registered=true, so it turns session.sendEnabled on. A timeoutMs of 1500 or
	 * less falls back to 90000 ms; for example, 6000 gives 6000 / 1500 = 4 polls.
	 */
	public final void startScan(BindListener listener, int timeoutMs) {
		this.scanThread.cancelled = true;
		this.scanThread.interrupt();
		this.scanHandler.listener = listener;
		this.session.setCommand("27,1;M=FF:FF:FF:FF:FF:FF;D=ALL");
		this.scanThread = new DiscoveryThread(this.scanHandler, timeoutMs);
		this.scanThread.registered = true;
		this.scanThread.start();
	}
	
	public final void stopBabyCamScan() {
		Logger.debug("DCPController", "stopScanBabyCam",
				"---------------stopScanBabyCam");
		// Cancelled is set before the interrupt for the same reason as in startScan: the woken
		// thread must skip its final events and session cleanup.
		DiscoveryThread scanThread = this.scanThread;
		scanThread.cancelled = true;
		scanThread.interrupt();
	    session.disable();
		session.clearRegistered();
		session.clearUnregistered();
	}

	/**
	 * Linear search by deviceId, ignoring case. Used to keep foundDevices free of duplicates
	 * across polls.
	 */
	private boolean isDeviceListed(DcpDevice device) {
		boolean listed = false;
		for (int i = 0; i < this.foundDevices.size(); i++) {
			if (this.foundDevices.get(i).deviceId
					.equalsIgnoreCase(device.deviceId)) {
				listed = true;
				break;
			}
		}
		return listed;
	}

	/**
	 * Listener for ResultHandler.
	 */
	public interface StatusListener {
		void onSuccess();

		void onStart();
	}

	/**
	 * Listener for ControlHandler: onFailure when reply R is "1", onSuccess otherwise.
	 */
	public interface ScanListener {
		void onSuccess();

		void onFailure();

		void onStart();
	}

	/**
	 * Callback for the group request handled by AccessHandler.
	 */
	public interface ControllerCallback {
		void onSuccess();

		void onStart();

		void onFailure();

	}

	/**
	 * Listener for RegisterHandler: onSuccess on what 0, and onFailure after the ports and modes
	 * from a what 3 reply are stored.
	 */
	public interface DiscoveryListener {
		void onSuccess();

		void onFailure();

	}

	/**
	 * Listener for DiscoveryHandler: onSuccess after each poll and onFailure once the polling
	 * period ends uncancelled.
	 */
	public interface BindListener {
		void onSuccess();

		void onFailure();

	}

	/**
	 * Handles replies to requestGroup. what 0 reports the start, and what 2 copies host U, message
	 * Y and registered flag G onto currentDevice.
	 */
	private final class AccessHandler extends Handler {
		int groupId;
		DcpController.ControllerCallback callback;

		private AccessHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (this.callback != null)
					this.callback.onStart();
				break;
			case 2: {
				DcpMessage reply = (DcpMessage) msg.obj;
				String host = reply.getParam("U");
				String message = reply.getParam("Y");
				String registerFlag = reply.getParam("G");
				String result = reply.getParam("R");
				// A result R of 0 fails at once and leaves currentDevice untouched; a missing R
				// goes on.
				if ((result != null) && (Integer.parseInt(result) == 0)) {
					callback.onFailure();
					break;
				}
				int success;
				try {
					if (!TextUtils.isEmpty(message)) {
						DcpController.this.currentDevice.message = message;
					}
					if (host != null) {
						// The host is used only if it has 8 or more characters. info is built from
						// the whole host, and the first 8 characters, trimmed, become the serial
						// only if they are all digits. "12345678abc" gives "12345678", while
						// "ab345678x" leaves serial unchanged.
						if (host.length() >= 8) {
							String serial = host.substring(0, 8)
									.trim();
							DcpController.this.currentDevice.info = StreamUtil
									.buildBaseUrl(host);
							if (serial.matches("^\\d+$")) {
								DcpController.this.currentDevice.serial = serial;
							}
						}
					}
					int registerValue;
					// A missing or non-numeric G counts as 0, so the device is marked
					// unregistered.
					try {
						registerValue = Integer.parseInt(registerFlag);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error("DCPController", "AccessSolsalixInfoHandler",
								" parse register flag exception!! ");
						registerValue = 0;
					}
					if (registerValue == 1) {
						DcpController.this.currentDevice.registered = true;
					} else {
						DcpController.this.currentDevice.registered = false;
					}
					success = 1;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("DCPController", "SetRegisterFlagHandler", e.getMessage());
					success = 0;
				}
				if (callback != null){
					if (success == 0){
						callback.onFailure();
					}else{
						callback.onSuccess();
					}
				}
				break;
			}
			default:
				break;
			}

		}
	}

	/**
	 * what 66 and what 0 go straight to the listener. For what 3, parameter "0" is compared with
	 * expectedCode. A match calls onSuccess; a mismatch sends command "3" with 0=expectedCode
	 * again and does not notify the listener.
	 */
	public final class ResultHandler extends Handler {
		public DcpController.StatusListener listener;
		public int expectedCode;

		private ResultHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 66:
				this.listener.onSuccess();
				break;
			case 0:
				this.listener.onStart();
				break;
			case 3:
				DcpMessage reply = (DcpMessage) msg.obj;
				if (Integer
						.parseInt(reply.getParam("0")) == this.expectedCode)
					this.listener.onSuccess();
				else {
					DcpController.this.session.sendToDevice(
							DcpController.this.currentDevice, "3", "0="
									+ this.expectedCode);
				}
				break;

			}
		}
	}

	/**
	 * what 3 stores ports, address, protocol mode and channel on currentDevice and then calls
	 * onFailure.
	 */
	public final class RegisterHandler extends Handler {
		public DcpController.DiscoveryListener listener;

		private RegisterHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				this.listener.onSuccess();
				break;
			case 3:
				DcpMessage reply = (DcpMessage) msg.obj;
	
				String httpParam = reply.getParam("50");
				String httpPort;
				// A missing parameter 50 or 51 falls back to 80 or 443. A missing or empty address
				// 23 leaves localAddress as it was.
				if (httpParam == null)
					httpPort = "80";
				else {
	                httpPort = reply.getParam("50");
				}
				String httpsParam = reply.getParam("51");
				String httpsPort;
				if (httpsParam == null)
					httpsPort = "443";
				else {
					httpsPort = reply.getParam("51");
				}
				String addressParam = reply.getParam("23");
				String localAddress;
				if (addressParam == null)
					localAddress = "";
				else {
					localAddress = reply.getParam("23");
				}
				String modeFlag0 = reply.getParam("0");
				String modeFlag6 = reply.getParam("6");
				String channelFlag = reply.getParam("9");
				DcpController.this.currentDevice.httpPort = httpPort;
				DcpController.this.currentDevice.httpsPort = httpsPort;
				if (localAddress.length() > 0)
					DcpController.this.currentDevice.localAddress = localAddress;
				// Flags 0 and 6 map to protocolMode as 1/0 to 0, 0/1 to 1 and 0/0 to 2. Any other
				// pair, including a missing flag, keeps the earlier mode.
				if (("1".equals(modeFlag0)) && ("0".equals(modeFlag6)))
					DcpController.this.currentDevice.protocolMode=0;
				else if (("0".equals(modeFlag0)) && ("1".equals(modeFlag6)))
					DcpController.this.currentDevice.protocolMode =1;
				else if (("0".equals(modeFlag0)) && ("0".equals(modeFlag6)))
					DcpController.this.currentDevice.protocolMode=2;
				// Only an exact "1" gives channel 1; a missing flag gives 0.
				if ("1".equals(channelFlag)){
					DcpController.this.currentDevice.channel =1;
				}
				else
					DcpController.this.currentDevice.channel =0;
				this.listener.onFailure();
				break;
			}

		}

	}

	/**
	 * Has no cases, so every message sent to it is ignored.
	 */
	private final class IdleHandler extends Handler {
		private IdleHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	}

	public final class ControlHandler extends Handler {
		public DcpController.ScanListener listener;

		private ControlHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				if ("1".equals(((DcpMessage) msg.obj)
						.getParam("R")))
					this.listener.onFailure();
				else
					this.listener.onSuccess();
				break;
			case 0:
				this.listener.onStart();
				break;
			}
		}
	}

	/**
	 * Polling loop for discovery. On each pass it sets the broadcast command, sleeps for one poll
	 * interval, and then posts DCP_EVENT_DISCOVERY with what 0 to its handler.
	 */
	private final class DiscoveryThread extends Thread {
		/**
		 * Checked before each poll and before each post, so setting it stops the loop and
		 * suppresses any further events.
		 */
		boolean cancelled;
		boolean registered;
		private Handler handler;
		private int timeoutMs;
		private int pollIntervalMs;

		public DiscoveryThread(Handler newHandler, int timeoutMs) {
			this.cancelled = false;
			this.registered = false;
			this.timeoutMs = 90000;
			this.pollIntervalMs = 1500;
			this.handler = newHandler;
			// The timeout is taken only if it is larger than the 1500 ms poll interval; otherwise
			// 90000 stays.
			if (timeoutMs > this.pollIntervalMs) {
				this.timeoutMs = timeoutMs;
			}
		}

		@Override
		public final void run() {
			// Both lists are emptied so each run reports only devices found during that run.
			DcpController.this.session.deviceRegistry.devices.clear();
			DcpController.this.foundDevices.clear();
			DcpController.this.session.sendEnabled = this.registered;
			DcpUtility session = DcpController.this.session;
			// If a stop is pending, the session is only marked started and is not restarted. A
			// session not yet started is started and its sent and received MAC sets are cleared. A
			// session that is already running is reused as it is.
			if (session.stopRequested) {
				session.started = true;
			} else if (!session.started) {
				session.started = true;
				session.startDcp();
				session.sentMacs.clear();
				session.receivedMacs.clear();
			}
			// The poll count uses integer division: 90000 / 1500 = 60 polls, about 90 seconds. A
			// 5000 ms timeout gives 3 polls.
			for (int i = 0; (i < this.timeoutMs / this.pollIntervalMs)
					&& (!this.cancelled); ++i) {

				DcpController.this.session
						.setCommand("27,1;M=FF:FF:FF:FF:FF:FF;D=ALL");
				try {
					Thread.sleep(this.pollIntervalMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!this.cancelled)
					this.handler.sendMessage(this.handler.obtainMessage(0,
							DcpEventType.DCP_EVENT_DISCOVERY));
			}
			// A run that ends without cancellation disables the session, clears its lists and
			// posts DCP_EVENT_DISCOVERY_SUCCESS, which the handler treats as the end of the scan.
			if (!this.cancelled) {
				DcpController.this.session.disable();
				DcpController.this.session.clearRegistered();
				DcpController.this.session.clearUnregistered();
				this.handler.sendMessage(this.handler.obtainMessage(0,
						DcpEventType.DCP_EVENT_DISCOVERY_SUCCESS));
			}
		}

	}

	/**
	 * For what 4, it finds the entry in list parameter L that contains the transformed targetId.
	 * Entries are split on "&" and fields on ",". For version "2.0", fields 1, 2 and 3 are taken;
	 * otherwise fields 6, 5 and 4. For example, a 2.0 entry "id,a,b,c" gives "a", "b", "c".
	 * Entries with too few fields are skipped, and if nothing matches, all three values stay
	 * empty.
	 */
	private final class DeviceInfoHandler extends Handler {
		private DeviceInfoHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				DcpMessage reply = (DcpMessage) msg.obj;
				String targetId = DcpController.this.session.targetId;
				String encryptedId = new String(CryptoUtil.rc4Transform(targetId));
				String list = reply.getParam("L");
				String primaryValue = "";
				String secondaryValue = "";
				String tertiaryValue = "";
				String[] entries = (list != null) ? list.split("&")
						: new String[0];
				int count = entries.length;
				int i = 0;
				// Pick the fields of the list entry that belongs to the target device
				while (i < count) {
					String entry = entries[i];
					String[] fields = entry.split(",");
					if (entry.contains(encryptedId)) {
						if (!"2.0"
								.equals(DcpController.this.currentDevice.version)) {
							if (fields.length > 6) {
								primaryValue = fields[6];
								secondaryValue = fields[5];
								tertiaryValue = fields[4];
								break;
							}
						} else if (fields.length > 3) {
							primaryValue = fields[1];
							secondaryValue = fields[2];
							tertiaryValue = fields[3];
							break;
						}
					}
					i += 1;
				}
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.primaryValue = primaryValue;
				deviceInfo.secondaryValue = secondaryValue;
				deviceInfo.tertiaryValue = tertiaryValue;
				deviceInfo.targetId = targetId;
				break;
			}
		}
	}

	/**
	 * Switches on the DcpEventType in msg.obj, not on msg.what.
	 */
	private final class DiscoveryHandler extends Handler {
		BindListener listener;

		private DiscoveryHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch ((DcpEventType) msg.obj) {
			case DCP_EVENT_DISCOVERY: {
				// Copy newly found camera devices into the result list
				List devices = null;
				if (DcpController.this.session.deviceRegistry != null) {
					devices = DcpController.this.session.deviceRegistry.getAll();
				}
				Logger.debug("DCPController", "addDCPDeviceToList",
						"local devices:" + devices.size());
				for (int i = 0; i < devices.size(); i++) {
					DcpDevice device = (DcpDevice) devices
							.get(i);

					// Only device types containing "DCS" or "DSH" are kept. Registered devices are
					// appended. Unregistered devices with pinInvalid go to the front of the list
					// and other unregistered devices to the end. A deviceId already listed is
					// skipped.
					if ((device.deviceType.contains("DCS"))
							|| (device.deviceType.contains("DSH"))) {
						if (device.registered) {
							if (!DcpController.this
									.isDeviceListed(device)) {
								DcpController.this.foundDevices
										.add((DcpDevice) devices.get(i));
							}
						} else if (!DcpController.this
								.isDeviceListed(device)) {
							if (device.pinInvalid) {
								DcpController.this.foundDevices.add(0,
										device);
							} else {
								DcpController.this.foundDevices
										.add(device);
							}
						}
					}
				}
				this.listener.onSuccess();
				break;
			}
			case DCP_EVENT_DISCOVERY_SUCCESS:
				this.listener.onFailure();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * what 2 applies a bind reply to currentDevice, and what 3 stores ports and may register the
	 * device.
	 */
	private final class BindHandler extends Handler {
		private boolean autoRegister;

		private BindHandler() {
			this.autoRegister = true;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				DcpMessage reply = (DcpMessage) msg.obj;
				String host = reply.getParam("U");
				String replyPin = reply.getParam("P");
				String message = reply.getParam("Y");
				// If a P is present, the reply is applied only when it equals the transformed pin
				// of currentDevice and the device is not yet registered; otherwise it is ignored.
				// Without a P, the reply is always applied.
				if (replyPin != null) {
					String encryptedPin = new String(CryptoUtil
							.rc4Transform(DcpController.this.currentDevice.pin));
					if ((encryptedPin.equals(replyPin))&& !DcpController.this.currentDevice.registered) {
						// An empty Y message falls back to the device pin, except on version
						// "2.0", where the message is left as it was.
						if (!TextUtils.isEmpty(message)) {
							DcpController.this.currentDevice.message = message;
						} else {
							if (!"2.0"
									.equals(DcpController.this.currentDevice.version))
								DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
						}
						if ((host != null) && (host.length() >= 8)) {
							String serial = host.substring(0, 8).trim();
							DcpController.this.currentDevice.info = StreamUtil
									.buildBaseUrl(host);
							if (serial.matches("^\\d+$")) {
								DcpController.this.currentDevice.serial = serial;
							}
						}
						TextUtils.isEmpty(DcpController.this.currentDevice.serial);
					}
					break;
				}
				if (!TextUtils.isEmpty(message)) {
					DcpController.this.currentDevice.message = message;
				} else {
					if (!"2.0"
							.equals(DcpController.this.currentDevice.version))
						DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
				}
				if ((host != null) && (host.length() >= 8)) {
					String serial = host.substring(0, 8).trim();
					DcpController.this.currentDevice.info = StreamUtil
							.buildBaseUrl(host);
					if (serial.matches("^\\d+$")) {
						DcpController.this.currentDevice.serial = serial;
					}
				}
				TextUtils.isEmpty(DcpController.this.currentDevice.serial);
				break;
			}
			case 3: {
				DcpMessage reply = (DcpMessage) msg.obj;
				String result = reply.getParam("R");

				// Nothing is stored unless R is "1". Empty or missing ports fall back to 80 and
				// 443, and a missing address 23 leaves localAddress as it was.
				if ("1".equals(result)) {
					String httpPort = reply.getParam("50");
					if (!TextUtils.isEmpty(httpPort)) {
						DcpController.this.currentDevice.httpPort = reply
								.getParam("50");
					} else {
						DcpController.this.currentDevice.httpPort = "80";
					}
					String httpsPort = reply.getParam("51");
					if (!TextUtils.isEmpty(httpsPort)) {
						DcpController.this.currentDevice.httpsPort = reply
								.getParam("51");
					} else {
						DcpController.this.currentDevice.httpsPort = "443";
					}
					if (reply.getParam("23") != null) {
						DcpController.this.currentDevice.localAddress = reply
								.getParam("23");
					}
					// autoRegister starts true, so an unregistered device is sent command "2" as
					// soon as its ports are stored.
					if ((!DcpController.this.currentDevice.registered)
							&& (this.autoRegister)) {
						DcpController.this.session.sendToDevice(
								DcpController.this.currentDevice, "2");
					}
				}
				break;
			}

			}
		}

	}

	/**
	 * Tracks a pending pin. state records whether one retry of command "7" has already been sent.
	 */
	private final class PinHandler extends Handler {
		private int state;
		private String pin;

		private PinHandler() {
			this.state = 0;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case 7: {
				// R "1" commits the pending pin. pinInvalid is true exactly when that pin is the
				// empty string.
				if ("1".equals(((DcpMessage) msg.obj)
						.getParam("R"))) {
					this.state = 0;
					DcpController.this.currentDevice.pin = this.pin;
					if ("".equals(DcpController.this.currentDevice.pin)) {
						DcpController.this.currentDevice.pinInvalid = true;
					} else {
						DcpController.this.currentDevice.pinInvalid = false;
					}
				} else {
					// The first failure resends command "7" with P=pin and moves to state 1; a
					// second failure only resets state to 0. The pending pin sits on currentDevice
					// during the send and is then blanked, so the device holds an empty pin until
					// a success reply commits it.
					if (this.state == 0) {
						state = 1;
						currentDevice.pin = pin;
						session.sendToDevice(currentDevice, "7", "P=" + pin);
						DcpController.this.currentDevice.pin = "";
					} else {
						state = 0;
					}
				}
				break;
			}
			case 2: {
				DcpMessage reply = (DcpMessage) msg.obj;
				String replyPin = reply.getParam("P");
				// what 2 commits the pending pin only when reply P equals its transformed form.
				if (replyPin != null) {
					String encryptedPin = new String(
							CryptoUtil.rc4Transform(this.pin));
					if (encryptedPin.equals(replyPin)) {
						DcpController.this.currentDevice.pin = this.pin;
						if ("".equals(DcpController.this.currentDevice.pin)) {
							DcpController.this.currentDevice.pinInvalid = true;
						} else {
							DcpController.this.currentDevice.pinInvalid = false;
						}
					}

				}
			}

			}
		}
	}

	/**
	 * Applies a registration reply: the registered flag, the message, and the serial and info from
	 * the host.
	 */
	private final class RegistrationHandler extends Handler {
		private RegistrationHandler() {
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				DcpMessage reply = (DcpMessage) msg.obj;
				String message = reply.getParam("Y");
				String replyPin = reply.getParam("P");
				String host = reply.getParam("U");
				String registerFlag = reply.getParam("G");
				String result = reply.getParam("R");
				// R of 0 returns without changing anything.
				if (result != null){
					if (Integer.parseInt(result)==0)
						return;
				}
				int registerValue;
				
				try {
					registerValue = Integer.parseInt(registerFlag);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("DCPController", "AccessSolsalixInfoHandler", " parse register flag exception!! ");
					registerValue = 0;
				}
				// A missing or non-numeric G leaves the device unregistered.
				if ((registerFlag != null) && (registerValue == 1)) {
					DcpController.this.currentDevice.registered = true;
				} else {
					DcpController.this.currentDevice.registered = false;
				}
				// The later block overrides this one when Y is non-empty or the version is not
				// "2.0". Only for a "2.0" device with an empty Y does this result stay: the pin if
				// P was present, otherwise Y itself.
				if (replyPin != null) {
					if (!TextUtils.isEmpty(message)) {
						DcpController.this.currentDevice.message = message;
				}
				else{
					DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
				}
					} else {
						DcpController.this.currentDevice.message = message;
					}
				if (!TextUtils.isEmpty(message)) {
					DcpController.this.currentDevice.message = message;
				} 
				else{
					if (!"2.0"
							.equals(DcpController.this.currentDevice.version))
						DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
				}
				if ((host != null) && (host.length() >= 8)) {
					String serial = host.substring(0, 8).trim();
					DcpController.this.currentDevice.info = StreamUtil
							.buildBaseUrl(host);
					if (serial.matches("^\\d+$")) {
						DcpController.this.currentDevice.serial = serial;
					}
				}
				break;
			}
			}
		}
	}

	/**
	 * DiscoveryThread posts DCP_EVENT_DISCOVERY after each poll and DCP_EVENT_DISCOVERY_SUCCESS at
	 * the end; DiscoveryHandler ignores every other value.
	 */
	public enum DcpEventType {
		DCP_EVENT_DISCOVERY, DCP_EVENT_DISCOVERY_SUCCESS, 
		DCP_EVENT_BIND_TIMEOUT, DCP_EVENT_BIND_FAIL,
		DCP_EVENT_BIND_SUCCESS,
		DCP_EVENT_BIND_FORCE_RESTART_FINISH,
		DCP_EVENT_BIND_BEGIN_REGISTER, DCP_EVENT_BIND_OPENAPI_BEGIN,
		DCP_EVENT_BIND_OPENAPI_SUCCESS, DCP_EVENT_BIND_OPENAPI_FAIL,DCP_EVENT_BIND_RESET_REGISTER_FLAG;

	}
}
