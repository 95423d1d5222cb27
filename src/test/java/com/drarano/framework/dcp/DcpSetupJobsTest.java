package com.drarano.framework.dcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.dcp.DcpDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DcpSetupJobsTest {
	private DcpDeviceStandIn camera;

	@Before
	public void setUp() throws Exception {
		DatagramSocket probe = new DatagramSocket(0);
		DcpReceiver.port = probe.getLocalPort();
		probe.close();
		camera = new DcpDeviceStandIn(DcpReceiver.port);
		camera.start();
		DcpSender.address = "127.0.0.1";
		DcpSender.port = camera.port();
	}

	@After
	public void tearDown() {
		DcpController.getInstance(null).stopBabyCamScan();
		camera.close();
	}

	@Test
	public void discoveryListsTheCameraOnTheLan() throws Exception {
		DcpController controller = DcpController.getInstance(RuntimeEnvironment.getApplication());
		final AtomicBoolean found = new AtomicBoolean();
		controller.startScan(new DcpController.BindListener() {
			public void onSuccess() {
				if (!DcpController.getInstance(null).foundDevices.isEmpty()) found.set(true);
			}

			public void onFailure() {
			}
		}, 10000);
		for (int i = 0; i < 100 && !found.get(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(found.get());
		DcpDevice device = controller.foundDevices.get(0);
		assertEquals(camera.mac, device.deviceId);
		assertEquals("DCS-8000LH", device.deviceType);
		assertEquals("127.0.0.1", device.localAddress);
		assertTrue(device.registered);
	}
}
