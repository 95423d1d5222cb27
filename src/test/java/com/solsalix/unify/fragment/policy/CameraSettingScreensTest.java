package com.solsalix.unify.fragment.policy;

import static com.solsalix.unify.fragment.policy.CameraScreenHost.camera;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.show;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.MotionDetection;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SoundDetection;

import java.util.Map;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.profile.CameraType;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.camera.CameraStandIn;

/** The camera settings screens that DeviceInfoFragment opens, each against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingScreensTest {
	private CameraStandIn standIn;
	private final int[] result = {Integer.MIN_VALUE};

	@Before
	public void start() throws Exception {
		standIn = new CameraStandIn("secret").start();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private NightVisionFragment nightVision(CameraType type) {
		DeviceInfo device = camera(standIn, type);
		NightVisionFragment screen = new NightVisionFragment();
		screen.deviceInfo = device;
		screen.playbackState = new PlaybackState();
		screen.cameraManager = HandlerRegistry.getInstance().find(device.solsalixNo);
		screen.deviceId = device.solsalixNo;
		screen.valueListener = value -> result[0] = value;
		show(screen);
		return screen;
	}

	@Test
	public void nightVisionShowsAutoThenWritesOff() throws Exception {
		NightVisionFragment screen = nightVision(CameraType.NIPCA);
		until(() -> screen.autoCheck.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.autoCheck.getVisibility());
		screen.offLayout.performClick();
		screen.handleBackPressed();
		until(() -> result[0] != Integer.MIN_VALUE);
		assertEquals(2, result[0]);
		assertEquals("day", standIn.settings.get("/config/icr.cgi").get("mode"));
	}

	@Test
	public void nightVisionOnAlphaWritesDayNightCgi() throws Exception {
		standIn.settings.get("/daynight.cgi").put("DayNightMode", "3");
		NightVisionFragment screen = nightVision(CameraType.ALPHA);
		until(() -> screen.onCheck.getVisibility() == View.VISIBLE);
		screen.autoLayout.performClick();
		screen.handleBackPressed();
		until(() -> result[0] != Integer.MIN_VALUE);
		assertEquals(3, result[0]);
		assertEquals("0", standIn.settings.get("/daynight.cgi").get("DayNightMode"));
	}

	private CameraManager manager(DeviceInfo device) {
		return HandlerRegistry.getInstance().find(device.solsalixNo);
	}

	private static <T extends Fragment> T top(Activity host, String tag) {
		return (T) host.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void viewTypeShowsFisheyeModeThenWritesTwoPanorama() throws Exception {
		DeviceInfo device = camera(standIn, CameraType.NIPCA);
		ViewTypeFragment screen = new ViewTypeFragment();
		screen.cameraSettings = device;
		screen.viewModeRequester = manager(device);
		screen.deviceSettings = new PlaybackState();
		screen.viewModeListener = res -> result[0] = res;
		screen.viewModeRequester.getDisplayStatus(screen);
		screen.viewModeRequester.getDisplayMode(screen);
		show(screen);
		until(() -> screen.viewTypeCheck1.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.viewTypeCheck1.getVisibility());
		screen.viewTypeLayout5.performClick();
		screen.handleBackPressed();
		until(() -> screen.deviceSettings.sessionId2 == 3);
		assertEquals("2P", standIn.settings.get("/config/displaymode.cgi").get("mode"));
	}

	private MotionDetectionFragment motion(DeviceInfo device, PlaybackState settings) {
		MotionDetectionFragment screen = new MotionDetectionFragment();
		screen.cameraInfo = device;
		screen.motionSettings = settings;
		screen.motionService = manager(device);
		screen.deviceInfo = device.state;
		screen.savedValue = settings.fileName;
		screen.savedLevel = settings.volume;
		screen.savedType = settings.selectedPreset;
		screen.listener = enabled -> result[0] = enabled ? 1 : 0;
		return screen;
	}

	@Test
	public void motionDetectionSwitchOnWithAreaAndSensitivity() throws Exception {
		DeviceInfo device = camera(standIn, CameraType.NIPCA);
		PlaybackState settings = new PlaybackState();
		MotionDetectionFragment screen = motion(device, settings);
		Activity host = show(screen);
		Switch motionSwitch = (Switch) screen.rootView.findViewById(R.id.sthMotionDetection);
		until(() -> screen.lastEnabled != null);
		assertFalse(motionSwitch.isChecked());
		motionSwitch.setChecked(true);
		screen.rootView.findViewById(R.id.SettingLayout).performClick();
		until(() -> top(host, "MotionDetectionAreaFragment") != null);
		MotionDetectionAreaFragment area = top(host, "MotionDetectionAreaFragment");
		((MotionDetection) area.contentView.findViewById(R.id.motionView)).setMask("1100011000000000000000000");
		((SeekBar) area.contentView.findViewById(R.id.sliderSensitivity)).setProgress(80);
		area.handleBackPressed();
		until(() -> top(host, "MotionDetectionAreaFragment") == null);
		screen.handleBackPressed();
		until(() -> result[0] == 1);
		Map<String, String> cgi = standIn.settings.get("/config/motion.cgi");
		assertEquals("yes", cgi.get("enable"));
		assertEquals("80", cgi.get("sensitivity"));
		assertEquals(settings.fileName, cgi.get("mbmask"));
	}

	@Test
	public void soundDetectionReadsOnThenWritesChosenLevel() throws Exception {
		standIn.settings.get("/config/audio_detection.cgi").put("enable", "yes");
		DeviceInfo device = camera(standIn, CameraType.NIPCA);
		SoundDetectionFragment screen = new SoundDetectionFragment();
		screen.deviceInfo = device;
		screen.cameraSettings = new PlaybackState();
		screen.cameraClient = manager(device);
		screen.deviceConfig = device.state;
		screen.savedLevel = screen.cameraSettings.brightness;
		screen.stateListener = enabled -> result[0] = enabled ? 1 : 0;
		Activity host = show(screen);
		Switch soundSwitch = (Switch) screen.contentView.findViewById(R.id.sthSoundDetection);
		until(soundSwitch::isChecked);
		screen.contentView.findViewById(R.id.SettingLayout).performClick();
		until(() -> top(host, "soundDetectionLevelFragment") != null);
		SoundDetectionLevelFragment level = top(host, "soundDetectionLevelFragment");
		((SoundDetection) level.rootView.findViewById(R.id.soundView)).setNewDBValue(60);
		level.goBack();
		until(() -> top(host, "soundDetectionLevelFragment") == null);
		result[0] = Integer.MIN_VALUE;
		screen.handleBackPressed();
		until(() -> result[0] != Integer.MIN_VALUE);
		Map<String, String> cgi = standIn.settings.get("/config/audio_detection.cgi");
		assertEquals("yes", cgi.get("enable"));
		assertEquals("60", cgi.get("sensitivity"));
	}

	@Test
	public void storageShowsSdCardFormatsItAndTurnsRecordingOn() throws Exception {
		DeviceInfo device = camera(standIn, CameraType.NIPCA);
		MpnrspManager.getInstance().put("OpenApiCtrl", new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY));
		StorageSettingFragment screen = new StorageSettingFragment();
		screen.camController = manager(device);
		screen.deviceCaps = device.state;
		screen.deviceCaps.supportSdCard = true;
		screen.recordConfig = new PlaybackState();
		screen.cameraInfo = new SyncRequest();
		show(screen);
		until(() -> screen.recordSwitch.isEnabled() && screen.totalSizeText.getText().length() > 0);
		assertTrue(screen.recordSwitch.isEnabled());
		assertFalse(screen.recordSwitch.isChecked());
		standIn.sdFiles.put("/video/20240102", "clip2.mp4");
		screen.formatButton.performClick();
		screen.formatDialog.findViewById(R.id.buttonRight).performClick();
		until(standIn.sdFiles::isEmpty);
		assertTrue(standIn.sdFiles.isEmpty());
		screen.recordSwitch.performClick();
		until(() -> "1".equals(standIn.settings.get("/videoclip.cgi").get("enable")) && screen.recordSwitch.isEnabled());
		assertTrue(screen.recordSwitch.isEnabled());
		assertTrue(screen.recordSwitch.isChecked());
	}

	@Test
	public void ledSwitchReadsOnThenTurnsLedOff() throws Exception {
		DeviceInfo device = camera(standIn, CameraType.NIPCA);
		GlobalState cameraData = new GlobalState();
		cameraData.currentDevice = device;
		MpnrspManager.getInstance().put("id_camera_data", cameraData);
		MpnrspManager.getInstance().put("OpenApiCtrl", new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY));
		DeviceInfoCommSettingFragment screen = new DeviceInfoCommSettingFragment();
		screen.fragmentType = DeviceInfoCommSettingFragment.LedModeConstants.ON;
		show(screen);
		Switch led = (Switch) screen.contentView.findViewById(R.id.contentSwitch);
		until(led::isEnabled);
		assertTrue(led.isChecked());
		led.setChecked(false);
		until(() -> "0".equals(standIn.settings.get("/system.cgi").get("LEDControl")));
		assertEquals("off", standIn.settings.get("/system.cgi").get("mode"));
	}
}
