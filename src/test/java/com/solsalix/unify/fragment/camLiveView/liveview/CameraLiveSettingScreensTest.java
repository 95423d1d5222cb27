package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.policy.CameraScreenHost.camera;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.show;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.resources.ResourceIds;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.MpnrspManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;

/** The live view's camera settings screens, each with the "id_camera_data" record it reads, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveSettingScreensTest {
	private CameraStandIn standIn;
	private GlobalState cameraData;

	@Before
	public void start() throws Exception {
		standIn = new CameraStandIn("secret").start();
		cameraData = new GlobalState();
		cameraData.currentDevice = camera(standIn, CameraType.NIPCA);
		cameraData.playback = new PlaybackState();
		MpnrspManager.getInstance().put("id_camera_data", cameraData);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	public void temperatureDetectionAppliesThresholdsAndUnit() throws Exception {
		standIn.settings.get("/config/thermal_detection.cgi").put("high_threshold", "30");
		standIn.settings.get("/config/thermal_detection.cgi").put("low_threshold", "10");
		standIn.settings.get("/config/thermal_detection.cgi").put("unit", "C");
		CamTempDetectionFragment screen = new CamTempDetectionFragment();
		show(screen);
		until(() -> cameraData.playback.offsetY == 30);
		cameraData.playback.showControls = false;
		screen.getView().findViewById(ResourceIds.ViewIds.btnRight).performClick();
		Map<String, String> cgi = standIn.settings.get("/config/thermal_detection.cgi");
		until(() -> "yes".equals(cgi.get("enable")));
		assertEquals("yes", cgi.get("enable"));
		assertEquals("F", cgi.get("unit"));
		assertEquals("30", cgi.get("high_threshold"));
	}
}
