package com.drarano.framework.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarano.framework.scene.model.ReminderList;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.cloud.CloudStandIn;

/** The policy, schedule and event calls of the policy screens, with the request ids they use, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PolicyEventCloudTest {
	CloudStandIn cloud;
	CloudStandIn.Account acct;
	OpenApiHelper api;
	final List<ApiResponse> replies = new ArrayList<ApiResponse>();

	@Before
	public void setUp() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		acct = cloud.addAccount("ann@example.com", "secret1", true);
		api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.addListener((id, obj) -> replies.add((ApiResponse) obj));
		api.getUserTokenByPassword("site", "ann@example.com", "secret1", 1019);
		next();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	ApiResponse next() throws Exception {
		for (int i = 0; i < 500 && replies.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return replies.remove(0);
	}

	static SceneGroup groupWith(String id, String name) {
		Scene scene = new Scene();
		scene.id = id;
		scene.name = name;
		SceneGroup group = new SceneGroup();
		group.name = "default";
		group.addScene(scene);
		return group;
	}

	@Test
	public void policyIsAddedEditedActivatedAndDeleted() throws Exception {
		api.setPolicy(groupWith("p1", "Door"), 1077);
		assertEquals(200, (int) next().code);
		api.setPolicy(groupWith("p2", "Motion"), 1077);
		next();
		api.setPolicy(groupWith("p1", "Front door"), 1077);
		next();
		api.policyActive("p2", 1081);
		next();
		assertEquals("p2", acct.activePolicyId);

		OpenApiHelper.ApiTask task = api.new ApiTask(1079, 1079);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", "default");
		params.put("scene_id", "p2");
		task.execute(params);
		assertEquals(1079, (int) next().errorCode);

		api.getPolicy(1076);
		SceneGroup got = (SceneGroup) next().data;
		assertEquals(1, got.scenes.size());
		assertEquals("Front door", got.scenes.get(0).name);
	}

	@Test
	public void scheduleIsSavedAndDeletedByRequestTask() throws Exception {
		api.sendRequest(groupWith("s1", "Night"), 1074);
		next();
		api.scheduleActive("s1", 1080);
		next();
		assertEquals("s1", acct.activeScheduleId);
		OpenApiHelper.RequestTask task = api.new RequestTask(1078, 1078);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", "default");
		params.put("scene_id", "s1");
		task.execute(params);
		assertEquals(200, (int) next().code);
		api.getSchedule(1073);
		assertEquals(0, ((SceneGroup) next().data).scenes.size());
	}

	@Test
	public void eventListPagesByDateRangeAndFavouritesAreAddedAndRemoved() throws Exception {
		for (int i = 0; i < 25; i++)
			acct.events.put(new JSONObject().put("id", i).put("title", "1001").put("time", 1000L + i)
					.put("tags", new JSONArray().put(new JSONObject().put("solsalixId", "1001").put("timestamp", 1000L + i))));
		api.requestEventList(1000L, 1024L, 1, 1602);
		ReminderList first = (ReminderList) next().data;
		assertEquals(20, first.items.size());
		assertTrue(first.hasMore);
		assertEquals("1001", first.items.get(0).tags.get(0).solsalixId);
		api.requestEventList(1000L, 1022L, 2, 1602);
		ReminderList second = (ReminderList) next().data;
		assertEquals(3, second.items.size());
		assertEquals(false, second.hasMore);

		OpenApiHelper.ApiTask add = api.new ApiTask(1600, 1600);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("subs_uid", "sub1");
		params.put("solsalix_id", "1001");
		params.put("timestamp", 1005L);
		add.execute(params);
		next();
		api.sendRequest(null, null, 1, 1602);
		ReminderList favs = (ReminderList) next().data;
		assertEquals(1, favs.items.size());
		Integer clipId = favs.items.get(0).tags.get(0).lid;
		assertEquals(Long.valueOf(1005L), favs.items.get(0).tags.get(0).timestamp);

		OpenApiHelper.ApiTask remove = api.new ApiTask(1601, 1601);
		HashMap<String, Object> ids = new HashMap<String, Object>();
		List<Integer> list = new ArrayList<Integer>();
		list.add(clipId);
		ids.put("list", list);
		remove.execute(ids);
		next();
		api.sendRequest(null, null, 1, 1602);
		assertEquals(0, ((ReminderList) next().data).items.size());
	}
}
