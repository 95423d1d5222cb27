package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsalix.unify.fragment.policy.PolicyScreenHost;
import com.solsalix.unify.fragment.recording.Clip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clip player (CnvrPlayClipFragment) against the cloud stand-in's recordings and favourites, opened from the start through the favourites page. */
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

	/** the clip, a favourite in the cloud, as the favourites page's row opens it */
	CnvrPlayClipFragment play() throws Exception {
		host.cloud.addFavorite(host.acct, "1001", "sub", 5000L);
		CnvrFavoriteScreenTest favourites = new CnvrFavoriteScreenTest();
		favourites.host = host;
		CnvrEventFavoriteFragment list = favourites.open(1);
		PolicyScreenHost.settle();
		list.eventListView.getChildAt(list.eventListView.getHeaderViewsCount()).findViewById(com.drarano.omna.R.id.preview).performClick();
		PolicyScreenHost.idle();
		CnvrPlayClipFragment page = (CnvrPlayClipFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRPlayClipFragment");
		PolicyScreenHost.waitFor("playlist", () -> page.playbackUrl != null);
		return page;
	}

	@Test
	public void clipIsInitiatedAndItsSegmentsDownloadedAndJoined() throws Exception {
		CnvrPlayClipFragment page = play();
		assertTrue(page.playbackUrl, page.playbackUrl.startsWith(host.cloud.url() + "/nvr/"));
		page.downloadButton.performClick();
		// the downloaded segments joined (ts2mp4) into the clip's mp4, in playlist order
		java.io.File mp4 = Clip.getMp4File("1001", 5000L);
		PolicyScreenHost.waitFor("joined", () -> mp4.length() == "firstsecond".length());
		assertEquals("firstsecond", new String(java.nio.file.Files.readAllBytes(mp4.toPath())));
	}

	@Test
	public void favouriteIsRemovedAndAddedAgainFromThePlayer() throws Exception {
		CnvrPlayClipFragment page = play();
		page.favoriteButton.performClick();
		PolicyScreenHost.waitFor("removed", () -> host.acct.favorites.length() == 0 && !page.favorite);
		page.favoriteButton.performClick();
		PolicyScreenHost.waitFor("added", () -> host.acct.favorites.length() == 1 && page.favorite);
	}
}
