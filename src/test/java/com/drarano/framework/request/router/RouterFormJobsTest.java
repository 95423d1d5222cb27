package com.drarano.framework.request.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.request.RouterSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.router.FormRouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterFormJobsTest {
	private FormRouterStandIn router;

	@Before
	public void setUp() throws Exception {
		router = new FormRouterStandIn("routerpw").start();
	}

	@After
	public void tearDown() {
		router.stop();
	}

	private RouterController connect(Integer... types) throws Exception {
		RouterController controller = new RouterController(RuntimeEnvironment.getApplication(),
				new ArrayList<Integer>(Arrays.asList(types)), "admin", "routerpw", "DIR-S");
		ConnectionConfig config = new ConnectionConfig();
		config.port = router.port();
		controller.setConfig(config);
		final List<Object> events = new ArrayList<Object>();
		controller.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.obj);
			}
		};
		controller.getAllSettingsOfRouter();
		for (int i = 0; i < 100 && !events.contains(RouterController.RouterEvent.CONNECT_SUCCESS); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList((Object) RouterController.RouterEvent.CONNECT_SUCCESS), events);
		return controller;
	}

	@Test
	public void editedWifiSettingsAreApplied() throws Exception {
		RouterController controller = connect(RouterController.TYPE_BASIC, RouterController.TYPE_WIRELESS);
		RouterSettings.getInstance().context = RuntimeEnvironment.getApplication();
		RouterSettings.getInstance().setBasicSetting(RouterSettings.BasicKey.SSID, "Office");
		assertTrue(controller.applySettings(true));
		assertEquals("Office", router.wireless.get("ssid"));
	}
}
