package com.solsalix.unify.fragment.policy;

import static com.solsalix.unify.fragment.policy.CameraScreenHost.text;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.drarano.omna.R;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.MotionDetection;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SoundDetection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * A camera's settings page (DeviceInfoFragment) and the pages its rows open, each from the start (sign-in, Settings, Devices,
 * the camera, Settings), against the camera stand-in that the relay stand-in pipes to; the camera's model gives its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCameraScreenTest {
	CameraScreenHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	DeviceInfoFragment settings(String model) throws Exception {
		host = CameraScreenHost.start(model);
		return host.settings();
	}

	Map<String, String> cgi(String path) {
		return host.camera.settings.get(path);
	}

	@Test
	public void lightFrequencyShowsTheCameras60HzAndIsSetTo50Hz() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		// a model without the fisheye id has no view type row
		assertEquals(View.GONE, info.getView().findViewById(R.id.ViewTypeLayout).getVisibility());
		until(() -> info.flicker50HzButton.isEnabled());
		assertTrue(info.flicker60HzButton.isChecked() && !info.flicker50HzButton.isChecked());
		info.getView().findViewById(R.id.flicker_50hz).performClick();
		until(() -> "0".equals(cgi("/image.cgi").get("LightFrequency")));
	}

	@Test
	public void speakerIsTurnedOff() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		Switch speaker = info.getView().findViewById(R.id.AudioSwitch);
		until(speaker::isEnabled);
		assertEquals(View.VISIBLE, info.getView().findViewById(R.id.AudioLayout).getVisibility());
		speaker.setPressed(true);
		speaker.performClick();
		until(() -> "no".equals(cgi("/config/speaker.cgi").get("enable")));
	}

	@Test
	public void nightVisionIsTurnedOff() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		NightVisionFragment night = host.open(info, R.id.NightVisionLayout, "NightVisionFragment");
		until(() -> night.offLayout.isEnabled());
		night.offLayout.performClick();
		night.handleBackPressed();
		until(() -> "day".equals(cgi("/config/icr.cgi").get("mode")));
		until(() -> info.getString(R.string.item_off).equals(text(info, R.id.NightVisionInfoView)));
	}

	@Test
	public void fisheyeViewTypeIsSetToTwoPanorama() throws Exception {
		DeviceInfoFragment info = settings("DCS-6004L");
		assertEquals(View.VISIBLE, info.getView().findViewById(R.id.ViewTypeLayout).getVisibility());
		ViewTypeFragment view = host.open(info, R.id.ViewTypeLayout, "ViewTypeFragment");
		// the page shows the camera's view type, its progress gone
		until(() -> view.viewTypeCheck1.getVisibility() == View.VISIBLE && !view.isProgressShowing());
		view.viewTypeLayout5.performClick();
		view.handleBackPressed();
		until(() -> "2P".equals(cgi("/config/displaymode.cgi").get("mode")));
	}

	@Test
	public void motionDetectionOnWithSensitivityAndAreaReadsBackAsSaved() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		MotionDetectionFragment motion = host.open(info, R.id.MotionDetectionLayout, "MotionDetectionFragment");
		Switch on = (Switch) motion.rootView.findViewById(R.id.sthMotionDetection);
		until(() -> motion.lastEnabled != null);
		on.setChecked(true);
		motion.rootView.findViewById(R.id.SettingLayout).performClick();
		MotionDetectionAreaFragment area = host.shown("MotionDetectionAreaFragment");
		((MotionDetection) area.contentView.findViewById(R.id.motionView)).setMask("1100011000000000000000000");
		((SeekBar) area.contentView.findViewById(R.id.sliderSensitivity)).setProgress(80);
		area.handleBackPressed();
		until(() -> host.account.activity.getFragmentManager().findFragmentByTag("MotionDetectionAreaFragment") == null);
		motion.handleBackPressed();
		until(() -> "yes".equals(cgi("/config/motion.cgi").get("enable")) && "80".equals(cgi("/config/motion.cgi").get("sensitivity"))
				&& host.account.activity.getFragmentManager().findFragmentByTag("MotionDetectionFragment") == null);
		// the next visit reads the saved area back from the camera
		Thread.sleep(600); // the page's rows take one tap per 500 ms (DebouncedClickListener), as a user's next visit would be
		MotionDetectionFragment again = host.open(info, R.id.MotionDetectionLayout, "MotionDetectionFragment");
		until(() -> again.rootView.findViewById(R.id.SettingLayout).getVisibility() == View.VISIBLE);
		again.rootView.findViewById(R.id.SettingLayout).performClick();
		MotionDetectionAreaFragment read = host.shown("MotionDetectionAreaFragment");
		assertEquals("1100011000000000000000000", ((MotionDetection) read.contentView.findViewById(R.id.motionView)).getMaskString());
	}

	@Test
	public void soundDetectionOnWithChosenLevel() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		SoundDetectionFragment sound = host.open(info, R.id.SoundDetectionLayout, "SoundDetectionFragment");
		Switch on = (Switch) sound.contentView.findViewById(R.id.sthSoundDetection);
		until(() -> sound.initialSoundEnabled != null);
		on.setChecked(true);
		sound.contentView.findViewById(R.id.SettingLayout).performClick();
		SoundDetectionLevelFragment level = host.shown("soundDetectionLevelFragment");
		((SoundDetection) level.rootView.findViewById(R.id.soundView)).setNewDBValue(60);
		level.goBack();
		until(() -> host.account.activity.getFragmentManager().findFragmentByTag("soundDetectionLevelFragment") == null);
		sound.handleBackPressed();
		until(() -> "yes".equals(cgi("/config/audio_detection.cgi").get("enable")) && "60".equals(cgi("/config/audio_detection.cgi").get("sensitivity")));
	}

	@Test
	public void ledIsTurnedOff() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		DeviceInfoCommSettingFragment led = host.open(info, R.id.LEDLayout, "LEDCommSetting");
		Switch on = (Switch) led.contentView.findViewById(R.id.contentSwitch);
		until(on::isEnabled);
		on.setChecked(false);
		until(() -> "0".equals(cgi("/system.cgi").get("LEDControl")));
	}

	@Test
	public void sdCardShowsStatusFormatsAndTurnsRecordingOn() throws Exception {
		host = CameraScreenHost.start("DCS-5020L");
		host.camera.sdFiles.put("/20240102/10/clip2.mp4", "clip2.mp4");
		DeviceInfoFragment info = host.settings();
		StorageSettingFragment sd = host.open(info, R.id.StorageLayout, "StorageManagementSetting");
		until(() -> sd.recordSwitch.isEnabled() && sd.totalSizeText.getText().toString().endsWith("GB"));
		assertEquals("15GB", sd.totalSizeText.getText().toString());
		assertEquals("20%", sd.usagePercentText.getText().toString());
		sd.formatButton.performClick();
		sd.formatDialog.findViewById(R.id.buttonRight).performClick();
		// the page reads the switch and the emptied card back before the next tap: 0% used, its progress gone
		until(() -> host.camera.sdFiles.isEmpty() && "0%".equals(sd.usagePercentText.getText().toString()) && !sd.isProgressShowing() && sd.recordSwitch.isEnabled());
		sd.recordSwitch.performClick();
		// the page reads the switch and the card back from the camera
		until(() -> "1".equals(cgi("/videoclip.cgi").get("enable")) && sd.recordSwitch.isChecked() && !sd.isProgressShowing());
	}

	@Test
	public void sdCardPageDropsItsProgressWhenTheCameraCannotSayItsRecordingState() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		View row = info.getView().findViewById(R.id.StorageLayout);
		until(row::isClickable);
		// the settings page has read the camera's recording state; the SD card page's read of it fails
		host.camera.settings.remove("/videoclip.cgi");
		row.performClick();
		StorageSettingFragment sd = host.shown("StorageManagementSetting");
		until(() -> !sd.isProgressShowing());
	}

	@Test
	public void removingTheCameraResetsItAndDropsItsCloudRecord() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		until(() -> info.flicker50HzButton.isEnabled());
		info.getView().findViewById(R.id.btnRemove).performClick();
		com.solsalix.unify.fragment.view.AccountScreenHost.idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
		until(() -> host.camera.resets == 1 && host.account.acct.devices.isEmpty());
	}

	@Test
	public void removingTheCameraAfterALightFrequencyTapClosesThePage() throws Exception {
		DeviceInfoFragment info = settings("DCS-5020L");
		until(() -> info.flicker50HzButton.isEnabled());
		info.getView().findViewById(R.id.flicker_50hz).performClick();
		until(() -> "0".equals(cgi("/image.cgi").get("LightFrequency")));
		info.getView().findViewById(R.id.btnRemove).performClick();
		com.solsalix.unify.fragment.view.AccountScreenHost.idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
		// the page hears the cloud's answer, resets the camera and closes
		until(() -> host.camera.resets == 1 && host.account.acct.devices.isEmpty()
				&& host.account.activity.getFragmentManager().findFragmentByTag("DeviceInfoFragment") == null);
	}

	@Test
	public void timeZoneIsSetOnTheCamera() throws Exception {
		// a NIPCA camera, on America/Denver as the stand-in starts
		DeviceInfoFragment info = settings("DCS-5222L");
		until(() -> "Denver".equals(text(info, R.id.TimeZoneInfoView)));
		com.solsalix.unify.fragment.camLiveView.liveview.CamTimezoneFragment zones = host.open(info, R.id.TimeZoneLayout, "CamTimezone");
		com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter rows = (com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter) zones.listView.getAdapter();
		int chicago = 0;
		while (!"Chicago".equals(((com.solsalix.unify.fragment.camLiveView.common.CommonItemData) ((com.drarano.framework.ui.control.ControlEvent) rows.getItem(chicago)).data).title))
			chicago++;
		rows.getView(chicago, null, zones.listView).performClick();
		// the camera takes the zone and reports it back; the page reads it again once the list has closed
		until(() -> "America/Chicago".equals(cgi("/config/datetime.cgi").get("TZLocation")) && "Chicago".equals(text(info, R.id.TimeZoneInfoView)));
		assertEquals("ntp1.timeserver.example", cgi("/config/datetime.cgi").get("timeserver"));
	}

	@Test
	public void deviceInfoShowsTheCamerasFirmwareAndTheNameIsSavedInTheCloudRecord() throws Exception {
		host = CameraScreenHost.start("DCS-5020L");
		// the camera's firmware, one behind the newest it has heard of, as it answers HNAP
		cgi("/common/info.cgi").put("version", "1.02");
		host.camera.latestFirmware = "1.10";
		DeviceInfoFragment info = host.settings();
		assertEquals("DCS-5020L", text(info, R.id.txtName));
		assertEquals("3001", text(info, R.id.DeviceIdTextView));
		// the device list read the camera's firmware status before the page opened; the firmware row compares it with the newest
		assertEquals("1.02", text(info, R.id.CurrentVersionTextView));
		until(() -> info.getString(R.string.info_available).equals(text(info, R.id.txtFirmware)));
		DeviceInfoSettingFragment name = host.open(info, R.id.NameLayout1, "DeviceInfoCommSetting");
		((android.widget.EditText) name.getView().findViewById(R.id.PropertyText)).setText("Nursery");
		name.handleBackPressed();
		until(() -> "Nursery".equals(host.account.acct.devices.get("3001").optString("nickname")));
	}
}
