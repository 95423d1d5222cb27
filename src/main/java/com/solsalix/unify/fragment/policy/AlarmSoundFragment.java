/*
 * Shows the list of event type names with one row checked, and on each tap moves the check mark
 * and stores the tapped row plus one in policyAction.condition.current. policyAction must be
 * assigned before onCreateView, because the adapter's first checked row is read from it there. The
 * action bar and the layout come from the base class through getActionBarConfig and getLayoutId,
 * and the bar and button callbacks do nothing.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.CheckListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.fragment.policyevent.model.EventTypes;
import com.solsalix.unify.util.DeviceUtils;

/**
 * Lets the user pick one sound type for policyAction. The choice is written straight into
 * policyAction.condition.current, which counts from 1, while the list rows count from 0.
 */
public final class AlarmSoundFragment extends ViewReadyFragment {
    //State
    ActionBarConfig titleConfig;

    //UI
    TextView titleView;
    ListView soundList;
    CheckListAdapter soundAdapter;

    //Data
    public EventItem policyAction;
    /**
     * Name of the last tapped row, looked up again from the event type names on each click.
     */
    String selectedSound;
    
    final String tag = "PolicyActionAlarm";

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        // Created once and reused; the colors and the title are set again on every call.
        if(titleConfig == null) {
        	titleConfig = new ActionBarConfig();
        }
        titleConfig.titleColor = getResources().getColor(R.color.white);
        titleConfig.backgroundColor = DeviceUtils.getBackgroundColor(getResources());
        titleConfig.title = getString(R.string.nav_title_siren);
        return titleConfig;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_location;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = super.onCreateView(inflater, container, savedInstanceState);
         try {
	         // Returning true consumes every touch that reaches the content view, so it is not
	         // handed on to views underneath it.
	         contentView.setOnTouchListener(new View.OnTouchListener() {
	             @Override
	             public boolean onTouch(View v, MotionEvent event) {
	                 return true;
	             }
	         });
	
	         titleView = (TextView)contentView.findViewById(R.id.action_bar_title);
	         soundList = (ListView)contentView.findViewById(R.id.LocationListView);
	         soundList.setOnItemClickListener(itemClickListener);
	         titleView.setText(getString(R.string.item_title_sound_type));
	
	         // Converts the 1-based stored value to a 0-based row, so a stored 3 checks row 2. Any
	         // exception in this block, such as a null policyAction, is printed and the view is
	         // returned without the rest of the setup.
	         soundAdapter = new CheckListAdapter(getActivity(), EventTypes.getEventTypeNames(getActivity()), policyAction.condition.current - 1);
	         soundList.setAdapter(soundAdapter);
         } catch(Exception ex) {
        	 ex.printStackTrace();
         }
         return v;
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {
    }
    
    @Override
    protected final com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
         return null;
    }

    @Override
    protected final void onOkClick() {

    }

    @Override
    protected final void onBottomLeftClick() {

    }

    @Override
    protected final void onBottomRightClick() {

    }

//****************************************************************
//	Sound type list methods
//****************************************************************

    /** click sound item */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // The adapter reads selectedPosition when it redraws, so notifyDataSetChanged is what
            // moves the check mark to the tapped row.
            soundAdapter.selectedPosition = position;
            soundAdapter.notifyDataSetChanged();
	    	
            selectedSound = EventTypes.getEventTypeNames(getActivity()).get(position);
            // Row 0 is stored as 1 and row 4 as 5, which undoes the minus one applied when the
            // adapter was built.
            policyAction.condition.current = position + 1;
		}
    };
}
