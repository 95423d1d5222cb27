/*
 * Shows a user's schedules as items on a rotating circle, lets the user open one for editing or
 * add a new one, and switches which schedule is active. Loading runs as a chain inside onEvent:
 * onBubbleReady asks for user info, and the matching reply asks for the schedule list, whose reply
 * in turn asks for the policy list. Each reply is routed by comparing response.errorCode with the
 * tag passed to the request. The schedules list always keeps a null at index 0, which stands for
 * the "add new" circle item, so real schedules start at index 1. The OpenApi listener is removed
 * while a child editor is open and added back when that child reports "FragmentDestroy".
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

import java.util.ArrayList;

public final class ScheduleFragment extends BaseBubbleFragment 
implements EventListener2, BaseFragment.FragmentCallback
{
	private OpenApiHelper openApi;

	/*********************** UI ***********************************/

	
	protected TextView nameText;
	protected TextView switchInfoText;
	protected TextView infoText;
	protected LinearLayout infoLayout;
	/*********************** Data ***********************************/
	protected SceneGroup scheduleData;
	protected SceneGroup policyData;
	protected ArrayList<Scene> schedules = new ArrayList<Scene>();
	protected ArrayList<Scene> policySchedules = new ArrayList<Scene>();
	/**
	 * Holds the id of the schedule that long-click activation sent to the server; it becomes
	 * activeScheduleId only after the reply with tag 1080 reports code 200.
	 */
	protected boolean initialized = true;
	protected String activeScheduleId;
	protected String pendingScheduleId;
	private RouteInfo accountData;
	int pendingCount = 0;
	/**
	 * True from the moment a loaded schedule list is posted to the UI thread until initCircle has
	 * run.
	 */
	boolean reloading = false;


	protected View rootView;
	protected CircleLayout circleLayout;
	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_setting_scheduler;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	protected final void onBubbleReady(View rootView) {
		this.rootView = rootView;
		circleLayout = ((CircleLayout)rootView.findViewById(R.id.main_circle_layout));
		circleLayout.setCircleBackgroundResource(R.drawable.panel_schedule);
		this.bubbleView = rootView.findViewById(R.id.bubble_animation_view);
		this.attachCircleLayout(circleLayout, true);
		this.nameText = (TextView)rootView.findViewById(R.id.setting_scheduler_name_txtV);
		this.switchInfoText = (TextView)rootView.findViewById(R.id.setting_scheduler_switch_info_txtV);
		this.infoText = (TextView)rootView.findViewById(R.id.setting_scheduler_info_txtV);
		this.infoLayout = (LinearLayout)rootView.findViewById(R.id.setting_scheduler_info_layout);
		infoLayout.setVisibility(View.INVISIBLE);
		// Reserves index 0 for the "add new" item before any data arrives, so the circle has a
		// first slot even if loading fails.
		schedules.add(0, null);
		this.openApi = ((OpenApiHelper)this.getStore().getValue("OpenApiCtrl"));
		// added listener
		this.openApi.addListener(this);
		this.accountData = ((RouteInfo)this.getStore().getValue("AccountData"));
		if(accountData!=null)
		{
			activeScheduleId = accountData.activeScheduleId;
		}

		// load data
		showProgress(getString(R.string.loading));
		openApi.getUserInfo(77019);
	}

	@Override
	protected final BaseFragment.ActionBarConfig getActionBarConfig() {
		return null;
	}

	@Override
	protected final void onLeftClick() {

	}

	@Override
	protected final void onRightClick() {
	
	}

	@Override
	public final void handleBackPressed() {
		super.handleBackPressed();
	}
	

	/**
	 * After the bubble hides, moves the circle onto the first real schedule. Index 2 is chosen
	 * when there are at least two schedules: a size of 3 means the null placeholder plus two
	 * scenes. With one schedule it picks index 1, and with none it picks the add item.
	 */
	@Override
	protected final void hideBubble()
	{
		super.hideBubble();
		
		if (schedules != null) {
			if (schedules.size() > 2) {
				this.circleLayout.setCurrentItem(2);
			} else if (schedules.size() > 1) {
				this.circleLayout.setCurrentItem(1);
			} else {
				this.circleLayout.setCurrentItem(0);
			}
		}
	}
	
	@Override
	protected final void markAnimationFinished() {
		super.markAnimationFinished();
		infoLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Index 0 opens the editor on a new unsaved Scene, and any other index opens it on the
	 * existing Scene; both share the loaded schedule and policy groups. The listener is removed so
	 * replies meant for the child are not handled here; onResult adds it back on
	 * "FragmentDestroy".
	 */
	@Override
	protected final void onItemClick(CircleView circleView) {
		int itemIndex = circleView.getIndex();
			
		if (itemIndex >= 0 && schedules.size() > itemIndex) {
			if (schedules != null) {

					SchedulerAddFragment scheduleAdd = new SchedulerAddFragment();
					Scene scene = null;
					
					if (itemIndex == 0) {
						// The list size is used as the first serial number, since it counts the
						// placeholder plus each real schedule.
						int serialNo = schedules.size();
						
						String newSchedule = getString(R.string.schedule) + " " + serialNo;
						
						// If the list size is 3, the first candidate is the schedule label
						// followed by 3. If some scene already has that name, the number becomes 4
						// and i is reset to -1, so the scan restarts at index 0 and repeats until
						// no scene matches.
						for (int i=0; i<schedules.size(); i++) {
							scene = schedules.get(i);
							
							if (scene != null && newSchedule.equals(scene.name)) {
								serialNo++;
								newSchedule = getString(R.string.schedule) + " " + serialNo;
								// rescan the list from the first item
								i=-1;
							}

						}
						
						scene = new Scene();
						scene.name = newSchedule;
						scheduleAdd.scheduleItem = scene;
						scheduleAdd.modified = true;
						
					} else {
						scheduleAdd.scheduleItem = schedules.get(itemIndex);
						scheduleAdd.modified = false;
					}

					scheduleAdd.schedule = this.scheduleData;
					scheduleAdd.originalSchedule = this.policyData;
					scheduleAdd.callback = this;
					
					if(this.openApi!=null)
					{
						this.openApi.removeListener(this);
					}
					
					this.addFragment(scheduleAdd, "SchedulerAdd");
			}
		}

	}

	/**
	 * Fills the name, on/off and description texts for the item in the centre. Index 0 and any
	 * null entry show the "add new" texts with the on/off line hidden. Out-of-range indexes leave
	 * all three texts empty.
	 */
	@Override
	protected final void onItemSelected(CircleView circleView, String itemId) {
		this.nameText.setText("");
		this.switchInfoText.setText("");
		this.infoText.setText("");
		int itemIndex = circleView.getIndex();
		
		if (itemIndex == 0) {
			this.switchInfoText.setVisibility(View.GONE);
			this.nameText.setText(getString(R.string.schedule_add_new));
			this.switchInfoText.setText("");
			this.infoText.setText(getString(R.string.schedule_add_new_info));
		} 
		
		if(itemIndex>=0 && schedules.size()>itemIndex)
		{
			Scene scene = schedules.get(itemIndex);
			if(scene==null)
			{
				this.switchInfoText.setVisibility(View.GONE);
				this.nameText.setText(getString(R.string.schedule_add_new));
				this.switchInfoText.setText("");
				this.infoText.setText(getString(R.string.schedule_add_new_info));
			}
			else
			{
				String id = scene.id;
				this.switchInfoText.setVisibility(View.VISIBLE);
				this.nameText.setText(scene.name);

				// Compared ignoring case, as the on/off badge in onItemIndexChanged does.
				if(this.activeScheduleId != null && this.activeScheduleId.equalsIgnoreCase(id))
				{
					this.switchInfoText.setText(getString(R.string.item_on));
				}
				else
				{
					this.switchInfoText.setText(getString(R.string.item_off));
				}
				
				this.infoText.setText(scene.description);
			}
		}
	}

	/**
	 * Draws the image for a circle slot as it scrolls into view. Each image is shown at one third
	 * of its decoded width and height. Indexes beyond the list show the add-item bitmap, or none,
	 * and are made immovable.
	 */
	@Override
	public final void onItemIndexChanged(CircleView circleView, String itemId, int oldIndex, int newIndex) {
		circleLayout.getCircleViewMaxWidth();
		circleLayout.getCircleViewMaxHeight();
		Bitmap addBitmap = null;
		
		if (newIndex == 0) {
			addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.schedule_add);
			circleView.setImageWithSize(addBitmap, addBitmap.getWidth()/3, addBitmap.getHeight()/3);
			circleView.setCanMove(true);
		} 
		
		if(newIndex>=0 && schedules.size()>newIndex)
		{
			Scene scene = schedules.get(newIndex);
			if(scene==null)
			{
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.schedule_add);
				circleView.setImageWithSize(bitmap, bitmap.getWidth()/3, bitmap.getHeight()/3);
			}
			else
			{	
				int imageId;
				// Matches by substring in this order: a type containing both "weekday" and
				// "holiday" gets the holiday image. Types that match none of the words fall back
				// to the "others" image.
				String type = scene.type.toLowerCase();
				
				if (type.toLowerCase().contains("holiday")) { 
					imageId = R.drawable.schedule_type_large_holiday;
				} else if (type.toLowerCase().contains("others")) {
					imageId = R.drawable.schedule_type_large_others;
				} else if (type.toLowerCase().contains("vacation")) {
					imageId = R.drawable.schedule_type_large_vacation;
				} else if (type.toLowerCase().contains("weekday")) {
					imageId = R.drawable.schedule_type_large_weekday;
				} else if (type.toLowerCase().contains("weekend")) {
					imageId = R.drawable.schedule_type_large_weekend;
				} else {
					imageId = R.drawable.schedule_type_large_others;
				}
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageId);
				circleView.setImageWithSize(bitmap, bitmap.getWidth()/3, bitmap.getHeight()/3);
				
				// add Event on | off label
				if (activeScheduleId != null && activeScheduleId.equalsIgnoreCase(scene.id)) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setup_on);
					circleView.setEventBitmap(bitmap);
					
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setup_off);
					circleView.setEventBitmap(bitmap);
				}
			}
			
			circleView.setCanMove(true);
		} else {
			circleView.setImageBitmap(addBitmap);
			circleView.setEventBitmap(null);
			circleView.setCanMove(false);
		}
	}
	
	CustomDialog dialog;
	
	/**
	 * The placeholder and out-of-range indexes are ignored. A long click on an inactive schedule
	 * offers to activate that schedule, while a long click on the active one passes -1. Either way
	 * the click is reported as consumed.
	 */
	@Override
	protected final boolean onItemLongClick(CircleView circleView) {
		int selectedIndex = circleView.getIndex();

		if (selectedIndex >= 0 && schedules.size() > selectedIndex && schedules.get(selectedIndex) != null) {
			Scene scene = schedules.get(selectedIndex);
			
			if (activeScheduleId == null || !activeScheduleId.equalsIgnoreCase(scene.id)) {
				showChangePolicyDialog(selectedIndex);
				
			} else if (activeScheduleId.equalsIgnoreCase(scene.id)) {
				showChangePolicyDialog(-1);
			}
		}

		return true;
	}
	
	/**
	 * The -1 case makes the confirm button send an empty id instead of a scene id. The request
	 * only records pendingScheduleId; the switch is applied when the reply with tag 1080 reaches
	 * onEvent.
	 */
	private void showChangePolicyDialog(final int selectedIndex) {
		
		String title = getString(R.string.schedule_changed_title);
		String content = getString(R.string.pop_msg_change_policy);
		String action = getString(R.string.scheduler_changed_button);
		
		dialog = ((BaseDialogActivity)getActivity()).createAlertDialog(title, content, action, "", true, true, new CustomDialog.ClickListener() {

			@Override
			public void onViewClick(View view) {
				if (view.getId() == R.id.buttonTop) {
					if (selectedIndex >= 0) {
						pendingScheduleId = schedules.get(selectedIndex).id;
					} else {
						pendingScheduleId = "";
					}
					
					openApi.scheduleActive(pendingScheduleId, 1080);
					dialog.dismiss();
				}
			}

			@Override
			public void onItemClick2(AdapterView<?> parent,
					int which) {}
			
		});
		
		dialog.show();
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		
		if(this.openApi!=null)
		{
			this.openApi.removeListener(this);
		}

	}
	
	@Override
	protected final synchronized void onCenterClick() {
		super.onCenterClick();
	}

	/**
	 * Any exception here is printed and swallowed, including a cast failure when arg is not an
	 * ApiResponse, so a bad reply stops the chain without closing the screen.
	 */
	@Override
	public final void onEvent(int tag, Object arg) {
		try
		{
			
			ApiResponse response = (ApiResponse)arg;
			if(response.errorCode == 77019)
			{
				// Even when this fails, the chain still asks for the schedule list, using the
				// account data read from the store earlier.
				if(response.code==200)
				{
					RouteInfo data = (RouteInfo)response.data;
					this.getStore().putValue("AccountData", data);
					this.accountData = data;
					this.activeScheduleId = this.accountData.activeScheduleId;
				}
				
				this.openApi.getSchedule(1073);
			}
			else if(response.errorCode == 1073)
			{
				if(response.code==200)
				{
					SceneGroup data = (SceneGroup)response.data;
					this.scheduleData = data;
					// The server's scene list becomes the adapter data directly, and the null
					// placeholder is inserted at its front.
					this.schedules = this.scheduleData.scenes;
					this.schedules.add(0, null);
					reloading = true;
					// initCircle and dismissProgress are posted to the handler's thread, while the
					// index limits below are set at once. With two scenes the list has three
					// entries, so the maximum index is 2.
					handler.post(new Runnable() {

						@Override
						public void run() {
							initCircle();
							dismissProgress();
							reloading = false;
						}
						
					});
					circleLayout.setMinIndex(0);
					circleLayout.setMaxIndex(schedules.size()-1);
					// The policy list is requested only after a successful schedule load; a failed
					// load shows a toast and ends the chain.
					this.openApi.getPolicy(1076);
				}
				else
				{
					this.dismissProgress();
					Toast.makeText(getActivity(), getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
					dismissProgress();
				}

			}
			else if(response.errorCode == 1076)
			{
				if(response.code==200)
				{
					SceneGroup data = (SceneGroup)response.data;
					this.policyData = data;
					this.policySchedules = this.policyData.scenes;
				}
				else
				{
					this.dismissProgress();
					Toast.makeText(getActivity(), getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
				}
				
				dismissProgress();
			}
			else if(response.errorCode == 77001)
			{
				// Reply to the reload that onResult starts after an insert: the placeholder is
				// added back and the circle is refreshed in place instead of rebuilt.
				if(response.code==200)
				{
					SceneGroup data = (SceneGroup)response.data;
					this.scheduleData = data;
					this.schedules = this.scheduleData.scenes;
					this.schedules.add(0, null);
					circleLayout.setMinIndex(0);
					circleLayout.setMaxIndex(schedules.size()-1);
					circleLayout.refreshItems();
				}
			}
			else if (response.errorCode == 1080) {
				// On success the pending id becomes active and is written back into the shared
				// AccountData, so other screens reading the store see the change. The refresh
				// redraws the on/off badges; on failure nothing changes.
				if (response.code==200) {
					
					activeScheduleId = pendingScheduleId;
					if (accountData != null) {
						accountData.activeScheduleId = activeScheduleId;
						this.getStore().putValue("AccountData", accountData);
					}
					circleLayout.refreshItems();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * "FragmentDestroy" from the child editor refreshes the circle and re-registers the listener.
	 * "id_schedule_insert" reloads the schedule list under its own tag.
	 */
	@Override
	public final void onResult(Fragment target, Object data) {
		try 
		{
			if (data != null && data instanceof String) {
				String result = (String)data;
				
				if (result.equals("FragmentDestroy")) {
					this.circleLayout.refreshItems();
					
					if(this.openApi!=null)
					{
						this.openApi.addListener(this);
					}
				} else if (result.equals("id_schedule_insert")) {
					this.openApi.getSchedule(77001);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
