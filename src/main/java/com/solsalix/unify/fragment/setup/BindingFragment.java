/*
 * Runs the last stage of adding a camera, from pushing Wi-Fi or time zone settings to the device,
 * through registering it with the account and configuring each newly listed device over a tunnel,
 * to returning to the home or device screen. Each asynchronous result from BLE, the device binder,
 * the open API or DateTimeController is turned into a message for BindingHandler, whose switch
 * picks the next step on the main thread and moves the progress ring. Shared fields such as
 * deviceInfos, deviceIndex, device and routerRequest carry state between the chained callbacks, so
 * the steps only work in the order those messages drive them.
 */
package com.solsalix.unify.fragment.setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarano.framework.camera.control.DateTimeController;
import com.drarano.framework.camera.control.DateTimeController.DateTimeListCallback;
import com.drarano.framework.camera.control.LightFrequencyController;
import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.ConnectionConfig.ProtocolMode;
import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SiteInformation;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec.CameraStatus;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.tunnel.TunnelManager.RelayInfo;
import com.drarano.framework.tunnel.TunnelManager.TunnelResult;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.CustomDialog.ClickListener;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.TunnelWorker.TunnelEvent;
import com.drarano.solsalix.TunnelWorker.TunnelConnType;
import com.drarano.solsalix.TunnelWorker.TunnelState;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.device.DeviceSession.Setting;
import com.drarano.omna.R;
import com.drarano.router.hnap.HnapClient;
import com.drarano.router.hnap.data.FOTARegistration;
import com.drarano.router.hnap.data.FirmwareAutoUpdate;
import com.drarano.router.hnap.data.FirmwareStatus;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.ble.BleController;
import com.solsalix.unify.ble.BleDevice;
import com.solsalix.unify.ble.BleDevice.BleAction;
import com.solsalix.unify.ble.ResultCallback;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.common.TimezoneUtil;
import com.solsalix.unify.fragment.camLiveView.common.TimezoneUtil.TimezoneEntry;
import com.solsalix.unify.fragment.setup.ADProtocolManager.BindCallback;
import com.solsalix.unify.fragment.setup.ADProtocolManager.RegisterCallback;
import com.solsalix.unify.fragment.setup.ADProtocolManager.SettingCallback;
import com.solsalix.unify.fragment.setup.ADProtocolManager.SignInCallback;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.util.DeviceUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import ui.custom.view.circle.CircularCountdownView;
import ui.custom.view.curve.CurveView;

/**
 * One object receives open API replies in onEvent, tunnel events in onTunnelEvent and BLE command
 * results in onResult. Each of them either posts a handler message or continues the per-device
 * chain.
 */
public final class BindingFragment extends BaseAddFragment implements EventListener2, TunnelListener, ResultCallback {
	/**
	 * Fraction of the progress ring currently shown, from 0 to 1. Both animateProgress and the
	 * timer tick it starts write this value.
	 */
	double progress;
    TextView stepText;
    CurveView curveView;
    CircularCountdownView progressView;
    /**
     * Read from the autofw argument and copied into the update, query and download switches of
     * each device configured in sendRouterRequest.
     */
    boolean autoFwUpdate;
    /**
     * Ceiling the progress timer climbs toward. Each step raises it before calling animateProgress
     * so the ring keeps moving while that step waits for its reply.
     */
    double targetProgress;
    OpenApiHelper openApiCtrl;
    BindingHandler handler;
    CameraType region;
    File firmwareFile;
    BleController bleController;
    SetupConfig wizardData;
    Timer progressTimer;
    /**
     * Device found during discovery. Only a DcpDevice leads to the HTTP time zone path in
     * onCreateView.
     */
    Object discoveredDevice;
    ADProtocolManager deviceBinder;
    CustomDialog bindFailDialog;
    CustomDialog updateErrorDialog;
    String modelName;
    String versionName;
    /**
     * True when the wizard label matches SetupConfig.bleMode. It selects the Wi-Fi-over-BLE chain
     * here and in several handler cases.
     */
    boolean isWifiSetup;
    LightFrequencyController.LightFrequencyCallback stateListener;
    
    public BindingFragment() {
    	// Allows exactly one repeat of syncTimeZone before TimeZoneCallback reports
    	// MSG_TIMEZONE_FAIL.
    	timeZoneRetry = true;
    	bleRetryCount = 0;
    	deviceIndex = 0;
    	scannedDevices = new ArrayList<DeviceEntry2>();
    	// Stays empty unless the DCP branch of onCreateView stores the entered PIN. connectDevice
    	// compares it with each cloud device record.
    	devicePincode = "";
    	
    	// Last link of the chain. The anti-flicker values are not read; the reply only schedules
    	// BIND_FINISH five seconds later, and that message leads to finishBinding.
    	stateListener = new LightFrequencyController.LightFrequencyCallback() {
			@Override
			public void onResult(Map<String, String> result) {
				if (handler != null) {
					handler.sendEmptyMessageDelayed(BIND_FINISH, 5000);
				}
			}
		};
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_binding;
    }
    
