package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.CameraMoreSettingScreensTest.tapRow;
import static com.solsalix.unify.fragment.camLiveView.liveview.CameraMoreSettingScreensTest.waitView;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.text;
import static com.solsalix.unify.fragment.policy.CameraScreenHost.until;
import static org.junit.Assert.assertEquals;

import com.drarano.framework.resources.ResourceIds;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraListAdapter;
import com.solsalix.unify.fragment.camLiveView.common.CommonItemData;
import com.solsalix.unify.fragment.policy.CameraScreenHost;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The baby cam's status and temperature screens, reached from the sign-in by the live view's menu, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveSettingScreensTest {
	private CameraScreenHost host;

	@After
	public void stop() throws Exception {
		if (host != null)
			host.stop();
	}

	private static CommonItemData row(CameraSettingsFragment screen, int id) {
		return (CommonItemData) ((CameraListAdapter) screen.listView.getAdapter()).findItemById(id).data;
	}

	@Test
	public void babyCamStatusAndTemperatureDetectionAppliesThresholdsAndUnit() throws Exception {
		// DCS-940L is the baby cam (lullaby, temperature)
		host = CameraScreenHost.start("DCS-940L");
		Map<String, String> cgi = host.camera.settings.get("/config/thermal_detection.cgi");
		cgi.put("high_threshold", "30");
		cgi.put("low_threshold", "10");
		cgi.put("unit", "C");
		CameraSettingsFragment settings = host.cameraMenuSettings();
		// the baby-cam status row, on as never set, and the temperature row with the camera's state (off)
		until(() -> ((CameraListAdapter) settings.listView.getAdapter()).findPositionById(6) >= 0);
		assertEquals(R.drawable.all_checkbox_check, row(settings, 9).rightIconRes);
		assertEquals(settings.getString(R.string.disabled), row(settings, 6).description);
		tapRow(settings, 6);
		CamTempDetectionFragment screen = host.shown("CamTempDetection");
		until(() -> screen.settingsLoaded);
		tapRow(screen, 2);
		CamTemperatureFragment range = host.shown("CamTemperature");
		String c = " " + range.getString(R.string.celsius);
		assertEquals("10" + c + "/30" + c, text(range, R.id.textLowerBound) + "/" + text(range, R.id.textUpperBound));
		range.getView().findViewById(R.id.buttonFahrenheit).performClick();
		host.account.activity.onBackPressed();
		until(() -> host.account.activity.getFragmentManager().findFragmentByTag("CamTemperature") == null);
		CameraScreenHost.until(() -> screen.isResumed());
		screen.getView().findViewById(ResourceIds.ViewIds.btnRight).performClick();
		// the save is done when the page takes down its wait view after the camera's answer
		until(() -> "yes".equals(cgi.get("enable")) && waitView() == null);
		assertEquals("F", cgi.get("unit"));
		assertEquals("86", cgi.get("high_threshold"));
		assertEquals("50", cgi.get("low_threshold"));
	}
}
