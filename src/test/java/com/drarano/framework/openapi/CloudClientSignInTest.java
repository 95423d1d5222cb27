package com.drarano.framework.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarano.framework.scene.model.DeviceEntry2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.cloud.CloudStandIn;

/** Sign-in as SignInFragment drives it: token by password (1019), then the device list (1007). */
@RunWith(RobolectricTestRunner.class)
public class CloudClientSignInTest {
	CloudStandIn cloud;
	OpenApiHelper api;
	final List<ApiResponse> replies = new ArrayList<ApiResponse>();

	@Before
	public void setUp() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		CloudStandIn.Account acct = cloud.addAccount("ann@example.com", "secret1", true);
		cloud.addDevice(acct, new JSONObject().put("did", "1001").put("model", "DCS-8000LH").put("mac", "b0:c5:54:0a:1b:2c"));
		api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.addListener((id, obj) -> replies.add((ApiResponse) obj));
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

	@Test
	public void wrongPasswordIsRefusedAndRightOneListsDevices() throws Exception {
		api.getUserTokenByPassword("api.auto.vendor.example", "ann@example.com", "wrong12", 1019);
		ApiResponse refused = next();
		assertEquals(1019, (int) refused.errorCode);
		assertEquals(413, (int) refused.code);

		api.getUserTokenByPassword("api.auto.vendor.example", "ann@example.com", "secret1", 1019);
		ApiResponse ok = next();
		assertEquals(200, (int) ok.code);
		assertNotNull(api.userAccount.token);
		assertEquals("ann@example.com", ((RouteInfo) ok.data).account);

		api.getDeviceList(1007);
		ApiResponse list = next();
		assertEquals(1007, (int) list.errorCode);
		@SuppressWarnings("unchecked")
		List<DeviceEntry2> devices = (List<DeviceEntry2>) list.data;
		assertEquals(1, devices.size());
		assertEquals("DCS-8000LH", devices.get(0).model);
	}
}
