package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;

import com.solsalix.unify.fragment.policy.PolicyScreenHost;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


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

	/** The account's camera as the cloud lists it; once the home has loaded it, the side menu's service page and its bar's favourites page, as the user taps them; waits for its list. */
	CnvrEventFavoriteFragment open(int rows) throws Exception {
		host.cloud.addDevice(host.acct, new org.json.JSONObject().put("did", "1001").put("solsalixNo", "1001").put("model", "DCS-5020L").put("userName", "DCS-5020L")
				.put("mac", "b0:c5:54:0a:1b:2c").put("nickname", "Hall camera").put("enabled", true));
		host.start();
		PolicyScreenHost.waitFor("devices loaded", () -> !((java.util.List<?>) host.activity.store.get("DeviceInfoFragment")).isEmpty()
				&& host.activity.findViewById(com.drarano.omna.R.id.loop_pager) != null);
		host.activity.findViewById(com.drarano.omna.R.id.layoutService).performClick();
		PolicyScreenHost.idle();
		android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) host.activity.findViewById(com.drarano.omna.R.id.loop_pager);
		ServiceFragment days = (ServiceFragment) ((android.support.v13.app.FragmentStatePagerAdapter) loop.getAdapter()).getItem(loop.getCurrentItem());
		PolicyScreenHost.settle();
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
