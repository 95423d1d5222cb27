package com.solsalix.unify.util;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.Switch;

import com.drarano.framework.openapi.RouteInfo;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.policy.CameraScreenHost;
import com.solsalix.unify.fragment.policy.DeviceFragment;
import com.solsalix.unify.fragment.policy.DeviceInfoFragment;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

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
			CameraScreenHost.until(() -> !saved(host.account.activity).isEmpty());
			assertEquals(java.util.Collections.singleton("30010Hall camera"), saved(host.account.activity));
		} finally {
			host.stop();
		}
	}

	private static Set<String> saved(android.app.Activity activity) {
		return activity.getSharedPreferences(((RouteInfo) MpnrspManager.getInstance().get("AccountData")).userId, 0).getStringSet("shortcutOMNA", new HashSet<>());
	}

	/** Settings → Devices → the plug whose cloud record lists two sockets → Settings: a row per socket, and Favourite on saves the first socket as the account's shortcut. */
	@Test
	public void socketsOfTheAccountsPlugBecomeShortcuts() throws Exception {
		PolicyScreenHost host = new PolicyScreenHost();
		try {
			host.cloud.addDevice(host.acct, new JSONObject().put("did", "2001").put("solsalixNo", "2001").put("model", "DSP-W100")
					.put("mac", "b0c5540a1b2d").put("name", "2001").put("userName", "DSP-W100").put("nickname", "Plug").put("enabled", true)
					.put("title", "{\"Modules\":[{\"uid\":1,\"idx\":1,\"type\":16,\"name\":\"Lamp\",\"photo_index\":\"\",\"room_type\":\"\"},"
							+ "{\"uid\":1,\"idx\":2,\"type\":16,\"name\":\"Fan\",\"photo_index\":\"\",\"room_type\":\"\"}]}"));
			MpnrspManager.getInstance().put("AccountData", null); // none from an earlier test: this account's comes from the home
			MainActivity main = host.start();
			PolicyScreenHost.waitFor("account", () -> MpnrspManager.getInstance().get("AccountData") != null);
			DeviceFragment wheel = PolicyScreenHost.tapSettingsRow(main, R.id.setting_device_layout, "DeviceFragmentBubble");
			PolicyScreenHost.waitFor("wheel filled", () -> ((List<?>) ReflectionHelpers.getField(wheel, "circleItems")).size() == 1);
			PolicyScreenHost.settle();
			PolicyScreenHost.finishAnimations(wheel.getView());
			PolicyScreenHost.waitFor("wheel turned in", wheel::isAnimationFinished);
			CircleLayout circle = ReflectionHelpers.getField(wheel, "circleLayout");
			ReflectionHelpers.callInstanceMethod(wheel, "onItemSelected", ClassParameter.from(CircleView.class, circle.getChildByIndex(0)), ClassParameter.from(String.class, ""));
			wheel.getView().findViewById(R.id.layoutSetting).performClick();
			PolicyScreenHost.waitFor("plug settings", () -> main.getFragmentManager().findFragmentByTag("DeviceInfoFragment") != null);
			DeviceInfoFragment info = (DeviceInfoFragment) main.getFragmentManager().findFragmentByTag("DeviceInfoFragment");
			LinearLayout sockets = info.getView().findViewById(R.id.llPlugSetting);
			PolicyScreenHost.waitFor("a row per socket", () -> sockets.getChildCount() == 2);
			Switch favourite = (Switch) info.getView().findViewById(R.id.FavoriteSwitch);
			favourite.setPressed(true);
			favourite.performClick();
			PolicyScreenHost.waitFor("saved", () -> !saved(main).isEmpty());
			assertEquals(java.util.Collections.singleton("20011Lamp"), saved(main));
		} finally {
			host.stop();
		}
	}
}
