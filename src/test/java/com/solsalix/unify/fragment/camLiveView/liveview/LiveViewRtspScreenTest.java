package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.rtsp.RtspCameraStandIn;
import stubs.tunnel.DeviceHubServer;

/** The live view of a P2P camera (DCS-1130): the sa connection hands a local RTSP port, and the RTSP player plays it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewRtspScreenTest {
	final LiveViewHost host = new LiveViewHost();
	RtspCameraStandIn rtspCamera;
	DeviceHubServer hub;

	@After
	public void tearDown() throws Exception {
		System.clearProperty("stubs.sa.rtspPort");
		com.drarano.solsalix.device.DeviceManager.getInstance(host.activity).disconnectAll();
		host.stop();
		hub.stop();
		rtspCamera.close();
	}

	@Test
	public void rtspStreamPlaysInTheLiveView() throws Exception {
		rtspCamera = new RtspCameraStandIn(320, 240);
		hub = new DeviceHubServer("3001", "hubpw");
		System.setProperty("stubs.sa.rtspPort", String.valueOf(rtspCamera.port()));
		host.model = "DCS-1130";
		// the cloud lists the camera as one of its session devices (state 2), its site's session server the device hub
		host.more = h -> {
			h.acct.devices.get("1001").put("state", 2).put("token", "hubpw").put("description", "hubpw");
			h.acct.siteAddress = hub.url();
		};
		host.start();
		// the phone's network comes up: MainActivity connects to the site's session server
		org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		com.drarano.solsalix.device.DeviceManager manager = com.drarano.solsalix.device.DeviceManager.getInstance(host.activity);
		await(() -> manager.selectDevice("hubpw") != null && manager.selectDevice("hubpw").isConnected());
		CamLiveViewFragment f = host.open();
		// the player shows the RTSP view in place of the HTTP one once H.264 key frames arrive
		await(() -> f.camIndex >= 0 && f.rtspClient.findPlayer(f.camIndex) != null && f.rtspClient.findPlayer(f.camIndex).videoQueue.size() > 0);
		assertTrue(rtspCamera.requests.get(0).startsWith("DESCRIBE " + rtspCamera.url(0)));
		assertEquals(320, f.rtspClient.findPlayer(f.camIndex).videoWidth);
		assertEquals(android.view.View.VISIBLE, f.rtspLayout.getVisibility());
		assertEquals(1, f.rtspLayout.getChildCount());
	}
}
