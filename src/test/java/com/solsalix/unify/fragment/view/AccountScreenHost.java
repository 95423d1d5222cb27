package com.solsalix.unify.fragment.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.util.DeviceUtil;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GcmCallback;
import com.solsalix.unify.service.GcmRegistrar;
import com.solsalix.unify.service.GetEventService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/** Signs in to the cloud stand-in, stores the client as LoginActivity does, and starts MainActivity over it. */
public final class AccountScreenHost {
	public final CloudStandIn cloud;
	public final CloudStandIn.Account acct;
	public final OpenApiHelper api;
	public final MainActivity activity;
	/** This phone's push token, registered as LoginActivity does before the main screen. */
	public String token;

	public AccountScreenHost() throws Exception {
		this(null);
	}

	/** What the account holds besides its camera, or the camera's own record, filled before the app starts. */
	public interface Records {
		void fill(AccountScreenHost host) throws Exception;
	}

	public AccountScreenHost(Records records) throws Exception {
		// an earlier test's account stays in the process-wide store until this sign-in's home loads its own
		MpnrspManager.getInstance().put("AccountData", null);
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		System.setProperty("omna.notify.url", cloud.url() + "/");
		acct = cloud.addAccount("ann@example.com", "secret1", true);
		acct.name = "Ann";
		cloud.addDevice(acct, new JSONObject().put("did", "1001").put("solsalixNo", "1001").put("model", "DCS-5020L").put("mac", "b0:c5:54:0a:1b:2c").put("name", "Hall camera").put("nickname", "Hall camera").put("codes", new org.json.JSONArray().put(1000)));
		if (records != null)
			records.fill(this);
		LiteConfig.getInstance().loadConfig(DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication()));
		api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.setCredentials("phone-1", "Pixel");
		final boolean[] signedIn = new boolean[1];
		EventListener2 l = (id, obj) -> signedIn[0] = true;
		api.addListener(l);
		api.getUserTokenByPassword("site", acct.email, acct.password, 1019);
		waitFor(() -> signedIn[0]);
		api.removeListener(l);
		final Object[] site = new Object[1];
		l = (id, obj) -> site[0] = ((com.drarano.framework.openapi.ApiResponse) obj).data;
		api.addListener(l);
		api.getSiteInformation(1211);
		waitFor(() -> site[0] != null);
		api.removeListener(l);
		MpnrspManager.getInstance().put("id_site_info", site[0]);
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		bindable(GetEventService.class);
		bindable(FWService.class);
		GcmRegistrar.getInstance().register(RuntimeEnvironment.getApplication(), new GcmCallback() {
			@Override
			public void onTokenReceived(String t) {
				token = t;
			}

			@Override
			public void onUnregistered(boolean done) {
			}
		});
		waitFor(() -> token != null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> acct.pushEntries.length() > 0);
	}

	/** The side menu's entry, clicked as the user does; the screen it opens by its tag. */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T menu(int id, String tag) throws Exception {
		activity.findViewById(id).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
		idle();
		return (T) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** The app's own service, created, answers MainActivity's bindService with its binder. */
	static void bindable(Class<? extends Service> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				Robolectric.buildService(type, intent).create().get().onBind(intent));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier ok) throws Exception {
		// bounded by real time (20 s), so a loaded machine's slower replies still land
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end && !ok.getAsBoolean();) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(ok.getAsBoolean());
	}

	public void stop() {
		// the device manager is one per process: the site session it opened is closed with the account
		com.solsalix.unify.fragment.policy.PolicyScreenHost.releaseSessions();
		// so is the HNAP session the device list logged in to: its address (a tunnel port of this test) is not the next test's
		org.robolectric.util.ReflectionHelpers.setStaticField(com.drarano.router.hnap.HnapClient.class, "loggedIn", false);
		cloud.stop();
	}
}
