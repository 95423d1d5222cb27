package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainFragment;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.camera.CameraStandIn;

/** Hosts the live view and the pages it opens as the app does: MainActivity with its services, the camera stand-in on the LAN. */
public class LiveViewHost {
	public CameraStandIn camera;
	public MainActivity activity;
	/** whether the camera has two-way audio, pan/tilt, lullabies, the baby-cam status */
	public boolean talk, ptz, lullaby, babyCam;

	public LiveViewHost start() throws Exception {
		camera = new CameraStandIn("secret").start();
		activity = mainActivity();
		return this;
	}

	public void stop() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		camera.stop();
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

	/** a camera reached directly on the LAN (status CAMERA, as DeviceHelper gives it: PTZ goes through the camera's CGI, not an NVR) */
	public GlobalState cameraRecord() {
		DeviceInfo d = new DeviceInfo();
		d.mac = "00:11:22:33:44:55";
		d.localMode = true;
		d.localHost = "127.0.0.1";
		d.localPort = camera.port();
		d.streamPort = camera.httpsPort();
		d.localStreamPort = camera.httpsPort();
		d.status = DeviceSpec.CameraStatus.CAMERA;
		d.defaultSettings = d.new CameraSettings();
		d.defaultSettings.talk = talk;
		d.defaultSettings.ptz = ptz;
		d.defaultSettings.lullaby = lullaby;
		d.defaultSettings.motionDetection = d.defaultSettings.soundDetection = d.defaultSettings.tempDetection = babyCam;
		d.settings = d.primarySettings = d.new CameraSettings();
		d.settings.babyCam = babyCam;
		d.password = "secret";
		d.localSettings = d.new CameraSettings();
		d.localSettings.userName = "admin";
		d.localSettings.password = "secret";
		d.localSettings.host = "127.0.0.1";
		d.localSettings.port = camera.port();
		d.remoteSettings = d.localSettings;
		GlobalState state = new GlobalState();
		state.currentDevice = d;
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		return state;
	}

	/** opens the live view of the camera record the way the device screens do */
	public CamLiveViewFragment open(GlobalState state) {
		CamLiveViewFragment f = new CamLiveViewFragment(state);
		activity.addFragment(f, "CamLiveview", 0, 0, 0, 0);
		idle();
		return f;
	}

	/** the live view of an MJPEG camera (a model of the APPRO family), once its first frames are decoded */
	public CamLiveViewFragment openPlaying() throws Exception {
		camera.settings.get("/config/stream_info.cgi").put("vprofile1", "MJPEG");
		camera.settings.get("/config/stream_info.cgi").put("vprofile2", "MJPEG");
		GlobalState state = cameraRecord();
		state.currentDevice.cameraType = com.drarano.framework.profile.CameraType.APPRO;
		CamLiveViewFragment f = open(state);
		await(() -> state.currentDevice.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		return f;
	}

	/** the live view of a camera with an SD card (reached directly, its files fetched with the device token), then its menu's playback entry */
	public PlaybackMainFragment openPlayback() {
		GlobalState state = cameraRecord();
		state.currentDevice.mac = "001122334455";
		state.currentDevice.status = state.currentDevice.cameraStatus = DeviceSpec.CameraStatus.DIRECT;
		state.currentDevice.token = "secret";
		CamLiveViewFragment live = open(state);
		PlaybackMainFragment f = new PlaybackMainFragment();
		live.switchFragment(f, "PlaybackMainpage");
		idle();
		return f;
	}
}
