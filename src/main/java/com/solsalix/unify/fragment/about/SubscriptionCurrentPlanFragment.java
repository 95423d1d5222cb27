/*
 * Shows the user's current cloud storage subscription: plan details, expiry, storage usage and
 * which devices are activated under it. onCreateView binds the views and then calls loadData,
 * which registers the fragment with the OpenApiHelper and starts a chain of requests whose replies
 * arrive in onEvent. Each reply either starts the next request or posts message 1001 (plan) or
 * 1002 (usage) to uiHandler, which fills the views. The plan field is shared by the handler, the
 * device list builder and the click handlers. Clicks open child screens and detach the listener;
 * onResult reattaches it and may query the subscription again.
 */
package com.solsalix.unify.fragment.about;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.scene.model.Profile;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.scene.model.UsageInfo;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.fragment.adapter.ActivateDeviceAdapter;
import com.solsalix.unify.fragment.adapter.DeviceItem;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * API replies arrive through EventListener2.onEvent, and child screens report back through
 * FragmentCallback.onResult.
 */
public final class SubscriptionCurrentPlanFragment extends ViewReadyFragment implements EventListener2, BaseFragment.FragmentCallback {
	final String tag = "SubscriptionCurrentPlan";
	/**
	 * These are 1001 and 1002 in decimal, the what values passed to obtainMessage in onEvent and
	 * loadData, so uiHandler's switch matches them.
	 */
	private final int MSG_LOAD_PLAN = 0x03E9;
	private final int MSG_LOAD_USAGE = 0x03EA;
	private View rootView;
	private RelativeLayout expiredLayout;
	OpenApiHelper apiController;
	private Button renewButton;
	private RelativeLayout planInfoLayout;
	private TextView activateDeviceTitle;
	private TextView planContent1Text;
	private TextView planContent2Text;
	private TextView expiredText;
	private TextView benefitsText;
	private TextView totalSizeText;
	private TextView usedText;
	private ProgressBar totalUsedBar;
	private ListView deviceListView;
	private ImageView planImage;
	private ImageView settingButton;
	/**
	 * Public so a caller can set the plan before the view is created; when it is set, loadData
	 * skips the token, product and subscription requests and goes straight to showing the plan and
	 * checking usage.
	 */
	public EventRecord2 plan;
	/**
	 * Copy of the stored device list, filled in loadData; buildActiveDeviceList does nothing while
	 * it is null.
	 */
	private ArrayList<SyncRequest> devices;
	private ActivityHost serviceLocator;
	/**
	 * The adapter is given this same list instance, so buildActiveDeviceList clears and refills it
	 * in place rather than replacing it.
	 */
	private List<DeviceItem> selectedDevices;
	private ActivateDeviceAdapter photoAdapter;
	/**
	 * When true, onResult does not query the subscription again after a child screen closes.
	 */
	public boolean subscriptionChecked;
	BaseFragment.ActionBarConfig actionBarConfig;

