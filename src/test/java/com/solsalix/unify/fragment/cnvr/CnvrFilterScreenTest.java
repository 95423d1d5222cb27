package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.drarano.framework.scene.model.Recording;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

/** The service page's filter button: CnvrFilterFragment's four pages over the fetched events, the result in EventListFragment. */
@RunWith(RobolectricTestRunner.class)
public class CnvrFilterScreenTest {
	PolicyScreenHost host;
	long now = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The account's cameras, each in its room (the record's settings). */
	void cameras() throws Exception {
		for (String[] c : new String[][] {{"1001", "Hall"}, {"2002", "Kitchen"}})
			host.cloud.addDevice(host.acct, new JSONObject().put("did", c[0]).put("solsalixNo", c[0]).put("model", "DCS-5020L").put("userName", "DCS-5020L")
					.put("mac", "b0c5540a" + c[0]).put("name", c[0]).put("nickname", "cam " + c[0]).put("enabled", true)
					.put("title", new JSONObject().put("room_type", c[1]).toString()));
	}

	/** Opens the filter, turns to a page, ticks the row named name and shows the result: the events left, as "id@timestamp". */
	String filtered(Function<CnvrFilterFragment, View> page, Function<CnvrFilterFragment, TextView> count, String name) throws Exception {
		return shown(ticked(page, count, name));
	}

	/** Opens the filter, turns to a page and ticks the row named name. */
	CnvrFilterFragment ticked(Function<CnvrFilterFragment, View> page, Function<CnvrFilterFragment, TextView> count, String name) throws Exception {
		cameras();
		ServiceFragment days = CnvrEventScreenTest.eventsPage(host);
		PolicyScreenHost.waitFor("events fetched", () -> days.dayList.getAdapter() != null && days.dayList.getAdapter().getCount() > 0);
		// the account's cameras, as the home loads them
		PolicyScreenHost.waitFor("cameras loaded", () -> ((java.util.List<?>) host.activity.store.get("DeviceInfoFragment")).size() == 2);
		days.getTitleContainer().findViewById(R.id.barRightButton).performClick();
		PolicyScreenHost.idle();
		CnvrFilterFragment filter = (CnvrFilterFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRFilter");
		Thread.sleep(600); // the tabs and buttons take one click in 500 ms (wall clock)
		page.apply(filter).performClick();
		PolicyScreenHost.idle();
		for (int i = 0; i < filter.listView.getAdapter().getCount(); i++) {
			View row = filter.listView.getAdapter().getView(i, null, filter.listView);
			if (name.equals(((TextView) row.findViewById(R.id.policy_filter_item_name)).getText().toString()))
				row.performClick();
		}
		assertEquals("1", count.apply(filter).getText().toString());
		return filter;
	}

	/** Presses OK and shows the result: the events left, as "id@timestamp". */
	String shown(CnvrFilterFragment filter) throws Exception {
		Thread.sleep(600);
		filter.okButton.performClick();
		PolicyScreenHost.idle();
		Adapter rows = ((EventListFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRFilterResult")).adapter;
		StringBuilder left = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++)
			left.append(i == 0 ? "" : " ").append(((Recording) rows.getItem(i)).id).append('@').append(((Recording) rows.getItem(i)).timestamp);
		return left.toString();
	}

	@Test
	public void aChosenFeatureLeavesOnlyItsEvents() throws Exception {
		host.cloud.addClip(host.acct, "1001", now - 2000L, new byte[1])
				.put("owner", new JSONObject("{\"X\":{\"status\":{\"uid\":0,\"type\":13,\"idx\":0}},\"op\":\"eq\",\"Y\":{\"value\":1}}"));
		host.cloud.addClip(host.acct, "1001", now - 1000L, new byte[1])
				.put("owner", new JSONObject("{\"X\":{\"status\":{\"uid\":0,\"type\":8,\"idx\":0}},\"op\":\"eq\",\"Y\":{\"value\":1}}"));
		assertEquals("1001@" + (now - 2000L), filtered(f -> f.layoutFeature, f -> f.featureNumText, org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.filter_sort_type_contact_open)));
	}

	@Test
	public void aChosenDayLeavesOnlyItsEvents() throws Exception {
		long yesterday = now - 24 * 3600_000L;
		// today's 21 come first, so yesterday's is on the cloud's second page
		for (int i = 21; i >= 1; i--)
			host.cloud.addClip(host.acct, "1001", now - i * 1000L, new byte[1]);
		host.cloud.addClip(host.acct, "1001", yesterday, new byte[1]);
		String day = String.valueOf(android.text.format.DateFormat.format("yyyyMMdd", yesterday));
		assertEquals("1001@" + yesterday, filtered(f -> f.layoutTime, f -> f.timeNumText, day));
	}

	@Test
	public void aChosenDeviceLeavesOnlyItsEvents() throws Exception {
		host.cloud.addClip(host.acct, "1001", now - 3000L, new byte[1]);
		host.cloud.addClip(host.acct, "2002", now - 2000L, new byte[1]);
		host.cloud.addClip(host.acct, "1001", now - 1000L, new byte[1]);
		assertEquals("2002@" + (now - 2000L), filtered(f -> f.layoutDevice, f -> f.deviceNumText, "cam 2002"));
	}

	@Test
	public void resetUnticksTheChosenRows() throws Exception {
		host.cloud.addClip(host.acct, "1001", now - 2000L, new byte[1]);
		host.cloud.addClip(host.acct, "2002", now - 1000L, new byte[1]);
		CnvrFilterFragment filter = ticked(f -> f.layoutDevice, f -> f.deviceNumText, "cam 2002");
		Thread.sleep(600);
		filter.resetButton.performClick();
		PolicyScreenHost.idle();
		assertEquals(View.GONE, filter.deviceNumLayout.getVisibility());
		assertEquals(2, shown(filter).split(" ").length);
	}

	@Test
	public void theLastResultRowShowsItsDayWhenTheDayChanges() throws Exception {
		host.cloud.addClip(host.acct, "2002", now - 24 * 3600_000L, new byte[1]);
		host.cloud.addClip(host.acct, "2002", now - 1000L, new byte[1]);
		host.cloud.addClip(host.acct, "1001", now - 2000L, new byte[1]);
		assertEquals(2, filtered(f -> f.layoutDevice, f -> f.deviceNumText, "cam 2002").split(" ").length);
		Adapter rows = ((EventListFragment) host.activity.getFragmentManager().findFragmentByTag("CNVRFilterResult")).adapter;
		assertEquals(View.VISIBLE, rows.getView(1, null, null).findViewById(R.id.splitLayout).getVisibility());
	}

	@Test
	public void aChosenRoomLeavesOnlyItsEvents() throws Exception {
		host.cloud.addClip(host.acct, "1001", now - 2000L, new byte[1]);
		host.cloud.addClip(host.acct, "2002", now - 1000L, new byte[1]);
		assertEquals("1001@" + (now - 2000L), filtered(f -> f.layoutLocation, f -> f.locationNumText, "Hall"));
	}
}
