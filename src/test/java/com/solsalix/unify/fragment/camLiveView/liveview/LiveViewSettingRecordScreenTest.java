package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.omna.R;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.policy.DeviceInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The live view's camera-settings button, its menu and its recording, on the stand-in camera and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewSettingRecordScreenTest {
	final LiveViewHost screen = new LiveViewHost();

	@Before
	public void setUp() throws Exception {
		screen.start();
	}

	@After
	public void tearDown() {
		screen.stop();
	}

	@Test
	public void cameraSettingButtonStopsStreamAndOpensSettingsPage() throws Exception {
		CamLiveViewFragment f = screen.openPlaying();
		f.getView().findViewById(com.drarano.omna.R.id.camera_setting).performClick();
		screen.await(() -> screen.page("DeviceInfoFragment") != null);
		DeviceInfoFragment page = (DeviceInfoFragment) screen.page("DeviceInfoFragment");
		// the cloud's entry for the camera
		assertEquals("1001", page.device.userId);
		assertFalse(f.camPlayer.getSurfaceView().isPlaying());
	}

	@Test
	public void menuShowsEntriesAndItsSettingsEntryOpensCameraSettings() throws Exception {
		GlobalState.setActive(false); // phone mode
		screen.camera.settings.get("/config/datetime.cgi").put("TZLocation", "Pacific/Honolulu");
		CamLiveViewFragment live = screen.openPlaying();
		live.onRightClick(); // as the action bar's right button calls it
		screen.idle();
		CamMenuFragment menu = (CamMenuFragment) screen.activity.getFragmentManager().findFragmentByTag("CamMenu");
		GridView grid = menu.getView().findViewById(R.id.features).findViewById(R.id.gridview);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.menuLabel)).getText().toString());
		int settings = labels.indexOf(menu.getString(R.string.settings));
		assertEquals(menu.getString(R.string.Live_view), labels.get(0));
		grid.performItemClick(grid.getChildAt(settings), settings, settings);
		screen.idle();
		CameraSettingsFragment page = (CameraSettingsFragment) screen.activity.getFragmentManager().findFragmentByTag("CamSettings");
		screen.await(() -> page.timezoneReady);
		// the camera's time zone, read from the stand-in
		assertTrue(((CommonItemData) ((CameraListAdapter) page.listView.getAdapter()).findItemById(2).data).description.contains("Hawaii"));
	}

	@Test
	public void afterThePresetTutorialTheVideoPlaysAndTheRecordButtonWritesTheCamerasH264Frames() throws Exception {
		screen.bind(com.drarano.solsalix.recordLib.RecordService.class);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		CamLiveViewFragment f = screen.openPlaying();
		DeviceInfo camera = f.camera;
		// the menu button's first tap, for a camera with presets, pauses the video for the preset tutorial; OK on its last page closes it
		f.getView().findViewById(R.id.menu).performClick();
		screen.await(() -> screen.page("TutorialLiveviewFragment") != null);
		screen.idle();
		android.widget.Button next = screen.page("TutorialLiveviewFragment").getView().findViewById(R.id.btnNext);
		for (int page = 0; page < 3; page++) {
			next.performClick();
			screen.idle();
		}
		screen.await(() -> screen.page("TutorialLiveviewFragment") == null);
		int frames = screen.camera.framesSent;
		screen.await(() -> screen.camera.framesSent > frames + 10 && f.camPlayer.getSurfaceView().isPlaying()
				&& camera.cameraStatus == com.drarano.framework.profile.DeviceSpec.CameraStatus.PLAYING);
		org.junit.Assert.assertTrue(f.btnRecording.isEnabled());
		f.btnRecording.performClick();
		java.io.File dir = new java.io.File(GlobalState.getSavePath());
		screen.await(() -> java.util.Arrays.toString(dir.list()).contains(".h264"));
		java.io.File raw = dir.listFiles((d, n) -> n.endsWith(".h264"))[0];
		screen.await(() -> raw.length() > 4);
		byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(raw.toPath()), 4);
		// the camera's H.264 access units, start code first
		org.junit.Assert.assertArrayEquals(new byte[] {0, 0, 0, 1}, head);
		// the 3-minute limit stops the recording; RecordService muxes the frames into <HH_mm_ss>.mp4
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181));
		java.io.File mp4 = new java.io.File(raw.getPath().replace(".h264", ".mp4"));
		screen.await(() -> mp4.exists());
		assertFalse(f.isRecording);
		assertFalse(raw.exists());
		String[] toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast().split(" : ");
		org.junit.Assert.assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(com.drarano.omna.R.string.RECORDING_SUCCESS_MSG), toast[0]);
		org.junit.Assert.assertEquals(mp4, new java.io.File(toast[1]));
	}

	/** stop, then record again at once: the first recording's conversion ends during the second, which is saved too */
	@Test
	public void aRecordingStartedWhileTheLastIsConvertedIsSavedToo() throws Exception {
		screen.bind(com.drarano.solsalix.recordLib.RecordService.class);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		CamLiveViewFragment f = screen.openPlaying();
		screen.await(() -> f.btnRecording.isEnabled());
		java.io.File dir = new java.io.File(GlobalState.getSavePath());
		f.btnRecording.performClick();
		long start = System.currentTimeMillis();
		// a recording is named by the second it starts in
		screen.await(() -> java.util.Arrays.toString(dir.list()).contains(".h264") && System.currentTimeMillis() - start > 1000);
		f.btnRecording.performClick();
		f.btnRecording.performClick();
		screen.await(() -> dir.listFiles((d, n) -> n.endsWith(".mp4")).length == 1 && dir.listFiles((d, n) -> n.endsWith(".h264")).length == 1);
		f.btnRecording.performClick();
		screen.await(() -> dir.listFiles((d, n) -> n.endsWith(".mp4")).length == 2);
	}
}
