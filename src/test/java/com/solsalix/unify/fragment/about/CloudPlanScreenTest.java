package com.solsalix.unify.fragment.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.view.AccountScreenHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud storage: buying a plan against the unpaid store, and a plan's devices. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlanScreenTest {
	AccountScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new AccountScreenHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void buyingAPlanIsNotCompletedByTheUnpaidStore() throws Exception {
		CloudStoragePlanFragment plans = host.menu(R.id.layoutCloudStorage, "CloudStorage");
		ListView list = (ListView) plans.getView().findViewById(R.id.lvSubscribe);
		AccountScreenHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		AccountScreenHost.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag("CloudStorageSubscribe") != null);
		AccountScreenHost.idle();
		SubscriptionFragment buy = (SubscriptionFragment) host.activity.getFragmentManager().findFragmentByTag("CloudStorageSubscribe");
		buy.getView().findViewById(R.id.btnBottom).performClick();
		assertTrue(buy.dialog.isShowing());
		buy.dialog.findViewById(R.id.buttonLeft).performClick();
		Thread.sleep(200);
		AccountScreenHost.idle();
		assertFalse(buy.subscribeDone);
		assertFalse(buy.dialog.isShowing());
		assertNull(buy.billingHelper.purchaseListener);
		assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
		assertEquals(0, host.acct.subscriptions.length());
	}

	@Test
	public void devicesAreAssignedToThePlan() throws Exception {
		host.acct.subscriptions.put(new JSONObject().put("label", "plan-7").put("detail", "cnvr-event-monthly-14-days-0-mins-10-gb-5-cams")
				.put("priority", 1).put("startTime", 1900000000L).put("tags", new JSONArray()).put("usedSize", 2621440L)
				.put("profile", new JSONObject().put("level", 10).put("priority", 5).put("type", 14)));
		// The system's network broadcast: MainActivity opens its device session to the site.
		host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		SubscriptionCurrentPlanFragment plan = host.menu(R.id.layoutCloudStorage, "SubscriptionCurrentPlan");
		AccountScreenHost.waitFor(() -> plan.getView().findViewById(R.id.tvTotalSize) != null
				&& "10 GB".equals(((android.widget.TextView) plan.getView().findViewById(R.id.tvTotalSize)).getText().toString()));
		assertEquals("25%", ((android.widget.TextView) plan.getView().findViewById(R.id.tvUsed)).getText().toString());
		plan.getView().findViewById(R.id.imgSetting).performClick();
		AccountScreenHost.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag("ActivateDeviceFragment") != null);
		AccountScreenHost.idle();
		ActivateDeviceFragment assign = (ActivateDeviceFragment) host.activity.getFragmentManager().findFragmentByTag("ActivateDeviceFragment");
		ListView devices = assign.deviceListView;
		assertEquals(1, devices.getAdapter().getCount());
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.activate_device_add_time_item_layout).performClick();
		assign.getView().findViewById(R.id.btnOK).performClick();
		AccountScreenHost.waitFor(() -> host.acct.subscriptions.optJSONObject(0).optJSONArray("devices") != null);
		assertEquals("1001", host.acct.subscriptions.getJSONObject(0).getJSONArray("devices").getString(0));
	}
}
