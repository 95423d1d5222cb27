package com.solsalix.unify.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarano.framework.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartConfigAssetTest {

	/** LaunchActivity's last fallback: the shipped cfg_devices.json, read and loaded as the app does. */
	@Test
	public void assetConfigLoadsEveryModel() {
		String cfg = DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication());
		assertNotNull(LiteConfig.getInstance().loadConfig(cfg));

		// 15 cameras, one NVR, one router, one sensor, one plug and one gateway, each with one hardware entry: a model
		// missing one of its lists would stop the parse part-way
		assertEquals(20, LiteConfig.getDeviceModels().size());
		assertTrue(LiteConfig.isCamera("DCS-5222L"));
		assertTrue(LiteConfig.isRouter("DIR-865L"));
		assertTrue(LiteConfig.isSensor("DCH-S100"));
		assertTrue(LiteConfig.isPlug("DSP-W100"));
		LiteConfig.DeviceModel model = LiteConfig.findDeviceModel("DCS-940L", "A1");
		List<Integer> features = LiteConfig.getFeatureIdsForMode(model, null);
		assertTrue(features.contains(305));
		assertTrue(LiteConfig.getFeatureIdsForMode(LiteConfig.findDeviceModel("DCS-942L", "A1"), "").contains(302));
	}
}
