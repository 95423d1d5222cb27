package com.solsalix.unify.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.view.View;

import com.drarano.framework.resources.ResourceIds;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.cnvr.ServiceFragment;
import com.solsalix.unify.fragment.oneclick.OneClickFragment;
import com.solsalix.unify.fragment.playback.ControlFragment;
import com.solsalix.unify.fragment.policy.SettingFragment;
import com.solsalix.unify.fragment.view.AccountScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's home page, page list and side menu, in MainActivity against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeScreenTest {
	AccountScreenHost host;
	MainHomeFragment home;

	@Before
	public void setUp() throws Exception {
		host = new AccountScreenHost();
		home = (MainHomeFragment) host.activity.getFragmentManager().findFragmentById(ResourceIds.ViewIds.container);
		AccountScreenHost.waitFor(() -> home.loopFragment != null && home.loopFragment.pager != null);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	Class<?> currentPage() {
		return ((FragmentStatePagerAdapter) home.loopFragment.pager.getAdapter()).getItem(home.loopFragment.pager.getCurrentItem()).getClass();
	}

	/** Draws the screen once, as a frame does: the drawer's slide moves on when it is drawn. */
	boolean drawn() {
		View root = host.activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	/** The home page's bar slides up to the page list, which starts on the control page. */
	@Test
	public void slideUpBarShowsControlPage() throws Exception {
		assertEquals(0, home.verticalPager.getCurrentItem());
		home.noConnectionLayout.performClick();
		AccountScreenHost.idle();
		assertEquals(1, home.verticalPager.getCurrentItem());
		assertEquals(ControlFragment.class, currentPage());
	}

	/** Each page's menu button opens the side menu; each page entry closes it and shows its page. */
	@Test
	public void sideMenuOpensAndItsEntriesShowTheirPages() throws Exception {
		int[] entries = { R.id.layoutSetting, R.id.layoutOneClick, R.id.layoutControl, R.id.layoutService };
		Class<?>[] pages = { SettingFragment.class, OneClickFragment.class, ControlFragment.class, ServiceFragment.class };
		home.noConnectionLayout.performClick();
		AccountScreenHost.idle();
		for (int i = 0; i < entries.length; i++) {
			FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) home.loopFragment.pager.getAdapter();
			adapter.getItem(home.loopFragment.pager.getCurrentItem()).getView().findViewById(R.id.btnMenu).performClick();
			AccountScreenHost.waitFor(() -> drawn() && home.drawer.isDrawerOpen(GravityCompat.START));
			host.activity.findViewById(entries[i]).performClick();
			AccountScreenHost.waitFor(() -> drawn() && !home.drawer.isDrawerVisible(GravityCompat.START));
			assertEquals(pages[i], currentPage());
		}
		// The service page, shown last, has its menu button too.
		((FragmentStatePagerAdapter) home.loopFragment.pager.getAdapter()).getItem(home.loopFragment.pager.getCurrentItem()).getView().findViewById(R.id.btnMenu).performClick();
		AccountScreenHost.waitFor(() -> drawn() && home.drawer.isDrawerOpen(GravityCompat.START));
	}

	/** After the main screen is made again, as on a rotation, its slide-up image still slides up to the page list and a page's menu button opens the side menu. */
	@Test
	public void slideUpAndMenuWorkAfterScreenIsRecreated() throws Exception {
		host.activity.recreate();
		AccountScreenHost.idle();
		home = (MainHomeFragment) MainActivity.current.getFragmentManager().findFragmentById(ResourceIds.ViewIds.container);
		home.getChildFragmentManager().findFragmentByTag("MainSlideUp").getView().findViewById(R.id.imgSlideUp).performClick();
		AccountScreenHost.idle();
		assertEquals(1, home.verticalPager.getCurrentItem());
		((FragmentStatePagerAdapter) home.loopFragment.pager.getAdapter()).getItem(home.loopFragment.pager.getCurrentItem()).getView().findViewById(R.id.btnMenu).performClick();
		// the new screen's window is drawn, as drawn() does for the first one
		View root = MainActivity.current.getWindow().getDecorView();
		AccountScreenHost.waitFor(() -> { root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888))); return home.drawer.isDrawerOpen(GravityCompat.START); });
	}
}
