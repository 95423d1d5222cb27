package com.solsalix.unify.fragment.policy;

import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;

import com.drarano.omna.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera's settings page (DeviceInfoFragment), from the start, against the camera stand-in through the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCameraScreenTest {
	CameraScreenHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void lightFrequencyIsSetTo60Hz() throws Exception {
		host = CameraScreenHost.start("DCS-5020L");
		DeviceInfoFragment info = host.settings();
		until(() -> info.flicker50HzButton.isEnabled());
		info.getView().findViewById(R.id.flicker_60hz).performClick();
		until(() -> "1".equals(host.camera.settings.get("/image.cgi").get("LightFrequency")));
	}
}
