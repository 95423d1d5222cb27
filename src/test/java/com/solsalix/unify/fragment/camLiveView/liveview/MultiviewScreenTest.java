package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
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

/** The live view's quad view: four cameras of the account, each over its own tunnel, on one page. */
@RunWith(RobolectricTestRunner.class)
public class MultiviewScreenTest {
	final CameraStandIn[] cameras = new CameraStandIn[4];
	RelayServer relay;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		for (int i = 0; i < 4; i++) {
			cameras[i] = new CameraStandIn("secret").start();
			cameras[i].settings.get("/common/info.cgi").put("macaddr", "00:11:22:33:44:5" + i);
			cameras[i].settings.get("/config/stream_info.cgi").put("vprofile1", "MJPEG");
			cameras[i].settings.get("/config/stream_info.cgi").put("vprofile2", "MJPEG");
			relay.register("00112233445" + i, cameras[i].port() + "," + cameras[i].httpsPort() + "," + dead + ",443");
		}
		activity = LiveViewHost.mainActivity();
	}

	@After
	public void tearDown() {
		relay.stop();
		for (CameraStandIn c : cameras) {
			c.stop();
		}
	}

	/** the account's cameras as DeviceHelper lists them, with the activity's tunnel manager */
	GlobalState group() {
		GlobalState state = new GlobalState();
		for (int i = 0; i < 4; i++) {
			DeviceInfo d = new DeviceInfo();
			d.id = 41 + i;
			d.mac = "00112233445" + i;
			d.deviceId = "00112233445" + i;
			d.region = relay.region();
			d.serverName = "127.0.0.1";
			d.localHost = "127.0.0.1";
			d.isLocal = true;
			d.online = true;
			d.password = "secret";
			d.token = "secret";
			d.cameraType = CameraType.APPRO;
			d.status = DeviceSpec.CameraStatus.CAMERA;
			d.defaultSettings = d.new CameraSettings();
			d.settings = d.new CameraSettings();
			d.localSettings = d.new CameraSettings();
			d.localSettings.userName = "admin";
			d.localSettings.password = "secret";
			d.remoteSettings = d.localSettings;
			state.deviceList.add(d);
		}
		state.currentDevice = state.deviceList.get(0);
		state.mediaStore = (TunnelManager) activity.store.get("id_tunnel_ctrl");
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		return state;
	}

	@Test
	public void fourCamerasStreamOnOnePage() throws Exception {
		GlobalState g = group();
		CamMultiviewPagerFragment pager = new CamMultiviewPagerFragment(g);
		activity.addFragment(pager, "CamMultiviewPager", 0, 0, 0, 0);
		idle();
		for (DeviceInfo d : g.deviceList) {
			await(() -> d.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		}
		assertTrue(cameras[0].framesSent > 0 && cameras[1].framesSent > 0 && cameras[2].framesSent > 0 && cameras[3].framesSent > 0);
	}
}
