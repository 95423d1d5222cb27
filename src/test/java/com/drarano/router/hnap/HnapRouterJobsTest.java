package com.drarano.router.hnap;

import static org.junit.Assert.assertTrue;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.router.hnap.data.FirmwareAutoUpdate;
import com.drarano.router.hnap.data.FirmwareStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.router.HnapRouterStandIn;

/** The router's refusal of a wrong admin password, which no test from the start reaches (its auto-update at bind: SetupLanScreensTest), its auto-update settings on its default schedule, and two questions asked at once on a new session. */
@RunWith(RobolectricTestRunner.class)
public class HnapRouterJobsTest {
	private HnapRouterStandIn router;
	private static int session;

	@Before
	public void setUp() throws Exception {
		router = new HnapRouterStandIn("routerpw").start();
		// A fresh app process: no password from an earlier session to retry with.
		com.drarano.app.AppSession.setLoginPassword("");
	}

	@After
	public void tearDown() {
		router.stop();
	}

	private ConnectionConfig config(String password) {
		ConnectionConfig c = new ConnectionConfig();
		c.port = router.port();
		c.password = password;
		c.path = "tunnel-" + (++session);
		return c;
	}

	/** Hands each callback's result (or "fail:" message) to the test thread. */
	private static final class Result implements HnapClient.ResultCallback {
		final BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(1);

		public void onSuccess(Object o) {
			queue.add(o);
		}

		public void onFailure(String msg) {
			queue.add("fail:" + msg);
		}

		Object take() throws InterruptedException {
			Object o = queue.poll(20, TimeUnit.SECONDS);
			return o;
		}
	}

	@Test
	public void wrongRouterPasswordIsRefused() throws Exception {
		Result r = new Result();
		HnapClient.getFirmwareStatus(config("wrong"), r);
		String result = String.valueOf(r.take());
		assertTrue(result, result.startsWith("fail:"));
	}

	@Test
	public void autoUpdateIsReadAfterAnEmptyUpdateTime() throws Exception {
		router.timeHour = null;
		router.autoUpdate = true;
		Result r = new Result();
		HnapClient.getFirmwareAutoUpdate(config("routerpw"), r);
		Object o = r.take();
		assertTrue(String.valueOf(o), o instanceof FirmwareAutoUpdate);
		assertTrue(((FirmwareAutoUpdate) o).isDefaultTime());
		assertTrue(((FirmwareAutoUpdate) o).AutoUpdate);
	}

	@Test
	public void statusAndDownloadProgressAskedTogetherBothAnswer() throws Exception {
		ConnectionConfig c = config("routerpw");
		Result status = new Result();
		Result progress = new Result();
		HnapClient.getFirmwareStatus(c, status);
		HnapClient.pollFirmwareDownload(c, progress);
		Object s = status.take();
		Object p = progress.take();
		assertTrue(String.valueOf(s), s instanceof FirmwareStatus);
		assertTrue(String.valueOf(p), p instanceof Integer);
	}
}
