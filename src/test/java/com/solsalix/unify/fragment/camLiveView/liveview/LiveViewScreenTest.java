package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarano.framework.profile.DeviceSpec;
import com.drarano.solsalix.core.GlobalState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class LiveViewScreenTest {
	final LiveViewHost host = new LiveViewHost();
	CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = host.start().camera;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void liveViewPlaysCameraStream() throws Exception {
		CamLiveViewFragment f = host.openPlaying();
		assertTrue(f.camPlayer.getSurfaceView().isPlaying());
		assertEquals(8, f.camPlayer.getSnapshotBitmap().getWidth());
	}

	@Test
	public void tapOnTheVideoShowsOrHidesTheControls() throws Exception {
		CamLiveViewFragment f = host.openPlaying();
		boolean shown = f.controlsVisible;
		long t = android.os.SystemClock.uptimeMillis();
		f.camPlayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 200, 0));
		f.camPlayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 200, 200, 0));
		// a single tap once no second one follows
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals(!shown, f.controlsVisible);
	}

	@Test
	public void snapshotIsSavedToTheAppFolder() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		GlobalState.setSavePath(null); // the default folder, not one another screen set
		CamLiveViewFragment f = host.openPlaying();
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
		host.talk = true;
		CamLiveViewFragment f = host.openPlaying();
		f.imgTalkie.performClick();
		// beyond the 32-byte control commands: header and audio parts
		await(() -> camera.talkBytes > 2000);
	}

	@Test
	public void ptzArrowMovesCameraAndHomeReturns() throws Exception {
		CamLiveViewFragment f = host.open(host.cameraRecord());
		f.btnPtzUp.performClick();
		await(() -> !"0".equals(camera.settings.get("/config/ptz_pos.cgi").get("t")));
		f.btnPtzHome.performClick();
		await(() -> "0".equals(camera.settings.get("/config/ptz_pos.cgi").get("t")));
	}

	@Test
	public void nightModeButtonSetsCamera() throws Exception {
		CamLiveViewFragment f = host.open(host.cameraRecord());
		f.getView().findViewById(com.drarano.omna.R.id.btnNightmodeOn).performClick();
		await(() -> "night".equals(camera.settings.get("/config/icr.cgi").get("mode")));
	}

	@Test
	public void whiteLightButtonSetsCamera() throws Exception {
		java.util.Map<String, String> light = new java.util.HashMap<>();
		light.put("action", "off");
		camera.settings.put("/config/light_ctrl.cgi", light);
		CamLiveViewFragment f = host.open(host.cameraRecord());
		f.getView().findViewById(com.drarano.omna.R.id.btnWhitelightAuto).performClick();
		await(() -> "on".equals(light.get("action")));
		assertEquals("auto", light.get("mode"));
	}

	@Test
	public void fisheyeButtonSetsDisplayMode() throws Exception {
		CamLiveViewFragment f = host.open(host.cameraRecord());
		f.getView().findViewById(com.drarano.omna.R.id.btnFisheye4r).performClick();
		await(() -> "4R".equals(camera.settings.get("/config/displaymode.cgi").get("mode")));
	}

	@Test
	public void listenButtonsMuteAndUnmuteCameraAudio() throws Exception {
		CamLiveViewFragment f = host.open(host.cameraRecord());
		f.listenOffButton.performClick();
		assertTrue(f.audioPlayer.audioPlayer.paused);
		f.listenOnButton.performClick();
		assertTrue(!f.audioPlayer.audioPlayer.paused);
	}

	@Test
	public void resolutionButtonSwitchesStreamProfile() throws Exception {
		CamLiveViewFragment f = host.openPlaying();
		assertEquals(240, f.camera.videoHeight);
		f.imgResolution.performClick();
		assertEquals(android.view.View.VISIBLE, f.resolution720Button.getVisibility());
		f.resolution720Button.performClick();
		await(() -> f.camera.videoHeight == 720 && f.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		assertTrue(f.resolution720Button.isSelected());
	}

	@Test
	public void ptzGestureModeHidesArrowsAndShowsOverlay() throws Exception {
		CamLiveViewFragment f = host.open(host.cameraRecord());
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
		host.ptz = true;
		CamLiveViewFragment f = host.openPlaying();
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
		CamLiveViewFragment f = host.open(host.cameraRecord());
		await(() -> f.alertDialog != null && f.alertDialog.isShowing());
		java.util.ArrayList<android.view.View> reconnect = new java.util.ArrayList<>();
		f.alertDialog.getWindow().getDecorView().findViewsWithText(reconnect, f.getString(com.drarano.omna.R.string.reconnect), android.view.View.FIND_VIEWS_WITH_TEXT);
		assertTrue(!reconnect.isEmpty());
	}

	@Test
	public void lullabyListIsLoadedAndPlayedOnCamera() throws Exception {
		host.lullaby = true;
		CamLiveViewFragment f = host.open(host.cameraRecord());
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
		host.babyCam = true;
		CamLiveViewFragment f = host.openPlaying();
		android.view.ViewGroup temp = f.camPlayer.findViewById(com.drarano.omna.R.id.layoutTempDetection);
		await(() -> temp.getChildCount() == 1 && f.camPlayer.findViewById(com.drarano.omna.R.id.layoutSoundDetection).getVisibility() == android.view.View.GONE);
		assertEquals("31 °C", ((android.widget.TextView) temp.getChildAt(0)).getText().toString());
		assertEquals(android.view.View.VISIBLE, f.camPlayer.findViewById(com.drarano.omna.R.id.layoutMotionDetection).getVisibility());
	}
}
