package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.scene.model.SiteInformation;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.rtsp.RtspCameraStandIn;
import stubs.tunnel.DeviceHubServer;

/** The live view of a camera reached through the hub: the P2P (sa) connection hands a local RTSP port, and the RTSP player plays it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewRtspScreenTest {
	RtspCameraStandIn rtspCamera;
	DeviceHubServer hub;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		rtspCamera = new RtspCameraStandIn(320, 240);
		hub = new DeviceHubServer("3001", "hubpw");
		System.setProperty("stubs.sa.rtspPort", String.valueOf(rtspCamera.port()));
		activity = LiveViewHost.mainActivity();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("stubs.sa.rtspPort");
		DeviceManager.getInstance(activity).disconnectAll();
		hub.stop();
		rtspCamera.close();
	}

	@Test
	public void rtspStreamPlaysInTheLiveView() throws Exception {
		// the hub session as MainActivity connects it
		DeviceManager manager = DeviceManager.getInstance(activity);
		manager.connectAddress = hub.url();
		new DeviceManager.ConnectRunnable(manager).run();
		await(() -> manager.selectDevice("hubpw") != null && manager.selectDevice("hubpw").isConnected());
		SiteInformation site = new SiteInformation();
		site.stunAddress = "127.0.0.1:3478";
		activity.store.put("id_site_info", site);

		DeviceInfo d = new DeviceInfo();
		d.mac = "001122334455";
		d.deviceId = "3001";
		d.password = "secret";
		d.status = DeviceSpec.CameraStatus.CAMERA;
		d.defaultSettings = d.new CameraSettings();
		d.defaultSettings.useSaConnection = true;
		d.settings = d.localSettings = d.remoteSettings = d.new CameraSettings();
		GlobalState state = new GlobalState();
		state.currentDevice = d;
		state.refreshing = true;
		state.renderer = manager;
		state.uiCallback = new SyncRequest();
		state.uiCallback.token = "hubpw";
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		CamLiveViewFragment f = new CamLiveViewFragment(state);
		activity.addFragment(f, "CamLiveview", 0, 0, 0, 0);
		idle();

		// the player shows the RTSP view in place of the HTTP one once H.264 key frames arrive
		await(() -> f.camIndex >= 0 && f.rtspClient.findPlayer(f.camIndex) != null && f.rtspClient.findPlayer(f.camIndex).videoQueue.size() > 0);
		assertTrue(rtspCamera.requests.get(0).startsWith("DESCRIBE " + rtspCamera.url(0)));
		assertEquals(320, f.rtspClient.findPlayer(f.camIndex).videoWidth);
		assertEquals(android.view.View.VISIBLE, f.rtspLayout.getVisibility());
		assertEquals(1, f.rtspLayout.getChildCount());
	}
}
