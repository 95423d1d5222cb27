package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup2.RoomList;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import android.os.Bundle;
import android.os.Looper;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.camera.CameraStandIn;
import stubs.dcp.DcpDeviceStandIn;
import stubs.router.HnapRouterStandIn;
import stubs.tunnel.RelayServer;

/** Screens that find and bind a camera on the home network (DCP over UDP, here a stand-in on loopback). */
@RunWith(RobolectricTestRunner.class)
public class SetupLanScreensTest {
	SetupHost host;
	MainActivity activity;
	DcpDeviceStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = SetupHost.dcpCamera("DCS-942L");
		host = new SetupHost();
		activity = host.start();
		// the phone is on the network the camera was set up on
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("DCS-942L-Home");
		shadowOf(info).setNetworkId(1);
		shadowOf(info).setLinkSpeed(54);
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@After
	public void tearDown() {
		DcpController.getInstance(null).stopBabyCamScan();
		camera.close();
		host.stop();
	}

	private void tap(String screen, int button) {
		activity.getFragmentManager().findFragmentByTag(screen).getView().findViewById(button).performClick();
		SetupHost.idle();
	}

	/** The model list's WPS camera: power-on, the WPS guide (router button, camera button, wait) leads to the connecting screen, which finds the camera by its model on the LAN and moves on to the Wi-Fi list. */
	@Test
	public void wpsGuideThenDiscoveryOnTheLan() throws Exception {
		discoverThroughWpsGuide();
		DcpDevice found = (DcpDevice) MpnrspManager.getInstance().get("id_discover_device");
		assertEquals(camera.mac, found.deviceId);
		assertEquals("127.0.0.1", found.localAddress);
	}

	private void discoverThroughWpsGuide() throws Exception {
		host.pick("Camera", "DCS-942L");
		wpsGuide();
	}

