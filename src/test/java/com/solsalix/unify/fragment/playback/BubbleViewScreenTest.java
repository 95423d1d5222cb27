package com.solsalix.unify.fragment.playback;

import static org.junit.Assert.assertEquals;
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
					.put("groups", new JSONArray()).put("enabled", true).put("title", "{}")
					.put("fwStatus", did.equals("1002") ? "upgrading" : "success")); // the cloud reports 1002's upgrade under way
		host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The firmware service's record of camera 1002's upgrade in progress, and the bubble page opened over it. */
	@SuppressWarnings("unchecked")
	BubbleViewFragment open(UpgradingDevice upgrading) throws Exception {
		upgrading.deviceId = 1002;
		// added to the list MainActivity keeps in the store, as the firmware page does
		((List<UpgradingDevice>) MpnrspManager.getInstance().get("id_upfw_devs")).add(upgrading);
		BubbleViewFragment page = host.open(new BubbleViewFragment(), "ViewFragmentBubble");
		PolicyScreenHost.waitFor("cameras listed", () -> ((List<?>) ReflectionHelpers.getField(page, "visibleDevices")).size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(page.getView());
		return page;
	}

	static Object badge(BubbleViewFragment page, int index) {
		CircleLayout wheel = ReflectionHelpers.getField(page, "circleLayout6");
		return ReflectionHelpers.getField(wheel.getChildByIndex(index), "eventBitmap");
	}

	@Test
	public void camerasAroundTheCircleAndTheUpgradingOneBadged() throws Exception {
		com.solsalix.unify.device.util.DeviceHelper.resetFirmwareStatus(1002);
		BubbleViewFragment page = open(new UpgradingDevice());
		assertNull(badge(page, 0));
		assertNotNull(badge(page, 1));
	}

	/** An upgrade started six minutes ago is badged and at 40 %. */
	@Test
	public void upgradeProgressIsCountedFromItsStart() throws Exception {
		MpnrspManager.getLogger().info("FW_STATUS", "1002", "1");
		MpnrspManager.getLogger().info("FW_COUNTER", "1002", "0");
		MpnrspManager.getLogger().info("FW_UPGRADE_TIME", "1002", String.valueOf(System.currentTimeMillis() / 1000 - 6 * 60 - 5));
		UpgradingDevice upgrading = new UpgradingDevice();
		BubbleViewFragment page = open(upgrading);
		assertEquals(40, upgrading.progress);
		assertNotNull(badge(page, 1));
		com.solsalix.unify.device.util.DeviceHelper.resetFirmwareStatus(1002);
	}
}
