package com.solsalix.unify.fragment.oneclick;

import android.app.Fragment;

import com.drarano.framework.openapi.RouteInfo;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;
import com.solsalix.unify.fragment.policyevent.model.ArmModes;
import com.solsalix.unify.fragment.view.AccountScreenHost;
import com.solsalix.unify.util.OneClickCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The home pager's one-click page (OneClickFragment) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OneClickPageScreenTest {
	AccountScreenHost host;

	@Before
	public void setUp() throws Exception {
		host = new AccountScreenHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	OneClickFragment page() {
		for (Fragment f : host.activity.getFragmentManager().getFragments())
			if (f instanceof OneClickFragment && f.getView() != null)
				return (OneClickFragment) f;
		return null;
	}

	/** Tapping a mode whose one-click setting turns a policy on makes it the account's active policy, in the cloud and on the phone. */
	@Test
	public void tappingAModeActivatesItsPolicy() throws Exception {
		AccountScreenHost.waitFor(() -> host.activity.store.get("AccountData") != null);
		ActionParam night = new ActionParam();
		night.title = "Night";
		night.value = "p2";
		night.type = 1;
		OneClickCache.load(ArmModes.getModeNames(host.activity).get(ArmModes.MODE_AWAY)).updatePolicies(Collections.singletonList(night), null, false);
		AccountScreenHost.waitFor(() -> {
			host.activity.putValue("oneclick", null);
			return page() != null;
		});
		page().getView().findViewById(R.id.oneclick_away_layout).performClick();
		AccountScreenHost.waitFor(() -> "p2".equals(host.acct.activePolicyId)
				&& "p2".equals(((RouteInfo) host.activity.store.get("AccountData")).activePolicyId));
	}
}
