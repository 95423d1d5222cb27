package com.drarano.framework.openapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;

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

/** The schedule calls of the schedule screens, with the request ids they use, against the cloud stand-in. */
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

}
