package com.solsalix.unify.fragment.playback;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drarano.framework.profile.UpgradingDevice;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ui.custom.view.circle.CircleLayout;

/** The camera bubble on the home (BubbleViewFragment): the account's cameras around the circle, one under firmware upgrade badged. */
@RunWith(RobolectricTestRunner.class)
public class BubbleViewScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		for (String did : new String[] {"1001", "1002"})
			host.cloud.addDevice(host.acct, new JSONObject().put("did", did).put("solsalixNo", did).put("model", "DCS-5020L")
					.put("mac", "b0c5540a1b" + did.substring(2)).put("name", did).put("userName", "DCS-5020L").put("nickname", "Camera " + did)
					.put("groups", new JSONArray()).put("enabled", true).put("title", "{}"));
		host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void camerasAroundTheCircleAndTheUpgradingOneBadged() throws Exception {
		// the firmware service's record of an upgrade in progress
		UpgradingDevice upgrading = new UpgradingDevice();
		upgrading.deviceId = 1002;
		ArrayList<UpgradingDevice> upgrades = new ArrayList<UpgradingDevice>();
		upgrades.add(upgrading);
		MpnrspManager.getInstance().put("id_upfw_devs", upgrades);
		BubbleViewFragment page = host.open(new BubbleViewFragment(), "ViewFragmentBubble");
		PolicyScreenHost.waitFor("cameras listed", () -> ((List<?>) ReflectionHelpers.getField(page, "visibleDevices")).size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(page.getView());
		CircleLayout wheel = ReflectionHelpers.getField(page, "circleLayout6");
		assertNull(ReflectionHelpers.getField(wheel.getChildByIndex(0), "eventBitmap"));
		assertNotNull(ReflectionHelpers.getField(wheel.getChildByIndex(1), "eventBitmap"));
	}
}
