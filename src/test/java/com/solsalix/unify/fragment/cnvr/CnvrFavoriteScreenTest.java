package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;

import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import com.drarano.framework.scene.model.SyncRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The favourite clips page (CnvrEventFavoriteFragment), opened from the service page, against the cloud stand-in's favourites. */
@RunWith(RobolectricTestRunner.class)
public class CnvrFavoriteScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Opens the favourites page from the service page's bar, as the user does, and waits for its list. */
	CnvrEventFavoriteFragment open(int rows) throws Exception {
		SyncRequest camera = new SyncRequest();
		camera.userId = "1001";
		camera.userName = "DCS-5020L";
		ServiceFragment days = host.open(new ServiceFragment(), "ServiceFragment");
		PolicyScreenHost.settle();
		host.activity.store.put("DeviceInfoFragment", new ArrayList<SyncRequest>(Arrays.asList(camera)));
		days.getTitleContainer().findViewById(com.drarano.omna.R.id.barLeftButton).performClick();
		PolicyScreenHost.idle();
		CnvrEventFavoriteFragment page = (CnvrEventFavoriteFragment) host.activity.getFragmentManager().findFragmentByTag("CnvrEventFavorite");
		PolicyScreenHost.waitFor("listed", () -> page.eventAdapter != null && page.eventGroups.size() == rows);
		return page;
	}

	@Test
	public void favouritesAreListedAcrossPages() throws Exception {
		for (int i = 1; i <= 21; i++)
			host.cloud.addFavorite(host.acct, "1001", "sub", 1000L + i);
		CnvrEventFavoriteFragment page = open(21);
		assertEquals(21, page.eventListView.getAdapter().getCount() - page.eventListView.getHeaderViewsCount());
	}

	@Test
	public void favouriteRemovedInItsPlayerLeavesTheReloadedList() throws Exception {
		host.cloud.addClip(host.acct, "1001", 5000L, "first".getBytes());
		host.cloud.addFavorite(host.acct, "1001", "sub", 5000L);
		CnvrEventFavoriteFragment page = open(1);
		PolicyScreenHost.settle();
		// the row's preview opens the player, which un-favourites the clip
		page.eventListView.getChildAt(page.eventListView.getHeaderViewsCount()).findViewById(com.drarano.omna.R.id.preview).performClick();
		PolicyScreenHost.idle();
		CnvrPlayClipFragment player = (CnvrPlayClipFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRPlayClipFragment");
		PolicyScreenHost.waitFor("playlist", () -> player.playbackUrl != null);
		player.favoriteButton.performClick();
		PolicyScreenHost.waitFor("removed", () -> host.acct.favorites.length() == 0 && !player.favorite);
		Object shown = page.eventAdapter;
		host.activity.onBackPressed();
		// back on the favourites page, the list is fetched again, without the clip
		PolicyScreenHost.waitFor("reloaded", () -> page.eventAdapter != shown && page.eventGroups.isEmpty());
		assertEquals(0, page.eventListView.getAdapter().getCount() - page.eventListView.getHeaderViewsCount());
	}
}