	private void wpsGuide() throws Exception {
		Thread.sleep(600); // a second tap within 500 ms is dropped
		tap("PowerOn", R.id.btnNext);
		tap("SelectWPS", R.id.btnYes);
		tap("PressRouterWPS", R.id.btnNext);
		tap("PressDeviceWPS", R.id.btnNext);
		tap("WaitWPS", R.id.btnNext);
		assertTrue(activity.getFragmentManager().findFragmentByTag("DeviceConnecting") != null);
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("SelectWiFi") != null));
	}

	/** A scan started while an earlier, shorter one still runs is not ended when the earlier one's time is up. */
	@Test
	public void aNewScanIsNotEndedByTheScanBeforeIt() throws Exception {
		DcpController dcp = DcpController.getInstance(activity);
		int[] ended = new int[1];
		dcp.startScan(new DcpController.BindListener() {
			public void onSuccess() {
			}

			public void onFailure() {
			}
		}, 3000);
		dcp.startScan(new DcpController.BindListener() {
			public void onSuccess() {
			}

			public void onFailure() {
				ended[0]++;
			}
		}, 60000);
		Thread.sleep(5000);
		SetupHost.idle();
		assertEquals(0, ended[0]);
	}

	/** Binds the camera found over DCP: the setup code from its QR code, the WPS guide, the camera's Wi-Fi list (from its web server at the address and port its DCP replies give, signed in with that code), its open network pushed, then the profile page with its name, room and photo (and auto-update ticked or not) and Next. */
	private CameraStandIn bind(boolean autoFw) throws Exception {
		CameraStandIn web = new CameraStandIn("123456").start();
		web.networks.put("Guest", "");
		camera.httpPort = web.port();
		// the camera's QR code: its model, MAC and setup code
		host.scan("dcs-942l,A1,x,001122334455,y,123456");
		wpsGuide();
		// the camera as its maker registered it with the cloud, under its serial
		host.cloud.registered.put(camera.serial, new JSONObject().put("model", camera.model).put("name", camera.serial).put("userName", camera.model));
		SelectWiFiFragment list = (SelectWiFiFragment) activity.getFragmentManager().findFragmentByTag("SelectWiFi");
		assertTrue(SetupHost.waitFor(() -> list.wifiListView.getAdapter() != null && list.wifiListView.getAdapter().getCount() > 1));
		assertEquals("Guest", ((Map<?, ?>) list.wifiListView.getAdapter().getItem(0)).get("ssid"));
		shadowOf(list.wifiListView).performItemClick(0);
		SetupHost.idle();
		// the camera takes the network, the phone is still on its own, the camera is found again there
		assertTrue(SetupHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return activity.getFragmentManager().findFragmentByTag("DeviceProfile") != null;
		}));
		assertEquals("Guest", web.settings.get("/config/wireless.cgi").get("essid"));
		DeviceProfileFragment profile = (DeviceProfileFragment) activity.getFragmentManager().findFragmentByTag("DeviceProfile");
		profile.deviceNameInput.setText("Porch cam");
		SetupHost.takePhoto(activity, profile);
		if (!autoFw) tap("DeviceProfile", R.id.layout_autofw); // ticked at first
		Thread.sleep(600);
		// the room picked on the location page
		tap("DeviceProfile", R.id.layoutLocation);
		ListView rooms = (ListView) activity.getFragmentManager().findFragmentByTag("LocationSetting").getView().findViewById(R.id.LocationListView);
		shadowOf(rooms).performItemClick(RoomList.getRooms(activity).indexOf(activity.getString(R.string.item_garage)));
		SetupHost.idle();
		Thread.sleep(600);
		profile.nextButton.performClick();
		SetupHost.idle();
		return web;
	}

	/** Binding a camera found over DCP: its web port comes from its DCP reply, the time zone is set there, then DCP registration, the cloud bind, its photo, name and room. */
	@Test
	public void dcpBindSetsTimeZoneAtTheCamerasPortAndBindsToTheAccount() throws Exception {
		CameraStandIn web = bind(false);
		try {
			// the device registration waits 10 s before it starts; the looper's clock is moved on
			assertTrue(SetupHost.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return host.account.devices.size() == 1;
			}));
			JSONObject bound = host.account.devices.values().iterator().next();
			assertEquals("001122334455", bound.optString("mac").replace(":", "").toUpperCase());
			// the photo, then the name and room given on the profile page reach the cloud record the app reported the camera under
			assertTrue(SetupHost.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return "Porch cam".equals(bound.optString("nickname"));
			}));
			assertEquals(activity.getString(R.string.item_garage), bound.optString("title"));
			assertEquals(camera.serial, host.account.photos.values().iterator().next().optString("channel"));
			// the wizard ends on the main screen, whose refreshed device list holds the named camera in its room
			assertTrue(SetupHost.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				java.util.List<?> shown = (java.util.List<?>) com.solsalix.unify.fragment.MpnrspManager.getInstance().get("DeviceInfoFragment");
				android.app.Fragment top = host.activity.getFragmentManager().findFragmentById(com.drarano.framework.resources.ResourceIds.ViewIds.container);
				if (host.activity.getFragmentManager().getBackStackEntryCount() > 0 || !(top instanceof com.solsalix.unify.fragment.MainHomeFragment) || !top.isVisible() || shown == null) return false;
				for (Object o : shown)
					if ("Porch cam".equals(((com.drarano.framework.scene.model.SyncRequest) o).nickname) && activity.getString(R.string.item_garage).equals(((com.drarano.framework.scene.model.SyncRequest) o).title)) return true;
				return false;
			}));
			String server = web.settings.get("/config/datetime.cgi").get("timeserver") + web.settings.get("/datetime.cgi").get("TimeServerIPAddress");
			assertTrue(server, server.contains("ntp"));
		} finally {
			web.stop();
		}
	}

	/** With auto-update ticked on the profile page, the account's new router (its admin password the setup's pincode) gets firmware auto-update switched on through its tunnel after the bind. */
	@Test
	public void routerFirmwareAutoUpdateIsSwitchedOnAtBind() throws Exception {
		HnapRouterStandIn router = new HnapRouterStandIn("123456").start();
		router.currentFw = "1.05";
		RelayServer relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		relay.register("3001", router.port() + "," + router.httpsPort() + "," + dead + ",443");
		// listed by the cloud since the app loaded its device list
		host.cloud.addDevice(host.account, new JSONObject().put("did", "3001").put("deviceId", "3001").put("solsalixNo", "3001").put("name", "3001")
				.put("model", "DIR-865L").put("mac", "c4:12:f5:00:00:02").put("userId", "3001").put("userName", "DIR-865L").put("avatarUrl", "123456")
				.put("password", "123456").put("enabled", true).put("hardwareVersion", relay.region()).put("region", relay.region()).put("codes", new JSONArray().put(1).put(2).put(4)));
		CameraStandIn web = bind(true);
		try {
			// the device registration waits 10 s before it starts; the looper's clock is moved on
			assertTrue(SetupHost.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return host.account.devices.size() == 2;
			}));
			assertTrue(SetupHost.waitFor(() -> router.autoUpdate));
		} finally {
			web.stop();
			relay.stop();
			router.stop();
		}
	}
}
