package com.drarano.framework.openapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarano.framework.scene.model.ClientInfo;
import com.drarano.framework.scene.model.SceneCache;
import com.drarano.framework.scene.model.Section;
import com.drarano.framework.scene.model.SectionList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.cloud.CloudStandIn;

/** Push registration as the settings screens enable it (77021) and logout's PushRegistrationTask removes it (77016/77017). */
@RunWith(RobolectricTestRunner.class)
public class CloudPushServiceTest {
	CloudStandIn cloud;
	OpenApiHelper api;
	final List<ApiResponse> replies = new ArrayList<ApiResponse>();

	@Before
	public void setUp() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		cloud.addAccount("ann@example.com", "secret1", true);
		api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.addListener((id, obj) -> replies.add((ApiResponse) obj));
		api.getUserTokenByPassword("api.auto.vendor.example", "ann@example.com", "secret1", 1019);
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

	List<SceneCache> registrations() throws Exception {
		api.getUserService(77016);
		ApiResponse r = next();
		assertEquals(200, (int) r.code);
		for (Section s : ((SectionList) r.data).sections)
			if (s.name.equals(""))
				return s.items;
		return null;
	}

	@Test
	public void enabledTokenIsListedAndLogoutRemovesIt() throws Exception {
		ClientInfo c = new ClientInfo();
		c.appVersion = "0";
		c.deviceId = "token-A";
		c.platformCode = 1;
		api.enablePushNotify(Collections.singletonList(c), 77021);
		assertEquals(200, (int) next().code);

		List<SceneCache> items = registrations();
		assertEquals(1, items.size());
		assertEquals("token-A", items.get(0).entry.deviceId);

		items.get(0).entry.state = 0;
		Section off = new Section();
		off.items.add(items.get(0));
		api.setUserService(Collections.singletonList(off), 77017);
		assertEquals(200, (int) next().code);
		assertEquals(0, registrations().size());
	}
}
