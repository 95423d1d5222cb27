package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drarano.omna.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The policy wheel (SettingPolicyFragment) and its editor, as the settings page opens them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingPolicyScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		host.acct.policy.getJSONArray("scenes").put(new JSONObject().put("scene_id", "p1").put("name", "Door alarm").put("icon", "Others")
				.put("description", "When the door opens").put("conditions", new JSONArray()).put("rules", new JSONArray()));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	SettingPolicyFragment wheel() throws Exception {
		SettingPolicyFragment screen = PolicyScreenHost.tapSettingsRow(host.start(), R.id.setting_policy_layout, "PolicyFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> screen.policies.size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(screen.getView());
		PolicyScreenHost.waitFor("wheel turned in", () -> screen.circleLayout.isEnabled());
		return screen;
	}

	static void tap(int id) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		PolicyScreenHost.idle();
	}

	@Test
	public void longPressActivatesThePolicy() throws Exception {
		SettingPolicyFragment screen = wheel();
		screen.onItemLongClick(screen.circleLayout.getChildByIndex(1));
		tap(R.id.buttonTop);
		PolicyScreenHost.waitFor("activated", () -> "p1".equals(host.acct.activePolicyId));
		PolicyScreenHost.waitFor("shown on", () -> "p1".equals(screen.currentPolicy));
	}

	@Test
	public void editorDeletesThePolicy() throws Exception {
		SettingPolicyFragment screen = wheel();
		screen.onItemClick(screen.circleLayout.getChildByIndex(1));
		PolicyScreenHost.idle();
		PolicyAddFragment editor = (PolicyAddFragment) host.activity.getFragmentManager().findFragmentByTag("PolicyAdd");
		editor.editButton.performClick();
		editor.deleteButton.performClick();
		tap(R.id.buttonLeft);
		PolicyScreenHost.waitFor("deleted", () -> host.acct.policy.optJSONArray("scenes").length() == 0);
		PolicyScreenHost.waitFor("back on the wheel", () -> host.activity.getFragmentManager().findFragmentByTag("PolicyAdd") == null);
	}

	@Test
	public void profileRenamesThePolicy() throws Exception {
		SettingPolicyFragment screen = wheel();
		screen.onItemClick(screen.circleLayout.getChildByIndex(1));
		PolicyScreenHost.idle();
		((PolicyAddFragment) host.activity.getFragmentManager().findFragmentByTag("PolicyAdd")).profileButton.performClick();
		PolicyScreenHost.settle();
		SettingPolicyProfileFragment profile = (SettingPolicyProfileFragment) host.activity.getFragmentManager().findFragmentByTag("PolicyAddEvent");
		profile.nameLayout.performClick();
		profile.nameEdit.setText("Front door alarm");
		profile.handleBackPressed();
		PolicyScreenHost.waitFor("renamed", () -> "Front door alarm".equals(host.acct.policy.optJSONArray("scenes").optJSONObject(0).optString("name")));
		PolicyScreenHost.waitFor("shown", () -> "Front door alarm".equals(profile.nameText.getText().toString()));
		assertEquals(1, host.acct.policy.getJSONArray("scenes").length());
	}

	@Test
	public void tapOnTheTutorialPageClosesIt() throws Exception {
		// the wheel's first showing opens the automation tutorial over it
		wheel();
		PolicyScreenHost.waitFor("tutorial", () -> host.activity.getFragmentManager().findFragmentByTag("TutorialFragment") != null);
		PolicyScreenHost.idle();
		host.activity.getFragmentManager().findFragmentByTag("TutorialFragment").getView().findViewById(R.id.btnTutorial).performClick();
		PolicyScreenHost.idle();
		PolicyScreenHost.waitFor("tutorial closed", () -> host.activity.getFragmentManager().findFragmentByTag("TutorialFragment") == null);
	}

	@Test
	public void wheelListsTheCloudPoliciesAndShowsTheActiveOne() throws Exception {
		host.acct.activePolicyId = "p1";
		SettingPolicyFragment screen = wheel();
		screen.onItemSelected(screen.circleLayout.getChildByIndex(1), "");
		assertEquals("Door alarm", ((TextView) screen.getView().findViewById(R.id.setting_policy_name_txtV)).getText().toString());
		assertEquals(host.activity.getString(R.string.item_on),
				((TextView) screen.getView().findViewById(R.id.setting_policy_switch_info_txtV)).getText().toString());
	}
}
