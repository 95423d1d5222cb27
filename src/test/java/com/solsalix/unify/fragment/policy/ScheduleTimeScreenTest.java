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
		host.start();
		PolicyScreenHost.waitFor("device modules", () -> host.activity.store.get("id_setting_modules") != null
				&& !((List<?>) host.activity.store.get("id_setting_modules")).isEmpty());
		ScheduleFragment screen = host.open(new ScheduleFragment(), "SchedulerFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> screen.schedules.size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(screen.getView());
		PolicyScreenHost.waitFor("wheel turned in", () -> screen.circleLayout.isEnabled());
		screen.onItemClick(screen.circleLayout.getChildByIndex(1));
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

	/** Drags on the dial from 3 o'clock (06:00) clockwise to 6 o'clock (12:00). */
	static void drawSixToTwelve(CircleTimeSettingView dial) {
		System.out.println("DIAL " + dial.getWidth() + "x" + dial.getHeight() + " shown=" + dial.isShown());
		float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f, r = Math.min(x, y) * 0.9f, d = r * 0.707f;
		touch(dial, MotionEvent.ACTION_DOWN, x + r, y);
		touch(dial, MotionEvent.ACTION_MOVE, x + d, y + d);
		touch(dial, MotionEvent.ACTION_UP, x, y + r);
	}

	/** The "value" 1 rule's and the "value" 0 rule's times of the saved schedule. */
	String savedTimes() throws Exception {
		JSONArray rules = host.acct.schedule.getJSONArray("scenes").getJSONObject(0).getJSONArray("rules");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rules.length(); i++)
			s.append(i == 0 ? "" : " ").append(rules.getJSONObject(i).toString().replaceAll(".*\"(\\d\\d:\\d\\d)\".*", "$1"));
		return s.toString();
	}

	@Test
	public void aTimerIsAddedForThePlug() throws Exception {
		editor().insertButton.performClick();
		SchedulerAddTimeFragment timer = timer();
		for (int i = 0; i < timer.actionAdapter.getCount(); i++)
			if (((EventItem) timer.actionAdapter.getItem(i)).typeCode == 16)
				timer.actionAdapter.getView(i, null, null).findViewById(R.id.setting_scheduler_add_time_item_layout).performClick();
		PolicyScreenHost.settle();
		drawSixToTwelve(timer.timeSettingView);
		timer.editButton.performClick();
		timer.editButton.performClick();
		PolicyScreenHost.waitFor("saved", () -> host.acct.schedule.toString().contains("\"type\":16"));
		assertEquals("06:00 12:00", savedTimes());
	}
}
