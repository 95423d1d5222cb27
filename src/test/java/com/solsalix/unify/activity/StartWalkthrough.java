package com.solsalix.unify.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.resources.ResourceIds;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.MainHomeFragment;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/**
 * The start, as a user goes through it: the launcher intent (phone offline, so the config comes
 * from the asset and the tutorial shows its start button) → "get started" → login → sign in with
 * an account the cloud stand-in holds → the main screen → its control page → the camera bubble
 * with the account's device. Prints each screen's visible texts and saves target/start/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWalkthrough {
	CloudStandIn cloud;
	int shot;

	@After
	public void tearDown() {
		cloud.stop();
	}

	static void idleUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/** Waits for activity to start cls (the permission request it starts first is passed over) and returns that intent. */
	static Intent started(Activity activity, Class<?> cls) throws Exception {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					found[0] = i;
			return found[0] != null;
		});
		assertNotNull(cls.getSimpleName() + " not started", found[0]);
		return found[0];
	}

	/** What Android does for a bindService of a manifest's service: creates it and hands over its binder. */
	static void bindable(Class<? extends Service> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		Service service = Robolectric.setupService(cls);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
	}

	static void texts(View v, List<String> out) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Prints the screen's visible texts, saves its screenshot, and returns the texts. */
	List<String> screen(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		File png = new File("target/start", String.format("%02d-%s.png", ++shot, name));
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Drawing ends a pager's scroll, so the texts are read after it.
		List<String> seen = new ArrayList<String>();
		texts(root, seen);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") " + png + "\n   " + seen);
		return seen;
	}

	@Test
	public void launchSignInShowsAccountDevicesOnMainScreen() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("omna.cfg.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		closed.close();
		CloudStandIn.Account acct = cloud.addAccount("ann@example.com", "secret1", true);
		cloud.addDevice(acct, new JSONObject().put("did", "1001").put("solsalixNo", "1001").put("model", "DCS-5020L")
				.put("mac", "b0:c5:54:0a:1b:2c").put("name", "Hall camera").put("userName", "DCS-5020L").put("nickname", "Hall camera")
				.put("groups", new JSONArray()).put("enabled", true));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = cm.getActiveNetwork();
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		NetworkInfo[] all = cm.getAllNetworkInfo();
		for (NetworkInfo info : all)
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).clearAllNetworks();

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.drarano.omna");
		LaunchActivity launchActivity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
		idleUntil(() -> launchActivity.getFragmentManager().findFragmentByTag("TutorialLaunch") != null);
		screen(launchActivity, "tutorial");
		launchActivity.findViewById(R.id.btn_start).performClick();
		Intent toLogin = started(launchActivity, LoginActivity.class);

		for (NetworkInfo info : all)
			shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
		shadowOf(cm).addNetwork(network, wifi);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		screen(login, "login");
		login.findViewById(R.id.txtSignIn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) login.findViewById(R.id.email_edittext)).setText("ann@example.com");
		((TextView) login.findViewById(R.id.password_edittext)).setText("secret1");
		screen(login, "sign-in");
		login.findViewById(R.id.login_signin_btn).performClick();
		Intent toMain = started(login, MainActivity.class);

		bindable(GetEventService.class);
		bindable(FWService.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		idleUntil(() -> main.store.get("DeviceInfoFragment") != null);
		screen(main, "main");
		MainHomeFragment home = (MainHomeFragment) main.getFragmentManager().findFragmentById(ResourceIds.ViewIds.container);
		home.getView().findViewById(R.id.imgSlideUp).performClick();
		screen(main, "main-control");
		main.findViewById(R.id.view_circle_layout).performClick();
		idleUntil(() -> main.getFragmentManager().findFragmentByTag("ViewFragmentBubble") != null);
		assertNotNull(main.getFragmentManager().findFragmentByTag("ViewFragmentBubble"));
		List<String> devices = screen(main, "main-cameras");
		assertTrue(devices.toString(), devices.contains("Hall camera"));
	}
}
