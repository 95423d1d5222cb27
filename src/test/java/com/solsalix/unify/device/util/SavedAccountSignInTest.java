package com.solsalix.unify.device.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.ui.ActivityHost;
import com.solsalix.unify.fragment.MpnrspManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.cloud.CloudStandIn;

/** Auto-login: the account SignInFragment saves after sign-in (1019) is what it reads back. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountSignInTest {
	CloudStandIn cloud;

	@After
	public void tearDown() {
		cloud.stop();
	}

	@Test
	public void signedInAccountIsSavedWithPasswordEncryptedAndReadBack() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		cloud.addAccount("bob@example.com", "secret2", true);
		Context context = RuntimeEnvironment.getApplication();
		ActivityHost host = MpnrspManager.getInstance();
		OpenApiHelper api = new OpenApiHelper(context, OpenApiHelper.AppType.UNIFY);
		host.setAttribute("OpenApiCtrl", api);
		final List<ApiResponse> replies = new ArrayList<ApiResponse>();
		api.addListener((id, obj) -> replies.add((ApiResponse) obj));

		api.getUserTokenByPassword("api.auto.vendor.example", "bob@example.com", "secret2", 1019);
		for (int i = 0; i < 500 && replies.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		RouteInfo userData = (RouteInfo) replies.get(0).data;
		userData.lastEmail = "bob@example.com";
		userData.email = "bob@example.com";
		userData.password = "secret2";
		userData.savedAccounts.add("bob@example.com");
		DeviceHelper.saveUserData(context, host, userData);

		RouteInfo stored = (RouteInfo) ActivityHost.getPersistent(context, "UserData");
		assertNotEquals("secret2", stored.password);
		RouteInfo loaded = DeviceHelper.loadUserData(context, host);
		assertEquals("bob@example.com", loaded.email);
		assertEquals("secret2", loaded.password);
		assertEquals("bob@example.com", loaded.savedAccounts.get(0));
		assertEquals(api.userAccount, userData);
	}
}
