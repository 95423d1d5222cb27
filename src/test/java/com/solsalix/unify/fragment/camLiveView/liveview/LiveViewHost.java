package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.resources.ResourceIds;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MainHomeFragment;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.view.AccountScreenHost;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.camera.CameraStandIn;
import stubs.tunnel.RelayServer;

/**
 * The app from the sign-in: the cloud stand-in's account holds the camera (its model, LAN and WAN addresses, password and relay
 * server, as the cloud gives them), the relay stand-in knows the camera's ports, and the user taps
 * slide up → View circle → the camera on the wheel → its live view.
 */
public class LiveViewHost {
	/** the account's camera, as AccountScreenHost puts it in the cloud */
	public static final String MAC = "B0C5540A1B2C";
	public CameraStandIn camera;
	public RelayServer relay;
	public AccountScreenHost account;
	public MainActivity activity;
	/** the camera's model (its capabilities come from the model config) */
	public String model = "DCS-5020L";
	/** whether the camera answers the LAN probe with the record's MAC; otherwise only the relay reaches it */
	public boolean lan = true;
	/** whether the relay reports the camera's ports as its WAN ports (its LAN ports closed): the tunnel reaches it at the record's WAN address */
	public boolean wan;
	/** the camera's admin password as the cloud record gives it (the camera stand-in's is "secret") */
	public String password = "secret";
	/** whether the window gives the video's TextureView its surface (H.264 decodes onto it; without it the MJPEG decoder keeps its frames) */
	public boolean surface = true;
	/** the account's other devices, put in the cloud after the camera */
	public AccountScreenHost.Records more;

	public LiveViewHost start() throws Exception {
		camera = new CameraStandIn("secret").start();
		if (lan)
			camera.settings.get("/common/info.cgi").put("macaddr", "B0:C5:54:0A:1B:2C");
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		String ports = camera.port() + "," + camera.httpsPort();
		relay.register(MAC, wan ? dead + ",443," + ports : ports + "," + dead + ",443");
		// the device page's walk names the camera to the relay by its device number, with the tunnel server in hardwareVersion (as for a router)
		relay.register("1001", camera.port() + "," + camera.httpsPort() + "," + dead + ",443");
		// the phone trusts its camera's certificate (README: the camera stand-in)
		System.setProperty("javax.net.ssl.trustStore", camera.trustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "camera");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		account = new AccountScreenHost(h -> {
			h.acct.devices.get("1001").put("model", model).put("userName", model).put("enabled", true).put("groups", new org.json.JSONArray())
					.put("localIp", "127.0.0.1").put("ip", "127.0.0.1").put("password", password).put("region", relay.region()).put("hardwareVersion", relay.region()).put("currentFwVersion", "1.10");
			if (more != null)
				more.fill(h);
		});
		activity = account.activity;
		return this;
	}

	public void stop() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		// the camera's controllers, which the app keeps by MAC for the next live view
		com.drarano.connection.HandlerRegistry.getInstance().unregister(MAC);
		// and the SD pages keep by device id
		com.drarano.connection.HandlerRegistry.getInstance().unregister("1001");
		com.drarano.connection.PlayerControllerRegistry.getInstance().unregister(MAC);
		// the camera the pages opened last, which the app keeps in its store
		MpnrspManager.getInstance().put("id_camera_data", null);
		relay.stop();
		camera.stop();
		account.stop();
	}

	/** slide up, the View circle, then the account's camera on the wheel: its live view */
	public CamLiveViewFragment open() throws Exception {
		// the phone's H.264 decoder
		org.robolectric.shadows.ShadowMediaCodec.addDecoder(android.media.MediaFormat.MIMETYPE_VIDEO_AVC,
				new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {}));
		await(() -> activity.store.get("DeviceInfoFragment") != null);
		MainHomeFragment home = (MainHomeFragment) activity.getFragmentManager().findFragmentById(ResourceIds.ViewIds.container);
		home.getView().findViewById(R.id.imgSlideUp).performClick();
		idle();
		activity.findViewById(R.id.view_circle_layout).performClick();
		await(() -> page("ViewFragmentBubble") != null);
		Fragment bubble = page("ViewFragmentBubble");
		await(() -> !((List<?>) ReflectionHelpers.getField(bubble, "visibleDevices")).isEmpty());
		ReflectionHelpers.callInstanceMethod(bubble, "onItemClick", ReflectionHelpers.ClassParameter.from(ui.custom.view.circle.view.CircleView.class,
				((ui.custom.view.circle.CircleLayout) ReflectionHelpers.getField(bubble, "circleLayout6")).getChildByIndex(0)));
		await(() -> page("CamLiveview") != null);
		idle();
		CamLiveViewFragment live = (CamLiveViewFragment) page("CamLiveview");
		// the surface that a hardware-drawn window gives the video's TextureView
		if (surface)
			live.camPlayer.getSurfaceView().getCurrentView().setSurfaceTexture(new android.graphics.SurfaceTexture(false));
		return live;
	}

	/** the live view once the camera's first frames are shown */
	public CamLiveViewFragment openPlaying() throws Exception {
		CamLiveViewFragment f = open();
		await(() -> f.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		return f;
	}

	/** the live view's SD-card playback page, as its menu's Playback entry opens it */
	public com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainFragment openPlayback() throws Exception {
		CamLiveViewFragment live = openPlaying();
		live.onRightClick(); // as the action bar's right button calls it
		await(() -> page("CamMenu") != null);
		idle();
		android.widget.GridView grid = page("CamMenu").getView().findViewById(R.id.features).findViewById(R.id.gridview);
		// the Playback entry, after Live view, for a camera that plays back its card
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		await(() -> page("PlaybackMainpage") != null);
		idle();
		return (com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainFragment) page("PlaybackMainpage");
	}

	public Fragment page(String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** MainActivity as the launcher starts it, signed in, with the services it binds */
	public static MainActivity mainActivity() {
		OpenApiHelper api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.userAccount = new RouteInfo();
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		bind(GetEventService.class);
		bind(FWService.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** the app's services answer MainActivity's bindService as Android would */
	public static void bind(Class<? extends Service> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits up to 30 s of real time, the main looper's clock going along, then asserts */
	public static void await(Callable<Boolean> done) throws Exception {
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !done.call();) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}
}
