/*
 * Shows the camera's timezones as a radio list and applies a tapped entry to the camera at once
 * through DateTimeController, behind a wait view. The request's callback and the wait-view timeout
 * post EventType messages to TimezoneHandler. The handler commits or reverts the selection, shows
 * alerts, and leaves the page on success. Two indices carry the state: selectedIndex is the
 * committed timezone and lastSelectedIndex is the one currently drawn as checked, with
 * selectionChanged marking that they differ. Leaving while they differ goes through a cancel
 * confirmation that restores the committed entry.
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
import com.drarano.framework.camera.control.DateTimeController;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.FragmentBaseList;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEventListener;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.camLiveView.common.TimezoneUtil;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera settings page.
 */
public final class CamTimezoneFragment extends FragmentBaseList {

	/**
	 * Log tag for the handler's exception log and the selection messages.
	 */
	private static String TAG = "CamTimezone";

	private CameraListAdapter adapter;
	private List<ControlEvent> items = null;
	private FragmentBaseEx.BottomBarConfig buttonConfig;
	private GlobalState cameraData;
	private DeviceInfo camera;
	private CameraManager cameraManager;
	/**
	 * Set by goBack so that confirming the cancel dialog also leaves the page; cleared when that
	 * dialog is closed without reverting.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Set in onPause and cleared only on a successful save; together with initialized it stops
	 * onCreateView from re-reading the current timezone when the view is rebuilt after a pause.
	 */
	private boolean paused = false;
	private boolean initialized = false;
	/**
	 * True while the checked entry differs from the committed selectedIndex; goBack then asks for
	 * confirmation instead of leaving.
	 */
	private boolean selectionChanged = false;
	/**
	 * Index currently drawn as checked, -1 for none; updateSelection skips calls that repeat it,
	 * and Apply sends this entry.
	 */
	private int lastSelectedIndex = -1;
	/**
	 * Single alert slot shared by the failure, timeout and cancel dialogs; the handler replaces it
	 * only when no dialog is showing.
	 */
	CustomDialog alertDialog;

	private List<TimezoneUtil.TimezoneEntry> timezones = null;
	/**
	 * Committed timezone index, found from TimezoneUtil's current timezone in onCreateView and
	 * advanced to lastSelectedIndex only on SAVE_SUCCESS; package-visible so SelectionRunnable can
	 * scroll to it.
	 */
	int selectedIndex = -1;

	/**
	 * Told "refresh_timezone" after a successful save, if set.
	 */
	public BaseFragment.FragmentCallback listener = null;

	private final TimezoneHandler handler = new TimezoneHandler(this);

	/**
	 * Static and holding the fragment weakly, so queued messages do not keep a destroyed fragment
	 * reachable; messages arriving after the fragment is collected are dropped.
	 */
	private static final class TimezoneHandler extends Handler {
		private final WeakReference<CamTimezoneFragment> activityRef;

