package com.solsalix.unify.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.adapter.ShortcutAdapter;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.menu.LoopViewPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen MainActivity shows, tagged "MainHome": a two-page vertical pager (page 0 the
 * home page with time, shortcuts and the slide-up bar, page 1 the looping pager of control,
 * setting, one-click and service) under the side menu drawer.
 */
public class MainHomeFragment extends BaseFragment implements BaseFragment.FragmentCallback, SlideUpFragment.SlideUpListener, MainActivity.Refreshable {

	public ViewPager verticalPager;
	public View blurringView;
	public View noConnectionLayout;
	public View shortcutLayout;
	public View timeLayout;
	public CamLiveViewFragment.ViewUpdater pendingListener;
	public ActivityHost store;
	DrawerLayout drawer;
	LoopViewPagerFragment loopFragment;
	RecyclerView shortcutList;
	private View[] pages;
	/** The loop pager's position of each page mode's page (control, setting, one-click, service); its pages run control, service, setting, one-click from 1. */
	private static final int[] PAGE_POSITIONS = { 0, 1, 3, 4, 2 };

	/**
	 * Slides the vertical pager to the page list.
	 */
	public static final class SlideUpClickListener implements View.OnClickListener {
		final MainHomeFragment fragment;

		public SlideUpClickListener(MainHomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.onSlideUp();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_home;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		store = getStore();
		drawer = (DrawerLayout) view.findViewById(R.id.main_drawer);
		blurringView = view.findViewById(R.id.main_blurring_view);
		verticalPager = (ViewPager) view.findViewById(R.id.main_vertical_pager);

		View home = inflater.inflate(R.layout.main_home_page, verticalPager, false);
		timeLayout = home.findViewById(R.id.main_time_layout);
		shortcutLayout = home.findViewById(R.id.main_shortcut_layout);
		noConnectionLayout = home.findViewById(R.id.main_no_connection_layout);
		noConnectionLayout.setOnClickListener(new SlideUpClickListener(this));
		shortcutList = new RecyclerView(getActivity());
		shortcutList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		((ViewGroup) shortcutLayout).addView(shortcutList);
		pages = new View[] { home, inflater.inflate(R.layout.main_home_loop_page, verticalPager, false) };
		// The pages are the pager's children from the start, so the child fragments' containers exist
		// whenever this view is created, also when Back brings the main screen back.
		for (View page : pages) {
			verticalPager.addView(page);
		}

		verticalPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				return v == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (pages[position].getParent() == null) {
					container.addView(pages[position]);
				}
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// The child fragments are added once; when the view is created again the child manager puts them back into their containers,
		// and when the screen is recreated the restored ones report to this fragment again.
		if (getChildFragmentManager().findFragmentByTag("MainSlideUp") == null) {
			SlideUpFragment slideUp = new SlideUpFragment();
			slideUp.listener = this;
			loopFragment = new LoopViewPagerFragment();
			loopFragment.callback = this;
			getChildFragmentManager().beginTransaction()
					.add(R.id.main_slide_up_container, slideUp, "MainSlideUp")
					.add(R.id.main_loop_container, loopFragment, "ViewPagerLoop")
					.commit();
		} else {
			((SlideUpFragment) getChildFragmentManager().findFragmentByTag("MainSlideUp")).listener = this;
			loopFragment = (LoopViewPagerFragment) getChildFragmentManager().findFragmentByTag("ViewPagerLoop");
			loopFragment.callback = this;
		}
		((MainActivity) getActivity()).addRefreshable(this);
		refresh();
		return view;
	}

	/**
	 * The home page's shortcut tiles: one for each of the account's devices (ShortcutAdapter reads
	 * its model from macAddress, its label from deviceId, an empty name as the add tile and its cloud entry from extras), then the
	 * add-device tile, whose name is "". MainActivity.refreshDevices calls it when the lists change.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void refresh() {
		List<DeviceInfo> shortcuts = new ArrayList<DeviceInfo>();
		List<SyncRequest> devices = (List<SyncRequest>) store.get("DeviceInfoFragment");
		if (devices != null) {
			for (SyncRequest device : devices) {
				DeviceInfo tile = new DeviceInfo();
				tile.name = device.userId;
				tile.deviceId = device.nickname;
				tile.macAddress = device.userName;
				tile.online = device.enabled;
				tile.extras.put(DeviceInfo.deviceInfoKey, device);
				shortcuts.add(tile);
			}
		}
		DeviceInfo addTile = new DeviceInfo();
		addTile.name = "";
		shortcuts.add(addTile);
		int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) * 2;
		if (shortcutList.getAdapter() == null) {
			shortcutList.setAdapter(new ShortcutAdapter(getActivity(), shortcuts, size, size));
		} else {
			((ShortcutAdapter) shortcutList.getAdapter()).shortcuts = shortcuts;
			shortcutList.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		((MainActivity) getActivity()).removeRefreshable(this);
		super.onDestroyView();
	}

	@Override
	public void onSlideUp() {
		verticalPager.setCurrentItem(1, true);
	}

	/**
	 * Shows page mode (LoopViewPagerFragment.PageMode.FIRST .. FOURTH: control, setting, one-click, service) of the page list.
	 */
	public void setPageMode(int mode) {
		closeDrawer();
		verticalPager.setCurrentItem(1, false);
		if (loopFragment != null && loopFragment.pager != null) {
			loopFragment.pager.setCurrentItem(PAGE_POSITIONS[mode], false);
		}
	}

	/**
	 * enabled shows the blurring layer over the pages; a page index of 0 or more also moves to it.
	 */
	public void updateGuide(boolean enabled, int page) {
		blurringView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if (page >= 0) {
			verticalPager.setCurrentItem(page, false);
		}
	}

	public void closeDrawer() {
		if (drawer != null) {
			drawer.closeDrawers();
		}
	}

	@Override
	public void onResult(Fragment fragment, Object result) {
		// A page's menu button opens the side menu.
		if ("opendrawer".equals(result)) {
			drawer.openDrawer(GravityCompat.START);
		}
		// A child screen opened from the live view hands back its changed setting.
		if (pendingListener != null && result instanceof Integer) {
			pendingListener.onSettingChanged(((Integer) result).intValue());
		}
	}

	@Override
	protected void onRightClick() {
	}

	@Override
	protected void onLeftClick() {
	}

	@Override
	protected ActionBarConfig getActionBarConfig() {
		return null;
	}
}
