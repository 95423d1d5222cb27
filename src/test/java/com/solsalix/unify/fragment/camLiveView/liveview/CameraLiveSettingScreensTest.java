package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static org.junit.Assert.assertEquals;

import com.drarano.framework.resources.ResourceIds;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;

/** The live view's camera settings screens, over the baby cam the account holds, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveSettingScreensTest {
	final LiveViewHost host = new LiveViewHost();

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void temperatureDetectionAppliesThresholdsAndUnit() throws Exception {
		host.model = "DCS-940L";
		CameraStandIn standIn = host.start().camera;
		Map<String, String> cgi = standIn.settings.get("/config/thermal_detection.cgi");
		cgi.put("high_threshold", "30");
		cgi.put("low_threshold", "10");
		cgi.put("unit", "C");
		CamLiveViewFragment live = host.openPlaying();
		// the settings list's temperature entry opens it over the live view
		CamTempDetectionFragment screen = new CamTempDetectionFragment();
		live.switchFragment(screen, "CamTempDetection");
		LiveViewHost.idle();
		await(() -> live.cameraInfo.playback.offsetY == 30);
		live.cameraInfo.playback.showControls = false;
		screen.getView().findViewById(ResourceIds.ViewIds.btnRight).performClick();
		await(() -> "yes".equals(cgi.get("enable")));
		assertEquals("F", cgi.get("unit"));
		assertEquals("30", cgi.get("high_threshold"));
	}
}
