package com.solsalix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.solsalix.rtsp.RTSP_LIB_EVENT;
import com.solsalix.rtsp.RTSP_TYPE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.rtsp.RtspCameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class RtspManagerLiveTest {
	private RtspCameraStandIn camera;
	private RtspManager manager;
	private final List<Integer> events = new CopyOnWriteArrayList<>();
	private Activity activity;
	private FrameLayout layout;

	@Before
	public void setUp() throws Exception {
		camera = new RtspCameraStandIn(320, 240);
		manager = new RtspManager();
		manager.listener = (id, code) -> events.add(code);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new FrameLayout(activity);
	}

	@After
	public void tearDown() throws Exception {
		camera.close();
	}

	private void await(int event) throws InterruptedException {
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !events.contains(event);)
			Thread.sleep(50);
		assertTrue("event " + event + " in " + events, events.contains(event));
	}

	@Test
	public void liveStreamPlaysFromCameraAndStops() throws Exception {
		int id = manager.openPlayer(camera.url(0), activity, layout);
		assertTrue(id >= 0);
		assertEquals(1, layout.getChildCount());
		assertEquals(RtspResponse.RTSP_RESPONSE_OK.value, manager.startPlay(id));

		await(RTSP_LIB_EVENT.RTSP_EVENT_FIRST_VIDEO_FRAME.getValue());
		assertTrue(events.contains(RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_PLAY_OK.getValue()));
		VideoRenderer renderer = manager.findPlayer(id);
		assertEquals(320, renderer.videoWidth);
		assertEquals(240, renderer.videoHeight);
		assertTrue(renderer.videoQueue.size() > 0);
		assertTrue(camera.requests.get(0).startsWith("DESCRIBE " + camera.url(0)));
		assertTrue(camera.requests.get(1).startsWith("SETUP "));
		assertTrue(camera.requests.get(2).startsWith("PLAY "));

		assertEquals(RtspResponse.RTSP_RESPONSE_OK.value, manager.stopPlay(id));
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && camera.requests.size() < 4;)
			Thread.sleep(50);
		assertTrue(camera.requests.get(3).startsWith("TEARDOWN "));
		assertEquals(null, manager.findPlayer(id));
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void unknownStreamPathReportsSetupFailure() throws Exception {
		int id = manager.openPlayer("rtsp://127.0.0.1:" + camera.port() + "/nothing", activity, layout);
		manager.startPlay(id);
		await(RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_SETUP_FAIL.getValue());
		assertTrue(!events.contains(RTSP_LIB_EVENT.RTSP_EVENT_FIRST_VIDEO_FRAME.getValue()));
	}

	@Test
	public void noFrameBeforeBufferTimeReportsStreamTimeout() throws Exception {
		camera.close();
		manager.bufferSize = 1;
		int id = manager.openPlayer(camera.url(0), activity, layout);
		manager.startPlay(id);
		await(RTSP_LIB_EVENT.RTSP_EVENT_STREAM_TIMEOUT.getValue());
	}

	@Test
	public void callsWithBadArgumentsAreRefused() {
		assertEquals(RtspResponse.RTSP_RESPONSE_PARAMETER_ERROR.value, manager.openPlayer(camera.url(0), activity, null));
		assertEquals(RtspResponse.RTSP_RESPONSE_ID_ERROR.value, manager.startPlay(7));
		assertEquals(RtspResponse.RTSP_RESPONSE_ID_ERROR.value, manager.stopPlay(-1));
		int up = manager.openPlayerWithType(camera.url(0), RTSP_TYPE.RTSP_TYPE_UPSTREAM.getValue(), false, null, null);
		assertTrue(up >= 0);
		assertEquals(RtspResponse.RTSP_RESPONSE_TWO_WAY_OCCUPIED.value,
				manager.openPlayerWithType(camera.url(0), RTSP_TYPE.RTSP_TYPE_UPSTREAM.getValue(), false, null, null));
		assertEquals(RtspResponse.RTSP_RESPONSE_NOT_DOWNSTREAM_TYPE.value, manager.saveSnapshot(up, "/tmp/x.jpg"));
	}
}
