package com.drarano.framework.camera.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.profile.CameraType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.camera.CameraStandIn;

/** The camera jobs through CameraManager and its controllers, against the camera stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraManagerStandInTest {
	private CameraStandIn camera;
	private ConnectionConfig config;
	private CameraManager manager;
	private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(10);

	@Before
	public void start() throws Exception {
		camera = new CameraStandIn("secret").start();
		config = new ConnectionConfig();
		config.host = "127.0.0.1";
		config.port = camera.port();
		config.password = "secret";
		config.timeout = 5000;
		manager = new CameraManager(config, CameraType.NIPCA);
	}

	@After
	public void stop() {
		camera.stop();
	}

	private Object answer() throws InterruptedException {
		Object o = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer from the controller", o);
		return o;
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		config.password = "wrong";
		manager.setConnectionConfig(config);
		manager.getNightMode(answers::add);
		assertEquals(-1, answer());
	}

	@Test
	public void motionDetectionOnWithEmptyMaskWidensIt() throws Exception {
		manager.setWifiConnection(true, 80, "", 0, false, answers::add);
		assertEquals(1, answer());
		Map<String, String> motion = camera.settings.get("/config/motion.cgi");
		assertEquals("80", motion.get("sensitivity"));
		assertEquals("FFFFFFFFFFFFFFFFFFFFFFFFF", motion.get("mbmask"));
		manager.getWifiStatus(answers::add);
		assertEquals(1, answer());
	}

	@Test
	public void alphaMotionDetectionOnWithEmptyMaskWidensIt() throws Exception {
		manager = new CameraManager(config, CameraType.ALPHA);
		manager.setWifiConnection(true, 80, "", 0, false, answers::add);
		assertEquals(1, answer());
		assertEquals("1111111111111111111111111", camera.settings.get("/motion.cgi").get("MotionDetectionBlockSet"));
	}

	private static <T extends CameraController> T at(T controller, ConnectionConfig config) {
		controller.setConfig(config);
		controller.model = CameraType.NIPCA;
		return controller;
	}

	@Test
	public void speakerVolumeAndMicrophone() throws Exception {
		AudioController audio = at(AudioController.getInstance(), config);
		Map<String, Object> volume = new HashMap<>();
		volume.put(AudioController.volumeKey, "30");
		audio.setSpeaker(volume, audio.speakerEnabled(30, answers::add));
		assertEquals(true, answer());
		audio.getMicrophone(answers::add);
		assertEquals("yes", ((Map<?, ?>) answer()).get("enable"));
		// no screen sets the microphone: the controller's write, as a caller would start it
		Map<String, Object> mic = new HashMap<>();
		mic.put("enable", "no");
		audio.setMicrophone(mic, answers::add);
		assertNotNull(answer());
		assertEquals("no", camera.settings.get("/config/mic.cgi").get("enable"));
	}

	@Test
	public void babyCamStatusStream() throws Exception {
		camera.events.add("md1=1");
		BabyCamStatusController status = at(BabyCamStatusController.getInstance(), config);
		status.listener = answers::add;
		status.connect();
		assertEquals("1", ((Map<?, ?>) answer()).get("md1"));
	}

	@Test
	public void babyCamStatusStreamIsReadAgainWhenTheCameraClosesIt() throws Exception {
		camera.events.add("md1=on");
		BabyCamStatusController status = at(BabyCamStatusController.getInstance(), config);
		status.listener = row -> answers.add(row == null ? "dropped" : row);
		status.connect();
		assertEquals("on", ((Map<?, ?>) answer()).get("md1"));
		// the camera ends the stream: the screen hears of it and the status is read again
		assertEquals("dropped", answer());
		assertEquals("on", ((Map<?, ?>) answer()).get("md1"));
	}
}
