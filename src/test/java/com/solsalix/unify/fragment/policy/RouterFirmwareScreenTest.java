package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup.SetupHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import stubs.router.HnapRouterStandIn;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;
import stubs.tunnel.RelayServer;

/** The firmware page of an HNAP router found on the LAN, opened from its settings page after the device list's firmware check. */
@RunWith(RobolectricTestRunner.class)
public class RouterFirmwareScreenTest {
	SetupHost host;
	HnapRouterStandIn router;
	RelayServer relay;

	@Before
	public void setUp() throws Exception {
		com.drarano.app.AppSession.setLoginPassword("");
		host = new SetupHost();
		router = new HnapRouterStandIn("routerpw").start();
		// on the phone's LAN: its web server reports its MAC to the tunnel's LAN probe
		router.mac = "C4:12:F5:00:00:02";
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		// the tunnel server knows the router by its device number (the device list's walk) and by its MAC (its settings page)
		relay.register("3001", router.port() + "," + router.httpsPort() + "," + dead + ",443");
		relay.register("C412F5000002", router.port() + "," + router.httpsPort() + "," + dead + ",443");
		host.cloud.addDevice(host.account, new JSONObject().put("did", "3001").put("deviceId", "3001").put("solsalixNo", "3001").put("name", "3001")
				.put("model", "DIR-865L").put("mac", "c4:12:f5:00:00:02").put("userId", "3001").put("userName", "DIR-865L")
				.put("nickname", "Home router").put("productName", "DIR-865L").put("localIp", "127.0.0.1").put("ip", "127.0.0.1").put("httpPort", "80").put("servicePort", "443").put("avatarUrl", "routerpw").put("password", "routerpw").put("enabled", true).put("region", relay.region())
				.put("hardwareVersion", relay.region()).put("codes", new JSONArray().put(1).put(2).put(4)));
		host.start();
	}

	@After
	public void tearDown() {
		relay.stop();
		router.stop();
		host.stop();
	}

	/** Side menu Settings → Devices → the account's one router turned to on the wheel → Settings, as the user taps them, once the wheel's firmware walk (behind its progress dialog, which holds the user's taps) is done. */
	static DeviceInfoFragment settings(SetupHost host) throws Exception {
		// the home has loaded the account (its control page's chain) and its devices (MainActivity's refresh)
		assertTrue(SetupHost.waitFor(() -> MpnrspManager.getInstance().get("DeviceInfoFragment") != null && !((List<?>) MpnrspManager.getInstance().get("DeviceInfoFragment")).isEmpty()
				&& MpnrspManager.getInstance().get("DeviceList") != null && MpnrspManager.getInstance().get("AccountData") != null));
		host.activity.findViewById(R.id.layoutSetting).performClick();
		SetupHost.idle();
		android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) host.activity.findViewById(R.id.loop_pager);
		((android.support.v13.app.FragmentStatePagerAdapter) loop.getAdapter()).getItem(loop.getCurrentItem()).getView().findViewById(R.id.setting_device_layout).performClick();
		SetupHost.idle();
		DeviceFragment devices = (DeviceFragment) host.activity.getFragmentManager().findFragmentByTag("DeviceFragmentBubble");
		assertTrue(SetupHost.waitFor(() -> ((List<?>) ReflectionHelpers.getField(devices, "circleItems")).size() == 1));
		// the page's device info reply starts the walk (its progress shows at once); the walk checks each device's firmware through its tunnel
		assertTrue(SetupHost.waitFor(() -> ReflectionHelpers.getField(devices, "deviceInfoList") != null && !devices.isProgressShowing()));
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(devices.getView());
		assertTrue(SetupHost.waitFor(() -> devices.isAnimationFinished()));
		CircleLayout wheel = ReflectionHelpers.getField(devices, "circleLayout");
		ReflectionHelpers.callInstanceMethod(devices, "onItemSelected",
				ClassParameter.from(CircleView.class, wheel.getChildByIndex(0)), ClassParameter.from(String.class, ""));
		devices.getView().findViewById(R.id.layoutSetting).performClick();
		SetupHost.idle();
		return (DeviceInfoFragment) host.activity.getFragmentManager().findFragmentByTag("DeviceInfoFragment");
	}

	@Test
	public void firmwareIsCheckedDownloadedAndValidated() throws Exception {
		// the settings page connects to the router (its web forms, no "try again") over the local route and checks its firmware (HNAP), offering the row
		DeviceInfoFragment info = settings(host);
		// the wheel's walk checked the router's firmware through its tunnel
		DeviceFragment devices = (DeviceFragment) host.activity.getFragmentManager().findFragmentByTag("DeviceFragmentBubble");
		assertEquals("1.10", ((SyncRequest) ReflectionHelpers.<List<?>>getField(devices, "deviceInfoList").get(0)).comment);
		android.view.View row = info.getView().findViewById(R.id.FirmwareUpgradeLayout);
		assertTrue(SetupHost.waitFor(() -> row.isClickable() && row.getVisibility() == android.view.View.VISIBLE
				&& ReflectionHelpers.<Boolean>getField(info, "routerConnected")));
		row.performClick();
		SetupHost.idle();
		FirmwareUpgradeFragment upgrade = (FirmwareUpgradeFragment) host.activity.getFragmentManager().findFragmentByTag("FirmwareUpgradeFragment");
		assertTrue("the firmware page over the local route, not the relay dialog", upgrade != null);
		assertEquals("1.10", ((TextView) upgrade.getView().findViewById(R.id.NewVersionTextView)).getText().toString());
		upgrade.getView().findViewById(R.id.btnUpgrade).performClick();
		ProgressBar bar = (ProgressBar) upgrade.getView().findViewById(R.id.pbDownload);
		// the download is polled every 3 s until the router reports 100 %, then validated; the firmware and settings pages close
		for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end && host.activity.getFragmentManager().findFragmentByTag("DeviceInfoFragment") != null; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(100, router.downloadPercent);
		assertEquals(100, bar.getProgress());
		assertTrue(host.activity.getFragmentManager().findFragmentByTag("FirmwareUpgradeFragment") == null);
		assertTrue(host.activity.getFragmentManager().findFragmentByTag("DeviceInfoFragment") == null);
	}
}
