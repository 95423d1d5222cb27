package com.solsalix.unify.fragment.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.drarano.framework.resources.ResourceIds;
import com.drarano.framework.ui.ActivityHost;
import com.solsalix.unify.fragment.MainHomeFragment;
import com.solsalix.unify.activity.LoginActivity;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.service.GcmRegistrar;

import org.json.JSONObject;

import com.drarano.omna.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side menu's account entries in MainActivity, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuScreenTest {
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
	public void aboutShowsVersionAndOpensTerms() throws Exception {
		Fragment about = host.menu(R.id.layoutAbout, "AboutFragment");
		assertEquals(host.activity.getString(R.string.about_version) + " 1.0 (" + host.activity.getString(R.string.build_version) + ")",
				((TextView) about.getView().findViewById(R.id.txtBuild)).getText().toString());
		about.getView().findViewById(R.id.txtTermofUse).performClick();
		AccountScreenHost.idle();
		WebView web = (WebView) host.activity.getFragmentManager().findFragmentByTag("MainTermsOfUse").getView().findViewById(R.id.webContent);
		assertEquals("http://docs.example/legal/webview_terms_of_use.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Releases a touch on the list row's button, as the adapter's touch listener expects. */
	static void tap(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static View row(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** The side menu's Access list, shown with one tablet waiting for approval. */
	private ExpandableListView accessList() throws Exception {
		host.acct.accessEnabled = true;
		host.acct.clients.put("tablet-2", 0);
		Fragment access = host.menu(R.id.layoutAccessList, "AccessListFragment");
		ExpandableListView list = (ExpandableListView) access.getView().findViewById(R.id.accessList_expandListV);
		AccountScreenHost.waitFor(() -> list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void accessListApprovesAndRevokesAClient() throws Exception {
		ExpandableListView list = accessList();
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		tap(row(list, 0, 0).findViewById(R.id.accessList_approve_Btn));
		AccountScreenHost.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 2);
		assertEquals(Integer.valueOf(1), host.acct.clients.get("tablet-2"));
		tap(row(list, 1, 1).findViewById(R.id.accessList_delete_Btn));
		AccountScreenHost.waitFor(() -> !host.acct.clients.containsKey("tablet-2"));
	}

	@Test
	public void accessListButtonDraggedOffBeforeReleaseDoesNothing() throws Exception {
		ExpandableListView list = accessList();
		View approve = row(list, 0, 0).findViewById(R.id.accessList_approve_Btn);
		long now = SystemClock.uptimeMillis();
		approve.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		approve.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, -300, 1, 0));
		approve.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, -300, 1, 0));
		Thread.sleep(1000);
		AccountScreenHost.idle();
		assertEquals(Integer.valueOf(0), host.acct.clients.get("tablet-2"));
	}

	@Test
	public void notificationSwitchEnablesAndDisablesPush() throws Exception {
		String token = host.token;
		Fragment notify = host.menu(R.id.layoutNotification, "NotificationFragment");
		Switch push = (Switch) notify.getView().findViewById(R.id.account_notify_switch);
		assertTrue(push.isChecked());
		push.setChecked(false);
		assertEquals(Boolean.FALSE, ActivityHost.getPreference(host.activity, "PushNotification"));
		AccountScreenHost.waitFor(() -> !GcmRegistrar.getToken().isEmpty() && !token.equals(GcmRegistrar.getToken()));
		Thread.sleep(50);
		AccountScreenHost.idle();
		push.setChecked(true);
		AccountScreenHost.waitFor(() -> Boolean.TRUE.equals(ActivityHost.getPreference(host.activity, "PushNotification")));
		JSONObject last = host.acct.pushEntries.getJSONObject(host.acct.pushEntries.length() - 1);
		assertEquals(GcmRegistrar.getToken(), last.getString("deviceId"));
		assertNotEquals(token, last.getString("deviceId"));
		assertEquals("1001", last.getString("id"));
	}

	@Test
	public void logoutRemovesThisPhonesPushTokenOnly() throws Exception {
		assertEquals(host.token, host.acct.pushEntries.getJSONObject(0).getString("deviceId"));
		host.acct.pushEntries.put(new JSONObject().put("id", "1001").put("deviceId", "other-phone").put("state", 1).put("platform", "android"));
		GcmListener.setLastLoginId(host.activity, host.acct.email);
		GcmListener.putDeviceMapping(host.activity, "1001", "1001");
		host.activity.findViewById(R.id.layoutLogout).performClick();
		AccountScreenHost.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(host.activity).peekNextStartedActivity().getComponent().getClassName());
		assertEquals(1, host.acct.pushEntries.length());
		assertEquals("other-phone", host.acct.pushEntries.getJSONObject(0).getString("deviceId"));
		assertTrue(GcmListener.getDeviceDids(host.activity).isEmpty());
	}

	/** Unpaid: no plan is owned, the cloud's plans are listed, and a plan opens its subscribe screen without a purchase. */
	@Test
	public void cloudStorageListsPlansWithNoPlanOwned() throws Exception {
		Fragment plans = host.menu(R.id.layoutCloudStorage, "CloudStorage");
		ListView list = (ListView) plans.getView().findViewById(R.id.lvSubscribe);
		AccountScreenHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, plans.getView().findViewById(R.id.layoutNoPlan).getVisibility());
		list.performItemClick(null, 0, 0);
		AccountScreenHost.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag("CloudStorageSubscribe") != null);
		assertEquals(0, host.acct.subscriptions.length());
	}

	/** Each side-menu screen (and the wizard's QR page, under its model list) opens from the side menu after its Service page, and Back returns to a main screen whose slide-up bar and pages work, twice in a row. */
	@Test
	public void backFromEachMenuScreenReturnsToAWorkingMainScreen() throws Exception {
		int[] entries = { R.id.layoutAddDevice, R.id.layoutAccessList, R.id.layoutCloudStorage, R.id.layoutAbout, R.id.layoutFaq, R.id.layoutNotification };
		String[] tags = { "QrcodeReminding", "AccessListFragment", "CloudStorage", "AboutFragment", "MainFAQ", "NotificationFragment" };
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < entries.length; i++) {
				host.activity.findViewById(R.id.layoutService).performClick();
				AccountScreenHost.idle();
				host.menu(entries[i], tags[i]);
				if (i == 0) {
					// the wizard opens its model list over its QR page; Back first returns to that page
					AccountScreenHost.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag("SelectModel") != null);
					host.activity.onBackPressed();
					AccountScreenHost.idle();
					assertEquals(null, host.activity.getFragmentManager().findFragmentByTag("SelectModel"));
					assertTrue(host.activity.getFragmentManager().findFragmentByTag(tags[i]).getView().findViewById(R.id.btnNo).isShown());
				}
				host.activity.onBackPressed();
				AccountScreenHost.idle();
				assertEquals(null, host.activity.getFragmentManager().findFragmentByTag(tags[i]));
				MainHomeFragment home = (MainHomeFragment) host.activity.getFragmentManager().findFragmentById(ResourceIds.ViewIds.container);
				ViewPager pages = (ViewPager) home.getView().findViewById(R.id.main_vertical_pager);
				home.getView().findViewById(R.id.imgSlideUp).performClick();
				AccountScreenHost.idle();
				assertEquals(1, pages.getCurrentItem());
				assertTrue(home.getView().findViewById(R.id.loop_pager).isShown());
				pages.setCurrentItem(0, false);
			}
		}
	}

	@Test
	public void faqOpensItsPage() throws Exception {
		Fragment faq = host.menu(R.id.layoutFaq, "MainFAQ");
		WebView web = (WebView) faq.getView().findViewById(R.id.webContent);
		assertEquals("http://www.company.example/app#FAQ", shadowOf(web).getLastLoadedUrl());
	}
}
