/*
 * Shows the account's schedule policies as items on a rotating circle and lets the user activate
 * one of them on the server. onBubbleReady wires the views, registers this fragment as an
 * OpenApiHelper listener, reads the active policy id from the stored RouteInfo and requests the
 * policy list. onEvent fills `policies` from the list reply and builds the circle. The circle
 * callbacks all index into `policies`. Tapping a policy that is not the active one opens a confirm
 * dialog, whose button sends the activation request. A successful activation reply promotes
 * pendingPolicyId to currentPolicyId, writes it back to the store and redraws the items.
 */
package com.solsalix.unify.fragment.playback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;

import java.util.ArrayList;

import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

public final class PolicySettingFragment extends BaseBubbleFragment implements
        EventListener2{


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_policy;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
    	// Keeps the inflated view in rootView4; onBubbleReady later overwrites it with the view it
    	// receives.
    	rootView4 = super.onCreateView(inflater, container, savedInstanceState);
    	return rootView4;
    }

	@Override
    protected void onBubbleReady(View rootView) {
    	
    	
    	rootView4 = rootView;
    	circleLayout4 = (CircleLayout) rootView.findViewById(R.id.main_circle_layout);
    	circleLayout4.setCircleBackgroundResource(R.drawable.panel_schedule);
        bubbleView = rootView.findViewById(R.id.bubble_animation_view);
    	attachCircleLayout(circleLayout4, true);
    	
    	policyNameView = (TextView) rootView.findViewById(R.id.setting_policy_name_txtV);
    	switchInfoView = (TextView) rootView.findViewById(R.id.setting_policy_switch_info_txtV);
    	policyInfoView = (TextView) rootView.findViewById(R.id.setting_policy_info_txtV);
    	policyInfoLayout = (LinearLayout) rootView.findViewById(R.id.setting_policy_info_layout);
    	// Hidden while the bubble animation runs; markAnimationFinished makes it visible.
    	policyInfoLayout.setVisibility(View.INVISIBLE);
    	
    	
    	// Expects the store to hold the shared OpenApiHelper under "OpenApiCtrl"; a missing entry
    	// would fail on the next line.
    	openApiCtrl = (OpenApiHelper) this.getStore().getValue("OpenApiCtrl");
    	openApiCtrl.addListener((EventListener2)this);
    	
    	this.accountData= (RouteInfo) getStore().getValue("AccountData");
    	
    	if(this.accountData != null){
    		// Without account data currentPolicyId stays null. In that case onItemClick never
    		// opens the dialog and every item gets the setup_off marker.
    		currentPolicyId = this.accountData.activePolicyId;	
    	}
    	
    	
    	//get scheduler list from server   	
        showProgress(getString(R.string.loading));
        
        // The integer tags the request, and onEvent recognises the reply by an errorCode equal to
        // it; the progress shown above is dismissed there.
        openApiCtrl.getSchedule(Integer.valueOf(1073));
    	
    }

    @Override
    public void onDestroyView() {
    	if (openApiCtrl != null) {
    		// Unregisters so that replies arriving after the view is gone no longer reach onEvent,
    		// which touches circleLayout4.
    		openApiCtrl.removeListener((EventListener2)this);
    	}
    	super.onDestroyView();
    }

    @Override
    protected ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    ///////////////////////////////////////////////////////////////////
    //
    // Local variable
    //
    ///////////////////////////////////////////////////////////////////
    protected View rootView4;
    protected CircleLayout circleLayout4;
    protected LinearLayout policyInfoLayout;
    protected TextView policyNameView;
    protected TextView switchInfoView;
    protected TextView policyInfoView;
    
    /**
     * Starts empty so that circle callbacks firing before the list arrives see size 0 and draw
     * nothing; onEvent replaces the whole list.
     */
    protected ArrayList<Scene> policies = new ArrayList<Scene>();  
    
    protected SceneGroup policyResponse;    
    
    protected String currentPolicyId;
    /**
     * Holds the id sent with an activation request until its success reply copies it into
     * currentPolicyId.
     */
    protected String pendingPolicyId;
    
    /**
     * Kept in a field so the dialog's own click listener can dismiss it.
     */
    protected CustomDialog confirmDialog;
    
    OpenApiHelper 	openApiCtrl;
    private RouteInfo accountData;
    
    
    
    ///////////////////////////////////////////////////////////////////
    //
    // Local method
    //
    ///////////////////////////////////////////////////////////////////
    
    
    @Override
    protected void hideBubble() {
    	super.hideBubble();
    	
    	if(policies !=null){
    		
		        // Picks the starting item: with 5 policies it is index 2, with 2 it is index 1,
		        // and with 0 or 1 it is index 0.
		        if (policies.size() > 2) {
					circleLayout4.setCurrentItem(2);
				} else if (policies.size() > 1) {
					circleLayout4.setCurrentItem(1);
				} else {
					circleLayout4.setCurrentItem(0);
				}
    	}
    }
    
    @Override
    protected void markAnimationFinished() {
        super.markAnimationFinished();
        policyInfoLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onItemClick(CircleView itemView) {
    	
    	final int index = itemView.getIndex();       
        
        // Ignores taps on circle slots that have no policy behind them.
        if (index >= 0 && policies.size() > index) {
        	
        } else {
            return;
        }
        
        
        final Scene policy = policies.get(index);
        // Tapping the already active policy, compared ignoring case, does nothing.
        if(currentPolicyId != null && !currentPolicyId.equalsIgnoreCase(policy.id)){
	        String title =  getString(R.string.schedule_changed_title);
			String message = getString(R.string.pop_msg_change_policy);
			String positiveButton = getString(R.string.scheduler_changed_button);
			String negativeButton = "";
			this.confirmDialog = ((BaseDialogActivity)this.getActivity()).createAlertDialog(title, message, positiveButton, negativeButton, true, true, new CustomDialog.ClickListener(){
	
					@Override
					public void onItemClick2(AdapterView<?> arg0, int arg2) {
					
					}
	
					@Override
					public void onViewClick(View v) {
						// activate the selected policy
						if (v.getId() == R.id.buttonTop) {
							// Reads policies at the moment the button is pressed, so a list
							// replaced in the meantime is indexed at the same position.
							pendingPolicyId = policies.get(index).id;
							// Tagged so that onEvent can match the activation reply;
							// currentPolicyId only changes once that reply reports success.
							openApiCtrl.scheduleActive(pendingPolicyId, Integer.valueOf(1080));
							confirmDialog.dismiss();							
						}
	
	
				}}
	
	
		);
	
			
			confirmDialog.show();
		}	
        
    }
    
    
    @Override
    protected void onItemSelected(CircleView itemView, String id) {
    	
    	// Cleared first so that an out-of-range index leaves all three labels blank.
    	policyNameView.setText("");
    	switchInfoView.setText("");
    	policyInfoView.setText("");
    	int index = itemView.getIndex();
        
    	if (index >= 0 && policies.size() > index) {

        } else {
            return;
        }
    	
    	Scene policyItem = policies.get(index);
        switchInfoView.setVisibility(View.GONE);
        
        policyNameView.setText(policyItem.name);
        
        policyInfoView.setText(policyItem.description);
        
        
    }
    

    @Override
    public void onItemIndexChanged(CircleView itemView, String id, int oldIndex, int newIndex) {
    	
    	// Slots beyond the list get no image and cannot be moved.
    	if (newIndex < 0 || policies.size() <= newIndex) {
            itemView.setImageBitmap(null);
            itemView.setCanMove(false);
        } else {

        	Scene policyItem = policies.get(newIndex);
        	String iType = policyItem.type;
        	// A null type falls back to "others". Otherwise the lowercased type is matched by
        	// substring, so "PowerManagement" gets the power icon and any other value gets the
        	// others icon.
        	String type = "others";
        	if(iType !=null){
        		type = iType.toLowerCase();
        	}
        	int resid = 0;
        	
			if (type.contains("powermanagement")) {

				resid = R.drawable.policy_type_power_management;

			} else if (type.contains("others")) {

				resid = R.drawable.policy_type_others;
			}else{
				resid = R.drawable.policy_type_others;
			}
			Bitmap bt = BitmapFactory.decodeResource(getResources(), resid);
			// Drawn at a third of the bitmap's size, so a 300x150 bitmap becomes 100x50.
			itemView.setImageWithSize(bt, bt.getWidth()/3, bt.getHeight()/3);
			
			itemView.setCanMove(true);  
	
	    	
	    	// Only the active policy gets the "on" marker.
	    	if (currentPolicyId == null  || !currentPolicyId.equalsIgnoreCase(policyItem.id)){
	    		resid = R.drawable.setup_off;    		
	    		
	    	} 
	    	else {
	    		resid = R.drawable.setup_on;    		
	    		
	    	}
	    	
	    	itemView.setEventBitmap(BitmapFactory.decodeResource(this.getResources(), resid));
        }
    }
    
	
	@Override
	public void onEvent(int what, Object data){
		try{		
			// Data that is not an ApiResponse throws here and is handled by the catch, which
			// dismisses the progress.
			ApiResponse response = (ApiResponse) data;			
			
			// policy list response
			if (response.errorCode.intValue() == 1073){
				if ( response.code.intValue() == 200) {
					
					policyResponse = (SceneGroup) response.data;
					
					policies = policyResponse.scenes;					
					
					// initCircle is posted to the handler instead of being called directly, while
					// the index bounds below are set in this call. For 4 policies the bounds are 0
					// to 3.
					handler.post(new Runnable(){
						@Override
						public void run(){
							
							initCircle();
							
							
						}
					});
					
					
					circleLayout4.setMinIndex(0);
					circleLayout4.setMaxIndex(policies.size() - 1);
					
				} else {
					
					// On a failed reply the circle is built from whatever `policies` still holds.
					initCircle();
					Toast.makeText(this.getActivity(), this.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
				}
				
				dismissProgress();			
				
			} 
			
			// policy activation response
			else if (response.errorCode.intValue() == 1080 && response.code.intValue() == 200){
				
    			// Only a successful activation reply is acted on; a failed one leaves
    			// currentPolicyId unchanged.
    			this.currentPolicyId = this.pendingPolicyId;
    			if (this.accountData != null) {
    				this.accountData.activePolicyId = this.currentPolicyId;
    				// Written back so that later readers of "AccountData" see the new active
    				// policy.
    				this.getStore().putValue("AccountData", this.accountData);
    			}
    			// Redrawing re-runs onItemIndexChanged, which moves the on/off markers to the new
    			// active policy.
    			this.circleLayout4.refreshItems();
	    			
			}
			
			
			} catch(Exception ex){
				ex.printStackTrace();
				dismissProgress();
			}
		} 
	

}
