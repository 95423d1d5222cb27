package com.solsalix.unify.fragment.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.setup.SetupHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.router.FormRouterStandIn;
import ui.custom.view.circle.view.CircleView;

@RunWith(RobolectricTestRunner.class)
public class RouterScreensTest {
	RouterHost routers;
	SetupHost host;
	FormRouterStandIn router;

	@Before
	public void setUp() throws Exception {
		routers = new RouterHost();
		host = routers.host;
		router = routers.router;
	}

	@After
	public void tearDown() {
		routers.stop();
	}

	private RouterStatusFragment openStatus() throws Exception {
		final RouterSettingFragment bubble = com.solsalix.unify.fragment.policy.PolicyScreenHost.tapControlCircle(host.activity, R.id.router_circle_layout, "RouterFragmentBubble");
		// the bubble's circle: a placeholder, then the account's router
		assertTrue(SetupHost.waitFor(() -> ((List<?>) ReflectionHelpers.getField(bubble, "filteredDeviceList")).size() == 2
				&& ReflectionHelpers.getField(bubble, "deviceList") != null && !((List<?>) ReflectionHelpers.getField(bubble, "deviceList")).isEmpty()));
		CircleView item = new CircleView(host.activity);
		item.setIndex(1);
		bubble.onItemClick(item);
		SetupHost.idle();
		final RouterStatusFragment status = (RouterStatusFragment) host.activity.getFragmentManager().findFragmentByTag("RouterStatusFragment");
		assertTrue(SetupHost.waitFor(() -> status.connected));
		return status;
	}

	/** Reboot asks first, then sends the router its apply-and-restart form. */
	@Test
	public void rebootIsSentAfterConfirming() throws Exception {
		RouterStatusFragment status = openStatus();
		status.getView().findViewById(R.id.btn_reboot).performClick();
		SetupHost.idle();
		assertTrue(router.forms.isEmpty());
		SetupHost.tapInDialog(host.activity.getString(R.string.alert_button_ok));
		assertTrue(SetupHost.waitFor(() -> router.forms.containsKey("form_apply")));
	}

	/** A connected device opens its page; Block asks, then adds it to the MAC filter and applies it on the router. */
	@Test
	public void connectedDeviceIsBlocked() throws Exception {
		RouterStatusFragment status = openStatus();
		((LinearLayout) status.getView().findViewById(R.id.list_device)).getChildAt(0).performClick();
		SetupHost.idle();
		final RouterConnectedDeviceFragment device = (RouterConnectedDeviceFragment) host.activity.getFragmentManager().findFragmentByTag("RouterStatusFragment");
		assertTrue(SetupHost.waitFor(() -> device.getView() != null));
		device.getView().findViewById(R.id.btn_block).performClick();
		SetupHost.tapInDialog(host.activity.getString(R.string.alert_button_ok));
		assertTrue(SetupHost.waitFor(() -> router.forms.containsKey("form_apply")));
		assertTrue(String.valueOf(router.forms.get("form_macfilter")), router.forms.get("form_macfilter").containsValue("aabbccddee01"));
	}

	/** The router bubble lists the cloud's router; tapping it signs in through the tunnel and shows its status. */
	@Test
	public void routerStatusShowsConnectedDevices() throws Exception {
		RouterStatusFragment status = openStatus();
		assertEquals("1", ((TextView) status.getView().findViewById(R.id.connect_devices_tv)).getText().toString());
		assertEquals("192.168.0.1", ((TextView) status.getView().findViewById(R.id.tv_lan_ip)).getText().toString());
	}
}
