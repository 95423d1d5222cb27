package com.solsalix.unify.fragment.playback;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.drarano.omna.R;
import com.drarano.solsalix.device.DeviceManager;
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

/** A siren's alarm page (SensorAlarmFragment), opened from the sensor page: the chosen sound is tested on the hub (reached through the site session) and stopped. */
@RunWith(RobolectricTestRunner.class)
public class SensorAlarmScreenTest {
	static final String MAC = "b0c5540a3001";
	PolicyScreenHost host;
	DeviceHubServer hub;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		hub = new DeviceHubServer(MAC, "hubpw");
		// the account's site session is the hub's endpoint; the hub's record carries its password and its siren (alarm, 19)
		hub.owner = host.acct.email;
		host.acct.siteAddress = hub.url();
		host.cloud.addDevice(host.acct, new JSONObject().put("did", "3001").put("solsalixNo", "3001").put("model", "DCH-G020").put("mac", MAC)
				.put("name", "3001").put("userName", "DCH-G020").put("nickname", "Hub").put("enabled", true).put("state", 2).put("description", "hubpw")
				.put("groups", new JSONArray().put(new JSONObject().put("name", "DCH-G020").put("order", 1))
						.put(new JSONObject().put("name", "DCH-S100").put("order", 2).put("policyIds", new JSONArray()).put("deviceIds", new JSONArray().put(19))))
				.put("title", "{\"Modules\":[{\"uid\":2,\"idx\":1,\"type\":3,\"name\":\"Siren\",\"photo_index\":\"\",\"room_type\":\"\"}]}"));
		host.networkUp();
	}

	@After
	public void tearDown() {
		PolicyScreenHost.releaseSessions();
		hub.stop();
		host.stop();
	}

	/** The home's slide-up, then the Sensor circle on the control page, as the user taps them. */
	private SensorFragment sensors() throws Exception {
		return PolicyScreenHost.tapControlCircle(host.activity, R.id.sensor_circle_layout, "SensorFragmentBubble");
	}

	/** Once signed in to the hub, the siren's circle on the sensor page opens its alarm page. */
	private SensorAlarmFragment alarmPage() throws Exception {
		DeviceManager manager = DeviceManager.getInstance(host.activity);
		PolicyScreenHost.waitFor("signed in", () -> manager.selectDevice(null) != null && "client-1".equals(manager.selectDevice(null).clientId));
		SensorFragment sensors = sensors();
		PolicyScreenHost.waitFor("siren listed", () -> sensors.bubbles != null && sensors.bubbles.size() == 2);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(sensors.getView());
		ReflectionHelpers.callInstanceMethod(sensors, "onItemClick", ClassParameter.from(CircleView.class, sensors.circleLayout5.getChildByIndex(1)));
		PolicyScreenHost.idle();
		SensorAlarmFragment page = (SensorAlarmFragment) host.activity.getFragmentManager().findFragmentByTag("SensorAlarm");
		return page;
	}

	@Test
	public void chosenSoundIsTestedAndStoppedOnTheHub() throws Exception {
		SensorAlarmFragment page = alarmPage();
		ListView sounds = (ListView) page.getView().findViewById(R.id.AlarmListView);
		sounds.performItemClick(null, 1, 1);
		page.getView().findViewById(R.id.btnTest).performClick();
		PolicyScreenHost.waitFor("alarm on", () -> hub.settings.containsKey(0x13) && hub.settings.get(0x13).optInt("volume") == 1);
		assertEquals(2, hub.settings.get(0x13).optInt("type"));
		// Stop, a tap past the buttons' half-second double-tap guard (it reads the wall clock, which idling the looper doesn't move)
		Thread.sleep(600);
		page.getView().findViewById(R.id.btnStop).performClick();
		PolicyScreenHost.waitFor("alarm off", () -> hub.settings.get(0x13).optInt("volume", -1) == 0 && !hub.settings.get(0x13).has("type"));
	}

	/** Test pressed straight away plays the first sound, the one the list shows checked. */
	@Test
	public void checkedFirstSoundIsTestedWithoutATap() throws Exception {
		SensorAlarmFragment page = alarmPage();
		page.getView().findViewById(R.id.btnTest).performClick();
		PolicyScreenHost.waitFor("alarm on", () -> hub.settings.containsKey(0x13) && hub.settings.get(0x13).optInt("volume") == 1);
		assertEquals(1, hub.settings.get(0x13).optInt("type"));
	}
}
