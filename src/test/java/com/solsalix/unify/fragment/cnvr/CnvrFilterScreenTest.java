package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;

import com.drarano.framework.scene.model.Recording;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The service page's filter button: CnvrFilterFragment over the fetched events, its result in EventListFragment. */
@RunWith(RobolectricTestRunner.class)
public class CnvrFilterScreenTest {
	PolicyScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	static SyncRequest camera(String id) {
		SyncRequest camera = new SyncRequest();
		camera.userId = id;
		camera.userName = "DCS-5020L";
		camera.nickname = "cam " + id;
		return camera;
	}

	@Test
	public void aChosenDeviceLeavesOnlyItsEvents() throws Exception {
		long now = System.currentTimeMillis();
		host.cloud.addClip(host.acct, "1001", now - 3000L, new byte[1]);
		host.cloud.addClip(host.acct, "2002", now - 2000L, new byte[1]);
		host.cloud.addClip(host.acct, "1001", now - 1000L, new byte[1]);
		ServiceFragment days = host.open(new ServiceFragment(), "ServiceFragment");
		PolicyScreenHost.waitFor("days listed", () -> days.dayList.getAdapter() != null && days.dayList.getAdapter().getCount() == 1);
		// The account's cameras, as the home leaves them
		host.activity.store.put("DeviceInfoFragment", new ArrayList<SyncRequest>(Arrays.asList(camera("1001"), camera("2002"))));
		days.getTitleContainer().findViewById(R.id.barRightButton).performClick();
		PolicyScreenHost.idle();
		CnvrFilterFragment filter = (CnvrFilterFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRFilter");
		filter.layoutDevice.performClick();
		PolicyScreenHost.idle();
		assertEquals(2, filter.listView.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			android.view.View row = filter.listView.getAdapter().getView(i, null, filter.listView);
			if ("cam 2002".equals(((android.widget.TextView) row.findViewById(R.id.policy_filter_item_name)).getText().toString()))
				row.performClick();
		}
		assertEquals("1", filter.deviceNumText.getText().toString());
		Thread.sleep(600); // the tabs and buttons take one click in 500 ms (wall clock)
		filter.okButton.performClick();
		PolicyScreenHost.idle();
		EventListFragment result = (EventListFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRFilterResult");
		android.widget.Adapter rows = result.adapter;
		assertEquals(1, rows.getCount());
		assertEquals("2002", ((Recording) rows.getItem(0)).id);
	}
}
