package com.drarano.solsalix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.tunnel.DeviceHubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceSessionJobsTest {
	private DeviceHubServer hub;
	private DeviceManager manager;
	private final List<Object[]> events = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		hub = new DeviceHubServer("dev-1", "pw");
		manager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
		manager.account = new DeviceManager.AccountInfo();
		manager.currentDevice = null;
		// the manager is one per process: a screen of an earlier test may have left these set
		manager.autoReconnect = false;
		manager.devices.clear();
		manager.heartbeat.sessions.clear();
		manager.addListener((device, deviceId, type, data, current) -> events.add(new Object[] { type, data }));
	}

	@After
	public void tearDown() {
		manager.stopHeartbeat();
		manager.disconnectAll();
		manager.clearListeners();
		hub.stop();
	}

	private static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !ok.getAsBoolean(); ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(what, ok.getAsBoolean());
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

	/** connects the manager's current device to the hub, as MainActivity does, and waits for the sign-in */
	private DeviceSession signedIn() throws InterruptedException {
		manager.connectAddress = hub.url();
		new DeviceManager.ConnectRunnable(manager).run();
		DeviceSession session = manager.selectDevice("pw");
		waitFor("signed in", () -> reply("sign_in") != null);
		return session;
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
		assertEquals("client-1", session.clientId);
		assertEquals("client_agent", hub.received.get(0).getString("role"));
	}

	@Test
	public void setThenGetSetting() throws Exception {
		DeviceSession session = signedIn();
		session.setSetting("dev-1", nightVision(2));
		waitFor("set_setting answered", () -> reply("set_setting") != null);
		// code 0 means the hub accepted the session token made from the salt
		assertEquals(0, reply("set_setting").get("code"));
		assertEquals(2, hub.settings.get(29).getInt("value"));
		session.getSetting("dev-1", nightVision(null));
		waitFor("get_setting answered", () -> reply("get_setting") != null);
		assertTrue(reply("get_setting").get("setting").toString().contains("value=2"));
	}

	@Test
	public void commandAndDeviceEvent() throws Exception {
		DeviceSession session = signedIn();
		session.startViewing("dev-1", 1, 0);
		waitFor("command answered", () -> reply("start_viewing") != null);
		assertEquals(0, reply("start_viewing").get("code"));
		hub.event(new JSONObject().put("command", "event").put("device_id", "dev-1").put("type", "motion"));
		waitFor("event received", () -> reply("event") != null);
		assertEquals("motion", reply("event").get("type"));
	}

	@Test
	public void reconnectsAfterDeviceDrops() throws Exception {
		signedIn();
		long connects = count(DeviceSession.EventType.TYPE_DEV_CONNECTED);
		hub.drop();
		waitFor("drop seen", () -> count(DeviceSession.EventType.TYPE_DEV_DISCONNECT) > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("reconnected", () -> count(DeviceSession.EventType.TYPE_DEV_CONNECTED) > connects && hub.clientCount() == 1);
		waitFor("signed in again", () -> hub.received.stream().filter(m -> "sign_in".equals(m.optString("command"))).count() == 2);
	}

	@Test
	public void heartbeatConnectsPolledSession() throws Exception {
		signedIn();
		DeviceSession other = new DeviceSession(manager.handler);
		other.setAddress(hub.url());
		manager.devices.put("dev-2", other);
		manager.heartbeat.sessions.add(other);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("heartbeat connected the session", () -> other.isConnected() && hub.clientCount() == 2);
	}

	@Test
	public void disconnectAllClosesEverySession() throws Exception {
		signedIn();
		DeviceSession other = new DeviceSession(manager.handler);
		manager.devices.put("dev-2", other);
		other.connect(hub.url());
		waitFor("second session connected", () -> hub.clientCount() == 2);
		manager.disconnectAll();
		waitFor("all closed", () -> hub.clientCount() == 0);
		assertTrue(manager.devices.isEmpty());
	}
}
