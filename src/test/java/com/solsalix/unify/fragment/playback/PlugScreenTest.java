package com.solsalix.unify.fragment.playback;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drarano.omna.R;
import com.github.mikephil.charting.charts.LineChart;
import com.drarano.solsalix.device.DeviceManager;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.tunnel.DeviceHubServer;
import ui.custom.view.circle.view.CircleView;

/** The smart plug page (PlugFragment): a socket is switched on the hub, and its power use opens in PowerChartFragment. */
@RunWith(RobolectricTestRunner.class)
public class PlugScreenTest {
	static final String MAC = "b0c5540a1b2d";
	PolicyScreenHost host;
	DeviceHubServer hub;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		hub = new DeviceHubServer(MAC, "plugpw");
		// the account's site session is the plug's endpoint; the plug's record carries its password
		hub.owner = host.acct.email;
		host.acct.siteAddress = hub.url();
		host.cloud.addDevice(host.acct, new JSONObject().put("did", "2001").put("solsalixNo", "2001").put("model", "DSP-W100")
				.put("mac", MAC).put("name", "2001").put("userName", "DSP-W100").put("nickname", "Plug").put("enabled", true).put("state", 2)
				.put("description", "plugpw").put("groups", new JSONArray().put(new JSONObject().put("name", "DSP-W100").put("order", 1)))
				.put("title", "{\"Modules\":[{\"uid\":1,\"idx\":0,\"type\":16,\"name\":\"Lamp\",\"photo_index\":\"\",\"room_type\":\"\"}]}"));
		host.networkUp();
		DeviceManager manager = DeviceManager.getInstance(host.activity);
		PolicyScreenHost.waitFor("signed in", () -> manager.selectDevice(null) != null && "client-1".equals(manager.selectDevice(null).clientId));
	}

	@After
	public void tearDown() {
		PolicyScreenHost.releaseSessions();
		hub.stop();
		host.stop();
	}

	/** The home's slide-up, then the Plug circle on the control page, as the user taps them. */
	private PlugFragment plugs() throws Exception {
		return PolicyScreenHost.tapControlCircle(host.activity, R.id.plug_circle_layout, "PlugFragmentBubble");
	}

	@Test
	public void socketIsSwitchedAndItsPowerChartShown() throws Exception {
		PlugFragment page = plugs();
		PolicyScreenHost.waitFor("plug listed", () -> page.bubbles != null && page.bubbles.size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(page.getView());
		CircleView lamp = page.circleLayout.getChildByIndex(1);
		ReflectionHelpers.callInstanceMethod(page, "onItemSelected", ClassParameter.from(CircleView.class, lamp), ClassParameter.from(String.class, ""));
		ReflectionHelpers.callInstanceMethod(page, "onItemClick", ClassParameter.from(CircleView.class, lamp));
		PolicyScreenHost.waitFor("switched on", () -> hub.settings.containsKey(16) && hub.settings.get(16).optInt("value") == 1);
		PolicyScreenHost.waitFor("hub's answer taken", () -> ((java.util.List<?>) ReflectionHelpers.getField(page, "settingItems")).size() == 1);
		ReflectionHelpers.callInstanceMethod(page, "onItemClick", ClassParameter.from(CircleView.class, lamp));
		PolicyScreenHost.waitFor("switched off, and the answer taken", () -> hub.settings.get(16).optInt("value") == 0
				&& ReflectionHelpers.<Integer>callInstanceMethod(page, "resolveSetupValue", ClassParameter.from(DeviceInfo.class, page.bubbles.get(1))) == 1);
		// the plug drops; the app signs in again on its own and switches it with the same password
		hub.drop();
		DeviceManager manager = DeviceManager.getInstance(host.activity);
		PolicyScreenHost.waitFor("reconnected", () -> hub.received.stream().filter(m -> "sign_in".equals(m.optString("command"))).count() == 2
				&& manager.selectDevice(null).isConnected() && "client-1".equals(manager.selectDevice(null).clientId));
		ReflectionHelpers.callInstanceMethod(page, "onItemClick", ClassParameter.from(CircleView.class, lamp));
		PolicyScreenHost.waitFor("switched on again", () -> hub.settings.get(16).optInt("value") == 1);
		// the plug reports its readings (kWh per hour, day and month, seconds as keys), whole numbers as it sends them
		long t = 1700000000L;
		JSONObject readings = new JSONObject();
		for (String period : new String[] {"hour", "day", "month"})
			readings.put(period, new JSONObject().put(String.valueOf(t), 100).put(String.valueOf(t + 86400), 130).put(String.valueOf(t + 2 * 86400), 150));
		hub.event(new JSONObject().put("command", "get_status").put("device_id", MAC).put("code", 0)
				.put("status", new JSONObject().put("uid", 0).put("type", 6).put("idx", 0)
						.put("metadata", new JSONArray().put(new JSONObject().put("idx", 0).put("metadata", readings)))));
		PolicyScreenHost.waitFor("chart offered", () -> page.getView().findViewById(R.id.img_chart).getVisibility() == android.view.View.VISIBLE);
		page.getView().findViewById(R.id.img_chart).performClick();
		PolicyScreenHost.idle();
		PowerChartFragment chart = (PowerChartFragment) host.activity.getFragmentManager().findFragmentByTag("ControlPlugPower");
		// readings 100, 130, 150 a day apart: use of 30 and 20, average 25, peak 30
		assertEquals(String.format(host.activity.getString(R.string.control_plug_detail), 25, 30),
				((TextView) chart.getView().findViewById(R.id.power_info)).getText().toString());
		assertEquals(2, ((LineChart) chart.getView().findViewById(R.id.LineChart)).getData().getXVals().size());
	}
}
