package com.drarano.framework.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarano.solsalix.TunnelWorker.TunnelConnType;
import com.drarano.solsalix.TunnelWorker.TunnelEvent;
import com.drarano.solsalix.config.ServerConfig;
import com.http.digest.DigestAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.tunnel.CameraServer;
import stubs.tunnel.RelayServer;

/**
 * Two tunnel routes the live view's tests from the sign-in don't reach (LiveViewScreenTest: LAN; LiveViewRelayScreenTest:
 * relay, wrong password, relay full, relay gone, relay unreachable): the WAN route, and the relay's bridge released when the
 * tunnel is removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TunnelRouteJobsTest {
	private static final String MAC = "00:11:22:33:44:55";
	private static final String DID = "001122334455";
	private CameraServer camera;
	private RelayServer relay;
	private int deadPort;
	private TunnelManager manager;
	private final LinkedBlockingQueue<TunnelManager.TunnelResult> events = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		camera = new CameraServer(MAC, "secret");
		relay = new RelayServer();
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		manager = new TunnelManager(RuntimeEnvironment.getApplication());
		manager.addListener((sessionId, result) -> events.add((TunnelManager.TunnelResult) result));
	}

	@After
	public void tearDown() {
		camera.stop();
		relay.stop();
	}

	private ServerConfig open(int sessionId, String token) {
		ServerConfig dev = new ServerConfig();
		dev.deviceId = DID;
		dev.sessionId = sessionId;
		dev.region = relay.region();
		dev.setServerName("127.0.0.1");
		dev.setHost("127.0.0.1");
		dev.setToken(token);
		manager.connectTunnel(dev, false, 0);
		return dev;
	}

	private TunnelManager.TunnelResult next() throws InterruptedException {
		TunnelManager.TunnelResult r = events.poll(30, TimeUnit.SECONDS);
		assertNotNull("no tunnel event", r);
		return r;
	}

	@Test
	public void remoteRoute() throws Exception {
		relay.register(DID, deadPort + ",443," + camera.port() + ",443");
		open(12, "secret");
		TunnelManager.TunnelResult r = next();
		assertEquals(TunnelEvent.STATE_SUCCEEDED, r.state);
		assertEquals(TunnelConnType.TUNNEL_CONN_TYPE_REMOTE, r.connType);
		assertEquals(camera.port(), manager.getRelay(12).getPort(1));
	}

	@Test
	public void relayRouteServesCameraThroughProxyThenCloses() throws Exception {
		relay.register(DID, camera.port() + ",443," + camera.port() + ",443");
		// a wrong camera password fails the direct routes, the relay does not ask for it
		open(13, "wrong");
		TunnelManager.TunnelResult r = next();
		assertEquals(TunnelEvent.STATE_SUCCEEDED, r.state);
		assertEquals(TunnelConnType.TUNNEL_CONN_TYPE_RELAY, r.connType);
		TunnelManager.RelayInfo info = manager.getRelay(13);
		assertEquals("127.0.0.1", info.ip);
		String url = "http://127.0.0.1:" + info.getPort(1) + "/common/info.cgi";

		HttpURLConnection first = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(401, first.getResponseCode());
		String authorization = DigestAuth.fromResponse(first).username("admin").password("secret").authorizationFor("GET", "/common/info.cgi");
		first.disconnect();
		HttpURLConnection second = (HttpURLConnection) new URL(url).openConnection();
		second.setRequestProperty("Authorization", authorization);
		assertEquals(200, second.getResponseCode());
		try (InputStream in = second.getInputStream()) {
			assertTrue(new String(in.readAllBytes()).contains("macaddr=" + MAC));
		}

		String bridge = relay.bridges.keySet().iterator().next();
		assertTrue(manager.removeTunnel(13));
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !relay.released.contains(bridge);) {
			Thread.sleep(50);
		}
		assertTrue("bridge key released", relay.released.contains(bridge));
	}
}
