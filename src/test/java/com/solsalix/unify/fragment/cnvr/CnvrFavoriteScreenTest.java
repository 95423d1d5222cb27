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

	@Test
	public void favouritesAreListedAcrossPages() throws Exception {
		for (int i = 1; i <= 21; i++)
			host.cloud.addFavorite(host.acct, "1001", "sub", 1000L + i);
		SyncRequest camera = new SyncRequest();
		camera.userId = "1001";
		camera.userName = "DCS-5020L";
		// Opened from the service page's bar, as the user does
		ServiceFragment days = host.open(new ServiceFragment(), "ServiceFragment");
		PolicyScreenHost.settle();
		host.activity.store.put("DeviceInfoFragment", new ArrayList<SyncRequest>(Arrays.asList(camera)));
		days.getTitleContainer().findViewById(com.drarano.omna.R.id.barLeftButton).performClick();
		PolicyScreenHost.idle();
		CnvrEventFavoriteFragment page = (CnvrEventFavoriteFragment) host.activity.getFragmentManager().findFragmentByTag("CnvrEventFavorite");
		PolicyScreenHost.waitFor("listed", () -> page.eventAdapter != null && page.eventGroups.size() == 21);
		assertEquals(21, page.eventListView.getAdapter().getCount() - page.eventListView.getHeaderViewsCount());
	}
}
