package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.policy.CameraScreenHost.camera;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.show;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;

/** The live view's camera settings list and the screens it opens, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraMoreSettingScreensTest {
	private CameraStandIn standIn;
	private GlobalState cameraData;
	private DeviceInfo device;

	@Before
	public void start() throws Exception {
		standIn = new CameraStandIn("secret").start();
		device = camera(standIn, CameraType.NIPCA);
		device.macAddress = device.mac;
		device.deviceId = device.mac;
		device.settings = device.state;
		device.setName("cam");
		cameraData = new GlobalState();
		cameraData.currentDevice = device;
		cameraData.playback = new PlaybackState();
		MpnrspManager.getInstance().put("id_camera_data", cameraData);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** Clicks the settings list row with this id, as the user taps it. */
	private static void tapRow(com.drarano.framework.ui.FragmentBaseList screen, int id) {
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		adapter.getView(adapter.findPositionById(id), null, screen.listView).performClick();
	}

	private static String rowText(CameraSettingsFragment screen, int id) {
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		return ((com.solsalix.unify.fragment.camLiveView.common.CommonItemData) adapter.findItemById(id).data).description;
	}

	@Test
	public void renameWritesCameraNameAndShowsIt() throws Exception {
		CameraSettingsFragment screen = new CameraSettingsFragment();
		show(screen);
		tapRow(screen, 1);
		((EditText) screen.editNameDialog.findViewById(R.id.editInput)).setText("nursery");
		screen.editNameDialog.findViewById(R.id.buttonR).performClick();
		until(() -> "nursery".equals(rowText(screen, 1)));
		assertEquals("nursery", rowText(screen, 1));
		assertEquals("nursery", standIn.settings.get("/config/camera_info.cgi").get("name"));
	}

	@Test
	public void rangeExtenderShownOffThenTurnedOn() throws Exception {
		device.state.extenderMode = true;
		standIn.settings.get("/wireless.cgi").put("SSID", "home");
		CameraSettingsFragment screen = new CameraSettingsFragment();
		show(screen);
		until(() -> screen.extenderReady);
		assertEquals(2, screen.extenderMode);
		tapRow(screen, 13);
		until(() -> screen.extenderMode == 3);
		assertEquals("[home]", rowText(screen, 13));
		assertEquals("1", standIn.settings.get("/wireless.cgi").get("WirelessMode"));
	}

	@Test
	public void wifiListJoinRefusesWrongKeyThenJoins() throws Exception {
		standIn.networks.put("home", "goodkey1");
		device.defaultSettings = device.state;
		cameraData.playback.autoPlay = true;
		cameraData.playback.label = "";
		WifiSettingFragment screen = new WifiSettingFragment();
		show(screen);
		until(() -> !screen.scanning);
		assertEquals("home", screen.wifiList.get(0).ssid);
		for (String key : new String[] {"badkey", "goodkey1"}) {
			tapRow(screen, 4);
			((EditText) screen.passwordDialog.findViewByTag(CustomDialog.ID_FOURTH)).setText(key);
			screen.passwordDialog.findViewByTag(CustomDialog.ID_FIRST).performClick();
			screen.onBottomRightClick();
			until(() -> screen.alertDialog != null && screen.alertDialog.isShowing());
			if (key.equals("badkey")) {
				assertEquals("", standIn.settings.get("/config/wireless.cgi").get("essid"));
				screen.alertDialog.dismiss();
			}
		}
		assertEquals("home", standIn.settings.get("/config/wireless.cgi").get("essid"));
	}
}
