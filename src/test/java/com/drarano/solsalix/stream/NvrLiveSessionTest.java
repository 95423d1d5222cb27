package com.drarano.solsalix.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.framework.nusp.NuspRequest;
import com.drarano.framework.nusp.NuspUtil;
import com.drarano.framework.nusp.NvrSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.nvr.NvrStandIn;

/**
 * CamLiveViewFragment's NVR route logs in once its tunnel is up (its CallbackListener, event 1000)
 * and plays the current stream, its offline camera left out (NvrLiveViewScreenTest, from the start);
 * this starts at the login it sends, for the refused login (from the start, after the other live
 * views in one run, the refused login's dialog did not always come within the wait).
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveSessionTest {
	NvrStandIn nvr;
	RtspSessionController controller = RtspSessionController.getInstance();
	List<Integer> events = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		nvr = new NvrStandIn("admin", "secret").camera(1, "Front door", "DCS-8000LH").camera(2, "Garage", "DCS-936L").begin();
		controller.listener = (type, value) -> events.add(type);
	}

	@After
	public void tearDown() {
		nvr.stopServer();
	}

	/** what CamLiveViewFragment's CallbackListener sends when the NVR tunnel is ready */
	void login(String user, String password) {
		NvrSession session = controller.session;
		String port = String.valueOf(nvr.port());
		session.liveSession = new NuspUtil("127.0.0.1", port, session);
		byte[] passwordBytes = password.getBytes();
		NuspRequest request = new NuspRequest();
		request.method = "USERLOGIN";
		request.setHeader("CSeq", "0");
		request.setHeader("Username", user);
		request.setHeader("Password-Length", Integer.toString(passwordBytes.length));
		request.setHeader("HasTextSession", "1");
		request.setHeader("NUSP-Version", "2.0");
		request.setHeader("ClientCodepageCap", "65001");
		session.liveSession.firstThread = session.liveSession.new ConnectThread("nusp://127.0.0.1/", port, request, session, passwordBytes);
		session.liveSession.firstThread.start();
	}

	void await(Callable<Boolean> done) throws Exception {
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !done.call();) Thread.sleep(50);
		assertTrue(done.call());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		login("admin", "wrong");
		// 500 ends in the live view's connect-failure dialog
		await(() -> events.contains(500));
		assertEquals(1, nvr.refusedLogins);
		assertTrue(!events.contains(1));
	}
}
