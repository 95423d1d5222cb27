package com.solsalix.unify.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.MpnrspManager;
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
import java.util.ArrayList;
import java.util.List;

import stubs.cloud.CloudStandIn;

/** A push notification's intent opens the app, signs in with the saved account and opens that camera's live view. */
@RunWith(RobolectricTestRunner.class)
public class StartPushIntentTest {
	CloudStandIn cloud;

	@After
	public void tearDown() {
		cloud.stop();
	}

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
		// An earlier run: the tutorial was seen and the account signed in and saved.
		app.getSharedPreferences("TUTOR", Context.MODE_PRIVATE).edit().putBoolean("tutorUrl", true).putBoolean("tutorStart", true)
				.putInt("lastVerCode", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).apply();
		OpenApiHelper api = new OpenApiHelper(app, OpenApiHelper.AppType.UNIFY);
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		List<ApiResponse> replies = new ArrayList<ApiResponse>();
		api.addListener((id, obj) -> replies.add((ApiResponse) obj));
		api.getUserTokenByPassword("api.auto.vendor.example", "ann@example.com", "secret1", 1019);
		StartWalkthrough.idleUntil(() -> !replies.isEmpty());
		RouteInfo user = (RouteInfo) replies.get(0).data;
		user.email = user.lastEmail = "ann@example.com";
		user.password = "secret1";
		DeviceHelper.saveUserData(app, MpnrspManager.getInstance(), user);

		Bundle push = new Bundle();
		push.putString("msg", "Motion detected");
		push.putString("num", "1001");
		push.putString("event_id", "0101001");
		Robolectric.setupService(GcmListener.class).onMessageReceived("sender", push);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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
