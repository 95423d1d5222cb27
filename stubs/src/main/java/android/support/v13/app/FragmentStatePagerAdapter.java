// Stands in for support-v13's android.support.v13.app.FragmentStatePagerAdapter (not served on Maven Central): a PagerAdapter whose pages are android.app.Fragments, removed when off screen with their saved state kept for the next add.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private Fragment primaryItem;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (fragments.size() > position && fragments.get(position) != null)
			return fragments.get(position);
		if (transaction == null)
			transaction = fragmentManager.beginTransaction();
		Fragment fragment = getItem(position);
		if (savedStates.size() > position && savedStates.get(position) != null && !fragment.isAdded())
			fragment.setInitialSavedState(savedStates.get(position));
		while (fragments.size() <= position)
			fragments.add(null);
		fragment.setMenuVisibility(false);
		fragments.set(position, fragment);
		transaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (transaction == null)
			transaction = fragmentManager.beginTransaction();
		while (savedStates.size() <= position)
			savedStates.add(null);
		savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
		if (position < fragments.size())
			fragments.set(position, null);
		transaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != primaryItem) {
			if (primaryItem != null)
				primaryItem.setMenuVisibility(false);
			if (fragment != null)
				fragment.setMenuVisibility(true);
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
