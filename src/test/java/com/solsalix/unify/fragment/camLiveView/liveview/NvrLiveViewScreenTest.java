package com.solsalix.unify.fragment.camLiveView.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.stream.RtspSessionController;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.nvr.NvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class NvrLiveViewScreenTest {
	NvrStandIn nvr;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		nvr = new NvrStandIn("admin", "secret").camera(1, "Front door", "DCS-8000LH").begin();
		// the NVR's NUSP port, which the tunnel probes and the live view logs in to
		System.setProperty("omna.nusp.port", String.valueOf(nvr.port()));
		OpenApiHelper api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.userAccount = new RouteInfo();
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		bind(GetEventService.class);
		bind(FWService.class);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		System.clearProperty("omna.nusp.port");
		nvr.stopServer();
	}

	void bind(Class<? extends Service> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void reconnectLogsInToNvrAndPlaysItsCamera() throws Exception {
		// an NVR on the LAN, reached through its tunnel, with the camera picked from its list
		DeviceInfo d = new DeviceInfo();
		d.mac = "00:11:22:33:44:66";
		d.tunnelId = 77;
		d.localHost = "127.0.0.1";
		d.userName = "admin";
		d.password = "secret";
		d.status = DeviceSpec.CameraStatus.NVR;
		d.defaultSettings = d.new CameraSettings();
		d.settings = d.new CameraSettings();
		GlobalState state = new GlobalState();
		state.currentDevice = d;
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		state.mediaStore = new TunnelManager(RuntimeEnvironment.getApplication());
		ChannelConfig camera = new ChannelConfig();
		camera.channelId = 1;
		camera.user = "Front door";
		RtspSessionController.getInstance().currentStream = camera;
		CamLiveViewFragment f = new CamLiveViewFragment(state);
		activity.addFragment(f, "CamLiveview", 0, 0, 0, 0);
		idle();
		// the first tunnel finds no web port on the NVR: the user taps Reconnect
		await(() -> f.alertDialog != null && f.alertDialog.isShowing());
		f.alertDialog.getWindow().getDecorView().findViewWithTag(CustomDialog.ID_FIRST).performClick();
		// login, the camera's stream set up and played (event 100): the player takes the stream
		await(() -> f.camPlayer.touchHandler != null);
		assertTrue(nvr.requests.contains("USERLOGIN") && nvr.requests.contains("PLAY"));
		assertEquals("Front door", RtspSessionController.getInstance().session.currentCamera.user);
	}
}
