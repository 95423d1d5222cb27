package com.solsalix.unify.fragment.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drarano.framework.profile.UpgradingDevice;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost;
import com.drarano.omna.R;

import android.app.Fragment;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

/** The camera bubble on the home (BubbleViewFragment): the account's cameras and its NVR around the circle, one offline and one under firmware upgrade badged. */
@RunWith(RobolectricTestRunner.class)
public class BubbleViewScreenTest {
	LiveViewHost host;

	@Before
	public void setUp() throws Exception {
		host = new LiveViewHost();
		host.more = h -> {
			for (String did : new String[] {"1002", "1003"})
				h.cloud.addDevice(h.acct, new JSONObject().put("did", did).put("solsalixNo", did).put("model", "DCS-5020L")
						.put("mac", "b0c5540a1b" + did.substring(2)).put("name", did).put("userName", "DCS-5020L").put("nickname", "Camera " + did)
						.put("enabled", !did.equals("1003")).put("title", "{}"));
			// the account's NVR, as the cloud lists it
			h.cloud.addDevice(h.acct, new JSONObject().put("did", "77").put("solsalixNo", "77").put("model", "DNR-312L").put("userName", "DNR-312L")
					.put("mac", "00:11:22:33:44:66").put("name", "77").put("nickname", "Recorder").put("enabled", true));
		};
		host.start();
		// the camera has heard of firmware newer than its own (1.00)
		host.camera.latestFirmware = "1.10";
	}

	@After
	public void tearDown() {
		host.stop();
	}

	static Object badge(Fragment page, int index) {
		CircleLayout wheel = ReflectionHelpers.getField(page, "circleLayout6");
		return ReflectionHelpers.getField(wheel.getChildByIndex(index), "eventBitmap");
	}

	/** An upgrade started from the live view's new-firmware dialog is badged while the cloud reports it running, and the badge clears when the cloud reports it done. */
	@Test
	@SuppressWarnings("unchecked")
	public void offlineAndUpgradingCamerasAreBadgedUntilTheUpgradeIsDone() throws Exception {
		// slide up → View circle → the first camera (1001) → its live view, which asks the camera for its firmware status
		CamLiveViewFragment live = host.open();
		LiveViewHost.await(() -> {
			android.app.Dialog d = ReflectionHelpers.getField(live, "firmwareDialog");
			return d != null && d.isShowing();
		});
		android.app.Dialog dialog = ReflectionHelpers.getField(live, "firmwareDialog");
		TextView upgrade = dialog.findViewById(R.id.buttonRight);
		assertEquals(host.activity.getString(R.string.new_firmware_upgrade), upgrade.getText().toString());
		upgrade.performClick();
		// the live view closes for the bubble page, which follows the upgrade of device 1001
		LiveViewHost.await(() -> host.page("ViewFragmentBubble") != null && host.page("CamLiveview") == null);
		List<UpgradingDevice> upgrading = (List<UpgradingDevice>) MpnrspManager.getInstance().get("id_upfw_devs");
		assertEquals(1, upgrading.size());
		UpgradingDevice dev = upgrading.get(0);
		assertEquals("1001", dev.solsalixNo);
		Fragment page = host.page("ViewFragmentBubble");
		LiveViewHost.await(() -> ((List<?>) ReflectionHelpers.getField(page, "visibleDevices")).size() == 4);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(page.getView());
		assertNotNull(badge(page, 0));
		assertNull(badge(page, 1));
		assertNotNull(badge(page, 2)); // offline
		// the NVR turned to on the wheel shows its name
		ReflectionHelpers.callInstanceMethod(page, "onItemSelected", ReflectionHelpers.ClassParameter.from(CircleView.class,
				((CircleLayout) ReflectionHelpers.getField(page, "circleLayout6")).getChildByIndex(3)), ReflectionHelpers.ClassParameter.from(String.class, ""));
		assertEquals("Recorder", ((TextView) ReflectionHelpers.getField(page, "shortNameText")).getText().toString());
		// the cloud's answer to the upgrade request: half way; then, on the service's next request (10 s on), done
		PolicyScreenHost.waitFor("the cloud's progress", () -> dev.state == UpgradingDevice.STATE_UPGRADING && dev.progress == 50);
		assertNotNull(badge(page, 0));
		PolicyScreenHost.waitFor("done", () -> dev.state == UpgradingDevice.STATE_DONE && upgrading.isEmpty());
		assertEquals("0", MpnrspManager.getRegistry().getValue("FW_STATUS", "1001"));
		PolicyScreenHost.idle();
		assertNull(badge(page, 0));
	}
}
