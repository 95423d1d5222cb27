/*
 * An Android screen for editing one schedule entry across the seven days of the week: a ViewPager
 * shows one SchedulerAddTimeListFragment per day, and seven day buttons plus an animated indicator
 * move with it. The edit toggle shows the delete button and pushes the edit mode into every page
 * through the adapter's notifyDataSetChanged. Deleting sends a request with code 1078. A back
 * press after a child reported a delete sends a save with code 1074 instead. The fragment listens
 * for API responses only while no child screen is on top: it unregisters before opening one and
 * registers again when the child reports "FragmentDestroy". onEvent routes responses by the same
 * two numbers and returns to "SchedulerFragmentBubble" on success.
 */
package com.solsalix.unify.fragment.policy;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;
import com.solsalix.unify.fragment.policyevent.model.EventItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own click listener for the day, delete and edit buttons, as the API event
 * listener, and as the result callback that child fragments report to.
 */
public final class SchedulerAddFragment extends ViewReadyFragment implements View.OnClickListener, EventListener2, FragmentCallback {
	Callback saveCallback;
	TextView editButton;
	ImageView deleteButton;
	/**
	 * Edit mode is kept here and copied into each day page, both when a page is built and whenever
	 * the adapter is notified.
	 */
	boolean editMode;
	boolean modified;
	TextView sunButton, monButton, tueButton, wedButton, thuButton, friButton, satButton;
	TextView scrollIndicator;
	int dayButtonWidth, indicatorWidth;
	OpenApiHelper apiController;
	ObjectAnimator indicatorAnimator; 
	/**
	 * One cached page per day, indexed 0 (Sunday) to 6 (Saturday). Entries stay null until the
	 * adapter first asks for that page.
	 */
	SchedulerAddTimeListFragment pageFragments[] = new SchedulerAddTimeListFragment[7];
	List<EventItem> items = new ArrayList<EventItem>();
	List<String> labels = new ArrayList<String>();
	LinearLayout weekLayout;
	CustomDialog deleteDialog;
	FrameLayout scrollItemLayout;
	android.support.v13.app.FragmentStatePagerAdapter pagerAdapter;
	ImageView insertButton;
	TextView nameText;
	ViewPager viewPager;
	Scene scheduleItem;
	/**
	 * schedule is the group that gets edited and sent; originalSchedule is what the day pages and
	 * the add-time screen read their time slots from.
	 */
	SceneGroup schedule, originalSchedule;
	ImageView profileButton;
	/**
	 * Holds the task of the pending save so onEvent can tell its 1074 response apart from others
	 * with the same code.
	 */
	AsyncTask<?, ?, ?> saveTask;
	/**
	 * Set when a child reports "id_schedule_delete". The next back press then saves instead of
	 * leaving.
	 */
	boolean deletePending = false;
	
	public static interface Callback {
		public void onSave();
	}
	
