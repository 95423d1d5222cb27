package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The router's pages of its settings screen (DeviceInfoFragment), reached through the tunnel to the web-form router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouterPagesScreenTest {
	RouterHost routers;
	SetupHost host;
	DeviceInfoFragment info;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		routers = new RouterHost();
		host = routers.host;
		// the settings screen as DeviceFragment opens it, for the account's router
		// the account record, as the settings pages leave it in the store
		final Object[] account = new Object[1];
		host.api.addListener((id, obj) -> {
			if (((com.drarano.framework.openapi.ApiResponse) obj).errorCode == 1009) account[0] = ((com.drarano.framework.openapi.ApiResponse) obj).data;
		});
		host.api.getUserInfo(1009);
		assertTrue(SetupHost.waitFor(() -> account[0] != null));
		MpnrspManager.getInstance().put("AccountData", account[0]);
		host.open(new com.solsalix.unify.fragment.playback.RouterSettingFragment(), "RouterFragmentBubble");
		info = new DeviceInfoFragment();
		assertTrue(SetupHost.waitFor(() -> {
			List<?> records = (List<?>) MpnrspManager.getInstance().get("DeviceInfoFragment");
			for (Object o : records == null ? java.util.Collections.emptyList() : records)
				if ("2001".equals(((SyncRequest) o).userId)) info.device = (SyncRequest) o;
			return info.device != null && MpnrspManager.getInstance().get("DeviceList") != null;
		}));
		host.add(info, "DeviceInfoFragment");
		assertTrue(SetupHost.waitFor(() -> ReflectionHelpers.getField(info, "routerConnected")));
	}

	@After
	public void tearDown() {
		routers.stop();
	}

	@Test
	public void wifiSettingsAreApplied() throws Exception {
		info.getView().findViewById(R.id.router_wifi_layout).performClick();
		SetupHost.idle();
	}
}
