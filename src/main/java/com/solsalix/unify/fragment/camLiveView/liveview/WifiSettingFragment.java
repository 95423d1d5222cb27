/*
 * Android fragment screen that edits a camera's Wi-Fi client settings: an on/off switch, the
 * assigned SSID, a scanned network list and a manual-entry row. User edits are written straight
 * into the shared PlaybackState (autoPlay as the switch, label as the SSID), while baseline copies
 * of both decide whether the Cancel/Apply bottom bar is shown and what Cancel restores. Apply
 * builds a parameter map and sends it through the ConnectionManager singleton. Each request first
 * sets that singleton's config, result code and model. Network callbacks post EventType messages
 * to ActionHandler, which runs scans, refreshes the list and shows save results on the handler's
 * thread.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseList;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarType;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEventListener;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WifiSettingFragment extends FragmentBaseList
{
	/**
	 * Log tag shared by the fragment and its static handler.
	 */
	static String TAG = "CamWifiSetting";
	/**
	 * Rows given to listAdapter; rebuilt in place by buildItems, so the adapter and this field
	 * hold the same list.
	 */
	private List<ControlEvent> items = null;
	private CameraListAdapter listAdapter;
	private BottomBarConfig barConfig;
	/**
	 * Set by goBack so that confirming the reset dialog also leaves the screen; the dialog's
	 * keep-edits button and back key clear it.
	 */
	private boolean backPressed = false;
	/**
	 * Set in onPause so a re-created view keeps the existing baselines instead of re-reading them
	 * from the possibly edited shared state.
	 */
	private boolean paused = false;
	/**
	 * Sticky flag: updateApplyState only ever sets it to true; it is cleared by the switch
	 * handler, the reset dialog and SAVE_SUCCESS.
	 */
	private boolean changed = false;
	/**
	 * True while a scan request is outstanding; buildItems shows the exploring row and
	 * onRightClick ignores refreshes while it holds.
	 */
	boolean scanning = false;
	/**
	 * Networks shown as rows; may be the very list object cached in ConnectionManager.networks.
	 */
	List<DeviceInfo> wifiList = null;
	/**
	 * Network picked in a dialog; its key is checked by updateApplyState and it takes precedence
	 * over ConnectionManager.selectedNetwork on Apply.
	 */
	DeviceInfo selectedWifi = null;
	/**
	 * Baseline compared against the live values; reset to the current values after each successful
	 * save.
	 */
	private boolean initialWifiEnabled = false;
	private String initialSsid = "";
	/**
	 * Snapshot taken only when the screen is first created and never updated, so after a save it
	 * still tells what the Wi-Fi state was on entry.
	 */
	private boolean savedWifiEnabled = false;
	private String savedSsid = "";
	private GlobalState cameraData;
	private com.drarano.solsalix.core.DeviceInfo camera;
	/**
	 * Live Wi-Fi state in shared GlobalState; edits here are visible to other screens before they
	 * are applied.
	 */
	PlaybackState cameraWifi;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) 
	{
		// camera, cameraWifi and apiClient are read by createAdapter and buildItems, so they are
		// assigned before the base view is built.
		cameraData = (GlobalState)this.getValue2("id_camera_data");
		camera = cameraData.currentDevice;
		cameraWifi = cameraData.playback;
		apiClient = HandlerRegistry.getInstance().find(camera.mac);
		View view = super.onCreateView(inflater, container, bundle);
		if(barConfig == null) barConfig = new BottomBarConfig();
		barConfig.type = BottomBarType.LEFT_RIGHT;
		barConfig.leftText = getString(R.string.cancel);
		barConfig.rightText = getString(R.string.apply);
		// After a pause the fragment instance is reused, and re-seeding here would absorb unsaved
		// edits into the baseline and hide the Apply bar.
		if(!paused)
		{
			initialWifiEnabled = cameraWifi.autoPlay;
			initialSsid = cameraWifi.label;
			savedWifiEnabled = cameraWifi.autoPlay;
			savedSsid = cameraWifi.label;
		}
		return view;
	}
	
	/**
	 * Per-camera client found by MAC; supplies the request config, response listener, model and
	 * cached responses used for every request.
	 */
	private CameraManager apiClient;
	/**
	 * Capability flags deciding whether the switch row and reminding screens apply.
	 */
	private DeviceSpec.CameraSettings wifiCapability;
	
	@Override
	protected ListAdapter createAdapter() 
	{
		// Lists and adapter are created once; later calls reuse them so the current rows and scan
		// results survive a re-created view.
		if(listAdapter == null) 
		{
			wifiList = new ArrayList<DeviceInfo>();
			items = new ArrayList<ControlEvent>();
			listAdapter = new CameraListAdapter(this.getActivity(), items);
		}
		
		// Listener is reattached on each call because it is an inner instance bound to this
		// fragment.
		listAdapter.eventListener = new ItemClickListener();
		
		// Live camera state overrides the default settings when the camera reports useState.
		wifiCapability = camera.defaultSettings;
		if(camera.useState)
		{
			wifiCapability = camera.state;
		}
		
		// Must run before buildItems, since it may clear the list and set scanning, which picks
		// the exploring row.
		checkWifiList();
		buildItems();
		
		return listAdapter;
	}
	
	/**
	 * Rebuilds every row from current state; extra is the id later passed to ItemClickListener: 1
	 * is the switch, 4 onward are networks in list order, and the row after them opens manual
	 * entry.
	 */
	private void buildItems()
	{
		// Stays 4 when the exploring row is shown, making the add row id 5; the network branch
		// resets it to 3.
		int index = 4;
		items.clear();
		
		// When GlobalState is active, every row's first constructor argument is raised by one and
		// the list dividers are removed.
		int offset = GlobalState.isActive()?1:0;
		
		if(offset == 1)
		{
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}
		
		CommonItemData data;
		ControlEvent event;
		
		data = new CommonItemData();
		data.title = getString(R.string.wifi_setting);
		data.enabled = false;
		event = new ControlEvent(0+offset, data);
		event.extra = 0;
		items.add(event);
		
		// The switch row appears only if the camera supports both Wi-Fi and switching it.
		if(wifiCapability.supportsWifi && wifiCapability.supportsWifiSwitch)
		{
			data = new CommonItemData();
			data.title = getString(R.string.wifi_setting_switch);
			data.description = "";
			if(cameraWifi.autoPlay)data.rightIconRes = R.drawable.switch_on; else data.rightIconRes = R.drawable.switch_off;
			event = new ControlEvent(4+offset, data);
			event.extra = 1;
			items.add(event);
			// With Wi-Fi off this is the last row, so its divider is hidden; data is the same
			// object just added, so the late change still applies.
			if(!cameraWifi.autoPlay) data.dividerVisible = false;
		}
		
		
		// The SSID, network list and add row are shown only while Wi-Fi is enabled.
		if(cameraWifi.autoPlay)
		{
			data = new CommonItemData();
			data.title = getString(R.string.assigned_wifi)+": "+cameraWifi.label;
			data.enabled = false;
			data.dividerVisible = false;
			event = new ControlEvent(10+offset, data);
			event.extra = 2;
			items.add(event);
			
			
			data = new CommonItemData();
			data.title = getString(R.string.details);
			data.enabled = false;
			event = new ControlEvent(0+offset, data);
			event.extra = 3;
			items.add(event);
						
			
			// An empty list shows the spinner row only while a scan runs; an empty finished scan
			// falls to the list branch and later gets the no-network row.
			if((wifiList.size() == 0) && scanning)
			{
				data = new CommonItemData();
				data.title = getString(R.string.exploring);
				data.progressVisible = true;
				data.enabled = false;
				event = new ControlEvent(10+offset, data);
				event.extra = 4;
				items.add(event);
			}
			else
			{
				// Pre-increment numbers networks from 4, matching id - 4 in ItemClickListener;
				// e.g. two networks get ids 4 and 5, and the add row gets 6.
				index = 3;
				for(DeviceInfo wifi : wifiList)
				{
					index++;
					data = new CommonItemData();
					data.title = wifi.ssid;
					data.description = "";
					if(wifi.ssid.equals(cameraWifi.label)) data.rightIconRes = R.drawable.radio_button_selected; else data.rightIconRes = R.drawable.radio_button_unselected;
					
					int wifiSignalIcon = R.drawable.wifi_signal_full_icon;
					// Signal buckets: 0–25 lower, 26–50 low, 51–75 medium, above 75 full; e.g. 60
					// gets the medium icon.
					if (wifi.signal <= 25)
					{
						wifiSignalIcon = R.drawable.wifi_signal_lower_icon;
					}
					else if (wifi.signal <= 50)
					{
						wifiSignalIcon = R.drawable.wifi_signal_low_icon;
					}
					else if (wifi.signal <= 75)
					{
						wifiSignalIcon = R.drawable.wifi_signal_medium_icon;
					}
					data.rightIconRes2 = wifiSignalIcon;
					
					int wifiSecurityIcon = 0;
					// Only a network known to be open gets no security icon
					boolean securityEnable = true;
					// Alpha cameras mark an open network with encryption "0", others with the
					// strings "none" or "null"; a null encryption keeps the lock icon.
					if(camera.cameraType == CameraType.ALPHA) // Alpha camera
					{
						if((wifi.encryption != null) && (wifi.encryption.equals("0"))) securityEnable = false;
					}
					else
					{
						if((wifi.encryption != null) && (wifi.encryption.equals("none") || wifi.encryption.equals("null"))) securityEnable = false;
					}
					if(securityEnable) wifiSecurityIcon = R.drawable.ssid_icon; else wifiSecurityIcon = 0;
					data.rightIconRes3 = wifiSecurityIcon;
					
					event = new ControlEvent(4+offset, data);
					event.extra = index;
					items.add(event);
				}
			}
			data = new CommonItemData();
			data.title = getString(R.string.add_wifi);
			data.description = "";
			data.rightIconRes = R.drawable.online_setup_prev_button;
			event = new ControlEvent(4+offset, data);
			// index + 1 equals 4 + network count in the list branch, so ItemClickListener's "id >=
			// wifiCount + offset" test routes this row to manual entry.
			event.extra = index + 1;
			items.add(event);
			
			// After a finished scan with no results, an illustration row with extra 0 is added;
			// ItemClickListener does nothing for that id.
			if((wifiList.size() == 0) && !scanning)
			{
				data = new CommonItemData();
				data.title = "";
				data.description = getString(R.string.select_wifi_network_no_wifi);
				data.leftIconRes = R.drawable.no_wifi_network_img;
				data.dividerVisible = false;
				event = new ControlEvent(12+offset, data);
				event.extra = 0;
				items.add(event);
			}
	    }
	}
	
	/**
	 * Uses the networks cached in ConnectionManager when present, otherwise clears the list and
	 * starts a scan; nothing is done while Wi-Fi is off.
	 */
	private void checkWifiList()
	{
		// Get Wireless List 
		if(cameraWifi.autoPlay)
		{
			List<DeviceInfo> savedList = ConnectionManager.getInstance().networks;  
			if((savedList == null) || (savedList.size() == 0))
			{
				Logger.info(TAG, "checkWifiList", "wirelessList empty");
				wifiList.clear();
				scanning = true;
				// The scan is posted rather than started here, so it runs on the handler's thread
				// after the current row build finishes.
				actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WIFI_SCAN));
			}
			else
			{
				// Shares the singleton's list object, so clearing wifiList later also empties
				// ConnectionManager.networks.
				wifiList = savedList;
			}
		}
	}
	
	/**
	 * buildItems mutates items in place; setItems then hands the list to the adapter.
	 */
	final void refreshList()
	{
		buildItems();
		listAdapter.setItems(items);
	} 
	
	/**
	 * Shows the bottom bar when the switch, the SSID or a typed key differs from the baseline;
	 * since changed is never cleared here, callers reset it first when a change may have been
	 * undone.
	 */
	public final void updateApplyState()
	{
		if(initialWifiEnabled != cameraWifi.autoPlay) changed = true; // Switch state changed
		if(!initialSsid.equals(cameraWifi.label)) changed = true;     // SSID changed
		if(selectedWifi != null)                                      // New wifi list selected
		{
			// A chosen network with a non-empty key counts as a change even if its SSID equals the
			// baseline, e.g. re-entering a password for the same network.
			if((selectedWifi.key != null) && !selectedWifi.key.isEmpty()) changed = true;
		}
		if(changed)
		{
			this.setBottomBarConfig(barConfig);
		}
		else
		{
			this.setBottomBarConfig(null);
		}
	}
	
	@Override
	protected BottomBarConfig getBottomBarConfig() 
	{
		// The bar starts hidden; it is set and cleared only through setBottomBarConfig from
		// updateApplyState and the save/reset paths.
		return null;
	}

	@Override
	protected void onOkClick() {}

	/**
	 * Single alert slot shared by the reset, confirm, result and timeout dialogs; most paths skip
	 * creating one while it is showing.
	 */
	CustomDialog alertDialog;
	@Override
	protected void onBottomLeftClick() 
	{
		// Reset
		if((alertDialog != null) && alertDialog.isShowing()) alertDialog.dismiss();
		// Asks before discarding edits; the same dialog serves the Cancel button and goBack when
		// changes are pending.
		alertDialog = ((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.cancel), 
        		getString(R.string.ok), null, getString(R.string.resetAlert), 
                new CustomDialog.ClickListener() 
            	{
					@Override
					public void onViewClick(View v) 
					{
						// ID_SECOND keeps the edits and cancels any pending exit.
						if(((Integer)v.getTag()).intValue() == CustomDialog.ID_SECOND) 
						{
							backPressed = false;
							alertDialog.dismiss();
						}
						else if(((Integer)v.getTag()).intValue() == CustomDialog.ID_FIRST) 
						{
							// Restore to initial state
							WifiSettingFragment.this.setBottomBarConfig(null);
							// Restores the shared state to the baseline and drops any chosen
							// network, both here and in ConnectionManager, so a later Apply cannot
							// send it.
							changed = false;
							scanning = false;
							selectedWifi = null;
							cameraWifi.autoPlay = initialWifiEnabled;
							ConnectionManager.getInstance().selectedNetwork = null;
							cameraWifi.label = initialSsid;
							refreshList();
							alertDialog.dismiss();
							// Completes the exit that goBack deferred until the reset was
							// confirmed.
							if(backPressed == true) WifiSettingFragment.this.goBack();
						}
					}
					@Override
					public void onItemClick2(AdapterView<?> arg0, int position) {}
            	});
		alertDialog.show();
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
        {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent arg2) 
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					backPressed = false;
					alertDialog.dismiss();
				};
				// All keys are consumed; only back closes the dialog, keeping the edits.
				return true;
			}
        });
	}

	@Override
	protected void onBottomRightClick() 
	{
		// Apply
		DeviceInfo di = null;
		// With Wi-Fi on, a network chosen here wins over the one stored in ConnectionManager; with
		// Wi-Fi off, di stays null and only the switch is sent.
		if(cameraWifi.autoPlay)
		{
			if(selectedWifi == null) di = ConnectionManager.getInstance().selectedNetwork; else di = selectedWifi;
		}
		// Wait view with a timeout; if it expires, WaitView_Timeout shows an alert through the
		// handler.
		WaitDialogManager.showWaitViewWithCallback(getActivity(), true, getString(R.string.saving), WaitDialogManager.timeoutMillis, new DialogActions.Action() {
           	@Override
           	public void run2() 
           	{
           		actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
           	}
        });
		// Full network configuration uses result code operationCode57; the else branch only
		// toggles Wi-Fi with operationCode58.
		if((di != null) && (di.ssid != null))
		{
			Logger.info(TAG, "onBottomBarRightButtonClick", "Apply ssid "+di.ssid);
			// Outcomes reach the handler as message what codes: 0 success, 1 failure, 2 empty or
			// invalid parameters; SAVE_SUCCESS is handled the same way for every code.
			ConnectionManager.WirelessSetCallback saveCallback = new ConnectionManager.WirelessSetCallback()
			{
				@Override
				public void onSuccess()
				{
					actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.SAVE_SUCCESS));
				}
				@Override
				public void onFailure()
				{
					// For APPRO cameras a failure callback is still reported as saved; other
					// cameras count as saved only if the cached operationCode57 response has code
					// 200.
					if(camera.cameraType == CameraType.APPRO)
					{
						actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
					}
					else
					{
						HttpResult result = apiClient.getCachedResponse(CameraManager.operationCode57);
						if((result != null) && (result.resultCode == 200))
						{
							actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
						}
						else
						{
							actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_FAIL));
						}
					}
				}
				@Override
				public void onEmpty() 
				{
					HttpResult result = apiClient.getCachedResponse(CameraManager.operationCode57);
					if((result != null) && (result.resultCode == 200))
					{
						actionHandler.sendMessage(actionHandler.obtainMessage(2, EventType.SAVE_SUCCESS));
					}
					else
					{
						actionHandler.sendMessage(actionHandler.obtainMessage(2, EventType.SAVE_FAIL));
					}
				}
			};
			
			// The singleton is configured for this camera and result code before setWireless, and
			// later requests reconfigure it the same way.
			ConnectionManager.getInstance().setConfig(apiClient.requestConfig);
			ConnectionManager.getInstance().initResult(CameraManager.operationCode57, apiClient.responseListener);
			ConnectionManager.getInstance().model = apiClient.deviceModel;
			ConnectionManager manager = ConnectionManager.getInstance();
			Map<String, Object> params = new HashMap<String, Object>();
			if(manager.model == CameraType.ALPHA)
			{
				// On Alpha cameras encryption holds a numeric key index, which also picks the
				// parameters below.
				int keyIndex = Integer.parseInt(di.encryption);
				String wepEncryption = ConnectionManager.getEncryptionType(keyIndex, di.key);
				// An empty encryption type reports a parameter error synchronously through onEmpty
				// and sends nothing.
				if(TextUtils.isEmpty(wepEncryption))
				{
					saveCallback.onEmpty();
					return;
				}
				else
				{
					params.put("WirelessDisable", "0");
					params.put("SSID", URLEncoder.encode(di.ssid));
					params.put("WEPEncryption", wepEncryption);
					params.put("WEPKeyFormat", "0");
					params.put("ConfigReboot", "no");
					params.put("APEnable", "0");
					// Index 1 sends the key as WEP Key1 with transmit key 1; any other index sends
					// it as PreSharedKey.
					if(keyIndex == 1)
					{
						params.put("Key1", di.key);
						params.put("TxKey", "1");
					}
					else
					{
						params.put("PreSharedKey", di.key);
					}
				}
			}
			else
			{
				String encryption = di.encryption;
				// A network without an encryption value cannot be described, so the save ends with
				// an error dialog.
				if(encryption == null)
				{
					saveCallback.onEmpty();
					return;
				}
				String keyLength = "";
				params.put("enable", "on");
				params.put("essid", URLEncoder.encode(di.ssid));
				// A null encryption has already ended through onEmpty above.
				if(!encryption.equals("none") && !encryption.equals("null"))
				{
					if(encryption.equals("WEP"))
					{
						// WEP key length follows from the ASCII key size: 5 characters give "64",
						// 13 give "128", anything else sends an empty keylength.
						if(di.key.length() == 5)
						{
							keyLength = "64";
						}
						else if(di.key.length() == 13)
						{
							keyLength = "128";
						}
						String auth = di.auth;
						if(auth != null)
						{
							auth.length();
						}
						params.put("auth", di.auth);
						params.put("encryption", "WEP");
						params.put("format", "ASCII");
						params.put("keylength", keyLength);
						params.put("activekey", "1");
						params.put("key1", di.key);
					}
					else
					{
						// Only TKIP and AES are sent as passphrase networks; any other encryption
						// name ends through onEmpty.
						if(!encryption.equals("TKIP") && !encryption.equals("AES"))
						{
							saveCallback.onEmpty();
							return;
						}
						params.put("auth", di.auth);
						params.put("encryption", encryption);
						params.put("passphrase", di.key);
					}
				}
				else // open
				{
					// Open network: explicit open auth and no encryption, with no key.
					params.put("auth", "open");
					params.put("encryption", "none");
				}
			}
			manager.setWireless(params, false, saveCallback);
		}
		else
		{
			// Captured before the callbacks are created; the callbacks below read the live
			// cameraWifi.autoPlay instead.
			boolean autoPlay = cameraWifi.autoPlay;
			
			ConnectionManager.WirelessSetCallback saveCallback = new ConnectionManager.WirelessSetCallback()
			{
				@Override
				public void onSuccess()
				{
					actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.SAVE_SUCCESS));
				}
				@Override
				public void onFailure()
				{
					if(camera.cameraType == CameraType.APPRO)
					{
						actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
					}
					else
					{
						HttpResult result = apiClient.getCachedResponse(CameraManager.operationCode58);
						// Turning Wi-Fi off counts as saved even without a 200 response to
						// operationCode58.
						if(((result != null) && (result.resultCode == 200)) || (!cameraWifi.autoPlay))
						{
							actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
						}
						else
						{
							actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_FAIL));
						}
					}
				}
				@Override
				public void onEmpty() 
				{
					HttpResult result = apiClient.getCachedResponse(CameraManager.operationCode58);
					if(((result != null) && (result.resultCode == 200)) || (!cameraWifi.autoPlay))
					{
						actionHandler.sendMessage(actionHandler.obtainMessage(2, EventType.SAVE_SUCCESS));
					}
					else
					{
						actionHandler.sendMessage(actionHandler.obtainMessage(2, EventType.SAVE_FAIL));
					}
				}
			};
			
			ConnectionManager.getInstance().setConfig(apiClient.requestConfig);
			ConnectionManager.getInstance().initResult(CameraManager.operationCode58, apiClient.responseListener);
			ConnectionManager.getInstance().model = apiClient.deviceModel;
			ConnectionManager manager = ConnectionManager.getInstance();
			Map<String, Object> params = new HashMap<String, Object>();
			// Alpha cameras take an inverted WirelessDisable flag ("1" = off); others take enable
			// on/off.
			if(manager.model == CameraType.ALPHA)
			{
				if(autoPlay)
				{
					params.put("WirelessDisable", "0");
				}
				else
				{
					params.put("WirelessDisable", "1");
				}
			}
			else if(autoPlay)
			{
				params.put("enable", "on");
			}
			else
			{
				params.put("enable", "off");
			}
			manager.setWireless(params, false, saveCallback);
		}
	}
	
	 /**
	  * Dispatches row clicks by the row's extra id: 1 toggles Wi-Fi, 4 up to 4 + count - 1 pick a
	  * network, and anything above opens manual entry.
	  */
	 private final class ItemClickListener implements ControlEventListener
	 { 
		@Override
		public void onControlEvent(ControlEvent.EventType eventType, int id, Object arg2) 
		{
			// Ids with no matching row, or rows without data, are ignored.
			ControlEvent ce = listAdapter.findItemById(id);
			if(ce == null) return;
			CommonItemData data = (CommonItemData)ce.data;
			if(data == null) return;
			
			int offset = 4;
			int wifiCount = wifiList.size();
			
			if(id == 1)
			{
				if(eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) 
				{
					// Cleared first so updateApplyState recomputes from scratch; toggling off and
					// back on leaves no pending change.
					changed = false;
					// The new state is taken from the current icon, so the icon and autoPlay must
					// stay in step.
					if(data.rightIconRes == R.drawable.switch_off)
					{
						data.rightIconRes = R.drawable.switch_on;
						cameraWifi.autoPlay = true;
					}
					else
					{
						data.rightIconRes = R.drawable.switch_off;
						cameraWifi.autoPlay = false;
					}
					updateApplyState();
					// Enabling Wi-Fi may start a scan when no networks are cached.
					checkWifiList();
					refreshList();
				}
			}
			else if((id >= offset) && (id < (offset + wifiCount)))
			{
				// Maps the row id back to its list position; e.g. id 5 is wifiList.get(1).
				selectedWifi = wifiList.get(id - offset);
				
				if(camera.cameraType == CameraType.ALPHA)
				{
					// On Alpha cameras a network without an encryption value does nothing; "0"
					// skips the password and goes to the confirm dialog.
					if(selectedWifi.encryption == null) return;
					if(!selectedWifi.encryption.equals("0"))
					{
						// Prevents stacking a second password dialog.
						if((passwordDialog != null) && (passwordDialog.isShowing()))
						{
							Logger.info(TAG, "ShowPasswordDialog", "mPasswordDialog exists");
							return;
						}
						String wifiNetwork =  getString(R.string.wifi_network)+" : "+selectedWifi.ssid;
						getString(R.string.wifi_password);
						passwordDialog = ((BaseActivity)getActivity()).createPageWithOptions(getString(R.string.cancel), 
				        		getString(R.string.done), getString(R.string.enter_password), wifiNetwork,
				        		new CustomDialog.TextListener()
				        		{
				        			@Override
									public void onViewClick(View v) 
									{
										if(((Integer)v.getTag()).intValue() == CustomDialog.ID_SECOND) 
										{
											passwordDialog.dismiss();
											selectedWifi = null;
										}
										else if(((Integer)v.getTag()).intValue() == CustomDialog.ID_FIRST)
										{
											EditText passwordText = (EditText)passwordDialog.findViewByTag(CustomDialog.ID_FOURTH);
											// Blank or whitespace-only input is ignored and the
											// dialog stays open; the stored key is the untrimmed
											// text.
											if(passwordText.getText().toString().trim().length() > 0) 
											{
												selectedWifi.key = passwordText.getText().toString();
												InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
												passwordDialog.dismiss();
												// Stored in the singleton and shown as the assigned
												// SSID; nothing is sent until Apply.
												ConnectionManager.getInstance().selectedNetwork = selectedWifi;
												cameraWifi.label = selectedWifi.ssid;
												refreshList();
												updateApplyState();
											}
										}
									}
									@Override
									public void onItemClick2(AdapterView<?> arg0, int position) {}
									@Override
									public void onTextEdited(Editable editable) {}
				        		});
						// Field is looked up after creation to mask the typed password.
						EditText passwordField = (EditText)passwordDialog.findViewByTag(CustomDialog.ID_FOURTH);
						passwordField.setHint(getString(R.string.password));
						passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						passwordDialog.show();
						passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
						{
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent arg2) 
	                      	{
	                      		// Only back is consumed: it closes the dialog and drops the
	                      		// choice.
	                      		boolean processed = false;
								if(keyCode == KeyEvent.KEYCODE_BACK)
								{
									passwordDialog.dismiss();
									selectedWifi = null;
									processed = true;
								}
								return processed;
							}
						});  
						return;
					}
					else // open 
					{
						// Open network: an empty key means updateApplyState counts only the SSID
						// change.
						selectedWifi.key = "";
					}
				}
				else if(selectedWifi.encryption != null)
				{
					// For other cameras a null encryption skips the password prompt and falls
					// through to the confirm dialog.
					if(!(selectedWifi.encryption.equals("none") || selectedWifi.encryption.equals("null")))
					{
						if((passwordDialog != null) && (passwordDialog.isShowing()))
						{
							Logger.info(TAG, "ShowPasswordDialog", "mPasswordDialog exists");
							return;
						}
						String wifiNetwork =  getString(R.string.wifi_network)+" : "+selectedWifi.ssid;
						getString(R.string.wifi_password);
						passwordDialog = ((BaseActivity)getActivity()).createPageWithOptions(getString(R.string.cancel), 
				        		getString(R.string.done), getString(R.string.enter_password), wifiNetwork,
				        		new CustomDialog.TextListener()
				        		{
				        			@Override
									public void onViewClick(View v) 
									{
										if(((Integer)v.getTag()).intValue() == CustomDialog.ID_SECOND) 
										{
											passwordDialog.dismiss();
											selectedWifi = null;
										}
										else if(((Integer)v.getTag()).intValue() == CustomDialog.ID_FIRST)
										{
											EditText passwordText = (EditText)passwordDialog.findViewByTag(CustomDialog.ID_FOURTH);
											if(passwordText.getText().toString().trim().length() > 0) 
											{
												selectedWifi.key = passwordText.getText().toString();
												InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
												passwordDialog.dismiss();
												ConnectionManager.getInstance().selectedNetwork = selectedWifi;
												cameraWifi.label = selectedWifi.ssid;
												refreshList();
												updateApplyState();
											}
										}
									}
									@Override
									public void onItemClick2(AdapterView<?> arg0, int position) {}
									@Override
									public void onTextEdited(Editable editable) {}
				        		});
						EditText passwordField = (EditText)passwordDialog.findViewByTag(CustomDialog.ID_FOURTH);
						passwordField.setHint(getString(R.string.password));
						passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						passwordDialog.show();
						passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
						{
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent arg2) 
	                      	{
	                      		boolean processed = false;
								if(keyCode == KeyEvent.KEYCODE_BACK)
								{
									passwordDialog.dismiss();
									selectedWifi = null;
									processed = true;
								}
								return processed;
							}
						});  
						return;
					}
					else // open 
					{
						selectedWifi.key = "";
					}
				}
				// Open networks still need an explicit confirmation before they become the
				// assigned SSID.
				if((alertDialog == null) || !alertDialog.isShowing())
				{
					String wifiNetwork =  getString(R.string.wifi_network)+" : "+selectedWifi.ssid;
					alertDialog = ((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.cancel), 
			        		getString(R.string.done), getString(R.string.wifi_setting), wifiNetwork,
			        		new CustomDialog.ClickListener()
			        		{
			        			@Override
								public void onViewClick(View v) 
								{
									if(((Integer)v.getTag()).intValue() == CustomDialog.ID_SECOND) 
									{
										alertDialog.dismiss();
										selectedWifi = null;
									}
									else if(((Integer)v.getTag()).intValue() == CustomDialog.ID_FIRST)
									{
										alertDialog.dismiss();
										// Same effect as accepting a password, without setting a
										// key.
										ConnectionManager.getInstance().selectedNetwork = selectedWifi;
										cameraWifi.label = selectedWifi.ssid;
										refreshList();
										updateApplyState();
									}
								}
								@Override
								public void onItemClick2(AdapterView<?> arg0, int position) {}
			        		});
					alertDialog.show();
					alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent arg2) 
                      	{
							if(keyCode == KeyEvent.KEYCODE_BACK)
							{
								alertDialog.dismiss();
								selectedWifi = null;
							};
							return true;
						}
					});  
				}
			}
			else if(id >= (wifiCount + offset))
			{
				// The choice is cleared so Apply falls back to whatever
				// ConnectionManager.selectedNetwork holds.
				selectedWifi = null;
				CamWifiManualFragment wifiManual = new CamWifiManualFragment();
				switchFragment(wifiManual, "CamWifiManual");
			}
		}
	}
	
	/**
	 * Password dialog for secured networks, kept apart from alertDialog so each can be checked for
	 * showing separately.
	 */
	CustomDialog passwordDialog;
	@Override
	protected ActionBarConfig getActionBarConfig() 
	{
		ActionBarConfig config = new ActionBarConfig();
		config.backgroundColor = GlobalState.getSelectedIndex();
		config.titleColor = GlobalState.getAccentColor();
		config.title =getString(R.string.wifi_setting);
		// The refresh icon triggers onRightClick.
		config.rightIcon = R.drawable.btn_refresh;
		
		return config;

	}

	@Override
	protected void onLeftClick() 
	{
		
	}

	@Override
	protected void onRightClick() 
	{
		// Refresh
		if(!scanning)
		{
			// Clears the shared list, shows the exploring row and starts a new scan; ignored while
			// a scan is already running.
			wifiList.clear();
			scanning = true;
			actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WIFI_SCAN));
			refreshList();
		}
	}
	
	@Override
	public void goBack()
	{
		// Flag is set before the check so a reset confirmed from the dialog also leaves the
		// screen.
		backPressed = true;
		if(changed)
		{
			onBottomLeftClick();
		}
		else
		{
			super.goBack();
		}
	}
	
	@Override
	public void onPause()
	{
		paused = true;
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		// Re-derives the bottom bar on return, since the shared state may have changed while the
		// screen was away.
		updateApplyState();
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// Dropping the cached networks makes the next opening scan again, and clearing the chosen
		// network keeps it from leaking into a later Apply.
		ConnectionManager.getInstance().networks = null;
		ConnectionManager.getInstance().selectedNetwork = null;
		if((passwordDialog != null) && (passwordDialog.isShowing())) passwordDialog.dismiss();
		if((alertDialog != null) && (alertDialog.isShowing())) alertDialog.dismiss();
		super.onDestroy();
	}
	
	
	/**
	 * Built during field initialisation; Handler's no-argument constructor binds it to the
	 * constructing thread's Looper, so posted work runs there.
	 */
	final ActionHandler actionHandler = new ActionHandler(this);

	// Deal with threading. This handler references a weak references of the fragment. This prevents
	// system from trying to call a handler message belongs to a destroyed fragment.
	static final class ActionHandler extends Handler 
	{
		private final WeakReference<WifiSettingFragment> fragmentRef;

		public ActionHandler(WifiSettingFragment fragment) {
			fragmentRef = new WeakReference<WifiSettingFragment>(fragment);
		}

		@Override
		public void handleMessage(final Message msg) 
		{
			// msg.obj is always an EventType in this class; the name is logged before dispatch.
			Logger.info(TAG, "mActionHandler", "Handler " + ((EventType)msg.obj).name());
			try
			{
				// Messages arriving after the fragment is collected are dropped.
				final WifiSettingFragment fragment = fragmentRef.get();
				if (fragment != null) 
				{
					switch ((EventType)msg.obj) 
					{
					case WIFI_SCAN:
						// Scan results update both the singleton cache and the fragment list,
						// clear scanning, then post a follow-up so the redraw runs through the
						// handler.
						ConnectionManager.OnWirelessListListener listener = new ConnectionManager.OnWirelessListListener()
						{
							@Override
							public void onNetworks(ArrayList<DeviceInfo> wlist)
							{
								// An empty or null result leaves the list empty, so buildItems
								// shows the no-network row.
								if((wlist == null) || (wlist.size() == 0))
								{
									ConnectionManager.getInstance().networks = wlist;
									fragment.wifiList.clear();
									fragment.scanning = false;
									fragment.actionHandler.sendMessage(fragment.actionHandler.obtainMessage(0, EventType.WIFI_SCAN_FAILED));
								}
								else
								{
									ConnectionManager.getInstance().networks = wlist;
									fragment.wifiList = wlist;
									fragment.scanning = false;
									fragment.actionHandler.sendMessage(fragment.actionHandler.obtainMessage(0, EventType.WIFI_SCAN_SUCCESS));
								}
							};
						};
						// The scan uses result code operationCode59 with this camera's client
						// settings.
						ConnectionManager.getInstance().setConfig(fragment.apiClient.requestConfig);
						ConnectionManager.getInstance().initResult(CameraManager.operationCode59, fragment.apiClient.responseListener);
						ConnectionManager.getInstance().model = fragment.apiClient.deviceModel;
						ConnectionManager.getInstance().getWirelessList(listener);
						break;
					// Success and failure both just redraw; the row choice depends on wifiList and
					// scanning already set by the listener.
					case WIFI_SCAN_SUCCESS:
						fragment.refreshList();
						break;
					case WIFI_SCAN_FAILED:
						fragment.refreshList();
						break;
					case SAVE_SUCCESS:
						// Save success
						WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
						// The applied values become the new baseline, so a later Cancel restores
						// to them.
						fragment.initialWifiEnabled = fragment.cameraWifi.autoPlay;
						fragment.initialSsid = fragment.cameraWifi.label;
						fragment.selectedWifi = null;
						ConnectionManager.getInstance().selectedNetwork = null;
						fragment.changed = false;
						fragment.setBottomBarConfig(null);
						
						CameraManager api = fragment.apiClient;
						ConnectionManager.WirelessDoneCallback closeApCallback = new ConnectionManager.WirelessDoneCallback()
						{
							@Override
							public void onDone()
							{
								Logger.info(TAG, "closeAPMode", "result true");
							};
						};
						// A follow-up request with operationCode66; its callback only logs.
						ConnectionManager.getInstance().setConfig(api.requestConfig);
						ConnectionManager.getInstance().initResult(CameraManager.operationCode66, api.responseListener);
						ConnectionManager.getInstance().model = api.deviceModel;
						ConnectionManager.getInstance();
						ConnectionManager.invokeCallback(closeApCallback);
						
						// Wi-Fi now off goes to reminding mode 2.
						if((fragment.wifiCapability.supportsWifi && fragment.wifiCapability.supportsWifiSwitch) && (!fragment.cameraWifi.autoPlay))
						{
							CamWifiRemindingFragment reminding = new CamWifiRemindingFragment();
							reminding.mode = 2;
							fragment.switchFragment(reminding, "CamWifiReminding");
						}
						else if((fragment.wifiCapability.supportsWifi && fragment.wifiCapability.supportsWifiSwitch) && (!fragment.savedWifiEnabled))
						{
							// The screen was entered with Wi-Fi off and the save turned it on, so
							// mode 3 is shown; e.g. entered off, enabled and picked a network.
							CamWifiRemindingFragment reminding = new CamWifiRemindingFragment();
							reminding.mode = 3;
							fragment.switchFragment(reminding, "CamWifiReminding");
						}
						else if(!fragment.savedSsid.equals(fragment.cameraWifi.label) && ((fragment.alertDialog == null) || !fragment.alertDialog.isShowing()))
						{
							// SSID differs from the one on entry: show the saving notice unless
							// another alert is up.
							fragment.alertDialog = ((BaseActivity)fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), 
									fragment.getString(R.string.try_again_title), fragment.getString(R.string.wifi_saving), 
							new CustomDialog.ClickListener() 
	                		{
	        					@Override
	        					public void onViewClick(View v) 
	        					{
	        						if(((Integer)v.getTag()).intValue() == CustomDialog.ID_THIRD) 
	        						{
	        							fragment.alertDialog.dismiss();
	        							((BaseActivity)fragment.getActivity()).putValue("id_updatedevice_clearselection", null);
	        						}
	        					}
	        					@Override
	        					public void onItemClick2(AdapterView<?> arg0, int position) {}
	                		});
							fragment.alertDialog.show();
						}
						break;
		          	case SAVE_FAIL:
		          		WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
		          		// what 1 came from onFailure and what 2 from onEmpty; each shows a
		          		// different message.
		          		if(msg.what == 1)
		          		{
		          			// Save failed
		          			if((fragment.alertDialog == null) || (!fragment.alertDialog.isShowing()))
		    				{
		          				fragment.alertDialog = ((BaseActivity)fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), fragment.getString(R.string.warning), fragment.getString(R.string.push_notification_error_msg), 
		    				   		new CustomDialog.ClickListener() 
		    		         		{
		    							@Override
		    							public void onViewClick(View v) 
		    							{
		    							     if(((Integer)v.getTag()).intValue() == CustomDialog.ID_THIRD) 
		    							     {
		    										fragment.alertDialog.dismiss();
		    									}
		    							}
		    							@Override
		    							public void onItemClick2(AdapterView<?> arg0, int position) {}
		    		         		});
		    					fragment.alertDialog.show();
		    				}
		          		}
		          		else if(msg.what == 2)
		          		{
		          			// Save error
		          			if((fragment.alertDialog == null) || (!fragment.alertDialog.isShowing()))
		    				{
		          				fragment.alertDialog = ((BaseActivity)fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), fragment.getString(R.string.warning), fragment.getString(R.string.apply_failed), 
		    				   		new CustomDialog.ClickListener() 
		    		         		{
		    							@Override
		    							public void onViewClick(View v) 
		    							{
		    							     if(((Integer)v.getTag()).intValue() == CustomDialog.ID_THIRD) 
		    							     {
		    										fragment.alertDialog.dismiss();
		    									}
		    							}
		    							@Override
		    							public void onItemClick2(AdapterView<?> arg0, int position) {}
		    		         		});
		    					fragment.alertDialog.show();
		    				}
		          		}
	          			break;
					case WaitView_Timeout:
						// Timeout here
						if((fragment.alertDialog == null) || (!fragment.alertDialog.isShowing()))
						{
							// Timeout alert from the wait view; it is skipped if another alert is
							// already showing.
							fragment.alertDialog = ((BaseActivity)fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), fragment.getString(R.string.warning), fragment.getString(R.string.TimeOut), 
							        new CustomDialog.ClickListener() 
							         {
							  		     @Override
							  			 public void onViewClick(View v) 
							  		     {
							  		     	if(((Integer)v.getTag()).intValue() == CustomDialog.ID_THIRD) 
							  		     	{
							  		     		fragment.alertDialog.dismiss();
										    }
							  		     }
										 @Override
										 public void onItemClick2(AdapterView<?> arg0, int position) {}
							         });
							fragment.alertDialog.show();
						}
						break;
					default:
						break;
					}
				}
			}
			catch(Exception exp)
			{
				// Exceptions during dispatch are logged and not rethrown, so the handler keeps
				// running.
				exp.printStackTrace();
				Logger.error(TAG, "mActionHandler", "Exception: " + exp.getMessage());
			}
			super.handleMessage(msg);
		}
	}
};
