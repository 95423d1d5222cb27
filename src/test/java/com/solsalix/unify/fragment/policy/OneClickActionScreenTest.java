package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.ArmModes;

import com.drarano.solsalix.device.DeviceManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.tunnel.DeviceHubServer;

/** A one-click arm mode's device actions (OneClickAddFragment), listed from the devices' groups and the config's one-click settings. */
@RunWith(RobolectricTestRunner.class)
public class OneClickActionScreenTest {
	PolicyScreenHost host;
	DeviceHubServer hub;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		// the plug is the account's site session endpoint; its record carries its password
		hub = new DeviceHubServer("b0:c5:54:0a:1b:01", "plugpw");
		hub.owner = host.acct.email;
		host.acct.siteAddress = hub.url();
		host.cloud.addDevice(host.acct, PolicyRuleScreenTest.device("2001", "DSP-W100", "Lamp plug", new JSONArray(), new JSONArray().put(16))
				.put("state", 2).put("description", "plugpw"));
	}

	@After
	public void tearDown() {
		PolicyScreenHost.releaseSessions();
		hub.stop();
		host.stop();
	}

	@Test
	public void aPlugActionIsChosenKeptAndRunByTheMode() throws Exception {
		host.networkUp();
		PolicyScreenHost.waitFor("devices", () -> host.activity.store.get("id_setting_modules") != null
				&& ((java.util.List<?>) host.activity.store.get("id_setting_modules")).size() == 1);
		OneClickScreenTest modes = new OneClickScreenTest();
		modes.host = host;
		OneClickInfoListFragment list = modes.modeList(1);
		list.addEditButton.performClick();
		PolicyScreenHost.settle();
		OneClickAddFragment edit = (OneClickAddFragment) host.activity.getFragmentManager().findFragmentByTag("OneClickAddList");
		assertEquals("Lamp plug", edit.allEvents.get(0).label);
		ListView rows = new ListView(host.activity);
		edit.actionAdapter.getView(0, null, rows).findViewById(R.id.setting_oneclick_add_time_item_layout).performClick();
		edit.okButton.performClick();
		PolicyScreenHost.settle();
		com.solsalix.unify.util.OneClickCache.ActionItem kept = com.solsalix.unify.util.OneClickCache.load(ArmModes.getModeNames(host.activity).get(1)).actions.get(0);
		assertEquals("2001", kept.title);
		assertEquals(16, (int) kept.type);
		// back on the one-click page, the mode's tap switches the plug through the site session
		while (host.activity.getFragmentManager().popBackStackImmediate())
			PolicyScreenHost.idle();
		PolicyScreenHost.waitFor("signed in", () -> "client-1".equals(DeviceManager.getInstance(host.activity).selectDevice(null).clientId));
		// the side menu's One-click
		host.activity.findViewById(R.id.layoutOneClick).performClick();
		PolicyScreenHost.settle();
		android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) host.activity.findViewById(R.id.loop_pager);
		android.app.Fragment page = ((android.support.v13.app.FragmentStatePagerAdapter) loop.getAdapter()).getItem(loop.getCurrentItem());
		assertEquals(com.solsalix.unify.fragment.oneclick.OneClickFragment.class, page.getClass());
		page.getView().findViewById(R.id.oneclick_away_layout).performClick();
		PolicyScreenHost.waitFor("the plug switched", () -> hub.settings.containsKey(16));
	}
}
