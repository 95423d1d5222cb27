// Stand-in for Google Play services' InstanceID: a token store in the app's preferences and a registration call that issues tokens on this device, in place of the push service.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.KeyPair;
import java.util.UUID;

public class InstanceID {
	/** the token store */
	public static Store store;
	/** the registration call */
	public static final Rpc rpc = new Rpc();
	/** the app version the cached tokens belong to */
	public static String appVersion = "1";
	private static InstanceID instance;
	/** the subtype ("" for the app's own instance) */
	public String subtype = "";

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			store = new Store(context.getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE));
			instance = new InstanceID();
		}
		return instance;
	}

	/** the instance key pair; the stand-in signs nothing */
	public KeyPair getKeyPair() {
		return null;
	}

	public static final class Store {
		final SharedPreferences prefs;

		Store(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		public String get(String key) {
			return prefs.getString(key, null);
		}

		public String getToken(String subtype, String sender, String scope) {
			return prefs.getString(subtype + "|T|" + sender + "|" + scope, null);
		}

		public void putToken(String subtype, String sender, String scope, String token, String appVersion) {
			prefs.edit().putString(subtype + "|T|" + sender + "|" + scope, token).putString("appVersion", appVersion)
					.putString("lastToken", Long.toString(System.currentTimeMillis() / 1000L)).apply();
		}

		public void removeToken(String subtype, String sender, String scope) {
			prefs.edit().remove(subtype + "|T|" + sender + "|" + scope).apply();
		}
	}

	public static final class Rpc {
		/** Answers a register request with a new token, and a delete request with the "deleted" marker. */
		public Bundle send(Bundle request, KeyPair keyPair) {
			Bundle reply = new Bundle();
			if ("1".equals(request.getString("delete")))
				reply.putString("unregistered", request.getString("sender"));
			else
				reply.putString("registration_id", UUID.randomUUID().toString());
			return reply;
		}
	}
}
