package com.solsalix.unify.fragment.camLiveView.playback;

import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.await;
import static com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost.idle;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.Fragment;
import android.widget.ListView;

import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.liveview.LiveViewHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.camera.CameraStandIn;

/** The SD-card settings page that the playback page's settings entry opens: action when full, format. */
@RunWith(RobolectricTestRunner.class)
public class SdCardSettingScreenTest {
	final LiveViewHost host = new LiveViewHost();
	CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = host.start().camera;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** live view, its playback page once the card is read, then the playback page's settings entry */
	ListView openSettings() throws Exception {
		PlaybackMainFragment f = host.openPlayback();
		await(() -> f.listView.getAdapter() != null && f.listView.getAdapter().getCount() == 1 && f.sdCardStatus.fullStatus == 1);
		f.getView().findViewById(R.id.camera_playback_settings).performClick();
		idle();
		Fragment page = host.activity.getFragmentManager().findFragmentByTag("PlaybackSetting");
		return (ListView) page.getView().findViewById(com.drarano.framework.resources.ResourceIds.ViewIds.myListView);
	}

	void tapRow(ListView list, int row) {
		list.getAdapter().getView(row, null, list).performClick();
		idle();
	}

	@Test
	public void stopWhenFullIsSetOnTheCamera() throws Exception {
		ListView rows = openSettings();
		tapRow(rows, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.playback_stop_recording_check).performClick();
		await(() -> "0".equals(camera.settings.get("/cgi/admin/recorder.cgi").get("recycle")));
	}

	@Test
	public void formatEmptiesTheCard() throws Exception {
		ListView rows = openSettings();
		tapRow(rows, 2);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(CustomDialog.ID_FIRST).performClick();
		await(() -> camera.sdFiles.isEmpty());
		assertEquals("15728640", camera.settings.get("/config/sdcard.cgi").get("free"));
	}
}
