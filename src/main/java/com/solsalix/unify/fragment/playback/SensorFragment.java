/*
 * Shows each sensor group of the devices held in the shared store as a bubble on a rotating circle
 * and, for the focused bubble, its battery level and open/closed state. onBubbleReady reads device
 * data from the store and builds bubbles through updateBubbles; if there are none, it asks the
 * open API for the device list (1007) and then device info (1008), and onEvent rebuilds the
 * bubbles from that reply. updateBubbles also sends status queries to connected sensors. Their
 * replies arrive in onDeviceResponse and are cached in statusEntries, which onItemSelected reads.
 * A local unit-change broadcast rebuilds the bubbles the same way.
 */
package com.solsalix.unify.fragment.playback;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceManager.DeviceListener;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.device.DeviceSession.EventType;
import com.drarano.omna.R;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.devicedata.DeviceKey;
import com.solsalix.unify.receiver.ForwardingReceiver;
import com.solsalix.unify.receiver.IntentHandler;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

public final class SensorFragment extends BaseBubbleFragment implements EventListener2, DeviceListener {
		
	/**
	 * One SyncRequest per device, as stored under "DeviceInfoFragment"; updateBubbles scans its
	 * groups for sensors. It is replaced when a 1008 reply or a unit-change broadcast arrives.
	 */
	ArrayList<SyncRequest> deviceInfos;
	/**
	 * Backs the circle items by index. After onBubbleReady, a unit change or a 1008 reply, a
	 * non-empty list starts with a null placeholder at index 0 and the circle's minimum index is
	 * set to 1. resetBubbles adds no placeholder and sets the minimum to 0.
	 */
	ArrayList<DeviceInfo> bubbles;
	ActivityHost dataStore;
	/**
	 * Device entries read from the store under "DeviceList" and replaced by the filtered 1007
	 * reply; updateBubbles looks up each sensor's group value in it by the device's userId.
	 */
	private ArrayList<DeviceEntry2> deviceList;
	private OpenApiHelper openApi;
	private DeviceManager deviceManager;
	private ForwardingReceiver receiver;

	private View rootView5;
	CircleLayout circleLayout5;
	private LinearLayout deviceInfoLayout;
	private TextView nameText, shortNameText, offlineText2;
	private TextView batteryText, contactText;
	private LinearLayout fwLayout;

	private LinearLayout lightInfoLayout, powerLayout, temperatureLayout, humidityLayout,
			airLayout, illumLayout, batteryLayout, contactLayout;
	
	/**
	 * Last known value of one status, keyed by the DeviceKey built in handleStatus; value holds
	 * what the reply's metadata gave and is read back as a Double.
	 */
	public final class StatusEntry {
		public DeviceKey status;
		public Object value;
	}
	/**
	 * Filled by putStatus with one entry per equal DeviceKey, read by onItemSelected and cleared
	 * in onDestroy; it is not rebuilt when bubbles are.
	 */
	private List<StatusEntry> statusEntries = new ArrayList<StatusEntry>();

