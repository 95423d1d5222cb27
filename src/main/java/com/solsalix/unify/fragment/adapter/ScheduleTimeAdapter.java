/*
 * Shows one weekday's schedule as a two-column grid of circular time views, with one circle per
 * device or policy targeted by the Scene's rules. The constructor keeps the rules whose Date
 * condition names the given day and groups them by target. It keeps the groups whose merged days
 * match that day. It also publishes the groups built from all rules in the ActivityHost under
 * "id_timeslot", keyed by day. Each group's times come from extractTimePairs. getView draws two
 * groups per row, loads each circle's photo asynchronously through the host's PhotoManager, and
 * tags each click area with its group's rules so TimeSlotListener callbacks can reach them.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.scene.model.Action;
import com.drarano.framework.scene.model.Action.ActionValueType;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.Condition.ComparisonOperator;
import com.drarano.framework.scene.model.Condition.ConditionType;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.model.Dimensions;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policy.SchedulerAddTimeFragment;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;
import com.solsalix.unify.image.BitmapCache;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ui.custom.view.circle.CircleTimeSettingView;

public final class ScheduleTimeAdapter extends BaseAdapter
{
	/**
	 * When true, getView shows the delete buttons of both slots in a row.
	 */
	protected boolean editMode;

	/**
	 * resolveDeviceName reads this to override names with ActionParam titles, so the caller must
	 * assign it before rows are bound.
	 */
	public List<ActionParam> devices;

	protected int dayIndex;

	protected ArrayList<Rule> dayRules;

	/**
	 * Groups for the given day, in pairs per row: row p shows entries 2p and 2p+1.
	 */
	private List<ScheduleTimeAdapter.TimeSlotGroup> timeSlots = new ArrayList<ScheduleTimeAdapter.TimeSlotGroup>();

	private ScheduleTimeAdapter.TimeSlotListener listener;

	private Scene schedule;

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Device records read from the host under "DeviceInfoFragment". getView and resolveDeviceName
	 * match them to a group key by userId.
	 */
	private List<SyncRequest> deviceInfos;

	private ActivityHost dataStore;

	/**
	 * Debounced so that rapid repeated taps on a slot reach onSlotSelected only once. The tapped
	 * view carries the group's rules as its tag.
	 */
	DebouncedClickListener itemClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View view)
		{
			if (listener != null) {
				listener.onSlotSelected(view);
			}
		}

	};

	public ScheduleTimeAdapter(Context context, int day, Scene schedule, ScheduleTimeAdapter.TimeSlotListener listener, ActivityHost data)
	{
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.schedule = schedule;
		this.dayIndex = day;
		this.listener = listener;
		// Falls back to an empty Scene so the rule loops below simply find nothing.
		if (this.schedule == null) {
			this.schedule = new Scene();
		}
		dataStore = data;

		deviceInfos = (ArrayList<SyncRequest>) dataStore.getValue("DeviceInfoFragment");

		dayRules = new ArrayList<Rule>();
		if (this.schedule.rules != null) {
			// A rule is kept for the day when any value of any Date condition equals the name
			// returned by getDayName for this day.
			for (Rule rule : this.schedule.rules) {
				for (Condition condition : rule.conditions) {

					if (condition.type.equals(ConditionType.Date)) {
						@SuppressWarnings("unchecked")
						ArrayList<String> values = condition.values;
						for (String val : values) {
							if (val.equals(SchedulerAddTimeFragment.getDayName(day))) {
								dayRules.add(rule);
							}
						}
					}
				}
			}
		}

		List<ScheduleTimeAdapter.TimeSlotGroup> allRules = null;
		if (this.schedule.rules != null) {
			// Groups a shallow copy of all rules for the host map, independent of the day filter.
			// allRules stays null when the Scene has no rules.
			allRules = groupSchedules((List<Rule>) this.schedule.rules.clone());
		}

		// group the day's rules by target and keep those valid on this day
		for (ScheduleTimeAdapter.TimeSlotGroup group : groupSchedules(dayRules)) {
			// The check uses the merged days of the whole group, compared against localized
			// uppercase day names.
			if (matchesDay(group.days, day)) {
				timeSlots.add(group);
			}
		}

		// Shared per-day map: other adapters built for other days add their own entries to the
		// same map object.
		HashMap<Integer, List<ScheduleTimeAdapter.TimeSlotGroup>> filterRules = (HashMap<Integer, List<ScheduleTimeAdapter.TimeSlotGroup>>) dataStore.getValue("id_timeslot");
		if (filterRules == null) {
			filterRules = new HashMap<Integer, List<ScheduleTimeAdapter.TimeSlotGroup>>();
		}
		filterRules.put(day, allRules);
		dataStore.putValue("id_timeslot", filterRules);

	}

	@Override
	public int getCount()
	{
		// two time slots per row
		return (int) Math.ceil(timeSlots.size() / 2f);
	}

	@Override
	public Object getItem(int pos)
	{
		return timeSlots.size();
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int position, View curView, ViewGroup parent)
	{
		final ScheduleTimeAdapter.TimeSlotViewHolder holder;
		// Index of the left slot. The right slot exists only when curPos + 1 is still inside
		// timeSlots.
		int curPos = position * 2;
		ScheduleTimeAdapter.TimeSlotGroup leftGroup = timeSlots.get(curPos);
		ScheduleTimeAdapter.TimeSlotGroup rightGroup = null;
		int newPos = curPos + 1;
		if (newPos < timeSlots.size()) {
			rightGroup = timeSlots.get(newPos);
		}
		if (curView == null) {

			curView = inflater.inflate(R.layout.fragment_setting_scheduler_add_time_list_item, null);
			holder = new ScheduleTimeAdapter.TimeSlotViewHolder();
			holder.leftLayout = curView.findViewById(R.id.setting_scheduler_add_time_left_layout);
			holder.rightLayout = curView.findViewById(R.id.setting_scheduler_add_time_right_layout);
			holder.leftCircle = (CircleTimeSettingView) curView.findViewById(R.id.setting_scheduler_add_time_l_settingV);
			holder.rightCircle = (CircleTimeSettingView) curView.findViewById(R.id.setting_scheduler_add_time_r_settingV);
			holder.leftClickLayout = curView.findViewById(R.id.setting_scheduler_add_time_l_layout);
			holder.rightClickLayout = curView.findViewById(R.id.setting_scheduler_add_time_r_layout);
			holder.leftDelete = (ImageView) curView.findViewById(R.id.setting_scheduler_add_time_l_delete_btn);
			holder.rightDelete = (ImageView) curView.findViewById(R.id.setting_scheduler_add_time_r_delete_btn);
			holder.leftName = (TextView) curView.findViewById(R.id.setting_scheduler_add_time_l_nameV);
			holder.rightName = (TextView) curView.findViewById(R.id.setting_scheduler_add_time_r_nameV);
			curView.setTag(holder);
		}
		else {
			holder = (TimeSlotViewHolder) curView.getTag();
		}

		// Visibility is reapplied on every bind, because recycled rows may have been drawn in the
		// other mode.
		if (!editMode) {
			holder.leftDelete.setVisibility(View.GONE);
			holder.rightDelete.setVisibility(View.GONE);
		}
		else {
			holder.leftDelete.setVisibility(View.VISIBLE);
			holder.rightDelete.setVisibility(View.VISIBLE);
		}

		if (leftGroup == null) {
			holder.leftLayout.setVisibility(View.INVISIBLE);
		}
		else {
			// Groups without any complete time pair are hidden, but their click area still gets
			// their rules as its tag.
			if (timeSlots.get(curPos).pairs.size() > 0) {
				holder.leftLayout.setVisibility(View.VISIBLE);
				// Records which group this holder shows, so the async photo callbacks below can
				// tell whether the row was recycled meanwhile.
				holder.leftGroup = timeSlots.get(curPos);
				ArrayList<Dimensions> rets = timeSlots.get(curPos).pairs;
				holder.leftCircle.setTimePairs(rets);

				String name = resolveDeviceName(timeSlots.get(curPos).key, timeSlots.get(curPos).item);
				if (dataStore != null) {
					PhotoManager manager = null;
					manager = (PhotoManager) dataStore.getValue("id_photo_manger");
					final TimeSlotViewHolder finalHolder = holder;
					final TimeSlotGroup boundGroup = timeSlots.get(curPos);
					String devName = "";
					String photoUrl = "";
					SyncRequest req = null;
					// The last device whose userId equals the group key wins. req stays null when
					// the key is a policy name or an unknown device.
					for (SyncRequest info : deviceInfos) {
						if (info.userId.equals(timeSlots.get(curPos).key)) {
							req = info;
						}
					}
					photoUrl = DeviceUtils.getDeviceProperty(req, "photo_index");

					if (req != null) {
						devName = req.userName;
					}
					ItemKey item = timeSlots.get(curPos).item.itemKey;
					// A positive item uid selects a module of the device, whose own photo key and
					// name replace the device-level ones.
					if (item != null && item.getUid() > 0) {
						List<DeviceInfo> infos = DeviceUtils.getDeviceInfos(req);
						photoUrl = DeviceUtils.getPhotoKeyAt(infos, item.getUid());
						devName = DeviceUtils.getNameAt(infos, item.getUid());
					}
					final String f_devName = devName;
					manager.fetchBitmap(photoUrl, new PhotoManager.BitmapCallback() {
						@Override
						public void onLoaded(Bitmap bitmap, String url)
						{
							// Draws only if the holder still shows the same group, so a late
							// callback cannot paint another group's row.
							if (finalHolder.leftGroup == boundGroup) {
								finalHolder.leftCircle.setBackgroundImage(bitmap);
							}
						}

						@Override
						public void onFailed(String url)
						{
							if (finalHolder.leftGroup == boundGroup) {
								// When the photo fails to load, the circle falls back to a bundled
								// icon chosen from the device or module name.
								bindCircleView(finalHolder.leftCircle, f_devName);
							}
						}
					});
				}
				// A resolved name wins. Otherwise the label comes from getSlotLabel for the item
				// key's type, and when that type is null the text is left unchanged.
				if (name != null && !name.isEmpty()) {

					holder.leftName.setText(name);
				}
				else if (timeSlots.get(curPos).item != null) {
					ItemKey item = timeSlots.get(curPos).item.itemKey;
					if (item == null) {
						item = new ItemKey(0, 0, 0);
					}
					int type = 0;
					String text = name;
					if (item.getType() != null) {
						type = item.getType();
						text = SchedulerAddTimeFragment.getSlotLabel(type);
					}

					if (text != null) {
						holder.leftName.setText(text);
					}
				}

				// The listener reads this tag to know which rules the tapped slot stands for.
				holder.leftClickLayout.setTag(timeSlots.get(curPos).schedules);
			}
			else {
				holder.leftLayout.setVisibility(View.INVISIBLE);
				holder.leftGroup = null;
				holder.leftClickLayout.setTag(timeSlots.get(curPos).schedules);
			}
		}

		if (rightGroup == null) {
			holder.rightLayout.setVisibility(View.INVISIBLE);
			holder.rightGroup = null;
		}
		else {
			// The right slot follows the same steps as the left, using index curPos + 1.
			if (timeSlots.get(1 + curPos).pairs.size() > 0) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.rightGroup = timeSlots.get(1 + curPos);
				ArrayList<Dimensions> rets = timeSlots.get(1 + curPos).pairs;
				holder.rightCircle.setTimePairs(rets);

				String name = resolveDeviceName(timeSlots.get(1 + curPos).key, timeSlots.get(1 + curPos).item);
				if (dataStore != null) {
					PhotoManager manager = null;
					manager = (PhotoManager) dataStore.getValue("id_photo_manger");
					final TimeSlotViewHolder finalHolder = holder;
					final TimeSlotGroup boundGroup = timeSlots.get(1 + curPos);

					String devName = "";
					String photoUrl = "";
					SyncRequest req = null;
					for (SyncRequest info : deviceInfos) {
						if (info.userId.equals(timeSlots.get(1 + curPos).key)) {
							req = info;
						}
					}
					photoUrl = DeviceUtils.getDeviceProperty(req, "photo_index");
					if (req != null) {
						devName = req.userName;
					}
					ItemKey item = timeSlots.get(1 + curPos).item.itemKey;
					if (item != null && item.getUid() > 0) {
						List<DeviceInfo> infos = DeviceUtils.getDeviceInfos(req);
						photoUrl = DeviceUtils.getPhotoKeyAt(infos, item.getUid());
						devName = DeviceUtils.getNameAt(infos, item.getUid());
					}

					final String f_devName = devName;
					manager.fetchBitmap(photoUrl, new PhotoManager.BitmapCallback() {
						@Override
						public void onLoaded(Bitmap bitmap, String url)
						{
							if (finalHolder.rightGroup == boundGroup) {
								finalHolder.rightCircle.setBackgroundImage(bitmap);
							}
						}

						@Override
						public void onFailed(String url)
						{
							if (finalHolder.rightGroup == boundGroup) {
								bindCircleView(finalHolder.rightCircle, f_devName);
							}
						}
					});
				}
				if (name != null && !name.isEmpty()) {
					holder.rightName.setText(name);
				}
				else if (timeSlots.get(1 + curPos).item != null) {
					ItemKey item = timeSlots.get(1 + curPos).item.itemKey;
					if (item == null) {
						item = new ItemKey(0, 0, 0);
					}
					int type = 0;
					String text = name;
					if (item.getType() != null) {
						type = item.getType();
						text = SchedulerAddTimeFragment.getSlotLabel(type);
					}
					if (text != null) {
						holder.rightName.setText(text);
					}
				}
				holder.rightClickLayout.setTag(timeSlots.get(1 + curPos).schedules);
			}
			else {
				holder.rightLayout.setVisibility(View.INVISIBLE);
				holder.rightGroup = null;
				holder.rightClickLayout.setTag(timeSlots.get(1 + curPos).schedules);
			}
		}

		// The circles in the list are always display-only, whatever the adapter's edit mode.
		holder.leftCircle.setIsEdit(false);
		holder.rightCircle.setIsEdit(false);

		holder.leftClickLayout.setOnClickListener(itemClickListener);
		holder.rightClickLayout.setOnClickListener(itemClickListener);

		holder.leftDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (listener != null) {
					// Passes the slot's click layout rather than the delete button, so the
					// listener gets the same tagged view as for a selection.
					listener.onSlotDeleted(holder.leftClickLayout);
				}
			}
		});

		holder.rightDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (listener != null) {
					listener.onSlotDeleted(holder.rightClickLayout);
				}
			}
		});

		return curView;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Whole rows are not selectable; taps are handled only by the per-slot click layouts and
		// delete buttons.
		return false;
	}

	public void setEditMode(boolean val)
	{
		// The value is only stored, so the delete buttons change on the next bind, which means the
		// caller has to refresh the list.
		editMode = val;
	}

	// groups rules by their first target id (or name) and merges their dates
	private List<ScheduleTimeAdapter.TimeSlotGroup> groupSchedules(List<Rule> scheds)
	{
		// The key is the first device id in actionSet.devices, or else the first policy name.
		// Rules that have neither are skipped.
		List<ScheduleTimeAdapter.TimeSlotGroup> groupedSchedules = new ArrayList<ScheduleTimeAdapter.TimeSlotGroup>();

		List<Rule> tempList;

		HashMap<String, List<Rule>> hashList = new HashMap<String, List<Rule>>();
		HashMap<String, Action> durations = new HashMap<String, Action>();
		HashMap<String, ArrayList<String>> dates = new HashMap<String, ArrayList<String>>();

		for (Rule sched : scheds) {
			// Each target key collects its rules, the first action found among them, and the union
			// of their Date values.
			if (sched.actionSet.devices.size() > 0) {

				String id = sched.actionSet.devices.iterator().next();
				if (hashList.get(id) == null) {
					tempList = new ArrayList<Rule>();
					tempList.add(sched);
					hashList.put(id, tempList);

					// Only the first action of the first rule that has any actions is kept as the
					// group's item.
					if (sched.actions.size() > 0) {
						Action action = sched.actions.get(0);
						durations.put(id, action);
					}
					if (sched.conditions.size() > 0) {
						for (Condition con : sched.conditions) {
							if (con.type.equals(ConditionType.Date)) {
								@SuppressWarnings("unchecked")
								ArrayList<String> days = con.values;
								// The first Date condition's list itself is stored, not a copy.
								dates.put(id, days);
								break;
							}
						}
					}
				}
				else {
					tempList = hashList.get(id);
					tempList.add(sched);
					hashList.put(id, tempList);
					if (durations.get(id) == null) {
						if (sched.actions.size() > 0) {
							Action action = sched.actions.get(0);
							durations.put(id, action);
						}
					}
					if (dates.get(id) == null) {
						if (sched.conditions.size() > 0) {
							for (Condition con : sched.conditions) {
								if (con.type.equals(ConditionType.Date)) {
									@SuppressWarnings("unchecked")
									ArrayList<String> days = con.values;
									dates.put(id, days);
									break;
								}
							}
						}
					}
					else {
						// Merge step: the known days are copied, and every Date value of this rule
						// is added against each known day; the HashSet then removes duplicates.
						// Example: [MON, TUE] with [TUE, WED] gives {MON, TUE, WED}, and the order
						// is not kept. When the known list is empty, nothing new is added.
						ArrayList<String> aDays = dates.get(id);
						ArrayList<String> days = new ArrayList<String>();
						for (String date : aDays) {
							days.add(date);
						}
						if (sched.conditions.size() > 0) {

							for (Condition con : sched.conditions) {

								if (con.type.equals(ConditionType.Date)) {
									@SuppressWarnings("unchecked")
									ArrayList<String> bDays = con.values;
									for (String date : aDays) {
										for (String b : bDays) {
											if (!b.equals(date)) {
												days.add(b);
											}
										}
									}
								}
							}

							Set<String> set = new HashSet<String>(days);

							ArrayList<String> n = new ArrayList<String>();
							for (String day : set) {
								n.add(day);
							}
							dates.put(id, n);
						}
					}
				}
			}
			else if (sched.actionSet.policies.size() > 0) {
				// Policy-targeted rules are grouped in the same way, keyed by policy name.
				String name = sched.actionSet.policies.iterator().next();
				if (hashList.get(name) == null) {
					tempList = new ArrayList<Rule>();
					tempList.add(sched);
					hashList.put(name, tempList);

					if (sched.actions.size() > 0) {
						Action action = sched.actions.get(0);
						durations.put(name, action);
					}
					if (sched.conditions.size() > 0) {
						for (Condition con : sched.conditions) {
							if (con.type.equals(ConditionType.Date)) {
								@SuppressWarnings("unchecked")
								ArrayList<String> days = con.values;
								dates.put(name, days);
								break;
							}
						}
					}
				}
				else {
					tempList = hashList.get(name);
					tempList.add(sched);
					hashList.put(name, tempList);
					if (durations.get(name) == null) {
						if (sched.actions.size() > 0) {
							Action action = sched.actions.get(0);
							durations.put(name, action);
						}
					}
					if (dates.get(name) == null) {
						if (sched.conditions.size() > 0) {
							for (Condition con : sched.conditions) {
								if (con.type.equals(ConditionType.Date)) {
									@SuppressWarnings("unchecked")
									ArrayList<String> days = con.values;
									dates.put(name, days);
									break;
								}
							}
						}
					}
					else {
						ArrayList<String> aDays = dates.get(name);
						ArrayList<String> days = new ArrayList<String>();
						for (String date : aDays) {
							days.add(date);
						}
						if (sched.conditions.size() > 0) {

							for (Condition con : sched.conditions) {

								if (con.type.equals(ConditionType.Date)) {
									@SuppressWarnings("unchecked")
									ArrayList<String> bDays = con.values;
									for (String date : aDays) {
										for (String b : bDays) {
											if (!b.equals(date)) {
												days.add(b);
											}
										}
									}
								}
							}

							Set<String> set = new HashSet<String>(days);

							ArrayList<String> n = new ArrayList<String>();
							for (String day : set) {
								n.add(day);
							}
							dates.put(name, n);
						}
					}
				}
			}
		}

		// Groups are built only for keys that have an action, so a key whose rules carry no
		// actions is dropped. Output order follows HashMap iteration, not the order of the input
		// rules.
		HashMap<String, Action> tempDur = (HashMap<String, Action>) durations.clone();
		if (tempDur.keySet().size() > 0) {
			while (tempDur.keySet().iterator().hasNext()) {
				// Takes a key and then removes it from the copy, so the loop ends once every key
				// has been emitted exactly once.
				String key = tempDur.keySet().iterator().next();
				ScheduleTimeAdapter.TimeSlotGroup group = new ScheduleTimeAdapter.TimeSlotGroup();
				group.key = key;
				group.item = durations.get(key);
				group.days = dates.get(key);
				group.schedules = hashList.get(key);
				group.pairs = extractTimePairs(hashList.get(key));
				groupedSchedules.add(group);
				tempDur.remove(key);
			}
		}

		return groupedSchedules;
	}

	// width: time of the rule setting value 1, height: time of the rule setting another value
	private static ArrayList<Dimensions> extractTimePairs(List<Rule> scheds)
	{
		ArrayList<Dimensions> ret = new ArrayList<Dimensions>();
		Integer t1 = null;
		Integer t2 = null;

		// Walks the rules in order and forms a pair once a value-1 time and a time for some other
		// value have both been seen, then starts over. Example: a value-1 rule at one time
		// followed by a value-0 rule at another gives one pair. A leftover unpaired time is
		// dropped.
		for (Rule rule : scheds) {

			if (rule.actions.size() > 0) {
				List<Action> actions = rule.actions;
				for (Action action : actions) {
					// Only actions whose valueType is Object, whose key is "value" (any case) and
					// whose value is an Integer are considered.
					if (action.valueType.equals(ActionValueType.Object) && action.key.toLowerCase().equals("value")
							&& Integer.class.isInstance(action.value)) {
						if (action.value.equals(1)) {
							for (Condition con : rule.conditions) {
								if (con.type.equals(ConditionType.Time)) {
									// Only an Equal Time condition yields a time. Any other
									// operator clears t1, and a later Time condition in the same
									// rule overrides an earlier one.
									t1 = con.operator.equals(ComparisonOperator.Equal) ? Condition.parseTime((String) con.value) : null;
								}
							}
						}
						else {
							for (Condition con : rule.conditions) {
								// Same as t1 for the other values, except that conditions which
								// are not Time conditions leave t2 unchanged.
								t2 = con.type.equals(ConditionType.Time) ? (con.operator.equals(ComparisonOperator.Equal) ? Condition
										.parseTime((String) con.value) : null) : t2;
							}
						}
					}
				}
			}

			if (t1 != null && t2 != null) {
				Dimensions pair = new Dimensions();
				pair.width = t1;
				pair.height = t2;
				ret.add(pair);
				t1 = null;
				t2 = null;
			}
		}

		return ret;
	}

	protected void bindCircleView(CircleTimeSettingView view, String name)
	{
		// The icon resource is chosen from the name, and BitmapCache loads it as the circle's
		// background.
		int iconRes = DeviceUtils.getIconRes(name);

		BitmapCache cache = BitmapCache.getInstance();
		cache.loadCircleBackground(context, view, iconRes);
	}

	private String resolveDeviceName(String key, Action action)
	{
		String name = "";
		// An empty name is returned for any missing input, so the caller falls back to a label
		// built from the type.
		if (dataStore == null || deviceInfos == null || key == null || action == null) {
			return name;
		}

		// find the module name in the matching device's module list
		for (SyncRequest info : deviceInfos) {
			if (key.equals(info.userId)) {
				ItemKey item = action.itemKey;
				// The device's "Modules" property is parsed as JSON into a list of maps with "uid"
				// and "name". The last entry whose uid equals the item key's uid supplies the
				// name.
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) JsonConverter.fromJson(DeviceUtils.getDeviceProperty(info, "Modules"));

				if (list != null) {
					for (HashMap<String, Object> obj : list) {

						int id = (Integer) obj.get("uid");
						if (item != null && id == item.getUid()) {
							name = (String) obj.get("name");
						}
					}
				}

				// Only the first device with a matching userId is examined.
				break;
			}
		}

		// An ActionParam whose value equals the key overrides any module name with its title.
		for (ActionParam action_param : devices) {
			if (key.equals(action_param.value)) {
				return action_param.title;

			}
		}

		return name;
	}

	private final class TimeSlotViewHolder
	{
		public View leftLayout;

		public View rightLayout;

		public CircleTimeSettingView leftCircle;

		public CircleTimeSettingView rightCircle;

		public View leftClickLayout;

		public View rightClickLayout;

		public ImageView leftDelete;

		public ImageView rightDelete;

		public TextView leftName;

		public TextView rightName;

		/**
		 * The group bound to the left slot, or null once the slot is hidden. Photo callbacks
		 * compare against it to ignore stale loads.
		 */
		public TimeSlotGroup leftGroup;

		public TimeSlotGroup rightGroup;

	}

	public final class TimeSlotGroup
	{
		/**
		 * The device id or policy name that the group's rules target.
		 */
		public String key;

		public Action item;

		public ArrayList<Dimensions> pairs;

		public List<Rule> schedules;

		/**
		 * The union of the Date values of the group's rules, in no particular order.
		 */
		public ArrayList<String> days;
	}

	private boolean matchesDay(ArrayList<String> list, int day)
	{
		boolean ret = false;

		// Returns true when any entry, uppercased, equals the localized uppercase name for the
		// day, where 0 is Sunday and 6 is Saturday.
		for (String dayName : list) {
			dayName = dayName.toUpperCase();
			switch (day) {
				case 0:
					ret = dayName.equals(context.getString(R.string.sun_uppercase)) ? true : ret;
					break;
				case 1:
					ret = dayName.equals(context.getString(R.string.mon_uppercase)) ? true : ret;
					break;
				case 2:
					ret = dayName.equals(context.getString(R.string.tue_uppercase)) ? true : ret;
					break;
				case 3:
					ret = dayName.equals(context.getString(R.string.wed_uppercase)) ? true : ret;
					break;
				case 4:
					ret = dayName.equals(context.getString(R.string.thu_uppercase)) ? true : ret;
					break;
				case 5:
					ret = dayName.equals(context.getString(R.string.fri_uppercase)) ? true : ret;
					break;
				case 6:
					ret = dayName.equals(context.getString(R.string.sat_uppercase)) ? true : ret;
					break;
				default:
					ret = dayName.equals("") ? true : ret;
					break;
			}
		}

		return ret;
	}

	public interface TimeSlotListener
	{
		void onSlotSelected(View view);

		void onSlotDeleted(View view);

	}
}
