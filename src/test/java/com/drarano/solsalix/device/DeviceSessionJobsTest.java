package com.drarano.solsalix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.tunnel.DeviceHubServer;

/** The hub's session as the app makes it: site/info's address, MainActivity's network receiver, DeviceManager. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionJobsTest {
	static final String MAC = "b0c5540a3001";
	private PolicyScreenHost host;
	private DeviceHubServer hub;
	private DeviceManager manager;
	private final List<Object[]> events = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		hub = new DeviceHubServer(MAC, "hubpw");
		// the account's site session is the hub's endpoint; the hub's record carries its password
		hub.owner = host.acct.email;
		host.acct.siteAddress = hub.url();
		host.cloud.addDevice(host.acct, new JSONObject().put("did", "3001").put("solsalixNo", "3001").put("model", "DCH-G020").put("mac", MAC)
				.put("name", "3001").put("userName", "DCH-G020").put("nickname", "Hub").put("enabled", true).put("state", 2).put("description", "hubpw"));
	}

	@After
	public void tearDown() {
		DeviceManager.getInstance(host.activity).clearListeners();
		PolicyScreenHost.releaseSessions();
		hub.stop();
		host.stop();
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> reply(String command) {
		for (Object[] e : events) {
			if (e[0] == DeviceSession.EventType.TYPE_DATA_RSP && command.equals(((HashMap<String, Object>) e[1]).get("command"))) {
				return (HashMap<String, Object>) e[1];
			}
		}
		return null;
	}

	private long count(DeviceSession.EventType type) {
		return events.stream().filter(e -> e[0] == type).count();
	}

	/** the network comes up and the site session signs in to the hub */
	private DeviceSession signedIn() throws Exception {
		manager = DeviceManager.getInstance(host.start());
		manager.addListener((device, deviceId, type, data, current) -> events.add(new Object[] { type, data }));
		host.networkUp();
		PolicyScreenHost.waitFor("signed in", () -> reply("sign_in") != null && "client-1".equals(manager.selectDevice(null).clientId));
		return manager.selectDevice(null);
	}

	private static ArrayList<DeviceSession.Setting> nightVision(Integer value) {
		DeviceSession.Setting s = new DeviceSession.Setting();
		s.uid = 1;
		s.type = 29;
		if (value != null) {
			s.metadata.put("value", value);
		}
		ArrayList<DeviceSession.Setting> list = new ArrayList<>();
		list.add(s);
		return list;
	}

	@Test
	public void connectAndSignIn() throws Exception {
		DeviceSession session = signedIn();
		assertTrue(session.isConnected());
		JSONObject signIn = hub.received.get(0);
		assertEquals("client_agent", signIn.getString("role"));
		assertEquals(host.acct.email, signIn.getString("owner_id"));
		assertFalse(signIn.getString("owner_token").isEmpty());
	}

	@Test
	public void setThenGetSetting() throws Exception {
		DeviceSession session = signedIn();
		session.setSetting(MAC, nightVision(2));
		PolicyScreenHost.waitFor("set_setting answered", () -> reply("set_setting") != null);
		// code 0 means the hub accepted the session token made from the salt and the record's password
		assertEquals(0, reply("set_setting").get("code"));
		assertEquals(2, hub.settings.get(29).getInt("value"));
		session.getSetting(MAC, nightVision(null));
		PolicyScreenHost.waitFor("get_setting answered", () -> reply("get_setting") != null);
		assertTrue(reply("get_setting").get("setting").toString().contains("value=2"));
	}

	@Test
	public void commandAndDeviceEvent() throws Exception {
		DeviceSession session = signedIn();
		session.startViewing(MAC, 1, 0);
		PolicyScreenHost.waitFor("command answered", () -> reply("start_viewing") != null);
		assertEquals(0, reply("start_viewing").get("code"));
		hub.event(new JSONObject().put("command", "event").put("device_id", MAC).put("type", "motion"));
		PolicyScreenHost.waitFor("event received", () -> reply("event") != null);
		assertEquals("motion", reply("event").get("type"));
	}

	@Test
	public void reconnectsAfterDeviceDrops() throws Exception {
		signedIn();
		long connects = count(DeviceSession.EventType.TYPE_DEV_CONNECTED);
		hub.drop();
		PolicyScreenHost.waitFor("drop seen", () -> count(DeviceSession.EventType.TYPE_DEV_DISCONNECT) > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		PolicyScreenHost.waitFor("reconnected", () -> count(DeviceSession.EventType.TYPE_DEV_CONNECTED) > connects && hub.clientCount() == 1);
		PolicyScreenHost.waitFor("signed in again", () -> hub.received.stream().filter(m -> "sign_in".equals(m.optString("command"))).count() == 2
				&& "client-1".equals(manager.selectDevice(null).clientId));
		// the new session still builds the device token from the record's password
		events.clear();
		manager.selectDevice(null).setSetting(MAC, nightVision(1));
		PolicyScreenHost.waitFor("set_setting answered", () -> reply("set_setting") != null);
		assertEquals(0, reply("set_setting").get("code"));
	}

	@Test
	public void heartbeatConnectsTheDevicesOwnSession() throws Exception {
		// the record's own session address (subtitle), which the network receiver gives the device's session
		host.acct.devices.get("3001").put("subtitle", hub.url());
		signedIn();
		DeviceSession own = manager.devices.get(MAC);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		PolicyScreenHost.waitFor("heartbeat connected the session", () -> own.isConnected() && hub.clientCount() == 2);
		manager.disconnectAll();
		PolicyScreenHost.waitFor("all closed", () -> hub.clientCount() == 0);
		assertTrue(manager.devices.isEmpty());
	}
}
