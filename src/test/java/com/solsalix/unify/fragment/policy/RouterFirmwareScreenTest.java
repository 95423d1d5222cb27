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

/** The firmware page of an HNAP router reached through the relay tunnel (HTTPS), after the device list's firmware check. */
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
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		relay.register("3001", router.port() + "," + router.httpsPort() + "," + dead + ",443");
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

	/** Settings, Devices: the router turned to on the wheel and its settings page; the page connects to the router (its web forms) and checks its firmware (HNAP) through the tunnel. */
	DeviceInfoFragment settings() throws Exception {
		// the app has loaded the account's devices (MainActivity's refresh)
		assertTrue(SetupHost.waitFor(() -> MpnrspManager.getInstance().get("DeviceInfoFragment") != null && !((List<?>) MpnrspManager.getInstance().get("DeviceInfoFragment")).isEmpty()
				&& MpnrspManager.getInstance().get("DeviceList") != null));
		DeviceFragment devices = (DeviceFragment) host.open(new DeviceFragment(), "DeviceFragmentBubble");
		assertTrue(SetupHost.waitFor(() -> ((List<?>) ReflectionHelpers.getField(devices, "circleItems")).size() == 1));
		// the page checks each device's firmware behind its progress dialog, which holds the user's taps until it is done
		SetupHost.idle();
		assertTrue(SetupHost.waitFor(() -> !devices.isProgressShowing()));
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
		// the device list checks each device's firmware through its tunnel
		host.open(new DeviceFragment(), "DeviceFragmentBubble");
		final SyncRequest[] record = new SyncRequest[1];
		assertTrue(SetupHost.waitFor(() -> {
			List<?> records = (List<?>) MpnrspManager.getInstance().get("DeviceInfoFragment");
			for (Object o : records == null ? java.util.Collections.emptyList() : records)
				if ("3001".equals(((SyncRequest) o).userId)) record[0] = (SyncRequest) o;
			return record[0] != null && "1.10".equals(record[0].comment);
		}));
		// the firmware page, as the settings page's firmware row opens it over a local route
		FirmwareUpgradeFragment upgrade = new FirmwareUpgradeFragment();
		upgrade.deviceInfo = record[0];
		final Boolean[] result = new Boolean[1];
		upgrade.resultListener = ok -> result[0] = ok;
		host.add(upgrade, "FirmwareUpgradeFragment");
		assertEquals("1.10", ((TextView) upgrade.getView().findViewById(R.id.NewVersionTextView)).getText().toString());
		upgrade.getView().findViewById(R.id.btnUpgrade).performClick();
		ProgressBar bar = (ProgressBar) upgrade.getView().findViewById(R.id.pbDownload);
		for (int i = 0; i < 100 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		assertEquals(100, bar.getProgress());
		assertEquals(Boolean.TRUE, result[0]);
		// the settings page connects to the router (its web forms, no "try again") and checks its firmware (HNAP), offering the row
		DeviceInfoFragment info = settings();
		android.view.View row = info.getView().findViewById(R.id.FirmwareUpgradeLayout);
		assertTrue(SetupHost.waitFor(() -> row.isClickable() && row.getVisibility() == android.view.View.VISIBLE));
		assertTrue(SetupHost.waitFor(() -> ReflectionHelpers.<Boolean>getField(info, "routerConnected")));
	}
}
