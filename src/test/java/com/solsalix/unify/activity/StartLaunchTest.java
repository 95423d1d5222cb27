package com.solsalix.unify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solsalix.unify.config.LiteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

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
}
