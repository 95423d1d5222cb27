/*
 * Shows and edits a camera's sound-detection settings: an on/off switch, a link to the level
 * screen and, where supported, a record-with-notification switch. On creation it reads the level
 * through LedController and, when recording is supported, the schedule through RecordInfoCallback;
 * each step posts to ActionHandler, which starts the next request or closes the wait view. Working
 * values live in the shared PlaybackState: speed is the switch, brightness is the level, and
 * contrast and fullscreen are the record flags. soundOn, soundLevel, savedRecordFlag and
 * recordEnabled hold the last saved copies. Edits compare the two sets to show or hide the
 * Cancel/Apply bar. Apply commits only when every request succeeds, while Cancel or a failure
 * copies the saved values back.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.content.DialogInterface;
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
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.LedController;
import com.drarano.framework.camera.control.NetworkController;
import com.drarano.framework.camera.control.RecordSchedule;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarType;
import com.drarano.framework.ui.FragmentBaseList;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEventListener;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;
import com.drarano.omna.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聲音偵測
 */
public final class SoundDetectionFragment extends FragmentBaseList {

	static String TAG = "CamSoundDetection";

	private GlobalState cameraData;
	private DeviceInfo cameraInfo;
	/**
	 * onResume marks the page dirty when brightness here no longer matches soundLevel.
	 */
	PlaybackState soundSettings;
	private CameraManager cgi;
	DeviceSpec.CameraSettings capability;
	CustomDialog alertDialog;
	private final String onValue = "1";
	private final String offValue = "0";

	private CameraListAdapter adapter;
	private List<ControlEvent> items = null;

