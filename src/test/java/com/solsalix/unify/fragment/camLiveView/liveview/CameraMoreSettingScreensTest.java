package com.solsalix.unify.fragment.camLiveView.liveview;

import com.solsalix.unify.fragment.policy.CameraScreenHost;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.drarano.framework.http.BitmapLoader;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;

/** The live view's camera settings list and the screens it opens, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraMoreSettingScreensTest {
	private CameraScreenHost host;
	private CameraStandIn standIn;

	/** Signs in to the account whose one camera is of this model; the camera stand-in is up, the screens not yet reached. */
	private void start(String model) throws Exception {
		host = CameraScreenHost.start(model);
		standIn = host.camera;
	}

	@After
	public void stop() throws Exception {
		if (host != null)
			host.stop();
	}

	/** Clicks the settings list row with this id, once the list has it, as the user taps it. */
	static void tapRow(com.drarano.framework.ui.FragmentBaseList screen, int id) throws Exception {
		until(() -> ((CameraListAdapter) screen.listView.getAdapter()).findPositionById(id) >= 0);
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		adapter.getView(adapter.findPositionById(id), null, screen.listView).performClick();
	}

	/** The settings page has the camera's answers that it rebuilds its rows on, so no late one rebuilds a row or closes a wait view after the user's tap. */
	static boolean answered(CameraSettingsFragment screen) {
		return screen.motionReady && screen.soundReady && screen.wifiReady && screen.timezoneReady && screen.ledReady && screen.extenderReady;
	}

	/** The wait view that holds the user's taps while a page loads or saves, or null. */
	static Object waitView() {
		return org.robolectric.util.ReflectionHelpers.getStaticField(com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager.class, "waitView");
	}

	private static String rowText(CameraSettingsFragment screen, int id) {
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		return ((CommonItemData) adapter.findItemById(id).data).description;
	}

	@Test
	public void renameWritesCameraNameAndShowsIt() throws Exception {
		start("DCS-5020L");
		CameraSettingsFragment screen = host.cameraMenuSettings();
		until(() -> answered(screen));
		tapRow(screen, 1);
		((EditText) screen.editNameDialog.findViewById(R.id.editInput)).setText("nursery");
		screen.editNameDialog.findViewById(R.id.buttonR).performClick();
		until(() -> "nursery".equals(rowText(screen, 1)));
		assertEquals("nursery", rowText(screen, 1));
		assertEquals("nursery", standIn.settings.get("/config/camera_info.cgi").get("name"));
	}

	@Test
	public void rangeExtenderShownOffThenTurnedOn() throws Exception {
		// DCS-5020L has extender mode (24)
		start("DCS-5020L");
		standIn.settings.get("/wireless.cgi").put("SSID", "home");
		CameraSettingsFragment screen = host.cameraMenuSettings();
		until(() -> answered(screen));
		assertEquals(2, screen.extenderMode);
		tapRow(screen, 13);
		until(() -> screen.extenderMode == 3);
		assertEquals("[home]", rowText(screen, 13));
		assertEquals("1", standIn.settings.get("/wireless.cgi").get("WirelessMode"));
	}

	@Test
	public void wifiListJoinRefusesWrongKeyThenJoins() throws Exception {
		// DCS-5020L has Wi-Fi settings (11); the camera is on "office" and sees "home"
		start("DCS-5020L");
		standIn.settings.get("/config/wireless.cgi").put("enable", "yes");
		standIn.settings.get("/config/wireless.cgi").put("essid", "office");
		standIn.networks.put("home", "goodkey1");
		// a fresh app process: no survey kept from an earlier run
		com.drarano.framework.camera.control.ConnectionManager.getInstance().networks = null;
		// the phone is on the camera's Wi-Fi, so the row opens the camera's Wi-Fi page
		android.net.wifi.WifiInfo phone = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		org.robolectric.Shadows.shadowOf(phone).setSSID("office");
		org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) host.account.activity.getApplicationContext()
				.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(phone);
		CameraSettingsFragment settings = host.cameraMenuSettings();
		tapRow(settings, 3);
		WifiSettingFragment screen = host.shown("CamWiFiSetting");
		// the scan's networks are listed in place of the spinner row
		until(() -> "home".equals(((CommonItemData) ((CameraListAdapter) screen.listView.getAdapter()).findItemById(4).data).title));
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
				assertEquals("office", standIn.settings.get("/config/wireless.cgi").get("essid"));
				screen.alertDialog.dismiss();
			}
		}
		assertEquals(screen.getString(R.string.wifi_saving), ((TextView) screen.alertDialog.findViewById(R.id.textMessage)).getText());
		assertEquals("home", standIn.settings.get("/config/wireless.cgi").get("essid"));
	}

	@Test
	public void timezoneListSetsChosenZoneWithTimeServerDate() throws Exception {
		start("DCS-5020L");
		// the camera's own type reads and writes /config/datetime.cgi
		standIn.settings.get("/config/datetime.cgi").put("TZLocation", "Pacific/Honolulu");
		CameraSettingsFragment screen = host.cameraMenuSettings();
		until(() -> answered(screen));
		assertTrue(rowText(screen, 2).contains("Hawaii"));
		tapRow(screen, 2);
		CamTimezoneFragment zones = host.shown("CamTimezone");
		tapRow(zones, zones.listView.getAdapter().getCount() - 1);
		// the camera takes the zone's index with the time server; the list closes once it has
		until(() -> host.account.activity.getFragmentManager().findFragmentByTag("CamTimezone") == null);
		assertEquals("35", standIn.settings.get("/config/datetime.cgi").get("timezone"));
		assertEquals("1", standIn.settings.get("/config/datetime.cgi").get("method"));
		assertEquals("ntp1.timeserver.example", standIn.settings.get("/config/datetime.cgi").get("timeserver"));
	}

	/** Taps the right-hand switch of the settings list row with this id. */
	private static void tapSwitch(com.drarano.framework.ui.FragmentBaseList screen, int id) throws Exception {
		until(() -> ((CameraListAdapter) screen.listView.getAdapter()).findPositionById(id) >= 0);
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		adapter.getView(adapter.findPositionById(id), null, screen.listView).findViewById(R.id.imageViewRight).performClick();
	}

	@Test
	public void motionScreenSchedulesRecordingByMotionOnTheCard() throws Exception {
		// DCS-5020L records to its card (10)
		start("DCS-5020L");
		MpnrspManager.getInstance().put("id_camera_recordinfo", null);
		CameraSettingsFragment settings = host.cameraMenuSettings();
		// the settings page has its answers, its recording schedule among them, so none lands on the motion page
		until(() -> answered(settings) && MpnrspManager.getInstance().get("id_camera_recordinfo") != null);
		tapRow(settings, 4);
		CamMotionDetectionFragment screen = host.shown("CamMotionDetection");
		// the page is ready for the user when it takes down its wait view, after the camera's motion settings, snapshot and recording schedule
		until(() -> screen.settingsReady && screen.thumbnailReady && waitView() == null);
		tapSwitch(screen, 0);
		tapSwitch(screen, 3);
		screen.onBottomRightClick();
		java.util.Map<String, String> recorder = standIn.settings.get("/cgi/admin/recorder.cgi");
		// the save is done when the page takes down its wait view after both answers
		until(() -> "1".equals(recorder.get("byMotion")) && "yes".equals(standIn.settings.get("/config/motion.cgi").get("enable")) && waitView() == null);
		assertEquals("1", recorder.get("byMotion"));
		assertEquals("1", recorder.get("enable"));
		assertEquals("yes", standIn.settings.get("/config/motion.cgi").get("enable"));
	}

	@Test
	public void photoFromCameraSnapshotBecomesDeviceImage() throws Exception {
		start("DCS-5020L");
		CameraSettingsFragment screen = host.cameraMenuSettings();
		android.app.Activity activity = host.account.activity;
		String key = "b0c5540a1b2c";
		until(() -> answered(screen));
		CameraListAdapter adapter = (CameraListAdapter) screen.listView.getAdapter();
		adapter.getView(adapter.findPositionById(1), null, screen.listView).findViewById(R.id.imageViewLeft).performClick();
		screen.photoDialog.findViewById(R.id.buttonCamera).performClick();
		// the page is done when it takes down its wait view: it has stored the snapshot, scaled it to the row's image, stored that and shown it
		until(() -> !screen.photoDialog.isShowing() && waitView() == null);
		assertNotNull(BitmapLoader.getInstance(activity).loadBitmap(key));
		assertEquals(BitmapLoader.getInstance(activity).loadBitmap(key), ((CommonItemData) adapter.findItemById(1).data).leftIconBitmap);
	}
}
