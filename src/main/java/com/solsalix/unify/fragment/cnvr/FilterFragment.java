/*
 * Shows the rows of a FilterListAdapter in a ListView inside the layout that ViewReadyFragment
 * inflates. The adapter must be handed in through setFilterAdapter before the view is created,
 * because onCreateView attaches whichever adapter is held at that moment. No bottom bar config is
 * supplied, and every click hook does nothing.
 */
package com.solsalix.unify.fragment.cnvr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

public final class FilterFragment extends ViewReadyFragment {


    ListView listView;

    FilterListAdapter adapter;


    /**
     * An argument that is not a FilterListAdapter, including null, is ignored and the previous
     * adapter is kept.
     */
    public void setFilterAdapter(Object a) {
        if (a instanceof FilterListAdapter)
            adapter = (FilterListAdapter) a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) contentView.findViewById(R.id.lvFilter);

        // A setFilterAdapter call after this point changes the field but not the list, and a null
        // adapter leaves the list empty.
        listView.setAdapter(adapter);

        return rootView;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filter_item;
    }

    @Override
    protected com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }
}
