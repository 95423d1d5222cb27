package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.solsalix.TunnelWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live view of a camera that isn't on the LAN (the LAN probe finds another MAC, the WAN port is closed): the relay reaches it. */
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
}
