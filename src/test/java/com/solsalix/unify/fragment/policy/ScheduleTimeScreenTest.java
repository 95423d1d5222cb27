package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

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

import stubs.cloud.CloudStandIn;
import ui.custom.view.circle.CircleTimeSettingView;

/** A schedule's timers (SchedulerAddTimeFragment) as the schedule editor adds and edits them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTimeScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		host.cloud.addDevice(host.acct, PolicyRuleScreenTest.device("2001", "DSP-W100", "Lamp plug", new JSONArray().put(6), new JSONArray().put(16)));
		host.acct.schedule.getJSONArray("scenes").put(new JSONObject().put("scene_id", "s1").put("name", "Night").put("icon", "Sleep")
				.put("conditions", new JSONArray()).put("rules", new JSONArray()));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	SchedulerAddFragment editor() throws Exception {
		return editor(1);
	}

	/** The editor on the wheel's item at index (0: a new schedule). */
	SchedulerAddFragment editor(int index) throws Exception {
		host.start();
		// this test's devices: the lists an earlier test's home left in the store are not yet this account's
		PolicyScreenHost.waitFor("device modules", () -> !((List<?>) host.activity.store.get("DeviceInfoFragment")).isEmpty()
				&& host.activity.store.get("id_setting_modules") != null
				&& !((List<?>) host.activity.store.get("id_setting_modules")).isEmpty());
		ScheduleFragment screen = PolicyScreenHost.tapSettingsRow(host.activity, R.id.setting_scheduler_layout, "SchedulerFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> screen.schedules.size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(screen.getView());
		PolicyScreenHost.waitFor("wheel turned in", () -> screen.circleLayout.isEnabled());
		screen.onItemClick(screen.circleLayout.getChildByIndex(index));
		PolicyScreenHost.settle();
		return (SchedulerAddFragment) host.activity.getFragmentManager().findFragmentByTag("SchedulerAdd");
	}

	SchedulerAddTimeFragment timer() {
		PolicyScreenHost.settle();
		return (SchedulerAddTimeFragment) host.activity.getFragmentManager().findFragmentByTag("SchedulerAddTime");
	}

	static void touch(View view, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** Drags on the dial clockwise from one hour of the day to another, through the hour halfway (the dial's top is midnight). */
	static void drag(CircleTimeSettingView dial, int fromHour, int toHour) {
		float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f, r = Math.min(x, y) * 0.9f;
		int[] hours = { fromHour, (fromHour + toHour) / 2, toHour };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			double a = Math.toRadians(hours[i] * 15);
			touch(dial, actions[i], x + r * (float) Math.sin(a), y - r * (float) Math.cos(a));
		}
	}

	/** The time of each rule of the saved schedule, in order. */
	String savedTimes() {
		return savedTimes(0);
	}

	String savedTimes(int scene) {
		JSONArray rules = host.acct.schedule.optJSONArray("scenes").optJSONObject(scene).optJSONArray("rules");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rules.length(); i++)
			s.append(i == 0 ? "" : " ").append(rules.optJSONObject(i).toString().replaceAll(".*\"(\\d\\d:\\d\\d)\".*", "$1"));
		return s.toString();
	}

	/** Adds a 06:00-12:00 timer of the plug's on/off from the editor. */
	void addTimer(SchedulerAddFragment editor) {
		editor.insertButton.performClick();
		SchedulerAddTimeFragment timer = timer();
		for (int i = 0; i < timer.actionAdapter.getCount(); i++)
			if (((EventItem) timer.actionAdapter.getItem(i)).typeCode == 16)
				timer.actionAdapter.getView(i, null, null).findViewById(R.id.setting_scheduler_add_time_item_layout).performClick();
		PolicyScreenHost.settle();
		drag(timer.timeSettingView, 6, 12);
		timer.editButton.performClick();
		timer.editButton.performClick();
	}

	@Test
	public void aTimerIsAddedForThePlug() throws Exception {
		addTimer(editor());
		PolicyScreenHost.waitFor("saved", () -> host.acct.schedule.toString().contains("\"type\":16"));
		assertEquals("06:00 12:00", savedTimes());
	}

	@Test
	public void aNewScheduleIsAddedWithItsTimes() throws Exception {
		addTimer(editor(0));
		PolicyScreenHost.waitFor("saved", () -> host.acct.schedule.optJSONArray("scenes").length() == 2);
		assertEquals(host.activity.getString(R.string.schedule) + " 2", host.acct.schedule.getJSONArray("scenes").getJSONObject(1).getString("name"));
		assertEquals("06:00 12:00", savedTimes(1));
	}

	@Test
	public void aDaysTimerIsMovedToTheAfternoon() throws Exception {
		JSONArray rules = host.acct.schedule.getJSONArray("scenes").getJSONObject(0).getJSONArray("rules");
		for (String[] at : new String[][] { { "06:00", "1" }, { "12:00", "0" } })
			rules.put(new JSONObject("{\"act_scope\":{\"devices\":[\"2001\"]},\"conditions\":[{\"X\":\"date\",\"op\":\"in\",\"Y\":[\"SUN\"]},"
					+ "{\"X\":\"time\",\"op\":\"eq\",\"Y\":\"" + at[0] + "\"}],\"actions\":[{\"Fx\":{\"setting\":{\"uid\":0,\"type\":16,\"idx\":0}},\"Y\":{\"value\":" + at[1] + "}}]}"));
		SchedulerAddTimeListFragment sunday = editor().pageFragments[0];
		sunday.timeListView.getAdapter().getView(0, null, sunday.timeListView).findViewById(R.id.setting_scheduler_add_time_l_layout).performClick();
		SchedulerAddTimeFragment timer = timer();
		timer.editButton.performClick();
		drag(timer.timeSettingView, 9, 9); // a tap inside the 06:00-12:00 part selects it
		timer.deleteButton.performClick();
		drag(timer.timeSettingView, 12, 18);
		timer.editButton.performClick();
		timer.editButton.performClick();
		PolicyScreenHost.waitFor("saved", () -> !savedTimes().equals("06:00 12:00"));
		assertEquals("12:00 18:00", savedTimes());
	}

	@Test
	public void aRefusedSaveIsDoneAgainKeepingTheOtherDaysTimers() throws Exception {
		JSONArray rules = host.acct.schedule.getJSONArray("scenes").getJSONObject(0).getJSONArray("rules");
		for (String day : new String[] { "MON", "SUN" })
			for (String[] at : new String[][] { { "06:00", "1" }, { "12:00", "0" } })
				rules.put(new JSONObject("{\"act_scope\":{\"devices\":[\"2001\"]},\"conditions\":[{\"X\":\"date\",\"op\":\"in\",\"Y\":[\"" + day + "\"]},"
						+ "{\"X\":\"time\",\"op\":\"eq\",\"Y\":\"" + at[0] + "\"}],\"actions\":[{\"Fx\":{\"setting\":{\"uid\":0,\"type\":16,\"idx\":0}},\"Y\":{\"value\":" + at[1] + "}}]}"));
		int[] saves = { 0 };
		host.cloud.route("schedule/set", (a, b, x) -> {
			if (saves[0]++ == 0)
				throw new CloudStandIn.Failure(503, "busy");
			return a.schedule.put("scenes", b.getJSONObject("group").getJSONArray("scenes"));
		});
		SchedulerAddTimeListFragment sunday = editor().pageFragments[0];
		sunday.timeListView.getAdapter().getView(0, null, sunday.timeListView).findViewById(R.id.setting_scheduler_add_time_l_layout).performClick();
		SchedulerAddTimeFragment timer = timer();
		timer.editButton.performClick();
		drag(timer.timeSettingView, 9, 9);
		timer.deleteButton.performClick();
		drag(timer.timeSettingView, 12, 18);
		timer.editButton.performClick();
		timer.editButton.performClick();
		PolicyScreenHost.waitFor("refused", () -> saves[0] == 1);
		PolicyScreenHost.settle();
		timer.editButton.performClick(); // Done again
		PolicyScreenHost.waitFor("saved", () -> saves[0] == 2 && !savedTimes().equals("06:00 12:00 06:00 12:00"));
		assertEquals("06:00 12:00 12:00 18:00", savedTimes());
	}
}
