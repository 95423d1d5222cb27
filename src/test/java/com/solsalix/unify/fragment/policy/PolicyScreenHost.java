package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.drarano.framework.openapi.OpenApiHelper;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/** Signs in to the cloud stand-in, puts the helper in the store as LoginActivity does and hosts a screen in MainActivity. */
public final class PolicyScreenHost {
	public final CloudStandIn cloud;
	public final CloudStandIn.Account acct;
	public final OpenApiHelper api;
	public MainActivity activity;

	public PolicyScreenHost() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		acct = cloud.addAccount("ann@example.com", "secret1", true);
		api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		final boolean[] signedIn = new boolean[1];
		com.drarano.framework.openapi.EventListener2 l = (id, obj) -> signedIn[0] = true;
		api.addListener(l);
		api.getUserTokenByPassword("site", acct.email, acct.password, 1019);
		waitFor("signed in", () -> signedIn[0]);
		api.removeListener(l);
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		// What LaunchActivity and the sign-in leave behind: the device config and the (here empty) device lists
		com.solsalix.unify.config.LiteConfig.getInstance().loadConfig(com.drarano.framework.util.DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication()));
		MpnrspManager.getInstance().put("DeviceList", new java.util.ArrayList<Object>());
		MpnrspManager.getInstance().put("DeviceInfoFragment", new java.util.ArrayList<Object>());
	}

	/** Starts MainActivity (its home loads the account's devices) once. */
	public MainActivity start() {
		if (activity == null) {
			// the account's site, as the sign-in fetches it before the main screen
			final Object[] site = new Object[1];
			com.drarano.framework.openapi.EventListener2 l = (id, obj) -> site[0] = ((com.drarano.framework.openapi.ApiResponse) obj).data;
			api.addListener(l);
			api.getSiteInformation(1211);
			try {
				waitFor("site info", () -> site[0] != null);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			api.removeListener(l);
			MpnrspManager.getInstance().put("id_site_info", site[0]);
			bindable(com.solsalix.unify.service.GetEventService.class);
			bindable(com.solsalix.unify.service.FWService.class);
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
		}
		return activity;
	}

	/**
	 * The phone's network comes up once the home has loaded the account's devices: MainActivity's
	 * network receiver connects the site session (site/info's address) and the devices' sessions.
	 */
	public void networkUp() throws Exception {
		start();
		waitFor("devices loaded", () -> {
			java.util.List<?> infos = (java.util.List<?>) MpnrspManager.getInstance().get("DeviceInfoFragment");
			return infos != null && !infos.isEmpty();
		});
		releaseSessions();
		activity.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	/** Closes the device manager's sessions (one manager per process), so that none an earlier or this test made is left. */
	public static void releaseSessions() {
		com.drarano.solsalix.device.DeviceManager m = com.drarano.solsalix.device.DeviceManager.getInstance(RuntimeEnvironment.getApplication());
		m.stopHeartbeat();
		m.disconnectAll();
		m.heartbeat.sessions.clear();
		m.autoReconnect = false;
		org.robolectric.util.ReflectionHelpers.setField(m, "currentDevice", null);
	}

	/** Adds the screen over the home as the app's addFragment does. */
	public <T extends Fragment> T open(T screen, String tag) throws Exception {
		start().addFragment(screen, tag, 0, 0, 0, 0);
		idle();
		return screen;
	}

	/** Side menu Settings → the settings page's row (e.g. R.id.setting_policy_layout), as the user taps them; gives the page it opens under tag. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T tapSettingsRow(MainActivity activity, int row, String tag) throws Exception {
		activity.findViewById(com.drarano.omna.R.id.layoutSetting).performClick();
		idle();
		android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) activity.findViewById(com.drarano.omna.R.id.loop_pager);
		Fragment page = ((android.support.v13.app.FragmentStatePagerAdapter) loop.getAdapter()).getItem(loop.getCurrentItem());
		page.getView().findViewById(row).performClick();
		waitFor(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
		idle();
		return (T) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** The home's slide-up, then a circle on the control page, once the home has loaded the account's devices, as the user taps them. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T tapControlCircle(MainActivity activity, int circle, String tag) throws Exception {
		waitFor("devices loaded", () -> activity.store.get("DeviceInfoFragment") != null);
		Fragment home = activity.getFragmentManager().findFragmentById(com.drarano.framework.resources.ResourceIds.ViewIds.container);
		home.getView().findViewById(com.drarano.omna.R.id.imgSlideUp).performClick();
		idle();
		activity.findViewById(circle).performClick();
		waitFor(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
		idle();
		return (T) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** The app's own service, created, answers MainActivity's bindService with its binder. */
	static void bindable(Class<? extends android.app.Service> type) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.content.Intent intent = new android.content.Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				Robolectric.buildService(type, intent).create().get().onBind(intent));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each view animation under root to its end, as the frames a display draws would (Robolectric draws none). */
	public static void finishAnimations(android.view.View root) {
		android.view.animation.Animation a = root.getAnimation();
		if (a != null && !a.hasEnded()) {
			long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
			a.getTransformation(now, new android.view.animation.Transformation());
			a.getTransformation(now + a.computeDurationHint() + 1, new android.view.animation.Transformation());
		}
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				finishAnimations(((android.view.ViewGroup) root).getChildAt(i));
		idle();
	}

	/** Lets the screen's animations and posted work run for a second of looper time. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	public static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
		// up to 30 s of real time, as a loaded machine may need
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !ok.getAsBoolean(); ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertTrue(what, ok.getAsBoolean());
	}

	public void stop() {
		releaseSessions();
		cloud.stop();
	}
}
