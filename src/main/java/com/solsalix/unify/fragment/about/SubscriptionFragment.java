/*
 * Shows one subscription plan and leads the user through subscribing to it, then on to device
 * activation. The plan comes from subscriptionInfo. Before subscribing, the bottom button opens a
 * confirm dialog handled by TrialDialogListener, which creates a free trial via the open API or
 * starts a BillingHelper purchase. After subscribing, the button opens ActivateDeviceFragment.
 * Server replies reach onEvent by tag: 1616 (trial created) and 1617 (receipt processed) both lead
 * to a subscription query tagged 1605, and a successful 1605 switches the screen to its success
 * state. Purchase results come back through handleActivityResult, which the fragment registers for
 * with its activity.
 */
package com.solsalix.unify.fragment.about;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billing.service.aidl.BillingService;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.scene.model.MeasuredItem;
import com.drarano.framework.scene.model.StatusInfo;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.billing.util.BillingHelper;
import com.solsalix.billing.util.BillingResult;
import com.solsalix.billing.util.Purchase;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SubscriptionFragment extends ViewReadyFragment implements
		EventListener2, BaseActivity.ActivityResultListener,
		BaseFragment.FragmentCallback {

	private ImageView planImage;
	private TextView planNameText;
	private TextView planDescText;
	private TextView planDetailText;
	private LinearLayout infoLayout;
	private LinearLayout successLayout;
	private Button bottomButton;
	private View rootView;

	/**
	 * Shared with TrialDialogListener and DismissDialogListener, which dismiss it when clicked; it
	 * holds whichever dialog was created last.
	 */
	CustomDialog dialog;

	String logTag = "CloudStorageSubscribe";
	/**
	 * Read only in onCreateView, so it must be set before the view is created to take effect.
	 */
	boolean bottomHidden = false;

	/**
	 * Becomes true once a trial is created or a receipt is accepted. It switches the bottom button
	 * from subscribing to activation.
	 */
	boolean subscribeDone = false;
	/**
	 * Set by TrialDialogListener when a purchase replaces upgradeSku.
	 */
	boolean purchaseSubmitted = false;
	/**
	 * A null value means the helper was disposed; purchaseListener then ignores late results.
	 */
	BillingHelper billingHelper;
	BillingService billingService;
	/**
	 * Sent along with the receipt to processReceipt.
	 */
	String accountId;
	long expireDate;
	boolean subscribed;
	OpenApiHelper apiController;
	/**
	 * First record returned by the 1605 query; it is handed to ActivateDeviceFragment.
	 */
	EventRecord2 subscription;
	/**
	 * Plan to replace when it is non-empty and differs from the plan being bought.
	 */
	String upgradeSku;
	/**
	 * Read by onCreateView, refreshPlanInfo and TrialDialogListener, so it needs to be set before
	 * the view is created.
	 */
	MeasuredItem subscriptionInfo;
	// Plan id of the free trial, which is created through the open API instead of a purchase
	String trialSku = "cnvr-free-trial";

	// Bottom button: subscribe, or go on to device activation once subscribed
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnBottom) {
				// Subscribed path: release the billing helper and the bound service, then open
				// activation. The new fragment gets this fragment as its callback, so onResult
				// hears back from it.
				if (subscribeDone) {
					Log.d(logTag, "Destroying helper.");
					if (billingHelper != null) {
						billingHelper.dispose();
						billingHelper = null;
					}
					if (billingService != null) {
						getActivity().unbindService(billingConnection);
					}

					ActivateDeviceFragment fragment = new ActivateDeviceFragment();
					fragment.setGroupInfo(subscription);
					fragment.okVisible = true;
					fragment.callback = SubscriptionFragment.this;
					fragment.returnHome = true;
					addFragmentWithAnim(fragment, "ActivateDeviceFragment",
							R.anim.slide_right_in, R.anim.slide_right_out,
							R.anim.slide_right_back_in,
							R.anim.slide_right_back_out);
				} else {
					// at least one device has to support cloud storage (capability 1000)
					boolean gcmEnabled = false;
					List<SyncRequest> devices = (ArrayList<SyncRequest>) getValue2("DeviceInfoFragment");
					// A missing device list counts as no supporting device and shows the error
					// dialog.
					if (devices != null) {
						for (SyncRequest device : devices) {
							List<Integer> capa = device.codes;
							if (capa != null && capa.contains(1000)) {
								gcmEnabled = true;
								break;
							}
						}
					}
					if (gcmEnabled) {
						String message = getString(R.string.subscription_subscribe_now);
						String cancelBtn = getString(R.string.act_cancel);
						String okBtn = getString(R.string.pop_btn_ok);
						dialog = ((BaseDialogActivity) getActivity())
								.createPageWithExtra(okBtn, cancelBtn, message, "", new TrialDialogListener(SubscriptionFragment.this));
						dialog.show();
					} else {
						String title = getString(R.string.operation_failed);
						String msg = getString(R.string.no_davice_support_cloud_storage);
						((BaseDialogActivity) getActivity())
								.showOkDialog(title, msg);
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		this.rootView = view;
		try {
			planImage = (ImageView) contentView.findViewById(R.id.imgPlan);
			planNameText = (TextView) contentView.findViewById(R.id.txtPlanName);
			planDescText = (TextView) contentView.findViewById(R.id.txtPlanDesc);
			planDetailText = (TextView) contentView.findViewById(R.id.txtPlanDetial);
			infoLayout = (LinearLayout) contentView.findViewById(R.id.layoutInfo);
			successLayout = (LinearLayout) contentView
					.findViewById(R.id.layoutSuccess);
			bottomButton = (Button) contentView.findViewById(R.id.btnBottom);
			if (bottomHidden) {
				bottomButton.setVisibility(View.GONE);
			} else {
				bottomButton.setVisibility(View.VISIBLE);
			}

			((BaseActivity) getActivity()).registerResultListener((BaseActivity.ActivityResultListener) this);

			// Replies to requests made through this shared controller arrive in onEvent.
			apiController = (OpenApiHelper) getValue2("OpenApiCtrl");
			apiController.addListener(this);

			if (subscriptionInfo != null) {
				StatusInfo setting = subscriptionInfo.status;
				// The plan name template is filled with the status width and height, and the
				// description with its min value.
				planNameText.setText(String.format(
						getString(R.string.billing_gb_cameras), setting.width,
						setting.height));
				planDescText.setText(String.format(
						getString(R.string.billing_day_recording), setting.min));
				final MeasuredItem subscriptionInfo = this.subscriptionInfo;
				// Exact price matches pick a price icon; any other value shows the trial icon.
				if (subscriptionInfo.measurement.value == 4.99) {
					planImage
							.setImageResource(R.drawable.icon_price_4_99);
				} else if (subscriptionInfo.measurement.value == 9.99) {
					planImage
							.setImageResource(R.drawable.icon_price_9_99);
				} else if (subscriptionInfo.measurement.value == 49.99) {
					planImage
							.setImageResource(R.drawable.icon_price_49_99);
				} else if (subscriptionInfo.measurement.value == 99.99) {
					planImage
							.setImageResource(R.drawable.icon_price_99_99);
				} else {
					planImage.setImageResource(R.drawable.icon_plan_trial);
				}
			}
			refreshPlanInfo();
			bottomButton.setOnClickListener(buttonClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * The success layout appears only when both subscribeDone and subscribed are true, which
	 * happens after a 1605 query succeeds. Progress is dismissed on every call.
	 */
	private void refreshPlanInfo() {
		planDetailText.setText(subscriptionInfo.description);
		if (this.subscribeDone && this.subscribed) {
			infoLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			bottomButton.setText(getString(R.string.btn_set_next));
		}
		dismissProgress();
	}

	@Override
	public void onDestroy() {
		if (this.apiController != null) {
			this.apiController.removeListener(this);
		}
		if (getActivity() != null) {
			((BaseActivity) getActivity()).unregisterResultListener((BaseActivity.ActivityResultListener) this);
		}
		super.onDestroy();
	}

	@Override
	protected void onOkClick() {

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
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_subscription;
	}

	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Keeps the bound billing interface so the activation step knows whether to unbind.
			billingService = BillingService.Stub.asInterface(service);
		}
	};

	// Callback for when a purchase is finished
	BillingHelper.OnPurchaseListener purchaseListener = new BillingHelper.OnPurchaseListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			Log.d(logTag, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (billingHelper == null)
				return;

			// A failed purchase returns silently, with no progress shown and no message.
			if (result.isFailure()) {
				return;
			}
			Log.d(logTag, "Purchase successful.");
			// The progress shown here is dismissed by onEvent once the 1617 reply and its
			// follow-up query return.
			showProgress("");
			HashMap<String, Object> receipt = new HashMap<String, Object>();
			receipt.put("packageName", purchase.packageName);
			receipt.put("productId", purchase.productId);
			receipt.put("purchaseTime", purchase.purchaseTime);
			receipt.put("purchaseToken", purchase.purchaseToken);
			receipt.put("purchaseState", purchase.purchaseState);
			receipt.put("autoRenewing", purchase.autoRenewing);

			// The receipt fields go to the server with tag 1617, which onEvent handles.
			apiController.processReceipt(receipt, accountId, 1617);
		}
	};

	@Override
	public void onEvent(int errCode, Object data) {
		ApiResponse response = (ApiResponse) data;
		if (response.errorCode == 1616) {
			if (response.code == 200) {
				// Example: trial created with 200 sets subscribeDone true and subscribed false.
				// The 1605 query then sets subscribed true, and refreshPlanInfo shows success and
				// the next button.
				subscribeDone = true;
				// For this tag the response data is expected to be a Long expiry value.
				expireDate = (Long) response.data;
				Logger.debug(logTag, "id_createTrial", "expire date = "
						+ expireDate);
				subscribed = false;
				apiController.querySubscription(true, 1605);
			} else {
				Logger.error(logTag, "id_createTrial", "error = "
						+ response.code);
				dismissProgress();
			}
		} else if (response.errorCode == 1605) {
			if (response.code == 200) {
				List<EventRecord2> subscriptions = (List<EventRecord2>) response.data;
				// An empty or null list leaves any earlier subscription in place but still marks
				// the user subscribed.
				if (subscriptions != null && subscriptions.size() > 0) {
					subscription = subscriptions.get(0);
				}
				subscribed = true;
				refreshPlanInfo();
				dismissProgress();
			} else {
				Logger.error(logTag, "id_querySubscription_g2", "error = "
						+ response.code);
				dismissProgress();
			}
		} else if (response.errorCode == 1617) {
			if (response.code == 200) {
				Logger.debug(logTag, "id_processReceipt", response.body);
				subscribeDone = true;
				subscribed = false;
				apiController.querySubscription(true, 1605);
			} else {
				String title = getString(R.string.pop_title_subscribe_failed);
				String content = getString(R.string.pop_msg_subscribe_try_again);
				String okText = getString(R.string.pop_btn_ok);
				dialog = ((BaseDialogActivity) getActivity()).createPage(okText, title,
						content, new DismissDialogListener(this));
				dialog.show();
				Logger.error(logTag, "id_processReceipt", "error = "
						+ response.body);
				dismissProgress();
			}
		}
	}

	@Override
	public void onResult(Fragment fragment, Object params1) {
		try {
			// When a child fragment reports FragmentDestroy, this fragment adds itself back as an
			// API listener.
			if (params1 != null && params1 instanceof String) {
				if (((String) params1).equals("FragmentDestroy")
						&& apiController != null) {
					apiController.addListener(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		String purchaseData = null;
		// Data is read only when the intent carries it; the signature extra is checked but not
		// used.
		if (data != null && data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
			purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		}
		if (data != null && data.getStringExtra("INAPP_DATA_SIGNATURE") != null) {
		}

		// Pass on the activity result to the helper for handling
		if (billingHelper == null || data == null) {
		}
		else if (!billingHelper.handleActivityResult(requestCode, resultCode,
				data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(logTag, "onActivityResult handled by IABUtil.");
		}

	}
}