		public TimezoneHandler(final CamTimezoneFragment activity) {
			this.activityRef = new WeakReference<CamTimezoneFragment>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			try {
				final CamTimezoneFragment parentClass = this.activityRef.get();
				if (parentClass != null)
					switch ((EventType) msg.obj) {
						case SAVE_SUCCESS: {
							WaitDialogManager.showWaitViewWithCallback(parentClass.getActivity(), false, "", 0, null);
							// Commits the applied entry and clears paused so a rebuilt view
							// re-reads the new current timezone; selectionChanged is cleared
							// before goBack so it leaves instead of prompting.
							parentClass.selectedIndex = parentClass.lastSelectedIndex;
							parentClass.paused = false;
							parentClass.selectionChanged = false;
							parentClass.setBottomBarConfig(null);
							if (parentClass.listener != null) {
								parentClass.listener.onResult(parentClass, "refresh_timezone");
							}
							parentClass.goBack();
							break;
						}

						case SAVE_FAIL: {
							WaitDialogManager.showWaitViewWithCallback(parentClass.getActivity(), false, "", 0, null);
							// Builds a new alert only when none is showing, so repeated failures
							// do not stack dialogs.
							if(parentClass.alertDialog == null || !parentClass.alertDialog.isShowing())
							{
								parentClass.alertDialog = ((BaseActivity) parentClass.getActivity()).createPage(
										parentClass.getString(R.string.alert_button_ok),
										parentClass.getString(R.string.warning),
										parentClass.getString(R.string.push_notification_error_msg),
										new DismissClickListener(parentClass));
								parentClass.alertDialog.show();
							}
							break;
						}
						// Posted by the wait view's timeout action set up in onBottomRightClick.
						case WaitView_Timeout:
							if(parentClass.alertDialog == null || !parentClass.alertDialog.isShowing())
							{
								parentClass.alertDialog = ((BaseActivity) parentClass.getActivity()).createPage(
										parentClass.getString(R.string.alert_button_ok),
										parentClass.getString(R.string.warning),
										parentClass.getString(R.string.TimeOut),
										new DismissClickListener(parentClass));
								parentClass.alertDialog.show();
							}
							break;
						case VERIFY_FAIL:
							WaitDialogManager.showWaitViewWithCallback(parentClass.getActivity(), false, "", 0, null);
							// The camera reported a different TZLocation, so the checked mark
							// returns to the committed entry.
							parentClass.selectionChanged = false;
							parentClass.updateSelection(parentClass.selectedIndex);
							parentClass.setBottomBarConfig(null);
							break;
						case TIMEZONE:
						{
							// Draws the committed entry, then scrolls the list to it 100 ms later
							// through SelectionRunnable.
							parentClass.updateSelection(parentClass.selectedIndex);
							/**
							 * Selection Runnable
							 */
							parentClass.listView.postDelayed(new SelectionRunnable(parentClass), 100);
							break;
						}

						default:
							break;
					}
			} catch (final Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "mActionHandler", "Exception: " + e.getMessage());
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The "id_camera_data" value must be a GlobalState with a current device. Its MAC (the
		// live view's registry key) selects the request parameters used when applying.
		cameraData = (GlobalState) getValue2("id_camera_data");
		camera = cameraData.currentDevice;
		cameraManager = HandlerRegistry.getInstance().find(camera.mac);

		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		if (buttonConfig == null) { buttonConfig = new FragmentBaseEx.BottomBarConfig(); }
		buttonConfig.type = FragmentBaseEx.BottomBarType.LEFT_RIGHT;
		buttonConfig.leftText = getString(R.string.cancel);
		buttonConfig.rightText = getString(R.string.apply);

		// Runs on first creation, and whenever the fragment has not been paused since creation or
		// the last successful save; otherwise the earlier selection is kept. timezones must
		// already be filled by createAdapter. If no entry's index matches, selectedIndex keeps its
		// old value, which is -1 at first.
		if (!paused || !initialized) {
			final TimezoneUtil.TimezoneEntry currentTimezone = TimezoneUtil.getInstance().currentTimezone;
			for (int i = 0; i < timezones.size(); i++) {
				if (timezones.get(i).index.equals(currentTimezone.index)) {
					selectedIndex = i;
					break;
				}
			}

			initialized = true;
			// The redraw is queued rather than done here, so it runs on the handler's thread after
			// this view is returned.
			handler.sendMessage(handler.obtainMessage(0, EventType.TIMEZONE));
		}

		return rootView;
	}

	@Override
	protected final ListAdapter createAdapter() {
		// The adapter and the items list are built once and kept, and populateItems refills the
		// same list the adapter holds. timezones then points at TimezoneUtil's shared list, so
		// selected flags written here are visible through TimezoneUtil.
		if (adapter == null) {
			timezones = new ArrayList<TimezoneUtil.TimezoneEntry>();
			items = new ArrayList<ControlEvent>();
			adapter = new CameraListAdapter(getActivity(), items);
		}
		adapter.eventListener = new SelectionListener();
		timezones = TimezoneUtil.getInstance().timezones;
		populateItems();

		return adapter;
	}

	private void populateItems() {
		items.clear();

		// When GlobalState.isActive() is true, dividers are removed and rows use control type 5
		// instead of 4.
		final boolean isActive = GlobalState.isActive();
		if(isActive) {
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}

		for (int i = 0; i < timezones.size(); i++) {
			final TimezoneUtil.TimezoneEntry timezone = timezones.get(i);
			final CommonItemData item = new CommonItemData();
			item.title = timezone.name;

			if (timezone.selected) {
				item.rightIconRes = R.drawable.radio_button_selected;
			} else {
				item.rightIconRes = R.drawable.radio_button_unselected;
			}
			final ControlEvent event = new ControlEvent((isActive ? 1 : 0) + 4, item);
			// extra keeps the row's position; row order must match timezones because
			// updateSelection indexes both lists with the same index.
			event.extra = i;
			items.add(event);
		}
	}

	/**
	 * Moves the checked mark. It clears every entry's selected flag and icon, marks
	 * newSelectedIndex if it is not negative, records it as lastSelectedIndex and hands the items
	 * back to the adapter. A repeated index returns early; for example, a call with -1 at start,
	 * while lastSelectedIndex is also -1, changes nothing.
	 */
	private void updateSelection(final int newSelectedIndex) {
		if(newSelectedIndex == lastSelectedIndex) {
			Logger.info(TAG, "updateSelection", "same position, skip this");
			return;
		}
		for (int i = 0; i < timezones.size(); i++) {
			timezones.get(i).selected = false;
			ControlEvent event = items.get(i);
			if (event != null) {
				CommonItemData item = (CommonItemData) event.data;
				if (item != null) {
					item.rightIconRes = R.drawable.radio_button_unselected;
				}
			}
		}
		if(newSelectedIndex >= 0) {
			timezones.get(newSelectedIndex).selected = true;
			ControlEvent event = items.get(newSelectedIndex);
			if (event != null) {
				CommonItemData item = (CommonItemData) event.data;
				if (item != null) {
					item.rightIconRes = R.drawable.radio_button_selected;
				}
			}
		}
		lastSelectedIndex = newSelectedIndex;
		adapter.setItems(items);
	}

	@Override
	protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() { return null; }
	@Override
	protected final void onOkClick() {}

	/**
	 * Cancel asks for confirmation. The first button restores the committed selectedIndex and
	 * leaves only if it was reached through goBack. The second button or the back key just closes
	 * the dialog and clears pendingRefresh.
	 */
	@Override
	protected final void onBottomLeftClick() {
		if(alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
		alertDialog = ((BaseActivity) getActivity()).createPageWithExtra(
				getString(R.string.cancel), getString(R.string.ok), null,
				getString(R.string.resetAlert),
				new CustomDialog.ClickListener() {
					@Override
					public final void onViewClick(final View view) {
						if (((Integer) view.getTag()) == CustomDialog.ID_SECOND){
							pendingRefresh = false;
							alertDialog.dismiss();
						}
						else if (((Integer) view.getTag()) == CustomDialog.ID_FIRST) {
							setBottomBarConfig(null);
							selectionChanged = false;
							updateSelection(selectedIndex);
							alertDialog.dismiss();
							if (pendingRefresh)
								goBack();
						}
					}

					@Override
					public final void onItemClick2(final AdapterView<?> parent, final int position) { }
				});
		alertDialog.show();

		// Returns true for every key, so the dialog consumes all key presses, not only back.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					pendingRefresh = false;
					alertDialog.dismiss();
				}
				return true;
			}
		});
	}

	@Override
	protected final void onBottomRightClick() {
		// Sends the entry currently checked, which is not committed until SAVE_SUCCESS.
		final TimezoneUtil.TimezoneEntry timezone = timezones.get(lastSelectedIndex);
		if (timezone != null) {
			// The wait view's timeout action posts WaitView_Timeout; the handler hides the wait
			// view on SAVE_SUCCESS, SAVE_FAIL and VERIFY_FAIL.
			WaitDialogManager.showWaitViewWithCallback(getActivity(), true, getString(R.string.saving),
					WaitDialogManager.timeoutMillis, new DialogActions.Action() {
						@Override
						public final void run2() {
							handler.sendMessage(handler.obtainMessage(0, EventType.WaitView_Timeout));
						}
					});
			final String timezoneId = timezone.index;
			final String timezoneLocation = timezone.iana;
			final DateTimeController.DateTimeListCallback callback = new DateTimeController.DateTimeListCallback() {
				@Override
				public final void onList(final List<String> value) {
					// A null or empty reply is a failure. Otherwise the first line holding
					// "TZLocation" and "=" is compared with the requested IANA name, and the split
					// limit of 2 keeps any later '=' in the value. A reply with no such line still
					// counts as success but leaves TimezoneUtil's current timezone unchanged.
					if (value == null || value.size() == 0) {
						Logger.info(TAG, "setCameraDatetime", "failed");
						handler.sendMessage(handler.obtainMessage(0, EventType.SAVE_FAIL));
					} else {
                        for(int i = 0; i < value.size(); i++) {
                            String line = value.get(i);
                            if(line.contains("TZLocation") && line.contains("="))
                            {
                                String[] cmd = line.split("=", 2);
                                if(!timezone.iana.equals(cmd[1]))
                                {
                                    handler.sendMessage(handler.obtainMessage(0, EventType.VERIFY_FAIL));
                                    return;
                                }
                                else
                                {
                                    // Records the verified timezone so later views select it.
                                    TimezoneUtil.getInstance().currentTimezone = timezone;
                                    break;
                                }
                            }
                        }
						handler.sendMessage(handler.obtainMessage(0, EventType.SAVE_SUCCESS));
					}
				}
			};
			// DateTimeController is shared, so its connection settings must be set before every
			// call.
			DateTimeController.getInstance().setConfig(cameraManager.requestConfig);
			DateTimeController.getInstance().setDateTime(timezoneId, timezoneLocation, callback);
		}
	}

	@Override
	protected final BaseFragment.ActionBarConfig getActionBarConfig() {
		final BaseFragment.ActionBarConfig config = new BaseFragment.ActionBarConfig();
		config.backgroundColor = GlobalState.getSelectedIndex();
		config.titleColor = GlobalState.getAccentColor();
		config.title = getString(R.string.timezone);

		return config;
	}

	@Override
	protected final void onLeftClick() { }
	@Override
	protected final void onRightClick() { }

	/**
	 * A tap checks the row and flags it as changed when it differs from the committed index. It
	 * then applies the row at once, without waiting for Apply.
	 */
	private final class SelectionListener implements ControlEventListener {
		@Override
		public final void onControlEvent(final ControlEvent.EventType event, final int position, final Object data) {
			updateSelection(position);
			selectionChanged = false;
			if(position != selectedIndex) {
				selectionChanged = true;
			}
			// Apply the new timezone right away.
			onBottomRightClick();
		}
	}

	@Override
	public final void goBack() {
		// Marks the exit request so that confirming the cancel dialog completes the exit.
		pendingRefresh = true;
		if (selectionChanged) {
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
	public final void onDestroy() {
		// Closes any alert still showing so it does not outlive the fragment.
		if(alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();

		super.onDestroy();
	}
}
