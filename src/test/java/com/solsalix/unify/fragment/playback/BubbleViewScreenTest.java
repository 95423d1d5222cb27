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

/** The camera bubble on the home (BubbleViewFragment): the account's cameras around the circle, one offline and one under firmware upgrade badged. */
@RunWith(RobolectricTestRunner.class)
public class BubbleViewScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		for (String did : new String[] {"1001", "1002", "1003"})
			host.cloud.addDevice(host.acct, new JSONObject().put("did", did).put("solsalixNo", did).put("model", "DCS-5020L")
					.put("mac", "b0c5540a1b" + did.substring(2)).put("name", did).put("userName", "DCS-5020L").put("nickname", "Camera " + did)
					.put("groups", new JSONArray()).put("enabled", !did.equals("1003")).put("title", "{}")
					// the cloud reports 1002's upgrade under way, at 40 %
					.put("fwStatus", did.equals("1002") ? "upgrading" : "success").put("fwStep", "upgrading").put("fwProgress", "40"));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The bubble page opened over the home, its cameras laid out. */
	BubbleViewFragment open() throws Exception {
		BubbleViewFragment page = host.open(new BubbleViewFragment(), "ViewFragmentBubble");
		PolicyScreenHost.waitFor("cameras listed", () -> ((List<?>) ReflectionHelpers.getField(page, "visibleDevices")).size() == 3);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(page.getView());
		return page;
	}

	static Object badge(BubbleViewFragment page, int index) {
		CircleLayout wheel = ReflectionHelpers.getField(page, "circleLayout6");
		return ReflectionHelpers.getField(wheel.getChildByIndex(index), "eventBitmap");
	}

	/** An upgrade started from the camera's live view is badged with the cloud's progress until the cloud reports it done. */
	@Test
	@SuppressWarnings("unchecked")
	public void offlineAndUpgradingCamerasAreBadgedUntilTheUpgradeIsDone() throws Exception {
		// the live view on top; its upgrade entry hands MainActivity the camera's number and goes back
		host.open(new android.app.Fragment(), "CamLiveView");
		host.activity.putValue("id_firmwareupgrade", "1002");
		PolicyScreenHost.idle();
		List<UpgradingDevice> upgrading = (List<UpgradingDevice>) MpnrspManager.getInstance().get("id_upfw_devs");
		assertEquals(1, upgrading.size());
		UpgradingDevice dev = upgrading.get(0);
		BubbleViewFragment page = open();
		assertNull(badge(page, 0));
		assertNotNull(badge(page, 1));
		assertNotNull(badge(page, 2)); // offline
		PolicyScreenHost.waitFor("the cloud's progress", () -> dev.state == UpgradingDevice.STATE_UPGRADING && dev.progress == 40);
		// the cloud reports it done on the service's next poll (10 s apart)
		host.acct.devices.get("1002").put("fwStatus", "success");
		PolicyScreenHost.waitFor("done", () -> dev.state == UpgradingDevice.STATE_DONE && upgrading.isEmpty());
		assertEquals("0", MpnrspManager.getLogger().getValue("FW_STATUS", "1002"));
		PolicyScreenHost.idle();
		assertNull(badge(page, 1));
	}
}
