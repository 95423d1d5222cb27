/*
 * Shows one scene's rules in a list. From here the user can toggle delete mode, remove rules
 * locally, delete the whole scene, or open child screens for adding events, the profile and a
 * rule's detail. Removing a rule sets pendingSave, so the next back press sends the updated scene
 * through setPolicy with 1077 instead of leaving. Deleting the scene goes through deletePolicy
 * with 1079. onEvent handles both results and pops back to "PolicyFragmentBubble" on code 200. The
 * fragment unregisters from OpenApiHelper before opening a child screen and registers again when
 * onResult gets "FragmentDestroy".
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils.ApiResponse;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.model.ScheduleData;
import com.solsalix.unify.fragment.adapter.PolicyTimeAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.util.DeviceUtils;

import java.util.HashMap;
import java.util.List;

public final class PolicyAddFragment extends ViewReadyFragment implements View.OnClickListener, 
	EventListener2, FragmentCallback, PolicyTimeAdapter.ItemClickListener {

    //UI
	RelativeLayout tutorialLayout;
    TextView nameText;
    ListView ruleList;
    PolicyTimeAdapter ruleAdapter;
    TextView editButton;
    ImageView deleteButton;
    ImageView addButton;
    ImageView profileButton;
    
    //State
    boolean tutorialShown;
    /**
     * Whether rule rows show delete controls; it is passed to every new PolicyTimeAdapter, so
     * rebuilt adapters keep the mode.
     */
    boolean editMode;
    /**
     * Set when a rule is removed locally; handleBackPressed then saves instead of leaving, and
     * clears the flag.
     */
    boolean pendingSave = false;
    
    //Data
    SceneGroup policyRequest;
    /**
     * The scene being edited; this class never assigns it. onDeleteClick changes its rules list in
     * place, and handleBackPressed sends it.
     */
    Scene policyItem;
    /**
     * Holds whichever confirm dialog was opened last, so its click handler can dismiss it.
     */
    CustomDialog dialog;


    //Misc
    OpenApiHelper openApi;
    
    final String tag = "PolicyAdd";

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting_policy_add_list;
    }
    

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	 try {
    	 
         //get service handler
         openApi = (OpenApiHelper)getStore().getService("OpenApiCtrl");
         // Registering here lets onEvent receive the results of the delete and save requests.
         openApi.addListener(PolicyAddFragment.this);

         tutorialLayout = (RelativeLayout)contentView.findViewById(R.id.setting_policy_tutorial_layout);
         nameText = (TextView)contentView.findViewById(R.id.setting_policy_name_txtV);
         ruleList = (ListView)contentView.findViewById(R.id.setting_policy_rule_listV);
         editButton = (TextView)contentView.findViewById(R.id.setting_policy_add_edit_btn);
         editButton.setOnClickListener(this);
         deleteButton = (ImageView)contentView.findViewById(R.id.setting_policy_add_delete_btn);
         deleteButton.setOnClickListener(this);

         deleteButton.setVisibility(View.GONE);
         
         //setting_policy_add_profile_btn
         profileButton = (ImageView)contentView.findViewById(R.id.setting_policy_add_profile_btn);
         profileButton.setOnClickListener(clickListener);
         
         if (policyItem != null) {
        	 nameText.setText(policyItem.name);
         }

         // Without a policyItem no adapter is created and the list stays empty.
         if (policyItem != null) {
             ruleAdapter = new PolicyTimeAdapter(getActivity(), policyItem, this);
             ruleAdapter.setDeleteMode(editMode);
             ruleList.setAdapter(ruleAdapter);
         }

         addButton = (ImageView)contentView.findViewById(R.id.setting_policy_add_btn);
         addButton.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent ev) {
                 switch (ev.getAction()) {
                     case MotionEvent.ACTION_DOWN:
                         // A LightingColorFilter that multiplies by GRAY and adds 0 darkens the
                         // icon while it is pressed.
                         addButton.setColorFilter(new LightingColorFilter(Color.GRAY, 0));
                         break;
                     case MotionEvent.ACTION_CANCEL:
                         addButton.clearColorFilter();
                         break;
                     case MotionEvent.ACTION_UP:
                         // only click when the finger is released inside the button bounds
                         if (ev.getX() + v.getLeft() < v.getRight() && ev.getX() + v.getLeft() > v.getLeft() && ev.getY() + v.getTop() > v.getTop() && ev.getY() + v.getTop() < v.getBottom()) {
                             // Event coordinates are relative to the button, so adding getLeft and
                             // getTop compares them in parent coordinates; this amounts to 0 < x <
                             // width and 0 < y < height. For example, a 100-wide button at left 50
                             // accepts x = 30, since 80 lies in (50, 150).
                             clickListener.onClick(v);
                         }
                         addButton.clearColorFilter();
                         break;
                     // if finger moves off the button, drop the highlight
                     case MotionEvent.ACTION_MOVE:
                         if (ev.getX() + v.getLeft() > v.getRight() || (ev.getX() + v.getLeft() < v.getLeft()) || (ev.getY() + v.getTop() < v.getTop()) || (ev.getY() + v.getTop() > v.getBottom())) {
                             addButton.clearColorFilter();
                         }
                 }
                 // Returning true consumes every event, so the button's own click handling never
                 // sees these touches and ACTION_UP calls clickListener itself.
                 return true;
             }
         });
         // Clicks that do not come through the touch listener go to the same handler.
         addButton.setOnClickListener(clickListener);

         updateView();
         setLayerVisible(false);
    	 } catch(Exception ex) {
    		 ex.printStackTrace();
    	 }
         return view;
	}
    
    private void updateView() {
        if (policyItem != null) {
            nameText.setText(policyItem.name);
        }

        // While tutorialShown is true, the tutorial layout replaces the rule list and the profile
        // button is hidden; onResult clears the flag on "id_policy_insert".
        if (tutorialShown == true) {
            profileButton.setVisibility(View.GONE);
            tutorialLayout.setVisibility(View.VISIBLE);
            ruleList.setVisibility(View.GONE);
        } else {
            profileButton.setVisibility(View.VISIBLE);
            tutorialLayout.setVisibility(View.GONE);
            ruleList.setVisibility(View.VISIBLE);
        }
    }

    /** Sends the delete request (id 1079) for the given scene through the OpenAPI task */
    private void deletePolicy(String sceneId) {
        OpenApiHelper helper = openApi;
        Integer requestId = 1079;
        String name = "";
        Logger.debug("OpenApiHelper", "deletePolicy", "<< deletePolicy >>");
        // onEvent treats a response whose errorCode is 1079 as the result of this delete.
        OpenApiHelper.ApiTask task = helper.new ApiTask(1079, requestId);
        HashMap params = new HashMap();
        // With a null sceneId the map stays empty and the task still runs.
        if (sceneId != null) {
            // the name is always sent as "default"
            params.put("name", "".isEmpty() ? "default" : name);
            params.put("scene_id", sceneId);
        }
        // From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task alongside other
        // AsyncTasks instead of queueing it on the default serial executor; older levels have only
        // execute.
        if (helper.apiLevel >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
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
    
    
	@Override
	public void onClick(View v) {
        if (v == editButton) {
            // The edit toggle is ignored while the tutorial is shown.
            if (tutorialShown == false) {
            	String buttonLabel = getString(R.string.nav_right_edit);
            	// The mode is read from the button's text. The edit label switches into delete
            	// mode and changes the text to the done label; any other text switches back. The
            	// delete button fades in only when entering the mode.
            	if(buttonLabel.equals(editButton.getText().toString())) {
                    editMode = true;
                    buttonLabel = getString(R.string.btn_mainview_done);
                    Animation a = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                    deleteButton.startAnimation(a);
                    deleteButton.setVisibility(View.VISIBLE);
            	}
                else {
                    editMode = false;
                    deleteButton.setVisibility(View.GONE);
            	}
            	editButton.setText(buttonLabel);
                // notifyDataSetChanged makes the rows redraw with or without their delete
                // controls.
                ruleAdapter.setDeleteMode(editMode);
                ruleAdapter.notifyDataSetChanged();
            }
        }
        else if(v == deleteButton) {
        	
            String title = nameText.getText().toString()+" "+getString(R.string.pop_title_delete_policy);
            String content = getString(R.string.pop_msg_delete_policy);
            String okButton = getString(R.string.act_delete);
            String cancelButton = getString(R.string.act_cancel);
            dialog = ((BaseDialogActivity)getActivity()).createPageWithExtra(okButton, cancelButton, title, content, new CustomDialog.ClickListener() {
                @Override
                public final void onItemClick2(AdapterView<?> parent, int pos) {
                }

                @Override
                public final void onViewClick(View v) {
                    // Only buttonLeft starts the delete, while any clicked view closes the dialog;
                    // the progress stays up until onEvent sees the result.
                    if(v.getId() == R.id.buttonLeft) {
                        showSavingProgress();

                        policyRequest.name = policyItem.name;
                        String policyId = policyItem.id;
                        deletePolicy(policyId);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();


        	
        }
	}

	@Override
	public void onItemClick3(ScheduleData rule) {
        Logger.info(tag, "onClickRule", "group id = " + rule.maxValue);

        PolicyEventActionListFragment fragment = new PolicyEventActionListFragment();
        // The child gets tutorialShown as editable, rule.minValue as ruleId, and this fragment as
        // callback, so onResult runs here when the child goes away.
        fragment.editable = tutorialShown;
        fragment.policy = policyRequest;
        fragment.eventRule = policyItem;
        fragment.ruleId = rule.minValue;
        fragment.actionSource = rule;
        fragment.callback = this;
        if (openApi != null) {
            // Unregistered so that API events are not handled here while the child screen is
            // shown; onResult registers again on "FragmentDestroy".
            openApi.removeListener(PolicyAddFragment.this);
        }
        addFragmentWithAnim(fragment, "PolicyEventActionList", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
	}

	@Override
	public void onDeleteClick(ScheduleData rule) {
        Logger.info(tag, "onClickDeleteRule", "group id = " + rule.maxValue);

        // rule.maxValue is matched against each Rule.id to choose which rules to remove.
        final int ruleId = rule.maxValue;

        String policyName = policyItem.name;
        String title = String.format(getString(R.string.policy_delete_rule), policyName);
        String content = getString(R.string.pop_msg_delete_policy);
        String okButton = getString(R.string.act_delete);
        String cancelButton = getString(R.string.act_cancel);

        dialog = ((BaseDialogActivity)getActivity()).createPageWithExtra(okButton, cancelButton, title, content, new CustomDialog.ClickListener() {
            @Override
            public final void onItemClick2(AdapterView<?> parent, int pos) {
            }

            @Override
            public final void onViewClick(View v) {
                if(v.getId() == R.id.buttonLeft) {
                	List<Rule> list = policyItem.rules;
                	// The i-- after a removal makes the loop check the element that slid into slot
                	// i, so adjacent matches are removed too; ids 3, 5, 5, 7 with ruleId 5 leave
                	// 3, 7.
                	for(int i=0;i<list.size();i++) {
                		if(list.get(i).id == ruleId) {
                			list.remove(i);
                			i--;
                		}
                	}
                    if (policyItem != null) {
                        try {
                            // A new adapter is built from the trimmed rules instead of refreshing
                            // the old one.
                            ruleAdapter = new PolicyTimeAdapter(getActivity(), policyItem, PolicyAddFragment.this);
                            ruleAdapter.setDeleteMode(editMode);
                            ruleList.setAdapter(ruleAdapter);
                        } catch(Exception ex) {
                        	ex.printStackTrace();
                        }
                    }
                    // The removal stays local until the next back press sends the scene.
                    pendingSave = true;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
	}
	
	@Override
	public void handleBackPressed() {
        // The flag is cleared first, so a second back press goes to super.handleBackPressed.
        if (pendingSave) {
        	pendingSave = false;
        	showSavingProgress();

      	   //Update rules
           DeviceUtils.applyPolicy(policyRequest, policyItem);
          //Set policy
           SceneGroup p = new SceneGroup();
           // The group that is sent carries the request's name and only this one scene.
           p.name = policyRequest.name;
           p.addScene(policyItem);
   			
   			showSavingProgress();
   			// Sent with 1077. onEvent pops back to "PolicyFragmentBubble" only when the response
   			// has errorCode 1077 and code 200, so leaving waits for the save. On failure it only
   			// logs the code and dismisses the progress, and the user stays here.
   			openApi.setPolicy(p, Integer.valueOf(1077));
        } else {
            super.handleBackPressed();
        }
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Unregisters so the helper stops calling onEvent on this fragment.
        if (openApi != null) {
            openApi.removeListener(PolicyAddFragment.this);
        }
	}

	@Override
	public void onResult(Fragment fragment, Object what) {
		try {
			// The instanceof check already fails for null, and results that are not strings are
			// ignored.
			if (what != null && what instanceof String) {
	        	String result = (String)what;
	        	if (result.equals("FragmentDestroy")) {
		            // Refreshes the name and the list after a child screen closes, then registers
		            // again for the API events that were dropped when the child was opened.
		            updateView();
		            // A null rule list does not reach the adapter, so the adapter keeps its
		            // previous rules.
		            if (policyItem.rules != null) {
		                ruleAdapter.setRules(policyItem.rules);
		            }
	                if (openApi != null) {
	                    openApi.addListener(PolicyAddFragment.this);
	                }
	        	} else if (result.equals("id_policy_insert")) {
  	           	 // After a policy insert, the tutorial gives way to the rule list and the profile
  	           	 // button.
  	           	 tutorialShown = false;
  	           	 updateView();
	        	}
        	}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onEvent(int apiId, Object response) {
		try {
	        // A response that is not an ApiResponse throws ClassCastException, which is printed
	        // and otherwise ignored.
	        ApiResponse r = (ApiResponse)response;
	        // Both request types end the same way: code 200 pops the back stack to
	        // "PolicyFragmentBubble", and any other code is logged. Each of the four branches
	        // dismisses the progress.
	        if (r.errorCode == 1079) {
	            if (r.code == 200) {
	                popBackStackTo("PolicyFragmentBubble");
	                dismissProgress();
	            } else {
	                Logger.debug(tag, "deletePolicy", "error = " + r.code);
	                dismissProgress();
	            }
	        } else if (r.errorCode == 1077) {
	            if (r.code == 200) {
	                //finish setting, going back to policy list
	                popBackStackTo("PolicyFragmentBubble");
	                dismissProgress();
	            } else {
	                Logger.debug(tag, "setPolicy", "error = " + r.code);
	                dismissProgress();
	            }
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View v) {
        	// Removed before either child opens; onResult registers it again when the child
        	// reports "FragmentDestroy".
        	if(openApi != null) {
        		openApi.removeListener(PolicyAddFragment.this);
        	}
        	if(v == addButton) {
                PolicyAddEventFragment fragment = new PolicyAddEventFragment();
                // The add-event screen gets tutorialShown as its edit mode, is marked restored,
                // and receives both the group and the scene before it is pushed.
                fragment.setEditMode(tutorialShown);
                fragment.markRestored();
                fragment.setPolicy(policyRequest);
                fragment.setPolicyBuilder(policyItem);
                fragment.callback = PolicyAddFragment.this;
                addFragmentWithAnim(fragment, "PolicyAddEvent", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
        	}
        	else if(v == profileButton) {
        		SettingPolicyProfileFragment fragment = new SettingPolicyProfileFragment();
                // The profile screen receives the group, the group's scene list and the current
                // scene, and is pushed under the same "PolicyAddEvent" tag.
                fragment.policyData = policyRequest;
                fragment.policies = policyRequest.scenes;
                fragment.policy = policyItem;
                fragment.callback = PolicyAddFragment.this;
                addFragmentWithAnim(fragment, "PolicyAddEvent", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
        	}
        }

    };
}
