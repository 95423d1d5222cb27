package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.stream.RtspSessionController;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		activity = LiveViewHost.mainActivity();
	}

	@After
	public void tearDown() {
		System.clearProperty("omna.nusp.port");
		nvr.stopServer();
	}

	/** the live view of the NVR's camera, once the player takes its stream */
	CamLiveViewFragment openNvrCamera() throws Exception {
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
		android.widget.Button reconnect = f.alertDialog.getWindow().getDecorView().findViewWithTag(CustomDialog.ID_FIRST);
		assertEquals(f.getString(com.drarano.omna.R.string.reconnect), reconnect.getText().toString());
		reconnect.performClick();
		// login, the camera's stream set up and played (event 100): the player takes the stream
		await(() -> f.camPlayer.touchHandler != null);
		return f;
	}

	@Test
	public void reconnectLogsInToNvrPlaysItsCameraAndKeepsTheSessionAlive() throws Exception {
		openNvrCamera();
		assertTrue(nvr.requests.contains("USERLOGIN") && nvr.requests.contains("PLAY"));
		assertEquals("Front door", RtspSessionController.getInstance().session.currentCamera.user);
		await(() -> nvr.keepAlives >= 1); // the session is kept alive while the camera plays
	}

	/** a touch on the video at these x,y pairs, one pair a finger */
	static MotionEvent touch(long time, int action, float... xy) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
			at[i].pressure = at[i].size = 1;
		}
		return MotionEvent.obtain(time, time, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsTheVideo() throws Exception {
		CamLiveViewFragment f = openNvrCamera();
		View video = f.camPlayer;
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
		video.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 400, 400));
		for (int i = 1; i <= 5; i++) {
			video.dispatchTouchEvent(touch(t + 10 + 10 * i, MotionEvent.ACTION_MOVE, 100 - 20 * i, 100 - 20 * i, 400 + 20 * i, 400 + 20 * i));
		}
		video.dispatchTouchEvent(touch(t + 70, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 500, 500));
		video.dispatchTouchEvent(touch(t + 80, MotionEvent.ACTION_UP, 0, 0));
		assertTrue(f.camPlayer.getSurfaceView().getMatrixScale() > 1);
		// the zoom that a double tap on the playing video resets
		assertTrue(f.camera.zoomFactor > 1);
	}
}
