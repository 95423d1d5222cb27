package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.policy.CameraScreenHost.camera;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.show;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.framework.http.BitmapLoader;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;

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
		cameraData = new GlobalState();
		cameraData.playback = new PlaybackState();
		record(CameraType.NIPCA);
		MpnrspManager.getInstance().put("id_camera_data", cameraData);
	}

	/** The current camera's record as the live view keeps it under "id_camera_data". */
	private void record(CameraType type) {
		device = camera(standIn, type);
		device.macAddress = device.mac;
		device.deviceId = device.mac;
		device.setHost(device.ipAddress);
		device.settings = device.state;
		device.setName("cam");
		cameraData.currentDevice = device;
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
		return ((CommonItemData) adapter.findItemById(id).data).description;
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
		// a fresh app process: no survey kept from an earlier screen
		com.drarano.framework.camera.control.ConnectionManager.getInstance().networks = null;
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
			String shown = ((TextView) screen.alertDialog.findViewById(R.id.textMessage)).getText().toString();
			if (key.equals("badkey")) {
				assertEquals(screen.getString(R.string.apply_failed), shown);
				assertEquals("", standIn.settings.get("/config/wireless.cgi").get("essid"));
				screen.alertDialog.dismiss();
			}
		}
		assertEquals(screen.getString(R.string.wifi_saving), ((TextView) screen.alertDialog.findViewById(R.id.textMessage)).getText());
		assertEquals("home", standIn.settings.get("/config/wireless.cgi").get("essid"));
	}

	@Test
	public void timezoneListSetsChosenZoneWithTimeServerDate() throws Exception {
		standIn.settings.get("/datetime.cgi").put("TZLocation", "Pacific/Honolulu");
		standIn.settings.get("/datetime.cgi").put("DateTimeMode", "1");
		record(CameraType.ALPHA);
		CameraSettingsFragment screen = new CameraSettingsFragment();
		Activity host = show(screen);
		until(() -> screen.timezoneReady);
		assertTrue(rowText(screen, 2).contains("Hawaii"));
		tapRow(screen, 2);
		until(() -> host.getFragmentManager().findFragmentByTag("CamTimezone") != null);
		CamTimezoneFragment zones = (CamTimezoneFragment) host.getFragmentManager().findFragmentByTag("CamTimezone");
		tapRow(zones, zones.listView.getAdapter().getCount() - 1);
		until(() -> host.getFragmentManager().findFragmentByTag("CamTimezone") == null && rowText(screen, 2).contains("Auckland"));
		assertEquals("Pacific/Auckland", standIn.settings.get("/datetime.cgi").get("TZLocation"));
		assertEquals("35", standIn.settings.get("/datetime.cgi").get("TimeZoneIndex"));
		assertEquals("0", standIn.settings.get("/datetime.cgi").get("DateTimeMode"));
		assertEquals("ntp1.timeserver.example", standIn.settings.get("/datetime.cgi").get("TimeServerIPAddress"));
		assertTrue(rowText(screen, 2).contains("Auckland"));
	}

	/** Taps the right-hand switch of the settings list row with this id. */
	private static void tapSwitch(com.drarano.framework.ui.FragmentBaseList screen, int id) {
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		adapter.getView(adapter.findPositionById(id), null, screen.listView).findViewById(R.id.imageViewRight).performClick();
	}

	@Test
	public void motionScreenSchedulesRecordingByMotionOnTheCard() throws Exception {
		// No code sets the named capability flags (only featureN); this camera records to its card, set on its record here.
		device.settings.recording = true;
		MpnrspManager.getInstance().put("id_camera_recordinfo", null);
		CamMotionDetectionFragment screen = new CamMotionDetectionFragment();
		show(screen);
		until(() -> MpnrspManager.getInstance().get("id_camera_recordinfo") != null);
		tapSwitch(screen, 0);
		tapSwitch(screen, 3);
		screen.onBottomRightClick();
		java.util.Map<String, String> recorder = standIn.settings.get("/cgi/admin/recorder.cgi");
		until(() -> "1".equals(recorder.get("byMotion")) && "yes".equals(standIn.settings.get("/config/motion.cgi").get("enable")));
		assertEquals("1", recorder.get("byMotion"));
		assertEquals("1", recorder.get("enable"));
		assertEquals("yes", standIn.settings.get("/config/motion.cgi").get("enable"));
	}

	@Test
	public void photoFromCameraSnapshotBecomesDeviceImage() throws Exception {
		CameraSettingsFragment screen = new CameraSettingsFragment();
		Activity host = show(screen);
		String key = device.macAddress.replace(":", "").toLowerCase();
		assertNull(BitmapLoader.getInstance(host).loadBitmap(key));
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		adapter.getView(adapter.findPositionById(1), null, screen.listView).findViewById(R.id.imageViewLeft).performClick();
		screen.photoDialog.findViewById(R.id.buttonCamera).performClick();
		until(() -> !screen.photoDialog.isShowing() && BitmapLoader.getInstance(host).loadBitmap(key) != null);
		assertNotNull(BitmapLoader.getInstance(host).loadBitmap(key));
		assertEquals(BitmapLoader.getInstance(host).loadBitmap(key), ((CommonItemData) adapter.findItemById(1).data).leftIconBitmap);
	}
}
