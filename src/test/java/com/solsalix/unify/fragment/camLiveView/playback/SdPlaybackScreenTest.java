package com.solsalix.unify.fragment.camLiveView.playback;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.widget.ListView;

import com.drarano.media.ui.ScaledTextureView;
import com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import stubs.camera.CameraStandIn;

/** The SD-card playback pages that the live view's menu opens: days, hours, clips of the camera's card. */
@RunWith(RobolectricTestRunner.class)
public class SdPlaybackScreenTest {
	final LiveViewHost host = new LiveViewHost();
	CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = host.start().camera;
		camera.sdFiles.put("/20240102/08/clip2.mp4", "clip2.mp4");
		camera.sdFiles.put("/20240102/08/clip3.mp4", "clip3.mp4");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	Fragment page(String tag) {
		return host.activity.getFragmentManager().findFragmentByTag(tag);
	}

	ListView list(String tag) {
		return (ListView) page(tag).getView().findViewById(com.drarano.omna.R.id.camera_playback_list);
	}

	void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** the card's days, the first day's hours, the first hour's clips */
	PlaybackClipListFragment openClips() throws Exception {
		PlaybackMainFragment days = host.openPlayback();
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
	public void daysHoursAndClipsOfTheCardAreListed() throws Exception {
		assertEquals("clip3", openClips().clipItems.get(0).title);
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
		// the file's H.264 track as the extractor reads it, and a decoder for it
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 8, 8);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.substring("file:".length())), format, new byte[] {0, 0, 0, 1, 0x65});
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
		// the surface that a hardware-drawn window gives the page's video view: MediaCodecPlayer starts
		ScaledTextureView video = ((PlaybackVideoFragment) page("PlaybackVideopage")).mediaView.getCurrentView();
		SurfaceTexture surface = new SurfaceTexture(false);
		video.setSurfaceTexture(surface);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 8, 8);
		// played to its end, the page goes back to the clip list
		await(() -> page("PlaybackVideopage") == null);
	}

	@Test
	public void clipThumbnailsAreFetchedFromTheCard() throws Exception {
		PlaybackClipListFragment clips = openClips();
		await(() -> clips.clipItems.get(0).thumbnail != null && clips.clipItems.get(1).thumbnail != null);
	}
}
