package com.solsalix.unify.fragment.camLiveView.liveview;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarano.solsalix.stream.RtspSessionController;
import com.solsalix.unify.activity.MainActivity;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.solsalix.unify.fragment.MpnrspManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.time.Duration;

import stubs.nvr.NvrStandIn;

import com.solsalix.unify.fragment.policy.DeviceFragment;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;
import com.solsalix.unify.fragment.setup.SetupHost;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

@RunWith(RobolectricTestRunner.class)
public class NvrLiveViewScreenTest {
	NvrStandIn nvr;
	SetupHost host;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// its second camera is offline
		nvr = new NvrStandIn("admin", "secret").camera(1, "Front door", "DCS-8000LH").camera(2, "Garage", "DCS-936L").begin();
		nvr.cameras.get(1).online = false;
		// the NVR's NUSP port, which the tunnel probes and the live view logs in to
		System.setProperty("omna.nusp.port", String.valueOf(nvr.port()));
		host = new SetupHost();
	}

	/** the account's NVR on the LAN, as the cloud lists it: admin password, LAN address; then the app from the sign-in */
	void start(String password) throws Exception {
		host.cloud.addDevice(host.account, new JSONObject().put("did", "77").put("solsalixNo", "77").put("name", "77").put("model", "DNR-312L")
				.put("userName", "DNR-312L").put("mac", "00:11:22:33:44:66").put("nickname", "Recorder").put("password", password)
				.put("localIp", "127.0.0.1").put("enabled", true));
		activity = host.start();
	}

	@After
	public void tearDown() {
		System.clearProperty("omna.nusp.port");
		// the NVR's tunnel and its listener, which an open live view keeps process-wide (NvrTunnelManager), so this test's tunnel events
		// and its screen's callback do not reach the next test's live view
		com.drarano.solsalix.nvr.tunnel.NvrTunnelManager tm = com.drarano.solsalix.nvr.tunnel.NvrTunnelManager.getInstance();
		if (tm.tunnel != null) {
			tm.tunnel.removeListener(tm.eventListener);
			tm.tunnel.removeTunnel(77);
		}
		ReflectionHelpers.setStaticField(com.drarano.solsalix.nvr.tunnel.NvrTunnelManager.class, "instance", null);
		// the NVR session (its login, cameras and listener), also process-wide
		ReflectionHelpers.setStaticField(RtspSessionController.class, "instance", null);
		nvr.stopServer();
		host.stop();
	}

	/** Side menu Settings, Devices: the NVR turned to on the wheel and its Live view. */
	CamLiveViewFragment openNvrCamera() throws Exception {
		// the app has loaded the account's devices (MainActivity's refresh)
		await(() -> MpnrspManager.getInstance().get("DeviceInfoFragment") != null && !((java.util.List<?>) MpnrspManager.getInstance().get("DeviceInfoFragment")).isEmpty()
				&& MpnrspManager.getInstance().get("DeviceList") != null);
		// the side menu's Settings, then the settings page's Devices row
		await(() -> activity.findViewById(com.drarano.omna.R.id.loop_pager) != null);
		activity.findViewById(com.drarano.omna.R.id.layoutSetting).performClick();
		idle();
		android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) activity.findViewById(com.drarano.omna.R.id.loop_pager);
		((android.support.v13.app.FragmentStatePagerAdapter) loop.getAdapter()).getItem(loop.getCurrentItem()).getView()
				.findViewById(com.drarano.omna.R.id.setting_device_layout).performClick();
		await(() -> activity.getFragmentManager().findFragmentByTag("DeviceFragmentBubble") != null);
		return liveView((DeviceFragment) activity.getFragmentManager().findFragmentByTag("DeviceFragmentBubble"));
	}

	/** the Devices page: the NVR turned to on the wheel, and its Live view */
	CamLiveViewFragment liveView(DeviceFragment devices) throws Exception {
		await(() -> ((java.util.List<?>) ReflectionHelpers.getField(devices, "circleItems")).size() == 1);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(devices.getView());
		await(() -> devices.isAnimationFinished());
		CircleLayout wheel = ReflectionHelpers.getField(devices, "circleLayout");
		ReflectionHelpers.callInstanceMethod(devices, "onItemSelected",
				ClassParameter.from(CircleView.class, wheel.getChildByIndex(0)), ClassParameter.from(String.class, ""));
		// the phone's H.264 decoder
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {}));
		devices.getView().findViewById(com.drarano.omna.R.id.layoutLiveview).performClick();
		idle();
		CamLiveViewFragment live = (CamLiveViewFragment) activity.getFragmentManager().findFragmentByTag("CamLiveview");
		// the surface that a hardware-drawn window gives the video's TextureView, which the H.264 decoder draws on
		live.camPlayer.getSurfaceView().getCurrentView().setSurfaceTexture(new SurfaceTexture(false));
		return live;
	}

	CamLiveViewFragment openNvrCameraPlaying() throws Exception {
		start("secret");
		CamLiveViewFragment f = openNvrCamera();
		// login, the camera list, the chosen camera's stream set up and played (event 100), and its first frames shown, on the first try
		await(() -> f.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		assertNull(f.alertDialog);
		return f;
	}

	@Test
	public void logsInToNvrPlaysItsCameraAndKeepsTheSessionAlive() throws Exception {
		CamLiveViewFragment f = openNvrCameraPlaying();
		assertTrue(nvr.requests.contains("USERLOGIN") && nvr.requests.contains("PLAY"));
		assertEquals(Integer.valueOf(1), RtspSessionController.getInstance().session.currentCamera.channelId);
		// its camera list; only the online camera is asked for its stream
		assertEquals("Front door", RtspSessionController.getInstance().session.cameras.get(0).user);
		assertEquals(2, RtspSessionController.getInstance().session.cameras.size());
		assertEquals(1, RtspSessionController.getInstance().selectedStreams.size());
		// it keeps playing for 10 s of the looper's clock: the frames keep coming, no dialog comes, and the session stays open
		// (its keep-alive answered, no TEARDOWN)
		int frames = nvr.framesSent;
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertNull(f.alertDialog);
		assertEquals(DeviceSpec.CameraStatus.PLAYING, f.camera.cameraStatus);
		assertTrue(nvr.framesSent > frames);
		assertTrue(nvr.keepAlives >= 1 && !nvr.requests.contains("TEARDOWN"));
		// until the user leaves the live view, which ends the stream
		activity.onBackPressed();
		await(() -> nvr.requests.contains("TEARDOWN"));
		// and opening it again from the Devices page plays again
		CamLiveViewFragment again = liveView((DeviceFragment) activity.getFragmentManager().findFragmentByTag("DeviceFragmentBubble"));
		await(() -> again.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING && nvr.requests.lastIndexOf("PLAY") > nvr.requests.indexOf("TEARDOWN"));
	}

	/** the NVR drops the session while its camera plays: the reconnect dialog comes, and Reconnect logs in and plays again */
	@Test
	public void droppedStreamShowsReconnectAndTheCameraPlaysAgain() throws Exception {
		CamLiveViewFragment f = openNvrCameraPlaying();
		nvr.dropSessions();
		await(() -> f.alertDialog != null && f.alertDialog.isShowing());
		int frames = nvr.framesSent, login = nvr.requests.lastIndexOf("USERLOGIN");
		// the dialog's reconnect button
		f.alertDialog.getWindow().getDecorView().findViewWithTag(CustomDialog.ID_FIRST).performClick();
		await(() -> nvr.requests.lastIndexOf("USERLOGIN") > login && nvr.framesSent > frames
				&& f.camera.cameraStatus == DeviceSpec.CameraStatus.PLAYING);
		assertTrue(!f.alertDialog.isShowing());
	}

	/** the NVR refuses the record's wrong password: the live view's connect-failure dialog comes, and nothing plays */
	@Test
	public void wrongPasswordEndsInTheConnectFailureDialog() throws Exception {
		start("wrong");
		CamLiveViewFragment f = openNvrCamera();
		await(() -> nvr.refusedLogins == 1 && f.alertDialog != null && f.alertDialog.isShowing());
		assertTrue(!nvr.requests.contains("PLAY"));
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
		CamLiveViewFragment f = openNvrCameraPlaying();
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