	private BottomBarConfig bottomBarConfig;
	/**
	 * Set by goBack so that confirming the discard prompt also leaves the page. Cancelling the
	 * prompt or pressing Back clears it.
	 */
	private boolean refreshPending = false;
	/**
	 * onCreateView skips reloading only when both paused and loaded are true, so a view recreated
	 * after a pause keeps unsaved edits.
	 */
	private boolean paused = false;
	boolean loaded = false;
	/**
	 * True when working values differ from the saved copies. It controls whether the bar is shown
	 * and whether goBack prompts first.
	 */
	private boolean dirty = false;
	/**
	 * soundOn, savedRecordFlag, soundLevel and recordEnabled are the last saved values.
	 * SAVE_SUCCESS refreshes them, and Cancel and SAVE_FAIL copy them back into soundSettings.
	 */
	private boolean soundOn = false;
	int savedRecordFlag = 0;
	int soundLevel = 70;
	/**
	 * Each flag marks one half of an Apply. SAVE_SUCCESS is posted only once both are set, or once
	 * the sound half is set when recording is unsupported.
	 */
	private boolean soundSaved = false;
	private boolean recordSaved = false;
	private boolean recordSupported = false;
	boolean recordEnabled = false;
	/**
	 * While true, turning the switch on from a saved off state forces the level to 70. It is
	 * cleared after that and reset after a save, cancel or failure.
	 */
	private boolean defaultLevel = true;
	/**
	 * Network callbacks report their outcome here as EventType messages.
	 */
	final ActionHandler handler = new ActionHandler(this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A null camera manager from the MAC lookup skips the whole load below.
		cameraData = (GlobalState) getValue2("id_camera_data");
		cameraInfo = cameraData.currentDevice;
		soundSettings = cameraData.playback;
		cgi = HandlerRegistry.getInstance().find(cameraInfo.mac);

		capability = cameraInfo.settings;
		// Live state replaces the static settings when it is marked valid.
		if (cameraInfo.stateValid) {
			capability = cameraInfo.state;
		}

		if (capability.supportsRecording && !capability.recordingHidden) {
			recordSupported = true;
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The bar is built once and reused. setBottomBarConfig shows it only while dirty.
		if (bottomBarConfig == null) {
			bottomBarConfig = new BottomBarConfig();
		}
		bottomBarConfig.type = BottomBarType.LEFT_RIGHT;
		bottomBarConfig.leftText = getString(R.string.cancel);
		bottomBarConfig.rightText = getString(R.string.apply);

		// Reloads unless the fragment was paused with data already loaded.
		if ((!paused || !loaded) && cgi != null) {

			// soundOn records the saved switch state before any edit.
			if (this.soundSettings.speed == 1) {
				soundOn = true;
			} else {
				soundOn = false;
			}

			// If the load runs past the timeout, WaitView_Timeout is posted, which shows an alert
			// unless one is already open.
			WaitDialogManager.showWaitViewWithCallback(getActivity(), true, getString(R.string.progressLoadSettings), WaitDialogManager.timeoutMillis, new DialogActions.Action() {
				@Override
				public void run2() {
					handler.sendMessage(handler.obtainMessage(0, EventType.WaitView_Timeout));
				}
			});

			LedController.SoundDetectionDataListener ledcallback = new LedController.SoundDetectionDataListener() {

				@Override
				public void onDetectionData(Map<String, String> settings) {

					// A null result still posts SOUNDMODE so the chain moves on to the schedule
					// request or closes the wait view.
					if (settings == null) {
						Logger.info(TAG, "getSoundDetection", "return null");
						handler.sendMessage(handler.obtainMessage(0, EventType.SOUNDMODE));
						return;
					}

					// The level may arrive under either key, and sensitivityKey is tried first.
					String soundDetectValue = settings.get(LedController.sensitivityKey);
					if (soundDetectValue == null) {
						soundDetectValue = settings.get(LedController.soundDbKey);
					}
					// The working and saved level are both set so the page starts clean. When
					// neither key is present, nothing is posted and the wait view stays open until
					// its timeout.
					if (soundDetectValue != null) {
						soundSettings.brightness = Integer.valueOf(soundDetectValue);
						soundLevel = Integer.valueOf(soundDetectValue);
						handler.sendMessage(handler.obtainMessage(0, EventType.SOUNDMODE));
						loaded = true;
					}
				}
			};

			// LedController is a shared singleton, so it is given this camera's request config,
			// response listener and model before each request.
			LedController.getInstance().setConfig(cgi.requestConfig);
			LedController.getInstance().initResult(CameraManager.operationCode42, cgi.responseListener);
			LedController.getInstance().model = cgi.deviceModel;
			LedController.getInstance().getSoundDetection(ledcallback);
		}
		return view;
	}

	@Override
	protected final ListAdapter createAdapter() {

		// The adapter and item list are created once and reused, while the event listener is
		// replaced on each call.
		if (adapter == null) {
			items = new ArrayList<ControlEvent>();
			adapter = new CameraListAdapter(getActivity(), items);
		}
		adapter.eventListener = new ItemEventListener();

		rebuildItems();

		return adapter;
	}

	/**
	 * Rebuilds the rows in place from soundSettings, so callers must follow with setItems or
	 * notifyDataSetChanged. The extras number the rows 0 to 3 as switch, details header, level and
	 * record switch, and ItemEventListener checks the same numbers.
	 */
	private void rebuildItems() {

		items.clear();

		int offset = 0;
		// When GlobalState.isActive, the first ControlEvent argument is raised by 1 and list
		// dividers are removed.
		if (GlobalState.isActive()) offset = 1;

		if (offset == 1) {
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}

		//Switch
		CommonItemData entity = new CommonItemData();
		entity.title = getString(R.string.sound_detection_switch);
		entity.description = "";
		if (soundSettings.speed == 1) {
			entity.rightIconRes = R.drawable.switch_on;
		} else {
			entity.rightIconRes = R.drawable.switch_off;
		}
		entity.dividerVisible = false;
		ControlEvent controlEvent = new ControlEvent(offset + 4, entity);
		controlEvent.extra = 0;
		items.add(controlEvent);

		// Detail rows appear only while the switch is on, and the record row also needs
		// recordSupported.
		if (soundSettings.speed == 1) {

			entity = new CommonItemData();
			entity.title = getString(R.string.details);
			entity.enabled = false;
			controlEvent = new ControlEvent(offset, entity);
			controlEvent.extra = 1;
			items.add(controlEvent);

			//Level
			entity = new CommonItemData();
			entity.title = getString(R.string.camera_setting_sound_detection_level);
			entity.description = "";
			entity.rightIconRes = R.drawable.online_setup_prev_button;
			entity.dividerVisible = false;
			controlEvent = new ControlEvent(offset + 4, entity);
			controlEvent.extra = 2;
			items.add(controlEvent);

			if (recordSupported) {
				//Record
				entity = new CommonItemData();
				entity.title = getString(R.string.recording_with_notification);
				entity.description = "";
				// The record switch shows on only when recording is enabled and the sound record
				// flag is 1.
				if (soundSettings.fullscreen && soundSettings.contrast == 1) {
					entity.rightIconRes = R.drawable.switch_on;
				} else {
					entity.rightIconRes = R.drawable.switch_off;
				}
				entity.dividerVisible = false;
				controlEvent = new ControlEvent(offset + 4, entity);
				controlEvent.extra = 3;
				items.add(controlEvent);
			}
		}
	}

	@Override
	protected final BottomBarConfig getBottomBarConfig() {
		// Returning null leaves the bar hidden until edits make the page dirty.
		return null;
	}

	@Override
	protected final void onOkClick() {

	}

	@Override
	protected final void onBottomLeftClick() {

		// Any open dialog is closed first so alertDialog always refers to the one on screen.
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
		alertDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.cancel), getString(R.string.ok), null, getString(R.string.resetAlert), new CustomDialog.ClickListener() {
			@Override
			public void onViewClick(View view) {
				// ID_SECOND keeps editing and cancels a pending exit. ID_FIRST discards edits by
				// copying the saved values back, hides the bar, rebuilds the list, and then leaves
				// if goBack started this.
				if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
					refreshPending = false;
					alertDialog.dismiss();
				} else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
					setBottomBarConfig((BottomBarConfig) null);
					dirty = false;
					soundSaved = false;
					recordSaved = false;
					soundSettings.speed = soundOn ? 1 : 0;
					soundSettings.brightness = soundLevel;
					soundSettings.contrast = savedRecordFlag;
					soundSettings.fullscreen = recordEnabled;
					defaultLevel = true;
					rebuildItems();
					adapter.setItems(items);
					alertDialog.dismiss();
					if (refreshPending) {
						goBack();
					}
				}
			}

