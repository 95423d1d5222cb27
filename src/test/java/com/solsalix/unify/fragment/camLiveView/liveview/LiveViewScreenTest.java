package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarano.framework.profile.DeviceSpec;
import com.drarano.omna.R;
import com.drarano.solsalix.TunnelWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.camera.CameraStandIn;

/** The live view of the account's camera, opened from the start (sign-in → slide up → View circle → the camera). */
@RunWith(RobolectricTestRunner.class)
public class LiveViewScreenTest {
	final LiveViewHost host = new LiveViewHost();
	CameraStandIn camera;

	/** the account's camera of this model, signed in from the start */
	CameraStandIn start(String model) throws Exception {
		host.model = model;
		return camera = host.start().camera;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
	public void h264CameraPlaysOverTheLanAndASnapshotIsSaved() throws Exception {
		start("DCS-5020L");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		CamLiveViewFragment f = host.openPlaying();
		assertEquals(TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL, f.camera.connType);
		assertTrue(f.camPlayer.getSurfaceView().isPlaying());
		// the snapshot is the video view's picture, shown on the screen
		assertTrue(f.camPlayer.getGlobalVisibleRect(new android.graphics.Rect()));
		// and so is the snapshot button tapped below, whole (the window and the rows' scroller clip what is off the screen)
		android.graphics.Rect button = new android.graphics.Rect();
		assertTrue(f.btnSnapshot.getGlobalVisibleRect(button) && !button.isEmpty() && button.width() == f.btnSnapshot.getWidth() && button.height() == f.btnSnapshot.getHeight());
		java.io.File dir = new java.io.File(f.savePath);
		java.util.List<String> before = dir.list() == null ? java.util.Collections.emptyList() : java.util.Arrays.asList(dir.list());
		f.btnSnapshot.performClick();
		java.io.FilenameFilter taken = (d, n) -> n.endsWith(".jpg") && !before.contains(n);
		await(() -> dir.list(taken) != null && dir.list(taken).length == 1);
		assertNotNull(android.graphics.BitmapFactory.decodeFile(dir.listFiles(taken)[0].getPath()));
		// a tap on the video shows or hides the controls, once no second tap follows
		boolean shown = f.controlsVisible;
		long t = android.os.SystemClock.uptimeMillis();
		f.camPlayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 200, 0));
		f.camPlayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 200, 200, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals(!shown, f.controlsVisible);
	}

	@Test
	public void mjpegCameraPlaysAndASnapshotIsSaved() throws Exception {
		// a camera without H.264 profiles
		start("DCS-931L").settings.get("/config/stream_info.cgi").put("vprofile1", "MJPEG");
		camera.settings.get("/config/stream_info.cgi").put("vprofile2", "MJPEG");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		host.surface = false;
		CamLiveViewFragment f = host.openPlaying();
		assertEquals("MJPEG", f.camera.videoProfile.profileType);
		java.io.File dir = new java.io.File(f.savePath);
		// the folder may hold pictures an earlier screen saved
		java.util.List<String> before = dir.list() == null ? java.util.Collections.emptyList() : java.util.Arrays.asList(dir.list());
		f.btnSnapshot.performClick();
		java.io.FilenameFilter taken = (d, n) -> n.endsWith(".jpg") && !before.contains(n);
		await(() -> dir.list(taken) != null && dir.list(taken).length == 1);
		java.io.File shot = dir.listFiles(taken)[0];
		// the frame shown: the decoder's last MJPEG frame, or the texture's content once the window has given it a surface
		assertNotNull(android.graphics.BitmapFactory.decodeFile(shot.getPath()));
	}

	@Test
	public void mjpegProfileAtItsOwnAddressPlays() throws Exception {
		// the small profile is MJPEG, served at its own address; the large one stays H.264
		Map<String, String> info = start("DCS-5020L").settings.get("/config/stream_info.cgi");
		info.put("vprofile2", "MJPEG");
		info.put("vprofileurl2", "/video/mjpg.cgi");
		host.surface = false;
		CamLiveViewFragment f = host.openPlaying();
		assertEquals("MJPEG", f.camera.videoProfile.profileType);
	}

	@Test
	public void droppedStreamShowsReconnectAndTheCameraPlaysAgain() throws Exception {
		start("DCS-5020L");
		CamLiveViewFragment f = host.openPlaying();
		int http = camera.port(), https = camera.httpsPort();
		camera.stop();
		await(() -> f.alertDialog != null && f.alertDialog.isShowing());
		java.util.ArrayList<android.view.View> reconnect = new java.util.ArrayList<>();
		f.alertDialog.getWindow().getDecorView().findViewsWithText(reconnect, f.getString(R.string.reconnect), android.view.View.FIND_VIEWS_WITH_TEXT);
		assertTrue(!reconnect.isEmpty());
		camera.start(http, https);
		int frames = camera.framesSent;
		// the dialog's reconnect button
		f.alertDialog.getWindow().getDecorView().findViewWithTag(com.drarano.framework.ui.dialog.CustomDialog.ID_FIRST).performClick();
		await(() -> camera.framesSent > frames && f.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
	}

	@Test
	public void resolutionButtonSwitchesStreamProfile() throws Exception {
		start("DCS-5020L");
		CamLiveViewFragment f = host.openPlaying();
		assertEquals(240, f.camera.videoHeight);
		f.imgResolution.performClick();
		assertEquals(android.view.View.VISIBLE, f.resolution720Button.getVisibility());
		f.resolution720Button.performClick();
		await(() -> f.camera.videoHeight == 720 && f.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		assertTrue(f.resolution720Button.isSelected());
	}

	@Test
	public void ptzArrowsPresetsAndHome() throws Exception {
		start("DCS-5020L").presets.put("APP_PT_PRESET_1", "30,10");
		CamLiveViewFragment f = host.openPlaying();
		Map<String, String> pos = camera.settings.get("/config/ptz_pos.cgi");
		// gesture mode hides the arrows, arrow mode shows them
		f.imgPtzMode.performClick();
		f.ptzGestureButton.performClick();
		assertEquals(android.view.View.GONE, f.ptzArrowLayout.getVisibility());
		f.imgPtzMode.performClick();
		f.ptzArrowButton.performClick();
		assertEquals(android.view.View.VISIBLE, f.ptzArrowLayout.getVisibility());
		await(() -> !f.camera.cameraDetails.presets.isEmpty());
		f.imgPtzPreset.performClick();
		LiveViewHost.idle();
		// the preset page's one row shows the camera's preset by its name; tapped, it moves the camera there
		assertEquals(1, f.ptzPresetList.getChildCount());
		assertEquals("APP_PT_PRESET_1", ((android.widget.TextView) f.ptzPresetList.getChildAt(0).findViewById(R.id.textName)).getText().toString());
		shadowOf(f.ptzPresetList).performItemClick(0);
		await(() -> "30".equals(pos.get("p")) && "10".equals(pos.get("t")));
		f.btnPtzUp.performClick();
		await(() -> !"10".equals(pos.get("t")));
		// the slider's preset item, once the presets are in, holds the home and four slots; the empty second one, held, saves the position there
		await(() -> f.sliderBar.getChildViews() != null && f.sliderBar.getChildViews().stream().anyMatch(i -> i.index == 1002 && i.children.size() == 5));
		com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem slot = f.sliderBar.getChildViews().stream()
				.filter(i -> i.index == 1002).findFirst().get().children.stream().filter(i -> i.index == 2072).findFirst().get();
		slot.listener.onItemLongClick(slot.index);
		await(() -> camera.presets.containsKey("APP_PT_PRESET_2"));
		assertEquals("30," + pos.get("t"), camera.presets.get("APP_PT_PRESET_2"));
		f.btnPtzHome.performClick();
		await(() -> "0".equals(pos.get("t")) && "0".equals(pos.get("p")));
	}

	@Test
	public void nightModeAndWhiteLightButtonsSetTheCamera() throws Exception {
		start("DCS-5230");
		Map<String, String> light = new java.util.HashMap<>();
		light.put("action", "off");
		camera.settings.put("/config/light_ctrl.cgi", light);
		CamLiveViewFragment f = host.openPlaying();
		f.getView().findViewById(R.id.btnNightmodeOn).performClick();
		await(() -> "night".equals(camera.settings.get("/config/icr.cgi").get("mode")));
		f.getView().findViewById(R.id.btnWhitelightAuto).performClick();
		await(() -> "on".equals(light.get("action")));
		assertEquals("auto", light.get("mode"));
	}

	@Test
	public void fisheyeButtonSetsDisplayMode() throws Exception {
		start("DCS-6004L");
		CamLiveViewFragment f = host.openPlaying();
		f.getView().findViewById(R.id.btnFisheye4r).performClick();
		await(() -> "4R".equals(camera.settings.get("/config/displaymode.cgi").get("mode")));
	}

	@Test
	public void listenPlaysCameraAudioAndTalkPushesMicrophoneAudio() throws Exception {
		start("DCS-5020L");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		CamLiveViewFragment f = host.openPlaying();
		await(() -> f.audioPlayer.audioConnected);
		f.listenOffButton.performClick();
		assertTrue(f.audioPlayer.audioPlayer.paused);
		f.listenOnButton.performClick();
		assertTrue(!f.audioPlayer.audioPlayer.paused);
		f.imgTalkie.performClick();
		long on = System.currentTimeMillis();
		// the microphone's voice bytes reach the camera, not only the control commands
		await(() -> camera.talkBytes > 0);
		// talk off, once the button takes a press again (a second after the last): the talk session's thread ends
		await(() -> System.currentTimeMillis() - on >= 1000);
		f.imgTalkie.performClick();
		await(() -> !f.audioManager.session.running);
	}

	@Test
	public void babyCamLullabiesAndOverlay() throws Exception {
		start("DCS-940L");
		camera.events.add("md1=on");
		camera.events.add("audio_detected=off");
		camera.events.add("tpC=31");
		CamLiveViewFragment f = host.openPlaying();
		android.view.ViewGroup temp = f.camPlayer.findViewById(R.id.layoutTempDetection);
		await(() -> temp.getChildCount() == 1 && f.camPlayer.findViewById(R.id.layoutSoundDetection).getVisibility() == android.view.View.GONE);
		assertEquals("31 °C", ((android.widget.TextView) temp.getChildAt(0)).getText().toString());
		assertEquals(android.view.View.VISIBLE, f.camPlayer.findViewById(R.id.layoutMotionDetection).getVisibility());
		f.imgLullaby.performClick();
		android.widget.TextView counter = f.lullabyPanel.findViewById(R.id.textName);
		android.view.View play = f.lullabyPanel.findViewById(R.id.imgLullabyPlay);
		await(() -> "1/2".equals(counter.getText().toString()) && play.isEnabled());
		play.performClick();
		Map<String, String> music = camera.settings.get("/music/sys_music_play.cgi");
		await(() -> "on".equals(music.get("playing_music")));
		assertEquals("lullaby1.mp3", music.get("file"));
		play.performClick();
		await(() -> "off".equals(music.get("playing_music")));
	}
}
