package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.EventItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A policy's rules (event, then action, then done) as the policy editor adds and edits them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PolicyRuleScreenTest {
	PolicyScreenHost host;

	/** A device record whose one group offers these status (event) and setting (action) ids. */
	static JSONObject device(String did, String model, String nickname, JSONArray statuses, JSONArray settings) throws Exception {
		return new JSONObject().put("did", did).put("solsalixNo", did).put("model", model).put("name", did).put("nickname", nickname)
				.put("mac", "b0:c5:54:0a:1b:" + did.substring(2)).put("enabled", true).put("title", "{}")
				.put("groups", new JSONArray().put(new JSONObject().put("order", 0).put("name", nickname).put("policyIds", statuses).put("deviceIds", settings)));
	}

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		host.cloud.addDevice(host.acct, device("3001", "DCH-S100", "Door sensor", new JSONArray().put(13), new JSONArray()));
		host.cloud.addDevice(host.acct, device("2001", "DSP-W100", "Lamp plug", new JSONArray().put(6), new JSONArray().put(16).put(19)));
		host.acct.policy.getJSONArray("scenes").put(new JSONObject().put("scene_id", "p1").put("name", "Door alarm").put("icon", "Others")
				.put("conditions", new JSONArray()).put("rules", new JSONArray()));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	PolicyAddFragment editor() throws Exception {
		return editor(1);
	}

	/** The editor on the wheel's item at index (0: a new policy). */
	PolicyAddFragment editor(int index) throws Exception {
		host.start();
		// this test's devices: the lists an earlier test's home left in the store are not yet this account's
		PolicyScreenHost.waitFor("device modules", () -> !((List<?>) host.activity.store.get("DeviceInfoFragment")).isEmpty()
				&& host.activity.store.get("id_status_modules") != null
				&& ((List<?>) host.activity.store.get("id_status_modules")).size() == 2);
		SettingPolicyFragment screen = PolicyScreenHost.tapSettingsRow(host.activity, R.id.setting_policy_layout, "PolicyFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> screen.policies.size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(screen.getView());
		PolicyScreenHost.waitFor("wheel turned in", () -> screen.circleLayout.isEnabled());
		screen.onItemClick(screen.circleLayout.getChildByIndex(index));
		PolicyScreenHost.idle();
		return (PolicyAddFragment) host.activity.getFragmentManager().findFragmentByTag("PolicyAdd");
	}

	Fragment shown(String tag) {
		PolicyScreenHost.settle();
		return host.activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** Taps the row of the device labelled label with feature type, as the user does. */
	static void tick(ListView list, String label, int type) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter.getItem(i) != null; i++) {
			EventItem item = (EventItem) adapter.getItem(i);
			if (label.equals(item.label) && item.typeCode == type)
				adapter.getView(i, null, list).findViewById(R.id.setting_policy_add_time_item_layout).performClick();
		}
	}

	/** A rule of the door sensor's event turning the lamp plug on, ticked through the three pages from the editor. */
	void addRule(PolicyAddFragment editor) {
		editor.addButton.performClick();
		PolicyAddEventFragment events = (PolicyAddEventFragment) shown("PolicyAddEvent");
		tick(events.listView, "Door sensor", 13);
		events.nextButton.performClick();
		PolicyAddActionFragment actions = (PolicyAddActionFragment) shown("PolicyAddAction");
		tick(actions.listView, "Lamp plug", 16);
		actions.nextButton.performClick();
		((PolicyEventActionDoneFragment) shown("PolicyEventActionDone")).doneButton.performClick();
	}

	@Test
	public void aNewPolicyIsAddedFromTheWheel() throws Exception {
		addRule(editor(0));
		PolicyScreenHost.waitFor("saved", () -> host.acct.policy.optJSONArray("scenes").length() == 2);
		JSONObject added = host.acct.policy.getJSONArray("scenes").getJSONObject(1);
		assertEquals(host.activity.getString(R.string.item_title_policy) + " 2", added.getString("name"));
		assertEquals(16, added.getJSONArray("rules").getJSONObject(0).getJSONArray("actions").getJSONObject(0)
				.getJSONObject("Fx").getJSONObject("setting").getInt("type"));
	}

	@Test
	public void aRuleIsAddedThroughEventActionAndDone() throws Exception {
		addRule(editor());
		PolicyScreenHost.waitFor("saved", () -> host.acct.policy.optJSONArray("scenes").optJSONObject(0).optJSONArray("rules").length() == 1);
		PolicyScreenHost.waitFor("back on the editor", () -> shown("PolicyAddEvent") == null);
	}

	@Test
	public void aRulesActionIsChangedFromItsDetails() throws Exception {
		host.acct.policy.getJSONArray("scenes").getJSONObject(0).getJSONArray("rules").put(new JSONObject("{\"group_id\":0,"
				+ "\"cond_scope\":{\"devices\":[\"3001\"]},\"act_scope\":{\"devices\":[\"2001\"]},"
				+ "\"conditions\":[{\"X\":{\"status\":{\"uid\":0,\"type\":13,\"idx\":0}},\"op\":\"eq\",\"Y\":{\"value\":1}}],"
				+ "\"actions\":[{\"Fx\":{\"setting\":{\"uid\":0,\"type\":16,\"idx\":0}},\"Y\":{\"value\":1}}]}"));
		PolicyAddFragment editor = editor();
		editor.ruleList.getAdapter().getView(0, null, editor.ruleList).findViewById(R.id.setting_policy_add_time_l_layout).performClick();
		((PolicyEventActionListFragment) shown("PolicyEventActionList")).addButton.performClick();
		PolicyAddEventFragment events = (PolicyAddEventFragment) shown("PolicyAddEvent");
		events.nextButton.performClick();
		PolicyAddActionFragment actions = (PolicyAddActionFragment) shown("PolicyAddAction");
		tick(actions.listView, "Lamp plug", 16);
		tick(actions.listView, "Lamp plug", 19);
		actions.nextButton.performClick();
		((PolicyEventActionDoneFragment) shown("PolicyEventActionDone")).doneButton.performClick();
		PolicyScreenHost.waitFor("saved", () -> host.acct.policy.toString().contains("\"type\":19"));
		JSONArray rules = host.acct.policy.getJSONArray("scenes").getJSONObject(0).getJSONArray("rules");
		assertEquals(1, rules.length());
		assertEquals(13, rules.getJSONObject(0).getJSONArray("conditions").getJSONObject(0).getJSONObject("X").getJSONObject("status").getInt("type"));
	}
}
