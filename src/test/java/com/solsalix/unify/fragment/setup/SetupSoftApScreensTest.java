package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import stubs.camera.CameraStandIn;
import stubs.dcp.DcpDeviceStandIn;

/** Screens that talk to the camera's own access point (its setup server), here a stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SetupSoftApScreensTest {
	SetupHost host;
	MainActivity activity;
	CameraStandIn camera;
	DcpDeviceStandIn dcp;

	@Before
	public void setUp() throws Exception {
		host = new SetupHost();
		activity = host.start();
	}

	/** The camera's setup server; its admin password is the setup code on its label (none on older models). */
	void camera(String password) throws Exception {
		camera = new CameraStandIn(password).start();
		camera.networks.put("Home", "homepass1");
		camera.networks.put("Guest", "");
		System.setProperty("omna.softap.host", "127.0.0.1");
		System.setProperty("omna.softap.port", String.valueOf(camera.port()));
	}

	@After
	public void tearDown() {
		host.stop();
		if (camera != null) camera.stop();
		if (dcp != null) {
			DcpController.getInstance(null).stopBabyCamScan();
			dcp.close();
		}
		System.clearProperty("omna.softap.host");
		System.clearProperty("omna.softap.port");
	}

	private boolean enterCode(String code) throws Exception {
		AddEnterSetupcodeFragment f = (AddEnterSetupcodeFragment) activity.getFragmentManager().findFragmentByTag("EnterSetupcode");
		EditText[] boxes = {f.editCode1, f.editCode2, f.editCode3, f.editCode4, f.editCode5, f.editCode6, f.editCode7, f.editCode8};
		for (int i = 0; i < 8; i++) boxes[i].setText(code.substring(i, i + 1));
		f.nextButton.performClick();
		return SetupHost.waitFor(() -> MpnrspManager.getInstance().get("id_pincode") != null
				|| SetupHost.dialogShows(activity.getString(R.string.setup_code_error)));
	}

	/** The WPS guide's last Next with the phone on the camera's access point: the camera is found there, its Wi-Fi list is the one it reports, and the open network picked is handed to it. */
	@Test
	public void wpsCameraListPickedNetworkIsPushed() throws Exception {
		host.pick("Camera", "DCS-942L"); // the wizard as the model list leaves it for this WPS camera
		phoneOn("Home", 1);
		camera("");
		dcp = SetupHost.dcpCamera("DCS-942L");
		dcp.registered = false; // a camera not bound to any account yet
		dcp.httpPort = camera.port(); // the web server port the camera tells over DCP
		Thread.sleep(600); // a second tap within 500 ms is dropped
		host.tap("PowerOn", R.id.btnNext);
		host.tap("SelectWPS", R.id.btnYes);
		host.tap("PressRouterWPS", R.id.btnNext);
		host.tap("PressDeviceWPS", R.id.btnNext);
		phoneOn("DCS-942L-1AB9", 2); // the user has joined the camera's access point, where it is found and asked
		host.tap("WaitWPS", R.id.btnNext);
		assertTrue(SetupHost.waitFor(() -> {
			SelectWiFiFragment f = (SelectWiFiFragment) activity.getFragmentManager().findFragmentByTag("SelectWiFi");
			return f != null && f.wifiListView.getAdapter() != null && f.wifiListView.getAdapter().getCount() > 1;
		}));
		SelectWiFiFragment list = (SelectWiFiFragment) activity.getFragmentManager().findFragmentByTag("SelectWiFi");
		assertEquals("Home", ((Map) list.wifiListView.getAdapter().getItem(0)).get("ssid"));
		assertEquals("Guest", ((Map) list.wifiListView.getAdapter().getItem(1)).get("ssid"));
		shadowOf(list.wifiListView).performItemClick(1);
		SetupHost.idle();
		assertTrue(SetupHost.waitFor(() -> "Guest".equals(camera.settings.get("/config/wireless.cgi").get("essid"))));
	}

	/** The phone's Wi-Fi, on the home network (the one the camera is to join) with an address. */
	WifiManager phoneOn(String ssid, int networkId) throws Exception {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setLinkSpeed(54);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.20"));
		shadowOf(wifi).setConnectionInfo(info);
		return wifi;
	}

	/** The phone's Wi-Fi service as Android 10 and later (SDK 35 here) runs it: an app may drop the current network only when its manifest targets API 28 or lower (Robolectric's service refuses it always). */
	@Implements(WifiManager.class)
	public static class PlatformWifi extends ShadowWifiManager {
		@Implementation
		protected boolean disconnect() {
			return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q;
		}
	}

	/** The phone is asked to join the camera's open network; once it is on it, the connecting screen takes over with the home network. */
	private void phoneJoins(String ssid) throws Exception {
		final WifiManager wifi = phoneOn("Home", 1);
		assertTrue(SetupHost.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null));
		WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("\"" + ssid + "\"", joined.SSID);
		assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		phoneOn(ssid, joined.networkId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // the screen checks 7 s after asking
		WifiConnectingFragment next = (WifiConnectingFragment) activity.getFragmentManager().findFragmentByTag("WifiConnecting");
		assertTrue(next.connectRequested);
		assertEquals("Home", next.targetSsid);
	}

	/** A WPS camera set up without WPS: the four characters typed complete its access point's name, which the phone joins; on it the camera is found and its setup code asked for (a wrong one refused); then the home network is typed in by hand and handed to the camera. */
	@Test
	@Config(shadows = PlatformWifi.class)
	public void apModeManualNetworkIsPushedToTheCamera() throws Exception {
		host.pick("Camera", "DCS-942L"); // the wizard as the model list leaves it for this WPS camera
		phoneOn("Home", 1);
		camera("AB12CD34");
		dcp = SetupHost.dcpCamera("DCS-942L");
		dcp.httpPort = camera.port(); // the web server port the camera tells over DCP
		Thread.sleep(600); // a second tap within 500 ms is dropped
		host.tap("PowerOn", R.id.btnNext);
		activity.getFragmentManager().findFragmentByTag("SelectWPS").getView().findViewById(R.id.btnNo).performClick();
		SetupHost.idle();
		ConnectApModeFragment ap = (ConnectApModeFragment) activity.getFragmentManager().findFragmentByTag("ConnectApMode");
		ap.editMac1.setText("1");
		ap.editMac2.setText("a");
		ap.editMac3.setText("b");
		ap.editMac4.setText("9");
		ap.nextButton.performClick();
		phoneJoins("DCS-942L-1AB9");
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("EnterSetupcode") != null));
		assertEquals(dcp.mac, ((DcpDevice) MpnrspManager.getInstance().get("id_discover_device")).deviceId);
		// the 8-character setup code signs in to the camera's setup server; a wrong one is refused with a message
		assertTrue(enterCode("AB12CD99"));
		assertNull(MpnrspManager.getInstance().get("id_pincode"));
		SetupHost.tapInDialog(activity.getString(R.string.pop_btn_ok));
		assertFalse(SetupHost.dialogShows(activity.getString(R.string.setup_code_error)));
		Thread.sleep(600); // a second tap within 500 ms is dropped
		assertTrue(enterCode("AB12CD34"));
		assertEquals("AB12CD34", MpnrspManager.getInstance().get("id_pincode"));
		// the manual network page opens with the phone's home network filled in
		assertTrue(SetupHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return activity.getFragmentManager().findFragmentByTag("WiFiOther") != null;
		}));
		WifiOtherFragment other = (WifiOtherFragment) activity.getFragmentManager().findFragmentByTag("WiFiOther");
		assertEquals("Home", other.ssidInput.getText().toString());
		other.securityLayout.performClick();
		SetupHost.idle();
		WifiSecurityFragment security = (WifiSecurityFragment) activity.getFragmentManager().findFragmentByTag("WiFiSecurity");
		shadowOf(security.securityList).performItemClick(3); // WPA2
		SetupHost.idle();
		Thread.sleep(600); // a second tap on the same screen within 500 ms is dropped
		other.encryptionLayout.performClick();
		SetupHost.idle();
		WifiEncryptionFragment encryption = (WifiEncryptionFragment) activity.getFragmentManager().findFragmentByTag("WiFiEncryption");
		shadowOf(encryption.securityList).performItemClick(1); // AES
		SetupHost.idle();
		other.passwordInput.setText("homepass1");
		Thread.sleep(600);
		other.nextButton.performClick();
		SetupHost.idle();
		// the camera's setup server takes the network only with its right key
		assertTrue(SetupHost.waitFor(() -> "Home".equals(camera.settings.get("/config/wireless.cgi").get("essid"))));
		assertEquals("AES", camera.settings.get("/config/wireless.cgi").get("encryption"));
	}

	/** A camera without WPS: the networks around are scanned, only the cameras' access points are listed, and the chosen one is joined. */
	@Test
	@Config(shadows = PlatformWifi.class)
	public void c310ListJoinsTheChosenCamera() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		WifiManager wifi = phoneOn("Home", 1);
		ScanResult home = new ScanResult(), camera = new ScanResult();
		home.SSID = "Home";
		camera.SSID = "DSH-C310-4F2A";
		shadowOf(wifi).setScanResults(Arrays.asList(home, camera));
		host.pick("Camera", "DCS-5020L"); // a camera without WPS
		Thread.sleep(600);
		host.tap("PowerOn", R.id.btnNext);
		SelectC310WifiFragment list = (SelectC310WifiFragment) activity.getFragmentManager().findFragmentByTag("SelectWiFi");
		assertEquals(1, list.wifiList.getAdapter().getCount());
		list.nextButton.performClick();
		phoneJoins("DSH-C310-4F2A");
	}

	/** The phone turned while its joining of the camera's access point is being checked: the list comes back, and the checks of the screen it replaced do not run on in the background. */
	@Test
	@Config(shadows = PlatformWifi.class)
	public void c310TurnedWhileJoiningComesBackToTheList() throws Exception {
		c310List().nextButton.performClick();
		activity.recreate(); // the phone turned
		SetupHost.idle();
		for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // the phone stays on the home network
		SelectC310WifiFragment list = (SelectC310WifiFragment) MainActivity.current.getFragmentManager().findFragmentByTag("SelectWiFi");
		assertEquals(1, list.wifiList.getAdapter().getCount());
	}

	/** The camera's access point is not joined in the five checks; after the dialog's OK, Next gets five checks again, and the camera is joined on the second. */
	@Test
	@Config(shadows = PlatformWifi.class)
	public void c310NextAfterTheUnableDialogTriesAgain() throws Exception {
		SelectC310WifiFragment list = c310List();
		list.nextButton.performClick();
		for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // the phone stays on the home network
		String unable = activity.getString(R.string.pop_title_unable_connect_cam);
		assertTrue(SetupHost.dialogShows(unable));
		SetupHost.tapInDialog(activity.getString(R.string.pop_btn_ok));
		list.nextButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // not on the camera's network yet at the first check
		assertFalse(SetupHost.dialogShows(unable));
		phoneJoins("DSH-C310-4F2A");
	}

	/** The phone on its home network with one camera's access point around, at the camera Wi-Fi list. */
	private SelectC310WifiFragment c310List() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		WifiManager wifi = phoneOn("Home", 1);
		ScanResult camera = new ScanResult();
		camera.SSID = "DSH-C310-4F2A";
		shadowOf(wifi).setScanResults(Arrays.asList(camera));
		host.pick("Camera", "DCS-5020L");
		Thread.sleep(600);
		host.tap("PowerOn", R.id.btnNext);
		return (SelectC310WifiFragment) activity.getFragmentManager().findFragmentByTag("SelectWiFi");
	}
}
