package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.drarano.omna.R;
import com.drarano.solsalix.device.DeviceManager;

import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import stubs.tunnel.DeviceHubServer;

/** The pager's service page (days with cloud events) and a day's events (CnvrEventFragment) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CnvrEventScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
	}

	@After
	public void tearDown() {
		PolicyScreenHost.releaseSessions();
		host.stop();
	}

	/** The events page as the side menu's Events row shows it (the home's pager page). */
	static ServiceFragment eventsPage(PolicyScreenHost host) throws Exception {
		host.start().findViewById(R.id.layoutService).performClick();
		PolicyScreenHost.idle();
		final ServiceFragment[] page = new ServiceFragment[1];
		PolicyScreenHost.waitFor("events page", () -> (page[0] = find(host.activity.getFragmentManager())) != null && page[0].dayList != null);
		return page[0];
	}

	static ServiceFragment find(android.app.FragmentManager fm) {
		for (android.app.Fragment f : fm.getFragments()) {
			if (f instanceof ServiceFragment)
				return (ServiceFragment) f;
			ServiceFragment inner = f.getHost() == null ? null : find(f.getChildFragmentManager());
			if (inner != null)
				return inner;
		}
		return null;
	}

	@Test
	public void eventsOfEveryPageAndDayAreListedAndRefreshed() throws Exception {
		long now = System.currentTimeMillis(), midnight = midnight();
		// 22 of today, then 3 of yesterday: the cloud answers 20 a page, so yesterday's are on page 2
		for (int i = 22; i >= 1; i--)
			host.cloud.addClip(host.acct, "1001", now - (now - midnight) * i / 23, new byte[1]);
		for (int i = 1; i <= 3; i++)
			host.cloud.addClip(host.acct, "1001", midnight - i * 3600_000L, new byte[1]);
		ServiceFragment days = eventsPage(host);
		PolicyScreenHost.waitFor("both days listed", () -> days.dayList.getAdapter() != null && days.dayList.getAdapter().getCount() == 2);
		String today = String.valueOf(android.text.format.DateFormat.format("yyyyMMdd", now));
		assertEquals(today, days.dayGroups.get(0).title);
		days.dayList.performItemClick(null, 0, 0);
		PolicyScreenHost.idle();
		CnvrEventFragment day = (CnvrEventFragment) host.activity.getFragmentManager().findFragmentByTag("CnvrEventFragment");
		assertEquals(22, day.selectedEvents.size());
		PolicyScreenHost.waitFor("the day's own pages", () -> day.eventPages.size() == 22 && day.pageIndex == 1);
		assertEquals(String.valueOf(android.text.format.DateFormat.format("yyyy/MM/dd", midnight)), day.dateText.getText().toString());
		// a new event, then the day's refresh (yesterday and today through the event service)
		host.cloud.addClip(host.acct, "1001", System.currentTimeMillis(), new byte[1]);
		day.refreshImage.performClick();
		PolicyScreenHost.waitFor("refreshed with the new event", () -> day.selectedEvents.size() == 23);
		assertEquals(2, days.dayList.getAdapter().getCount());
	}

	@Test
	public void anEventRowShowsTheSnapshotAndOpensTheCamerasClip() throws Exception {
		long midnight = midnight();
		long at = midnight + 5000L;
		// the camera (SD card, online) holds a snapshot of the event's second
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		DeviceHubServer camera = camera(at, jpeg, "clip-key");
		camera.clipAddress = host.cloud.url() + "/clip/1001";
		host.cloud.addClip(host.acct, "1001", at, new byte[1]);
		try {
			CnvrEventFragment day = signedInDay();
			// the row's picture is decoded from the file downloaded from the camera
			File file = new File(host.activity.getFilesDir(), "cnvr/sd/1001/" + at / 1000L + ".jpg");
			PolicyScreenHost.waitFor("the row's picture is the snapshot", () -> {
				ImageView preview = day.getView().findViewById(R.id.preview);
				return preview != null && preview.getDrawable() instanceof BitmapDrawable
						&& file.getPath().equals(shadowOf(((BitmapDrawable) preview.getDrawable()).getBitmap()).getCreatedFromPath());
			});
			assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(file.toPath()));
			// the row opens the camera's clip: the camera answers its address, which plays behind the record's Digest key
			day.getView().findViewById(R.id.preview).performClick();
			PolicyScreenHost.idle();
			CnvrPlayClipFragment clip = (CnvrPlayClipFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRPlayClipFragment");
			PolicyScreenHost.waitFor("the clip's player", () -> clip.videoView.videoPlayer != null && clip.videoView.videoPlayer.messageHandler != null);
			assertTrue(camera.received.stream().anyMatch(m -> "start_viewing".equals(m.optString("command"))));
		} finally {
			camera.stop();
		}
	}

	@Test
	public void theDownloadForRowsScrolledAwayStops() throws Exception {
		// yesterday's events, one every ten minutes; the camera holds a snapshot of the top one only
		long top = midnight() - 600_000L;
		DeviceHubServer camera = camera(top, new ByteArrayOutputStream(), null);
		for (int i = 0; i < 6; i++)
			host.cloud.addClip(host.acct, "1001", top - i * 600_000L, new byte[1]);
		try {
			CnvrEventFragment day = signedInDay();
			PolicyScreenHost.waitFor("the top rows' snapshots fetched", () -> day.runningTasks.size() == 1);
			com.solsalix.unify.fragment.sdcard.SnapshotTask fetch = day.runningTasks.get(0);
			// scrolled on at once: the rows now shown have no snapshot, and the top row's download stops
			day.eventList.smoothScrollBy(day.eventList.getHeight(), 0);
			PolicyScreenHost.settle();
			PolicyScreenHost.waitFor("the top rows' fetch ended", () -> fetch.getStatus() == android.os.AsyncTask.Status.FINISHED);
			assertFalse(new File(host.activity.getFilesDir(), "cnvr/sd/1001/" + top / 1000L + ".jpg").exists());
		} finally {
			camera.stop();
		}
	}

	/** The camera (SD card, online) holding a snapshot of the second of {@code at}, written into {@code jpeg}. */
	DeviceHubServer camera(long at, ByteArrayOutputStream jpeg, String dtoken) throws Exception {
		javax.imageio.ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		DeviceHubServer camera = new DeviceHubServer("1001", "campw");
		camera.snapshots.put(at / 1000L, jpeg.toByteArray());
		// the account's site session is the camera's endpoint; its record carries its password
		camera.owner = host.acct.email;
		host.acct.siteAddress = camera.url();
		host.cloud.addDevice(host.acct, new JSONObject().put("did", "1001").put("solsalixNo", "1001").put("userId", "1001").put("model", "DCS-5020L")
				.put("mac", "b0c5540a1b01").put("name", "Hall camera").put("state", 2).put("enabled", true).put("sdSupported", true)
				.put("authKey", "campw").put("description", "campw").put("password", "secret").putOpt("dtoken", dtoken));
		return camera;
	}

	/** Signed in with the network up, the events page's one day opened. */
	CnvrEventFragment signedInDay() throws Exception {
		host.networkUp();
		DeviceManager manager = DeviceManager.getInstance(host.activity);
		PolicyScreenHost.waitFor("signed in", () -> manager.selectDevice(null) != null && "client-1".equals(manager.selectDevice(null).clientId));
		ServiceFragment days = eventsPage(host);
		PolicyScreenHost.waitFor("day listed", () -> days.dayList.getAdapter() != null && days.dayList.getAdapter().getCount() == 1);
		days.dayList.performItemClick(null, 0, 0);
		PolicyScreenHost.idle();
		return (CnvrEventFragment) host.activity.getFragmentManager().findFragmentByTag("CnvrEventFragment");
	}

	static long midnight() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		return today.getTimeInMillis();
	}
}
