/*
 * Shows and edits the current camera's motion-detection settings as a list. On creation it loads
 * the motion mask and sensitivity and a thumbnail in parallel. Whichever load finishes second
 * posts MOTIONMODE to ActionHandler, which then fetches the recording schedule if recording is
 * supported and rebuilds the menu. ItemClickListener edits the shared PlaybackState and shows a
 * Cancel/Apply bar only while the edits differ from a saved snapshot. Apply sends the recording
 * schedule and the motion settings in parallel and reports SAVE_SUCCESS once both have been saved;
 * Cancel restores the snapshot after a confirmation dialog.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.BitmapController;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.NetworkController;
import com.drarano.framework.camera.control.RecordSchedule;
import com.drarano.framework.camera.control.WifiController;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.profile.CameraType;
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
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CamMotionDetectionFragment extends FragmentBaseList {
	private final String ON_VALUE = "1";
	private final String OFF_VALUE = "0";

	/**
	 * Row identifiers stored in each row's extra field; ItemClickListener and the findItemById
	 * calls compare against these same values to tell the rows apart.
	 */
	private static final int ID_MOTION = 0;
	private static final int ID_DETAILS = 1;
	private static final int ID_ACTIVEAREA = 2;
	private static final int ID_RECORD = 3;

	static String TAG = "CamMotionDetection";

	private List<ControlEvent> menuItems = null;
	private CameraListAdapter listAdapter;

	CustomDialog alertDialog;
	private CameraManager commandClient;
	private GlobalState cameraData;
	private DeviceInfo cameraInfo;
	PlaybackState motionSettings;
	DeviceSpec.CameraSettings capabilities;
	private BottomBarConfig buttonBar;

	/**
	 * Set by goBack so that confirming the cancel dialog also leaves the screen; cleared when the
	 * user chooses to keep editing.
	 */
	private boolean exitPending = false;
	/**
	 * Set in onPause and cleared on SAVE_SUCCESS; together with settingsReady it lets onCreateView
	 * skip reloading when the view is rebuilt after a pause.
	 */
	private boolean paused = false;
	/**
	 * The two async loads in onCreateView each check the other's flag before setting their own, so
	 * only the one that completes second posts MOTIONMODE.
	 */
	boolean thumbnailReady = false;
	boolean settingsReady = false;
	/**
	 * True while the edits differ from the saved snapshot. It decides whether the Cancel/Apply bar
	 * is shown, and goBack uses it to ask for confirmation before leaving.
	 */
	private boolean resetPending = false;
	/**
	 * Snapshot of whether motion detection was on (selectedPreset 1), taken at load and refreshed
	 * on SAVE_SUCCESS; Cancel restores selectedPreset from it.
	 */
	private boolean wasMotionOn = false;

	/**
	 * Snapshot values that Cancel writes back into motionSettings. The sensitivity default of 30
	 * matches the value the click listener applies when motion is first switched on.
	 */
	int savedRecordMode = 0;
	int savedSensitivity = 30;
	String savedMask = "";
	/**
	 * Apply runs two saves at once, and SAVE_SUCCESS is posted only when both flags are true. Both
	 * are cleared on success, on failure and on cancel.
	 */
	private boolean motionSaved = false; // true: motion settings saved, false: motion settings not saved
	private boolean recordSaved = false; // true: recording status saved, false: recording status not saved
	private boolean recordingSupported = false;
	boolean savedRecordByMotion = false;
	/**
	 * Allows the sensitivity to be reset to 30 once when motion goes from off to on. Cancel and
	 * SAVE_SUCCESS re-arm it.
	 */
	private boolean defaultIntervalPending = true;

	/**
	 * Every async callback reports through this handler by posting an EventType as the message
	 * object.
	 */
	final ActionHandler actionHandler = new ActionHandler(this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cameraData = (GlobalState) getValue2("id_camera_data");
		cameraInfo = cameraData.currentDevice;
		// motionSettings is the shared PlaybackState, used here as follows: selectedPreset 1 means
		// motion is on, volume is the sensitivity, fileName is the mask, zoom is the record mode,
		// fullscreen is record-by-motion, contrast is the continuous length, and locked forces an
		// unsaved state.
		motionSettings = cameraData.playback;

		// If no client is registered for this MAC, the loading block below is skipped, so no wait
		// view is shown and nothing is fetched.
		commandClient = HandlerRegistry.getInstance().find(cameraInfo.mac);

		// Device capabilities come from the state object instead of the static settings when
		// useState is set.
		capabilities = cameraInfo.settings;
		if (cameraInfo.useState) {
			capabilities = cameraInfo.state;
		}
		// The recording row and recording save are enabled only for cameras that record and are
		// not PIR-only.
		if (capabilities.recording && !capabilities.pirOnly) {
			recordingSupported = true;
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The bar config is kept across view recreations. getBottomBarConfig returns null, so the
		// bar appears only when setBottomBarConfig(buttonBar) is called for pending changes.
		if (buttonBar == null) {
			buttonBar = new BottomBarConfig();
		}
		buttonBar.type = BottomBarType.LEFT_RIGHT;
		buttonBar.leftText = getString(R.string.cancel);
		buttonBar.rightText = getString(R.string.apply);
		// Loading is skipped only when returning from a pause with settings already loaded, which
		// keeps unsaved edits in motionSettings.
		if (!paused || !settingsReady) {
			
			if(commandClient != null) {
				
				// Remember whether motion detection was on
		        if(motionSettings.selectedPreset == 1) {
		        	wasMotionOn = true;
		        } else {
		        	wasMotionOn = false;
		        }

		        // The wait view stays up until the MOTIONMODE path dismisses it. If it times out
		        // first, the callback posts WaitView_Timeout, which shows a timeout alert.
		        WaitDialogManager.showWaitViewWithCallback(getActivity(), true, getString(R.string.progressLoadSettings), WaitDialogManager.timeoutMillis, new DialogActions.Action() {
					
					@Override
					public void run2() {
						actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
					}
				});

	        	// A null result still posts MOTIONMODE, so the wait view is removed even when the
	        	// motion settings could not be read.
	        	commandClient.getWifiList(new WifiController.WifiListCallback() {
					
					@Override
					public void onMotionInfo(Map<String, String> result) {
						if(result == null){
							Logger.info(TAG, "getMotionDetection", "return null");
							actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.MOTIONMODE));
						} else {

							// The mask may arrive under either of two keys, so the second key is
							// tried when the first is missing.
							String mask = result.get(WifiController.maskKey);
							if(mask == null){
								mask = result.get(WifiController.motionBlockSetKey);
							}
							if(mask != null) {
								motionSettings.fileName = mask;
								savedMask = mask;

								// settingsReady is set only after this check. The first value
								// found therefore just marks readiness, and a later value posts
								// MOTIONMODE if the thumbnail has already arrived.
								if (settingsReady && thumbnailReady) {
									actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.MOTIONMODE));
								}
								settingsReady = true;
							}

							String sensitivity = result.get(WifiController.sensitivityKey);
							if(sensitivity == null){
								sensitivity = result.get(WifiController.motionSensitivityKey);
							}
							if(sensitivity != null) {
								// A non-numeric sensitivity string makes Integer.valueOf throw
								// NumberFormatException here.
								motionSettings.volume = Integer.valueOf(sensitivity);
								savedSensitivity = Integer.valueOf(sensitivity);

								if (settingsReady && thumbnailReady) {
									actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.MOTIONMODE));
								}
								settingsReady = true;
							}
						}
					}
				});

	        	// A failed thumbnail is stored as null and still sets thumbnailReady, so loading
	        	// can complete without an image.
	        	commandClient.getBitmap(new BitmapController.BitmapCallback() {
					
					@Override
					public void onEmpty() {
						Logger.info(TAG, "getBitmap", "GetBitmapFail");
						putValue("id_camera_thumnail", null);
						if (settingsReady) {
							actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.MOTIONMODE));
						}
						thumbnailReady = true;
					}
					
					@Override
					public void onBitmap(Bitmap bitmap) {
						Logger.info(TAG, "getBitmap", "GetBitmapSuccess");
						putValue("id_camera_thumnail", bitmap);
						if(settingsReady){
							actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.MOTIONMODE));
						}
						thumbnailReady = true;
					}
				});
			}
		}

		return view;
	}

	/**
	 * Rebuilds menuItems in place, and the adapter holds that same list. createAdapter must run
	 * first, because it creates the list.
	 */
	private void buildMenuItems() {
    	
    	menuItems.clear();

        int eventId;
        // The first ControlEvent argument is eventId plus 0 for the Details header or plus 4 for
        // the other rows, so this flag shifts every row code by one and also removes the list
        // dividers.
        if (GlobalState.isActive()) {
        	eventId = 1;
        } else {
        	eventId = 0;
        }
        if(eventId == 1) {
        	listView.setDivider(null);
        	listView.setDividerHeight(0);
        }

        {
        	// Motion Detection setting, always shown.
        	CommonItemData item = new CommonItemData();
	    	if (capabilities != null && capabilities.pir) {
	    		item.title = getString(R.string.IPCAMSETMDROOTVC_TITLE_ROW_ENABLE_PIR);
	    	} else {
	    		item.title = getString(R.string.motion_detection);
	    	}
	        item.description = "";
	        // The switch icon also carries state: onBottomRightClick reads this row's rightIconRes
	        // to decide whether to enable motion detection.
	        if (motionSettings.selectedPreset == 1) {
	        	item.rightIconRes = R.drawable.switch_on;
	        } else {
	        	item.rightIconRes = R.drawable.switch_off;
	        }
	        item.dividerVisible = false;
	        ControlEvent menuItem = new ControlEvent(eventId + 4, item);
	        menuItem.extra = ID_MOTION;
	        menuItems.add(menuItem);
        }

        // Shown when Motion Switch = On.
        if (motionSettings.selectedPreset == 1) {
	    	// Details
	    	CommonItemData item = new CommonItemData();
	        item.title = getString(R.string.details);
	        item.enabled = false;
	        ControlEvent metaItem =  new ControlEvent(eventId + 0, item);
	        metaItem.extra = ID_DETAILS;
	        menuItems.add(metaItem);

	        // Set up active area
    	    item = new CommonItemData();
	        item.title = getString(R.string.camrea_setting_active_area);
	        item.description = "";
	        item.rightIconRes = R.drawable.online_setup_prev_button;
	        item.dividerVisible = false;
	        ControlEvent zoneItem =  new ControlEvent(eventId + 4, item);
	        zoneItem.extra = ID_ACTIVEAREA;
	        menuItems.add(zoneItem);

	        // Recording by motion detection
        	if (recordingSupported) {
	        	item = new CommonItemData();
	        	if (capabilities != null && capabilities.pir) {
	        		item.title = getString(R.string.recording_by_md_pir);
	        	} else {
	        		item.title = getString(R.string.recording_by_md);
	        	}
		        item.description = "";
		        // The recording switch shows on only when both conditions hold. For example,
		        // fullscreen true with zoom 0 shows the switch off.
		        if (motionSettings.fullscreen && motionSettings.zoom == 1) {
		        	item.rightIconRes = R.drawable.switch_on;
		        } else {
		        	item.rightIconRes = R.drawable.switch_off;
		        }
		        item.dividerVisible = false;
		        zoneItem =  new ControlEvent(eventId + 4, item);
		        zoneItem.extra = ID_RECORD;
	            menuItems.add(zoneItem);
        	}
        }
    }

    @Override
    protected final ListAdapter createAdapter() {
    	
    	// The adapter and its backing list are created once; later calls reuse them and only
    	// refill the items.
    	if (listAdapter == null) {
    		menuItems = new ArrayList<ControlEvent>();
    		listAdapter = new CameraListAdapter(getActivity() , menuItems);
    	}

    	ItemClickListener listener = new ItemClickListener();
    	listAdapter.eventListener = listener;
        
    	buildMenuItems();
        return listAdapter;
    }

	@Override
	protected final BottomBarConfig getBottomBarConfig() {
		// The bar starts hidden; onResume and the click listener install buttonBar when there are
		// pending changes.
		return null;
	}

	@Override
	protected final void onOkClick() {
	}

	@Override
	protected final void onBottomLeftClick() {
        // Any dialog already showing is dismissed so that only one dialog is open at a time.
        if(alertDialog != null && alertDialog.isShowing()){
        	alertDialog.dismiss();
        }
        
        	alertDialog =   ((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.cancel), getString(R.string.ok), null, getString(R.string.resetAlert), new CustomDialog.ClickListener() {
				
				@Override
				public void onViewClick(View view) {
					// ID_SECOND keeps the current edits. ID_FIRST hides the bar, clears the save
					// flags and pending state, and writes the snapshot back.
					if(((Integer)view.getTag()).intValue() == CustomDialog.ID_SECOND){
						exitPending = false;
						alertDialog.dismiss();
					}else if(((Integer)view.getTag()).intValue() == CustomDialog.ID_FIRST){
				    	setBottomBarConfig(null);
						resetPending = false;
						motionSaved = false;
						recordSaved = false;
					    motionSettings.locked = false;

	                    if (wasMotionOn) {
				            motionSettings.selectedPreset = 1;
						} else {
				            motionSettings.selectedPreset = 0;
						}

	        		    // Reset to the saved values.
						motionSettings.volume = savedSensitivity;
						motionSettings.fileName = savedMask;
						motionSettings.zoom = savedRecordMode;
						motionSettings.fullscreen = savedRecordByMotion;
            		    // Re-arms the one-time default sensitivity for the next off-to-on toggle.
            		    defaultIntervalPending = true; 

	                    buildMenuItems();
					    listAdapter.setItems(menuItems);

					    alertDialog.dismiss();
					    // exitPending is true only when goBack started this dialog, so confirming
					    // from a back press also leaves the screen.
					    if(exitPending){
					    	goBack();
					    }
					}
				}

				@Override
				public void onItemClick2(AdapterView<?> adapterView, int position) {
				}
			});
        	
        	alertDialog.show();
        	// Returning true consumes every key. Only the back key has any effect, and it acts
        	// like the keep-editing button.
        	alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					if(keyCode == KeyEvent.KEYCODE_BACK){
						exitPending = false;
						alertDialog.dismiss();
					}
					return true;
				}
			});
	}

	@Override
	protected final void onBottomRightClick() {

        // A timeout posts WaitView_Timeout, while SAVE_SUCCESS and SAVE_FAIL dismiss this wait
        // view.
        WaitDialogManager.showWaitViewWithCallback(getActivity(), true, getString(R.string.saving), WaitDialogManager.timeoutMillis, new DialogActions.Action() {
			
			@Override
			public void run2() {
				actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.WaitView_Timeout));
			}
		});

		// The motion state to apply is taken from the row's switch icon, not from selectedPreset.
		ControlEvent zoneItem = listAdapter.findItemById(ID_MOTION);
		if(zoneItem != null){

		    final CommonItemData item = (CommonItemData)zoneItem.data;
			if(item != null) {
				final boolean motionEnabled;

                if(item.rightIconRes == R.drawable.switch_on){
                	motionEnabled = true;
                	String _mask = motionSettings.fileName;
                	if(_mask != null) {
                		try {
                			// An all-zero mask is replaced by a full mask.
                			if(_mask.matches("[0]+")) {
        						if (cameraInfo.cameraType == CameraType.ALPHA) {
        		                	_mask = _mask.replaceAll("0", "1");
        						} else {
        		                	_mask = _mask.replaceAll("0", "F");
        						}
                				
        	                	motionSettings.fileName = _mask;
                			}
                		} catch (Exception e) {
                			e.printStackTrace();
                    		Logger.error(TAG, "checkMaskIsValid", "Exception: " + e.getMessage());
                		}
                	}
    			}else{
                	motionEnabled = false;
    			}
                

                  // Only reached when recording is supported. Without a cached schedule,
                  // recordSaved is set at once, so the motion save alone completes Apply.
                  if(recordingSupported){
                  	RecordSchedule recordInfo = (RecordSchedule)getValue2("id_camera_recordinfo");
                      if (recordInfo != null) {
                      	// With dual motion, recording is disabled only when both motionSensitivity
                      	// and continuousLength are "0". For example, "0" and "5" keeps recording
                      	// enabled. Without dual motion, motionSensitivity "0" alone disables it.
                      	if (capabilities.dualMotion) {
        					String byMotion = recordInfo.motionSensitivity;
        					String continuous = recordInfo.continuousLength;
        					if (byMotion != null && byMotion.equals("0") && continuous != null && continuous.equals("0")) {
        		            	recordInfo.recordEnabled = false;
        					} else {
        		            	recordInfo.recordEnabled = true;
        					}
                      	} else {
        					String byMotion = recordInfo.motionSensitivity;
        					if (byMotion != null && byMotion.equals("0")) {
        		            	recordInfo.recordEnabled = false;
        					} else {
        		            	recordInfo.recordEnabled = true;
        					}
                      	}

                          // The schedule's query string is sent with SD and USB targets appended.
                          String cgi_recordinfo = recordInfo.toQueryString() + "&toSD=1&toUSB=1";
                          Logger.info(TAG, "onBottomBarRightButtonClick", "Trace: cgi string = " + cgi_recordinfo);  

                          commandClient.getNetworkInfoFor(cgi_recordinfo, new NetworkController.NetworkCallback() {
      						@Override
      						public void onRecordInfo(RecordSchedule result) {
      							// A non-null result marks the record save done. On a null result,
      							// a cached HTTP 200 for operationCode56 counts as success and
      							// posts SAVE_SUCCESS directly, without waiting for the motion
      							// save.
      							if (result != null) {
      								Logger.info(TAG, "onBottomBarRightButtonClick", "setSDcardRecordInfo success: ByMotion = " + result.motionSensitivity);
      								recordSaved = true;
                					if (motionSaved && recordSaved) {
                						actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
                					}
      							} else {
                  					HttpResult response = commandClient.getCachedResponse(CameraManager.operationCode56);
                  					if (response != null && response.resultCode == 200) {
                						actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
                  					} else {
                  						actionHandler.sendMessage(actionHandler.obtainMessage(0, EventType.SAVE_FAIL));
                  					}
      							}
      						}
      					});
                	} else {
                		recordSaved = true;
                	}
                  }

                  // PIR cameras are set through a key/value map. ALPHA cameras use the motion
                  // enable, sensitivity and block-set keys with one/zero values; others use the
                  // enable, sensitivity and mask keys plus the PIR key with yes/no values. When
                  // disabling, only the enable keys (and PIR) are sent.
                  if (capabilities != null && capabilities.pir) {
					  Map<String, Object> para = new HashMap<String, Object>();
					  if(motionEnabled){
						  if (cameraInfo.cameraType == CameraType.ALPHA) {
							  para.put(WifiController.motionEnableKey, WifiController.oneValue);
							  para.put(WifiController.motionSensitivityKey, ""+motionSettings.volume);
							  para.put(WifiController.motionBlockSetKey, motionSettings.fileName);
						  } else {
							  para.put(WifiController.enableKey, WifiController.yesValue);
							  para.put(WifiController.sensitivityKey, ""+motionSettings.volume);
							  para.put(WifiController.maskKey, motionSettings.fileName);

							  para.put(WifiController.pirKey, WifiController.yesValue);
						  }
					  } else {
						  if (cameraInfo.cameraType == CameraType.ALPHA) {
							  para.put(WifiController.motionEnableKey, WifiController.zeroValue);
						  } else {
							  para.put(WifiController.enableKey, WifiController.noValue);

							  para.put(WifiController.pirKey, WifiController.noValue);
						  }
					  }

					  commandClient.setWifiSettings(para, new WifiController.WifiSettingsCallback() {

						  @Override
						  public void onSaveResult(Map<String, String> map) {

							  // A null map is treated as failure and posts SAVE_FAIL with -1 as
							  // the message's what value.
							  if (map == null) {
								  actionHandler.sendMessage(actionHandler.obtainMessage(-1, EventType.SAVE_FAIL));
							  }
							  else {
								  motionSaved = true;
								  // Without recording support, the motion save alone completes
								  // Apply.
								  if (!recordingSupported) {
									  actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
								  } else if (motionSaved && recordSaved) {
									  actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
								  }
							  }

							  Logger.info(TAG, "onBottomBarRightButtonClick", "setMotionDetection: map=" + map);
						  }
					  });
                 } else {
                  // Non-PIR cameras report the resulting motion state. A state of -1, or one that
                  // differs from selectedPreset, is a failure; for example, requesting on (1) and
                  // getting back 0 posts SAVE_FAIL.
                  commandClient.setWifiConnection(motionEnabled, motionSettings.volume, motionSettings.fileName, motionSettings.position, false, new WifiController.WifiStatusCallback() {
						@Override
						public void onStatusChanged(int motionState) {
							if (motionState == -1 || motionState != motionSettings.selectedPreset) {
								actionHandler.sendMessage(actionHandler.obtainMessage(motionState, EventType.SAVE_FAIL));
							} else {
								motionSaved = true;
								motionSettings.selectedPreset = motionState;
								if (!recordingSupported) {
									actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
								} else if (motionSaved && recordSaved) {
									actionHandler.sendMessage(actionHandler.obtainMessage(1, EventType.SAVE_SUCCESS));
								}
							}
						}
					});
                  }
			}
		}
	}

	@Override
	protected final ActionBarConfig getActionBarConfig() {
		ActionBarConfig actionBarConfig = new ActionBarConfig();
		
		actionBarConfig.backgroundColor = GlobalState.getSelectedIndex();
		actionBarConfig.titleColor = GlobalState.getAccentColor();
		if(capabilities != null && capabilities.pir){
			actionBarConfig.title = getString(R.string.IPCAMSETMDROOTVC_TITLE_ROW_ENABLE_PIR);
		}else{
			actionBarConfig.title = getString(R.string.motion_detection);
		}
		return actionBarConfig;
	}

	@Override
	protected final void onLeftClick() {

	}

	@Override
	protected final void onRightClick() {
	}

	@Override
	public final void goBack() {
        // With unsaved edits, going back opens the cancel confirmation, and exitPending makes
        // confirming leave the screen.
        exitPending = true;	

		if(resetPending){
			onBottomLeftClick();
		}else{
			super.goBack();
		}
	}

    @Override
	public final void onPause() {
		// Lets onCreateView skip reloading when the view is recreated after this pause.
		paused = true;

    	super.onPause();
    }

	@Override
	public final void onResume() {
		// Runs only after the settings have loaded. A locked flag on the shared settings also
		// counts as an unsaved change, so the Cancel/Apply bar is shown.
		if (settingsReady) {
			if (motionSettings.locked) {
				resetPending = true;
			}

			if(resetPending){
				setBottomBarConfig(buttonBar);
			}else{
				setBottomBarConfig(null);
			}
		}

    	super.onResume();
    }

	@Override
	public final void onDestroy() {
		// Dismisses any open dialog before the fragment is destroyed.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
	 * Only the EventType in msg.obj is switched on; the what value is ignored.
	 */
	static final class ActionHandler extends Handler {
    	
    	private final WeakReference<CamMotionDetectionFragment> fragmentRef;

    	public ActionHandler(CamMotionDetectionFragment fragment) {
    		fragmentRef = new WeakReference<CamMotionDetectionFragment>(fragment);
    	}

	     @Override
	     public final void handleMessage(Message msg) {
	         
	    	 // Any exception in a handler branch is logged rather than rethrown.
	    	 try{
	    		 final CamMotionDetectionFragment fragment = fragmentRef.get();
		    	 if(fragment != null){

			        EventType evt = (EventType) msg.obj;
			        switch(evt){
				        case MOTIONMODE:
                            // With recording support, the recording schedule is fetched next; its
                            // result posts RECORDSUCCESS or RECORDFAIL, and both rebuild the menu
                            // and close the wait view.
                            if (fragment.recordingSupported) {
    		        			fragment.commandClient.getNetworkInfo(new NetworkController.NetworkCallback() {
      								@Override
      								public void onRecordInfo(RecordSchedule result) {
      									try {
    	            					    boolean defaultFlag = false;
    	            					    
      		      						// Save the recordinfo in global state.
      		      						if (result != null) {
      		                            	// The schedule is cached for Apply and for the
      		                            	// recording toggle in ItemClickListener.
      		                            	fragment.putValue("id_camera_recordinfo", result);

      		                            	fragment.motionSettings.fullscreen = result.recordEnabled;
      		                            	fragment.savedRecordByMotion = fragment.motionSettings.fullscreen;

              								// The record mode is parsed from motionSensitivity.
              								// For example, "1" gives zoom 1, which together with
              								// recordEnabled shows the recording switch on.
              								if (fragment.capabilities.hasSensitivity) {
              	                                if (fragment.capabilities.hasSensitivity && result.motionSensitivity != null) {
              	                                	fragment.motionSettings.zoom = Integer.valueOf(result.motionSensitivity);
              	                                	fragment.savedRecordMode = fragment.motionSettings.zoom;
              	                                }
              								}

              								// defaultFlag is false, so the continuous length is
              								// parsed only when the key is present in the result.
              								if (fragment.capabilities.dualMotion) {
              									// Dual motion is ON if "continuous" key exists, otherwise it is OFF.
              									boolean dualMotion = fragment.capabilities.dualMotion && (result.continuousLength != null ? true : defaultFlag);
              									if (dualMotion) {
              		                                fragment.motionSettings.contrast = Integer.valueOf(result.continuousLength);
              									}
              								} 
      		        						
      		                      			fragment.actionHandler.sendMessage(fragment.actionHandler.obtainMessage(0, EventType.RECORDSUCCESS));
      		      						} else {
      		      							// Keep the current values as the saved state.
      		      							fragment.savedRecordMode = fragment.motionSettings.zoom;
      		              					fragment.savedRecordByMotion = fragment.motionSettings.fullscreen;
      		              					fragment.actionHandler.sendMessage(fragment.actionHandler.obtainMessage(0, EventType.RECORDFAIL));
      		      						}

      									} catch (Exception e) {
      										e.printStackTrace();
      					                   Logger.error(TAG, "getRecordingStatus", e.getMessage());
      									}
      								}
      							});
                            } else {
		        	        	// Remove the wait view.
		        	        	WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
                            }
                            
				        	break;
				        case RECORDSUCCESS:
				        case RECORDFAIL:
					        // Build menu items once more.
    	        			fragment.buildMenuItems();
    			        	fragment.listAdapter.notifyDataSetChanged();
    			        	
				        	// Remove the wait view.
				        	WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);    
				        	 
				        	break;
				         case SAVE_SUCCESS:                         
				        	WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);				                 
				        	
	                        // The applied motion state, record mode and record-by-motion become
	                        // the new snapshot. The flags are reset so the next Apply waits for
	                        // both saves again, and the bar is hidden.
	                        if (fragment.motionSettings.selectedPreset == 1) {
	                        	fragment.wasMotionOn = true;
	                        } else {
	                        	fragment.wasMotionOn = false;
	                        }
	                        fragment.motionSettings.locked = false;

	                        fragment.savedRecordMode = fragment.motionSettings.zoom;
	                        fragment.savedRecordByMotion = fragment.motionSettings.fullscreen;
	                        
	            			fragment.motionSaved = false;
	            			fragment.recordSaved = false;
	                        fragment.paused = false;
	                		fragment.resetPending = false;
	                		fragment.defaultIntervalPending = true;

	                        fragment.setBottomBarConfig(null);

				             break;
				         case SAVE_FAIL:
				        	// Both save flags are cleared so that a partial success from this
				        	// attempt is not counted toward the next Apply.
				        	fragment.motionSaved = false;
				        	fragment.recordSaved = false;
				        	// Remove the wait view.
				        	WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);    
				            	
				             // The error alert is created only when no other dialog is showing.
				             if(fragment.alertDialog == null || !fragment.alertDialog.isShowing()){
				            	 fragment.alertDialog =  ((BaseActivity)fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), fragment.getString(R.string.warning), fragment.getString(R.string.push_notification_error_msg),  new CustomDialog.ClickListener() {
											
									@Override
									public void onViewClick(View v) {
										if(((Integer)v.getTag()).intValue() == CustomDialog.ID_THIRD){
											fragment.alertDialog.dismiss();
										}
									}
										
									@Override
									public void onItemClick2(AdapterView<?> adapterView, int position) {		
									}
								});
					             
				             fragment.alertDialog.show();	
				             }
				             break;
				        case WaitView_Timeout:
				        	
			               // Shows a timeout alert, unless another dialog is already showing.
			               if(fragment.alertDialog == null || !fragment.alertDialog.isShowing()){
				            	 fragment.alertDialog = ((BaseActivity)fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), fragment.getString(R.string.warning), fragment.getString(R.string.TimeOut),  new CustomDialog.ClickListener() {
										
									@Override
									public void onViewClick(View v) {
										if(((Integer)v.getTag()).intValue() == CustomDialog.ID_THIRD){
											fragment.alertDialog.dismiss();
										}
									}
									
									@Override
									public void onItemClick2(AdapterView<?> adapterView, int position) {		
									}
								});
				             
				             fragment.alertDialog.show();	
			               }				             		        	
				        	break;
				        default:
				        	break;
				       }
			        }
	    	 }catch(Exception e){
		        	e.printStackTrace();
		        	Logger.error(TAG, "mActionHandler", "Exception: "+ e.getMessage());
	    	 }
		     super.handleMessage(msg);
	 }
	 }

    /**
     * Handles taps on the rows. Toggles change motionSettings, then pending changes are
     * re-evaluated and the rows are rebuilt.
     */
    private final class ItemClickListener implements ControlEventListener {
		@Override
		public final void onControlEvent(ControlEvent.EventType type, int eventId, Object data) {
			ControlEvent zoneItem = listAdapter.findItemById(eventId);
			if(zoneItem != null){
			    final CommonItemData item = (CommonItemData)zoneItem.data;
				if(item != null) {
					if(eventId == ID_MOTION){
						
        				// Only taps on the right icon toggle motion. resetPending is cleared first
        				// so the condition below recomputes it from scratch.
        				if(type == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK){
        					resetPending = false;

	        					if(item.rightIconRes == R.drawable.switch_off){
	        	                	item.rightIconRes = R.drawable.switch_on;
						            motionSettings.selectedPreset = 1;
	        					}else{
	        	                	item.rightIconRes = R.drawable.switch_off;
						            motionSettings.selectedPreset = 0;
	        					}

							    // Set to default when motion is OFF in original and then ON in this setting.
	        					if (defaultIntervalPending == true && !wasMotionOn && motionSettings.selectedPreset == 1) {
							            defaultIntervalPending = false; 
							            motionSettings.volume = 30;
	        					}
			 					    
							    // Offer Cancel/Apply only when something differs from the saved state.
							    if ((wasMotionOn || motionSettings.selectedPreset != 0)
							    		&& (motionSettings.locked || savedRecordByMotion != motionSettings.fullscreen
							    			|| (wasMotionOn && motionSettings.selectedPreset == 0)
							    			|| (!wasMotionOn && motionSettings.selectedPreset == 1)
							    			|| (motionSettings.fullscreen && motionSettings.zoom != savedRecordMode))) {
                    		            resetPending = true;
                    		    }

							    if(resetPending){
							    	setBottomBarConfig(buttonBar);
							    }else{
							    	setBottomBarConfig(null);
							    }
						
        	                	buildMenuItems();
						
        	                	listAdapter.setItems(menuItems);
        				}
					} else {
						// Any event on the active-area row opens its editor; this is not limited
						// to icon taps.
						if (eventId == ID_ACTIVEAREA) {
    		        		switchFragment(new MotionActiveAreaFragment(), "CamMotionActiveArea");
						} else if (eventId == ID_RECORD && type == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
							RecordSchedule recordInfo = (RecordSchedule)getValue2("id_camera_recordinfo");
							resetPending = false;
	                            // Creates an empty schedule when none is cached, so the choice is
	                            // stored and Apply will send it.
	                            if (recordInfo == null) {
	                            	recordInfo = new RecordSchedule();
	                            	putValue("id_camera_recordinfo", recordInfo);
	                            }
	
	                            // Switching on sets the schedule strings to "1"/"0" and the record
	                            // mode to 1. Switching off sets "0" and mode 0, and restores
	                            // record-by-motion to its snapshot, so the change check then
	                            // compares the mode against savedRecordMode.
	                            if(item.rightIconRes == R.drawable.switch_off){
	                            	recordInfo.motionSensitivity = "1";
	                            	recordInfo.continuousLength = "0";
	                                motionSettings.zoom = 1;
	                                motionSettings.fullscreen = true;
	        					}else{
	                            	recordInfo.motionSensitivity = "0";
	                                motionSettings.zoom = 0;
	                                motionSettings.fullscreen = savedRecordByMotion;
	        					}

							    if ((wasMotionOn || motionSettings.selectedPreset != 0)
							    		&& (motionSettings.locked || savedRecordByMotion != motionSettings.fullscreen
							    			|| (wasMotionOn && motionSettings.selectedPreset == 0)
							    			|| (!wasMotionOn && motionSettings.selectedPreset == 1)
							    			|| (motionSettings.fullscreen && motionSettings.zoom != savedRecordMode))) {
                    		            resetPending = true;
                    		    }

							    if(resetPending){
							    	setBottomBarConfig(buttonBar);
							    }else{
							    	setBottomBarConfig(null);
							    }
        	                	buildMenuItems();
						
        	                	listAdapter.setItems(menuItems);
						}
					}
			    }
			}
		}
	}
}
