package com.solsalix.unify.fragment.playback;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.omna.R;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import stubs.camera.CameraStandIn;
import stubs.tunnel.RelayServer;

/** The device screen's SD entry: the calendar of recorded days over the camera's tunnel, and its summary clips. */
@RunWith(RobolectricTestRunner.class)
public class SdCalendarScreenTest {
	CameraStandIn camera;
	RelayServer relay;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		camera = new CameraStandIn("secret").start();
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		relay.register("001122334455", camera.port() + "," + camera.httpsPort() + "," + dead + ",443");
		activity = LiveViewHost.mainActivity();
	}

	@After
	public void tearDown() {
		relay.stop();
		camera.stop();
	}

	/** the device record as DeviceHelper makes it: an online camera reached over its tunnel */
	CalendarFragment openCalendar() throws Exception {
		DeviceInfo d = new DeviceInfo();
		d.mac = "00:11:22:33:44:55";
		d.deviceId = "001122334455";
		d.handlerKey = d.deviceId;
		d.tunnelId = 31;
		d.authKey = relay.region();
		d.serverName = "127.0.0.1";
		d.setUrl("127.0.0.1");
		d.localHost = "127.0.0.1";
		d.isLocal = true;
		d.password = "secret";
		d.token = "secret";
		d.currentFirmwareVersion = "1.10";
		d.status = DeviceSpec.CameraStatus.CAMERA;
		d.cameraStatus = DeviceSpec.CameraStatus.ONLINE;
		d.deviceStatus = DeviceSpec.CameraStatus.READY;
		GlobalState state = new GlobalState();
		state.currentDevice = d;
		state.uiCallback = new com.drarano.framework.scene.model.SyncRequest();
		state.uiCallback.region = "1.10"; // the cloud record's firmware version
		state.mediaStore = (TunnelManager) activity.store.get("id_tunnel_ctrl");
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		activity.store.put("id_camera_data", state);
		CalendarFragment f = new CalendarFragment();
		activity.addFragment(f, "CalendarFragment", 0, 0, 0, 0);
		idle();
		return f;
	}

	@Test
	public void recordedDaysAreMarkedAndADayOpensItsHours() throws Exception {
		camera.sdFiles.put("/20240102/08/clip2.mp4", "clip2.mp4");
		CalendarFragment f = openCalendar();
		await(() -> f.recordDays.size() == 2);
		assertTrue(f.recordDays.contains("01/02/2024"));
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyyMMdd").parse("20240102"));
		f.calendarView.setDate(c.getTimeInMillis());
		GridView grid = (GridView) f.calendarView.getChildAt(2);
		int day = -1;
		for (int i = 0; i < f.calendarView.adapter.getCount(); i++) {
			if (new SimpleDateFormat("yyyyMMdd").format(f.calendarView.adapter.getItemId(i)).equals("20240102")) {
				day = i;
			}
		}
		grid.performItemClick(null, day, f.calendarView.adapter.getItemId(day));
		idle();
		PlaybackMainFragment hours = (PlaybackMainFragment) activity.getFragmentManager().findFragmentByTag("PlaybackMain");
		await(() -> hours.timeItems.size() == 1);
	}

	@Test
	public void summaryClipsOfTheCameraAreListed() throws Exception {
		Map<String, String> summary = new HashMap<>();
		summary.put("list", "20240101|20240102");
		camera.settings.put("/config/summary.cgi", summary);
		CalendarFragment f = openCalendar();
		await(() -> f.recordDays.size() == 1);
		f.getView().findViewById(R.id.ig_clip_summary).performClick();
		idle();
		SummaryClipsFragment clips = (SummaryClipsFragment) activity.getFragmentManager().findFragmentByTag("SummaryClipsFragment");
		await(() -> clips.clipList.getAdapter() != null && clips.clipList.getAdapter().getCount() == 2);
		assertEquals("summary_20240102.mp4", clips.clips.get(1).fileName);
		android.view.View preview = clips.clipList.getAdapter().getView(0, null, clips.clipList).findViewById(R.id.preview);
		await(() -> !clips.clips.get(0).localPath.isEmpty());
		preview.performClick();
		// the day's video (not its thumbnail) fetched to the phone under its own name, then played from it
		await(() -> activity.getFragmentManager().findFragmentByTag("PlaybackClipFragment") != null);
		String file = ((PlaybackClipFragment) activity.getFragmentManager().findFragmentByTag("PlaybackClipFragment")).filePath;
		assertTrue(file, file.startsWith("file:") && file.endsWith("/summary_20240101.mp4"));
		assertEquals("clip", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(java.net.URI.create(file)))));
	}
}
