package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertTrue;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import stubs.camera.CameraStandIn;
import stubs.tunnel.RelayServer;

/** The live view of a camera that isn't on the LAN, reached through the relay. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewRelayScreenTest {
	CameraStandIn camera;
	RelayServer relay;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		camera = new CameraStandIn("secret").start();
		camera.settings.get("/config/stream_info.cgi").put("vprofile1", "MJPEG");
		camera.settings.get("/config/stream_info.cgi").put("vprofile2", "MJPEG");
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		// the LAN probe finds another MAC and the WAN port is closed: only the relay reaches the camera
		relay.register("B0C5540A1B2C", camera.port() + "," + camera.httpsPort() + "," + dead + ",443");
		activity = LiveViewHost.mainActivity();
	}

	@After
	public void tearDown() {
		relay.stop();
		camera.stop();
	}

	@Test
	public void remoteCameraPlaysThroughRelay() throws Exception {
		DeviceInfo d = new DeviceInfo();
		d.id = d.tunnelId = 61;
		// the MAC is the tunnel's device id, under which the relay knows the camera
		d.mac = "B0C5540A1B2C";
		d.region = relay.region();
		d.localHost = "127.0.0.1";
		d.password = "secret";
		d.userId = "secret";
		d.cameraType = CameraType.APPRO;
		d.status = DeviceSpec.CameraStatus.CAMERA;
		d.defaultSettings = d.settings = d.localSettings = d.remoteSettings = d.state;
		GlobalState state = new GlobalState();
		state.currentDevice = d;
		state.mediaStore = (TunnelManager) activity.store.get("id_tunnel_ctrl");
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		activity.addFragment(new CamLiveViewFragment(state), "CamLiveview", 0, 0, 0, 0);
		LiveViewHost.await(() -> d.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		assertTrue(camera.framesSent > 0);
	}
}
