package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drarano.framework.scene.model.ScheduleEntry;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;
import com.solsalix.unify.fragment.recording.Clip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clip player (CnvrPlayClipFragment) against the cloud stand-in's recordings and favourites. */
@RunWith(RobolectricTestRunner.class)
public class CnvrPlayClipScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		host.cloud.addClip(host.acct, "1001", 5000L, "first".getBytes(), "second".getBytes());
	}

	@After
	public void tearDown() {
		host.stop();
	}

	CnvrPlayClipFragment play(boolean favourite, Integer lid) throws Exception {
		host.start();
		ScheduleEntry clip = new ScheduleEntry();
		clip.alias = "1001";
		clip.did = "sub";
		clip.timestamp = 5000L;
		clip.lid = lid;
		MpnrspManager.getInstance().put("id_action_data", clip);
		CnvrPlayClipFragment page = new CnvrPlayClipFragment();
		Bundle args = new Bundle();
		args.putBoolean("Favorite", favourite);
		page.setArguments(args);
		host.open(page, "CnvrPlayClip");
		PolicyScreenHost.waitFor("playlist", () -> page.playbackUrl != null);
		return page;
	}

	@Test
	public void clipIsInitiatedAndItsSegmentsDownloadedAndJoined() throws Exception {
		CnvrPlayClipFragment page = play(false, null);
		assertTrue(page.playbackUrl, page.playbackUrl.startsWith(host.cloud.url() + "/nvr/"));
		page.downloadButton.performClick();
		// the downloaded segments joined (ts2mp4) into the clip's mp4, in playlist order
		java.io.File mp4 = Clip.getMp4File("1001", 5000L);
		PolicyScreenHost.waitFor("joined", () -> mp4.length() == "firstsecond".length());
		assertEquals("firstsecond", new String(java.nio.file.Files.readAllBytes(mp4.toPath())));
	}

	@Test
	public void favouriteIsAddedAndRemovedFromThePlayer() throws Exception {
		CnvrPlayClipFragment page = play(false, null);
		page.favoriteButton.performClick();
		PolicyScreenHost.waitFor("added", () -> host.acct.favorites.length() == 1 && page.favorite);
		// Opened again from the favourites page, which hands on the favourite's id
		CnvrPlayClipFragment again = play(true, host.acct.favorites.getJSONObject(0).getJSONArray("tags").getJSONObject(0).getInt("lid"));
		again.favoriteButton.performClick();
		PolicyScreenHost.waitFor("removed", () -> host.acct.favorites.length() == 0 && !again.favorite);
	}
}