    /**
     * Starts the whole binding sequence as soon as the view exists; no button press is needed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates getLayoutId and sets rootView, which every findViewById below
        // reads.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Everything below runs inside one try, so an exception at any point, such as a missing
        // store entry or a null argument bundle, is only printed and the step sequence never
        // starts.
        try {
        	curveView = (CurveView)rootView.findViewById(R.id.curveView);
        	stepText = (TextView)rootView.findViewById(R.id.BindStepTextView);
        	initCurveView(curveView);
        	
        	progressView = (CircularCountdownView)rootView.findViewById(R.id.BindingProgessView);
        	progressView.setCircleBackgroundColor(Color.parseColor("#CACBCE"));
        	progressView.setProgressColor(getResources().getColor(R.color.dlink_orange));
        	
        	dataStore = getStore();
        	
        	RouteInfo accountData = DeviceHelper.loadUserData(getActivity(), dataStore);
        	
        	// The shared API helper is taken from the activity store, given the loaded account and
        	// set to report to onEvent, which later receives the 1007 and 1008 replies.
        	openApiCtrl = (OpenApiHelper)(dataStore.getObject("OpenApiCtrl"));
        	openApiCtrl.userData = accountData;
        	openApiCtrl.setEventListener(this);
        	
        	// Created before any step is started, because every callback below posts to it.
        	handler = new BindingHandler(this);
        	deviceBinder = ADProtocolManager.getInstance(getActivity());
        	bleController = BleController.getInstance(getActivity());
			
        	wizardData = (SetupConfig)getValue2("id_wizard_data");
			discoveredDevice = getValue2("id_discover_device");
        	region = wizardData.deviceType;
        	if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
        		isWifiSetup = true;
        	} else {
        		isWifiSetup = false;
        	}
        	
        	autoFwUpdate = getArguments().getBoolean("autofw");
        	
        	// BLE path. The SSID and security fields collected earlier are written to the device.
        	// The reply arrives in onResult as msgConnectWifi, and the chain continues through
        	// msgSetWifi and a Wi-Fi state poll.
        	if (isWifiSetup) {
        		setStepText(R.string.progress_setup_wifi);
            	targetProgress = 0.3;
            	animateProgress(0.05, true);
            	
            	// write wifi setting to bluetooth.
            	bleController.listener = this;
				HashMap wifiSetting = (HashMap)getValue2("id_ble_wifi_setting");
				String ssid = (String)wifiSetting.get("ssid");
				String mode = (String)wifiSetting.get("mode");
				String security = (String)wifiSetting.get("security");
				String encryption = (String)wifiSetting.get("encryption");
				// A missing key, as on a network without a password, is sent as an empty string
				// instead of null.
				Object keyObj = wifiSetting.get("key");
				String key = "";
				if (keyObj != null) {
					key = (String)keyObj;
				}
				bleController.setWiFiSetting(ssid, mode, security, encryption, key);
        	} else {
        		setStepText(R.string.progress_setting);
            	targetProgress = 0.3;
            	animateProgress(0.05, true);
        		
            	// Gateway setups and setups flagged for BLE binding write the account's POSIX time
            	// zone through the device binder. DCP devices instead get the phone's time zone
            	// over local HTTP through DateTimeController.
            	if (wizardData.label.equalsIgnoreCase(SetupConfig.gatewayMode) || (wizardData.flags & SetupConfig.FLAG_BLE_BIND) > 0) {
            		// set device timezone by POSIX code.
            		setPosixTimeZone();
            	} else if (discoveredDevice instanceof DcpDevice) {
            		DcpDevice device = (DcpDevice)discoveredDevice;
            		
            		// Local HTTP connection for DateTimeController, built from the discovered
            		// address and ports, with user admin and the entered PIN.
            		ConnectionConfig connectionInfo = new ConnectionConfig();
            		connectionInfo.username = "admin";
            		connectionInfo.host = device.localAddress;
            		
            		// Non-numeric port strings throw here. The error is printed, the ports keep
            		// their ConnectionConfig defaults and setup continues.
            		try {
            			connectionInfo.port = Integer.valueOf(device.httpPort);
                		connectionInfo.sslPort = Integer.valueOf(device.httpsPort);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
            		connectionInfo.password = (String)getValue2("id_pincode");
            		// Kept so that connectDevice can later pick the cloud record whose avatarUrl
            		// holds this same PIN.
            		devicePincode = connectionInfo.password;
            		connectionInfo.mode = ProtocolMode.HTTP;
            		
            		DateTimeController.getInstance().setConfig(connectionInfo);
            		DateTimeController.getInstance().model = region;
            		
            		// set device timezone by APP.
            		syncTimeZone();
                }
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return view;
    }
    
    private String devicePincode;
    /**
     * Binding step of the Wi-Fi path. With FLAG_BLE_BIND the device is bound by a signed message
     * written over BLE after a five-second wait. Otherwise bindDevice uses the setup method stored
     * in the binder.
     */
    protected void bindToSolsalix() {
		if ((wizardData.flags & SetupConfig.FLAG_BLE_BIND) > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A fresh 16-character salt per attempt goes both into the bind message and,
					// encoded separately, into the S= field.
					String salt = DeviceUtils.generateRandomString(16);
					String model = wizardData.selectedMode;
					String mac = null;
					// The BLE session may be gone after the five-second delay. Without it there is
					// no MAC and no channel, so the step fails at once without an error text.
					if (bleController.mBLEdevice == null) {
						handler.sendEmptyMessage(MSG_BIND_FAIL);
						return;
					}
					// Example: address AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and substring(8)
					// keeps EEFF, the last four hex digits.
					mac = bleController.mBLEdevice.device.getAddress().replace(":", "").substring(8);
					String pincode = (String)getValue2("id_pincode");
					RouteInfo ownerAccount = ((OpenApiHelper)(getValue2("OpenApiCtrl"))).userData;
					RouteInfo dlinkAccount = (RouteInfo)getValue2("AccountData");
					SiteInformation site = (SiteInformation)getValue2("id_site_info");
					
					// The register payload carries the owner ID and token, the site's dcd URL and
					// the account time zone. It is serialized to JSON and appears in the log only
					// masked.
					HashMap objects = new HashMap();
					objects.put("command", "register");
					objects.put("owner_id", ownerAccount.ownerId);
					objects.put("owner_token", ownerAccount.ownerToken);
					objects.put("dcd_url", site.dcdUrl);
					objects.put("time_zone", dlinkAccount.timezone);
					String daMessage = JsonConverter.toJson(objects).toString();
					
					Logger.info("Binding", "bindSolsalix", "model = " + model);
					Logger.info("Binding", "bindSolsalix", "mac = " + mac);
					Logger.info("Binding", "bindSolsalix", "pincode = ***");
					Logger.info("Binding", "bindSolsalix", "daMessage = ***");
					Logger.info("Binding", "bindSolsalix", "salt = " + salt);
					String bindString = DeviceUtils.buildBindMessage(model, mac, pincode, daMessage, salt);
					BleController controller = bleController;
					if (controller.mBLEdevice != null) {
						BleDevice bleDevice = controller.mBLEdevice;
						try {
							if (bleDevice.isConnected()) {
								// Both parts are URL-encoded so that semicolons or equals signs
								// inside them cannot break the M=...;S=... framing of the A303
								// write.
								String command = "M=" + URLEncoder.encode(bindString, "utf-8") + ";S="
										+ URLEncoder.encode(salt, "utf-8");
								// The success reply arrives in onResult as msgBind, which leads to
								// msgGetBindStatus and a bind status query.
								bleDevice.action = BleAction.BindSolsalix;
								bleDevice.writeCommand("A303", command);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 5000);
        } else {
        	bindDevice();
        }
	}
    
    /**
     * Registers the device with the account through the path that matches binder.setupMethod. The
     * RegisterCallback is stored on the binder before the branch, so it is in place on all three
     * paths. Its outcomes become BIND_DONE or MSG_BIND_FAIL.
     */
    protected void bindDevice() {
    	ADProtocolManager binder = deviceBinder;
    	RegisterCallback callback = binder.registerCallback = new RegisterCallback() {
			@Override
			public void onRegisterDone() {
				Logger.debug("Binding", "myOnBindDeviceListener", " onBindDeviceSuccess");
				handler.sendEmptyMessage(BIND_DONE);
			}

			@Override
			public void onRegisterError(ApiResponse result) {
				Logger.debug("Binding", "myOnBindDeviceListener", " onBindDeviceFail");
				
				if (result == null) {
					handler.sendEmptyMessage(MSG_BIND_FAIL);
				} else {
					int code = result.code;
					Logger.error("Binding", "bindDeviceFail", "error code = " + code + ", message = " + result.body);
					// Example: a reply with code 401 gives O09-401, because MSG_BIND_FAIL is 9 and
					// %02d pads it to two digits.
					String errorText = String.format(Locale.getDefault(), "O%02d-%d", MSG_BIND_FAIL, code);
					handler.sendMessage(Message.obtain(handler, MSG_BIND_FAIL, errorText));
				}
			}

			@Override
			public void onRegisterTimeout() {
				Logger.debug("Binding", "myOnBindDeviceListener", " onBindDeviceTimeout");
				String code = "timeout";
				// A timeout gives the text O09-timeout.
				String errorText = String.format(Locale.getDefault(), "O%02d-%s", MSG_BIND_FAIL, code);
				handler.sendMessage(Message.obtain(handler, MSG_BIND_FAIL, errorText));
			}
		};
		
		// BLE path. The shared BindDeviceController is created on first use. It is wired to the
		// binder's BLE listener, the API helper from the activity store and the current BLE
		// session before it asks the device for its info.
		if (binder.setupMethod == ADProtocolManager.SetupMethod.BLE) {
			Context context = binder.context;
			if (BindDeviceController.instance == null) {
				BindDeviceController.instance = new BindDeviceController(context);
			}
			BindDeviceController controller = BindDeviceController.instance;
			controller.callback = binder.new BleBindListener();
			// The controller's context must be a BaseActivity; any other context type throws
			// ClassCastException here.
			ActivityHost host = ((BaseActivity)controller.context).store;
			if (host != null) {
				controller.openApiClient = (OpenApiHelper)host.getObject("OpenApiCtrl");
			}
			controller.bleManager = BleController.getInstance(controller.context);
			controller.bleManager.listener = controller;
			controller.bleSession = controller.bleManager.mBLEdevice;
			// Without a BLE session the controller is finished at once with code 3 and no result.
			if (controller.bleSession == null) {
				controller.finishBinding(3, null);
			} else {
				Logger.debug("BindBLEDeviceController", "bindDeviceToAccount", " getSolsalixInfo");
				controller.retryCount = 0;
				controller.bleManager.getSolsalixInfo();
			}
		} else if (binder.setupMethod == ADProtocolManager.SetupMethod.DCP) {
			// DCP path. The current DCP device gets the entered PIN. A message with what 3 is then
			// posted to the controller's own handler, which starts that controller's sequence.
			Context context = binder.context;
			if (BindingController.instance == null) {
				BindingController.instance = new BindingController(context);
			}
			BindingController controller = BindingController.instance;
			DcpDevice device = binder.dcpController.currentDevice;
			if (device != null) {
				device.pin = (String)binder.dataStore.getObject("id_pincode");
			}
			controller.device = device;
			controller.callback = binder.new DcpBindListener();
			ActivityHost host = ((BaseActivity)controller.context).store;
			if (host != null) {
				controller.openApi = (OpenApiHelper)host.getObject("OpenApiCtrl");
			}
			if (controller.device == null) {
				controller.finishBinding(3, null);
			} else {
				Logger.debug("BindDeviceController", "bindDeviceToAccount", " forceRestartDevice");
				controller.dcpController = DcpController.getInstance(controller.context);
				controller.dcpController.currentDevice = controller.device;
				controller.handler.sendMessage(controller.handler.obtainMessage(3, null));
			}
		} else if (binder.setupMethod == ADProtocolManager.SetupMethod.MDNS) {
			// MDNS path. The register request is sent directly with the callback built above.
			binder.sendRegister(callback);
		}
	}
    
    /**
     * Register request used once the device is reachable after Wi-Fi setup. Its error texts start
     * with A rather than O, which keeps them apart from those of bindDevice.
     */
    protected void bindDeviceAfterWifi() {
    	deviceBinder.sendRegister(new RegisterCallback() {
			@Override
			public void onRegisterDone() {
				Logger.debug("Binding", "myOnBindDeviceListener", " onBindDeviceSuccess");
				handler.sendEmptyMessage(BIND_DONE);
			}

			@Override
			public void onRegisterError(ApiResponse result) {
				Logger.debug("Binding", "myOnBindDeviceListener", " onBindDeviceFail");
				String errorText;
				if (result == null) {
					handler.sendEmptyMessage(MSG_BIND_FAIL);
				} else {
					int code = result.code;
					if (code == -1) {
						// A code of -1 reports the reply body instead, upper-cased by %S. For
						// example, a body of refused gives A09-REFUSED.
						errorText = String.format(Locale.getDefault(), "A%02d-%S", MSG_BIND_FAIL, result.body);
					} else {
						errorText = String.format(Locale.getDefault(), "A%02d-%d", MSG_BIND_FAIL, code);
					}
					handler.sendMessage(Message.obtain(handler, MSG_BIND_FAIL, errorText));
				}
			}
			
			@Override
			public void onRegisterTimeout() {
				Logger.debug("Binding", "myOnBindDeviceListener", " onBindDeviceTimeout");
				// Unlike bindDevice, a timeout here posts the failure without an error text.
				handler.sendEmptyMessage(MSG_BIND_FAIL);
			}
		});
    }
    
    /**
     * The first failure shows a dialog. Tapping OK goes back and sets id_binding_retry, so any
     * later failure skips the dialog and opens AddFailedResetFragment instead.
     */
    public void showBindFailure(Object errorObj) {
    	if (getValue2("id_binding_retry") == null) {
    		String title = getString(R.string.pop_title_binding_failed);
    		String message = getString(R.string.pop_msg_try_again);
    		String btn = getString(R.string.pop_btn_ok);
    		
    		// Add error code.
    		if (errorObj != null && errorObj instanceof String) {
    			String error = (String)errorObj;
    			message += "(" + error + ")";
    		}
    		
    		bindFailDialog = ((BaseDialogActivity)getActivity()).createAlertDialog(title, message, btn, "", true, false, new ClickListener() {
				@Override
				public void onViewClick(View view) {
					if (view.getId() == R.id.buttonTop) {
						bindFailDialog.dismiss();
						goBack();
						try {
							putValue("id_binding_retry", true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onItemClick2(AdapterView<?> parent, int position) {
				}
			});
			bindFailDialog.show();
			// A value of -1 leaves the progress unchanged and only stops the ring's timer.
			animateProgress(-1, false);
		} else {
			animateProgress(-1, false);
			addFragment(new AddFailedResetFragment(), "FailedReset", R.anim.slide_right_in,
					R.anim.slide_right_out, R.anim.slide_right_back_in,
					R.anim.slide_right_back_out);
		}
    }
    
    public void setStepText(int id) {
    	stepText.setText(getString(id));
	}

    /**
     * Holds the fragment weakly so that queued messages do not keep a destroyed fragment alive.
     * Once the fragment is collected, incoming messages are dropped.
     */
    final static class BindingHandler extends Handler {
    	private final WeakReference<BindingFragment> parentRef;
		
		public BindingHandler(BindingFragment fragment) {
			this.parentRef = new WeakReference<BindingFragment>(fragment);
		}
		
		@Override
        public void handleMessage(Message msg) {
			final BindingFragment fragment = parentRef.get();
			
            if (fragment != null) {
				try {
					// Each case is one step transition. An exception inside any step is printed,
					// and the chain then stops at that step.
					switch(msg.what) {
	            	// This starts the Wi-Fi state poll over BLE with a fresh retry budget for
	            	// GetSolsalixInfo.
	            	case msgSetWifi:
	            		if (fragment.isWifiSetup) {
	    					fragment.bleRetryCount = 0;
	    					fragment.startBleScan();
	            		}
	            		break ;
	            	// Reached after the time zone step. Wi-Fi setups register through
	            	// bindDeviceAfterWifi. Gateway and BLE-bind setups bind now. Remaining setups
	            	// pass through MSG_SETTING_PASSWORD, which binds.
	            	case MSG_SETTING_DEVICE:
	            		if (fragment.isWifiSetup) {
	            			fragment.bindDeviceAfterWifi();
	            		} else {
	            			if (fragment.wizardData.label.equalsIgnoreCase(SetupConfig.gatewayMode) ||
	            					(fragment.wizardData.flags & SetupConfig.FLAG_BLE_BIND) > 0) {
	            				fragment.setStepText(R.string.progress_binding);
	                			fragment.targetProgress = 0.9;
	                			fragment.animateProgress(0.5, true);
	                			fragment.bindDevice();
	            			} else {
	            				fragment.targetProgress = 0.5;
	                			fragment.animateProgress(0.3, true);
	                			fragment.handler.sendEmptyMessage(MSG_SETTING_PASSWORD);
	            			}
	            		}
	            		break ;
	            	case MSG_WIFI_FAIL:
	            		Logger.error("Binding", "MSG_WIFI_FAIL", "");
	            		fragment.showBindFailure(msg.obj);
	            		break;
	            	// Wi-Fi join confirmed. Wi-Fi setups jump to MSG_SETTING_PASSWORD, which runs
	            	// bindToSolsalix; other setups ignore this message.
	            	case MSG_WIFI_CONNECT:
	            		if (fragment.isWifiSetup) {
	            			fragment.setStepText(R.string.progress_setting);
	            			fragment.targetProgress = 0.5;
	            			fragment.animateProgress(0.3, true);
	            			fragment.handler.sendEmptyMessage(MSG_SETTING_PASSWORD);
	            		}
	            		break;
	            	case MSG_TIMEZONE_FAIL:
	            		Logger.error("Binding", "MSG_TIMEZONE_FAIL", "");
	            		fragment.showBindFailure(msg.obj);
	            		break;
	            	case MSG_SETTING_PASSWORD:
	            		if (fragment.isWifiSetup) {
		            		fragment.setStepText(R.string.progress_binding);
	            			fragment.targetProgress = 0.8;
	            			fragment.animateProgress(0.5, true);
		            		fragment.bindToSolsalix();
	            		} else {
	            			fragment.setStepText(R.string.progress_binding);
	            			fragment.targetProgress = 0.9;
	            			fragment.animateProgress(0.5, true);
	            			fragment.bindDevice();
	            		}
	            		break;
	            	case MSG_PASSWORD_FAIL:
	            		Logger.error("Binding", "MSG_PASSWORD_FAIL", "");
	            		fragment.showBindFailure(msg.obj);
	            		break;
	            	// Binding succeeded on whichever path was used. Requests the account's device
	            	// list with tag 1007, which is answered in onEvent.
	            	case BIND_DONE:
	            		fragment.openApiCtrl.getDeviceList(Integer.valueOf(1007));
	            		break;
	            	case MSG_BIND_FAIL:
	            		Logger.error("Binding", "MSG_BIND_FAIL", "");
	            		fragment.showBindFailure(msg.obj);
	            		break;
	            	// routerRequest was last built by sendRouterRequest for the last device
	            	// reached, so the anti-flicker read goes to that device.
	            	case MSG_SETTING_DONE:
	            		LightFrequencyController.getInstance().setConfig(fragment.routerRequest);
	            		LightFrequencyController.getInstance().getAntiFlicker(fragment.stateListener);
	            		break;
	            	case MSG_SETTING_FAIL:
	            		Logger.error("Binding", "MSG_SETTING_FAIL", "");
	            		// The payload must be the ApiResponse posted by applyDeviceSettings. For
	            		// example, code 500 gives O11-500.
	            		ApiResponse apiRes = (ApiResponse)msg.obj;
	            		String errorCode = String.format(Locale.getDefault(), "O%02d-%d", MSG_SETTING_FAIL, apiRes.code);
	            		fragment.showUpdateError(errorCode);
	            		break;
	            	// The device reported its IP over BLE. A secure WebSocket is opened to it on
	            	// SetupConfig.daPort and signed in with the PIN. Sign-in success posts
	            	// msgDaConnected; failure posts A09-connect.
	            	case msgAPConnected:
	            		fragment.setStepText(R.string.progress_binding);
	            		fragment.targetProgress = 0.9;
	            		fragment.animateProgress(0.8, true);
	            		// The bind socket uses the IP address reported over BLE, so this needs
	            		// bleController.mBLEdevice still set.
	            		String address = "wss://" + fragment.bleController.mBLEdevice.ipAddress + ":" + SetupConfig.daPort() + "/SwitchCamera";
	            		String pincode = (String)fragment.getValue2("id_pincode");
	            		fragment.deviceBinder.connectDa(address, pincode, new SignInCallback() {
							
							@Override
							public void onSignInDone() {
								fragment.handler.sendEmptyMessage(msgDaConnected);
							}
							
							@Override
							public void onSignInError(String message) {
								Logger.error("Binding", "connectDaFail", message);
								String code = "connect";
								String errorText = String.format(Locale.getDefault(), "A%02d-%s", MSG_BIND_FAIL, code);
			            		fragment.handler.sendMessage(Message.obtain(fragment.handler, MSG_BIND_FAIL, errorText));
							}
						});
	            		break;
	            	// Wi-Fi setups now write the POSIX time zone, which leads back to
	            	// MSG_SETTING_DEVICE and then to bindDeviceAfterWifi. Other setups register
	            	// directly.
	            	case msgDaConnected:
	            		if (fragment.isWifiSetup) {
	            			fragment.setPosixTimeZone();
	            		} else {
	            			fragment.bindDeviceAfterWifi();
	            		}
	            		break;
	            	// Reached from msgBind after the BLE bind command. The status reply comes back
	            	// as msgBindStatusOk, which maps to BIND_DONE, or as a GetBindStatus failure.
	            	case msgGetBindStatus:
	            		fragment.setStepText(R.string.progress_binding);
            			fragment.targetProgress = 0.9;
            			fragment.animateProgress(0.8, true);
	            		fragment.bleController.getBindStatus(true);
	            		break;
	            	// Fills the ring completely and leaves the screen.
	            	case BIND_FINISH:
	            		fragment.targetProgress = 1;
	        			fragment.animateProgress(1, false);
	            		fragment.finishBinding();
	            		break;
	            	}
				} catch (Exception e) {
					e.printStackTrace();
				}
	            
                // Runs only while the fragment is still reachable.
                super.handleMessage(msg);
            }
        }
    }
    
    /**
     * Unlike showBindFailure, OK here still completes setup through finishBinding. Each caller
     * runs only after BIND_DONE, when the device is already bound.
     */
    protected void showUpdateError(String message) {
		String title = getString(R.string.pop_title_binding_failed);
		String content = getString(R.string.update_device_error) + " (" + message + ")";
		String btn = getString(R.string.pop_btn_ok);
		updateErrorDialog = ((BaseDialogActivity)getActivity()).createAlertDialog(title, content, btn, "", true, false, new ClickListener() {
			@Override
			public void onViewClick(View view) {
				if (view.getId() == R.id.buttonTop) {
					updateErrorDialog.dismiss();
					try {
						finishBinding();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onItemClick2(AdapterView<?> parent, int position) {
			}
		});
		updateErrorDialog.show();
    }
    /**
     * Clears the BLE session for Wi-Fi setups and merges the setup's device info into the local
     * cache. It then refreshes the main activity's list and pops back to the device bubble if
     * setup started from a device page, or to the home screen otherwise.
     */
    public void finishBinding() {
		// release bluetooth device
    	if (isWifiSetup) {
			bleController.mBLEdevice = null;
		}
    	
    	// The flag is optional. When it is absent, setup is treated as started elsewhere and
    	// returns home.
    	Object value = getValue2("id_setup_from_device_page");
    	boolean fromDevice = false;
    	if (value != null) {
    		fromDevice = (Boolean)(value);
    	}
    	
    	// add device to local cache.
    	ArrayList deviceInfos = (ArrayList)getValue2("DeviceInfoFragment");
    	DeviceUtils.syncDeviceList(getStore(), deviceInfos);
    	
    	// refresh device list.
    	((MainActivity)getActivity()).refreshDevices();
    	
    	if (fromDevice) {
    		popBackStackTo("DeviceFragmentBubble");
		} else {
			popBackStackTo("MainHome");
		}
	}
    
    boolean timeZoneRetry;
	/**
	 * Sends the matched zone's index and IANA name to the camera. If no entry matches, nothing is
	 * sent and no step message follows.
	 */
	public void syncTimeZone() {
    	TimezoneEntry timezoneEntry = findTimeZoneEntry();
		if (timezoneEntry != null) {
		    Logger.debug("Binding", "setTimeZone", " DateTimeController setCameraDatetime");
		    DateTimeController.getInstance().setDateTime(String.valueOf(timezoneEntry.index), timezoneEntry.iana, new TimeZoneCallback());
		}
    }
	
	/**
	 * Writes the account's time zone string as a single setting with uid 0 and type 272 through
	 * the device binder. Success waits three seconds before MSG_SETTING_DEVICE. Failure gives a
	 * text such as A04-500.
	 */
	public void setPosixTimeZone() {
		RouteInfo dlinkAccount = (RouteInfo)getValue2("AccountData");
		ArrayList<Setting> setting = new ArrayList<Setting>();
		
		Setting map = new Setting();
		map.metadata = new HashMap();
		map.uid = 0;
		map.type = 272;
		map.metadata.put("value", dlinkAccount.timezone);
		setting.add(map);
		
		deviceBinder.applySettings(setting, new SettingCallback() {
			@Override
			public void onSettingDone() {
				handler.sendEmptyMessageDelayed(MSG_SETTING_DEVICE, 3000);
			}

			@Override
			public void onSettingError(int code) {
				String errorText = String.format(Locale.getDefault(), "A%02d-%d", MSG_TIMEZONE_FAIL, code);
        		handler.sendMessage(Message.obtain(handler, MSG_TIMEZONE_FAIL, errorText));
			}
		}, false);
		
		Logger.debug("Binding", "setPOSIXTimeZone", "timezone = " + dlinkAccount.timezone);
	}
    
    /**
     * Finds the camera time zone entry for the phone's default zone. It first matches by zone ID
     * or city name, then falls back to a GMT offset tag.
     */
    private TimezoneEntry findTimeZoneEntry() {
        CameraType region = this.region;
        if (region != CameraType.ALPHA) {
        	region = CameraType.APPRO;
        }
        
        TimeZone tz = TimeZone.getDefault();
        int tzOffset = tz.getRawOffset();

        // Integer division truncates toward zero, so both parts carry the offset's sign. For
        // example, +5:30 gives 5 and 30, -3:30 gives -3 and -30, and -0:30 gives 0 and -30.
        int diffHours = tzOffset / (1000 * 60) / 60;
        int remainer = (tzOffset / (1000 * 60)) % 60;
        
        String timezoneID = tz.getID();
        
        // Keeps everything after the first slash, so America/New_York becomes New_York and then
        // the city New York. An ID without a slash stays whole.
        int pos = timezoneID.indexOf("/");
        if (pos >= 0) {
            timezoneID = timezoneID.substring(pos+1);
        }
        
        String cityName = timezoneID.replace("_", " ");
        
        String gmtTag = "";
        if (diffHours < 0) {
            gmtTag = String.format("GMT-%02d:%02d", -diffHours, -remainer);
        } else {
            // A zero hour with negative minutes still needs a minus sign, so -0:30 gives GMT-00:30
            // rather than GMT+00:-30.
            if (remainer < 0) {
                gmtTag = String.format("GMT-%02d:%02d", -diffHours, -remainer);
            } else {
                gmtTag = String.format("GMT+%02d:%02d", diffHours, remainer);
            }
        }
        
        try {
            // Name matches win over offset matches. This resolves zones that share an offset by
            // city whenever the list holds that city.
            List<TimezoneEntry> entries = TimezoneUtil.parseTimezoneList(getActivity(), CameraType.ALPHA);
            if (entries != null) {
                for (TimezoneEntry e : entries) {
                    if (e.iana.contains(timezoneID) || e.name.contains(cityName)) {
                        return e;
                    }
                }

                for (TimezoneEntry e : entries) {
                    if (e.timezone.equalsIgnoreCase(gmtTag)) {
                        return e;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Binding", "getTimeZoneList", "parser Timezone index fail");
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Any non-empty list counts as success. The first null or empty reply triggers one repeat of
     * syncTimeZone. The second reports MSG_TIMEZONE_FAIL without an error text.
     */
    final class TimeZoneCallback implements DateTimeListCallback {
        @Override
        public void onList(List<String> result) {
            Message msg = new Message();
            msg.obj = result;
            
            boolean success = false;
            if (result != null && result.size() > 0) {
                success = true;
            }
            
            if (success) {
                Logger.debug("Binding", "setTimeZone", "success");
                handler.sendEmptyMessage(MSG_SETTING_DEVICE);
            } else {
            	if (timeZoneRetry) {
            		Logger.debug("Binding", "setTimeZone", "retry");
            		timeZoneRetry = false;
            		syncTimeZone();
            	} else {
            		Logger.debug("Binding", "setTimeZone", " fail");
            		handler.sendEmptyMessage(MSG_TIMEZONE_FAIL);
            	}
            }
        }
    }
	
    /**
     * Collects each new device from the 1007 reply. buildDevice later looks up the matching entry
     * for each cloud record.
     */
    ArrayList<DeviceEntry2> scannedDevices;
    /**
     * Index into deviceInfos of the device being configured. tryNextDevice advances it and resets
     * it to 0 after the last entry.
     */
    int deviceIndex;
    ArrayList<SyncRequest> deviceInfos;
    SyncRequest deviceInfo;
    /**
     * A negative value keeps the current progress. With animate, a timer adds 0.02 each second
     * until the next step would reach targetProgress. For example, from 0.05 toward 0.3 it climbs
     * 0.07, 0.09 and so on, stopping near 0.29 after about twelve ticks. Without animate the timer
     * is only cancelled.
     */
    public void animateProgress(double value, boolean animate) {
    	if (value >= 0) {
    		progress = value;
    	}
		if (animate) {
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			
			// The earlier timer is cancelled first so two timers never add at once. A daemon timer
			// does not keep the process alive.
			progressTimer = new Timer(true);
	        progressTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (progress + 0.02 < targetProgress) {
						progress += 0.02;
					} else {
						progressTimer.cancel();
					}
		            
					// TimerTask runs on the timer thread, so the view update is posted to the
					// handler's main looper.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressView.setProgress(progress);
						}
					});
				}
			}, 0, 1000);
		} else {
			if (progressTimer != null) {
				progressTimer.cancel();
			}
		}
		progressView.setProgress(progress);
	}
    
	/**
	 * Dispatches open API replies by the tag passed with each request, which comes back in
	 * errorCode: 1007 for the device list and 1008 for device details.
	 */
	@Override
	public void onEvent(int type, Object result) {
		ApiResponse resultResp = (ApiResponse)result;
		
		if (resultResp.errorCode.intValue() == 1007) {
			if (resultResp.code.intValue() == 200) {
				ArrayList<DeviceEntry2> filterList;
				filterList = DeviceHelper.filterSupportedDevices((ArrayList) resultResp.data);
				ArrayList<DeviceEntry2> deviceList = (ArrayList<DeviceEntry2>) getStore().getObject("DeviceList");
				// devices present in the new list but not in the cached one
				Set<DeviceEntry2> newDevices = new HashSet<DeviceEntry2>();
				newDevices.addAll(filterList);
				newDevices.addAll(deviceList);
				newDevices.removeAll(deviceList);
				Log.d("Binding", "Dana get bing device = " + newDevices.size());
				// Contact serves as a carrier here. email holds the MAC, phone the model and name
				// the device number for the getDeviceInfo request.
				List<Contact> contactList = new ArrayList<Contact>();
				for (DeviceEntry2 device : newDevices) {
					scannedDevices.add(device);
					Contact contact = new Contact();
					contact.email = device.mac;
					contact.phone = device.model;
					contact.name = device.solsalixNo;
					contactList.add(contact);
					Logger.info("Binding", "onOpenApiRcv", "device_model=" + 
							 device.model + " device_name=" +
							 device.name + " mac=" + device.mac +
							 " mydlinkno=" + device.solsalixNo);
				}
				openApiCtrl.getDeviceInfo(contactList, Integer.valueOf(1008));
			} else {
				showUpdateError(resultResp.body);
			}
		} else if (resultResp.errorCode.intValue() == 1008) {
			if (resultResp.code.intValue() == 200) {
				deviceInfos = (ArrayList<SyncRequest>)resultResp.data;
				if (deviceInfos.size() > 0) {
					// Starts the per-device chain at deviceIndex, which is 0 on a first pass. Each
					// device's path ends in tryNextDevice.
					connectDevice(deviceIndex);
					targetProgress = 0.98;
					animateProgress(0.8, true);
				} else {
					showUpdateError(resultResp.body);
				}
			} else {
				showUpdateError(resultResp.body);
			}
		}
	}
	
	DeviceInfo device;
	TunnelManager tunnelCtrl;
	/**
	 * Only a record whose avatarUrl equals the stored PIN is configured; any other record is
	 * skipped. An existing tunnel is reused with its relay ports and connection type. An enabled
	 * device without a tunnel gets a new one, and the chain continues in onTunnelEvent.
	 */
	private void connectDevice(int index) {
		deviceInfo = deviceInfos.get(index);
		Log.e("Binding", "createTunnel mDevicePassword:*** deviceInfo:***");
		if (!devicePincode.equals(deviceInfo.avatarUrl)) {
			tryNextDevice();
		} else {
			device = buildDevice();
			tunnelCtrl = (TunnelManager)(getStore().getObject("id_tunnel_ctrl"));
			if (tunnelCtrl != null) {
				tunnelCtrl.addListener(this);
			
				if (tunnelCtrl.getTunnel(Integer.valueOf(device.tunnelId)) != null) {
					RelayInfo info = tunnelCtrl.getRelay(Integer.valueOf(device.tunnelId));
					if (info != null) {
						Logger.info("Binding", "TunnelMgr", "tunnel found!");
						device.setHost(info.ip);
						device.localPort = info.getPort(1);
						device.retryCount = info.getPort(2);
						device.errorCode = info.getSecondPort(1);
						device.serviceFlags = info.serviceFlags;

						// LOCAL and REMOTE map directly; any other state is treated as a relay
						// connection.
						TunnelState connectState = info.getState();
						if (connectState == TunnelState.LOCAL) {
							device.connType = TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
						} else if (connectState == TunnelState.REMOTE){
							device.connType = TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
						} else {
							device.connType = TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
						}
						sendRouterRequest();
					}
				} else if (deviceInfo.enabled) {
					ServerConfig copyToDeviceModel = CameraUtils.copyToDeviceModel(buildDevice());
					tunnelCtrl.startTunnel(copyToDeviceModel);
				}
			}
		}
	}
	
	/**
	 * Called at the end of each per-device outcome, so the chain moves on to the next record.
	 */
	protected void tryNextDevice() {
		deviceIndex = deviceIndex + 1;
		// After the last entry the index resets to 0 and only the last entry's tunnel is removed.
		// Device settings are then applied 3 s later through applyDeviceSettings.
		if (deviceIndex < deviceInfos.size()) {
			connectDevice(deviceIndex);
		} else {
			try {
				if (tunnelCtrl != null) {
					tunnelCtrl.removeTunnel(Integer.valueOf(deviceInfo.userId));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			deviceIndex = 0;
			// Stop bluetooth after a BLE setup.
			if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode) && bleController != null) {
				bleController.disconnect();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					applyDeviceSettings();
				}
			}, 3000);
		}
	}
	
	/**
	 * Merges the scanned list entry with the current cloud record into a DeviceInfo, then resolves
	 * its type and feature state. An exception leaves null or a partly filled object.
	 */
	private DeviceInfo buildDevice() {
		DeviceInfo info = null;
		try {
			info = DeviceHelper.toDeviceInfo(scannedDevices, deviceInfo);
			info = DeviceHelper.resolveDeviceType(info);
			info.state = DeviceHelper.applyFeatureFlags(deviceInfo.codes, info.state);
			// the cloud record's enabled flag is the online state that onTunnelEvent checks
			info.cameraStatus = deviceInfo.enabled ? CameraStatus.NORMAL : CameraStatus.OFFLINE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Ignores events for other tunnels. Success on an online device refreshes the host and ports
	 * from the relay and starts the router chain. The stopped, started and failed states all skip
	 * to the next device; other states are ignored.
	 */
	@Override
	public void onTunnelEvent(int tunnelId, Object result) {
		try {
			if (tunnelId == device.tunnelId) {
				TunnelResult tunnelResult = (TunnelResult)result;
				if (tunnelResult != null) {
					int state = tunnelResult.state;
					if (state == TunnelEvent.STATE_SUCCEEDED) {
						device.serviceFlags = tunnelResult.device.protocol;
						
						if (device.cameraStatus == CameraStatus.NORMAL) {
							device.connType = tunnelResult.connType;
							RelayInfo value = tunnelCtrl.getRelay(Integer.valueOf(device.tunnelId));
							if (value != null) {
								Logger.info("Binding", "onEventRcv", "ip " + value.ip);
								Logger.info("Binding", "onEventRcv", "port=" + 
									value.getPort(1) +	" port=" + value.getPort(2) + " port=" + value.getSecondPort(1));
								device.setHost(value.ip);
								device.localPort = value.getPort(1);
								device.retryCount = value.getPort(2);
								device.errorCode = value.getSecondPort(1);

								sendRouterRequest();
							}
						}
						// the router chain moves on to the next device when it ends
						return;
					} else if (state == TunnelEvent.STATE_STOPPED) {
						Logger.info("Binding", "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + tunnelId);
						tryNextDevice();
						return;
					} else if (state == TunnelEvent.STATE_STARTED) {
						Logger.info("Binding", "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + tunnelId);
						tryNextDevice();
						return;
					} else if (state != TunnelEvent.STATE_FAILED) {
						return;
					}
					Logger.info("Binding", "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + tunnelId);
					tryNextDevice();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	ConnectionConfig routerRequest;
	/**
	 * Builds routerRequest for the current device, then chains HNAP calls: firmware status, FOTA
	 * registration, and firmware auto-update get and set. Every reply branch ends in
	 * tryNextDevice, so a failure only drops the rest of that device's chain.
	 */
	private void sendRouterRequest() {
		routerRequest = new ConnectionConfig();
		// The tunnel ID is the request path and later also the CID key of the device mapping.
		routerRequest.path = String.valueOf(device.tunnelId);
		if (device.secure) {
			routerRequest.host = device.getSecureHost();
			routerRequest.port = device.getSecurePort();
			routerRequest.sslPort = device.retryCount;
			routerRequest.username = "admin";
			routerRequest.password = device.getPassword();
			routerRequest.mode = ProtocolMode.HTTP;
		} else {
			boolean isHttp = false;
			if (device.connType == TunnelConnType.TUNNEL_CONN_TYPE_LOCAL
					|| device.connType == TunnelConnType.TUNNEL_CONN_TYPE_REMOTE) {
				// Plain HTTP is used only for direct local or remote connections whose service
				// flags have the bit with value 2 set. Relayed connections use HTTPS.
				if ((device.serviceFlags & 2) != 0) {
					isHttp = true;
				}
			}
			routerRequest.host = device.getHost();
			routerRequest.port = device.getPort();
			routerRequest.sslPort = device.retryCount;
			routerRequest.username = "admin";
			routerRequest.password = device.getPassword();
			if (isHttp) {
				routerRequest.mode = ProtocolMode.HTTP;
			} else {
				routerRequest.mode = ProtocolMode.HTTPS;
			}
		}
		HnapClient.getFirmwareStatus(routerRequest, new HnapClient.ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				FirmwareStatus status;
				status = (FirmwareStatus)result;
				// Current and latest firmware versions are kept in the record's region and comment
				// fields.
				deviceInfo.region = status.CurrentFWVersion;
				deviceInfo.comment = status.LatestFWVersion;
				
				// If DeviceUtils.isVersionAtLeast rejects this pair, FOTA and auto-update are
				// skipped and the chain moves on.
				if (DeviceUtils.isVersionAtLeast("1.04", deviceInfo.region)) {
					HnapClient.getFotaRegistration(routerRequest, new HnapClient.ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							FOTARegistration register = (FOTARegistration)result;
							String DID = register.DID;
							String CID = routerRequest.path;
							// Stores the pairing of tunnel ID to DID through GcmListener.
							GcmListener.putDeviceMapping(getActivity(), CID, DID);
							Log.d("Binding", "Dana getHAPdid Success");
							HnapClient.getFirmwareAutoUpdate(routerRequest, new HnapClient.ResultCallback() {
								@Override
								public void onSuccess(Object result) {
									Log.d("Binding", "getFWAutoUpdate Success");
									FirmwareAutoUpdate autoUpdate = (FirmwareAutoUpdate)result;
							        // All auto-update switches follow the user's autofw choice.
							        autoUpdate.AutoUpdate = autoFwUpdate;
							        autoUpdate.AutoQuery = autoFwUpdate;
							        autoUpdate.AutoUpdate = autoFwUpdate;
							        autoUpdate.AutoDownload = autoFwUpdate;
							        HnapClient.setFirmwareAutoUpdate(routerRequest, autoUpdate, new HnapClient.ResultCallback() {
										
										@Override
										public void onSuccess(Object result) {
											Log.d("Binding", "setFWAutoUpdate Success");
											tryNextDevice();
										}
										
										@Override
										public void onFailure(String message) {
											Log.d("Binding", "setFWAutoUpdate Fail = " + message);
											tryNextDevice();
										}
									});
								}
								
								@Override
								public void onFailure(String message) {
									Log.d("Binding", "getFwAutoUpdate Fail");
									tryNextDevice();
								}
							});
						}
						
						@Override
						public void onFailure(String message) {
							Log.d("Binding", "Dana getHNAPdid Fail = " + message);
							// A failed DID lookup only skips the mapping; auto-update is still
							// configured the same way.
							HnapClient.getFirmwareAutoUpdate(routerRequest, new HnapClient.ResultCallback() {
								@Override
								public void onSuccess(Object result) {
									Log.d("Binding", "getFWAutoUpdate Success");
									FirmwareAutoUpdate autoUpdate = (FirmwareAutoUpdate)result;
							        autoUpdate.AutoUpdate = autoFwUpdate;
							        autoUpdate.AutoQuery = autoFwUpdate;
							        autoUpdate.AutoUpdate = autoFwUpdate;
							        autoUpdate.AutoDownload = autoFwUpdate;
							        HnapClient.setFirmwareAutoUpdate(routerRequest, autoUpdate, new HnapClient.ResultCallback() {
										
										@Override
										public void onSuccess(Object result) {
											Log.d("Binding", "setFWAutoUpdate Success");
											tryNextDevice();
										}
										
										@Override
										public void onFailure(String message) {
											Log.d("Binding", "setFWAutoUpdate Fail = " + message);
											tryNextDevice();
										}
									});
								}
								
								@Override
								public void onFailure(String message) {
									Log.d("Binding", "getFwAutoUpdate Fail");
									tryNextDevice();
								}
							});
						}
					});
				} else {
					tryNextDevice();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				Log.e("Binding", "get device fw fail : " + errorMsg);
				tryNextDevice();
			}
		});
	}
	
	/**
	 * Final settings push, run three seconds after the last device. The device ID and address
	 * depend on the setup method: BLE uses the session ID and the colon-free MAC, while DCP and
	 * MDNS use the device ID for both. The result returns through bindCallback as MSG_SETTING_DONE
	 * or MSG_SETTING_FAIL.
	 */
	public void applyDeviceSettings() {
		ADProtocolManager binder = deviceBinder;
		String address = "";
		// Clears the per-run state on the shared binder before a new request is sent.
		binder.uploadDone = false;
		
		if (binder.setupMethod == ADProtocolManager.SetupMethod.BLE) {
			binder.deviceId = binder.bleController.mBLEdevice.solsalixSessionId;
			address = binder.bleController.mBLEdevice.device.getAddress().replace(":", "");
        } else if (binder.setupMethod == ADProtocolManager.SetupMethod.DCP) {
        	binder.deviceId = binder.dcpController.currentDevice.serial;
        	address = binder.deviceId;
        } else if (binder.setupMethod == ADProtocolManager.SetupMethod.MDNS) {
        	binder.deviceId = binder.lastMdnsPacket.deviceId;
        	address = binder.deviceId;
        }
		
		binder.settingError = "";
		binder.modelName = modelName;
		binder.versionName = versionName;
		binder.bindCallback = new BindCallback() {
			@Override
			public void onResultOk() {
				Logger.debug("Binding", "settingDevice", " setSettingSuccess");
				handler.sendEmptyMessage(MSG_SETTING_DONE);
			}

			@Override
			public void onResultError(ApiResponse result) {
				Logger.debug("Binding", "settingDevice", " setSettingFail");
				// A null result posts a bind failure with no code. The null-client branch below
				// reports exactly that.
				if (result != null) {
					int code = result.code;
					String message = result.body;
					handler.sendMessage(Message.obtain(handler, MSG_SETTING_FAIL, result));
					Logger.error("Binding", "settingDevice", "error = " + code + ", message = " + message);
				} else {
					handler.sendEmptyMessage(MSG_BIND_FAIL);
				}
			}
		};
		binder.firmwareFile = firmwareFile;
		
		if (binder.apiClient != null) {
			binder.apiClient.setEventListener(binder);
			// A photo file is uploaded first and the binder, as event listener, sends the settings
			// after its reply; the settings reply comes back through bindCallback.
			if (binder.firmwareFile != null) {
				binder.apiClient.uploadFile("", "device", address, binder.firmwareFile.getPath(), Integer.valueOf(ADProtocolManager.REQ_UPLOAD));
			} else {
				binder.apiClient.setDeviceInfo(binder.deviceId, binder.versionName, binder.modelName, Integer.valueOf(ADProtocolManager.REQ_SETTINGS));
			}
		} else if (binder.bindCallback != null) {
			binder.bindCallback.onResultError(null);
		}
	}
    
// ---------------------------- bluetooth controller for device setup -----------------------------
    ActivityHost dataStore;
    public final String logTag = "Binding";
	/**
	 * Counts GetSolsalixInfo retries; msgSetWifi resets it to 0.
	 */
	int bleRetryCount;
	
	/**
	 * Asks the BLE device for its Wi-Fi state. The reply returns as msgWifiStateOk or as a
	 * GetWiFiState failure.
	 */
	public void startBleScan() {
		bleController.getWiFiState(true);
	}
	
	/**
	 * Maps BLE results onto handler messages so that each step runs on the main thread. Both
	 * msgWifiStateOk and msgSolsalixInfo count as Wi-Fi connected.
	 */
	@Override
	public void onResult(int cmd, Object result) {
		if (cmd == BleController.msgConnectWifi) {
			handler.sendEmptyMessage(msgSetWifi);
		} else if (cmd == BleController.msgDeviceInfoSet) {
			handler.sendEmptyMessage(MSG_SETTING_DEVICE);
		} else if (cmd == BleController.msgPasswordSet) {
			handler.sendEmptyMessage(MSG_SETTING_PASSWORD);
        } else if (cmd == BleController.msgWifiStateOk || cmd == BleController.msgSolsalixInfo) {
			handler.sendEmptyMessage(MSG_WIFI_CONNECT);
		} else if (cmd == BleController.msgIpInfo) {
			handler.sendEmptyMessage(msgAPConnected);
		} else if (cmd == BleController.msgBind) {
			handler.sendEmptyMessage(msgGetBindStatus);
		} else if (cmd == BleController.msgBindStatusOk) {
			handler.sendEmptyMessage(BIND_DONE);
		} else if (cmd == BleController.msgFail) {
			BleAction action = (BleAction)result;
			BleController controller = bleController;
			// Fallback code used when the session is gone; otherwise the device describes its last
			// action.
			String bleMsg = "B00";
			if (controller.mBLEdevice != null) {
				bleMsg = controller.mBLEdevice.describeAction();
			}
			if (action == BleAction.SetWiFiSetting) {
				Logger.error("Binding", "SetWiFiSetting", "BLE command failed");
				handler.sendMessage(Message.obtain(handler, MSG_WIFI_FAIL, bleMsg));
			} else if (action == BleAction.SetDeviceInfo) {
				Logger.error("Binding", "SetDeviceInfo", "BLE command failed");
				// SetDeviceInfo failures reuse the time zone failure message, without a code.
				handler.sendEmptyMessage(MSG_TIMEZONE_FAIL);
			} else if (action == BleAction.SetDevicePassword) {
				Logger.error("Binding", "SetDevicePassword", "BLE command failed");
				handler.sendMessage(Message.obtain(handler, MSG_PASSWORD_FAIL, bleMsg));
			} else if (action == BleAction.GetWiFiState) {
				Logger.error("Binding", "GetWiFiState", "BLE command failed");
				handler.sendMessage(Message.obtain(handler, MSG_WIFI_FAIL, bleMsg));
			} else if (action == BleAction.GetSolsalixInfo) {
				// GetSolsalixInfo failures restart the Wi-Fi state poll up to 30 times. The 31st
				// failure ends in MSG_WIFI_FAIL with no code.
				if (bleRetryCount < 30) {
					Logger.debug("Binding", "GetSolsalixInfo", "retry get token");
					bleRetryCount++;
					startBleScan();
				} else {
					Logger.error("Binding", "GetSolsalixInfo", "BLE command failed");
					handler.sendEmptyMessage(MSG_WIFI_FAIL);
				}
			} else if (action == BleAction.GetBindStatus) {
				Logger.error("Binding", "GetBindStatus", "BLE command failed");
				handler.sendMessage(Message.obtain(handler, MSG_BIND_FAIL, bleMsg));
			}
		}
	}
// ------------------------------------------------------------------------------------------------
    
// --------------------------- life cycle ----------------------------------------------------------
	@Override
	public void onDestroy() {
		// Detaches from the shared BLE controller and tunnel manager, which outlive this fragment,
		// so they stop calling back into it.
		if (bleController != null) {
			bleController.removeListener(this);
        }
		
		if (tunnelCtrl != null) {
			tunnelCtrl.removeListener(this);
    	}
		super.onDestroy();
	}
	
	/**
	 * No bottom bar is shown while binding runs, and the click hooks below do nothing.
	 */
	@Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {
    }

    @Override
    protected void onBottomLeftClick() {
    }

    @Override
    protected void onBottomRightClick() {
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected void onRightClick() {
    }
    
    /**
     * Message codes for BindingHandler. The values also appear in error texts through %02d; for
     * example, MSG_BIND_FAIL becomes 09.
     */
    public static final int msgSetWifi = 1;
	public static final int MSG_WIFI_FAIL = 2;
	public static final int MSG_SETTING_DEVICE = 3;
	public static final int MSG_TIMEZONE_FAIL = 4;
	public static final int MSG_SETTING_PASSWORD = 5;
	public static final int MSG_PASSWORD_FAIL = 6;
	public static final int MSG_WIFI_CONNECT = 7;
	public static final int BIND_DONE = 8;
	public static final int MSG_BIND_FAIL = 9;
	public static final int MSG_SETTING_DONE = 10;
	public static final int MSG_SETTING_FAIL = 11;
	public static final int msgAPConnected = 12;
	public static final int msgDaConnected = 13;
	public static final int msgGetBindStatus = 14;
	public static final int BIND_FINISH = 15;
// ------------------------------------------------------------------------------------------------
}
