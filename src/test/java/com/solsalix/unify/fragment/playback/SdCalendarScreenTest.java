package com.solsalix.unify.fragment.playback;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.drarano.framework.resources.ResourceIds;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MainHomeFragment;
import com.solsalix.unify.fragment.policy.DeviceFragment;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;
import com.solsalix.unify.fragment.policy.SettingFragment;
import com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v13.app.FragmentStatePagerAdapter;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import stubs.camera.CameraStandIn;

/** The device screen's SD entry, from the start (settings page → the device wheel → the camera → SD): the calendar of recorded days over the camera's tunnel, and its summary clips. */
@RunWith(RobolectricTestRunner.class)
public class SdCalendarScreenTest {
	final LiveViewHost host = new LiveViewHost();
	CameraStandIn camera;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// the camera reached over the relay
		host.lan = false;
		camera = host.start().camera;
		activity = host.activity;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** the side menu's settings page, its device entry, the camera on the wheel, its SD entry */
	CalendarFragment openCalendar() throws Exception {
		await(() -> activity.store.get("DeviceInfoFragment") != null);
		MainHomeFragment home = (MainHomeFragment) activity.getFragmentManager().findFragmentById(ResourceIds.ViewIds.container);
		await(() -> ReflectionHelpers.getField(home, "loopFragment") != null && ReflectionHelpers.getField(ReflectionHelpers.getField(home, "loopFragment"), "pager") != null);
		android.support.v4.view.ViewPager pager = ReflectionHelpers.getField(ReflectionHelpers.getField(home, "loopFragment"), "pager");
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
		pages.getItem(pager.getCurrentItem()).getView().findViewById(R.id.btnMenu).performClick();
		idle();
		activity.findViewById(R.id.layoutSetting).performClick();
		await(() -> pages.getItem(pager.getCurrentItem()) instanceof SettingFragment);
		pages.getItem(pager.getCurrentItem()).getView().findViewById(R.id.setting_device_layout).performClick();
		await(() -> host.page("DeviceFragmentBubble") != null);
		DeviceFragment wheel = (DeviceFragment) host.page("DeviceFragmentBubble");
		await(() -> ((List<?>) ReflectionHelpers.getField(wheel, "circleItems")).size() == 1);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(wheel.getView());
		await(() -> wheel.isAnimationFinished());
		CircleLayout circle = ReflectionHelpers.getField(wheel, "circleLayout");
		ReflectionHelpers.callInstanceMethod(wheel, "onItemSelected",
				ClassParameter.from(CircleView.class, circle.getChildByIndex(0)), ClassParameter.from(String.class, ""));
		wheel.getView().findViewById(R.id.layoutSD).performClick();
		await(() -> host.page("CalendarFragment") != null);
		return (CalendarFragment) host.page("CalendarFragment");
	}

	/** the calendar's recorded day (the card's other one is 20240101), tapped */
	PlaybackMainFragment openDay(String day) throws Exception {
		CalendarFragment f = openCalendar();
		await(() -> f.recordDays.size() == 2);
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyyMMdd").parse(day));
		assertTrue(f.recordDays.contains(new SimpleDateFormat("MM/dd/yyyy").format(c.getTime())));
		f.calendarView.setDate(c.getTimeInMillis());
		GridView grid = (GridView) f.calendarView.getChildAt(2);
		int cell = -1;
		for (int i = 0; i < f.calendarView.adapter.getCount(); i++) {
			if (new SimpleDateFormat("yyyyMMdd").format(f.calendarView.adapter.getItemId(i)).equals(day)) {
				cell = i;
			}
		}
		grid.performItemClick(null, cell, f.calendarView.adapter.getItemId(cell));
		idle();
		return (PlaybackMainFragment) host.page("PlaybackMain");
	}

	@Test
	public void recordedDaysHoursAndAClipPlayedFromTheCard() throws Exception {
		camera.sdFiles.put("/20240102/08/clip2.mp4", "clip2.mp4");
		PlaybackMainFragment hours = openDay("20240102");
		await(() -> hours.timeItems.size() == 1);
		// the hour's clip with its thumbnail; its preview tapped: downloaded from the card, then played from the phone
		await(() -> hours.clips.size() == 1 && hours.clips.get(0).thumbnail != null && hours.adapter != null);
		hours.adapter.getView(0, null, hours.eventList).findViewById(R.id.preview).performClick();
		await(() -> host.page("PlaybackClipFragment") != null);
		String file = ((PlaybackClipFragment) host.page("PlaybackClipFragment")).filePath;
		assertTrue(file, file.startsWith("file:") && file.endsWith("clip2.mp4"));
		assertEquals("clip", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(java.net.URI.create(file)))));
	}

	@Test
	public void tickedClipIsDeletedAndLeavesTheDaysList() throws Exception {
		camera.sdFiles.put("/20240102/08/clip2.mp4", "clip2.mp4");
		camera.sdFiles.put("/20240102/08/clip3.mp4", "clip3.mp4");
		PlaybackMainFragment hours = openDay("20240102");
		await(() -> hours.clips.size() == 2 && hours.adapter != null && !hours.isProgressShowing());
		String file = hours.clips.get(0).fileName;
		hours.getView().findViewById(R.id.sd_card_edit).performClick();
		await(() -> hours.editMode && (hours.backgroundAnimator == null || !hours.backgroundAnimator.isRunning()));
		hours.adapter.getView(0, null, hours.eventList).findViewById(R.id.img_check).performClick();
		hours.getView().findViewById(R.id.sd_card_edit).performClick();
		idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewWithTag(com.drarano.framework.ui.dialog.CustomDialog.ID_FIRST).performClick();
		// the camera answers with the names it deleted: the clip leaves the list and the progress closes
		await(() -> hours.clips.size() == 1 && !hours.editMode && !hours.isProgressShowing());
		assertTrue(!file.equals(hours.clips.get(0).fileName) && !camera.sdFiles.containsKey("/20240102/08/" + file));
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
		SummaryClipsFragment clips = (SummaryClipsFragment) host.page("SummaryClipsFragment");
		await(() -> clips.clipList.getAdapter() != null && clips.clipList.getAdapter().getCount() == 2);
		assertEquals("summary_20240102.mp4", clips.clips.get(1).fileName);
		android.view.View preview = clips.clipList.getAdapter().getView(0, null, clips.clipList).findViewById(R.id.preview);
		await(() -> !clips.clips.get(0).localPath.isEmpty());
		preview.performClick();
		// the day's video (not its thumbnail) fetched to the phone under its own name, then played from it
		await(() -> host.page("PlaybackClipFragment") != null);
		String file = ((PlaybackClipFragment) host.page("PlaybackClipFragment")).filePath;
		assertTrue(file, file.startsWith("file:") && file.endsWith("/summary_20240101.mp4"));
		assertEquals("clip", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(java.net.URI.create(file)))));
	}
}
