package com.solsalix.unify.fragment.playback;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.drarano.omna.R;
import com.drarano.solsalix.device.DeviceManager;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.tunnel.DeviceHubServer;

/** A siren's alarm page (SensorAlarmFragment): the chosen sound is tested on the hub and stopped. */
@RunWith(RobolectricTestRunner.class)
public class SensorAlarmScreenTest {
	PolicyScreenHost host;
	DeviceHubServer hub;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		hub = new DeviceHubServer("3001", "hubpw");
		host.start();
	}

	@After
	public void tearDown() {
		DeviceManager.getInstance(host.activity).disconnectAll();
		hub.stop();
		host.stop();
	}

	@Test
	public void chosenSoundIsTestedAndStoppedOnTheHub() throws Exception {
		// the hub session as MainActivity connects it
		DeviceManager manager = DeviceManager.getInstance(host.activity);
		manager.connectAddress = hub.url();
		new DeviceManager.ConnectRunnable(manager).run();
		PolicyScreenHost.waitFor("signed in", () -> manager.selectDevice("hubpw") != null && "client-1".equals(manager.selectDevice("hubpw").clientId));
		SensorAlarmFragment page = new SensorAlarmFragment();
		page.selectedDevice = new DeviceInfo();
		page.selectedDevice.group = "3001";
		page.selectedDevice.host = "hubpw";
		page.selectedDevice.deviceId = "Siren";
		page.selectedDevice.status = 4;
		page.selectedDevice.listenPort = 1;
		host.open(page, "SensorAlarm");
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
}
