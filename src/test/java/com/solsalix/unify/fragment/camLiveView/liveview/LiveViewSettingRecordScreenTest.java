package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.fragment.policy.DeviceInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live view's camera-settings button and its recording, on LiveViewScreenTest's stand-in camera and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewSettingRecordScreenTest {
	final LiveViewScreenTest screen = new LiveViewScreenTest();

	@Before
	public void setUp() throws Exception {
		screen.setUp();
	}

	@After
	public void tearDown() {
		screen.tearDown();
	}

	@Test
	public void cameraSettingButtonStopsStreamAndOpensSettingsPage() throws Exception {
		// an MJPEG camera (APPRO family), as in LiveViewScreenTest.openPlayingLiveView
		screen.camera.settings.get("/config/stream_info.cgi").put("vprofile1", "MJPEG");
		screen.camera.settings.get("/config/stream_info.cgi").put("vprofile2", "MJPEG");
		GlobalState state = screen.cameraRecord();
		state.currentDevice.cameraType = com.drarano.framework.profile.CameraType.APPRO;
		// the cloud's entry for the camera, as the device screens hand it to the live view
		SyncRequest entry = new SyncRequest();
		entry.userId = String.valueOf(state.currentDevice.deviceId);
		state.uiCallback = entry;
		CamLiveViewFragment f = new CamLiveViewFragment(state);
		screen.activity.addFragment(f, "CamLiveview", 0, 0, 0, 0);
		screen.await(() -> state.currentDevice.cameraStatus == com.drarano.framework.profile.DeviceSpec.CameraStatus.PLAYING);
		f.getView().findViewById(com.drarano.omna.R.id.camera_setting).performClick();
		screen.idle();
		DeviceInfoFragment page = (DeviceInfoFragment) screen.activity.getFragmentManager().findFragmentByTag("DeviceInfoFragment");
		assertSame(entry, page.device);
		assertFalse(f.camPlayer.getSurfaceView().isPlaying());
	}
}
