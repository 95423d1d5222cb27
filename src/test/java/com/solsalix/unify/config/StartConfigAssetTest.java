package com.solsalix.unify.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.util.DeviceUtil;
import com.drarano.solsalix.core.DeviceInfo;
import com.solsalix.unify.device.util.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartConfigAssetTest {

	/** LaunchActivity's last fallback: the shipped cfg_devices.json, read and loaded as the app does. */
	@Test
	public void assetConfigLoadsEveryModel() {
		String cfg = DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication());
		assertNotNull(LiteConfig.getInstance().loadConfig(cfg));

		// 15 cameras (DCS-5222L in hardware A1 and B1), one NVR, one router, two sensors, one plug and one gateway, one
		// entry per hardware: a model missing one of its lists would stop the parse part-way
		assertEquals(22, LiteConfig.getDeviceModels().size());
		assertTrue(LiteConfig.isCamera("DCS-5222L"));
		assertTrue(LiteConfig.isRouter("DIR-865L"));
		assertTrue(LiteConfig.isSensor("DCH-S100"));
		assertTrue(LiteConfig.isPlug("DSP-W100"));
		LiteConfig.DeviceModel model = LiteConfig.findDeviceModel("DCS-940L", "A1");
		List<Integer> features = LiteConfig.getFeatureIdsForMode(model, null);
		assertTrue(features.contains(305));
		assertTrue(LiteConfig.getFeatureIdsForMode(LiteConfig.findDeviceModel("DCS-942L", "A1"), "").contains(302));
	}

	/** A cloud record of each kind, made into the live view's and settings page's device as the app does: the model's ids reach every flag the screens read, and a model without an id hides it. */
	@Test
	public void modelIdsBecomeTheFlagsTheScreensRead() {
		LiteConfig.getInstance().loadConfig(DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication()));
		DeviceInfo ptz = camera("DCS-5020L");
		assertTrue(ptz.defaultSettings.ptz && ptz.primarySettings.presetSupported && ptz.settings.talk && ptz.cameraSettings.supportSdCard);
		assertTrue(ptz.state.extenderMode && ptz.state.wifiSettings && !ptz.state.fisheye && !ptz.state.useSaConnection);
		assertEquals(CameraType.NIPCA, ptz.cameraType);
		DeviceInfo plain = camera("DCS-931L");
		assertFalse(plain.defaultSettings.ptz || plain.defaultSettings.supportSdCard || plain.defaultSettings.talk);
		assertTrue(plain.defaultSettings.motionDetection && plain.defaultSettings.nightMode);
		DeviceInfo baby = camera("DCS-940L");
		assertTrue(baby.settings.babyCam && baby.defaultSettings.lullaby && baby.defaultSettings.tempDetection);
		assertEquals(CameraType.DCS940L, baby.cameraType);
		assertTrue(camera("DCS-6004L").defaultSettings.fisheye);
		assertTrue(camera("DCS-1130").defaultSettings.useSaConnection);
	}

	static DeviceInfo camera(String model) {
		DeviceEntry2 entry = new DeviceEntry2();
		entry.solsalixNo = "1001";
		entry.model = model;
		entry.mac = "b0:c5:54:0a:1b:2c";
		SyncRequest request = new SyncRequest();
		request.userId = "1001";
		return DeviceHelper.resolveDeviceType(DeviceHelper.toDeviceInfo(Collections.singletonList(entry), request));
	}
}
