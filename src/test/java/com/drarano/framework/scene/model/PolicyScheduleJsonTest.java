package com.drarano.framework.scene.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The policy and schedule JSON as the cloud sends it, read into the members the policy screens use and written back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PolicyScheduleJsonTest {

	static final String POLICY = "{\"name\":\"default\",\"scenes\":[{\"scene_id\":\"p1\",\"name\":\"Door alarm\",\"icon\":\"Home\",\"description\":\"\","
			+ "\"conditions\":[],\"rules\":[{\"group_id\":3,\"cond_scope\":{\"devices\":[\"1001\"]},\"act_scope\":{\"devices\":[\"1002\"]},"
			+ "\"conditions\":[{\"X\":{\"status\":{\"uid\":0,\"type\":16,\"idx\":1}},\"op\":\"gt\",\"Y\":{\"value\":30},\"name\":\"Front door\"}],"
			+ "\"actions\":[{\"Fx\":{\"setting\":{\"uid\":0,\"type\":22,\"idx\":0}},\"Y\":{\"value\":1}}]}]}]}";

	@Test
	public void policyFromTheCloudFillsTheScreenMembersAndWritesBackTheSame() throws Exception {
		SceneGroup group = new SceneGroup(new JSONObject(POLICY));
		Scene scene = group.scenes.get(0);
		assertEquals("p1", scene.id);
		assertEquals("Home", scene.type);
		Rule rule = scene.rules.get(0);
		assertEquals(3, (int) rule.id);
		assertTrue(rule.eventSet.devices.contains("1001"));
		assertTrue(rule.actionSet.devices.contains("1002"));
		Condition c = rule.conditions.get(0);
		assertEquals(16, (int) c.itemKey.getType());
		assertEquals(1, (int) c.itemKey.getIdx());
		assertEquals(Condition.ComparisonOperator.GreaterThan, c.operator);
		assertEquals("value", c.field);
		assertEquals(30, c.value);
		assertEquals("Front door", c.name);
		Action a = rule.actions.get(0);
		assertEquals(22, (int) a.itemKey.getType());
		assertEquals(1, a.params.get("value"));

		String written = group.toJson().toString();
		JSONObject back = new JSONObject(written).getJSONArray("scenes").getJSONObject(0);
		assertEquals("Home", back.getString("icon"));
		JSONObject r = back.getJSONArray("rules").getJSONObject(0);
		assertEquals(3, r.getInt("group_id"));
		assertEquals("1002", r.getJSONObject("act_scope").getJSONArray("devices").getString(0));
		JSONObject cond = r.getJSONArray("conditions").getJSONObject(0);
		assertEquals(16, cond.getJSONObject("X").getJSONObject("status").getInt("type"));
		assertEquals(30, cond.getJSONObject("Y").getInt("value"));
		assertEquals(22, r.getJSONArray("actions").getJSONObject(0).getJSONObject("Fx").getJSONObject("setting").getInt("type"));
		assertEquals(written, new SceneGroup(new JSONObject(written)).toJson().toString());
	}

	@Test
	public void scheduleKeepsItsDaysAndSortsTimedScenesByStartTime() throws Exception {
		String rule = "\"rules\":[{\"group_id\":1,\"act_scope\":{\"devices\":[\"1001\"]},\"conditions\":[{\"X\":\"day\",\"op\":\"in\",\"Y\":[\"mon\",\"tue\"]},"
				+ "{\"X\":\"time\",\"op\":\"eq\",\"Y\":\"%s\"}],\"actions\":[{\"Fx\":\"camera\",\"Y\":\"on\"}]}]";
		String json = "{\"name\":\"default\",\"scenes\":["
				+ "{\"scene_id\":\"s0\",\"name\":\"Untimed\",\"icon\":\"Away\",\"conditions\":[]," + String.format(rule, "08:00") + "},"
				+ "{\"scene_id\":\"s1\",\"name\":\"Late\",\"icon\":\"Home\",\"conditions\":[{\"X\":\"time\",\"op\":\"eq\",\"Y\":\"07:30\"}]," + String.format(rule, "07:30") + "},"
				+ "{\"scene_id\":\"s2\",\"name\":\"Early\",\"icon\":\"Sleep\",\"conditions\":[{\"X\":\"time\",\"op\":\"eq\",\"Y\":\"06:00\"}]," + String.format(rule, "06:00") + "}]}";
		SceneGroup group = new SceneGroup(new JSONObject(json));
		assertEquals("Early", group.scenes.get(0).name);
		assertEquals("Late", group.scenes.get(1).name);
		assertEquals("Untimed", group.scenes.get(2).name);
		Condition day = group.scenes.get(1).rules.get(0).conditions.get(0);
		assertEquals(Condition.ConditionType.Weekday, day.type);
		assertEquals("[mon, tue]", day.values.toString());
		Condition time = group.scenes.get(1).rules.get(0).conditions.get(1);
		assertEquals(450, Condition.parseTime((String) time.value));

		JSONObject dayBack = group.toJson().getJSONArray("scenes").getJSONObject(1).getJSONArray("rules").getJSONObject(0)
				.getJSONArray("conditions").getJSONObject(0);
		assertEquals("day", dayBack.getString("X"));
		assertEquals("in", dayBack.getString("op"));
		assertEquals("tue", dayBack.getJSONArray("Y").getString(1));
		JSONObject actBack = group.toJson().getJSONArray("scenes").getJSONObject(1).getJSONArray("rules").getJSONObject(0)
				.getJSONArray("actions").getJSONObject(0);
		assertEquals("on", actBack.getString("Y"));
	}

	@Test
	public void timedScenesSortByLocalStartTimeOutsideUtc() throws Exception {
		String scene = "{\"scene_id\":\"%1$s\",\"name\":\"%1$s\",\"conditions\":[{\"X\":\"time\",\"op\":\"eq\",\"Y\":\"%1$s\"}],\"rules\":[]}";
		String json = "{\"name\":\"default\",\"scenes\":[" + String.format(scene, "06:00") + "," + String.format(scene, "20:00") + ","
				+ String.format(scene, "02:00") + "]}";
		java.util.TimeZone saved = java.util.TimeZone.getDefault();
		try {
			// UTC+9: 06:00 is 15:00, 20:00 is 05:00 and 02:00 is 11:00 local
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
			SceneGroup group = new SceneGroup(new JSONObject(json));
			assertEquals("20:00", group.scenes.get(0).name);
			assertEquals("02:00", group.scenes.get(1).name);
			assertEquals("06:00", group.scenes.get(2).name);
			// UTC-5: 06:00 is 01:00, 20:00 is 15:00 and 02:00 is 21:00 local
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
			group = new SceneGroup(new JSONObject(json));
			assertEquals("06:00", group.scenes.get(0).name);
			assertEquals("20:00", group.scenes.get(1).name);
			assertEquals("02:00", group.scenes.get(2).name);
		} finally {
			java.util.TimeZone.setDefault(saved);
		}
	}
}
