package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;

/** Screens that talk to the camera's own access point (its setup server), here a stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SetupSoftApScreensTest {
	SetupHost host;
	MainActivity activity;
	CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		host = new SetupHost();
		activity = host.start();
		SetupConfig wizard = new SetupConfig();
		wizard.load((java.util.HashMap) com.solsalix.unify.config.LiteConfig.getValue("Device"));
		wizard.selectedMode = "DCS-942L";
		wizard.selectedHardware = "A1";
		wizard.setupName = "Camera";
		wizard.findSelectedHardware();
		MpnrspManager.getInstance().put("id_wizard_data", wizard);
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
		System.clearProperty("omna.softap.host");
		System.clearProperty("omna.softap.port");
	}

	private boolean enterCode(String code) throws Exception {
		AddEnterSetupcodeFragment f = (AddEnterSetupcodeFragment) host.add(new AddEnterSetupcodeFragment(), "EnterSetupcode");
		EditText[] boxes = {f.editCode1, f.editCode2, f.editCode3, f.editCode4, f.editCode5, f.editCode6, f.editCode7, f.editCode8};
		for (int i = 0; i < 8; i++) boxes[i].setText(code.substring(i, i + 1));
		f.nextButton.performClick();
		return SetupHost.waitFor(() -> MpnrspManager.getInstance().get("id_pincode") != null
				|| SetupHost.dialogShows(activity.getString(R.string.setup_code_error)));
	}

	/** The 8-character setup code signs in to the camera's setup server; a wrong one is refused with a message. */
	@Test
	public void setupCodeIsCheckedAgainstTheCamera() throws Exception {
		camera("AB12CD34");
		MpnrspManager.getInstance().put("id_pincode", null);
		assertTrue(enterCode("AB12CD99"));
		assertNull(MpnrspManager.getInstance().get("id_pincode"));
		SetupHost.tapInDialog(activity.getString(R.string.pop_btn_ok));
		assertFalse(SetupHost.dialogShows(activity.getString(R.string.setup_code_error)));
		assertTrue(enterCode("AB12CD34"));
		assertEquals("AB12CD34", MpnrspManager.getInstance().get("id_pincode"));
	}

	/** On the camera's access point the Wi-Fi list is the one the camera's setup server reports. */
	@Test
	public void wifiListShowsWhatTheCameraSees() throws Exception {
		camera("");
		final SelectWiFiFragment f = (SelectWiFiFragment) host.add(new SelectWiFiFragment(), "SelectWiFi");
		assertTrue(SetupHost.waitFor(() -> f.wifiListView.getAdapter() != null && f.wifiListView.getAdapter().getCount() > 0));
		ListView list = f.wifiListView;
		assertEquals("Home", ((Map) list.getAdapter().getItem(0)).get("ssid"));
		assertEquals("Guest", ((Map) list.getAdapter().getItem(1)).get("ssid"));
	}

	/** Picking an open network on the list makes the connecting screen hand it to the camera's setup server. */
	@Test
	public void pickedNetworkIsPushedToTheCamera() throws Exception {
		camera("");
		final SelectWiFiFragment f = (SelectWiFiFragment) host.add(new SelectWiFiFragment(), "SelectWiFi");
		assertTrue(SetupHost.waitFor(() -> f.wifiListView.getAdapter() != null && f.wifiListView.getAdapter().getCount() > 1));
		shadowOf(f.wifiListView).performItemClick(1);
		SetupHost.idle();
		assertTrue(SetupHost.waitFor(() -> "Guest".equals(camera.settings.get("/config/wireless.cgi").get("essid"))));
	}

	/** The list's last row opens manual entry; a typed network name and password are handed to the camera. */
	@Test
	public void manualNetworkIsPushedToTheCamera() throws Exception {
		camera("");
		camera.networks.put("Attic", "atticpass1");
		final SelectWiFiFragment f = (SelectWiFiFragment) host.add(new SelectWiFiFragment(), "SelectWiFi");
		assertTrue(SetupHost.waitFor(() -> f.wifiListView.getAdapter() != null && f.wifiListView.getAdapter().getCount() > 1));
		shadowOf(f.wifiListView).performItemClick(f.wifiListView.getAdapter().getCount() - 1);
		SetupHost.idle();
		WifiOtherFragment other = (WifiOtherFragment) activity.getFragmentManager().findFragmentByTag("WiFiOther");
		other.ssidInput.setText("Attic");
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
		other.passwordInput.setText("atticpass1");
		Thread.sleep(600);
		other.nextButton.performClick();
		SetupHost.idle();
		assertTrue(SetupHost.waitFor(() -> "Attic".equals(camera.settings.get("/config/wireless.cgi").get("essid"))));
	}
}
