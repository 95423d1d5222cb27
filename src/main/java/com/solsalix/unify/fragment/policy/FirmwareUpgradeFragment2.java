/*
 * Edits two firmware-upgrade settings of one device: the upgrade time and a reminder interval.
 * Edits are gathered in the settings map, which must already hold both values when the view is
 * built; those values are kept as the baseline. The time is picked in DatePickFragment and the
 * reminder from a four-row list mapped to seconds. On back, an unchanged map lets the screen close
 * normally. A changed map is sent as two setSetting calls, type 273 for the time and 274 for the
 * reminder, and the screen waits. deviceCallback posts each set_setting reply to handler, stores
 * the echoed value, and goes back once both replies have arrived.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.CheckListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.playback.DatePickFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FirmwareUpgradeFragment2 extends ViewReadyFragment implements EventListener2 {
	final String logTag = "FirmwareUpgradeFragmentGen2";
	DeviceSession deviceApi;
	DeviceManager deviceManager;
	DeviceInfo device;
	/**
	 * Holds the edits: upgradetime as the picked time string, remindtime as an Integer count of
	 * seconds. Replies to set_setting overwrite both with the device's values.
	 */
	Map<String, Object> settings = new HashMap<String, Object>();

	private TextView upgradeTimeText;
	private ListView reminderList;
	CheckListAdapter reminderAdapter;
	ArrayList<String> reminderOptions;
	String selectedUpgradeTime;
	BaseFragment.ActionBarConfig actionBar;

	String upgradeTimeKey = "upgradetime";
	String remindTimeKey = "remindtime";

	/**
	 * Set by the reply of each type and reset before sending. goBack runs only once both are true,
	 * in whatever order the replies arrive.
	 */
	boolean timeLoaded;
	boolean reminderLoaded;

	/**
	 * Baseline captured in onCreateView; handleBackPressed compares the map against it to decide
	 * whether anything changed.
	 */
	String savedUpgradeTime = "";
	int reminderSeconds;

	@Override
	public void onEvent(int code, Object obj) { }

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_firmware_upgrade;
	}

	private AdapterView.OnItemClickListener reminderClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the tapped label to seconds; a label that matches no option leaves 0.
				// Example: the 3-hour row gives 10800 = 3 × 3600.
				int seconds = 0;
				reminderAdapter.selectedPosition = position;
				reminderAdapter.notifyDataSetChanged();
				String option = reminderOptions.get(position);
				if ( option.equals(getString(R.string.item_dont_remind)) ) {
					seconds = 0;
				} else if ( option.equals(getString(R.string.item_remind_15min)) ) {
					seconds = 900;
				} else if ( option.equals(getString(R.string.item_remind_3hr)) ) {
					seconds = 10800;
				} else if ( option.equals(getString(R.string.item_remind_1day)) ) {
					seconds = 86400;
				}

				Logger.info(logTag, "onCLick", "" + seconds);

				// Only the map changes here; nothing is sent until back is pressed.
				settings.put(remindTimeKey, seconds);
        }
    };

	DebouncedClickListener upgradeTimeListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			// Each tap adds a new picker fragment, and its result comes back through
			// datePickListener.
			DatePickFragment dp = new DatePickFragment();
			dp.listener = datePickListener;
			addFragment(dp, "DatePick");
		}
	};

	DatePickFragment.OnDatePickListener datePickListener = new DatePickFragment.OnDatePickListener() {
		@Override
		public void onDatePicked(String dateString) {
			// The picked string goes into the map unformatted; only the label shows the formatted
			// hour.
			settings.put(upgradeTimeKey, dateString);
			selectedUpgradeTime = dateString;
			upgradeTimeText.setText(formatTime(selectedUpgradeTime));
		}
	};

	/**
	 * Turns a colon-separated time into a 12-hour label using only the hour field; minutes are
	 * dropped. Examples: "00:30" gives 12 AM, "09:15" gives 9 AM, "12:00" gives 12 PM, "13:45"
	 * gives 1 PM. A first field that is not a number throws NumberFormatException.
	 */
	private static String formatTime(String timeString) {
		String[] splitTime = timeString.split(":");
		int hour = Integer.parseInt(splitTime[0]);
		if (hour < 12) {
			hour = hour == 0 ? 12 : hour;
			return hour + " AM";
		} else {
			hour = hour - 12 == 0 ? 12 : hour - 12;
			return hour + " PM";
		}
	}

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		// The config is built once and reused, with colours and title refreshed on each call.
		if (actionBar == null) actionBar = new BaseFragment.ActionBarConfig();
		actionBar.titleColor = getResources().getColor(R.color.white);
		actionBar.backgroundColor = DeviceUtils.getActionBarColor(getResources());
		actionBar.title = getString(R.string.item_title_fw_upgrade);
		return actionBar;
	}

	@Override
	protected void onLeftClick() {
	}

	@Override
	protected void onRightClick() {
	}

	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected void onBottomLeftClick() {
	}

	@Override
	protected void onBottomRightClick() {
	}

	@Override
	protected void onOkClick() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		try {
			upgradeTimeText = (TextView) contentView.findViewById(R.id.UpgradeTimeTextView);
			reminderList = (ListView) contentView.findViewById(R.id.UpgradeReminderListView);

			String dontRemind = getString(R.string.item_dont_remind);
			String remind15min = getString(R.string.item_remind_15min);
			String remind3hr = getString(R.string.item_remind_3hr);
			String remind1day = getString(R.string.item_remind_1day);

			// This order fixes the row positions 0 to 3 that the stored reminder seconds are
			// mapped to below.
			final String[] remindOptions = new String[] {dontRemind, remind15min, remind3hr, remind1day};

			upgradeTimeText.setOnClickListener(upgradeTimeListener);
			reminderOptions = new ArrayList<String>();
			Collections.addAll(reminderOptions, remindOptions);
			// The -1 start is replaced below by the row of the stored reminder.
			reminderAdapter = new CheckListAdapter(getActivity(), reminderOptions, -1);
			reminderList.setAdapter(reminderAdapter);
			reminderList.setOnItemClickListener(reminderClickListener);

			// These reads need both keys in settings. A missing entry throws, and the catch leaves
			// the screen without its stored values.
			savedUpgradeTime = (String) settings.get(upgradeTimeKey);
			upgradeTimeText.setText(formatTime((String) settings.get(upgradeTimeKey)));
			reminderSeconds = (int) settings.get(remindTimeKey);

            // Inverse of reminderClickListener: 0 maps to row 0, 900 to row 1, 10800 to row 2 and
            // 86400 to row 3. Any other value gives -1. The variable holds a row index.
            int seconds;
            if (reminderSeconds == 0) {
                seconds = 0;
            } else if (reminderSeconds == 900) {
                seconds = 1;
            } else if (reminderSeconds == 10800) {
                seconds = 2;
            } else if (reminderSeconds == 86400) {
                seconds = 3;
            } else {
                seconds = -1;
            }

			reminderAdapter.selectedPosition = seconds;
			reminderAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public void handleBackPressed() {
		// Counts as changed when either the time string or the reminder seconds differ from the
		// baseline. Example: baseline 900 and picked 10800 gives changed.
		boolean changed = false;

		if (settings != null) {
			String pickedUpgradeTime = (String) settings.get(upgradeTimeKey);
			int pickedReminderTime = (int) settings.get(remindTimeKey);
			if (pickedUpgradeTime.equals(savedUpgradeTime) && pickedReminderTime == reminderSeconds) {
				// no change.
			} else {
				changed = true;
			}
		}

		if (changed) {

			// The screen does not close here; deviceCallback dismisses the progress and calls
			// goBack after both replies.
			showProgress("");

			reminderLoaded = false;
			timeLoaded = false;

			// Both requests share idx 0, uid 0 and the name FWupgrade, and differ only in type and
			// value. Each is sent in its own one-item list.
			DeviceSession.Setting setting;
			ArrayList<DeviceSession.Setting> settingList;

			setting = new DeviceSession.Setting();
			settingList = new ArrayList<DeviceSession.Setting>();
			setting.idx = 0;
			setting.uid = 0;
			setting.type = 273;
			setting.name = "FWupgrade";
			setting.metadata = new HashMap<String, Object>();
			setting.metadata.put("value", settings.get(upgradeTimeKey));
			settingList.add(setting);

			deviceApi.setSetting(device.deviceId, settingList);

			setting = new DeviceSession.Setting();
			settingList = new ArrayList<DeviceSession.Setting>();
			setting.idx = 0;
			setting.uid = 0;
			setting.type = 274;
			setting.name = "FWupgrade";
			setting.metadata = new HashMap<String, Object>();
			setting.metadata.put("value", settings.get(remindTimeKey));
			settingList.add(setting);

			deviceApi.setSetting(device.deviceId, settingList);
		} else {
			// Nothing changed, so the normal back handling runs.
			super.handleBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		if (deviceManager != null) {
			// Stops device replies from reaching a fragment that is being destroyed.
			deviceManager.removeListener(deviceCallback);
		}

		super.onDestroy();
	}

	DeviceManager.DeviceListener deviceCallback = new DeviceManager.DeviceListener() {
		@Override
		public void onDeviceResponse(DeviceSession deviceSession, String devId, DeviceSession.EventType evtType, Object data, boolean isImmediate) {
			Logger.info(logTag, "onDevRsp", "Dev id = " + devId + ", Type = " + evtType.name());

			// Only data replies whose payload is a HashMap are handled; other events are only
			// logged.
			if (evtType == DeviceSession.EventType.TYPE_DATA_RSP) {
				final HashMap<String, Object> rawRsp;
				if (data instanceof HashMap) {
					rawRsp = (HashMap<String, Object>)data;
				} else {
					rawRsp = null;
				}
				if (rawRsp == null) { return; }

				String command = (String)rawRsp.get("command");

				// get_setting replies are ignored; only set_setting replies complete the save.
				if (command.compareToIgnoreCase("get_setting") == 0) { } else if (command.compareToIgnoreCase("set_setting") == 0) {
					final int code = (Integer) rawRsp.get("code");

					Logger.info(logTag, "onDevRsp.get_setting rsp=", rawRsp.toString());

					ArrayList<HashMap<String, Object>> settingList = (ArrayList<HashMap<String, Object>>) rawRsp.get("setting");
					// Only the first setting entry is read, which matches the one-item lists
					// handleBackPressed sends.
					HashMap<String, Object> setting = settingList.get(0);

					int type = (Integer) setting.get("type");
					// A missing metadata map is replaced by an empty one.
					final HashMap<String, Object> metadata = setting.get("metadata") == null ? new HashMap<String, Object>() : (HashMap<String, Object>) setting.get("metadata");

					switch (type) {
						case 273:
							// The update is posted through handler rather than done in the
							// callback. The activity check skips the work once the fragment is no
							// longer attached.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (getActivity() == null) return;

									// The label and the map take the value the device echoed back.
									upgradeTimeText.setText(formatTime((String)metadata.get("value")));
									settings.put(upgradeTimeKey, metadata.get("value"));
									timeLoaded = true;
									if (timeLoaded && reminderLoaded) {
										dismissProgress();
										goBack();
									}
								}
							});
							break;
						case 274:
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (getActivity() == null) return;

									settings.put(remindTimeKey, metadata.get("value"));
									reminderLoaded = true;
									if (timeLoaded && reminderLoaded) {
										dismissProgress();
										goBack();
									}
								}
							});
							break;
					}
				}
			}
		}
	};
}
