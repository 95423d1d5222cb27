package com.solsalix.unify.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.drarano.framework.scene.model.SyncRequest;
import com.solsalix.unify.fragment.main.model.ShortcutItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home shortcuts of a device: one per socket listed in its Modules, else the device itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutItemsTest {

	@Test
	public void socketsBecomeShortcutsAndPlainDeviceIsOne() {
		SyncRequest plug = new SyncRequest();
		plug.userId = "42";
		plug.nickname = "Plug";
		plug.title = DeviceUtils.putJsonValue(plug, "Modules", DeviceUtils.buildModuleInfo(plug, "Lamp", 1, 1, 0, "", ""));
		plug.title = DeviceUtils.putJsonValue(plug, "Modules", DeviceUtils.buildModuleInfo(plug, "Fan", 1, 2, 0, "", ""));
		List<ShortcutItem> items = DeviceUtils.getShortcutItems(plug, null);
		assertEquals(2, items.size());
		assertEquals("422Fan", items.get(1).deviceId + items.get(1).socketIndex + items.get(1).name);

		SyncRequest camera = new SyncRequest();
		camera.userId = "7";
		camera.nickname = "Porch";
		items = DeviceUtils.getShortcutItems(camera, null);
		assertEquals(1, items.size());
		assertEquals("70Porch", items.get(0).deviceId + items.get(0).socketIndex + items.get(0).name);
	}
}