			@Override
			public void onItemClick2(AdapterView<?> adapterView, int position) {

			}
		});
		alertDialog.show();
		// The listener consumes every key, and Back acts like the keep-editing button.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					refreshPending = false;
					alertDialog.dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * Apply runs two requests, the schedule and the switch/level. Each callback sets its own saved
	 * flag, and whichever finishes second posts SAVE_SUCCESS.
	 */
	@Override
	protected final void onBottomRightClick() {

		WaitDialogManager.showWaitViewWithCallback(getActivity(), true, getString(R.string.saving), WaitDialogManager.timeoutMillis, new DialogActions.Action() {
			@Override
			public void run2() {
				handler.sendMessage(handler.obtainMessage(0, EventType.WaitView_Timeout));
			}
		});
		// The state sent comes from the switch row's icon, looked up by id 0.
		ControlEvent event = adapter.findItemById(0);
		if (event != null) {
			CommonItemData entity = (CommonItemData) event.data;
			if (entity != null) {
				boolean soundIsOn = (entity.rightIconRes == R.drawable.switch_on);

				if (recordSupported) {
					RecordSchedule recordInfo = (RecordSchedule) getValue2("id_camera_recordinfo");
					if (recordInfo != null) {
						// Recording stays enabled unless every supported trigger is "0". For
						// example, with a motion trigger, motion "0" and sound "1" give true;
						// without one, sound "0" gives false.
						if (capability.supportsMotionTrigger) {
							String byMotion = recordInfo.motionSensitivity;
							String bySound = recordInfo.soundSensitivity;
							if (byMotion != null && byMotion.equals("0") && bySound != null && bySound.equals("0")) {
								recordInfo.recordEnabled = (false);
							} else {
								recordInfo.recordEnabled = (true);
							}
						} else {
							String bySound = recordInfo.soundSensitivity;
							if (bySound != null && bySound.equals("0")) {
								recordInfo.recordEnabled = (false);
							} else {
								recordInfo.recordEnabled = (true);
							}
						}
						// Two fixed storage parameters are appended to the schedule's query
						// string.
						String request = recordInfo.toQueryString() + "&toSD=1&toUSB=1";
						Logger.info(TAG, "onBottomBarRightButtonClick", "Trace: cgi string = " + request);
						cgi.getNetworkInfoFor(request, new NetworkController.NetworkCallback() {
							@Override
							public void onRecordInfo(RecordSchedule recordInfo) {
								if (recordInfo != null) {
									Logger.info(TAG, "onBottomBarRightButtonClick", "setSDcardRecordInfo success: BySound = " + recordInfo.soundSensitivity);
									recordSaved = true;
									if (soundSaved && recordSaved) {
										handler.sendMessage(handler.obtainMessage(1, EventType.SAVE_SUCCESS));
									}
								} else {
									// A null result still counts as saved when the cached response
									// for operationCode56 has status 200.
									HttpResult response = cgi.getCachedResponse(CameraManager.operationCode56);
									if (response != null && response.resultCode == 200) {
										recordSaved = true;
										if (soundSaved && recordSaved) {
											handler.sendMessage(handler.obtainMessage(1, EventType.SAVE_SUCCESS));
										}
									} else {
										handler.sendMessage(handler.obtainMessage(0, EventType.SAVE_FAIL));
									}
								}
							}
						});
					} else {
						// With no stored schedule there is nothing to send, so the record half
						// counts as saved at once.
						recordSaved = true;
					}
				}
				cgi.setLedState(soundIsOn, soundSettings.brightness, new LedController.LedCallback() {

					@Override
					public void onStateResult(int brightness) {
						// The save fails on -1 or on a value that differs from the requested
						// switch state. For example, requesting on (speed 1) and getting 0 posts
						// SAVE_FAIL.
						if (brightness == -1 || brightness != soundSettings.speed) {
							handler.sendMessage(handler.obtainMessage(brightness, EventType.SAVE_FAIL));
						} else {
							soundSaved = true;
							soundSettings.speed = brightness;
							// Without recording support, the sound half alone completes the save.
							if (!recordSupported) {
								handler.sendMessage(handler.obtainMessage(1, EventType.SAVE_SUCCESS));
							} else if (soundSaved && recordSaved) {
								handler.sendMessage(handler.obtainMessage(1, EventType.SAVE_SUCCESS));
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected final ActionBarConfig getActionBarConfig() {
		ActionBarConfig config = new ActionBarConfig();
		config.backgroundColor = GlobalState.getSelectedIndex();
		config.titleColor = GlobalState.getAccentColor();
		config.title = getString(R.string.sound_detection);

		return config;
	}

	@Override
	protected final void onLeftClick() {

	}

	@Override
	protected final void onRightClick() {

	}

	@Override
	public final void goBack() {
		// With unsaved edits, leaving first shows the discard prompt, and refreshPending makes a
		// confirmed discard finish the exit.
		refreshPending = true;
		if (dirty) {
			onBottomLeftClick();

		} else {

			super.goBack();
		}
	}

	@Override
	public final void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public final void onResume() {
		// A level changed while away from the page counts as an edit. The bar is only updated
		// after the initial load.
		if (loaded) {
			if (soundLevel != soundSettings.brightness) {
				dirty = true;
			}
			if (dirty) {
				setBottomBarConfig(bottomBarConfig);
			} else {
				setBottomBarConfig((BottomBarConfig) null);
			}
		}

		super.onResume();
	}

	@Override
	public final void onDestroy() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}

	private final class ItemEventListener implements ControlEventListener {
		@Override
		public void onControlEvent(ControlEvent.EventType eventType, int mPosition, Object data) {

			ControlEvent event = adapter.findItemById(mPosition);
			if (event != null) {

				CommonItemData entity = (CommonItemData) event.data;
				if (entity != null) {
					if (mPosition == 0) {
						if (eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {
							// dirty is recomputed from scratch after each toggle.
							dirty = false;
							if (entity.rightIconRes == R.drawable.switch_off) {
								entity.rightIconRes = R.drawable.switch_on;
								soundSettings.speed = 1;
							} else {
								entity.rightIconRes = R.drawable.switch_off;
								soundSettings.speed = 0;
							}
							// The first switch-on from a saved off state resets the level to 70,
							// once until the next save or cancel.
							if (defaultLevel && !soundOn && soundSettings.speed == 1) {
								defaultLevel = false;
								soundSettings.brightness = 70;
							}
							// Settings differ from the last saved ones
							if (soundOn || soundSettings.speed != 0) {
								// If the switch was saved off and is still off, nothing counts as
								// changed. Otherwise any difference in the record flag, switch,
								// level, or sound flag while recording marks the page dirty. For
								// example, saved on at 70 and now on at 50 is dirty.
								if (recordEnabled != soundSettings.fullscreen || (soundOn && soundSettings.speed == 0) || (!soundOn && soundSettings.speed == 1) || soundSettings.brightness != soundLevel || (soundSettings.fullscreen && soundSettings.contrast != savedRecordFlag)) {
									dirty = true;
								}
							}
							if (dirty) {
								setBottomBarConfig(bottomBarConfig);
							} else {
								setBottomBarConfig((BottomBarConfig) null);
							}
							rebuildItems();
							adapter.setItems(items);
						}
					} else if (mPosition == 2) {
						// The level row opens the level screen without rebuilding this list, and
						// onResume picks up a changed level.
						SoundDetectionLevelFragment fragment = new SoundDetectionLevelFragment();
						switchFragment(fragment, "CamSoundDetectLevel");

					} else if (mPosition == 3) {
						if (eventType == ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK) {

							// The stored schedule is created if missing and edited in place, so
							// Apply sends these values.
							RecordSchedule info = (RecordSchedule) getValue2("id_camera_recordinfo");
							dirty = false;
							if (info == null) {
								info = new RecordSchedule();
								putValue("id_camera_recordinfo", info);
							}
							// Turning on records on sound only and clears the motion trigger.
							// Turning off leaves the motion trigger alone and restores
							// recordEnabled to its saved value.
							if (entity.rightIconRes == R.drawable.switch_off) {
								info.soundSensitivity = ("1");
								info.motionSensitivity = ("0");
								soundSettings.contrast = 1;
								soundSettings.fullscreen = true;
							} else {
								info.soundSensitivity = ("0");
								soundSettings.contrast = 0;
								soundSettings.fullscreen = recordEnabled;
							}
							// Settings differ from the last saved ones
							if (soundOn || soundSettings.speed != 0) {
								if (recordEnabled != soundSettings.fullscreen || (soundOn && soundSettings.speed == 0) || (!soundOn && soundSettings.speed == 1) || soundSettings.brightness != soundLevel || (soundSettings.fullscreen && soundSettings.contrast != savedRecordFlag)) {
									dirty = true;
								}
							}
							if (dirty) {
								setBottomBarConfig(bottomBarConfig);
							} else {
								setBottomBarConfig((BottomBarConfig) null);
							}
							rebuildItems();
							adapter.setItems(items);
						}
					}
				}
			}
		}
	}

	final static class ActionHandler extends Handler {

		/**
		 * Holding the fragment weakly lets it be collected while messages wait, and messages for a
		 * collected fragment are dropped.
		 */
		private final WeakReference<SoundDetectionFragment> outerRef;

		public ActionHandler(SoundDetectionFragment fragment) {
			outerRef = new WeakReference<SoundDetectionFragment>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			try {
				SoundDetectionFragment fragment = outerRef.get();
				if (fragment != null) {
					// message.obj must be an EventType, and anything else is caught and logged
					// below.
					switch ((EventType) (message.obj)) {
						case SAVE_SUCCESS:
							// Closes the wait view, promotes the working values to saved ones and
							// hides the bar.
							WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
							if (fragment.soundSettings.speed == 1) {
								fragment.soundOn = true;
							} else {
								fragment.soundOn = false;
							}

							fragment.soundLevel = fragment.soundSettings.brightness;
							fragment.savedRecordFlag = fragment.soundSettings.contrast;
							fragment.recordEnabled = fragment.soundSettings.fullscreen;
							fragment.soundSaved = false;
							fragment.recordSaved = false;
							// Clearing paused lets the next onCreateView reload from the camera.
							fragment.paused = false;
							fragment.dirty = false;
							fragment.defaultLevel = true;
							fragment.setBottomBarConfig((BottomBarConfig) null);

							break;

						case SAVE_FAIL:
							// Rolls the working values back to the saved copies and rebuilds the
							// list so both switches show the saved state.
							fragment.soundSaved = false;
							fragment.recordSaved = false;
							WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
							fragment.dirty = false;
							fragment.soundSettings.speed = fragment.soundOn ? 1 : 0;
							fragment.soundSettings.brightness = fragment.soundLevel;
							fragment.soundSettings.contrast = fragment.savedRecordFlag;
							fragment.soundSettings.fullscreen = fragment.recordEnabled;
							fragment.defaultLevel = true;
							fragment.setBottomBarConfig((BottomBarConfig) null);
							fragment.rebuildItems();
							fragment.adapter.setItems(fragment.items);
							break;

						case SOUNDMODE:
							// After the level loads, the schedule is fetched when recording is
							// supported. RecordInfoCallback then posts RECORDSUCCESS or
							// RECORDFAIL.
							if (fragment.recordSupported) {
								fragment.cgi.getNetworkInfo(new RecordInfoCallback(fragment));
							} else {
								WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
							}
							break;

						case RECORDSUCCESS:
						case RECORDFAIL:
							// Redraws the rows with the loaded values and closes the wait view
							// that onCreateView opened.
							fragment.rebuildItems();
							fragment.adapter.notifyDataSetChanged();

							WaitDialogManager.showWaitViewWithCallback(fragment.getActivity(), false, "", 0, null);
							break;
						case WaitView_Timeout:
							// Only one alert is shown at a time, and AlertDismissListener closes
							// it.
							if (fragment.alertDialog == null || !fragment.alertDialog.isShowing()) {
								fragment.alertDialog = ((BaseActivity) fragment.getActivity()).createPage(fragment.getString(R.string.alert_button_ok), fragment.getString(R.string.warning), fragment.getString(R.string.TimeOut), new AlertDismissListener(fragment));
								fragment.alertDialog.show();
							}
							break;
						default:
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "mActionHandler", "Exception: " + e.getMessage());
			}
			super.handleMessage(message);
		}
	}

}
