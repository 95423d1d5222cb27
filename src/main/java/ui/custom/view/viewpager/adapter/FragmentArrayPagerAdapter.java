/*
 * Pager adapter backed by a caller's Fragment array, whose length is the page count. An empty slot
 * is filled on first request with a new PageFragment whose arguments hold its position under
 * "POSITION", and it is stored back into that same array.
 */
package ui.custom.view.viewpager.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import ui.custom.view.viewpager.fragment.PageFragment;

public final class FragmentArrayPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;
    private FragmentTransaction transaction = null;
    private FragmentManager fragmentManager;

    public FragmentArrayPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    // 返回指定位置的Fragment，为空时新建并缓存
    @Override
    public final Fragment getItem(int position) {
        Fragment f = fragments[position];
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        if (f == null) {
            f = new PageFragment();
            f.setArguments(args);
            fragments[position] = f;
        }

        return f;
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged the ViewPager treats every
        // page as gone and rebuilds them.
        return -2;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public final int getCount() {
        return fragments.length;
    }
}
