package com.solsalix.unify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.omna.R;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.service.GetEventService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.cloud.CloudStandIn;

/** A push notification's intent opens the app, signs in with the saved account and opens that camera's live view. */
@RunWith(RobolectricTestRunner.class)
public class StartPushIntentTest {
	CloudStandIn cloud;

	@After
	public void tearDown() {
		cloud.stop();
	}

	Bundle push(String did) {
		Bundle push = new Bundle();
		push.putString("msg", "Motion detected");
		push.putString("num", did);
		push.putString("did", did);
		push.putString("service_id", "001");
		push.putString("event_id", "0101001");
		return push;
	}

	/** After a typed sign-in, a camera push of the account posts its notification (one of another device is dropped); its tap signs in with the saved account and opens that camera's live view. */
	@Test
	public void notificationOpensLiveViewOfItsCamera() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		// The cloud config is unreachable, so the device models come from the asset.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("omna.cfg.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		closed.close();
		cloud.addDevice(cloud.addAccount("ann@example.com", "secret1", true), new JSONObject().put("did", "1001").put("solsalixNo", "1001")
				.put("model", "DCS-5020L").put("mac", "b0:c5:54:0a:1b:2c").put("userName", "DCS-5020L").put("nickname", "Hall camera")
				.put("groups", new JSONArray()).put("enabled", true));
		Context app = RuntimeEnvironment.getApplication();
		// No account signed in yet in this process.
		GcmListener.logout(app);
		// An earlier run: the tutorial was seen.
		app.getSharedPreferences("TUTOR", Context.MODE_PRIVATE).edit().putBoolean("tutorUrl", true).putBoolean("tutorStart", true)
				.putInt("lastVerCode", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).apply();

		// From the launcher to the sign-in form, where the user types the account.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class, StartWalkthrough.started(first, LoginActivity.class)).setup();
		signIn.get().findViewById(R.id.txtSignIn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) signIn.get().findViewById(R.id.email_edittext)).setText("ann@example.com");
		((TextView) signIn.get().findViewById(R.id.password_edittext)).setText("secret1");
		signIn.get().findViewById(R.id.login_signin_btn).performClick();
		StartWalkthrough.started(signIn.get(), MainActivity.class);
		signIn.pause().stop().destroy();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.setupService(GcmListener.class).onMessageReceived("sender", push("9999"));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		Robolectric.setupService(GcmListener.class).onMessageReceived("sender", push("1001"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, open).setup().get();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, StartWalkthrough.started(launch, LoginActivity.class)).setup();
		Intent toMain = StartWalkthrough.started(login.get(), MainActivity.class);
		// As on a phone, the login screen stops once the main screen comes up, and its listener leaves the shared client.
		login.pause().stop();
		StartWalkthrough.bindable(GetEventService.class);
		StartWalkthrough.bindable(FWService.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		StartWalkthrough.idleUntil(() -> main.getFragmentManager().findFragmentByTag("CamLiveview") != null);
		assertNotNull(main.getFragmentManager().findFragmentByTag("CamLiveview"));
	}
}
