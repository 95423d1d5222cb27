package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class LiveViewScreenTest {
	CameraStandIn camera;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		camera = new CameraStandIn("secret").start();
		OpenApiHelper api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.userAccount = new RouteInfo();
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		bind(GetEventService.class);
		bind(FWService.class);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		camera.stop();
	}

	/** the app's services answer MainActivity's bindService as Android would */
	void bind(Class<? extends Service> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** whether the camera has two-way audio, pan/tilt, lullabies, the baby-cam status */
	boolean talk, ptz, lullaby, babyCam;

	/** a camera reached directly on the LAN (status CAMERA, as DeviceHelper gives it: PTZ goes through the camera's CGI, not an NVR) */
	GlobalState cameraRecord() {
		DeviceInfo d = new DeviceInfo();
		d.mac = "00:11:22:33:44:55";
		d.localMode = true;
		d.localHost = "127.0.0.1";
		d.localPort = camera.port();
		d.streamPort = camera.httpsPort();
		d.localStreamPort = camera.httpsPort();
		d.status = DeviceSpec.CameraStatus.CAMERA;
		d.defaultSettings = d.new CameraSettings();
		d.defaultSettings.talk = talk;
		d.defaultSettings.ptz = ptz;
		d.defaultSettings.lullaby = lullaby;
		d.defaultSettings.motionDetection = d.defaultSettings.soundDetection = d.defaultSettings.tempDetection = babyCam;
		d.settings = d.new CameraSettings();
		d.settings.babyCam = babyCam;
		d.password = "secret";
		d.localSettings = d.new CameraSettings();
		d.localSettings.userName = "admin";
		d.localSettings.password = "secret";
		d.localSettings.host = "127.0.0.1";
		d.localSettings.port = camera.port();
		d.remoteSettings = d.localSettings;
		GlobalState state = new GlobalState();
		state.currentDevice = d;
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		return state;
	}

	/** opens the live view of the stand-in camera the way the device screens do */
	CamLiveViewFragment openLiveView() throws Exception {
		CamLiveViewFragment f = new CamLiveViewFragment(cameraRecord());
		activity.addFragment(f, "CamLiveview", 0, 0, 0, 0);
		idle();
		return f;
	}

	void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !done.call();) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.call());
	}

	/** the live view of an MJPEG camera (a model of the APPRO family), once its first frames are decoded */
	CamLiveViewFragment openPlayingLiveView() throws Exception {
		camera.settings.get("/config/stream_info.cgi").put("vprofile1", "MJPEG");
		camera.settings.get("/config/stream_info.cgi").put("vprofile2", "MJPEG");
		GlobalState state = cameraRecord();
		state.currentDevice.cameraType = com.drarano.framework.profile.CameraType.APPRO;
		CamLiveViewFragment f = new CamLiveViewFragment(state);
		activity.addFragment(f, "CamLiveview", 0, 0, 0, 0);
		idle();
		await(() -> state.currentDevice.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		return f;
	}

	@Test
	public void liveViewPlaysCameraStream() throws Exception {
		CamLiveViewFragment f = openPlayingLiveView();
		assertTrue(f.camPlayer.getSurfaceView().isPlaying());
		assertEquals(8, f.camPlayer.getSnapshotBitmap().getWidth());
	}

	@Test
	public void snapshotIsSavedToTheAppFolder() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		GlobalState.setSavePath(null); // the default folder, not one another screen set
		CamLiveViewFragment f = openPlayingLiveView();
		f.btnSnapshot.performClick();
		java.io.File dir = new java.io.File(GlobalState.getSavePath());
		await(() -> dir.list((d, n) -> n.endsWith(".jpg")) != null && dir.list((d, n) -> n.endsWith(".jpg")).length == 1);
		java.io.File shot = dir.listFiles((d, n) -> n.endsWith(".jpg"))[0];
		assertEquals(8, android.graphics.BitmapFactory.decodeFile(shot.getPath()).getWidth());
	}

	@Test
	public void talkButtonPushesMicrophoneAudioToCamera() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		// the phone trusts its camera's certificate
		System.setProperty("javax.net.ssl.trustStore", camera.trustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "camera");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		talk = true;
		CamLiveViewFragment f = openPlayingLiveView();
		f.imgTalkie.performClick();
		// beyond the 32-byte control commands: header and audio parts
		await(() -> camera.talkBytes > 2000);
	}

	@Test
	public void ptzArrowMovesCameraAndHomeReturns() throws Exception {
		CamLiveViewFragment f = openLiveView();
		f.btnPtzUp.performClick();
		await(() -> !"0".equals(camera.settings.get("/config/ptz_pos.cgi").get("t")));
		f.btnPtzHome.performClick();
		await(() -> "0".equals(camera.settings.get("/config/ptz_pos.cgi").get("t")));
	}

	@Test
	public void nightModeButtonSetsCamera() throws Exception {
		CamLiveViewFragment f = openLiveView();
		f.getView().findViewById(com.drarano.omna.R.id.btnNightmodeOn).performClick();
		await(() -> "night".equals(camera.settings.get("/config/icr.cgi").get("mode")));
	}

	@Test
	public void whiteLightButtonSetsCamera() throws Exception {
		java.util.Map<String, String> light = new java.util.HashMap<>();
		light.put("action", "off");
		camera.settings.put("/config/light_ctrl.cgi", light);
		CamLiveViewFragment f = openLiveView();
		f.getView().findViewById(com.drarano.omna.R.id.btnWhitelightAuto).performClick();
		await(() -> "on".equals(light.get("action")));
		assertEquals("auto", light.get("mode"));
	}

	@Test
	public void fisheyeButtonSetsDisplayMode() throws Exception {
		CamLiveViewFragment f = openLiveView();
		f.getView().findViewById(com.drarano.omna.R.id.btnFisheye4r).performClick();
		await(() -> "4R".equals(camera.settings.get("/config/displaymode.cgi").get("mode")));
	}

	@Test
	public void listenButtonsMuteAndUnmuteCameraAudio() throws Exception {
		CamLiveViewFragment f = openLiveView();
		f.listenOffButton.performClick();
		assertTrue(f.audioPlayer.audioPlayer.paused);
		f.listenOnButton.performClick();
		assertTrue(!f.audioPlayer.audioPlayer.paused);
	}

	@Test
	public void resolutionButtonSwitchesStreamProfile() throws Exception {
		CamLiveViewFragment f = openPlayingLiveView();
		assertEquals(240, f.camera.videoHeight);
		f.imgResolution.performClick();
		assertEquals(android.view.View.VISIBLE, f.resolution720Button.getVisibility());
		f.resolution720Button.performClick();
		await(() -> f.camera.videoHeight == 720 && f.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		assertTrue(f.resolution720Button.isSelected());
	}

	@Test
	public void ptzGestureModeHidesArrowsAndShowsOverlay() throws Exception {
		CamLiveViewFragment f = openLiveView();
		f.imgPtzMode.performClick();
		f.ptzArrowButton.performClick();
		assertEquals(android.view.View.VISIBLE, f.ptzArrowLayout.getVisibility());
		f.imgPtzMode.performClick();
		f.ptzGestureButton.performClick();
		assertTrue(f.ptzGestureButton.isSelected());
		assertEquals(android.view.View.GONE, f.ptzArrowLayout.getVisibility());
	}

	@Test
	public void presetsAreListedVisitedAndSaved() throws Exception {
		camera.presets.put("APP_PT_PRESET_1", "30,10");
		ptz = true;
		CamLiveViewFragment f = openPlayingLiveView();
		await(() -> !f.camera.cameraDetails.presets.isEmpty());
		f.imgPtzPreset.performClick();
		assertEquals(1, f.ptzPresetList.getAdapter().getCount());
		shadowOf(f.ptzPresetList).performItemClick(0);
		await(() -> "30".equals(camera.settings.get("/config/ptz_pos.cgi").get("p")));
		f.btnPtzUp.performClick();
		await(() -> !"10".equals(camera.settings.get("/config/ptz_pos.cgi").get("t")));
		f.sliderListener.onItemLongClick(2072);
		await(() -> camera.presets.containsKey("APP_PT_PRESET_2"));
		assertEquals("30," + camera.settings.get("/config/ptz_pos.cgi").get("t"), camera.presets.get("APP_PT_PRESET_2"));
	}

	@Test
	public void cameraThatDoesNotAnswerShowsReconnectDialog() throws Exception {
		camera.stop();
		CamLiveViewFragment f = openLiveView();
		await(() -> f.alertDialog != null && f.alertDialog.isShowing());
	}

	@Test
	public void lullabyListIsLoadedAndPlayedOnCamera() throws Exception {
		lullaby = true;
		CamLiveViewFragment f = openLiveView();
		await(() -> com.drarano.connection.HandlerRegistry.getInstance().find("00:11:22:33:44:55") != null);
		f.imgLullaby.performClick();
		android.widget.TextView counter = f.lullabyPanel.findViewById(com.drarano.omna.R.id.textName);
		android.view.View play = f.lullabyPanel.findViewById(com.drarano.omna.R.id.imgLullabyPlay);
		await(() -> "1/2".equals(counter.getText().toString()) && play.isEnabled());
		play.performClick();
		java.util.Map<String, String> music = camera.settings.get("/music/sys_music_play.cgi");
		await(() -> "on".equals(music.get("playing_music")));
		assertEquals("lullaby1.mp3", music.get("file"));
		play.performClick();
		await(() -> "off".equals(music.get("playing_music")));
	}

	@Test
	public void babyCamOverlayShowsCameraStatus() throws Exception {
		camera.events.add("md1=on");
		camera.events.add("audio_detected=off");
		camera.events.add("tpC=31");
		babyCam = true;
		CamLiveViewFragment f = openPlayingLiveView();
		android.view.ViewGroup temp = f.camPlayer.findViewById(com.drarano.omna.R.id.layoutTempDetection);
		await(() -> temp.getChildCount() == 1 && f.camPlayer.findViewById(com.drarano.omna.R.id.layoutSoundDetection).getVisibility() == android.view.View.GONE);
		assertEquals("31 °C", ((android.widget.TextView) temp.getChildAt(0)).getText().toString());
		assertEquals(android.view.View.VISIBLE, f.camPlayer.findViewById(com.drarano.omna.R.id.layoutMotionDetection).getVisibility());
	}
}
