package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.solsalix.TunnelWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live view of a camera that isn't on the LAN: at its WAN port, or (the LAN probe finds another MAC, the WAN port is closed) through the relay. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewRelayScreenTest {
	final LiveViewHost host = new LiveViewHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void remoteCameraPlaysThroughRelay() throws Exception {
		host.lan = false;
		host.start();
		CamLiveViewFragment f = host.openPlaying();
		assertEquals(TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY, f.camera.connType);
		assertTrue(host.camera.framesSent > 0);
		// leaving the live view removes its tunnel: the relay's bridge is released
		host.activity.onBackPressed();
		LiveViewHost.await(() -> !host.relay.released.isEmpty());
	}

	/** two connects for the camera's session at once (the playback page's way, after the live view closed its tunnel): one tunnel comes up */
	@Test
	public void twoConnectsAtOnceMakeOneTunnel() throws Exception {
		host.lan = false;
		host.start();
		CamLiveViewFragment f = host.openPlaying();
		com.drarano.framework.tunnel.TunnelManager tm = f.tunnelManager;
		int session = f.camera.tunnelId;
		com.drarano.solsalix.config.ServerConfig dev = com.solsalix.unify.fragment.camLiveView.common.CameraUtils.copyToDeviceModel(f.camera);
		host.activity.onBackPressed();
		LiveViewHost.await(() -> tm.getTunnel(session) == null);
		java.util.concurrent.atomic.AtomicInteger up = new java.util.concurrent.atomic.AtomicInteger();
		com.drarano.framework.tunnel.TunnelListener heard = (id, result) -> {
			if (id == session && ((com.drarano.framework.tunnel.TunnelManager.TunnelResult) result).state == TunnelWorker.TunnelEvent.STATE_SUCCEEDED)
				up.incrementAndGet();
		};
		tm.addListener(heard);
		try {
			tm.connectTunnel(dev);
			tm.connectTunnel(dev);
			LiveViewHost.await(() -> up.get() > 0);
			Thread.sleep(3000);
			assertEquals(1, up.get());
		} finally {
			tm.removeListener(heard);
			tm.removeTunnel(session);
		}
	}

	/** the relay reports the camera's WAN port: the app connects to it directly, at the WAN address of the cloud record */
	@Test
	public void wanCameraPlaysDirectly() throws Exception {
		host.wan = true;
		host.start();
		CamLiveViewFragment f = host.openPlaying();
		assertEquals(TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE, f.camera.connType);
		assertEquals(host.camera.port(), f.camera.tunnelPort);
	}

	@Test
	public void wrongPasswordIsRefusedOnTheLanAndTheStreamFails() throws Exception {
		host.password = "wrong";
		host.start();
		CamLiveViewFragment f = host.open();
		// the LAN probe's sign-in gets 401: the relay carries the tunnel, and the camera refuses the stream
		LiveViewHost.await(() -> f.alertDialog != null && f.alertDialog.isShowing());
		assertEquals(TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY, f.camera.connType);
		assertTrue(f.camera.cameraStatus != com.drarano.framework.profile.DeviceSpec.CameraStatus.PLAYING);
	}

	/** the live view's dialog shows this text */
	static boolean dialogSays(CamLiveViewFragment f, int text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		if (f.alertDialog != null && f.alertDialog.isShowing())
			f.alertDialog.getWindow().getDecorView().findViewsWithText(found, f.getString(text), android.view.View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void fullRelayServerIsReported() throws Exception {
		host.lan = false;
		host.start();
		host.relay.setError(LiveViewHost.MAC, "FULL");
		CamLiveViewFragment f = host.open();
		LiveViewHost.await(() -> dialogSays(f, com.drarano.omna.R.string.pop_msg_hint_max_device_content));
	}

	/** the relay goes away while the camera plays through it: the tunnel stops and the live view offers to reconnect */
	@Test
	public void droppedRelayOffersReconnect() throws Exception {
		host.lan = false;
		host.start();
		CamLiveViewFragment f = host.openPlaying();
		host.relay.dropAll();
		LiveViewHost.await(() -> dialogSays(f, com.drarano.omna.R.string.could_not_connect_device_content));
	}

	/** neither the camera nor the relay answers: the tunnel times out and the live view offers to reconnect */
	@Test
	public void unreachableRelayTimesOut() throws Exception {
		host.lan = false;
		host.start();
		host.relay.stopRelay();
		CamLiveViewFragment f = host.open();
		LiveViewHost.await(() -> dialogSays(f, com.drarano.omna.R.string.could_not_connect_device_content));
	}
}
