package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.discovery.LanDevice;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup.ADProtocolManager;
import com.solsalix.unify.fragment.view.AccountScreenHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import stubs.router.HnapRouterStandIn;
import stubs.tunnel.RelayServer;

/** A hub's sensors (SensorManagementFragment) and a sensor's page (SensorEditFragment), reached from the sign-in by the device wheel and the hub's settings page. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreenTest {
	static final String MODULES = "{\"Modules\":[{\"uid\":2,\"idx\":1,\"type\":3,\"name\":\"Door\",\"photo_index\":\"\",\"room_type\":\"Hall\"}]}";
	CameraScreenHost host = new CameraScreenHost();
	JSONObject record;
	/** the hub's web server, which answers the device wheel's HNAP firmware check as the hub does */
	HnapRouterStandIn hub;

	@Before
	public void setUp() throws Exception {
		// a fresh app process: no store left from an earlier run
		ReflectionHelpers.setStaticField(MpnrspManager.class, "instance", null);
		hub = new HnapRouterStandIn("hubpw").start();
		host.relay = new RelayServer();
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// the tunnel server knows the hub by its device number and pipes to its web server
		host.relay.register("3001", hub.port() + "," + hub.httpsPort() + "," + closed + "," + closed);
		// the account's one device is the hub, with its tunnel server and admin password as the cloud gives them
		host.account = new AccountScreenHost(h -> {
			h.acct.devices.clear();
			record = h.cloud.addDevice(h.acct, new JSONObject().put("did", "3001").put("deviceId", "3001").put("solsalixNo", "3001").put("model", "DCH-G020")
					.put("userName", "DCH-G020").put("mac", "b0c5540a3001").put("nickname", "Hub").put("enabled", true).put("password", "hubpw").put("region", host.relay.region()).put("title", MODULES)
					.put("groups", new JSONArray().put(new JSONObject().put("order", 1).put("name", "DCH-G020")).put(new JSONObject().put("order", 2).put("name", "DCH-S100"))));
		});
	}

	@After
	public void tearDown() {
		// the hub's tunnel, which its settings page keeps open, so the next test's device 3001 gets its own
		((com.drarano.framework.tunnel.TunnelManager) MpnrspManager.getInstance().get("id_tunnel_ctrl")).removeTunnel(3001);
		host.relay.stop();
		hub.stop();
		host.account.stop();
	}

	@Test
	public void sensorIsListedAndRenamed() throws Exception {
		// side menu Settings → Devices → the hub on the wheel → Settings → Sensors, as the user taps them
		DeviceFragment wheel = host.wheel();
		// the wheel's firmware check, behind its progress, was answered by the hub through its tunnel
		assertEquals(hub.latestFw, ((SyncRequest) ReflectionHelpers.<List<?>>getField(wheel, "deviceInfoList").get(0)).comment);
		wheel.getView().findViewById(R.id.layoutSetting).performClick();
		DeviceInfoFragment info = host.shown("DeviceInfoFragment");
		info.getView().findViewById(R.id.SencorManagementLayout).performClick();
		SensorManagementFragment list = host.shown("SensorManagementFragment");
		ListView rows = (ListView) list.getView().findViewById(R.id.lvSensorManagement);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		assertEquals(1, rows.getCount());
		View row = rows.getChildAt(0);
		rows.performItemClick(row, 0, 0);
		SensorEditFragment edit = host.shown("SensorEditFragment");
		assertEquals("Door", edit.nameEdit.getText().toString());
		assertEquals("Hall", ((TextView) edit.getView().findViewById(R.id.txtLocation)).getText().toString());
		edit.nameEdit.setText("Front door");
		edit.onRightClick(); // as the action bar's right button calls it
		PolicyScreenHost.waitFor("saved", () -> record.optString("title").contains("Front door"));
		assertEquals(1, new JSONObject(record.getString("title")).getJSONArray("Modules").length());
	}

	/** The hub's Network row looks for the hub on the LAN by its number; another device announced with it holds the phone's one resolve, so the hub, refused meanwhile, is asked again and found. */
	@Test
	public void hubRefusedWhileAnotherResolvesIsAskedAgain() throws Exception {
		DeviceFragment wheel = host.wheel();
		wheel.getView().findViewById(R.id.layoutSetting).performClick();
		DeviceInfoFragment info = host.shown("DeviceInfoFragment");
		info.getView().findViewById(R.id.NetworkLayout).performClick();
		host.shown("DeviceConnecting");
		NsdManager nsd = (NsdManager) info.getActivity().getSystemService(Context.NSD_SERVICE);
		String type = ReflectionHelpers.getStaticField(ADProtocolManager.class, "MDNS_SERVICE_TYPE");
		NsdManager.DiscoveryListener browse = shadowOf(nsd).getDiscoveryListeners(type).get(0);
		NsdServiceInfo other = new NsdServiceInfo();
		other.setServiceName("DCH-S150-2C60");
		other.setServiceType(type);
		NsdServiceInfo hubService = new NsdServiceInfo();
		hubService.setServiceName("DCH-G020-3001");
		hubService.setServiceType(type);
		browse.onServiceFound(other);
		browse.onServiceFound(hubService);
		shadowOf(nsd).getResolveListeners(hubService).get(0).onResolveFailed(hubService, NsdManager.FAILURE_ALREADY_ACTIVE);
		other.setHost(InetAddress.getByName("127.0.0.1"));
		other.setAttribute("id", "b0c5540a2c60");
		shadowOf(nsd).getResolveListeners(other).get(0).onServiceResolved(other);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<NsdManager.ResolveListener> asked = shadowOf(nsd).getResolveListeners(hubService);
		assertEquals(2, asked.size());
		hubService.setHost(InetAddress.getByName("127.0.0.1"));
		hubService.setAttribute("id", "3001");
		asked.get(1).onServiceResolved(hubService);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3001", ((LanDevice) MpnrspManager.getInstance().get("id_discover_device")).deviceId);
	}
}