	public SubscriptionCurrentPlanFragment() {
		this.selectedDevices = new ArrayList();
		this.subscriptionChecked = false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_subscription_current_plan;
	}

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		// One config object is created lazily and reused, and its colors and title are refreshed
		// on every call.
		if (this.actionBarConfig == null) {
			this.actionBarConfig = new BaseFragment.ActionBarConfig();
		}
		this.actionBarConfig.titleColor = this.getResources().getColor(
				R.color.actionbar_text_color);
		this.actionBarConfig.backgroundColor = DeviceUtils.getActionBarColor(this
				.getResources());
		this.actionBarConfig.title = this
				.getString(R.string.item_cloud_storage);
		return this.actionBarConfig;
	}

	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected void onLeftClick() {
	}

	@Override
	protected void onRightClick() {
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
	public void onEvent(final int what, final Object msg) {
		OpenApiUtils.ApiResponse apiResponse;
		List list;

		// msg is cast without a check; errorCode carries the request id passed with the call, and
		// code is the status, where 200 means success.
		apiResponse = (OpenApiUtils.ApiResponse) msg;

		// Request ids chain together: 1023 (token) leads to 1306 (products), then 1306 or 1605
		// (subscription) leads to 1611 (usage). Error codes are logged and fall through to
		// dismissProgress; unknown ids return without hiding it.
		if (apiResponse.errorCode == 1023) {
			if (apiResponse.code == 200) {
				this.apiController.getProductsList(Integer.valueOf(1306));
				return;
			}
			Logger.error(this.tag, "id_getApiToken", "error = "
					+ apiResponse.code);
		} else {
			if (apiResponse.errorCode == 1306) {
				if (apiResponse.code != 200) {
					Logger.error(this.tag, "id_getProductsList",
							"error = " + apiResponse.code);
				} else if (this.plan == null) {
					this.apiController.querySubscription(true, Integer.valueOf(1605));
					return;
				} else {
					this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1001,
							this.plan));
					this.apiController.checkUsage(this.plan.label,
							Integer.valueOf(1611));
					return;
				}
			} else {
				if (apiResponse.errorCode == 1605) {
					if (apiResponse.code != 200) {
						Logger.error(this.tag, "id_querySubscription_g2",
								"error = " + apiResponse.code);
					} else {
						// Only the first subscription record becomes the plan; null or empty data
						// ends the chain with the progress hidden and nothing shown.
						if (apiResponse.data != null && (list = (List) apiResponse.data).size() > 0) {
							this.plan = (EventRecord2) list.get(0);
							this.uiHandler.sendMessage(this.uiHandler
									.obtainMessage(1001, this.plan));
							this.apiController.checkUsage(this.plan.label,
									Integer.valueOf(1611));
							return;
						}
						dismissProgress();
						return;
					}
				} else if (apiResponse.errorCode == 1611) {
					if (apiResponse.code == 200) {
						list = (List) apiResponse.data;
						// Only the first usage entry is shown; an empty list still ends in
						// dismissProgress.
						if (list.size() > 0) {
							this.uiHandler.sendMessage(this.uiHandler
									.obtainMessage(1002, list.get(0)));

							Logger.debug(this.tag, "id_checkUsage", "get data");
						}
					} else {
						Logger.error(this.tag, "id_checkUsage", "error = "
								+ apiResponse.code);
					}
				} else {
					return;
				}
			}
		}
		this.dismissProgress();
		return;
	}

	/**
	 * Rebuilds selectedDevices from devices. Only devices whose codes include 1000 are considered,
	 * and of those only ones whose userId matches a plan tag, ignoring case, are kept. For
	 * example, devices "A" and "B" that both carry code 1000, with tags ["a"], yield just A. plan
	 * itself must be non-null.
	 */
	private void buildActiveDeviceList() {
		if (this.devices != null && this.plan.tags != null) {
			PhotoManager photoManager;
			photoManager = (PhotoManager) this.serviceLocator.getObject("id_photo_manger");
			// Cleared first so that repeated plan messages do not add the same devices twice.
			this.selectedDevices.clear();
			for (SyncRequest info : this.devices) {
				int temp = info.codes.contains(1000) ? 1 : 0;
				if (temp != 0) {

					final DeviceItem activeDevice = new DeviceItem();
					activeDevice.id = info.userId;
					activeDevice.name = info.nickname;
					// The icon is assigned only inside the callback; if the fetch fails, a rounded
					// default icon chosen by userName is used instead.
					photoManager.fetchBitmap(DeviceUtils.getDeviceProperty(info, "photo_index"),
							new PhotoManager.BitmapCallback() {
								@Override
								public void onLoaded(final Bitmap bitmap,
										final String guid) {
									activeDevice.icon = bitmap;
								}

								@Override
								public void onFailed(final String guid) {
									activeDevice.icon = BitmapFileUtils
											.makeRoundBitmap(BitmapFactory
													.decodeResource(
															SubscriptionCurrentPlanFragment.this
																	.getResources(),
															DeviceUtils.getDeviceIconRes(info.userName)));
								}
							});
					// Stops at the first matching tag, since one match is enough to mark the
					// device selected.
					for (String tag : this.plan.tags) {
						if (tag.equalsIgnoreCase(info.userId)) {
							activeDevice.selected = true;
							break;
						}
					}
					if (activeDevice.selected) {
						this.selectedDevices.add(activeDevice);
					}
				}
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.handler = new Handler();
		// Any exception here is printed and swallowed, so views bound after a failing lookup stay
		// null and loadData does not run; rootView is still returned.
		try {
			this.expiredLayout = (RelativeLayout) this.contentView
					.findViewById(R.id.rlExpired);
			this.renewButton = (Button) this.contentView
					.findViewById(R.id.btnRenew);
			this.renewButton.setOnClickListener(this.clickListener);
			this.planInfoLayout = (RelativeLayout) this.contentView
					.findViewById(R.id.rlPlanInfo);
			this.planInfoLayout.setOnClickListener(this.clickListener);
			this.activateDeviceTitle = (TextView) this.contentView
					.findViewById(R.id.tvActivateDeviceTitle);
			this.planContent1Text = (TextView) this.contentView
					.findViewById(R.id.tvPlanContent1);
			this.planContent2Text = (TextView) this.contentView
					.findViewById(R.id.tvPlanContent2);
			this.expiredText = (TextView) this.contentView
					.findViewById(R.id.tvExpired);
			this.benefitsText = (TextView) this.contentView
					.findViewById(R.id.tvBenefits);
			this.totalSizeText = (TextView) this.contentView
					.findViewById(R.id.tvTotalSize);
			this.usedText = (TextView) this.contentView
					.findViewById(R.id.tvUsed);
			this.totalUsedBar = (ProgressBar) this.contentView
					.findViewById(R.id.pbTotalUsed);
			this.deviceListView = (ListView) this.contentView
					.findViewById(R.id.lvActiveDevice);
			this.planImage = (ImageView) this.contentView
					.findViewById(R.id.imgPlan);
			this.settingButton = (ImageView) this.contentView
					.findViewById(R.id.imgSetting);
			this.settingButton.setOnClickListener(this.clickListener);
			// Runs last because its replies are posted to uiHandler, which writes into the views
			// bound above.
			this.loadData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this.rootView;
	}

	private void loadData() {
		// The listener is registered before any request goes out, so every reply reaches onEvent.
		this.apiController = (OpenApiHelper) this.getValue2("OpenApiCtrl");
		this.apiController.addListener(this);
		this.serviceLocator = this.getStore();
		// Hidden again by dismissProgress at the end of the onEvent chain.
		this.showProgress("");
		this.devices = new ArrayList<SyncRequest>();
		// Iterating over a missing store entry throws, and the catch in onCreateView absorbs it.
		for (SyncRequest info :(ArrayList<SyncRequest>) this.serviceLocator.getObject("DeviceInfoFragment")) {
			this.devices.add(info);
		}
		RouteInfo routeInfo = this.apiController.userAccount;
		if (this.plan == null) {
			// Without an API token, the site address is fetched first (id 1023), and its success
			// reply continues with the product list.
			if (routeInfo.apiToken == null || routeInfo.apiToken.length() == 0) {
				final String routeContext = routeInfo.routeContext;
				this.apiController.fetchApiSiteAddress(routeContext,
						Integer.valueOf(1023));
			} else {
				this.apiController.getProductsList(Integer.valueOf(1306));
			}
		} else {
			this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1001,
					this.plan));
			this.apiController.checkUsage(this.plan.label,
					Integer.valueOf(1611));
		}
	}

	@Override
	public void onDestroy() {
		// apiController stays null when loadData never ran.
		if (this.apiController != null) {
			this.apiController.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The fragment registers again on pause; the click handler removes the listener whenever a
		// child screen opens.
		this.apiController.addListener(this);
		super.onPause();
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case MSG_LOAD_PLAN: {
					EventRecord2 record = (EventRecord2) msg.obj;
					// A priority of 0 shows the expired banner and disables opening the plan
					// details and the device settings.
					if (plan.priority == 0) {
						expiredLayout.setVisibility(View.VISIBLE);
						planInfoLayout.setClickable(false);
						settingButton.setClickable(false);
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy.MM.dd");
					Profile profile = record.profile;
					// The gb/cameras string takes profile.level and then profile.priority;
					// priority also appears as the device limit in the title below.
					planContent1Text
							.setText(String.format(
									getString(R.string.billing_gb_cameras),
									profile.level, profile.priority));
					planContent2Text.setText(String.format(
							getString(R.string.billing_day_recording),
							profile.type));
					// startTime is in seconds and is multiplied by 1000 to give the milliseconds
					// SimpleDateFormat expects, so 1500 becomes 1500000.
					expiredText
							.setText(String.format(
									"%s%s",
									getString(R.string.subscription_expire_date),
									dateFormat.format(Long
											.valueOf(record.startTime * 1000L))));
					ImageView imageView = planImage;
					// Picks the plan artwork by the plan's detail string; unknown strings leave
					// the image unchanged.
					switch (plan.detail) {
						case "cnvr-event-monthly-14-days-0-mins-10-gb-1-cams":
							imageView.setImageResource(R.drawable.icon_plan_trial);
							break;
						case "cnvr-event-monthly-14-days-0-mins-10-gb-5-cams":
							imageView.setImageResource(R.drawable.icon_price_4_99);
							break;
						case "cnvr-event-monthly-30-days-0-mins-30-gb-10-cams":
							imageView.setImageResource(R.drawable.icon_price_9_99);
							break;
						case "cnvr-event-yearly-14-days-0-mins-10-gb-5-cams":
							imageView.setImageResource(R.drawable.icon_price_49_99);
							break;
						case "cnvr-event-yearly-30-days-0-mins-30-gb-10-cams":
							imageView.setImageResource(R.drawable.icon_price_99_99);
							break;
						default:
							break;
					}
					if (plan != null) {
						buildActiveDeviceList();
						// For example, 2 selected devices on a plan whose profile.priority is 5
						// give the title followed by " 2/5".
						activateDeviceTitle
								.setText(String.format(
												getString(R.string.subscription_activate_device_title)
														+ " %d/%d", selectedDevices.size(),
												plan.profile.priority));
						// The adapter is made once, and later messages reuse it with the refilled
						// selectedDevices list; the level it receives is the one from its first
						// creation.
						if (photoAdapter == null) {
							photoAdapter = new ActivateDeviceAdapter(
									getActivity(), selectedDevices,
									plan.profile.level.intValue());
						}
						deviceListView.setAdapter(photoAdapter);
					}
					break;
				}
				case MSG_LOAD_USAGE: {
					UsageInfo usage = (UsageInfo) msg.obj;
					// For example, a totalSize of 31457280 shows "30 GB", and a usedSize of
					// 15728640 then gives "50%" and a bar at 50.
					totalSizeText.setText(usage.totalSize / 1048576L + " GB");
					usedText.setText(usage.usedSize * 100 / usage.totalSize + "%");
					totalUsedBar.setProgress((int) (usage.usedSize * 100 / usage.totalSize));
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Each branch opens a child screen with the same slide animations. Settings and plan details
	 * set this fragment as their callback, while renew opens the plan list with inventoryDisabled
	 * and no callback.
	 */
	private DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(final View v) {
			if (v == settingButton) {
				final ActivateDeviceFragment frag = new ActivateDeviceFragment();
				frag.setGroupInfo(plan);
				frag.okVisible = true;
				frag.callback = SubscriptionCurrentPlanFragment.this;
				SubscriptionCurrentPlanFragment.this.addFragmentWithAnim(frag,
						"ActivateDeviceFragment", R.anim.slide_right_in,
						R.anim.slide_right_out, R.anim.slide_right_back_in,
						R.anim.slide_right_back_out);
			} else if (v == planInfoLayout) {
				final CloudStoragePlanFragment frag2 = new CloudStoragePlanFragment();
				frag2.billingInfo = plan;
				frag2.callback = SubscriptionCurrentPlanFragment.this;
				SubscriptionCurrentPlanFragment.this.addFragmentWithAnim(frag2,
						"CloudStorage", R.anim.slide_right_in,
						R.anim.slide_right_out, R.anim.slide_right_back_in,
						R.anim.slide_right_back_out);
			} else if (v == renewButton) {
				final CloudStoragePlanFragment frag2 = new CloudStoragePlanFragment();
				frag2.inventoryDisabled = true;
				SubscriptionCurrentPlanFragment.this.addFragmentWithAnim(frag2,
						"CloudStorage", R.anim.slide_right_in,
						R.anim.slide_right_out, R.anim.slide_right_back_in,
						R.anim.slide_right_back_out);
			}
			// Runs for every click, so replies that arrive while a child screen is open are not
			// handled here until onResult or onPause registers the listener again.
			SubscriptionCurrentPlanFragment.this.apiController
					.removeListener(SubscriptionCurrentPlanFragment.this);
		}
	};

	@Override
	public void onResult(final Fragment widget, final Object result) {
		// Exceptions are printed and swallowed.
		try {
			if (result != null) {
				if (result instanceof String) {
					// A child reporting FragmentDestroy reattaches the listener and, unless
					// subscriptionChecked is set, queries the subscription again; the 1605 reply
					// replaces plan and redraws the screen.
					if (((String) result).equals("FragmentDestroy")) {
						this.apiController.addListener(this);
						if (!this.subscriptionChecked) {
							this.apiController.querySubscription(true, Integer.valueOf(1605));
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