	/**
	 * Set in onItemSelected only when the focused bubble is a sensor whose device is found in
	 * deviceInfos; otherwise the earlier selection stays.
	 */
	private DeviceInfo selectedBubble;
	String logTag = "SensorFragmentBubble";
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class builds the view; onBubbleReady later replaces this field with the parent
		// it receives.
		rootView5 = super.onCreateView(inflater, container, savedInstanceState);
		return rootView5;
	}
	
	@Override
	protected final void onLeftClick() { }
	@Override
	protected final void onRightClick() { }
	
	/**
	 * Receives the two local broadcasts that onBubbleReady registers after it has found
	 * circleLayout5.
	 */
	class IntentHandlerImp implements IntentHandler {
		@Override
		public void handleIntent(Intent intent) {
			String action = intent.getAction();
			if ("com.solsalix.unify.action.UNIT_CHANGE".equals(action)) {
				// rebuild the sensor bubbles
				showProgress("");
				// updateBubbles only appends, so the old bubbles go first. The placeholder is added
				// again afterwards.
				bubbles.clear();
				// Rereads the store, so it picks up whatever the last 1008 reply saved there.
				deviceInfos = (ArrayList<SyncRequest>) dataStore.getValue2("DeviceInfoFragment");
				updateBubbles(deviceInfos);
				if (!bubbles.isEmpty()) {
					bubbles.add(0, null);
					// Same placeholder layout as in onBubbleReady, so the selectable range skips
					// index 0.
					circleLayout5.setMinIndex(1);
					circleLayout5.setMaxIndex(bubbles.size()-1);
				}
				circleLayout5.refreshItems();
				dismissProgress();
			} else if ("com.solsalix.unify.action.STATUS_CHANGE".equals(action)) {
				// A status-change broadcast is only logged; it changes neither statusEntries nor
				// the views.
				HashMap meta = (HashMap)intent.getSerializableExtra("metadata");
				Logger.info(logTag, "onBroadcastReceive", "meta = " + meta);
			}
		}
	}
	
	@Override
	protected final void onBubbleReady(View parent) {
		super.onBubbleReady(parent);
		rootView5 = parent;
		
		circleLayout5 = (CircleLayout) rootView5.findViewById(R.id.main_circle_layout);
		circleLayout5.setCircleBackgroundResource(R.drawable.panel_sensor);
		
		deviceInfoLayout = (LinearLayout) rootView5.findViewById(R.id.view_deviceInfo_layout);
		nameText = (TextView) rootView5.findViewById(R.id.view_device_name_txtV);
		shortNameText = (TextView) rootView5.findViewById(R.id.view_device_shortName_txtV);
		offlineText2 = (TextView) rootView5.findViewById(R.id.view_offline_info_txtV);
		fwLayout = (LinearLayout) rootView5.findViewById(R.id.view_fw_layout);
		// 用于显示电池电量及开关状态
		batteryText = (TextView) rootView5.findViewById(R.id.view_device_BatteryStatus_txtV);
		contactText = (TextView) rootView5.findViewById(R.id.view_device_ContactStatus_txtV);
		
		lightInfoLayout = (LinearLayout) rootView5.findViewById(R.id.light_info_layout);
		powerLayout = (LinearLayout) rootView5.findViewById(R.id.layoutPowerConsumption);
		temperatureLayout = (LinearLayout) rootView5.findViewById(R.id.layoutTemperature);
		humidityLayout = (LinearLayout) rootView5.findViewById(R.id.layoutHumidity);
		airLayout = (LinearLayout) rootView5.findViewById(R.id.layoutAir);
		illumLayout = (LinearLayout) rootView5.findViewById(R.id.layoutIllum);
		batteryLayout = (LinearLayout) rootView5.findViewById(R.id.layoutBatteryStatus);
		contactLayout = (LinearLayout) rootView5.findViewById(R.id.layoutContactStatus);
		lightInfoLayout.setVisibility(View.VISIBLE); // 默认为显示状态
		powerLayout.setVisibility(View.GONE); // 电量
		temperatureLayout.setVisibility(View.GONE); // 温度
		humidityLayout.setVisibility(View.GONE); // 湿度
		airLayout.setVisibility(View.GONE); // 空气
		illumLayout.setVisibility(View.GONE); // 照度

		bubbleView = rootView5.findViewById(R.id.bubble_animation_view);
		attachCircleLayout(circleLayout5);
		
		deviceInfoLayout.setVisibility(View.INVISIBLE);
		fwLayout.setVisibility(View.GONE);
		
		IntentFilter intentFilter = new IntentFilter("com.solsalix.unify.action.UNIT_CHANGE");
		intentFilter.addAction("com.solsalix.unify.action.STATUS_CHANGE");
		// The receiver is built and registered once, on the first call.
		if (receiver == null) {
			receiver = new ForwardingReceiver(new IntentHandlerImp());
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(receiver, intentFilter);
		}
		
		/* Get environmental variable */
		dataStore = getStore();
		// The store has to hold the API helper and the device manager under these keys: openApi is
		// used at once, and deviceManager is used by updateBubbles for status queries.
		openApi = (OpenApiHelper) dataStore.getValue2("OpenApiCtrl");
		openApi.addListener(this);
		deviceManager = (DeviceManager)this.dataStore.getValue2("devmgr");
		deviceInfos = (ArrayList<SyncRequest>) dataStore.getValue2("DeviceInfoFragment");
		
		// A fresh list on each call, so bubbles from an earlier call are dropped.
		bubbles = new ArrayList<DeviceInfo>();
		bubbles.clear();
		deviceList = (ArrayList<DeviceEntry2>)dataStore.getValue2("DeviceList");

		updateBubbles(deviceInfos);

		if (!bubbles.isEmpty()) {
			if (bubbles.size() > 0) {
				// Puts the null placeholder first; for example, three sensors give [null, s1, s2,
				// s3] with selectable indices 1 to 3.
				bubbles.add(0, null);
			}
			circleLayout5.setMinIndex(1);
			circleLayout5.setMaxIndex(bubbles.size()-1);  
		} else {
			// no sensors yet: show progress and request the device list
			showProgress("");
			// Starts the 1007 then 1008 chain in onEvent. The progress is dismissed when the 1008
			// reply succeeds or when either reply fails.
			openApi.getDeviceList(1007);
		}
	}
	
	@Override
	protected final void markAnimationFinished() {
		super.markAnimationFinished();
		// The detail panel, made INVISIBLE in onBubbleReady, appears only after the bubble
		// animation ends.
		deviceInfoLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Re-adds the listeners that onPause removed; openApi and deviceManager stay null until
		// onBubbleReady has run.
		if (openApi!=null) {
			openApi.addListener(this);
		}
		if (deviceManager!=null) {
			deviceManager.addListener(this);
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		if (openApi!=null) {
			openApi.removeListener(this);
		}
		if (deviceManager!=null) {
			deviceManager.removeListener(this);
		}
	}

	@Override
	public final void onDestroy() {
		// Listeners and the broadcast receiver are released before the base class tears down, so
		// no callback reaches a destroyed fragment.
		statusEntries.clear();
		if (openApi!=null)
			openApi.removeListener(this);
		if (deviceManager!=null)
			deviceManager.removeListener(this);
		if (receiver!=null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		
		super.onDestroy();
	}
	
	// udpate sensor info to bubble	
	private void updateBubbles(ArrayList<SyncRequest> deviceInfos) {
		// Appends one DeviceInfo per sensor group and never clears bubbles, so callers clear it
		// before a rebuild. model is the device userId, macAddress and the default deviceId are
		// the group name, online is the device's enabled flag, tagIds and lockIds are the group's
		// policy and device ids, and host is the device description.
		List<DeviceInfo> deviceInfoList;
		
		if (deviceInfos != null) {
			for (SyncRequest dev : deviceInfos) { // device
				deviceInfoList = DeviceUtils.getDeviceInfos(dev); // grouplist in device
				List<Group> groups = dev.groups;  // sensor
				if (groups != null) {
					for (Group grp : groups) {
						// Only groups whose name maps to the SENSOR category become bubbles.
						if (DialogHelper.getCategory(grp.name) == AppConstants.CategoryKind.SENSOR) {
							DeviceInfo sensor = new DeviceInfo();
							sensor.model = dev.userId;
							sensor.macAddress = grp.name;
							sensor.deviceId = grp.name;
							sensor.online = dev.enabled;
							sensor.tagIds = grp.policyIds;
							sensor.lockIds = grp.deviceIds;
							sensor.host = dev.description;
							sensor.group = DeviceHelper.findValueByKey(deviceList, dev.userId);
							// take name and image from the entry whose status matches the group order
							if (deviceInfoList != null) {
								for (DeviceInfo idx : deviceInfoList) {
									// The first entry whose status equals the group's order
									// supplies the firmware and, when non-empty, the deviceId; for
									// example, a group with order 2 takes the entry with status 2.
									if (idx.status == grp.order.intValue()) {
										if (idx.deviceId.length() > 0)
											sensor.deviceId = idx.deviceId;
										sensor.firmware = idx.firmware;
										break;
									}
								}
							}
							bubbles.add(sensor);
						}
					}
				}
			}
		}	
		// Second pass: for each online bubble with a connected session, it sends get_status for
		// tags 16, 13 and 1 when the bubble's tagIds contain them, and the replies return through
		// onDeviceResponse. It walks the whole list, so each rebuild queries every sensor again.
		// An exception stops the remaining queries and is only logged.
		try {
			if (bubbles != null) {
				for (int i=0; i<bubbles.size(); i++) {
					DeviceInfo sensor = bubbles.get(i);
					if (sensor == null) continue;

					if (sensor.online == false) {
						Logger.debug(logTag, "querySensorStatus", "device "+sensor.group+" is offline");
					} else {
						// The session is looked up by the sensor's group value and host.
						DeviceSession session = deviceManager.getDevice(sensor.group, sensor.host);
						if (session != null && session.isConnected()) {
							// 查詢電量
							if (sensor.tagIds.contains(16)) {
								session.getStatus(sensor.group, sensor.status, 16);
							}
							
							// 查詢開關狀態
							if (sensor.tagIds.contains(13)) {
								session.getStatus(sensor.group, sensor.status, 13);
							}
							
							// 查詢溫度
							if (sensor.tagIds.contains(1)) {
								session.getStatus(sensor.group, sensor.status, 1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, "querySensorStatus", e.getMessage());
		}
	}
	
	private void resetBubbles() {
		// Called when a 1007 or 1008 reply fails. It rebuilds from the current deviceInfos without
		// clearing bubbles or adding a placeholder, so the circle starts at index 0.
		updateBubbles(deviceInfos);
		circleLayout5.setMinIndex(0);
		if (bubbles.size()>0)
			circleLayout5.setMaxIndex(bubbles.size()-1);
		circleLayout5.refreshItems();
		dismissProgress();
	}

	@Override
	protected final void initCircle() {
		super.initCircle();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_view;
	}

	@Override
	protected final void onItemClick(CircleView item) {
		// The item is held in place while the click is handled and released afterwards, also after
		// a logged exception.
		item.setCanMove(false);
		try {
			if (bubbles != null) {
				DeviceInfo sensor = bubbles.get(item.getIndex());
				Logger.info(logTag, "onBubbleItemClick",
						"device = "+sensor.deviceId);

				// Only sensors whose lockIds contain 19 open the alarm screen; for any other
				// sensor the click only logs.
				if (sensor.lockIds.contains(19)) {
					SensorAlarmFragment fragment = new SensorAlarmFragment();
					fragment.selectedDevice = sensor;
					addFragment(fragment, "SensorAlarm");
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, "onBubbleItemClick", e.getMessage());
		}
		item.setCanMove(true);
	}
	
	@Override
	protected final void onItemSelected(CircleView item, String sel) {
		super.onItemSelected(item, sel);
		
		// Every detail row starts hidden, so only rows backed by cached statuses for the new item
		// are shown.
		powerLayout.setVisibility(View.GONE); // 电量
		temperatureLayout.setVisibility(View.GONE); // 温度
		humidityLayout.setVisibility(View.GONE); // 湿度
		airLayout.setVisibility(View.GONE); // 空气
		illumLayout.setVisibility(View.GONE); // 照度
		batteryLayout.setVisibility(View.GONE); // 电池状态
		contactLayout.setVisibility(View.GONE); // 开关状态
		
		int idx = item.getIndex();
		String first = "";
		String second = "";
		SyncRequest dev = null;
		// Out-of-range indices leave first and second empty, which clears both name texts below.
		if (idx >= 0 && bubbles.size() > idx) {
			DeviceInfo sensor = bubbles.get(idx);
			// The null placeholder gets a centred, empty short name.
			if (sensor == null) {
				shortNameText.setGravity(Gravity.CENTER);
			} else {
				shortNameText.setGravity(Gravity.LEFT);
				first = sensor.macAddress;
				second = sensor.deviceId;
				// Online state comes from the device found by model in deviceInfos, not from the
				// bubble's own flag, so a device that is not found counts as offline.
				dev = DeviceHelper.findDeviceById(deviceInfos, sensor.model);
				boolean online = dev != null && dev.enabled;
				if (online) {
					// 取得基本信息电池电量，开关状态
					for (int i=0; i< statusEntries.size(); i++) {
						// 设备id相符合
						// 状态id相符合
						// 设备类别相符合
						if (statusEntries.get(i).status.solsalixId.equals(sensor.group) 
								&& (statusEntries.get(i).status.eventId == sensor.status)
								&& (statusEntries.get(i).status.type == sensor.listenPort)) {
							// 显示电池电量
							if (statusEntries.get(i).status.index == 16) {
								// For example, a cached 87.0 is shown as "87.0%".
								batteryText.setText(""+(Double)statusEntries.get(i).value+"%");
								batteryLayout.setVisibility(View.VISIBLE); // 显示电池状态
							} else if (statusEntries.get(i).status.index == 13) {
								// Only exactly 1.0 reads as open; any other value reads as closed.
								Logger.info(logTag,"status_contact",(Double)statusEntries.get(i).value==1.0?getString(R.string.open):getString(R.string.close));
								contactText.setText((Double)statusEntries.get(i).value==1.0?getString(R.string.open):getString(R.string.close));
								contactLayout.setVisibility(View.VISIBLE); // 显示开关状态
							} else if (statusEntries.get(i).status.index == 1) {
								// Temperature values are only logged; no row shows them.
								Logger.info(logTag,"status_temperature",""+(Double)statusEntries.get(i).value);
							}
						}
					}
				} else {
					fwLayout.setVisibility(View.GONE);
					nameText.setVisibility(View.VISIBLE);
				}
			}
		} else {
			fwLayout.setVisibility(View.GONE); // no focus
		}
		nameText.setText(first);
		shortNameText.setText(second);
		offlineText2.setText("");
		// A found device implies idx was in range, so reading bubbles at idx here is within
		// bounds.
		if (dev != null) {
			DeviceInfo sensor = bubbles.get(idx);
			if (sensor != null) {
				selectedBubble = sensor;
			}
		}
	}
	
	@Override
	protected final void hideBubble() {
		super.hideBubble();
		if (bubbles != null) {
			// Focuses index 2 when there are more than two entries, else 1, else 0. With the
			// placeholder, [null, s1, s2] lands on s2 and [null, s1] on s1.
			if (bubbles.size() > 2) {
				circleLayout5.setCurrentItem(2);
			} else if (bubbles.size() > 1) {
				circleLayout5.setCurrentItem(1);
			} else {
				circleLayout5.setCurrentItem(0);
			}
		}
	}

	@Override
	public final void onItemIndexChanged(CircleView _item, String _sel, int _oldIndex,
			int _index) {

		super.onItemIndexChanged(_item, _sel, _oldIndex, _index);

		// Icons are drawn at three quarters of the largest item size; for example, 200 by 160
		// gives 150 by 120.
		int circleViewMaxWidth = circleLayout5.getCircleViewMaxWidth();
		int circleViewMaxHeight = circleLayout5.getCircleViewMaxHeight();
		if (_index >= 0 && bubbles.size() > _index)
		{
			_item.setCanMove(true);
			DeviceInfo sensor = bubbles.get(_index);
			if (sensor != null) {
				// Without firmware, the icon is the resource chosen from macAddress, which holds
				// the group name; otherwise loadItemImage gets the firmware and a resource id
				// chosen from macAddress.
				if (sensor.firmware==null || sensor.firmware.length()<=0) {
					String model = sensor.macAddress;
					int resEn = DeviceUtils.getDeviceIconRes(model);
					Bitmap image = BitmapFactory.decodeResource(this.getResources(), resEn);
					_item.setImageWithSize(image, circleViewMaxWidth * 3 / 4, circleViewMaxHeight * 3 / 4);
				} else {
					String fw = sensor.firmware;
					loadItemImage(_item, fw, circleViewMaxWidth, circleViewMaxHeight, DeviceUtils.getIconResIdByMac(sensor.macAddress));
				}
			}
			
			// offline mark on the bubble
			try {
				if (_item!=null && getActivity()!=null) {
					if (sensor == null) {
						_item.setEventBitmap(null);
					} else {
						// Offline sensors get the offline mark; online sensors and the placeholder
						// get none.
						Bitmap draw = (!sensor.online)
								? BitmapFactory.decodeResource(this.getResources(), R.drawable.control_index_offline)
								: null;
						_item.setEventBitmap(draw);							
					}
				}
			} catch (Exception e) {
				Logger.error(logTag, "setCircleStatus", e.getMessage());
			}
		} else {
			// Positions past the list are emptied and locked.
			_item.setCanMove(false);
			_item.setImageBitmap(null);
		}
	}

	@Override
	public final void onDeviceResponse(DeviceSession session, String solsalixId, EventType eventType, Object userArg, boolean success) {
		String msg = "Dev id = " + solsalixId + ", Type = " + eventType.name();
		Logger.info(logTag, "onDevRsp", msg);

		// Only data replies are handled. A non-zero code is logged, and a missing code counts as
		// success, so a get_status reply then goes to handleStatus with the device id.
		if (eventType == EventType.TYPE_DATA_RSP) {
			HashMap data = userArg instanceof HashMap ? (HashMap) userArg : null;
			if (data == null) return;
			if (data.get("code")!=null && (Integer)data.get("code")!=0) {
				Logger.debug(logTag, "onDevRsp", "command = " + data.get("command") + ", code = " +data.get("code"));
			} else {
				String cmd = (String)data.get("command");
				if (cmd.compareToIgnoreCase("get_status")==0) {
					Logger.info(logTag, "onDevRsp.get_status rsp=", data.toString());
					handleStatus(data, solsalixId);
				}
			}
		}
	}
		
	private void handleStatus(HashMap data, String deviceId) {
		try {
			// The reply nests a status map carrying uid, type and idx, and a status.metadata list
			// of maps.
			HashMap status = (HashMap)DeviceHelper.getNestedValue(data, "status");
			ArrayList metadatas = (ArrayList)DeviceHelper.getNestedValue(data, "status.metadata");
			
			DeviceKey deviceStatus = new DeviceKey();
			deviceStatus.solsalixId = deviceId;
			// uid fills eventId, type fills index and idx fills type. onItemSelected matches
			// eventId and type against the sensor's status and listenPort, and uses index to
			// choose the row.
			if (status.get("uid")!=null)
				deviceStatus.eventId = (Integer)status.get("uid");
			if (status.get("type")!=null)
				deviceStatus.index = (Integer)status.get("type");
			if (status.get("idx")!=null)
				deviceStatus.type = (Integer)status.get("idx");
			
			// Each metadata map that holds a value overwrites val, so the last one wins; for
			// example, [{value=80.0}, {value=1.0}] leaves 1.0.
			Iterator metadata = metadatas.iterator();
			Object val = null;
			while (metadata.hasNext()) {
				Map map = (HashMap)metadata.next();
				
				Iterator entries = map.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry entry = (Map.Entry)entries.next();
					if (entry.getKey().equals("value")) {
						val = entry.getValue();
						break;
					}
				}
			}
			// Only statuses 16 and 13 are cached, and 16 is cast to Double here, so a non-Double
			// value ends in the catch.
			if (deviceStatus.index == 16) {
				putStatus(deviceStatus, (Double)val);			
			}
			if (deviceStatus.index == 13) {
				putStatus(deviceStatus, val);			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void putStatus(DeviceKey deviceStatus, Object val) {
		// Overwrites the value of an entry whose key equals deviceStatus, or else appends a new
		// entry, so this path never stores two equal keys.
		boolean found = false;
		StatusEntry itm = null;
		for (int i=0; i< statusEntries.size(); i++) {
			itm = statusEntries.get(i);
			
			if (deviceStatus.equals(itm.status)) {
				found = true;
				itm.value = val;
				break;
			}
		}
		if (!found) {
			itm = new StatusEntry();
			itm.status = deviceStatus;
			itm.value = val;
			statusEntries.add(itm);
		}
	}
	
	@Override
	public final void onEvent(int _eventId, Object _data) {
		// errorCode is compared with the ids passed to getDeviceList and getDeviceInfo, and a
		// reply succeeds only when code is 200.
		ApiResponse response = (ApiResponse) _data;
		if (response.errorCode == 1007) {
			if (response.code == 200) {
				deviceList = (ArrayList<DeviceEntry2>)response.data;
				// Only supported devices are kept. The reply's own list is emptied after
				// filtering, and the filtered copy is stored under "DeviceList".
				ArrayList<DeviceEntry2> deviceList2 = DeviceHelper.filterSupportedDevices(deviceList);
				deviceList.clear();
				deviceList = deviceList2;
				dataStore.putValue("DeviceList", deviceList);

				List<Contact> lsContact = new ArrayList<Contact>();
				Logger.info(logTag, "onOpenApiRcv", "filter device count="+deviceList.size());
				Logger.info(logTag, "onOpenApiRcv", "filter list:");
				// Each device becomes a Contact with email = MAC address, phone = model and name =
				// solsalixNo.
				for (DeviceEntry2 dm : deviceList) {	
					Contact tmpCont = new Contact();
					tmpCont.email = dm.mac;
					tmpCont.phone = dm.model;
			        tmpCont.name = dm.solsalixNo;
			        lsContact.add(tmpCont);
					Logger.info(logTag, "onOpenApiRcv",
							"device_model=" + dm.model + " device_name=" + dm.deviceName +
							" mac=" +dm.mac +	" mydlinkno=" +dm.solsalixNo);
				}
				// Asks for the details of every filtered device; the 1008 reply returns to this
				// method.
				openApi.getDeviceInfo(lsContact, 1008);
			} else {
				Logger.debug(logTag, "onOpenApiRcv", "cme=id_getDeviceList, errcode="+response.code);
				resetBubbles();
			}
		} else if (response.errorCode == 1008) {
			if (response.code == 200) {
				DeviceUtils.cacheDeviceInfo(response.data);

				// The reply is cached and stored for other screens. bubbles is cleared before
				// updateBubbles appends, so a repeated reply shows each device once.
				deviceInfos = (ArrayList<SyncRequest>) response.data;
				dataStore.putValue("DeviceInfoFragment", response.data);
				
				bubbles.clear();
				updateBubbles(deviceInfos); // for do query status
				if (!bubbles.isEmpty()) {
					bubbles.add(0, null);
					circleLayout5.setMinIndex(1);
					circleLayout5.setMaxIndex(bubbles.size()-1);
				}
				circleLayout5.refreshItems();
				dismissProgress();
			} else {
				Logger.debug(logTag, "onOpenApiRcv", "cme=id_getDeviceInfo, errcode="+response.code);
				resetBubbles();
			}
		}
	}
	
}
