package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.tunnel.DeviceHubServer;

@RunWith(RobolectricTestRunner.class)
public class SetupZwaveGuideTest {
	SetupHost host;
	MainActivity activity;
	DeviceHubServer gateway;

	@Before
	public void setUp() throws Exception {
		// the account's gateway: its session (wss) on loopback, its address and password in the cloud record
		gateway = new DeviceHubServer("b0c5540a1b50", "gwpass", true);
		host = new SetupHost();
		host.cloud.addDevice(host.account, new JSONObject().put("did", "2001").put("model", "DSP-W100").put("mac", "b0:c5:54:0a:1b:01")
				.put("name", "2001").put("enabled", true));
		host.cloud.addDevice(host.account, new JSONObject().put("did", "5001").put("model", "DCH-G020").put("mac", "b0:c5:54:0a:1b:50")
				.put("name", "5001").put("enabled", true).put("subtitle", "wss://127.0.0.1:" + gateway.port() + "/SwitchCamera").put("description", "gwpass"));
		activity = host.start();
	}

	@After
	public void tearDown() {
		gateway.stop();
		host.stop();
	}

	/** Side menu Add device: picks a sensor on the model list as the user does, and taps Next. */
	private void pick(String model) throws Exception {
		host.pick("Sensor", model);
	}

	private Fragment screen(String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	private void tap(String screen, int button) {
		screen(screen).getView().findViewById(button).performClick();
		SetupHost.idle();
	}

	/** A sensor goes through the Z-Wave guide, which looks up the account's gateway in the cloud before its power-on page. */
	@Test
	public void zwaveGuideFindsTheAccountsGateway() throws Exception {
		pick("DCH-S100");
		assertTrue(SetupHost.waitFor(() -> screen("PowerOnZwave") != null));
		SyncRequest gateway = (SyncRequest) MpnrspManager.getInstance().get("id_gateway_info");
		assertNotNull(gateway);
		assertEquals("5001", gateway.did);
		assertEquals("wss://127.0.0.1:" + this.gateway.port() + "/SwitchCamera", gateway.subtitle);
		assertEquals("gwpass", gateway.description);
	}

	/** A Z122 sensor first shows how to remove its case; Next goes on to its power-on page. */
	@Test
	public void z122RemoveCasePageLeadsToPowerOn() throws Exception {
		pick("DCH-Z122");
		assertTrue(SetupHost.waitFor(() -> screen("RemoveCaseZwave") != null));
		assertNull(screen("PowerOnZwave"));
		tap("RemoveCaseZwave", R.id.btnNext);
		assertNotNull(screen("PowerOnZwave"));
	}

	/** Connecting signs in to the gateway and has it start pairing (gw_id 0); the gateway then hears nothing from the sensor for two minutes. */
	private void sensorNotHeard() throws Exception {
		assertTrue(SetupHost.waitFor(() -> gateway.settings.containsKey(33) && ADProtocolManager.getInstance(activity).waitingZwaveEvent));
		assertEquals(0, gateway.settings.get(33).getInt("gw_id"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
	}

	/** A sensor not found is first offered a retry; missed again, the reset guide's two pages lead back to connecting. */
	@Test
	public void resetGuideAfterASecondMissReturnsToConnecting() throws Exception {
		pick("DCH-S100");
		assertTrue(SetupHost.waitFor(() -> screen("PowerOnZwave") != null));
		tap("PowerOnZwave", R.id.btnNext);
		sensorNotHeard();
		assertEquals(View.GONE, screen("DeviceNotFound").getView().findViewById(R.id.btnRestart).getVisibility());
		gateway.settings.clear(); // before the tap: the gateway may hear the next join at once
		tap("DeviceNotFound", R.id.btnRetry);
		assertNull(screen("DeviceNotFound"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // connecting joins the gateway again 3 s after the page goes
		sensorNotHeard();
		assertEquals(View.VISIBLE, screen("DeviceNotFound").getView().findViewById(R.id.btnRestart).getVisibility());
		tap("DeviceNotFound", R.id.btnRestart);
		tap("ResetZwaveStep1", R.id.btnNext);
		tap("ResetZwaveStep2", R.id.btnNext);
		assertNull(screen("ResetZwaveStep2"));
		assertNull(screen("ResetZwaveStep1"));
		assertNull(screen("DeviceNotFound"));
		assertNotNull(screen("DeviceConnecting"));
	}
}
