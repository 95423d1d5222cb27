package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.ArmModes;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A one-click arm mode's device actions (OneClickAddFragment), listed from the devices' groups and the config's one-click settings. */
@RunWith(RobolectricTestRunner.class)
public class OneClickActionScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		host.cloud.addDevice(host.acct, PolicyRuleScreenTest.device("2001", "DSP-W100", "Lamp plug", new JSONArray(), new JSONArray().put(16)));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void aPlugActionIsChosenAndKept() throws Exception {
		host.start();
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
	}
}
