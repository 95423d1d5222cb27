package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.omna.R;
import com.drarano.solsalix.config.ServerConfig;
import com.solsalix.unify.fragment.MpnrspManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

import stubs.camera.CameraStandIn;
import stubs.tunnel.RelayServer;

/** A camera's settings page (DeviceInfoFragment) against the camera stand-in, reached through the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCameraScreenTest {
	PolicyScreenHost host;
	CameraStandIn camera;
	RelayServer relay;
	DeviceInfoFragment info;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		camera = new CameraStandIn("secret").start();
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		// the LAN probe finds another MAC and the WAN port is closed, so the relay route pipes to the camera
		relay.register("3001", camera.port() + ",443," + dead + ",443");
		host.cloud.addDevice(host.acct, new JSONObject().put("did", "3001").put("solsalixNo", "3001").put("userId", "3001")
				.put("model", "DCS-5020L").put("userName", "DCS-5020L").put("mac", "b0:c5:54:0a:1b:2c").put("generation", 1)
				.put("localIp", "127.0.0.1").put("ip", "127.0.0.1").put("password", "secret").put("privateKey", "k")
				.put("hardwareVersion", relay.region()).put("enabled", true).put("title", "{}"));
		final Object[] got = new Object[3];
		host.api.addListener((id, obj) -> got[((ApiResponse) obj).errorCode % 3] = ((ApiResponse) obj).data);
		host.api.getUserInfo(1009);
		host.api.getDeviceList(1010);
		PolicyScreenHost.waitFor("account and devices", () -> got[1009 % 3] != null && got[1010 % 3] != null);
		MpnrspManager.getInstance().put("AccountData", got[1009 % 3]);
		MpnrspManager.getInstance().put("DeviceList", got[1010 % 3]);
		SyncRequest device = new SyncRequest();
		device.userId = "3001";
		device.deviceId = "3001";
		device.model = device.userName = "DCS-5020L";
		device.localIp = device.ip = "127.0.0.1";
		device.password = "secret";
		device.privateKey = "k";
		device.hardwareVersion = relay.region();
		device.enabled = true;
		// the screen as DeviceFragment opens it
		info = new DeviceInfoFragment();
		info.device = device;
		info.setSkipLoading(false);
		host.open(info, "DeviceInfoFragment");
		// No code sets the named capability flags (only featureN); this camera has night vision, set on its record here.
		info.spec.nightMode = true;
		TunnelManager tunnels = (TunnelManager) MpnrspManager.getInstance().get("id_tunnel_ctrl");
		tunnels.addListener(info);
		ServerConfig tunnel = new ServerConfig();
		tunnel.deviceId = "3001";
		tunnel.sessionId = 3001;
		tunnel.region = relay.region();
		tunnel.setServerName("127.0.0.1");
		tunnel.setUrl("127.0.0.1");
		tunnel.setHost("127.0.0.1");
		tunnel.setToken("secret");
		tunnels.openTunnel(tunnel);
		PolicyScreenHost.waitFor("flicker read", () -> info.flicker50HzButton.isEnabled());
	}

	@After
	public void tearDown() {
		relay.stop();
		camera.stop();
		host.stop();
	}

	@Test
	public void lightFrequencyIsSetTo60Hz() throws Exception {
		info.getView().findViewById(R.id.flicker_60hz).performClick();
		PolicyScreenHost.waitFor("60 Hz written", () -> "1".equals(camera.settings.get("/image.cgi").get("LightFrequency")));
	}

	@Test
	public void speakerIsTurnedOff() throws Exception {
		android.widget.Switch speaker = info.getView().findViewById(R.id.AudioSwitch);
		PolicyScreenHost.waitFor("speaker read", () -> speaker.isEnabled());
		speaker.setPressed(true);
		speaker.performClick();
		PolicyScreenHost.waitFor("speaker off", () -> "no".equals(camera.settings.get("/config/speaker.cgi").get("enable")));
	}

	@Test
	public void removingTheCameraResetsIt() throws Exception {
		info.getView().findViewById(R.id.btnRemove).performClick();
		PolicyScreenHost.idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonRight).performClick();
		PolicyScreenHost.waitFor("camera reset", () -> camera.resets == 1);
	}
}
