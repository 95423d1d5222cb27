/*
 * Handles the subscribe confirmation dialog of SubscriptionFragment. When the plan id equals
 * trialSku, the left button creates the free trial through an OpenApiHelper task tagged 1616.
 * Otherwise it starts a subscription purchase with the fragment's BillingHelper, replacing
 * upgradeSku when that differs from the plan name. Each purchase failure ends the helper's async
 * flag and reports a BillingResult to the fragment's purchaseListener; a success launches the buy
 * intent with request code 10001. The dialog is dismissed at the end of onViewClick.
 */
package com.solsalix.unify.fragment.about;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.billing.util.BillingHelper;
import com.solsalix.billing.util.BillingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class TrialDialogListener implements CustomDialog.ClickListener {
	final SubscriptionFragment fragment;

	TrialDialogListener(SubscriptionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onViewClick(View v) {
		// The label lets the update-unsupported case leave early while still reaching the dismiss
		// call below.
		purchase: {
			// Only the left button acts; any other button just closes the dialog.
			if (v.getId() == R.id.buttonLeft) {
				// The trial is recognised by plan id, while purchases use the plan name as the
				// SKU.
				if (fragment.subscriptionInfo.id.equals(fragment.trialSku)) {
					fragment.showProgress("");
					// create the free trial on the server
					OpenApiHelper apiHelper = fragment.apiController;
					// Tag 1616 routes the reply to SubscriptionFragment.onEvent, which then
					// queries the subscription.
					Integer requestTag = 1616;
					Logger.debug("OpenApiHelper", "createTrial", "<< createTrial >>");
					OpenApiHelper.ApiTask task = apiHelper.new ApiTask(1616, requestTag);
					HashMap params = new HashMap<>();
					params.put("solsalix_id", new ArrayList<>());
					// From sdkVersion 11 the task runs on the thread pool; below that it uses
					// plain execute.
					if (apiHelper.sdkVersion >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
					} else {
						task.execute(params);
					}
				} else {
					String sku = fragment.subscriptionInfo.name;
					List<String> skus = null;
					// Example: upgradeSku A and plan B give skus [A], so the replace call is used.
					// An empty upgradeSku, or one equal to the plan, leaves skus null, so a plain
					// buy intent is requested.
					if (!TextUtils.isEmpty(fragment.upgradeSku) && !fragment.upgradeSku.equals(sku)) {
						skus = new ArrayList<String>();
						skus.add(fragment.upgradeSku);
						fragment.purchaseSubmitted = true;
					}
					try {
						// launch the subscription purchase flow
						BillingHelper helper = fragment.billingHelper;
						Activity activity = fragment.getActivity();
						BillingHelper.OnPurchaseListener listener = fragment.purchaseListener;
						// A BillingException from these checks is caught at the bottom and only
						// printed; the dialog still closes.
						helper.checkNotDisposed();
						helper.checkSetupDone("launchPurchaseFlow");
						helper.flagStartAsync("launchPurchaseFlow");
						// The first test is always true, so only subscriptionsSupported decides
						// this branch.
						if ("subs".equals("subs") && !helper.subscriptionsSupported) {
							BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
							helper.flagEndAsync();
							if (listener != null) {
								listener.onPurchaseFinished(result, null);
							}
						} else {
							try {
								helper.logDebug("Constructing buy intent for " + sku + ", item type: subs");
								Bundle buyIntentBundle;
								if (skus != null && !skus.isEmpty()) {
									if (!helper.subscriptionUpdateSupported) {
										BillingResult result = new BillingResult(-1011,
												"Subscription updates are not available.");
										helper.flagEndAsync();
										if (listener != null) {
											listener.onPurchaseFinished(result, null);
										}
										break purchase;
									}
									buyIntentBundle = helper.service.getBuyIntentToReplaceSkus(5,
											helper.context.getPackageName(), skus, sku, "subs", "");
								} else {
									buyIntentBundle = helper.service.getBuyIntent(3,
											helper.context.getPackageName(), sku, "subs", "");
								}
								// Zero is treated as success; any other response code is reported
								// to the listener as a failure.
								int response = helper.getResponseCodeFromBundle(buyIntentBundle);
								if (response != 0) {
									helper.logError("Unable to buy item, Error response: "
											+ BillingHelper.getResponseDesc(response));
									helper.flagEndAsync();
									BillingResult result = new BillingResult(response, "Unable to buy item");
									if (listener != null) {
										listener.onPurchaseFinished(result, null);
									}
								} else {
									PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
									helper.logDebug("Launching buy intent for " + sku + ". Request code: 10001");
									// The request code and listener are stored on the helper
									// before launch, for its handleActivityResult, which
									// SubscriptionFragment.handleActivityResult feeds.
									helper.requestCode = 10001;
									helper.purchaseListener = listener;
									helper.purchasingItemType = "subs";
									// The result goes to the activity and reaches the fragment
									// through its registered result listener.
									activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001,
											new Intent(), 0, 0, 0);
								}
							} catch (IntentSender.SendIntentException e) {
								helper.logError("SendIntentException while launching purchase flow for sku " + sku);
								e.printStackTrace();
								helper.flagEndAsync();
								BillingResult result = new BillingResult(-1004, "Failed to send intent.");
								if (listener != null) {
									listener.onPurchaseFinished(result, null);
								}
							} catch (RemoteException e) {
								helper.logError("RemoteException while launching purchase flow for sku " + sku);
								e.printStackTrace();
								helper.flagEndAsync();
								BillingResult result = new BillingResult(-1001,
										"Remote exception while starting purchase flow");
								if (listener != null) {
									listener.onPurchaseFinished(result, null);
								}
							}
						}
					} catch (BillingHelper.BillingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		fragment.dialog.dismiss();
	}

	@Override
	public void onItemClick2(AdapterView<?> parent, int position) {

	}
}
