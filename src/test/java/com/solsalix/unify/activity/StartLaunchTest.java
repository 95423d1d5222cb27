package com.solsalix.unify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drarano.framework.util.DeviceUtil;
import com.solsalix.unify.config.LiteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartLaunchTest {

	/** The launcher intent starts LaunchActivity; with the cloud config unreachable it loads the asset and shows the tutorial. */
	@Test
	public void launcherShowsTutorialWithAssetConfig() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty("omna.cfg.url", "http://127.0.0.1:" + port + "/");

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.drarano.omna");
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && activity.getFragmentManager().findFragmentByTag("TutorialLaunch") == null;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(activity.getFragmentManager().findFragmentByTag("TutorialLaunch"));
		assertEquals(22, LiteConfig.getDeviceModels().size());
	}

	/** A cfg_devices.json that another app left in the shared Downloads folder is not loaded: the launch still takes the asset. */
	@Test
	public void configInSharedDownloadsIsNotLoaded() throws Exception {
		// the folder that the launch looks in, below whichever Downloads folder it reads
		java.lang.reflect.Method cfgDir = LaunchActivity.UpdateTask.class.getDeclaredMethod("getTestCfgDir");
		cfgDir.setAccessible(true);
		File dir = new File((String) cfgDir.invoke(Robolectric.buildActivity(LaunchActivity.class).get().new UpdateTask()));
		File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dir.getParentFile().getName() + "/" + dir.getName() + "/cfg_devices.json");
		shared.getParentFile().mkdirs();
		String cfg = DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication());
		Files.write(shared.toPath(), cfg.replace("DCS-942LB1", "XX-0001").getBytes("UTF-8"));
		try {
			launcherShowsTutorialWithAssetConfig();
			assertFalse(LiteConfig.isCamera("XX-0001"));
		} finally {
			shared.delete();
		}
	}

	/** The config download stops answering after its first bytes: the launch gives it up when its read times out and shows the tutorial with the asset config, without waiting out its minute. */
	@Test
	public void stalledConfigDownloadFallsBackToAsset() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		Thread cfg = new Thread(() -> {
			try (Socket s = server.accept()) {
				s.setSoTimeout(90_000);
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 100000\r\n\r\n{\"".getBytes("UTF-8"));
				s.getOutputStream().flush();
				// nothing more is sent; the phone's side closes the connection when it gives up
				while (s.getInputStream().read() != -1) {
				}
			} catch (Exception e) {
			}
		});
		cfg.setDaemon(true);
		cfg.start();
		System.setProperty("omna.cfg.url", "http://127.0.0.1:" + server.getLocalPort() + "/");
		try {
			LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && activity.getFragmentManager().findFragmentByTag("TutorialLaunch") == null;) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(activity.getFragmentManager().findFragmentByTag("TutorialLaunch"));
			assertEquals(22, LiteConfig.getDeviceModels().size());
		} finally {
			server.close();
		}
	}
}
