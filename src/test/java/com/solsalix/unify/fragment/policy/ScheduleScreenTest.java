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

/** The schedule wheel (ScheduleFragment) and its editor (SchedulerAddFragment) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		host.acct.schedule.getJSONArray("scenes").put(new JSONObject().put("scene_id", "s1").put("name", "Night").put("icon", "Sleep")
				.put("conditions", new JSONArray()).put("rules", new JSONArray()));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	ScheduleFragment wheel() throws Exception {
		ScheduleFragment screen = PolicyScreenHost.tapSettingsRow(host.start(), R.id.setting_scheduler_layout, "SchedulerFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> screen.schedules.size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(screen.getView());
		PolicyScreenHost.waitFor("wheel turned in", () -> screen.circleLayout.isEnabled());
		return screen;
	}

	/** The wheel's second schedule opened in its editor. */
	SchedulerAddFragment editor() throws Exception {
		ScheduleFragment screen = wheel();
		screen.onItemClick(screen.circleLayout.getChildByIndex(1));
		PolicyScreenHost.settle();
		return (SchedulerAddFragment) host.activity.getFragmentManager().findFragmentByTag("SchedulerAdd");
	}

	@Test
	public void wheelListsTheCloudSchedules() throws Exception {
		ScheduleFragment screen = wheel();
		screen.onItemSelected(screen.circleLayout.getChildByIndex(1), "");
		assertEquals("Night", ((TextView) screen.getView().findViewById(R.id.setting_scheduler_name_txtV)).getText().toString());
	}

	@Test
	public void longPressActivatesTheSchedule() throws Exception {
		ScheduleFragment screen = wheel();
		screen.onItemLongClick(screen.circleLayout.getChildByIndex(1));
		SettingPolicyScreenTest.tap(R.id.buttonTop);
		PolicyScreenHost.waitFor("activated", () -> "s1".equals(host.acct.activeScheduleId));
	}

	@Test
	public void profileRenamesTheSchedule() throws Exception {
		editor().profileButton.performClick();
		PolicyScreenHost.settle();
		SchedulerProfileFragment profile = (SchedulerProfileFragment) host.activity.getFragmentManager().findFragmentByTag("SchedulerProfile");
		profile.nameLayout.performClick();
		profile.nameEdit.setText("Weekend");
		profile.handleBackPressed();
		PolicyScreenHost.waitFor("renamed", () -> "Weekend".equals(host.acct.schedule.optJSONArray("scenes").optJSONObject(0).optString("name")));
		PolicyScreenHost.waitFor("shown", () -> "Weekend".equals(profile.nameText.getText().toString()));
		assertEquals(1, host.acct.schedule.getJSONArray("scenes").length());
	}

	@Test
	public void aDayButtonTurnsTheEditorToItsDay() throws Exception {
		SchedulerAddFragment editor = editor();
		editor.wedButton.performClick();
		PolicyScreenHost.settle();
		assertEquals(3, editor.viewPager.getCurrentItem());
	}

	@Test
	public void editorDeletesTheSchedule() throws Exception {
		SchedulerAddFragment editor = editor();
		editor.editButton.performClick();
		editor.deleteButton.performClick();
		SettingPolicyScreenTest.tap(R.id.buttonLeft);
		PolicyScreenHost.waitFor("deleted", () -> host.acct.schedule.optJSONArray("scenes").length() == 0);
	}
}
