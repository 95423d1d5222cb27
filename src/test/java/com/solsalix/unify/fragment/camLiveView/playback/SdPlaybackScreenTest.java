package com.solsalix.unify.fragment.camLiveView.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.camera.CameraStandIn;

/** The SD-card playback pages that the live view's menu opens: days, hours, clips of the camera's card. */
@RunWith(RobolectricTestRunner.class)
public class SdPlaybackScreenTest {
	CameraStandIn camera;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		camera = new CameraStandIn("secret").start();
		camera.sdFiles.put("/20240102/08/clip2.mp4", "clip2.mp4");
		camera.sdFiles.put("/20240102/08/clip3.mp4", "clip3.mp4");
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
		camera.stop();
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

	void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.call(); ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}

	GlobalState cameraRecord() {
		DeviceInfo d = new DeviceInfo();
		d.mac = "001122334455";
		d.localMode = true;
		d.localHost = "127.0.0.1";
		d.localPort = camera.port();
		d.streamPort = camera.httpsPort();
		d.localStreamPort = camera.httpsPort();
		d.status = DeviceSpec.CameraStatus.DIRECT;
		d.cameraStatus = DeviceSpec.CameraStatus.DIRECT;
		d.defaultSettings = d.new CameraSettings();
		d.settings = d.new CameraSettings();
		d.password = "secret";
		d.token = "secret"; // the card's files are fetched with the device token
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

	/** the live view of the camera, then its menu's playback entry */
	PlaybackMainFragment openPlayback() throws Exception {
		CamLiveViewFragment live = new CamLiveViewFragment(cameraRecord());
		activity.addFragment(live, "CamLiveview", 0, 0, 0, 0);
		idle();
		PlaybackMainFragment f = new PlaybackMainFragment();
		live.switchFragment(f, "PlaybackMainpage");
		idle();
		return f;
	}

	Fragment page(String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	ListView list(String tag) {
		return (ListView) page(tag).getView().findViewById(com.drarano.omna.R.id.camera_playback_list);
	}

	void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	@Test
	public void daysHoursAndClipsOfTheCardAreListed() throws Exception {
		PlaybackMainFragment days = openPlayback();
		await(() -> days.listView.getAdapter() != null && days.listView.getAdapter().getCount() == 2);
		tapRow(days.listView, 0);
		await(() -> page("PlaybackTimeList") != null && list("PlaybackTimeList").getAdapter() != null
				&& list("PlaybackTimeList").getAdapter().getCount() == 1);
		tapRow(list("PlaybackTimeList"), 0);
		// the rows are read on a worker and shown once the list has its adapter
		await(() -> page("PlaybackClipList") != null && ((PlaybackClipListFragment) page("PlaybackClipList")).clipItems.size() == 2
				&& ((PlaybackClipListFragment) page("PlaybackClipList")).clipList.getAdapter() != null);
		assertEquals("clip3", ((PlaybackClipListFragment) page("PlaybackClipList")).clipItems.get(0).title);
	}

	PlaybackClipListFragment openClips() throws Exception {
		PlaybackMainFragment days = openPlayback();
		await(() -> days.listView.getAdapter() != null && days.listView.getAdapter().getCount() == 2);
		tapRow(days.listView, 0);
		await(() -> page("PlaybackTimeList") != null && list("PlaybackTimeList").getAdapter() != null
				&& list("PlaybackTimeList").getAdapter().getCount() == 1);
		tapRow(list("PlaybackTimeList"), 0);
		// the rows are read on a worker and shown once the list has its adapter
		await(() -> page("PlaybackClipList") != null && ((PlaybackClipListFragment) page("PlaybackClipList")).clipItems.size() == 2
				&& ((PlaybackClipListFragment) page("PlaybackClipList")).clipList.getAdapter() != null);
		return (PlaybackClipListFragment) page("PlaybackClipList");
	}

	@Test
	public void selectedClipIsDeletedFromTheCard() throws Exception {
		PlaybackClipListFragment clips = openClips();
		clips.deleteButton.performClick();
		idle();
		tapRow(clips.clipList, clips.clipList.getHeaderViewsCount());
		clips.onBottomRightClick();
		idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewWithTag(com.drarano.framework.ui.dialog.CustomDialog.ID_FIRST).performClick();
		await(() -> !camera.sdFiles.containsKey("/20240102/08/clip3.mp4"));
		assertTrue(camera.sdFiles.containsKey("/20240102/08/clip2.mp4"));
	}

	@Test
	public void tappedClipIsDownloadedAndPlayed() throws Exception {
		PlaybackClipListFragment clips = openClips();
		tapRow(clips.clipList, clips.clipList.getHeaderViewsCount());
		await(() -> page("PlaybackVideopage") != null);
		String file = page("PlaybackVideopage").getArguments().getString("file");
		assertTrue(file, file.startsWith("file:") && file.endsWith("clip3.mp4"));
		assertEquals("clip", new String(java.nio.file.Files.readAllBytes(new java.io.File(java.net.URI.create(file)).toPath())));
	}

	@Test
	public void clipThumbnailsAreFetchedFromTheCard() throws Exception {
		PlaybackClipListFragment clips = openClips();
		await(() -> clips.clipItems.get(0).thumbnail != null && clips.clipItems.get(1).thumbnail != null);
	}
}
