/*
 * Shows a single-choice check list of event type names and writes the chosen row into the
 * condition of the alarmInfo item set by the caller. The list starts checked at
 * condition.defaultValue minus one. A tap stores the row position plus one back into the same
 * field, so defaultValue counts from 1 while the adapter counts from 0. Changes are made in place
 * on alarmInfo, and nothing is sent back as a result.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.CheckListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.fragment.policyevent.model.EventTypes;
import com.solsalix.unify.util.DeviceUtils;

public final class LocationFragment
        extends ViewReadyFragment {
    BaseFragment.ActionBarConfig titleConfig = null;

    ListView locationList = null;
    CheckListAdapter locationAdapter = null;
    /**
     * Must be set, with a non-null condition, before the view is created. Otherwise onCreateView
     * throws inside its try block, the trace is printed and the list is left without an adapter.
     */
    public EventItem alarmInfo = null;
    String selectedLocation = null;
    final String tag = "OneclickActionAlarm";

    @Override
    final protected BaseFragment.ActionBarConfig getActionBarConfig() {
        if (this.titleConfig == null) {
            this.titleConfig =
                    new BaseFragment.ActionBarConfig();
        }
        this.titleConfig.titleColor =
                this.getResources().getColor(R.color.white);
        this.titleConfig.backgroundColor = DeviceUtils.getActionBarColor(this.getResources());
        this.titleConfig.title =
                getString(R.string.nav_title_siren);
        return this.titleConfig;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Consume all touches on the root view.
            this.rootView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View touchedView, MotionEvent event) {
                    return true;
                }

            });
            this.locationList =
                    (ListView) this.rootView.findViewById(R.id.LocationListView);
            this.locationList.setOnItemClickListener(
                    this.itemClickListener);
            // Converts the stored 1-based value to a 0-based row. Example: defaultValue 3 checks
            // the third row, position 2.
            this.locationAdapter = new CheckListAdapter(this.getActivity(),
                    EventTypes.getEventTypeNames(this.getActivity()), this.alarmInfo.condition.defaultValue - 1);
            this.locationList.setAdapter(this.locationAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_location;
    }

    @Override
    protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {
        // do nothing
    }

    @Override
    protected void onBottomLeftClick() {
        // do nothing
    }

    @Override
    protected void onBottomRightClick() {
        // do nothing
    }

    @Override
    protected void onLeftClick() {
        // do nothing
    }

    @Override
    protected void onRightClick() {
        // do nothing
    }

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapter, View view,
                                      int index, long id) {
            // The adapter's selected position is set directly and the list is redrawn, so the
            // check mark moves to the tapped row.
            LocationFragment.this.locationAdapter.selectedPosition = index;
            LocationFragment.this.locationAdapter.notifyDataSetChanged();
            // The name list is fetched again here, so it must come back in the same order as the
            // one given to the adapter for index to point at the same row.
            LocationFragment.this.selectedLocation =
                    (String) EventTypes.getEventTypeNames(LocationFragment.this.getActivity()).get(index);

            // Stored 1-based: tapping the first row (index 0) saves 1, which onCreateView turns
            // back into position 0 the next time the list opens.
            LocationFragment.this.alarmInfo.condition.defaultValue = index + 1;
        }
    };
}
