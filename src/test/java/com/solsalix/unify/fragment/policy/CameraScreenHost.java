package com.solsalix.unify.fragment.policy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.view.AccountScreenHost;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.camera.CameraStandIn;
import stubs.tunnel.RelayServer;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

/**
 * The app signed in (AccountScreenHost) to an account whose one camera, of the given model, the cloud stand-in serves with the
 * tunnel server's address; the tunnel server pipes to the camera stand-in. {@link #settings()} taps side menu Settings → Devices →
 * the camera → Settings.
 */
public class CameraScreenHost {
	public AccountScreenHost account;
	public CameraStandIn camera;
	public RelayServer relay;

	public static CameraScreenHost start(String model) throws Exception {
		CameraScreenHost h = new CameraScreenHost();
		h.camera = new CameraStandIn("secret").start();
		h.relay = new RelayServer();
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// the camera's ports as the tunnel server knows them: on the LAN it answers with its own MAC, not the device's, and its WAN port is closed, so the relay pipes to it
		h.relay.register("3001", h.camera.port() + "," + h.camera.httpsPort() + "," + closed + "," + closed);
		// the live view asks the relay for the camera by its MAC
		h.relay.register("B0C5540A1B2C", h.camera.port() + "," + h.camera.httpsPort() + "," + closed + "," + closed);
		// a fresh app process: no store left from an earlier run
		ReflectionHelpers.setStaticField(MpnrspManager.class, "instance", null);
		h.account = new AccountScreenHost();
		// the home has loaded the account and its devices; then the account's one device is this camera
		until(() -> MpnrspManager.getInstance().get("AccountData") != null && MpnrspManager.getInstance().get("DeviceInfoFragment") != null);
		h.account.acct.devices.clear();
		h.account.cloud.addDevice(h.account.acct, new JSONObject().put("did", "3001").put("solsalixNo", "3001").put("model", model)
				.put("userName", model).put("mac", "b0:c5:54:0a:1b:2c").put("generation", 1).put("nickname", "Hall camera")
				.put("localIp", "127.0.0.1").put("ip", "127.0.0.1").put("password", "secret").put("privateKey", "k")
				.put("region", h.relay.region()).put("enabled", true).put("title", "{}"));
		return h;
	}

	/** Side menu Settings → Devices → the camera turned in on the wheel, as the user taps them. */
	public DeviceFragment wheel() throws Exception {
		account.activity.findViewById(R.id.layoutSetting).performClick();
		AccountScreenHost.idle();
		android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) account.activity.findViewById(R.id.loop_pager);
		Fragment page = ((android.support.v13.app.FragmentStatePagerAdapter) loop.getAdapter()).getItem(loop.getCurrentItem());
		page.getView().findViewById(R.id.setting_device_layout).performClick();
		DeviceFragment wheel = shown("DeviceFragmentBubble");
		// the wheel holds the account's camera once the page's own device info request has answered
		until(() -> {
			List<?> items = ReflectionHelpers.getField(wheel, "circleItems");
			return items.size() == 1 && "3001".equals(((com.drarano.framework.scene.model.SyncRequest) items.get(0)).userId);
		});
		// the page checks each device's firmware behind its progress dialog, which holds the user's taps until it is done
		AccountScreenHost.idle();
		until(() -> !wheel.isProgressShowing());
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(wheel.getView());
		until(wheel::isAnimationFinished);
		CircleLayout circle = ReflectionHelpers.getField(wheel, "circleLayout");
		ReflectionHelpers.callInstanceMethod(wheel, "onItemSelected",
				ClassParameter.from(CircleView.class, circle.getChildByIndex(0)), ClassParameter.from(String.class, ""));
		return wheel;
	}

	/** Side menu Settings → Devices → the camera on the wheel → Settings, as the user taps them. */
	public DeviceInfoFragment settings() throws Exception {
		wheel().getView().findViewById(R.id.layoutSetting).performClick();
		DeviceInfoFragment info = shown("DeviceInfoFragment");
		// connected: the light frequency, read from every camera once the page reaches it, has come
		until(() -> info.flicker50HzButton.isEnabled());
		return info;
	}

	/** Side menu Settings → Devices → the camera → Live view, once it plays, → its menu → Settings. */
	public com.solsalix.unify.fragment.camLiveView.liveview.CameraSettingsFragment cameraMenuSettings() throws Exception {
		// the phone's H.264 decoder
		org.robolectric.shadows.ShadowMediaCodec.addDecoder(android.media.MediaFormat.MIMETYPE_VIDEO_AVC,
				new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {}));
		wheel().getView().findViewById(R.id.layoutLiveview).performClick();
		com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment live = shown("CamLiveview");
		// the surface that a hardware-drawn window gives the video's TextureView
		((com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer) ReflectionHelpers.getField(live, "camPlayer")).getSurfaceView().getCurrentView().setSurfaceTexture(new android.graphics.SurfaceTexture(false));
		until(() -> {
			com.drarano.solsalix.core.DeviceInfo playing = ReflectionHelpers.getField(live, "camera");
			return playing != null && playing.cameraStatus == com.drarano.framework.profile.DeviceSpec.CameraStatus.PLAYING;
		});
		ReflectionHelpers.callInstanceMethod(live, "onRightClick"); // as the action bar's right button calls it
		com.solsalix.unify.fragment.camLiveView.liveview.CamMenuFragment menu = shown("CamMenu");
		android.widget.GridView grid = menu.getView().findViewById(R.id.features).findViewById(R.id.gridview);
		// the Settings item, after Live view and, for a camera that plays back its card, Playback
		int settings = 0;
		while (!menu.getString(R.string.settings).equals(((TextView) grid.getAdapter().getView(settings, null, grid).findViewById(R.id.menuLabel)).getText().toString()))
			settings++;
		grid.performItemClick(grid.getAdapter().getView(settings, null, grid), settings, settings);
		return shown("CamSettings");
	}

	/** The screen on top under this tag, once it is there. */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T shown(String tag) throws Exception {
		until(() -> account.activity.getFragmentManager().findFragmentByTag(tag) != null);
		AccountScreenHost.idle();
		return (T) account.activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** Taps a row of the settings page and gives the screen it opens. */
	public <T extends Fragment> T open(DeviceInfoFragment info, int row, String tag) throws Exception {
		View v = info.getView().findViewById(row);
		until(v::isClickable);
		v.performClick();
		return shown(tag);
	}

	public static String text(Fragment screen, int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}

	public void stop() throws InterruptedException {
		// the camera answers what the screens still asked, so no reply is left to land in the next test
		for (long end = System.nanoTime() + 1_000_000_000L; System.nanoTime() < end;) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
		}
		// the camera's tunnel closed as the settings page's onDestroy closes it, so its proxy port is free for the next test
		((com.drarano.framework.tunnel.TunnelManager) MpnrspManager.getInstance().get("id_tunnel_ctrl")).removeTunnel(3001);
		// the camera's controllers, which the live view keeps by MAC for the next live view, and the camera it opened last
		com.drarano.connection.HandlerRegistry.getInstance().unregister("B0C5540A1B2C");
		com.drarano.connection.PlayerControllerRegistry.getInstance().unregister("B0C5540A1B2C");
		MpnrspManager.getInstance().put("id_camera_data", null);
		relay.stop();
		camera.stop();
		account.stop();
	}

	public static void until(BooleanSupplier done) throws InterruptedException {
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !done.getAsBoolean();) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
		}
		shadowOf(Looper.getMainLooper()).idle();
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}
}
