/*
 * Shows camera-category devices as items on a rotating circle and opens a live view for the one
 * tapped. onBubbleReady wires the views, registers with the API helper and device manager, seeds
 * visibleDevices from the stored list, then requests the device list (1007). onEvent answers that
 * with a detail request (1008), refilters the details into visibleDevices, resizes the circle and
 * asks for battery status. Battery answers arrive in onDeviceResponse and are cached in
 * batteryStatuses. startHideAnimation recomputes firmware-upgrade progress in the registry and
 * refreshes upgradingDevices, which isUpgrading uses to badge and block items; the selecting flag
 * and listener removal guard the live-view hand-off, which onResult undoes.
 */
package com.solsalix.unify.fragment.playback;

import android.app.Fragment;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.SignUtil;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.profile.UpgradingDevice;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.receiver.ForwardingReceiver;
import com.solsalix.unify.receiver.IntentHandler;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

public final class BubbleViewFragment extends BaseBubbleFragment implements
		View.OnClickListener, EventListener2, BaseFragment.FragmentCallback,
		DeviceManager.DeviceListener {
	/** The circle layout. */
	CircleLayout circleLayout6;
	/** The main view. */
	private View rootView6;
	/**
	 * Kept INVISIBLE from setup until markAnimationFinished shows it.
	 */
	private LinearLayout deviceInfoLayout;
	private TextView deviceNameText;
	private TextView shortNameText;
	private TextView offlineInfoText;
	/**
	 * Firmware panel, hidden at setup and whenever the selection is out of range or disabled.
	 */
	private LinearLayout fwLayout;
	private ProgressBar fwProgressBar;
	private TextView fwProgressText;
	/**
	 * Created once, registered in onBubbleReady when upgradingDevices exists, unregistered in
	 * onDestroy.
	 */
	ForwardingReceiver fwUpgradeReceiver;
	private LinearLayout batteryLayout;
	private TextView batteryText;
	private LinearLayout playbackLayout;
	/** The store. */
	private ActivityHost container;
	/** The open API controller. */
	private OpenApiHelper openApiCtrl;
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private String logTag = "ViewFragmentBubble";
	/**
	 * Devices shown in the circle; only devices of the camera category are
	 * kept.
	 */
	private ArrayList<SyncRequest> visibleDevices;
	/** list of device */
	ArrayList<DeviceEntry2> devices;
	/** The devices. */
	ArrayList<SyncRequest> deviceInfos;

	/**
	 * Last item handed to onItemSelected.
	 */
	private View bubbleView2 = null;
	/**
	 * True while a click on an item is being handled.
	 */
	boolean selecting = false;
	/**
	 * Taken from the store under "devmgr"; this fragment's listener is removed while paused and
	 * while the live view is open.
	 */
	DeviceManager deviceManager;
	SyncRequest selectedDevice;
	/**
	 * Read back from the store key "id_upfw_devs" at the end of startHideAnimation; stays null
	 * when nothing is stored there.
	 */
	ArrayList<UpgradingDevice> upgradingDevices;

	/**
	 * Maps the tag of a device response to the raw battery value from get_status; getBatteryValue
	 * reads entries back as Double.
	 */
	HashMap<String, Object> batteryStatuses = new HashMap<>();

	/**
	 * setup the View Fragment layout.
	 * 
	 * @param inflater
	 *            the inflater
	 * @param container
	 *            the container
	 * @param savedInstanceState
	 *            the saved instance state
	 * @return the view
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The base class builds the view here; onBubbleReady later replaces rootView6 with the
		// view it is given.
		this.rootView6 = super.onCreateView(inflater, container,
				savedInstanceState);
		return this.rootView6;
	}

	@Override
	protected final void onBubbleReady(final View inflater) {
		super.onBubbleReady(inflater);

		this.rootView6 = inflater;

		this.circleLayout6 = (CircleLayout) this.rootView6
				.findViewById(R.id.main_circle_layout);
		circleLayout6.setCircleBackgroundResource(R.drawable.panel_view);

		this.deviceInfoLayout = (LinearLayout) this.rootView6
				.findViewById(R.id.view_deviceInfo_layout);
		this.deviceNameText = (TextView) this.rootView6
				.findViewById(R.id.view_device_name_txtV);
		this.shortNameText = (TextView) this.rootView6
				.findViewById(R.id.view_device_shortName_txtV);
		this.offlineInfoText = (TextView) this.rootView6
				.findViewById(R.id.view_offline_info_txtV);

		this.fwLayout = (LinearLayout) this.rootView6
				.findViewById(R.id.view_fw_layout);
		this.fwProgressBar = (ProgressBar) this.rootView6
				.findViewById(R.id.view_fw_progressBar);
		this.fwProgressText = (TextView) this.rootView6
				.findViewById(R.id.view_fw_progress_txtV);

		this.batteryLayout = (LinearLayout) this.rootView6
				.findViewById(R.id.layoutBatteryStatus);
		this.batteryText = (TextView) this.rootView6
				.findViewById(R.id.view_device_BatteryStatus_txtV);

		this.playbackLayout = (LinearLayout) this.rootView6
				.findViewById(R.id.layoutPlayback);
		// Assigned to the base class field so the base class can animate this view.
		super.bubbleView = this.rootView6
				.findViewById(R.id.bubble_animation_view);

		// Hands the circle to the base class, which then drives onItemSelected, onItemIndexChanged
		// and onItemClick.
		attachCircleLayout(circleLayout6);

		// INVISIBLE rather than GONE, so the panel keeps its space in the layout until the
		// animation ends.
		this.deviceInfoLayout.setVisibility(View.INVISIBLE);
		this.fwLayout.setVisibility(View.GONE);

		// The store holds shared values keyed by strings; "OpenApiCtrl", "devmgr" and
		// "DeviceInfoFragment" are used here without null checks, so each must already be stored.
		this.container = (ActivityHost) getStore();
		this.openApiCtrl = (OpenApiHelper) this.container
				.getValue("OpenApiCtrl");

		this.openApiCtrl.addListener(this);
		startHideAnimation();

        // upgradingDevices is assigned by startHideAnimation just above, so that call must stay
        // before this check. The receiver is registered whenever the list exists, so an upgrade
        // begun later (from the live view) clears its badge when done.
        if(upgradingDevices != null) {
            // The action is also compared case-insensitively inside the handler.
            IntentFilter fwUpgradeFilter = new IntentFilter("com.solsalix.unify.action.FW_UPGRADE_DONE");
            if (this.fwUpgradeReceiver == null) {
                this.fwUpgradeReceiver = new ForwardingReceiver(
                        new IntentHandler() {
                            @Override
                            public void handleIntent(Intent intent) {
                                if (intent.getAction().equalsIgnoreCase(
                                        "com.solsalix.unify.action.FW_UPGRADE_DONE")) {
                                    // Recomputes upgrade state and redraws the circle so finished
                                    // devices lose their badge.
                                    BubbleViewFragment.this.startHideAnimation();
                                    BubbleViewFragment.this.circleLayout6
                                            .refreshItems();
                                }
                            }
                        });
            }
            // Local broadcasts only; the matching unregister is in onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.fwUpgradeReceiver, fwUpgradeFilter);
        }

		// Replaced later by the filtered list that onEvent builds for request 1007.
		this.devices = (ArrayList<DeviceEntry2>) this.container
				.getValue("DeviceList");

		@SuppressWarnings("unchecked")
		ArrayList<SyncRequest> list = (ArrayList<SyncRequest>) this.container
				.getValue("DeviceInfoFragment");

		deviceManager = (DeviceManager) container
				.getValue("devmgr");
		deviceManager.addListener(this);

		// Only camera-category devices (and NVRs, whose cameras the live view plays) are shown. onEvent applies the same filter to fresh data,
		// so keep both in step. The stored list must be present here.
		visibleDevices = new ArrayList<SyncRequest>();
		this.visibleDevices.clear();
		for (SyncRequest device : list) {
			if (DialogHelper.getCategory(device.userName) == AppConstants.CategoryKind.CAMERA || DialogHelper.getCategory(device.userName) == AppConstants.CategoryKind.MULTI_CHANNEL) {
				this.visibleDevices.add(device);
			}
		}

		// Shown with an empty message while the 1007 and 1008 requests run.
		showProgress("");

		// Starts the two-step chain; onEvent matches the answer by comparing errorCode with 1007.
		openApiCtrl.getDeviceList(Integer.valueOf(1007));// id_getDeviceList
	}

	@Override
	public final void onPause() {
		// Both listeners are removed so no callbacks reach this fragment while it is paused;
		// onResume adds them back.
		super.onPause();
		if (this.openApiCtrl != null) {
			this.openApiCtrl.removeListener(this);
		}
		if (deviceManager != null) {
			deviceManager.removeListener(this);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (this.openApiCtrl != null) {
			this.openApiCtrl.addListener(this);
		}
		if (deviceManager != null) {
			deviceManager.addListener(this);
		}
	}

	/**
	 * Clears stale upgrades, then checks every stored upgrading device with a non-zero FW_STATUS.
	 * For each one it derives a progress percentage on a 15-minute scale from FW_COUNTER and the
	 * time since FW_UPGRADE_TIME, writes the counter back and dispatches the device. It finally
	 * reloads upgradingDevices from the store.
	 */
	final void startHideAnimation() {

		DeviceHelper.clearStaleUpgrades(getStore());

		ActivityHost store = getStore();

		if (MpnrspManager.getRegistry() != null) {
			@SuppressWarnings("unchecked")
			List<UpgradingDevice> upfwDevices = (List<UpgradingDevice>) store
					.getValue("id_upfw_devs");

			if (upfwDevices != null) {

				for (int i = 0; i < upfwDevices.size(); i++) {
					upfwDevices.get(i);
					// The decimal device id is the registry key under which FW_STATUS, FW_COUNTER
					// and FW_UPGRADE_TIME are read and written.
					String devBasePath = String.format("%d",
							upfwDevices.get(i).deviceId);

					String fw_status = MpnrspManager.getRegistry().getValue(
							"FW_STATUS", devBasePath);

					int fw_counter = SignUtil.toInt(MpnrspManager.getRegistry()
							.getValue("FW_COUNTER", devBasePath));

					// The counter is read as minutes out of 15: a counter of 6 gives 6/15*100 =
					// 40, and 15 gives 100.
					int FW_percentage = (int) (fw_counter / 15f * 100);

					// A missing status or "0" means no upgrade is running, so the progress is left
					// as it is.
					if (fw_status == null || fw_status.equals("0")) {

					} else {

						String value = MpnrspManager.getRegistry().getValue(
								"FW_UPGRADE_TIME",
								String.format("%d",
										upfwDevices.get(i).deviceId));

						// A missing time becomes an empty string so that the isEmpty test below
						// can run.
						value = value == null ? "" : value;
						long fw_upgrade_time = SignUtil.toLong(value);

						if (!value.isEmpty() || fw_upgrade_time > 0) {

							// Seconds since the epoch, so FW_UPGRADE_TIME is compared as seconds.
							long cur_time = System.currentTimeMillis() / 1000;

							long diff_time = cur_time - fw_upgrade_time;

							// More than 15 whole minutes have passed: 960 s gives 16 > 15. The
							// upgrade is treated as over, its status is reset and its progress set
							// to 0, with no dispatch.
							if (diff_time / 60 > 15) {

								DeviceHelper
										.resetFirmwareStatus(upfwDevices.get(i).deviceId);
								upfwDevices.get(i).progress = 0;

								DeviceHelper
										.resetFirmwareStatus(upfwDevices.get(i).deviceId);

							} else if (fw_counter <= (int) diff_time / 60) {
								// Elapsed minutes are at least the counter, so elapsed time wins:
								// 600 s gives 10 minutes, so progress is 10/15*100 = 66 and
								// FW_COUNTER is advanced to 10.
								int Percentage = (int) (diff_time / 60 / 15f * 100);
								MpnrspManager
										.getRegistry()
										.setValue("FW_COUNTER",
												String.format(
														"%d",
														upfwDevices.get(i).deviceId),
												String.valueOf(diff_time / 60));
								upfwDevices.get(i).progress = Percentage;
								dispatchResult(upfwDevices.get(i));
							} else {
								// The counter is ahead of elapsed time, so it is written back
								// unchanged and its own percentage is used.
								MpnrspManager
										.getRegistry()
										.setValue("FW_COUNTER",
												String.format(
														"%d",
														upfwDevices.get(i).deviceId),
												String.valueOf(fw_counter));
								upfwDevices.get(i).progress = FW_percentage;
								dispatchResult(upfwDevices.get(i));
							}

						} else {
							// set temporary progress value
							upfwDevices.get(i).progress = FW_percentage;
							// No start time is known, so progress comes from the counter alone.
							dispatchResult(upfwDevices.get(i));
						}

					}

				}

				// Written back so the store holds the updated progress values.
				store.putValue("id_upfw_devs", upfwDevices);
			}

		}

		upgradingDevices = (ArrayList<UpgradingDevice>) getValue2("id_upfw_devs");
	}

	private void requestBatteryStatus() {

		// Every visible entry is considered. Only enabled
		// devices whose first group lists policy 16 are asked for status 16.
		for (int index = 0; index < this.visibleDevices.size(); index++) {
			// nickName comes from looking up the device's userId in devices, and the status
			// request is sent through the session for that name. The answers arrive in
			// onDeviceResponse.
			SyncRequest device = this.visibleDevices.get(index);
			if (!device.enabled) {// disabled devices are not queried
			} else {
				String nickName = DeviceHelper.findValueByKey(devices,
						device.userId);

				DeviceSession session = deviceManager.getDevice(nickName,
						device.description);

				List<Group> groups = device.groups;

				if (groups.size() != 0) {
					Group group = groups.get(0);
					for (Integer policy : group.policyIds) {
						if (policy == 16) {
							session.getStatus(nickName, 0, 16);
						}
					}
				}
			}

		}
	}

	/**
	 * Override hideBubble to change the currently hilighted index to main
	 * circle view.
	 */
	@Override
	protected final void hideBubble() {
		// Highlights the third item when there are more than two devices, the second when there
		// are two, and otherwise the first; with five devices, index 2 is current.
		super.hideBubble();

		if (this.visibleDevices != null) {
			if (this.visibleDevices.size() > 2) {
				this.circleLayout6.setCurrentItem(2);
			} else if (this.visibleDevices.size() > 1) {
				this.circleLayout6.setCurrentItem(1);
			} else {
				this.circleLayout6.setCurrentItem(0);
			}
		}
	}

	/**
	 * Override markAnimationFinished. Makes the device info panel visible.
	 */
	@Override
	protected final void markAnimationFinished() {
		super.markAnimationFinished();
		// The info panel hidden in onBubbleReady becomes visible here.
		this.deviceInfoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onItemClick(final CircleView v) {
		// A second tap while a selection is in progress is ignored; every early exit clears the
		// flag, and onResult clears it when the live view reports back.
		if (!this.selecting) {
			int index = v.getIndex();

			this.selecting = true;

			// Removed so API responses during the hand-off don't reach this fragment; every path
			// that aborts adds it back.
			openApiCtrl.removeListener(this);
			putValue("CONTROL_SELECT_DEVICE", null);

			SyncRequest deviceInfo = null;
			if (this.visibleDevices.size() > index) {
				deviceInfo = this.visibleDevices.get(index);
			}

			// An out-of-range index or a device that is still upgrading opens no live view.
			if (deviceInfo == null || isUpgrading(deviceInfo)) {
				selecting = false;
				openApiCtrl.addListener(this);
				return;
			}

			GlobalState model = DeviceHelper.createDeviceDetail(getActivity(),
					getStore(), deviceInfo);

			// No detail model or a disabled device also aborts.
			if (model == null || (deviceInfo.enabled == false)) {
				selecting = false;
				openApiCtrl.addListener(this);
			}

			else {

				if (deviceManager != null) {
					deviceManager.removeListener(this);
				}

				String dir = DeviceUtils.getSavePath(getActivity());

				GlobalState.setSavePath(dir);

				dir = DeviceUtils.getSavePath(getResources());

                GlobalState.setSavePath(dir);

				// The live view reuses this fragment's API helper through model.connection, and
				// the model is also stored under "id_camera_data".
				model.connection = this.openApiCtrl;
				putValue("id_camera_data", model);
				String fragmentName = "CamLiveview";
				BaseFragment fragment = new CamLiveViewFragment(model);
				// Lets onResult hear when the live view ends.
				fragment.callback = this;
				addFragment(fragment, fragmentName);

			}

		}
	}

	@Override
	protected final void onItemSelected(final CircleView v, final String prevTag) {
		this.bubbleView2 = v;

		SyncRequest deviceInfo = null;
		int index = v.getIndex();

		String view_device_shortName_txtV = "";
		String view_device_name_txtV = "";
		// Both panels start hidden on every selection; only the battery panel can be shown again
		// below.
		this.batteryLayout.setVisibility(View.GONE);
		this.playbackLayout.setVisibility(View.GONE);

		if ((index >= 0) && (this.visibleDevices.size() > index)) {
			deviceInfo = this.visibleDevices.get(index);
			this.selectedDevice = deviceInfo;

			if (deviceInfo == null) {
				this.shortNameText.setGravity(Gravity.CENTER);
				// A null entry shows the centred "list" label instead of a device name.
				view_device_shortName_txtV = getString(R.string.list);
			} else {
				this.shortNameText.setGravity(Gravity.LEFT);
				view_device_name_txtV = deviceInfo.userName;
				view_device_shortName_txtV = deviceInfo.nickname;

				if (deviceInfo.groups.size() != 0) {
					// Battery is shown only when the first group lists policy 16 and a value is
					// cached: a cached 87.0 shows "87.0%".
					if (deviceInfo.groups.get(0).policyIds.contains(16)
							&& !getBatteryValue(deviceInfo.userId).equals("")) {
						this.batteryText.setText(getBatteryValue(deviceInfo.userId) + "%");
						this.batteryLayout.setVisibility(View.VISIBLE);
					}
				}

				if (deviceInfo.enabled == false) {
					this.fwLayout.setVisibility(View.GONE);
					this.deviceNameText.setVisibility(View.VISIBLE);
				}
			}

		} else {
			// An out-of-range index leaves both name fields empty.
			this.fwLayout.setVisibility(View.GONE);
		}

		this.deviceNameText.setText(view_device_name_txtV);
		this.shortNameText.setText(view_device_shortName_txtV);
		this.offlineInfoText.setText("");
	}

	@Override
	public final void onItemIndexChanged(final CircleView v,
			final String prevTag, final int prevIndex, final int index) {
		// Size bounds passed to loadItemImage for device pictures.
		int maxW = this.circleLayout6.getCircleViewMaxWidth();
		int maxH = this.circleLayout6.getCircleViewMaxHeight();

		SyncRequest deviceInfo = null;
		if ((index >= 0) && (this.visibleDevices.size() > index)) {
			// Only items that map to a device can move; others are fixed.
			v.setCanMove(true);
			deviceInfo = this.visibleDevices.get(index);
			if (deviceInfo == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.view_all);
				// The view-all image is drawn at a third of its size, so 300x300 becomes 100x100.
				v.setImageWithSize(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3);
			} else {
				// The device's photo_index property picks the image, passed along with an icon
				// resource chosen by userName.
				String photoIndex = DeviceUtils.getDeviceProperty(deviceInfo,
						"photo_index");

				super.loadItemImage(v, photoIndex, maxW, maxH,
						DeviceUtils.getDeviceIconRes(deviceInfo.userName));
			}
		} else {
			deviceInfo = null;

			v.setCanMove(false);
		}

		// When the activity is gone, no badge is set. Otherwise offline takes priority over
		// upgrading, and any other device gets no badge.
		if (v != null) {
			if (getActivity() == null) {

			} else {
				Bitmap eventBitmap = null;
				if (deviceInfo == null) {
					v.setEventBitmap(null);
					eventBitmap = null;
				} else if (deviceInfo.enabled.booleanValue() == false) {
					eventBitmap = BitmapFactory.decodeResource(
							this.getResources(),
							R.drawable.control_index_offline);
				} else if (isUpgrading(deviceInfo)) {

					eventBitmap = BitmapFactory
							.decodeResource(this.getResources(),
									R.drawable.control_index_fw_upgrade);

				} else {
					eventBitmap = null;
				}
				v.setEventBitmap(eventBitmap);
			}
		}
	}

	/**
	 * Matches the decimal text of each deviceId against userId: id 42 matches "42" but not "042".
	 */
	private boolean isUpgrading(SyncRequest deviceInfo) {
		boolean ret = false;

		if (upgradingDevices != null) {
			for (int i = 0; i < upgradingDevices.size(); i++) {
				UpgradingDevice upgradingDevice = upgradingDevices.get(i);
				if (String.valueOf(upgradingDevice.deviceId).equals(
						deviceInfo.userId)) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	@Override
	public final void onDestroy() {
		// Unregistered before super.onDestroy, while getActivity is still used for the manager.
		if (this.fwUpgradeReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.fwUpgradeReceiver);

		}
		super.onDestroy();
		if (this.openApiCtrl != null) {
			this.openApiCtrl.removeListener(this);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected final int getLayoutId() {
		// Layout the base class inflates.
		return R.layout.fragment_view;
	}

	@Override
	protected final BaseFragment.ActionBarConfig getActionBarConfig() {
		// No action bar configuration is supplied.
		return null;
	}

	@Override
	protected final void onLeftClick() {
	}

	@Override
	protected final void onRightClick() {
	}

	@Override
	public final void onClick(final View v) {
	}

	@Override
	public final void onResult(final Fragment fragment, final Object o) {
		try {
			// selecting is cleared for every result, so taps work again after the live view
			// reports back.
			this.selecting = false;
			if (o != null && o instanceof String) {
				String result = (String) o;
				if (result.equals("FragmentDestroy")) {
					if (this.openApiCtrl != null) {
						this.openApiCtrl.addListener(this);
					}
					if (deviceManager != null) {
						deviceManager.addListener(this);
					}

					// The tag matches the name given in addFragment. An upgrade may have started
					// in the live view, so upgrade state is recomputed and the circle redrawn.
					if (fragment.getTag().equals("CamLiveview")) {
						startHideAnimation();
						this.circleLayout6.refreshItems();
					}

				} else if (result.equals("goBack")) {
					// On goBack the API listener is removed again.
					if (this.openApiCtrl != null) {
						this.openApiCtrl.removeListener(this);
						}
				}
			}
		} catch (Exception ex) {
			// Any failure here is printed and not rethrown.
			ex.printStackTrace();
		}
	}

	@Override
	public final void onEvent(final int requestId, final Object o) {

		// The request id is carried in errorCode, and code 200 marks success.
		ApiResponse rsp = (ApiResponse) o;

		if (rsp.errorCode.intValue() == 1007) { // id_getDeviceList
			if (rsp.code.intValue() == 200) {
				this.devices = (ArrayList<DeviceEntry2>) rsp.data;
				// The response list is left whole: every page listening for 1007 gets the same list.
				ArrayList<DeviceEntry2> removeObjects = DeviceHelper.filterSupportedDevices(this.devices);

				this.devices = removeObjects;

				// Stored so later pages and the next onBubbleReady see the filtered list.
				container.putValue("DeviceList", this.devices);

				List<Contact> contacts = new ArrayList<Contact>();

				Logger.info(logTag, "onOpenApiRcv", "filter device count="
						+ this.devices.size());
				Logger.info(logTag, "onOpenApiRcv", "filter list:");
				for (DeviceEntry2 device : this.devices) {
					Contact contact = new Contact();
					// Contact fields carry device identifiers here: the MAC address, model and
					// solsalix number are what the 1008 request looks up.
					contact.email = device.mac;
					contact.phone = device.model;
					contact.name = device.solsalixNo;
					contacts.add(contact);

					Logger.info(logTag, "onOpenApiRcv", "device_model="
							+ device.model + " device_name=" + device.deviceName
							+ " mac=" + device.mac + " mydlinkno="
							+ device.solsalixNo);
				}

				// One detail request for all devices: one contact per filtered device.
				this.openApiCtrl.getDeviceInfo(contacts, Integer.valueOf(1008)); // id_getDeviceInfo
			} else {
				Logger.debug(logTag, "onOpenApiRcv",
						"cme=id_getDeviceList, errcode=" + rsp.code);
			}
		} else if (rsp.errorCode.intValue() == 1008) { // id_getDeviceInfo
			if (rsp.code.intValue() == 200) {

				DeviceUtils.cacheDeviceInfo(rsp.data);

				// The raw detail list is stored under the key that onBubbleReady seeds from.
				this.deviceInfos = (ArrayList<SyncRequest>) rsp.data;

				this.container
						.putValue("DeviceInfoFragment", rsp.data);

				// Rebuilt from scratch, so devices dropped from the response leave the circle.
				this.visibleDevices.clear();
				for (SyncRequest device : deviceInfos) {
					if (DialogHelper.getCategory(device.userName) == AppConstants.CategoryKind.CAMERA || DialogHelper.getCategory(device.userName) == AppConstants.CategoryKind.MULTI_CHANNEL) {
						this.visibleDevices.add(device);
					}
				}

				this.circleLayout6.setMinIndex(0);
				// With no visible devices the maximum index becomes -1.
				this.circleLayout6.setMaxIndex(this.visibleDevices.size() - 1);

				// Battery values arrive later in onDeviceResponse and show at the next selection.
				requestBatteryStatus();

				refreshCircle();
			} else {
				Logger.debug(logTag, "onOpenApiRcv",
						"cme=id_getDeviceInfo, errcode=" + rsp.code);
			}
		}
	}

	/**
	 * Returns "" for an empty or null id, a device with no name, or no cached value. Otherwise it
	 * returns the cached Double as text: a cached 87 gives "87.0".
	 */
	private String getBatteryValue(String deviceID) {
		String batteryValue = "";

		if (deviceID != null && !deviceID.equals("")) {
			String nickName = DeviceHelper.findValueByKey(devices,
					deviceID);
			if (nickName.equals("") || nickName == null) {
				batteryValue = "";
			} else {

				if (batteryStatuses.get(nickName) == null) {
					batteryValue = "";
				} else {
					Double tmpDoubleBattery = (Double) batteryStatuses
							.get(nickName);
					batteryValue = String.valueOf(tmpDoubleBattery.doubleValue());

				}
			}
		} else {
			batteryValue = "";
		}

		return batteryValue;
	}

	@Override
	public final void onDeviceResponse(DeviceSession device, String prevTag,
			DeviceSession.EventType type, Object data, boolean success) {

		// prevTag identifies the device this response belongs to.
		String logMessage = "Dev id = " + prevTag + ", Type = " + type.name();
		Logger.info(logTag, "onDevRsp", logMessage);

		if (type == DeviceSession.EventType.TYPE_DATA_RSP) {
			HashMap<String, Object> rsp = null;
			if (data instanceof HashMap) {
				rsp = (HashMap<String, Object>) data;
			}
			if (rsp != null) {
				// A missing code or 0 counts as success, and a present code must be an Integer.
				if ((rsp.get("code") == null) || (((Integer) rsp.get("code")).intValue() == 0)) {
					String command = (String) rsp.get("command");
					HashMap<String, Object> status = (HashMap<String, Object>) rsp.get("status");
					if ((status != null) && (status.get("metadata") != null)) {
						ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) status.get("metadata");

						// Only the first metadata entry is read.
						HashMap<String, Object> value = (HashMap<String, Object>) array.get(0);

						if (command.compareToIgnoreCase("get_setting") == 0) {
							Logger.info(logTag, "onDevRsp.get_setting rsp=",
									rsp.toString());
						} else if (command.compareToIgnoreCase("set_setting") == 0) {
							Logger.info(logTag, "onDevRsp.set_setting rsp=",
									rsp.toString());
						} else if (command.compareToIgnoreCase("get_status") == 0) {
							Logger.info(logTag, "onDevRsp.get_status rsp=",
									rsp.toString());
							Logger.info(logTag, "testBattery",
									String.valueOf(value.get("value")));

							// Only get_status answers are cached, as the raw value under the
							// response tag; get_setting and set_setting are only logged.
							batteryStatuses.put(prevTag, value.get("value"));

						}
					}
				} else {
					// A failed response is only logged and changes nothing.
					Logger.debug(logTag, "onDevRsp", "command = "
							+ rsp.get("command") + ", code = " + rsp.get("code"));
				}

			}
		}
	}

}
