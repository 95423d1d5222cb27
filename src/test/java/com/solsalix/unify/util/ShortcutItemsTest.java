package com.solsalix.unify.util;

import static org.junit.Assert.assertEquals;

import android.widget.Switch;

import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.main.model.ShortcutItem;
import com.solsalix.unify.fragment.policy.CameraScreenHost;
import com.solsalix.unify.fragment.policy.DeviceInfoFragment;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home shortcuts of a device: one per socket listed in its Modules, else the device itself. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutItemsTest {

	/** Settings → Devices → the camera → Settings → Favourite on: the camera itself is saved as the account's shortcut. */
	@Test
	public void favouriteCameraIsSavedAsItsShortcut() throws Exception {
		CameraScreenHost host = CameraScreenHost.start("DCS-5020L");
		try {
			DeviceInfoFragment info = host.settings();
			Switch favourite = (Switch) info.getView().findViewById(R.id.FavoriteSwitch);
			favourite.setPressed(true);
			favourite.performClick();
			CameraScreenHost.until(() -> !saved(host).isEmpty());
			assertEquals(java.util.Collections.singleton("30010Hall camera"), saved(host));
		} finally {
			host.stop();
		}
	}

	private static Set<String> saved(CameraScreenHost host) {
		return host.account.activity.getSharedPreferences(((RouteInfo) MpnrspManager.getInstance().get("AccountData")).userId, 0).getStringSet("shortcutOMNA", new HashSet<>());
	}

	/** A plug whose cloud record lists two sockets, as the home loaded it: one shortcut per socket. */
	@Test
	public void socketsOfTheAccountsPlugBecomeShortcuts() throws Exception {
		PolicyScreenHost host = new PolicyScreenHost();
		try {
			host.cloud.addDevice(host.acct, new JSONObject().put("did", "2001").put("solsalixNo", "2001").put("model", "DSP-W100")
					.put("mac", "b0c5540a1b2d").put("name", "2001").put("userName", "DSP-W100").put("nickname", "Plug").put("enabled", true)
					.put("title", "{\"Modules\":[{\"uid\":1,\"idx\":1,\"type\":16,\"name\":\"Lamp\",\"photo_index\":\"\",\"room_type\":\"\"},"
							+ "{\"uid\":1,\"idx\":2,\"type\":16,\"name\":\"Fan\",\"photo_index\":\"\",\"room_type\":\"\"}]}"));
			host.start();
			PolicyScreenHost.waitFor("devices loaded", () -> plug() != null);
			List<ShortcutItem> items = DeviceUtils.getShortcutItems(plug(), null);
			assertEquals(2, items.size());
			assertEquals("20012Fan", items.get(1).deviceId + items.get(1).socketIndex + items.get(1).name);
		} finally {
			host.stop();
		}
	}

	private static SyncRequest plug() {
		List<?> devices = (List<?>) MpnrspManager.getInstance().get("DeviceInfoFragment");
		if (devices != null)
			for (Object d : devices)
				if (d instanceof SyncRequest && "2001".equals(((SyncRequest) d).userId))
					return (SyncRequest) d;
		return null;
	}
}
