package com.solsalix.unify.fragment.cnvr;

import static org.junit.Assert.assertEquals;

import com.solsalix.unify.fragment.policy.PolicyScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The pager's service page (days with cloud events) and a day's events (CnvrEventFragment) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CnvrEventScreenTest {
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
	public void aDaysEventsAreListedByDateAndPage() throws Exception {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		long midnight = today.getTimeInMillis();
		host.cloud.addClip(host.acct, "1001", midnight - 3600_000L, new byte[1]);
		for (int i = 1; i <= 21; i++)
			host.cloud.addClip(host.acct, "1001", midnight + i * 1000L, new byte[1]);
		ServiceFragment days = host.open(new ServiceFragment(), "ServiceFragment");
		PolicyScreenHost.waitFor("days listed", () -> days.dayList.getAdapter() != null && days.dayList.getAdapter().getCount() == 2);
		days.dayList.performItemClick(null, 0, 0);
		PolicyScreenHost.idle();
		CnvrEventFragment day = (CnvrEventFragment) host.activity.getFragmentManager().findFragmentByTag("CnvrEventFragment");
		PolicyScreenHost.waitFor("both pages of the day", () -> day.eventPages.size() == 21 && day.pageIndex == 1);
		assertEquals(String.valueOf(android.text.format.DateFormat.format("yyyy/MM/dd", midnight)), day.dateText.getText().toString());
	}
}
