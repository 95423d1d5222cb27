/*
 * Shows four menu screens in a pager that wraps around. It gives the adapter two rounds of pages,
 * plus a copy of the last page before them and of the first page after them. The adapter builds
 * each page's fragment lazily in getItem, caches it by position in fragments, and makes itself
 * that fragment's callback, so page results reach this fragment's callback. A page-change listener
 * must be stored in pageListener before onCreateView runs, because it is passed to the pager only
 * there.
 */
package com.solsalix.unify.fragment.menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.OfflineFragment;
import com.solsalix.unify.fragment.cnvr.ServiceFragment;
import com.solsalix.unify.fragment.oneclick.OneClickFragment;
import com.solsalix.unify.fragment.playback.ControlFragment;
import com.solsalix.unify.fragment.policy.SettingFragment;

import ui.custom.view.viewpager.loop.LoopViewPager;

public final class LoopViewPagerFragment extends OfflineFragment {
	private LoopPagerAdapter adapter;
	/**
	 * Holds one cached page fragment per pager position. Its length is the adapter's count, so the
	 * array must exist before setAdapter.
	 */
	private Fragment[] fragments;
	private String tag = "ViewPagerLoopFragment";
	
	private View rootView;
	public LoopViewPager pager;

	/**
	 * Lists the possible page counts. getItem can map the end slot at position 0 only when the
	 * count is 3 or 4.
	 */
	public static final class PageMode {
		public static final int FIRST = 1;
		public static final int SECOND = 2;
		public static final int THIRD = 3;
		public static final int FOURTH = 4;
		
		private static final int[] VALUES = {FIRST, SECOND, THIRD, FOURTH};

		protected PageMode() {
		}
	}
	
	/**
	 * With four pages there are 4 * 2 + 2 = 10 positions, numbered 0 to 9.
	 */
	private int pageCount = PageMode.FOURTH;
	
	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}
	@Override
	public void goBack() {
		
	}
	@Override
	protected void onBottomLeftClick() {
		
	}
	@Override
	protected void onBottomRightClick() {
		
	}
	@Override
	protected void onLeftClick() {
		
	}
	@Override
	protected void onRightClick() {
		
	}
	@Override
	protected void onOkClick() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		try {
			//two rounds of the pages plus one extra page on each end
			this.fragments = new Fragment[pageCount * 2 + 2];
			// Uses the activity's fragment manager. Any exception in this block is only printed,
			// which can leave pager or adapter unset while the root view is still returned.
			this.adapter = new LoopPagerAdapter(getActivity().getFragmentManager());
			this.pager = (LoopViewPager) rootView.findViewById(R.id.loop_pager);
			this.pager.setAdapter(this.adapter);
			if (this.pageListener != null) {
				this.pager.setMyPageListener(pageListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_viewpager_loop;
	}
	
	@Override
	public void handleBackPressed() {
	}
	
	public ViewPager.OnPageChangeListener pageListener = null;
	
	private final class LoopPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter implements BaseFragment.FragmentCallback {
		
		public LoopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			Fragment fragment = fragments[index];
			// j is index - 1, and % getCount() leaves it unchanged, so slots 1 to 8 hold two rounds.
			// Java's % keeps the sign, so index 0 gives j = -1, which the j == -1 checks match as
			// the last page. Index 9 gives j = 8, which is the first page.
			int j = (index - 1) % getCount();
			// Trace with four pages: position 1 gives j = 0 and ControlFragment, and position 4
			// gives j = 3 and OneClickFragment. Position 0 gives j = -1, whose remainder -1
			// matches none of 0 to 3, so only the j == -1 test in the fourth branch picks
			// OneClickFragment.
			if (j % pageCount == 0) {
				//first page
				if (fragment == null) {
					fragment = new ControlFragment();
					// Because fragments are cached by position, a later getItem for the same
					// position returns this same instance, even after destroyItem.
					fragments[index] = fragment;
					((BaseFragment) fragment).callback = LoopPagerAdapter.this;
				}
			} else if (j % pageCount == 1) {
				//second page
				if (fragment == null) {
					fragment = new ServiceFragment();
					fragments[index] = fragment;
					((BaseFragment) fragment).callback = LoopPagerAdapter.this;
				}
			} else if ((j % pageCount == 2) || (pageCount == 3 && j == -1)) {
				//third page
				if (fragment == null) {
					fragment = new SettingFragment();
					fragments[index] = fragment;
					((BaseFragment) fragment).callback = LoopPagerAdapter.this;
				}
			} else if ((j % pageCount == 3) || (pageCount == 4 && j == -1)) {
				//fourth page
				if (fragment == null) {
					fragment = new OneClickFragment();
					fragments[index] = fragment;
					((BaseFragment) fragment).callback = LoopPagerAdapter.this;
				}
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
        
        @Override
		public void onResult(Fragment fragment, Object result) {
			// Forwards each page's result unchanged; with no callback set, the result is dropped.
			if (callback != null) {
				callback.onResult(fragment, result);
			}
		}

		
	}
}
