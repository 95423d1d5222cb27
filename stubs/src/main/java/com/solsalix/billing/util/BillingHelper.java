// Stand-in for the in-app billing helper library: set-up succeeds, the inventory holds only what a
// test's own call put in OWNED, and buying goes through the unpaid BillingService.
package com.solsalix.billing.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.billing.service.aidl.BillingService;

import java.util.ArrayList;
import java.util.List;

public final class BillingHelper {
	/** Purchases the store reports as owned: empty unless a test adds one. */
	public static final List<Purchase> OWNED = new ArrayList<Purchase>();

	public Context context;
	public BillingService service;
	public boolean debugLog;
	public boolean subscriptionsSupported;
	public boolean subscriptionUpdateSupported;
	public int requestCode;
	public OnPurchaseListener purchaseListener;
	public String purchasingItemType;
	boolean setupDone, disposed, asyncInProgress;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface OnPurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public static class BillingException extends Exception {
		public BillingException(String message) {
			super(message);
		}
	}

	public static final class AsyncInProgressException extends BillingException {
		public AsyncInProgressException(String message) {
			super(message);
		}
	}

	public BillingHelper(Context context, String publicKey) {
		this.context = context.getApplicationContext();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		service = BillingService.Stub.asInterface(null);
		setupDone = subscriptionsSupported = subscriptionUpdateSupported = true;
		listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
	}

	public void dispose() {
		disposed = true;
		service = null;
	}

	public void checkNotDisposed() {
		if (disposed)
			throw new IllegalStateException("BillingHelper was disposed of.");
	}

	public void checkSetupDone(String operation) {
		if (!setupDone)
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
	}

	public void flagStartAsync(String operation) throws AsyncInProgressException {
		if (asyncInProgress)
			throw new AsyncInProgressException("Can't start async operation (" + operation + ") because another one is in progress.");
		asyncInProgress = true;
	}

	public void flagEndAsync() {
		asyncInProgress = false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus) throws BillingProcessingException {
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		for (Purchase purchase : OWNED)
			inventory.purchases.put(purchase.productId, purchase);
		return inventory;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws AsyncInProgressException {
		flagStartAsync("refresh inventory");
		try {
			Inventory inventory = queryInventory(false, null, null);
			flagEndAsync();
			listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
		} catch (BillingProcessingException e) {
			flagEndAsync();
			listener.onQueryInventoryFinished(new BillingResult(-1003, e.getMessage()), null);
		}
	}

	/** A purchase flow's activity result: only a canceled one comes back from the unpaid store. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode)
			return false;
		flagEndAsync();
		if (purchaseListener != null)
			purchaseListener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
		return true;
	}

	public int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		return code instanceof Number ? ((Number) code).intValue() : 0;
	}

	public static String getResponseDesc(int code) {
		return code == BillingService.BILLING_UNAVAILABLE ? "Billing Unavailable" : "Response " + code;
	}

	public void logDebug(String message) {
		if (debugLog)
			Log.d("BillingHelper", message);
	}

	public void logError(String message) {
		Log.e("BillingHelper", message);
	}
}
