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
}
