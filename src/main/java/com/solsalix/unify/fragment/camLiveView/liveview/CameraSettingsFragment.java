/*
 * Shows and edits the settings of the current camera as a list of rows. onCreateView looks up the
 * camera's CameraManager by MAC and sends a status request for each capability that createAdapter
 * selected. Most status callbacks post the returned mode with an EventType to actionHandler, whose
 * handleMessage stores the value in the playback state, marks that setting ready and calls
 * rebuildItems to regenerate every row. createAdapter must run before those requests, because it
 * assigns the capability flags they test and puts up the rows that need no reply. Taps reach
 * ItemEventListener, which opens a child fragment or dialog, or flips a checkbox and writes the
 * change to the camera or to SharedPreferences; camera replies come back through the same handler.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarano.connection.HandlerRegistry;
import com.drarano.input.ConfirmPasswordStore;
import com.drarano.framework.http.BitmapLoader;
import com.drarano.framework.camera.control.BitmapController;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.DateTimeController;
import com.drarano.framework.camera.control.DeviceListController;
import com.drarano.framework.camera.control.DeviceInfoController;
import com.drarano.framework.camera.control.ExtenderModeController;
import com.drarano.framework.camera.control.FirmwareController;
import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.camera.control.LedController;
import com.drarano.framework.camera.control.NetworkController;
import com.drarano.framework.camera.control.RecordSchedule;
import com.drarano.framework.camera.control.WifiController;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.FragmentBaseList;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEventListener;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.camLiveView.common.TimezoneUtil;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainLandFragment;
import com.drarano.omna.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CameraSettingsFragment extends FragmentBaseList {
	static String TAG = "CamSettings";
	/**
	 * Created once and kept across view recreations. The ids passed to its findItemById and
	 * findPositionById are the values stored in ControlEvent.extra, for example 1 for the name row
	 * and 12 for the full-duplex tip.
	 */
	private CameraListAdapter adapter;
	private GlobalState cameraData;
	
	/**
	 * Row list given to the adapter. createAdapter and rebuildItems clear it and refill it in
	 * place, and the two tip helpers add rows to it or remove rows from it.
	 */
	private List<ControlEvent> items = null;
	private SharedPreferences prefs;
	/**
	 * Set in onPause and never cleared. Every later onCreateView therefore keeps the timezone list
	 * parsed the first time instead of parsing it again.
	 */
	private boolean paused = false;
	
	/**
	 * Set to false after the extender mode has been read and to true after it has been written.
	 */
	boolean extenderDetecting = false;
	/**
	 * Last extender mode reported by the camera. rebuildItems handles 1, 2 and 3 separately and
	 * shows any other value as an enabled, unchecked row.
	 */
	public int extenderMode;
	String extenderAddress;
	
	DeviceInfo camera;
	PlaybackState cameraState;
	CameraManager cameraController;
	/**
	 * Feature flags that decide both which requests onCreateView sends and which rows rebuildItems
	 * shows; assigned in createAdapter.
	 */
	DeviceSpec.CameraSettings capabilities;
	
	/**
	 * Parsed from the camera type and also published on the TimezoneUtil instance. timezone is the
	 * entry whose iana matches the camera's TZLocation and stays null until one matches.
	 */
	List<TimezoneUtil.TimezoneEntry> timezones = null;
	TimezoneUtil.TimezoneEntry timezone = null;
	/**
	 * Each ready flag turns true once its reply has been handled and is never set back.
	 * rebuildItems shows a row only once its value is known, and a recreated view can rebuild
	 * straight away from values already held.
	 */
	public boolean motionReady = false;
	public boolean soundReady = false;
	public boolean tempReady = false;
	public boolean wifiReady = false;
	public boolean timezoneReady = false;
	public boolean ledOn = false;
	public boolean ledReady = false;
	public boolean extenderReady = false;
	/**
	 * Holds the untrimmed text from the rename dialog. The rename callback reads this field when
	 * the camera replies, not the copy captured when the request was sent.
	 */
	String newName;
	CustomDialog editNameDialog, photoDialog, alertDialog;
	
	/**
	 * Camera callbacks post here instead of editing the list themselves. The message's what
	 * carries the mode, and obj carries the EventType that handleMessage switches on.
	 */
	final ActionHandler actionHandler = new ActionHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		// The GlobalState must already hold the current device. Its playback object is where
		// received camera modes are kept for later rebuilds.
		cameraData = (GlobalState)getValue2("id_camera_data");
		camera = cameraData.currentDevice;
		cameraState = cameraData.playback;
		cameraController = HandlerRegistry.getInstance().find(camera.mac);
		// The requests below read capabilities, which only createAdapter assigns. createAdapter
		// must therefore have run, through this call or earlier, by the time execution passes this
		// line.
		View view = super.onCreateView(inflater, group, bundle);
		// When no controller is registered for this MAC, no camera request is sent.
		if (cameraController != null) {
			if (capabilities.hasRecordInfo && !capabilities.recordInfoDisabled) {
				cameraController.getNetworkInfo(new NetworkController.NetworkCallback() {
	
					@Override
					public void onRecordInfo(RecordSchedule result) {
						// Record info is stored under id_camera_recordinfo and copied into
						// cameraState directly, without going through the handler or rebuilding
						// rows.
						if (result != null) {
							Logger.info(TAG, "getSDcardRecordInfo","result by motion = " + result.motionSensitivity);
							Logger.info(TAG, "getSDcardRecordInfo","result by sound = " + result.soundSensitivity);
							// The sensitivity strings are parsed with Integer.valueOf. A
							// non-numeric value throws into the catch, which logs it, and the
							// fields after that step stay unset.
							try {
								CameraSettingsFragment.this.putValue("id_camera_recordinfo", result);

								// Record-enabled goes into fullscreen, motion sensitivity into
								// zoom and sound sensitivity into contrast.
								cameraState.fullscreen = result.recordEnabled;
								if (capabilities.motionDetect && capabilities.motionDetect && result.motionSensitivity != null) {
									cameraState.zoom = Integer.valueOf(result.motionSensitivity);
								}
								if (capabilities.soundDetect && capabilities.soundDetect & result.soundSensitivity != null) {
									cameraState.contrast = Integer.valueOf(result.soundSensitivity);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.error(TAG, "getSDcardRecordInfo",e.getMessage());
							}
						}
					}
					
				});
				
			}
			if (capabilities.soundDetect) {
				// Sound detection state is fetched through getLedState and motion state through
				// getWifiStatus; each replies with a single mode integer.
				cameraController.getLedState(new LedController.LedCallback() {

					@Override
					public void onStateResult(int mode) {
						// A mode of -1 means failure. Nothing is posted, so soundReady stays false
						// and the sound row stays hidden. Any other value becomes the what of the
						// SOUNDMODE message, and rebuildItems shows 1 as enabled, 0 as disabled
						// and anything else as blank.
						if (mode == -1) {
							Logger.info(TAG, "getSoundDetectionSwitch", "failed");
						} else {
							actionHandler.sendMessage(actionHandler.obtainMessage(mode, EventType.SOUNDMODE));
						}
					}
				});
			}
			if (capabilities.motionDetect) {
				cameraController.getWifiStatus(new WifiController.WifiStatusCallback() {

					@Override
					public void onStatusChanged(int mode) {
						// Same -1 rule as above. A valid mode reaches MOTIONMODE and is kept in
						// cameraState.selectedPreset.
						if (mode == -1) {
							Logger.info(TAG, "getMotionDetectionSwitch", "failed");
						} else {
							actionHandler.sendMessage(actionHandler.obtainMessage(mode, EventType.MOTIONMODE));
						}
					}
				});
			}
			// The thermal request goes through the controller returned by
			// FirmwareController.getInstance. That controller is first given this camera's request
			// config, a response listener for operationCode46 and the model, and this setup has to
			// come before the request.
			if (capabilities.tempDetect) {
				CameraManager cameraManager = cameraController;
				FirmwareController.ThermalStateCallback callback = new FirmwareController.ThermalStateCallback() {

					@Override
					public void onState(int mode) {
						if (mode == -1) {
							Logger.info(TAG, "getTempDetectionSwitch", "failed");
						} else {
							actionHandler.sendMessage(actionHandler.obtainMessage(mode, EventType.TEMPMODE));
						}
					}
				};
				FirmwareController.getInstance().setConfig(cameraManager.requestConfig);
				FirmwareController.getInstance().initResult(CameraManager.operationCode46, cameraManager.responseListener);
				FirmwareController.getInstance().model = cameraManager.deviceModel;
				FirmwareController controller = FirmwareController.getInstance();
				// If the request throws, the callback is called with -1. The failure is then
				// handled like one reported by the camera, and the temperature row stays hidden.
				try {
					controller.getThermalDetectionState(callback);
				} catch (Exception e) {
					callback.onState(-1);
					e.printStackTrace();
					controller.logError("getTempDetectionSwitch", e);
				}
			}
			if (capabilities.ledControl) {
				this.cameraController.fetchDeviceList(new DeviceListController.DeviceListCallback() {

					@Override
					public void onResult(Map<String, String> result) {					
						if (result == null) {
							Logger.info(TAG, "getLED", "return null");
						} else {
							// Only the exact value on maps to 1, and any other non-null value maps
							// to 0. A missing key posts nothing, so the LED row stays hidden.
							String ledMode = result.get(DeviceListController.modeKey);
							if (ledMode != null)
							{
								if (ledMode.equals("on")) {
									actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.LULLABY_LED));
								} else {
									actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.LULLABY_LED));
								}
							}
							
						}
					
				}});
				
			}
			if (capabilities.extenderMode) {
				CameraManager cameraManager = this.cameraController;
				ExtenderModeController.ExtenderModeCallback callback = new ExtenderModeController.ExtenderModeCallback() {

					@Override
					public void onResult(int mode, String address) {
						// The mode is posted without a -1 check, so any value the camera returns
						// reaches rebuildItems.
						extenderDetecting = false;
						extenderAddress = address;
						actionHandler.sendMessage(actionHandler.obtainMessage(mode, EventType.EXTENDERMODE));
					}
				};
				// operationCode32 sets up the controller for reading the mode; setExtenderMode
				// sets it up with operationCode33 before writing.
				ExtenderModeController.getInstance().setConfig(cameraManager.requestConfig);
				ExtenderModeController.getInstance().initResult(CameraManager.operationCode32, cameraManager.responseListener);
				ExtenderModeController instance = ExtenderModeController.getInstance();
				instance.getExtenderMode(callback);
			}
			
			if (capabilities.wifiSettings) {
				// Wireless information is requested through controlPtz and arrives as a string
				// map.
				cameraController.controlPtz(new ConnectionManager.PtzCallback() {

					@Override
					public void onInfo(Map<String, String> result) {
						if (result == null) {
							Logger.info(TAG, "getDeviceWireless", "return null");
						} else {
							// Two reply formats are accepted: enable or, failing that,
							// WirelessDisable. The values on, 0 and yes count as enabled and set
							// autoPlay to true; anything else, for example off or 1, sets it to
							// false.
							String enable = result.get("enable");
							if (enable == null) {
								enable = result.get("WirelessDisable");
							}
							if (enable != null) {
								if (!enable.equals("on") && !enable.equals("0") && !enable.equals("yes")) {
									cameraState.autoPlay = false;
								} else {
									cameraState.autoPlay = true;
								}
							}
							// The SSID is read from essid or SSID and stored in cameraState.label.
							// A click on the wifi row later compares it with the phone's current
							// network.
							String ssid = result.get("essid");
							if (ssid == null) {
								ssid = result.get("SSID");
							}
							if (ssid != null) {
								cameraState.label = ssid;
							}
							// WIFI_INFO is posted for any non-null reply, even one without any of
							// these keys, so the wifi row still appears.
							actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WIFI_INFO));
						}
					}
				});
			}
			
			// Only the first creation parses the list. After onPause, the earlier list is kept and
			// the datetime callback below searches it.
			if (!paused) {
				timezones = TimezoneUtil.parseTimezoneList(getActivity(), camera.cameraType);
				TimezoneUtil.getInstance().timezones = timezones;
			}
		
			// The datetime request is sent for every camera that has a controller, whatever its
			// capabilities.
			cameraController.getCameraDatetime(new DateTimeController.DateTimeMapCallback()
			{
				@Override
				public void onMap(Map<String, String> result) {
					Logger.info(TAG, "getCameraDatetime", "return " + result);
					if (result == null) {
						Logger.info(TAG, "getCameraDatetime", "return null");
					} else {
						// A reply without TZLocation returns before posting, so timezoneReady
						// stays false. When no entry's iana matches, TIMEZONE is still posted but
						// timezone keeps its previous value, and rebuildItems hides the row if
						// that value is null.
						String location = result.get("TZLocation");
						if (location == null)
						{
							return;
						}
						for (TimezoneUtil.TimezoneEntry entry : timezones)
						{
							if (entry.iana.equals(location))
							{
								timezone = entry;
								TimezoneUtil.getInstance().currentTimezone = timezone;
								break;
							}
						}
						actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.TIMEZONE));
					}
				}
			}
			);
		}
		
		// The ready flags survive view recreation. When the user returns to this screen, the full
		// list is rebuilt at once from values already held, and each new reply then rebuilds it
		// again.
		if (motionReady || soundReady || tempReady || wifiReady || 
				timezoneReady || ledReady || extenderReady) 
		{
			rebuildItems();
		}
		
		return view;
	}

	/**
	 * Builds only the rows that need no camera reply: the general and more-settings headers, the
	 * name row, the event header when any detection is supported, and the babycam, password and
	 * full-duplex rows. rebuildItems later replaces this list with the full one.
	 */
	@Override
	protected ListAdapter createAdapter() {
        if (adapter == null) {
            items = new ArrayList<ControlEvent>();
            adapter = new CameraListAdapter(getActivity(), items);
        }
        // The listener is attached again on every call, even when the adapter already existed.
        adapter.eventListener = new ItemEventListener();

        prefs = getActivity().getSharedPreferences("CAMDATA", Context.MODE_PRIVATE);
        // When confirmRequired is set, the camera's state is used instead of defaultSettings.
        // onItemClick3 makes the same choice for hasRecordInfo.
        capabilities = camera.settings;
        if (camera.confirmRequired) {
        	capabilities = camera.state;
        }
        items.clear();
        
        // base is 1 when GlobalState.isActive() returns true and 0 otherwise, and it is added to
        // every row type. A setting row is therefore type 5 in the first case and 4 in the second,
        // and list dividers are turned off in the first case.
        int base = GlobalState.isActive() ? 1 : 0;
        
        if (base == 1) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
        
        CommonItemData itemData = new CommonItemData();
        itemData.title = getString(R.string.general_info);
        itemData.enabled = false;
        // Row types used throughout: base+0 for disabled section headers, base+2 for the name row
        // with its image, base+4 for setting rows and base+10 for tip text. An extra of 0 marks a
        // row with no action; the other extras are the ids ItemEventListener dispatches on.
        ControlEvent event = new ControlEvent(base + 0, itemData);
        event.extra = 0;
        items.add(event);
        itemData = new CommonItemData();
        itemData.title = getString(R.string.ipcam_info_device_name);
        itemData.description = camera.getName();
        // When no device image exists, leftIconRes is set to 0 instead of a bitmap being assigned.
        Bitmap bitmap = CameraUtils.getDeviceImage(getActivity(), cameraData);
        if (bitmap == null) {
           itemData.leftIconRes = 0;
        } else {
        	itemData.leftIconBitmap = bitmap;
        }
        event = new ControlEvent(base + 2, itemData);
        event.extra = 1;
        items.add(event);
        
        if (capabilities.motionDetect || capabilities.soundDetect || capabilities.tempDetect) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.event_trigger_titile);
            itemData.enabled = false;
            event = new ControlEvent(base + 0, itemData);
            event.extra = 0;
            items.add(event);
        }
        
        itemData = new CommonItemData();
        itemData.title = getString(R.string.camera_more_setting);
        itemData.enabled = false;
        event = new ControlEvent(base + 0, itemData);
        event.extra = 0;
        items.add(event);
        
        // The babycam checkbox is checked when nothing has been saved yet. The preference key is
        // babycamdetection followed by the MAC with its colons removed and lower-cased.
        if (camera.state.babyCam) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.babycam_status_setting_txt);
            itemData.description = "";
            String mac = camera.macAddress.replace(":", "").toLowerCase();
            boolean checked = prefs.getBoolean("babycamdetection" + mac , true);
            if (checked) {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            } else {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 9;
            items.add(event);
        }
        
        if (camera.confirmRequired) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.confirm_password);
            itemData.description = "";
            // The checked state comes from ConfirmPasswordStore for this MAC. The tip row added
            // after it has no action.
            boolean checked = ConfirmPasswordStore.isConfirmed(getActivity(), camera.macAddress);
            if (checked) {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            } else {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 10;
            items.add(event);
            
            itemData = new CommonItemData();
            itemData.title = getString(R.string.camera_settings_remember_me_description);
            event = new ControlEvent(base + 10, itemData);
            event.extra = 0;
            items.add(event);
        }
        
        // The full-duplex row needs both fullDuplexSupport and twoWayAudio. When fullDuplex is
        // already on, its tip is appended right after the row.
        if (camera.state.fullDuplexSupport && camera.state.twoWayAudio) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.full_duplex);
            itemData.description = "";
            boolean checked = camera.fullDuplex;
            if (checked) {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            } else {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 11;
            items.add(event);
            
            if (camera.fullDuplex) {
            	setFullDuplexTip(true);
            }
        }
        
        return adapter;
    }
	
	/**
	 * Regenerates the whole list in display order from the capability flags, the ready flags and
	 * the values handleMessage stored, then hands it to the adapter. Every handler case that
	 * records a mode calls this, so the list is rebuilt once for each reply.
	 */
	private void rebuildItems() {
		// Creating the adapter here covers a rebuild that runs before createAdapter has made one.
		// An adapter made here has no event listener attached.
		if (adapter == null) {
            items = new ArrayList<ControlEvent>();
            adapter = new CameraListAdapter(getActivity(), items);
        }
		items.clear();
        
        CommonItemData itemData;
        ControlEvent event;
        int base = GlobalState.isActive() ? 1 : 0;
 
        if (base == 1) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
        
        //General info//
        itemData = new CommonItemData();
        itemData.title = getString(R.string.general_info);
        itemData.enabled = false;
        event = new ControlEvent(base + 0, itemData);
        event.extra = 0;
        items.add(event);
        
        // Device name //
        itemData = new CommonItemData();
        itemData.title = getString(R.string.ipcam_info_device_name);
        itemData.description = camera.getName();
        Bitmap bitmap = CameraUtils.getDeviceImage(getActivity(), cameraData);
        if (bitmap == null) {
           itemData.leftIconRes = 0;
        } else {
        	itemData.leftIconBitmap = bitmap;
        }
        event = new ControlEvent(base + 2, itemData);
        event.extra = 1;
        items.add(event);
        
        // event trigger //
        if (capabilities.motionDetect || capabilities.soundDetect || capabilities.tempDetect) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.event_trigger_titile);
            itemData.enabled = false;
            event = new ControlEvent(base + 0, itemData);
            event.extra = 0;
            items.add(event);
        }
        
        // Each detection row needs both its capability and its ready flag. The divider is hidden
        // on the last row the capabilities allow, decided by capability and not by readiness: with
        // motion and sound supported but sound not yet ready, the motion row still keeps its
        // divider.
        if (capabilities.motionDetect || capabilities.soundDetect || capabilities.tempDetect) {
        	if(capabilities.motionDetect && motionReady) {
        		itemData = new CommonItemData();
        		if (capabilities.pir) {
	        		itemData.title = getString(R.string.motion_detection_with_pir);
        		} else {
        			itemData.title = getString(R.string.motion_detection);
        		}
	        	
	        	// 1 shows enabled, 0 shows disabled, and any other value leaves the description
	        	// blank. The same rule applies to sound, held in speed, and to temperature, held
	        	// in maxCount.
	        	if (cameraState.selectedPreset == 1) {
	        		itemData.description = getString(R.string.enable);
	        	} else if (cameraState.selectedPreset == 0) {
	        		itemData.description = getString(R.string.disabled);
	        	} else {
	        		itemData.description = "";
	        	}
	            
	            itemData.rightIconRes = R.drawable.online_setup_prev_button;
	            itemData.enabled = true;
	            event = new ControlEvent(base + 4, itemData);
	            event.extra = 4;
	            items.add(event);
	        	if (capabilities.soundDetect || capabilities.tempDetect) {
	        	} else {
	        		itemData.dividerVisible = false;
	        	}
	        }

	        if (capabilities.soundDetect && soundReady) {
	        	itemData = new CommonItemData();
	            itemData.title = getString(R.string.sound_detection);
	            if (cameraState.speed == 1) {
	            	itemData.description = getString(R.string.enable);
	            } else if (cameraState.speed == 0) {
	            	itemData.description = getString(R.string.disabled);
	            } else {
	            	itemData.description = "";
	            }
	            itemData.rightIconRes = R.drawable.online_setup_prev_button;
	            itemData.enabled = true;
	            event = new ControlEvent(base + 4, itemData);
	            event.extra = 5;
	            items.add(event);
	            
	        	if (capabilities.tempDetect) {
	        	} else {
	        		itemData.dividerVisible = false;
	        	}
	        	
	        }
	        
	        if (capabilities.tempDetect && tempReady) {
	        	itemData = new CommonItemData();
	            itemData.title = getString(R.string.temp_detection);
	            if (cameraState.maxCount == 1) {
	            	itemData.description = getString(R.string.enable);
	            } else if (cameraState.maxCount == 0) {
	            	itemData.description = getString(R.string.disabled);
	            } else {
	            	itemData.description = "";
	            }
	            itemData.rightIconRes = R.drawable.online_setup_prev_button;
	            itemData.enabled = true;
	            event = new ControlEvent(base + 4, itemData);
	            event.extra = 6;
	            items.add(event);
	            itemData.dividerVisible = false;
	            
	        }
        }
        
        // camera more setting //
        itemData = new CommonItemData();
        itemData.title = getString(R.string.camera_more_setting);
        itemData.enabled = false;
        event = new ControlEvent(base + 0, itemData);
        event.extra = 0;
        items.add(event);
        
        // The wifi row appears only after the wireless reply has been handled.
        if (capabilities.wifiSettings && wifiReady) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.wifi_setting);
            itemData.description = "";
            itemData.rightIconRes = R.drawable.online_setup_prev_button;
            itemData.enabled = true;
            event = new ControlEvent(base + 4, itemData);
            event.extra = 3;
            items.add(event);
        }
        // Shown only when the datetime callback has matched a timezone before TIMEZONE arrived.
        if (timezoneReady && this.timezone != null)
        {
	        itemData = new CommonItemData();
	        itemData.title = getString(R.string.timezone);
	        itemData.description = this.timezone.name;
	        itemData.rightIconRes = R.drawable.online_setup_prev_button;
	        itemData.enabled = true;
	        event = new ControlEvent(base + 4, itemData);
	        event.extra = 2;
	        items.add(event);
        }
        
        // The checkbox shows ledOn from the last LULLABY_LED reply. ItemEventListener later
        // toggles it by checking rightIconRes.
        if (capabilities.ledControl && ledReady) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.LABEL_SWITCH_LED);
            itemData.description = "";
            if (ledOn)
            {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            }
            else
            {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            itemData.enabled = true;
            event = new ControlEvent(base + 4, itemData);
            event.extra = 7;
            items.add(event);
        }
        
        // PTZ reversal is stored only as a local preference and is checked when nothing has been
        // saved. A tip row follows it.
        if (capabilities.ptz) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.ptz_move_setting_txt);
            itemData.description = "";
            boolean ptzSelected = prefs.getBoolean("ptzreversed", true);
            if (ptzSelected) {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            } else {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 8;
            items.add(event);
            
            itemData = new CommonItemData();
            itemData.title = getString(R.string.ptz_move_setting_txt_tip);
            itemData.enabled = true;
            event = new ControlEvent(base + 10, itemData);
            event.extra = 0;
            items.add(event);
        }
        
        if (camera.state.babyCam) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.babycam_status_setting_txt);
            itemData.description = "";
            String mac = camera.macAddress.replace(":", "").toLowerCase();
            boolean checked = prefs.getBoolean("babycamdetection" + mac , true);
            
            if (checked) {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            } else {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 9;
            items.add(event);
        }
        
        if (camera.confirmRequired) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.confirm_password);
            itemData.description = "";
            boolean checked = ConfirmPasswordStore.isConfirmed(getActivity(), camera.macAddress);
            if (checked) {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            } else {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 10;
            items.add(event);
            
            itemData = new CommonItemData();
            itemData.title = getString(R.string.camera_settings_remember_me_description);
            event = new ControlEvent(base + 10, itemData);
            event.extra = 0;
            items.add(event);
        }
        
        // Mode 1 shows a disabled, unchecked row and adds the notice. Mode 2 shows an enabled,
        // unchecked row and removes the notice. Mode 3 shows the row checked, with the camera's
        // address in square brackets as its description, and removes the notice. Any other value
        // leaves the notice alone.
        if (capabilities.extenderMode && extenderReady) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.camera_extender_mode);
            
            if (extenderMode == 1)
            {
            	itemData.description = "";
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            	itemData.enabled = false;
            	// The notice is appended before the extender row itself, so it appears above that
            	// row.
            	setExtenderNotice(true);
            }
            else if (extenderMode == 2)
            {
            	itemData.description = "";
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            	itemData.enabled = true;
            	setExtenderNotice(false);
            }
            else if (extenderMode == 3)
            {
            	itemData.description = "[" + extenderAddress+ "]";
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
        		itemData.enabled = true;
        		setExtenderNotice(false);
            }
            else {
            	itemData.description = "";
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
        		itemData.enabled = true;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 13;
            items.add(event);
        }
        
        if (camera.state.fullDuplexSupport && camera.state.twoWayAudio) {
        	itemData = new CommonItemData();
            itemData.title = getString(R.string.full_duplex);
            itemData.description = "";
            if (camera.fullDuplex) {
            	itemData.rightIconRes = R.drawable.all_checkbox_check;
            } else {
            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
            }
            event = new ControlEvent(base + 4, itemData);
            event.extra = 11;
            items.add(event);
            
            if (camera.fullDuplex) {
            	setFullDuplexTip(true);
            }
        }
        
        // The list is published only here, after every row has been added.
        adapter.setItems(items);
    }
	
	/**
	 * Republishes the same list after a row's data was changed in place, without regenerating any
	 * rows.
	 */
	private void refreshAdapter() {
        adapter.setItems(items);
    }

	/**
	 * When opening, adds the full-duplex tip (id 12) at the end of items if it is absent; when
	 * closing, removes it if present. Calling it twice with the same value changes nothing more.
	 */
	private void setFullDuplexTip(boolean open) {
		ControlEvent event;
		int base = GlobalState.isActive() ? 1 : 0;
		
		if (base == 1) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
		
		// The position comes from the adapter but is removed from items, so this relies on the two
		// orders matching. refreshAdapter or setItems must run afterwards for the change to
		// appear.
		int pos = adapter.findPositionById(12);
		if (open) {
			if (pos == -1) {
				CommonItemData itemData = new CommonItemData();
	            itemData.title = getString(R.string.full_duplex_tip);
	            itemData.enabled = false;
	            event = new ControlEvent(base + 10, itemData);
	            event.extra = 12;
	            items.add(event);
			}
		} else {
			if (pos >= 0) {
				items.remove(pos);
			}
		}
	}
	
	/**
	 * Adds or removes the extender notice, id 14, in the same way setFullDuplexTip handles its
	 * tip.
	 */
	private void setExtenderNotice(boolean open) {
		ControlEvent event;
		int base = GlobalState.isActive() ? 1 : 0;
		
		if (base == 1) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
		
		int pos = adapter.findPositionById(14);
		if (open) {
			if (pos == -1) {
				CommonItemData itemData = new CommonItemData();
	            itemData.title = getString(R.string.IPCAMSETVC_MSG_EXTENDER_MODE_NOTICE);
	            itemData.enabled = false;
	            event = new ControlEvent(base + 10, itemData);
	            event.extra = 14;
	            items.add(event);
			}
		} else {
			if (pos >= 0) {
				items.remove(pos);
			}
		}
	}
	
	/**
	 * Shows the saving wait view, then sends on or off under the controller's mode key. Whatever
	 * the reply contains, it only posts LULLABY_SET_LED, which closes the wait view. If no reply
	 * arrives before the timeout, WaitView_Timeout shows an alert.
	 */
	private void setLedState(boolean on) {
		WaitDialogManager.showWaitViewWithCallback(getActivity(), 
				true, getString(R.string.saving),
	    		WaitDialogManager.timeoutMillis, new DialogActions.Action() {
					
					@Override
					public void run2() {
						actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
					}
				});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(DeviceListController.modeKey, on ? "on" : "off");
		cameraController.fetchDeviceListWithParams(params, new DeviceListController.DeviceListCallback() {

			@Override
			public void onResult(Map<String, String> result) {
				actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.LULLABY_SET_LED));
			}
		});
	}
	
	/**
	 * Writes the extender mode with operationCode33 on the controller from
	 * ExtenderModeController.getInstance, which is set up just before the call. The callback posts
	 * the mode the camera returns as EXTENDERMODE. The handler then closes the wait view and
	 * redraws the row from that mode, replacing the checkbox state the click had already flipped.
	 */
	private void setExtenderMode(boolean enable) {
		WaitDialogManager.showWaitViewWithCallback(getActivity(), 
				true, getString(R.string.saving),
	    		WaitDialogManager.timeoutMillis, new DialogActions.Action() {
					
					@Override
					public void run2() {
						actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
					}
				});
		CameraManager cameraManager = cameraController;
		ExtenderModeController.ExtenderModeCallback callback = new ExtenderModeController.ExtenderModeCallback() {

			@Override
			public void onResult(int mode, String address) {
				extenderDetecting = true;
				extenderAddress = address;
				actionHandler.sendMessage(actionHandler.obtainMessage(mode, EventType.EXTENDERMODE));
			}
		};
		ExtenderModeController.getInstance().setConfig(cameraManager.requestConfig);
		ExtenderModeController.getInstance().initResult(CameraManager.operationCode33, cameraManager.responseListener);
		ExtenderModeController instance = ExtenderModeController.getInstance();
		instance.setExtenderMode(enable, callback);
	}
	
	// Scales the stored snapshot to the item image size and shows it as device image
	private void updateDeviceImage() {
		// Acts only while the name row (id 1) exists. The upscaled bitmap is stored back under the
		// same key, and id_updatedevice is put on the activity, the same notification the rename
		// path sends.
		ControlEvent event = adapter.findItemById(1);
		if (event != null) {
			String macAddr = camera.macAddress.replace(":", "").toLowerCase();
			Bitmap bitmapAvatar = BitmapLoader.getInstance(getActivity()).loadBitmap(macAddr);
			CommonItemData itemData = (CommonItemData) event.data;
			bitmapAvatar = CameraUtils.upscaleBitmap(CommonItemData.imageWidth, bitmapAvatar);
			BitmapLoader.getInstance(getActivity()).storeBitmap(macAddr, bitmapAvatar);
			itemData.leftIconBitmap = bitmapAvatar;
			refreshAdapter();
			((BaseActivity)getActivity()).putValue("id_updatedevice", null);
		}
	}
	
	/**
	 * Removes the custom image from the memory cache and from disk, then loads the row's icon
	 * again the same way createAdapter does. The cache entry and the file both use the MAC with
	 * its colons removed and lower-cased, followed by .png.
	 */
	private void resetDeviceImage() {
		// Delete local and cached bitmap files
		String macAddr = camera.macAddress.replace(":", "").toLowerCase();
    	BitmapLoader bitmapLoader = BitmapLoader.getInstance(getActivity());
        if (macAddr != null) {
        	String powerkey = macAddr.toLowerCase() + ".png";
        	if (bitmapLoader.memCache != null) {
        		bitmapLoader.memCache.remove(powerkey);
        	}
        	
        	// The file is in BitmapLoader's storage directory, and it is deleted only if it
        	// exists.
        	String dataPath = BitmapLoader.getStorageDir(bitmapLoader.context) + "/" + powerkey;
        	File f = new File(dataPath);
        	if (f.exists()) {
        		f.delete();
        	}
        }
		
        ControlEvent event = adapter.findItemById(1);
		if (event != null) {
			CommonItemData itemData = (CommonItemData) event.data;
			if (itemData == null) {
				return;
			}
			Bitmap bitmap = CameraUtils.getDeviceImage(getActivity(), cameraData);
            if (bitmap == null) {
               itemData.leftIconRes = 0;
            } else {
            	itemData.leftIconBitmap = bitmap;
            }
            refreshAdapter();
		}
		((BaseActivity)getActivity()).putValue("id_updatedevice", null);
	}
	
	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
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

	/**
	 * The action bar colours come from GlobalState: the background from getSelectedIndex and the
	 * title from getAccentColor.
	 */
	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		BaseFragment.ActionBarConfig actionBarConfig = new BaseFragment.ActionBarConfig();
		actionBarConfig.backgroundColor = GlobalState.getSelectedIndex();
		actionBarConfig.titleColor = GlobalState.getAccentColor();
		actionBarConfig.title = getString(R.string.device_setting);
		
		return actionBarConfig;
	}

	@Override
	protected void onLeftClick() {
		
	}

	@Override
	protected void onRightClick() {
		
	}
	
	/**
	 * When GlobalState.isActive() returns true, builds the tablet action bar with live view,
	 * playback and settings buttons and marks settings as selected; otherwise the base class
	 * handles it. The playback button is hidden when the chosen settings have no record info.
	 */
	@Override
	protected void onItemClick3(BaseFragment.ActionBarConfig bbc) {
		// Returns early when the fragment has no activity or when onCreateView has not yet set
		// cameraData.
		if (getActivity() == null || cameraData == null) {
			return;
		}
		if (!GlobalState.isActive()) {
			super.onItemClick3(bbc);
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View barView = inflater.inflate(R.layout.actionbar_tablet, null);
		ViewGroup vg = getTitleContainer();
		TextView barTitle = (TextView) barView.findViewById(R.id.barTitle);
		ImageButton barImage1 = (ImageButton) barView.findViewById(R.id.barRightImage1);
		ImageButton barImage2 = (ImageButton) barView.findViewById(R.id.barRightImage2);
		ImageButton barImage3 = (ImageButton) barView.findViewById(R.id.barRightImage3);
		
		barImage1.setSelected(false);//LiveView
		barImage2.setSelected(false);//Playback
		barImage3.setSelected(true);//setting
		
		if (cameraData.currentDevice.confirmRequired) {
			if (!cameraData.currentDevice.state.hasRecordInfo) {
				barImage2.setVisibility(View.GONE);
			}
		} else {
			if (!cameraData.currentDevice.defaultSettings.hasRecordInfo) {
				barImage2.setVisibility(View.GONE);
			}
		}
		
		// The bar is installed only when a config is given. The button listeners below are
		// attached in either case, to a view that may not be shown.
		if (bbc != null) {
			barTitle.setText(bbc.title);
			barTitle.setTextColor(bbc.titleColor);
			barView.setBackgroundColor(bbc.backgroundColor);
			
			vg.removeAllViews();
			vg.addView(barView);
			vg.setVisibility(View.VISIBLE);
		}
		
		barImage1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popBackStackTo("CamLiveview");
			}
		});
		
		// Goes back to a playback fragment already in the back stack when one is found, and opens
		// a new one otherwise, so no second one is created while the first still exists.
		barImage2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	if (((BaseActivity)getActivity()).findFragmentByTag2("PlaybackMainpageLand") != null) {
		    		popBackStackTo("PlaybackMainpageLand");
				} else {
					switchFragment(new PlaybackMainLandFragment(), "PlaybackMainpageLand");
				}
			}
		});
	}
	
    /**
     * Dispatches row events by row id. The event is ignored when the row or its data is missing.
     * Checkbox rows toggle on an item click or a right-icon click by checking the current icon
     * resource, so the icon is what records the current state.
     */
    private final class ItemEventListener implements ControlEventListener {
    	
       @Override
        public void onControlEvent(ControlEvent.EventType eventType, int id, Object data) {
       	ControlEvent event = adapter.findItemById(id);
           if (event == null) {
               return;
           }
           CommonItemData itemData = (CommonItemData) event.data;
           if (itemData == null) {
        	   return;
           }
           
           // These ids match the extra values set on rows in createAdapter and rebuildItems. The
           // tips, 12 and 14, have no branch here.
           final int NAME = 1;
           final int TZ = 2;
           final int WIFI = 3;
           final int CAMERA_EVENT_MOTION = 4;
           final int CAMERA_EVENT_SOUND = 5;
           final int CAMERA_EVENT_TEMP = 6;
           final int CAMERA_LED_SETTING = 7;
           final int PTZ_REVERSED = 8;
           final int BABYCAM_SETTINGS = 9;
           final int CONFIRM_PASSWORD = 10;
           
           final int FULL_DUPLEX = 11;
           
           final int EXTENDER_MODE = 13;
           
           if (id == NAME)
           {
           		if (eventType == ControlEvent.EventType.EVENT_IMG_LEFT_CLICK) {
	        		// The photo popup opens only while GlobalState.isReady() is false; otherwise a
	        		// click on the left image does nothing.
	        		if (!GlobalState.isReady()) {
		        		LayoutInflater inflater = LayoutInflater.from(getActivity());
						View popupView =  inflater.inflate(R.layout.popup_selectphoto, null);
						Button cameraButton = (Button)popupView.findViewById(R.id.buttonCamera);
						Button resetButton = (Button)popupView.findViewById(R.id.buttonReset);
						// The reset button is offered only when a custom device image exists.
						if (CameraUtils.isDeviceImageMissing(getActivity(), cameraData)) {
							resetButton.setVisibility(View.GONE);
						} else {
							resetButton.setVisibility(View.VISIBLE);
						}
						cameraButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								WaitDialogManager.showWaitViewWithCallback(getActivity(), 
										true, getString(R.string.progressLoadSettings),
							    		WaitDialogManager.timeoutMillis, new DialogActions.Action() {
											
											@Override
											public void run2() { 
												CameraSettingsFragment.this.actionHandler.sendMessage(CameraSettingsFragment.this.actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
											}
										});
								// A non-null bitmap is stored under the colon-free, lower-cased
								// MAC, and SNAPSHOT_SUCCESS makes updateDeviceImage upscale and
								// show it. A null bitmap or onEmpty posts SNAPSHOT_FAIL, which
								// closes the wait view and shows an alert. The popup is dismissed
								// in every case.
								cameraController.getBitmap(new BitmapController.BitmapCallback()
								{
									@Override
									public void onBitmap(Bitmap bitmap)
									{
										Logger.info(TAG, "getBitmap", "GetBitmapSuccess"); 
										if (null != bitmap) {
											String macAddr = camera.macAddress.replace(":", "").toLowerCase();
											BitmapLoader.getInstance(CameraSettingsFragment.this.getActivity()).storeBitmap(macAddr, bitmap);
											CameraSettingsFragment.this.actionHandler.sendMessage(CameraSettingsFragment.this.actionHandler.obtainMessage(0, EventType.SNAPSHOT_SUCCESS));
										} else {
											CameraSettingsFragment.this.actionHandler.sendMessage(CameraSettingsFragment.this.actionHandler.obtainMessage(0, EventType.SNAPSHOT_FAIL));
										}
										photoDialog.dismiss();
									}

									@Override
									public void onEmpty() {
										Logger.info(TAG, "getBitmap", "GetBitmapFail");
										CameraSettingsFragment.this.actionHandler.sendMessage(CameraSettingsFragment.this.actionHandler.obtainMessage(0, EventType.SNAPSHOT_FAIL));
										photoDialog.dismiss();
									}
								});
			        		}
			        	});
						
			        	resetButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Reset to default icon
								WaitDialogManager.showWaitViewWithCallback(getActivity(), 
										true, getString(R.string.progressLoadSettings),
							    		WaitDialogManager.timeoutMillis, new DialogActions.Action() {
											
											@Override
											public void run2() { 
												CameraSettingsFragment.this.actionHandler.sendMessage(CameraSettingsFragment.this.actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
											}
										});
								// The reset itself runs later in the handler's RESETIMAGE case,
								// which also closes the wait view opened just above.
								actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.RESETIMAGE));
								photoDialog.dismiss();
							}
			        	});
			        	
						// The popup's own click listener does nothing; its two buttons above
						// handle every action.
						photoDialog = ((BaseActivity)getActivity()).createPageFromView(popupView, getString(R.string.customize_device_photo_title), null, null, new CustomDialog.ClickListener() {
							
							@Override
							public void onViewClick(View v) {
							}
							
							@Override
							public void onItemClick2(AdapterView<?> parent, int position) {
								
							}
						}, true);
			        	photoDialog.show();
	        		}
           		} else if (eventType == ControlEvent.EventType.EVENT_ITEM_CLICK) {
           			// A rename dialog already on screen is not replaced, so repeated clicks open
           			// only one.
           			if (editNameDialog != null && editNameDialog.isShowing()) {
           				Logger.info(TAG, "ShowEditNameDialog", "mEditNameDialog exists");
           			} else {
		            	LayoutInflater inflater = LayoutInflater.from(getActivity());
						View popupView =  inflater.inflate(R.layout.popup_input, null);
		            	TextView textTips = (TextView)popupView.findViewById(R.id.textTips);
		            	textTips.setText(getString(R.string.rename_input_tip));
		            	final EditText editInput = (EditText)popupView.findViewById(R.id.editInput);
		            	editInput.setText(camera.getName());
		            	TextView textMessage = (TextView)popupView.findViewById(R.id.textMessage);
						textMessage.setVisibility(View.GONE);
						editNameDialog =  ((BaseActivity)getActivity()).createPageFromView(popupView,getString(R.string.camera_setting_rename), 
	                			getString(R.string.cancel), getString(R.string.done),
	            			new CustomDialog.ClickListener() {
	        
			        				@Override
									public void onViewClick(View view) {
										// Tag ID_SECOND cancels. ID_FIRST acts only when the
										// trimmed input is non-empty: three spaces, for example,
										// are ignored and the dialog stays open. The stored name
										// is the text before trimming.
										if ((Integer)view.getTag() == CustomDialog.ID_SECOND) {
											editNameDialog.dismiss();
									    } else if ((Integer)view.getTag() == CustomDialog.ID_FIRST && editInput.getText().toString().trim().length() > 0) {
									    	newName = editInput.getText().toString();
									    	InputMethodManager inputManger = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									    	inputManger.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
									    	
									    	editNameDialog.dismiss();
									    	// Nothing is sent when the name has not changed; the
									    	// dialog has already closed in either case.
									    	if (!camera.getName().equals(newName)) {
									    		WaitDialogManager.showWaitViewWithCallback(getActivity(), 
														true, getString(R.string.saving),
											    		WaitDialogManager.timeoutMillis, new DialogActions.Action() {
															
															@Override
															public void run2() {
																actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
															}
														});
						            			
									    		CameraManager cameraManager = cameraController;
									    		String name = newName;
									    		DeviceInfoController.DeviceNameCallback callback = new DeviceInfoController.DeviceNameCallback() {
												
													@Override
													public void onName(String result) {
														if (result == null)
														{
															actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.RENAMEFAIL));
														}
														else
														{
															// Only a non-null reply updates the local device
															// name, and RENAMESUCCESS then refreshes the name
															// row.
															camera.setName(newName);
															actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.RENAMESUCCESS));
														}
													}
												};
									    		// With no controller, the failure path runs at once:
									    		// the callback gets null, and RENAMEFAIL closes the
									    		// wait view and shows an error.
									    		if (cameraManager == null) {
									    			callback.onName(null);
									    			return;
									    		}
									    		// The controller from
									    		// DeviceInfoController.getInstance is given
									    		// operationCode37, this camera's config, its
									    		// listener and its model before setCameraInfo is
									    		// called.
									    		DeviceInfoController.getInstance().setConfig(cameraManager.requestConfig);
									    		DeviceInfoController.getInstance().initResult(CameraManager.operationCode37, cameraManager.responseListener);
									    		DeviceInfoController.getInstance().model = cameraManager.deviceModel;
									    		DeviceInfoController controller = DeviceInfoController.getInstance();
									    		try {
									    			Map<String, String> params = new HashMap<String, String>();
									    			// ALPHA models take the name under CameraName. Every
									    			// other model, DCS940L included, uses name.
									    			if (controller.model == CameraType.ALPHA) {
									    				params.put("CameraName", name);
									    			} else if (controller.model == CameraType.DCS940L) {
									    				params.put("name", name);
									    			} else {
									    				params.put("name", name);
									    			}
									    			// setCameraInfo reports to the object returned by
									    			// nameCallback. Any exception on the way gives the
									    			// callback null, which leads to RENAMEFAIL.
									    			DeviceInfoController.DeviceInfoCallback response = controller.nameCallback(callback, name);
									    			controller.setCameraInfo(params, response);
									    		} catch (Exception e) {
									    			callback.onName(null);
									    			controller.logError("setRename", e);
									    		}
					            			}
									    }
									}

	        				@Override								
	        				public void onItemClick2(AdapterView<?> parent,
	        						int position) {
	        				}
	        			},
	        			false);
						editNameDialog.show();
	            	}
           		}
           } else if (id == TZ) {
           		switchFragment(new CamTimezoneFragment(), "CamTimezone");   
			} else if (id == WIFI) {
				// Compares the phone's current SSID with the camera SSID from the wireless reply.
				// Android reports an SSID that decodes as UTF-8 wrapped in double quotes, and
				// these are removed when they enclose at least one character: "abc" becomes abc,
				// while a pair of quotes with nothing between them is kept as it is.
				WifiManager mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				WifiInfo winfo = mWifiManager.getConnectionInfo();
				String output = "";
				
				if (winfo == null) {
					output = "";
				} else {
				
					String ssid = winfo.getSSID();
					if (ssid != null) {
						if (ssid.startsWith("\"") && ssid.endsWith("\"") &&
								ssid.length() > 2) {
							ssid = ssid.substring(1, ssid.length() - 1);
						}            
					} else {
						ssid = "";
					}
					output = ssid;
				}
				// Wi-Fi settings open directly when confirmation is required, when the phone is on
				// the camera's network, or when the connection is local. Otherwise the reminder
				// screen opens with mode 1.
				if (camera.confirmRequired || output.equals(cameraState.label)
						|| camera.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL) {
					switchFragment(new WifiSettingFragment(), "CamWiFiSetting");
				} else {
					CamWifiRemindingFragment rfs = new CamWifiRemindingFragment();
					rfs.mode = 1;
					switchFragment(rfs, "CamWifiReminding"); 
				}
			} else if (id == CAMERA_EVENT_MOTION) {
				switchFragment(new CamMotionDetectionFragment(), "CamMotionDetection");
			} else if (id == CAMERA_EVENT_SOUND) {
				switchFragment(new SoundDetectionFragment(), "CamSoundDetection");
			} else if (id == CAMERA_EVENT_TEMP) {
				switchFragment(new CamTempDetectionFragment(), "CamTempDetection");
			} else if (id == CAMERA_LED_SETTING) {
				if (eventType == ControlEvent.EventType.EVENT_ITEM_CLICK || eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
					// The new state is shown and sent before any reply. The LED reply only closes
					// the wait view.
					if (itemData.rightIconRes == R.drawable.all_checkbox_uncheck) 
		        	{
		            	itemData.rightIconRes = R.drawable.all_checkbox_check;
		            	setLedState(true);
					} 
		        	else 
		        	{
		        		itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
		            	setLedState(false);
		            } 
		            refreshAdapter();
				}
				
			} else if (id == PTZ_REVERSED) {
				// Stored in the CAMDATA preferences that rebuildItems reads; commit writes
				// synchronously.
				if (eventType == ControlEvent.EventType.EVENT_ITEM_CLICK || eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
					if (itemData.rightIconRes == R.drawable.all_checkbox_uncheck) {
		            	itemData.rightIconRes = R.drawable.all_checkbox_check;
		            	prefs.edit().putBoolean("ptzreversed", true).commit();
		            }else {
		            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
		            	prefs.edit().putBoolean("ptzreversed", false).commit();
		            }
		            refreshAdapter();
				}
			} else if (id == BABYCAM_SETTINGS) {
				if (eventType == ControlEvent.EventType.EVENT_ITEM_CLICK || eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
					String mac = camera.macAddress.replace(":", "").toLowerCase();
					if (itemData.rightIconRes == R.drawable.all_checkbox_uncheck) {
		            	itemData.rightIconRes = R.drawable.all_checkbox_check;
		            	prefs.edit().putBoolean("babycamdetection" + mac, true).commit();
		            }else {
		            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
		            	prefs.edit().putBoolean("babycamdetection" + mac, false).commit();
		            }
					refreshAdapter();
				}
			} else if (id == CONFIRM_PASSWORD) {
				if (eventType == ControlEvent.EventType.EVENT_ITEM_CLICK || eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
					if (itemData.rightIconRes == R.drawable.all_checkbox_uncheck) {
		            	itemData.rightIconRes = R.drawable.all_checkbox_check;
		            	ConfirmPasswordStore.setConfirmed(getActivity(), camera.macAddress, true);
		            	// Checking also stores an empty string in the locallist preferences under
		            	// the MAC with its colons removed and lower-cased. Unchecking leaves that
		            	// entry as it is.
		            	getActivity().getSharedPreferences("locallist", Context.MODE_PRIVATE).edit().putString(camera.macAddress.replaceAll(":", "").toLowerCase(), "").commit();
		            }else {
		            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
		            	ConfirmPasswordStore.setConfirmed(getActivity(), camera.macAddress, false);
		            }
					refreshAdapter();
				}
			} 
               else if (id == FULL_DUPLEX) {
               	if (eventType == ControlEvent.EventType.EVENT_ITEM_CLICK || eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
    				if (itemData.rightIconRes == R.drawable.all_checkbox_uncheck) {
   		            	itemData.rightIconRes = R.drawable.all_checkbox_check;
   		            	camera.fullDuplex = true;
   		            } else {
   		            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
   		            	camera.fullDuplex = false;
   		            }
                	// The tip follows camera.fullDuplex. The flag changes only locally here, and
                	// no camera request is sent.
                	setFullDuplexTip(camera.fullDuplex);
    				refreshAdapter();
    			}
               } else if (id == EXTENDER_MODE)
               {
               	if (eventType == ControlEvent.EventType.EVENT_ITEM_CLICK || eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
               		if (itemData.rightIconRes == R.drawable.all_checkbox_uncheck) {
      		            	itemData.rightIconRes = R.drawable.all_checkbox_check;
      		            	setExtenderMode(true);
      		            } else {
      		            	itemData.rightIconRes = R.drawable.all_checkbox_uncheck;
      		            	setExtenderMode(false);
      		            }
       				refreshAdapter();
       			}
               }
       }
    }
	
    @Override
	public void onPause() {
		paused = true;
		super.onPause();
	}
    
	@Override
	public void onDestroy() {
		// Clears the record info published in onCreateView, then dismisses any dialog still
		// showing before the base class tears down.
		putValue("id_camera_recordinfo", null);
		if(editNameDialog != null)
		{
			if(editNameDialog.isShowing())
				editNameDialog.dismiss();
		}
		
		if(photoDialog != null)
		{
			if(photoDialog.isShowing())
				photoDialog.dismiss();
		}
		
		if(alertDialog != null)
		{
			if(alertDialog.isShowing())
				alertDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Handles result messages on the looper of the thread that created the fragment. It holds the
	 * fragment through a weak reference, so queued messages do not keep a destroyed fragment
	 * alive; messages that arrive after the fragment has been collected are ignored.
	 */
	static final class ActionHandler extends Handler {
		private final WeakReference<CameraSettingsFragment> parentRef;
		
		public ActionHandler(CameraSettingsFragment parent) {
			this.parentRef = new WeakReference<CameraSettingsFragment>(parent);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Logger.info(CameraSettingsFragment.TAG, "mActionHandler", "Handler " + ((EventType) msg.obj).name() + ", " + msg.what);
			try {
				CameraSettingsFragment fragment = (CameraSettingsFragment)parentRef.get();
				if (fragment != null)
				{
					// MOTIONMODE, SOUNDMODE and TEMPMODE store msg.what in
					// cameraState.selectedPreset, speed and maxCount respectively. Those three,
					// together with WIFI_INFO, TIMEZONE, LULLABY_LED and EXTENDERMODE, set their
					// ready flag and rebuild the list. The other cases close the wait view and
					// update the name row, the image or an alert.
					switch ((EventType)msg.obj) {
					case WIFI_INFO:
						fragment.wifiReady = true;
						fragment.rebuildItems();
						break;
						
					case MOTIONMODE:
						fragment.cameraState.selectedPreset = msg.what;
						fragment.motionReady = true;
						fragment.rebuildItems();
						break;
					
					case SOUNDMODE:
						fragment.cameraState.speed = msg.what;
						fragment.soundReady = true;
						fragment.rebuildItems();
						break;
						
					case TEMPMODE:
						fragment.cameraState.maxCount = msg.what;
						fragment.tempReady = true;
						fragment.rebuildItems();
						break;
					
					case TIMEZONE:
						fragment.timezoneReady = true;
						fragment.rebuildItems();
						break;
					
					case LULLABY_LED:
						// Only a what of 1 counts as on.
						fragment.ledOn = msg.what == 1;
						fragment.ledReady = true;
						fragment.rebuildItems();
						break;
					
					case WaitView_Timeout:
						// Shows the timeout alert unless another alert is already showing.
						fragment.alertDialog = showAlertDialog(fragment, fragment.getString(R.string.warning), fragment.getString(R.string.TimeOut));
						break;
	
					case RENAMESUCCESS:
						// Calling it with false, an empty message and a zero timeout is how every
						// case here closes the wait view.
						WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						ControlEvent nameRow = fragment.adapter.findItemById(1);
						if (nameRow != null) {
							CommonItemData nameData = (CommonItemData) nameRow.data;
							// A row without data returns at once, before the id_updatedevice
							// notification and before super.handleMessage.
							if (nameData == null) {
								return;
							}
							nameData.description = fragment.camera.getName();
							fragment.refreshAdapter();
						}
						// notify back
			    		((BaseActivity)fragment.getActivity()).putValue("id_updatedevice", null);
						
						break;
						
					case RENAMEFAIL:
						WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						fragment.alertDialog = showAlertDialog(fragment, fragment.getString(R.string.warning), 
								fragment.getString(R.string.push_notification_error_msg));
						break;
	
					case LULLABY_SET_LED:
						WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						break;
					
					case SNAPSHOT_SUCCESS:
						fragment.updateDeviceImage();
			    		WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						break;
					case SNAPSHOT_FAIL:
						WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						fragment.alertDialog = showAlertDialog(fragment, fragment.getString(R.string.warning),
								fragment.getString(R.string.ERR_MSG_TITLE_SNAPSHOT_ERROR));
						break;
					case RESETIMAGE:
						fragment.resetDeviceImage();
			    		WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						break;
					// Closes the wait view for both the startup read and a write reply, then
					// rebuilds the row from the mode the camera reported.
					case EXTENDERMODE:
						WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						fragment.extenderMode = msg.what;
						fragment.extenderReady = true;
						fragment.rebuildItems();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				// Exceptions from any case are caught and logged here, and super.handleMessage
				// still runs afterwards.
				e.printStackTrace();
				Logger.error(CameraSettingsFragment.TAG, "mActionHandler", "Exception: " + e.getMessage());
			}
			super.handleMessage(msg);
		}
		
		/**
		 * Creates and shows a new alert only when none is on screen; otherwise the visible one is
		 * kept and returned, so several failures in a row produce a single dialog. Callers assign
		 * the return value back to fragment.alertDialog, which already holds it.
		 */
		private static CustomDialog showAlertDialog(final CameraSettingsFragment fragment, String title, String message)
		{
			if (fragment.alertDialog == null || !fragment.alertDialog.isShowing())
			{
				fragment.alertDialog = ((BaseActivity)fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok),
						title,
						message,
						new CustomDialog.ClickListener() {

							@Override
							public void onViewClick(View view) {
								// Only a view tagged ID_THIRD dismisses the alert.
								if ((Integer)view.getTag() == CustomDialog.ID_THIRD) {
									fragment.alertDialog.dismiss();
								} 
							}

							@Override
							public void onItemClick2(AdapterView<?> parent,
									int position) {}
					});
					fragment.alertDialog.show();
				}
			return fragment.alertDialog;
		}
	}
}
