// Stand-in for the app store's in-app billing service binding: answers unpaid (billing unavailable) to every buy request.
package com.billing.service.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface BillingService {
	int BILLING_UNAVAILABLE = 3;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;

	Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) throws RemoteException;

	final class Stub {
		public static BillingService asInterface(IBinder binder) {
			return new Unpaid();
		}
	}

	final class Unpaid implements BillingService {
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
			return bundle;
		}

		public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) {
			return getBuyIntent(apiVersion, packageName, sku, type, payload);
		}
	}
}
