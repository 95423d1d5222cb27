/*
 * Lists the time slots of one schedule for a single day of the week through a ScheduleTimeAdapter,
 * and lets the user open or delete a slot. Opening a slot passes the rules valid for that day,
 * plus device keys taken from the first rule, to SchedulerAddTimeFragment. Deleting a slot takes
 * the day off each rule's Date condition and drops rules that are left with no day. Inserts and
 * deletes are reported upward through callback. scheduleItem, dayOfWeek, timeSlots and editMode
 * are set by the caller before the view is created.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.scene.model.Action;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.adapter.ScheduleTimeAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;

import java.util.ArrayList;
import java.util.List;

public final class SchedulerAddTimeListFragment extends ViewReadyFragment implements View.OnClickListener, BaseFragment.FragmentCallback, ScheduleTimeAdapter.TimeSlotListener {
	SceneGroup scheduleData;
	Scene scheduleItem;
	List<ActionParam> timeSlots;
	/**
	 * Day index 0 is Sunday through 6 for Saturday; other values leave dayName unset and give no
	 * day code when deleting.
	 */
	int dayOfWeek = -1;
	String dayName;
	boolean editMode;
	CustomDialog dialog;
	/**
	 * When set, the back key calls onSave on this instead of running the default back handling.
	 */
	SchedulerAddFragment.Callback saveCallback;
	ScheduleTimeAdapter timeAdapter;
	ListView timeListView;

	@Override
	protected final com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_setting_scheduler_add_time_list;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		try
		{
			// init UI
			this.timeListView = ((ListView)contentView.findViewById(R.id.setting_scheduler_addtime_listV));
			View emptyView = contentView.findViewById(R.id.setting_scheduler_addtime_empty_layout);
			TextView emptyTextView = (TextView)contentView.findViewById(R.id.setting_scheduler_addtime_empty_info_txtV);
			if (dayOfWeek == 0) {
				dayName = getString(R.string.sunday);
			} else if (dayOfWeek == 1) {
				dayName = getString(R.string.monday);
			} else if (dayOfWeek == 2) {
				dayName = getString(R.string.tuesday);
			} else if (dayOfWeek == 3) {
				dayName = getString(R.string.wednesday);
			} else if (dayOfWeek == 4) {
				dayName = getString(R.string.thursday);
			} else if (dayOfWeek == 5) {
				dayName = getString(R.string.friday);
			} else if (dayOfWeek == 6) {
				dayName = getString(R.string.saturday);
			}
			emptyTextView.setText(emptyTextView.getText() + " " + dayName);
			timeListView.setEmptyView(emptyView);
			
			// Without a scheduleItem no adapter is set, so the list shows only its empty view.
			if(scheduleItem!=null)
			{
				timeAdapter = new ScheduleTimeAdapter(getActivity(), dayOfWeek, 
						scheduleItem, this, getStore());
				timeAdapter.setEditMode(editMode);
				timeAdapter.devices = timeSlots;
				this.timeListView.setAdapter(timeAdapter);
			}
			this.dismissProgress();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * Stored for adapters built later by refreshTimeList, and pushed at once to an existing
	 * adapter.
	 */
	public final void setEditMode(boolean editMode) {
		this.editMode = editMode;
		
		if (timeAdapter != null) {
			timeAdapter.setEditMode(editMode);
			timeAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public final void onClick(View v) {
	
		
	}

	/**
	 * The tapped row's tag must hold the list of Rules that make up the slot, and it must not be
	 * empty, since its first rule supplies the device keys and names.
	 */
	@Override
	public final void onSlotSelected(View center) {
		Object obj = center.getTag();
		
		if (obj != null && obj instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Rule> selectedSchedules = (List<Rule>)center.getTag();
			
			
			SchedulerAddTimeFragment schedulerAddTime = new SchedulerAddTimeFragment();
			schedulerAddTime.setSelectedDay(dayOfWeek);
			schedulerAddTime.setPolicyMode(false);
			schedulerAddTime.setScheduleContainer(scheduleItem);
			schedulerAddTime.callback = this;
			
			ArrayList<Rule> addTimeFragScheduleItems = new ArrayList<Rule>();
			// Keeps only rules that have a Date condition whose values include the name getDayName
			// gives for this day, so the editor sees only rules for this day.
			for (Rule rule : selectedSchedules ) {
				boolean valid = false;
				if (rule.conditions != null) {
					for (Condition condition : rule.conditions) {
						if (condition.type.equals(Condition.ConditionType.Date)) {
							for (String day : condition.values) {
								if (day.equals(SchedulerAddTimeFragment.getDayName(dayOfWeek))) {
									valid = true;
								}
							}
						}
					}
				}
				
				if (valid) {
					addTimeFragScheduleItems.add(rule);
				}
			}
			
			schedulerAddTime.setScheduleItems(addTimeFragScheduleItems);
			
			ArrayList<ItemKey> devices = new ArrayList<ItemKey>();
			// Each action adds one key, with an empty ItemKey when the key or any of uid, type or
			// idx is null, so keys stay in the same order and count as the actions.
			for (Action action : selectedSchedules.get(0).actions) {
				if (action.itemKey != null) {
					if (action.itemKey.getUid() != null && action.itemKey.getType() != null &&  action.itemKey.getIdx() != null) {
						devices.add(new ItemKey(action.itemKey.getUid(), action.itemKey.getType(), action.itemKey.getIdx()));
					} else {
						devices.add(new ItemKey());
					}
					
				} else {
					devices.add(new ItemKey());
				}
			}
		
			
			// get device name
			String devName = "";
			String devIcon = "";
			// Takes only the first entry of each set; either stays empty when its set has no
			// entries.
			for (String name : selectedSchedules.get(0).actionSet.devices) {
				devName = name;
				break;
			}
			for (String icon : selectedSchedules.get(0).actionSet.policies) {
				devIcon = icon;
				break;
			}
			schedulerAddTime.setSelectedEntries(devices, devName, devIcon);
			this.addFragmentWithAnim(schedulerAddTime, "SchedulerAddTime", R.anim.slide_right_in, R.anim.slide_right_out, 
					R.anim.slide_right_back_in, R.anim.slide_right_back_out);
		}
		
	}

	@Override
	protected final void onBottomLeftClick() {
		
		
	}

	@Override
	protected final void onBottomRightClick() {
		
		
	}

	@Override
	protected final void onOkClick() {
		
		
	}

	/**
	 * Asks for confirmation and then removes only this day from the slot's rules. A rule whose
	 * Date values are MON and WED, deleted on Monday, keeps WED and stays. A rule with MON alone
	 * is left empty and is dropped.
	 */
	@Override
	public final void onSlotDeleted(View center) {
		Object obj = center.getTag();
		
		if (obj != null && obj instanceof List<?>) {
			@SuppressWarnings("unchecked")
			final List<Rule> selectedSchedules = (List<Rule>)center.getTag();
			
			String title = String.format(getString(R.string.schedule_delete_timer), "device", "item", dayName);
			String content = getString(R.string.schedule_delete_message);
			String left = getString(R.string.act_delete);
			String right = getString(R.string.act_cancel);
			
			dialog = ((BaseDialogActivity)getActivity()).createPageWithExtra(left, right, title, content, new CustomDialog.ClickListener() {

				@Override
				public void onViewClick(View View) {
					if (View.getId() == R.id.buttonLeft) {
						
						// remove the selected day from the rules; rules left without any day are deleted
						String selectedScheduleId = "";
						if (dayOfWeek == 0) {
							selectedScheduleId = "SUN";
						} else if (dayOfWeek == 1) {
							selectedScheduleId = "MON";
						} else if (dayOfWeek == 2) {
							selectedScheduleId = "TUE";
						} else if (dayOfWeek == 3) {
							selectedScheduleId = "WED";
						} else if (dayOfWeek == 4) {
							selectedScheduleId = "THU";
						} else if (dayOfWeek == 5) {
							selectedScheduleId = "FRI";
						} else if (dayOfWeek == 6) {
							selectedScheduleId = "SAT";
						}
						
						List<Rule> updateSchedules = new ArrayList<Rule>();
						for (Rule rule : selectedSchedules) {
							boolean valid = false;
							if (rule.conditions != null && rule.conditions.size() > 0) {
								for (Condition condition : rule.conditions) {
									if (condition.type.equals(Condition.ConditionType.Date)) {
										// Condition values are changed in place, so the shared
										// schedule is edited even before the list is rebuilt. The
										// valid flag reflects the last Date condition of the rule.
										condition.values.remove(selectedScheduleId);
										
										if (condition.values.size() > 0) {
											valid = true;
										} else {
											valid = false;
										}
									}
								}
							}
							
							if (valid) {
								updateSchedules.add(rule);
							}
						
						}
						
						// replace the selected rules with the ones that still have days left
						List<Rule> allScheduleItems = scheduleItem.rules;
						// Every selected rule is taken out of scheduleItem.rules and only the
						// surviving ones are appended again, so kept rules move to the end of the
						// list.
						for (Rule rule : selectedSchedules) {
							allScheduleItems.remove(rule);
						}
						
						for (Rule rule : updateSchedules) {
							allScheduleItems.add(rule);
						}

						refreshTimeList();
						
						
						if (callback != null) {
							callback.onResult(null, "id_schedule_delete");
						}
						
					}
					
					// Runs for either button, so cancel just closes the dialog.
					dialog.dismiss();
				}

				@Override
				public void onItemClick2(AdapterView<?> parent, int position) {}
				
			});
			
			dialog.show();
		}
	}
	
	/**
	 * Builds a new adapter instead of notifying the old one, so changes made directly to
	 * scheduleItem.rules show up. It does nothing when the fragment has no activity.
	 */
	public final void refreshTimeList()
	{
		if(scheduleItem!=null && getActivity()!=null)
		{
			try {
				if(scheduleItem!=null)
				{
					timeAdapter = new ScheduleTimeAdapter(getActivity(), dayOfWeek, scheduleItem, this, getStore());
					timeAdapter.setEditMode(editMode);
					timeAdapter.devices = timeSlots;
					this.timeListView.setAdapter(timeAdapter);
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void handleBackPressed() {
		if (saveCallback != null)
		{
			saveCallback.onSave();
		}
		else
		{
			super.handleBackPressed();
		}

	}

	/**
	 * After the time editor inserts a rule, the list is rebuilt and the same result is forwarded
	 * to this fragment's own callback, so the screen that opened it can reload as well.
	 */
	@Override
	public final void onResult(Fragment target, Object data) {
		try 
		{
			if (data != null && data instanceof String) {
				if (((String)data).equals("id_schedule_insert")) {
					refreshTimeList();
					
					if (this.callback != null) {
						callback.onResult(target, "id_schedule_insert");
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected final void onLeftClick() {
		
	}

	@Override
	protected final void onRightClick() {
		
	}


}