	public SchedulerAddFragment() {
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_setting_scheduler_add;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			nameText = (TextView)contentView.findViewById(R.id.setting_scheduler_add_name_txtV);
			
			viewPager = (ViewPager)contentView.findViewById(R.id.setting_scheduler_add_viewpager);
			insertButton = (ImageView)contentView.findViewById(R.id.setting_scheduler_add_insert_btn);
			
			// Handles press feedback by hand. Because it returns true for every event, the view's
			// own click handling never runs, so a tap reaches clickListener only through the
			// explicit call on ACTION_UP.
			insertButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					int action = event.getAction();   
					switch (action) {   
					    case MotionEvent.ACTION_DOWN: {
					    	// Multiplies each colour channel by 0x88 to dim the icon while it is
					    	// held down.
					    	insertButton.setColorFilter(new LightingColorFilter(0xFF888888, 0x000000));  
					    	break;
					    }  
					    case MotionEvent.ACTION_UP: {   
					    	// event coordinates are relative to the view, so after adding
					    	// getLeft/getTop this checks 0 < x < width and 0 < y < height. For
					    	// example, with a width of 100, a release at x = 50 counts as a click
					    	// and one at x = 120 does not.
					    	if (event.getX() + v.getLeft() < v.getRight() &&
						    	event.getX() + v.getLeft() > v.getLeft()  &&
						    	event.getY() + v.getTop() > v.getTop()    &&
						    	event.getY() + v.getTop() < v.getBottom()) {
										clickListener.onClick(v);
					    	}  
					    	insertButton.clearColorFilter();
					    	break;   
					    }   
					    case MotionEvent.ACTION_MOVE:   
					    {   
					    	// A finger dragged outside the bounds drops the pressed look, and the
					    	// matching ACTION_UP check then skips the click.
					    	if (event.getX() + v.getLeft() > v.getRight() ||
						    	event.getX() + v.getLeft() < v.getLeft() ||
						    	event.getY() + v.getTop() < v.getTop() ||
						    	event.getY() + v.getTop() > v.getBottom()) {
						    	insertButton.clearColorFilter();
					    	}
					    	break;   
					    }   
					    case MotionEvent.ACTION_CANCEL: {
					    	insertButton.clearColorFilter();
					    	break;   
					    }  
					}   
					return true;  
				}
			});
			
			insertButton.setOnClickListener(clickListener);
			
			weekLayout = (LinearLayout)contentView.findViewById(R.id.setting_scheduler_week_layout);
			
			sunButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_sun_btn);
			monButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_mon_btn);
			tueButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_tue_btn);
			wedButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_wed_btn);
			thuButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_thu_btn);
			friButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_fri_btn);
			satButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_sat_btn);
			
			sunButton.setOnClickListener(this);
			monButton.setOnClickListener(this);
			tueButton.setOnClickListener(this);
			wedButton.setOnClickListener(this);
			thuButton.setOnClickListener(this);
			friButton.setOnClickListener(this);
			satButton.setOnClickListener(this);
			
			profileButton = (ImageView)contentView.findViewById(R.id.setting_scheduler_add_profile_btn);
			
			deleteButton = (ImageView)contentView.findViewById(R.id.setting_scheduler_add_delete_btn);
			editButton = (TextView)contentView.findViewById(R.id.setting_scheduler_add_edit_btn);
			
			deleteButton.setVisibility(View.GONE);
			
			profileButton.setOnClickListener(clickListener);
			
			deleteButton.setOnClickListener(this);
			editButton.setOnClickListener(this);
			
			scrollItemLayout = (FrameLayout)contentView.findViewById(R.id.setting_scheduler_add_scroll_item_layout);
			scrollIndicator = (TextView)contentView.findViewById(R.id.setting_scheduler_add_scroll_item);
			
			// Posted so that it runs after layout, when the button widths are no longer zero.
			weekLayout.post(new Runnable() {
				@Override
				public void run() {
					dayButtonWidth = sunButton.getWidth();
					// The indicator is 70% of a day button and is centred under it. With a 100 px
					// button it is 70 px wide and sits at an offset of (100 - 70) / 2 = 15.
					indicatorWidth = (int)(sunButton.getWidth() * 0.7f);
					scrollItemLayout.setMinimumWidth(weekLayout.getWidth() * 2 - indicatorWidth);
					scrollIndicator.setLayoutParams(new FrameLayout.LayoutParams(indicatorWidth, scrollIndicator.getHeight()));
					
					int offset = (dayButtonWidth - indicatorWidth) / 2;
					scrollIndicator.setX(offset);					
				}
			});
			
			// A save inside a day page is finished by going back, which also sends the pending
			// 1074 save when deletePending is set.
			saveCallback = new SchedulerAddFragment.Callback() {
				@Override
				public void onSave() {
					handleBackPressed();
				}
			};
			
			// The shared API helper comes from the store under "OpenApiCtrl". It is registered
			// here and must be removed again in onDestroy.
			apiController = (OpenApiHelper)getStore().get("OpenApiCtrl");
	    	apiController.addListener(this);
			
			if (scheduleItem != null)
				nameText.setText(scheduleItem.name);
			
			pagerAdapter = new android.support.v13.app.FragmentStatePagerAdapter(getFragmentManager()) {
				@Override
				public int getCount() {
					return pageFragments.length;
				}
				
				@Override
				public Fragment getItem(int pos) {
					SchedulerAddTimeListFragment frag;
					if (pageFragments[pos] == null) {
						frag = new SchedulerAddTimeListFragment();
						pageFragments[pos] = frag;
					}
					else
						frag = pageFragments[pos];
					
					frag.dayOfWeek = pos;
					frag.setEditMode(editMode);
					frag.scheduleItem = scheduleItem;
					frag.saveCallback = saveCallback;
					frag.callback = SchedulerAddFragment.this;
					
					SceneGroup scheduleData = originalSchedule;
					List<ActionParam> timeSlots = new ArrayList<ActionParam>();
					if (scheduleData != null)
						for (Scene schedule : scheduleData.scenes) {
							ActionParam item = new ActionParam();
							item.title = schedule.name;
							item.value = schedule.id;
							timeSlots.add(item);
						}
					frag.scheduleData = scheduleData;
					
					// Each time slot is one scene of originalSchedule, with its name as the title
					// and its id as the value. A null originalSchedule gives the page an empty
					// list.
					List<ActionParam> items = new ArrayList<ActionParam>();
					if (originalSchedule != null)
						for (Scene scene : originalSchedule.scenes) {
							ActionParam item = new ActionParam();
				    		item.title = scene.name;
				    		item.value = scene.id;
				    		items.add(item);
				    	}	
					frag.timeSlots = items;
					
					return frag;
				}
				
				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
					
					// Pushes the current edit mode into every page created so far and reloads its
					// list. Pages not yet created pick up the mode in getItem(int).
					for (SchedulerAddTimeListFragment i:pageFragments) {						
						if (i != null) {
							i.setEditMode(editMode);
							i.refreshTimeList();
						}
					}
				}
			};
			
			viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int position) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					TextView selectedButton = null;
					
					if (position == 0)
						selectedButton = sunButton;
					else if (position == 1)
						selectedButton = monButton;
					else if (position == 2)
						selectedButton = tueButton;
					else if (position == 3)
						selectedButton = wedButton;
					else if (position == 4)
						selectedButton = thuButton;
					else if (position == 5)
						selectedButton = friButton;
					else if (position == 6)
						selectedButton = satButton;
					
					if (selectedButton != null) {
						if (indicatorAnimator != null)
							indicatorAnimator.cancel();
						// The target is the selected button's X plus the same centring offset used
						// in the first layout pass.
						indicatorAnimator = ObjectAnimator.ofFloat(scrollIndicator, "X", new float[]{scrollIndicator.getX(), selectedButton.getX() + (dayButtonWidth - indicatorWidth) / 2});
						indicatorAnimator.setDuration(200);
						indicatorAnimator.start();
						
					}
				}
			});
			
			viewPager.setAdapter(pagerAdapter);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}
	
	protected DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			// Both branches remove this fragment as an API listener before pushing the child
			// screen, so responses that arrive while the child is shown are not handled here.
			// onResult("FragmentDestroy") adds it back.
			if (v == insertButton) {
				SchedulerAddTimeFragment frag = new SchedulerAddTimeFragment();
				frag.setPolicyMode(true);
				// The new time is added to the day of the page currently shown (0 = Sunday).
				frag.setSelectedDay(viewPager.getCurrentItem());
				frag.setScheduleSetting(schedule);
				frag.setScheduleContainer(scheduleItem);
				frag.callback = SchedulerAddFragment.this;
				frag.policyData = originalSchedule;
				if (apiController != null) {
		    		apiController.removeListener(SchedulerAddFragment.this);
		    	}
				addFragmentWithAnim(frag, "SchedulerAddTime", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
			}
			else if (v == profileButton) {
				SchedulerProfileFragment frag = new SchedulerProfileFragment();
		    	frag.deviceInfo = schedule;
		    	frag.schedules = schedule.scenes;
				frag.schedule = scheduleItem;
				frag.callback = SchedulerAddFragment.this;
		    	if (apiController != null) {
		    		apiController.removeListener(SchedulerAddFragment.this);
		    	}
				addFragmentWithAnim(frag, "SchedulerProfile", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
			}
		}
	};
	
	// Sends the delete request for the given scene (request code 1078).
	private void deleteSchedule(String sceneId) {
		OpenApiHelper helper = apiController;
		Integer tag = 1078;
		// Because name is always empty, the request is always sent with the name "default". When
		// sceneId is null, the map goes out empty.
		String name = "";
		Logger.debug("OpenApiHelper", "deleteSchedule", "<< deleteSchedule >>");
		OpenApiHelper.RequestTask task = helper.new RequestTask(1078, tag);
		HashMap map = new HashMap();
		if (sceneId != null) {
			map.put("name", name.isEmpty() ? "default" : name);
			map.put("scene_id", sceneId);
		}
		// Run on the thread pool where the platform supports it
		if (helper.sdkVersion >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map);
		} else {
			task.execute(map);
		}
	}
	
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
	
	@Override
	public void onClick(View v) {

		// Stays at -1 for the delete and edit buttons, so the paging step at the end runs only for
		// the seven day buttons.
		int selectedPage = -1;
		
		if (v == sunButton)
			selectedPage = 0;
		else if (v == monButton)
			selectedPage = 1;
		else if (v == tueButton)
			selectedPage = 2;
		else if (v == wedButton)
			selectedPage = 3;
		else if (v == thuButton)
			selectedPage = 4;
		else if (v == friButton)
			selectedPage = 5;
		else if (v == satButton)
			selectedPage = 6;
        else if (v == deleteButton) {
            String title = nameText.getText().toString() + " " + getString(R.string.schedule_delete_all_timers);
            String content = getString(R.string.schedule_delete_message);
            String okText = getString(R.string.act_delete);
            String cancelText = getString(R.string.act_cancel);

            deleteDialog = ((BaseDialogActivity) getActivity()).createPageWithExtra(okText, cancelText, title, content, new CustomDialog.ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Only the left dialog button confirms. It shows progress, removes the scene
                    // from the local group by name, then asks the server to delete it by id. The
                    // dialog is dismissed whichever button was pressed.
                    switch (v.getId()) {
                        case R.id.buttonLeft:
                            showSavingProgress();
                            schedule.removeScene(scheduleItem.name);
                            String sid = scheduleItem.id;
                            deleteSchedule(sid);
                            break;
                    }
                    deleteDialog.dismiss();
                }

                @Override
                public void onItemClick2(AdapterView<?> parent, int position) {

                }
            });
            deleteDialog.show();
        }
		else if (v == editButton) {
			// The current mode is read from the button's label, so the label and the editMode
			// field have to stay in step.
			boolean switchToEdit = getString(R.string.nav_right_edit).equals(editButton.getText().toString());
			String text;
			if (switchToEdit) {
				editMode = true;
				text = getString(R.string.btn_mainview_done);

                Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                deleteButton.startAnimation(animation);
				deleteButton.setVisibility(View.VISIBLE);
			}
			else {
				editMode = false;
				text = getString(R.string.nav_right_edit);
				deleteButton.setVisibility(View.GONE);
			}
			
			editButton.setText(text);
			// Calls the overridden notifyDataSetChanged, which sets the new edit mode on every
			// page created so far and refreshes each page's list.
			pagerAdapter.notifyDataSetChanged();
		}
		
		// Moves both the pager and the indicator. The indicator target is the clicked button's X
		// plus the centring offset, the same target onPageSelected computes.
		if (selectedPage >= 0) {
			if (indicatorAnimator != null)
				indicatorAnimator.cancel();
			viewPager.setCurrentItem(selectedPage, true);
			indicatorAnimator = ObjectAnimator.ofFloat(scrollIndicator, "X", new float[]{scrollIndicator.getX(), v.getX() + (dayButtonWidth - indicatorWidth) / 2});
			indicatorAnimator.setDuration(200);
			indicatorAnimator.start();
		}
	}

	@Override
	public void handleBackPressed() {
		// Clears the flag first, so a second back press while the save is running goes straight to
		// the default handling.
		if (deletePending) {
			deletePending = false;
			showSavingProgress();
			// Sends a group that has the schedule's name but only this one scene. The returned
			// task is kept so onEvent can match its response.
			SceneGroup clone = new SceneGroup();
			clone.name = schedule.name;
			clone.addScene(scheduleItem);
			saveTask = apiController.setSchedule(clone, 1074);
		}
		else
			super.handleBackPressed();
	}

	@Override
	public void onResult(Fragment source, Object data) {
		
		try {
			if (data != null && data instanceof String) {
				String result = (String)data;
				
				// A child screen has closed: reload every existing day page and start listening
				// for API responses again.
				if (result.equals("FragmentDestroy")) {
					pagerAdapter.notifyDataSetChanged();
					if (apiController != null)
			    		apiController.addListener(this);
				}
				else if (result.equals("id_schedule_insert")) {
					// Passes the insert notice on to this fragment's own callback, when one is
					// set.
					if (callback != null)
						callback.onResult(source, "id_schedule_insert");
				}
				else if (result.equals("id_schedule_delete")) {
					deletePending = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(int vendorCode, Object eventObject) {
		
		try {
			// A response of any other type fails this cast and ends in the catch block below.
			ApiResponse response = (ApiResponse)eventObject;

			if (response.errorCode == 1074) {
                if (response.code == 200) {
                	// A 1074 success with no save task of our own only clears the progress. One
                	// whose task matches leaves the screen. A 1074 success for some other task is
                	// ignored, and the progress stays up.
                	if (saveTask == null) {
	                    dismissProgress();
	                } else {
	                    if (saveTask.equals(response.task)) {
	                    	popBackStackTo("SchedulerFragmentBubble");
	                        dismissProgress();
	                    }
	                }
                }
                else {
                	Logger.debug("SchedulerAdd", "setSchedule", "error = " + response.code);
                	dismissProgress();
                }
            } else if (response.errorCode == 1078) {
                if (response.code == 200) {
                	popBackStackTo("SchedulerFragmentBubble");
                	dismissProgress();
                }
                else {
                	Logger.debug("SchedulerDelete", "setSchedule", "error = " + response.code);
                	dismissProgress();
                }
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// Drives the cached day pages through pause, detach and destroy by hand. Each page has its
		// own try block, so a failure in one does not stop the others.
		for (int i = 0; i < pageFragments.length; i++) {
			if (pageFragments[i] != null) {
				try {
					pageFragments[i].onPause();
					pageFragments[i].onDetach();
					pageFragments[i].onDestroy();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		super.onDestroy();
		
		// Unregistering after super.onDestroy() stops the helper from calling back into a
		// destroyed fragment.
		if (apiController != null) {
			apiController.removeListener(SchedulerAddFragment.this);
		}
	}
}
