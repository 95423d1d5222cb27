package com.solsalix.unify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.view.AccountScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The push message and token-refresh services, with MainActivity signed in to the cloud stand-in (firmware-upgrade tracking: BubbleViewScreenTest). */
@RunWith(RobolectricTestRunner.class)
public class PushFirmwareServiceTest {
	AccountScreenHost host;
	Application app;

	@Before
	public void setUp() throws Exception {
		host = new AccountScreenHost();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	static Intent push(String did, String msg) {
		return new Intent().putExtra("from", "sender").putExtra("service_id", "001").putExtra("did", did).putExtra("num", did)
				.putExtra("msg", msg).putExtra("event_id", "0101001");
	}

	@Test
	public void pushForAListedDeviceIsPostedAndOthersDropped() throws Exception {
		// As the sign-in does: the account, then each listed device.
		GcmListener.setLastLoginId(app, host.acct.email);
		GcmListener.addDevice(app, "1001");
		Robolectric.buildService(GcmListener.class, push("1001", "Motion at Hall camera")).create().startCommand(0, 1);
		Robolectric.buildService(GcmListener.class, push("9999", "Motion elsewhere")).create().startCommand(0, 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Motion at Hall camera", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void refreshedTokenReplacesTheOldOneInTheCloud() throws Exception {
		String old = host.token;
		// As the sign-in screen does: the account is kept for signing in again later.
		host.api.userAccount.password = host.acct.password;
		DeviceHelper.saveUserData(app, MpnrspManager.getInstance(), host.api.userAccount);
		AccountScreenHost.waitFor(() -> old.equals(app.getSharedPreferences("solsalix_gcm", 0).getString("gcm_token", "")));
		// Play services drops the old token, then asks the app to refresh.
		final boolean[] dropped = new boolean[1];
		GcmRegistrar.getInstance().unregister(app, new GcmCallback() {
			public void onTokenReceived(String t) {
			}

			public void onUnregistered(boolean done) {
				dropped[0] = true;
			}
		});
		AccountScreenHost.waitFor(() -> dropped[0]);
		Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
		AccountScreenHost.waitFor(() -> {
			String entries = host.acct.pushEntries.toString();
			return !GcmRegistrar.getToken().isEmpty() && entries.contains(GcmRegistrar.getToken()) && !entries.contains(old);
		});
	}
}
