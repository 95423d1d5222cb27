package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.playback.RouterHost;
import com.solsalix.unify.fragment.setup.SetupHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The router's settings page (DeviceInfoFragment for a router) and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingScreensTest {
	RouterHost routers;
	SetupHost host;
	DeviceInfoFragment info;

	@Before
	public void setUp() throws Exception {
		routers = new RouterHost();
		host = routers.host;
		// the account, device list and records as the main screen keeps them after sign-in
		MpnrspManager.getInstance().put("AccountData", call(1009, () -> host.api.getUserInfo(1009)));
		MpnrspManager.getInstance().put("DeviceList", call(1007, () -> host.api.getDeviceList(1007)));
		Contact router = new Contact();
		router.name = "2001";
		ArrayList<Contact> ask = new ArrayList<Contact>();
		ask.add(router);
		List<?> records = (List<?>) call(1008, () -> host.api.getDeviceInfo(ask, 1008));
		info = new DeviceInfoFragment();
		info.device = (SyncRequest) records.get(0);
		host.add(info, "DeviceInfoFragment");
		assertTrue(SetupHost.waitFor(() -> (Boolean) ReflectionHelpers.getField(info, "routerConnected")));
	}

	/** One cloud request as the app sends it; its reply's data. */
	private Object call(final int id, Runnable request) throws Exception {
		final List<ApiResponse> replies = new ArrayList<ApiResponse>();
		host.api.addListener((what, obj) -> {
			if (((ApiResponse) obj).errorCode == id) replies.add((ApiResponse) obj);
		});
		request.run();
		assertTrue(SetupHost.waitFor(() -> !replies.isEmpty()));
		return replies.get(0).data;
	}

	@After
	public void tearDown() {
		routers.stop();
	}

	/** Wi-Fi page: a new 2.4 GHz name, then Apply on the settings page, reaches the router. */
	@Test
	public void wifiNameIsAppliedToTheRouter() throws Exception {
		info.getView().findViewById(R.id.router_wifi_layout).performClick();
		SetupHost.idle();
		RouterWifiSettingFragment wifi = (RouterWifiSettingFragment) host.activity.getFragmentManager().findFragmentByTag("RouterWifiSettingFragment");
		wifi.getView().findViewById(R.id.name_2g_layout).performClick();
		SetupHost.idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editInput)).setText("Office");
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonL).performClick();
		host.activity.onBackPressed();
		SetupHost.idle();
		SetupHost.find(host.activity.getWindow().getDecorView(), host.activity.getString(R.string.apply)).performClick();
		SetupHost.idle();
		SetupHost.tapInDialog(host.activity.getString(R.string.alert_button_ok));
		assertTrue(SetupHost.waitFor(() -> "Office".equals(routers.router.wireless.get("ssid"))));
	}
}
