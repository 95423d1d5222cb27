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
	private static Context appContext = null;

	private static DcpController instance = null;

	public ArrayList<DcpDevice> foundDevices;

	private PinHandler pinHandler;

	private IdleHandler idleHandler;

	private DiscoveryHandler discoveryHandler;

	private DiscoveryThread discoveryThread;

	private DiscoveryHandler scanHandler;

	private DiscoveryThread scanThread;

	private DeviceInfoHandler deviceInfoHandler;

	private BindHandler bindHandler;

	public RegisterHandler registerHandler;

	private RegistrationHandler registrationHandler;

	private AccessHandler accessHandler;

	public ControlHandler controlHandler;

	public ResultHandler resultHandler;

	public DcpDevice currentDevice;

	public DcpUtility session;

	private int scanInterval;

	public static String killCommand = "killall signalc";

	private static WifiManager.MulticastLock multicastLock;

	public int discoveryTimeout;

	public int retryCount;

	private DcpController(Context paramContext) {
		this.foundDevices = new ArrayList();
		this.session = DcpUtility.getInstance();
		this.scanInterval = 30;
		this.discoveryTimeout = 90000;
		this.retryCount = 60;
		WifiManager localWifiManager = (WifiManager) paramContext
				.getSystemService("wifi");
		String str = localWifiManager.getConnectionInfo().getMacAddress();
		DcpUtility localDcpUtility = this.session;
		if (str != null)
			localDcpUtility.mac = str.toUpperCase();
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

	public static DcpController getInstance(Context paramContext) {
		if ((instance == null) && (paramContext != null)) {
			appContext = paramContext;
			instance = new DcpController(paramContext);
			try {
				WifiManager localWifiManager = (WifiManager) paramContext
						.getSystemService("wifi");
				if (localWifiManager != null) {
					multicastLock = localWifiManager.createMulticastLock(
							"dcpcontrollerlock");
					multicastLock.acquire();
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}

		}
		return instance;
	}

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

	public final void requestGroup(int paramInt,
			ControllerCallback paramControllerCallback) {
		this.session.responseTimeout = this.discoveryTimeout;
		this.session.retryCount = this.retryCount;
		this.accessHandler.groupId = paramInt;
		this.accessHandler.callback = paramControllerCallback;
		this.session.handler = this.accessHandler;
		this.session.sendToDevice(this.currentDevice, "2", "G=" + paramInt);
		this.session.enable();
	}
	public final void startScan(BindListener paramBindListener, int paramInt) {
		this.discoveryThread.interrupt();
		this.scanHandler.listener = paramBindListener;
		this.session.setCommand("27,1;M=FF:FF:FF:FF:FF:FF;D=ALL");
		this.scanThread = new DiscoveryThread(this.scanHandler, paramInt);
		this.scanThread.registered = true;
		this.scanThread.start();
	}
	
	public final void stopBabyCamScan() {
		Logger.debug("DCPController", "stopScanBabyCam",
				"---------------stopScanBabyCam");
		DiscoveryThread localDiscoveryThread = this.scanThread;
		localDiscoveryThread.cancelled = true;
		localDiscoveryThread.interrupt();
	    session.disable();
		session.clearRegistered();
		session.clearUnregistered();
	}

	private boolean isDeviceListed(DcpDevice paramDcpDevice) {
		boolean bool = false;
		for (int i = 0; i < this.foundDevices.size(); i++) {
			if (((DcpDevice) this.foundDevices.get(i)).deviceId
					.equalsIgnoreCase(paramDcpDevice.deviceId)) {
				bool = true;
				break;
			}
		}
		return bool;
	}

	public interface StatusListener {
		void onSuccess();

		void onStart();
	}

	public interface ScanListener {
		void onSuccess();

		void onFailure();

		void onStart();
	}

	public interface ControllerCallback {
		void onSuccess();

		void onStart();

		void onFailure();

	}

	public interface DiscoveryListener {
		void onSuccess();

		void onFailure();

	}

	public interface BindListener {
		void onSuccess();

		void onFailure();

	}

	private final class AccessHandler extends Handler {
		int groupId;
		DcpController.ControllerCallback callback;

		private AccessHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 0:
				if (this.callback != null)
					this.callback.onStart();
				break;
			case 2: {
				DcpMessage localMessage1 = (DcpMessage) paramMessage.obj;
				String str1 = localMessage1.getParam("U");
				String str2 = localMessage1.getParam("Y");
				String str3 = localMessage1.getParam("G");
				String str4 = localMessage1.getParam("R");
				if ((str4 != null) && (Integer.parseInt(str4) == 0)) {
					callback.onFailure();
					break;
				}
				int i;
				try {
					boolean bool = TextUtils.isEmpty(str2);
					if (!bool) {
						DcpController.this.currentDevice.message = str2;
					}
					if (str1 != null) {
						int m = str1.length();
						if (m >= 8) {
							String str12 = str1.substring(0, 8)
									.trim();
							DcpController.this.currentDevice.info = StreamUtil
									.buildBaseUrl(str1);
							String str13 = "^\\d+$";
							if (str12.matches(str13)) {
								DcpController.this.currentDevice.serial = str12;
							}
						}
					}
					int j;
					try {
						j = Integer.parseInt(str3);
					} catch (Exception localException) {
						localException.printStackTrace();
						Logger.error("DCPController", "AccessSolsalixInfoHandler",
								" parse register flag exception!! ");
						j = 0;
					}
					if (j == 1) {
						DcpController.this.currentDevice.registered = true;
					} else {
						DcpController.this.currentDevice.registered = false;
					}
					i = 1;
				} catch (Exception localException) {
					localException.printStackTrace();
					String str5 = "DCPController";
					String str6 = "SetRegisterFlagHandler";
					String str7 = localException.getMessage();
					Logger.error(str5, str6, str7);
					i = 0;
				}
				if (callback != null){
					if (i == 0){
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

	public final class ResultHandler extends Handler {
		public DcpController.StatusListener listener;
		public int expectedCode;

		private ResultHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 66:
				this.listener.onSuccess();
				break;
			case 0:
				this.listener.onStart();
				break;
			case 3:
				DcpMessage localMessage2 = (DcpMessage) paramMessage.obj;
				if (Integer
						.parseInt(localMessage2.getParam("0")) == this.expectedCode)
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

	public final class RegisterHandler extends Handler {
		public DcpController.DiscoveryListener listener;

		private RegisterHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 0:
				this.listener.onSuccess();
				break;
			case 3:
				DcpMessage localMessage = (DcpMessage) paramMessage.obj;
	
				String str1 = localMessage.getParam("50");
				String str2;
				if (str1 == null)
					str2 = "80";
				else {
	                str2 = localMessage.getParam("50");
				}
				String str3 = localMessage.getParam("51");
				String str4;
				if (str3 == null)
					str4 = "443";
				else {
					str4 = localMessage.getParam("51");
				}
				String str5 = localMessage.getParam("23");
				String str6;
				if (str5 == null)
					str6 = "";
				else {
					str6 = localMessage.getParam("23");
				}
				String str7 = localMessage.getParam("0");
				String str8 = localMessage.getParam("6");
				String str9 = localMessage.getParam("9");
				DcpController.this.currentDevice.httpPort = str2;
				DcpController.this.currentDevice.httpsPort = str4;
				if (str6.length() > 0)
					DcpController.this.currentDevice.localAddress = str6;
				if (("1".equals(str7)) && ("0".equals(str8)))
					DcpController.this.currentDevice.protocolMode=0;
				else if (("0".equals(str7)) && ("1".equals(str8)))
					DcpController.this.currentDevice.protocolMode =1;
				else if (("0".equals(str7)) && ("0".equals(str8)))
					DcpController.this.currentDevice.protocolMode=2;
				if ("1".equals(str9)){
					DcpController.this.currentDevice.channel =1;
				}
				else
					DcpController.this.currentDevice.channel =0;
				this.listener.onFailure();
				break;
			}

		}

	}

	private final class IdleHandler extends Handler {
		private IdleHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			}
		}
	}

	public final class ControlHandler extends Handler {
		public DcpController.ScanListener listener;

		private ControlHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 9:
				if ("1".equals(((DcpMessage) paramMessage.obj)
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

	private final class DiscoveryThread extends Thread {
		boolean cancelled;
		boolean registered;
		private Handler handler;
		private int timeoutMs;
		private int pollIntervalMs;

		public DiscoveryThread(Handler newHandler, int paramInt) {
			this.cancelled = false;
			this.registered = false;
			this.timeoutMs = 90000;
			this.pollIntervalMs = 1500;
			this.handler = newHandler;
			if (paramInt > this.pollIntervalMs) {
				this.timeoutMs = paramInt;
			}
		}

		@Override
		public final void run() {
			DcpController.this.session.deviceRegistry.devices.clear();
			DcpController.this.foundDevices.clear();
			DcpController.this.session.sendEnabled = this.registered;
			DcpUtility localDcpUtility1 = DcpController.this.session;
			if (localDcpUtility1.stopRequested) {
				localDcpUtility1.started = true;
			} else if (!localDcpUtility1.started) {
				localDcpUtility1.started = true;
				localDcpUtility1.startDcp();
				localDcpUtility1.sentMacs.clear();
				localDcpUtility1.receivedMacs.clear();
			}
			for (int i = 0; (i < this.timeoutMs / this.pollIntervalMs)
					&& (!this.cancelled); ++i) {

				DcpController.this.session
						.setCommand("27,1;M=FF:FF:FF:FF:FF:FF;D=ALL");
				try {
					Thread.sleep(this.pollIntervalMs);
				} catch (InterruptedException localInterruptedException) {
					localInterruptedException.printStackTrace();
				}
				if (!this.cancelled)
					this.handler.sendMessage(this.handler.obtainMessage(0,
							DcpEventType.DCP_EVENT_DISCOVERY));
			}
			if (!this.cancelled) {
				DcpController.this.session.disable();
				DcpController.this.session.clearRegistered();
				DcpController.this.session.clearUnregistered();
				this.handler.sendMessage(this.handler.obtainMessage(0,
						DcpEventType.DCP_EVENT_DISCOVERY_SUCCESS));
			}
		}

	}

	private final class DeviceInfoHandler extends Handler {
		private DeviceInfoHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 4:
				DcpMessage localMessage = (DcpMessage) paramMessage.obj;
				String str1 = DcpController.this.session.targetId;
				String str2 = new String(CryptoUtil.rc4Transform(str1));
				String str3 = localMessage.getParam("L");
				String str4 = "";
				String str5 = "";
				String str6 = "";
				String str7 = "&";
				String[] arrayOfString1 = (str3 != null) ? str3.split(str7)
						: new String[0];
				int j = arrayOfString1.length;
				int i = 0;
				// Pick the fields of the list entry that belongs to the target device
				while (i < j) {
					String str8 = arrayOfString1[i];
					String str9 = ",";
					String[] arrayOfString2 = str8.split(str9);
					boolean bool = str8.contains(str2);
					if (bool) {
						if (!"2.0"
								.equals(DcpController.this.currentDevice.version)) {
							if (arrayOfString2.length > 6) {
								str4 = arrayOfString2[6];
								str5 = arrayOfString2[5];
								str6 = arrayOfString2[4];
								break;
							}
						} else if (arrayOfString2.length > 3) {
							str4 = arrayOfString2[1];
							str5 = arrayOfString2[2];
							str6 = arrayOfString2[3];
							break;
						}
					}
					i += 1;
				}
				DeviceInfo localDeviceInfo = new DeviceInfo();
				localDeviceInfo.primaryValue = str4;
				localDeviceInfo.secondaryValue = str5;
				localDeviceInfo.tertiaryValue = str6;
				localDeviceInfo.targetId = str1;
				break;
			}
		}
	}

	private final class DiscoveryHandler extends Handler {
		BindListener listener;

		private DiscoveryHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch ((DcpEventType) paramMessage.obj) {
			case DCP_EVENT_DISCOVERY: {
				// Copy newly found camera devices into the result list
				List localList1 = null;
				if (DcpController.this.session.deviceRegistry != null) {
					DeviceRegistry localDeviceRegistry = DcpController.this.session.deviceRegistry;
					localList1 = localDeviceRegistry.getAll();
				}
				Logger.debug("DCPController", "addDCPDeviceToList",
						"local devices:" + localList1.size());
				for (int i = 0; i < localList1.size(); i++) {
					DcpDevice localDcpDevice = (DcpDevice) localList1
							.get(i);

					if ((localDcpDevice.deviceType.contains("DCS"))
							|| (localDcpDevice.deviceType.contains("DSH"))) {
						if (localDcpDevice.registered) {
							if (!DcpController.this
									.isDeviceListed(localDcpDevice)) {
								DcpController.this.foundDevices
										.add((DcpDevice) localList1.get(i));
							}
						} else if (!DcpController.this
								.isDeviceListed(localDcpDevice)) {
							if (localDcpDevice.pinInvalid) {
								DcpController.this.foundDevices.add(0,
										localDcpDevice);
							} else {
								DcpController.this.foundDevices
										.add(localDcpDevice);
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

	private final class BindHandler extends Handler {
		private boolean autoRegister;

		private BindHandler() {
			this.autoRegister = true;
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 2: {
				DcpMessage localMessage2 = (DcpMessage) paramMessage.obj;
				String str3 = localMessage2.getParam("U");
				String str4 = localMessage2.getParam("P");
				String str5 = localMessage2.getParam("Y");
				if (str4 != null) {
					String str6 = new String(CryptoUtil
							.rc4Transform(DcpController.this.currentDevice.pin));
					if ((str6.equals(str4))&& !DcpController.this.currentDevice.registered) {
						if (!TextUtils.isEmpty(str5)) {
							DcpController.this.currentDevice.message = str5;
						} else {
							if (!"2.0"
									.equals(DcpController.this.currentDevice.version))
								DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
						}
						if ((str3 != null) && (str3.length() >= 8)) {
							String str7 = str3.substring(0, 8).trim();
							DcpController.this.currentDevice.info = StreamUtil
									.buildBaseUrl(str3);
							String str8 = "^\\d+$";
							if (str7.matches(str8)) {
								DcpController.this.currentDevice.serial = str7;
							}
						}
						TextUtils.isEmpty(DcpController.this.currentDevice.serial);
					}
					break;
				}
				if (!TextUtils.isEmpty(str5)) {
					DcpController.this.currentDevice.message = str5;
				} else {
					if (!"2.0"
							.equals(DcpController.this.currentDevice.version))
						DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
				}
				if ((str3 != null) && (str3.length() >= 8)) {
					String str7 = str3.substring(0, 8).trim();
					DcpController.this.currentDevice.info = StreamUtil
							.buildBaseUrl(str3);
					String str8 = "^\\d+$";
					if (str7.matches(str8)) {
						DcpController.this.currentDevice.serial = str7;
					}
				}
				TextUtils.isEmpty(DcpController.this.currentDevice.serial);
				break;
			}
			case 3: {
				DcpMessage str = (DcpMessage) paramMessage.obj;
				String str1 = str.getParam("R");

				if ("1".equals(str1)) {
					String str6 = str.getParam("50");
					if (!TextUtils.isEmpty(str6)) {
						DcpController.this.currentDevice.httpPort = str
								.getParam("50");
					} else {
						DcpController.this.currentDevice.httpPort = "80";
					}
					String str7 = "51";
					String str8 = str.getParam(str7);
					if (!TextUtils.isEmpty(str8)) {
						str7 = "51";
						DcpController.this.currentDevice.httpsPort = str
								.getParam(str7);
					} else {
						str7 = "443";
						DcpController.this.currentDevice.httpsPort = str7;
					}
					if (str.getParam("23") != null) {
						DcpController.this.currentDevice.localAddress = str
								.getParam("23");
					}
					if ((!DcpController.this.currentDevice.registered)
							&& (this.autoRegister)) {
						DcpUtility localDcpUtility = DcpController.this.session;
						String str9 = "2";
						localDcpUtility.sendToDevice(
								DcpController.this.currentDevice, str9);
					}
				}
				break;
			}

			}
		}

	}

	private final class PinHandler extends Handler {
		private int state;
		private String pin;

		private PinHandler() {
			this.state = 0;
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			default:
				break;
			case 7: {
				boolean bool = "1".equals(((DcpMessage) paramMessage.obj)
						.getParam("R"));
				if (bool) {
					this.state = 0;
					DcpController.this.currentDevice.pin = this.pin;
					if ("".equals(DcpController.this.currentDevice.pin)) {
						DcpController.this.currentDevice.pinInvalid = true;
					} else {
						DcpController.this.currentDevice.pinInvalid = false;
					}
				} else {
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
				DcpMessage localMessage = (DcpMessage) paramMessage.obj;
				String str1 = localMessage.getParam("P");
				if (str1 != null) {
					String str2 = new String(
							CryptoUtil.rc4Transform(this.pin));
					if (str2.equals(str1)) {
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

	private final class RegistrationHandler extends Handler {
		private RegistrationHandler() {
		}

		@Override
		public final void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 2: {
				DcpMessage localMessage = (DcpMessage) paramMessage.obj;
				String str1 = localMessage.getParam("Y");
				String str2 = localMessage.getParam("P");
				String str3 = localMessage.getParam("U");
				String str4 = localMessage.getParam("G");
				String str5 = localMessage.getParam("R");
				if (str5 != null){
					int i = Integer.parseInt(str5);
					if (i==0)
						return;
				}
				int j;
				
				try {
					j = Integer.parseInt(str4);
				} catch (Exception localException2) {
					localException2.printStackTrace();
					String str14 = "DCPController";
					String str15 = "AccessSolsalixInfoHandler";
					String str16 = " parse register flag exception!! ";
					Logger.error(str14, str15, str16);
					j = 0;
				}
				if ((str4 != null) && (j == 1)) {
					DcpController.this.currentDevice.registered = true;
				} else {
					DcpController.this.currentDevice.registered = false;
				}
				if (str2 != null) {
					if (!TextUtils.isEmpty(str1)) {
						DcpController.this.currentDevice.message = str1;
				}
				else{
					DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
				}
					} else {
						DcpController.this.currentDevice.message = str1;
					}
				if (!TextUtils.isEmpty(str1)) {
					DcpController.this.currentDevice.message = str1;
				} 
				else{
					if (!"2.0"
							.equals(DcpController.this.currentDevice.version))
						DcpController.this.currentDevice.message = DcpController.this.currentDevice.pin;
				}
				if ((str3 != null) && (str3.length() >= 8)) {
					String str6 = str3.substring(0, 8).trim();
					DcpController.this.currentDevice.info = StreamUtil
							.buildBaseUrl(str3);
					String str7 = "^\\d+$";
					if (str6.matches(str7)) {
						DcpController.this.currentDevice.serial = str6;
					}
				}
				break;
			}
			}
		}
	}

	public enum DcpEventType {
		DCP_EVENT_DISCOVERY, DCP_EVENT_DISCOVERY_SUCCESS, 
		DCP_EVENT_BIND_TIMEOUT, DCP_EVENT_BIND_FAIL,
		DCP_EVENT_BIND_SUCCESS,
		DCP_EVENT_BIND_FORCE_RESTART_FINISH,
		DCP_EVENT_BIND_BEGIN_REGISTER, DCP_EVENT_BIND_OPENAPI_BEGIN,
		DCP_EVENT_BIND_OPENAPI_SUCCESS, DCP_EVENT_BIND_OPENAPI_FAIL,DCP_EVENT_BIND_RESET_REGISTER_FLAG;

	}
}
