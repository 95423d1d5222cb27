/*
 * Builds scene rules from a chosen list of event items and a list of action items, merges them
 * into a policy and sends that policy through the OpenAPI helper. onCreateView wires the views,
 * registers this fragment as an API listener and creates two expandable groups, events at index 0
 * and actions at index 1, whose adapters are given the two item lists. Tapping done calls
 * sendPolicy, which pairs every event with every action, replaces the policy's rules that share
 * the new id, saves the scene and sends it tagged 1077. onEvent matches that tag and either
 * returns to the "PolicyAdd" screen or calls restoreScene.
 */
package com.solsalix.unify.fragment.policy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Action;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.DevicePolicySet;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.adapter.PolicyDeviceListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ui.custom.view.expandale.ExpandableScrollList;

public final class PolicyEventActionDoneFragment extends ViewReadyFragment implements EventListener2, ExpandableScrollList.OnExpandedListener {

    final String tag = "PolicyEventActionDone";

    ArrayList<SyncRequest> deviceInfos;

    /**
     * Each group's position in this list equals its id, which onExpanded relies on to find the
     * header for an id.
     */
    ArrayList<ExpandableScrollList.ExpandGroup> groups;
    
    // UI
    TextView headerText;
    TextView doneButton;
    ExpandableScrollList expandableList;

    // OpenAPI control
    protected OpenApiHelper openApiCtrl;

    SceneGroup device;
    /**
     * When zero or more, used as the id of every rule sendPolicy builds, so those rules replace
     * the policy's rules with that id; a negative value makes sendPolicy take a free id from
     * nextRuleId.
     */
    int policyId;
    
    protected List<EventItem> eventItems; // event
    protected List<EventItem> actionItems; // action
    
    Scene policy;
    /**
     * Working list of the policy's rules: it is policy.rules or a new empty list, mergeRules
     * changes it in place, and sendPolicy writes it back to the policy.
     */
    protected ArrayList<Rule> rules;

	final int TYPE_EVENT = 0;
	final int TYPE_ACTION = 1;
    
	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_policy_event_action_done;
	}
	
    /**
     * Must be called before onCreateView, which hands this list to the event group's adapter; a
     * null list is replaced there with an empty one.
     */
    public final void setEventItems(List<EventItem> eventItems) {
        this.eventItems = eventItems;
    }

    public final void setActionItems(List<EventItem> actionItems) {
        this.actionItems = actionItems;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup runs inside one try block; any exception is printed and the base view is still
        // returned, so later fields may stay unset.
        final View contentView = super.onCreateView(inflater, container, savedInstanceState);
        
        try {
        	headerText = (TextView) rootView.findViewById(R.id.setting_policy_add_action_headerV);
        	doneButton = (TextView) rootView.findViewById(R.id.setting_btnDone);
        	expandableList = (ExpandableScrollList) rootView.findViewById(R.id.expandableList);
        	expandableList.setOnExpandedListener(this);
        	
            doneButton.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View view) {
                	// Nothing is sent unless at least one event and one action are chosen, since
                	// sendPolicy builds one rule per event and action pair.
                	if(actionItems.size()>0 && eventItems.size() >0 )
                		sendPolicy();
                }
            });
            
            
            openApiCtrl = (OpenApiHelper) getValue2("OpenApiCtrl");
            // This registration is undone in onDestroy; while registered, onEvent receives the
            // reply to setPolicy.
            openApiCtrl.addListener(this);

            if (device != null) {
            	headerText.setText(policy.name);
            }

			if (eventItems == null)
                eventItems = new ArrayList<>();
			
			if (actionItems == null)
				actionItems = new ArrayList<>();
            
            // policy must already be set before the view is created, since its rule list is read
            // here.
            rules = policy.rules;
            if (rules == null) rules = new ArrayList<>();

            deviceInfos = (ArrayList<SyncRequest>) getValue2("DeviceInfoFragment");
            // view groups
            groups = new ArrayList<>();
			// Two passes build the event group (i is 0) and the action group (i is 1), each with
			// an inflated header titled for its type and an adapter in the matching mode.
			for (int i = 0; i < 2; i++) {
				ExpandableScrollList.ExpandGroup group = new ExpandableScrollList.ExpandGroup();
				LayoutInflater inflater1 = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View header = inflater1.inflate(R.layout.policy_event_action_header, null);
				TextView title = (TextView) header.findViewById(R.id.txtTitle);
				if (title != null) {
					if (i == TYPE_EVENT) {
						title.setText(getString(R.string.img_title_policy_event));
					} else {
						title.setText(getString(R.string.item_title_action));
					}
				}
				group.header = header;
				LiteConfig.FeatureConfig featureConfig = LiteConfig.getFeatureConfig();
				if (i == TYPE_EVENT) {
					group.adapter = new PolicyDeviceListAdapter(getActivity(), eventItems, featureConfig, PolicyDeviceListAdapter.PolicyMode.EVENT, false);
				} else {
					group.adapter = new PolicyDeviceListAdapter(getActivity(), actionItems, featureConfig, PolicyDeviceListAdapter.PolicyMode.ACTION, true);
				}
				group.id = i;
				groups.add(group);
			}
			expandableList.setExpandGroups(groups);

        }
        catch (Exception err) {
        	err.printStackTrace();
        }

        return contentView;
    }
    
    /**
     * For 2 events and 3 actions this builds 6 rules, one per pair, all with one id computed
     * before the loops. If any event or action has no condition the method returns early, so
     * nothing is merged, saved or sent.
     */
    protected final void sendPolicy() {
        ArrayList<Rule> rules = new ArrayList<>();
        int ruleId = nextRuleId();

        for (EventItem ev : eventItems) {
            for (EventItem act : actionItems) {
                Rule rule = new Rule();
                DevicePolicySet event = new DevicePolicySet();
                ArrayList<Condition> conditions = new ArrayList<>();

                event.addDevice(ev.name);

                Condition condition = new Condition();
                condition.itemKey = new ItemKey(ev.eventCode, ev.typeCode, ev.subCode);
                condition.field = "value";
                // Operator codes map as follows: 2 is greater than, 3 is less than, 1 is greater
                // than only when minValue is 2 and less than otherwise, and 0 is equal for type 13
                // and greater than for other types; any other code leaves the Condition's own
                // operator.
                if (ev.condition != null) {
                    if (ev.condition.operator == 2) {
                        condition.operator = Condition.ComparisonOperator.GreaterThan;
                    }
                    else if (ev.condition.operator == 3) {
                        condition.operator = Condition.ComparisonOperator.LessThan;
                    }
                    else if (ev.condition.operator == 1) 
                    {
                		if(ev.condition.minValue != 2){
            				condition.operator = Condition.ComparisonOperator.LessThan;
            			}else{
            				condition.operator = Condition.ComparisonOperator.GreaterThan;
            			}
                       
                    }  
                    else if(ev.condition.operator == 0)
                    {
                    	if(ev.typeCode.equals(13)){// type 13 only uses the equal operator
                    		condition.operator = Condition.ComparisonOperator.Equal;
                    	}
                    	else
                    	{
                    		condition.operator = Condition.ComparisonOperator.GreaterThan;	
                    	}
                    	
                    }
                    
                    // A positive defaultValue is used, so 25 on type 6 becomes 25000;
                    // EventCondition starts it at -1, so an unset value takes the else branch,
                    // which sends current for types other than 13.
                    if ( ev.condition.defaultValue > 0) {
                        if(ev.typeCode.equals(6)){// type 6 values are scaled by 1000
                        	condition.value = ev.condition.defaultValue * 1000;
                        }
                        else {
                        	condition.value = ev.condition.defaultValue;
                        }
                    }
                    else {
                        if(ev.typeCode.equals(13)){    // type 13 defaults to 1
                        	 condition.value = 1; 
                        }
                        else {
                        	condition.value = ev.condition.current;
                        }
                       
                    }

                    conditions.add(condition);
                }
                else {
                	Logger.info(tag, "sendPolicy", "Event DetailInfo error!!");
                	return;
                }

                rule.eventSet = event;
                rule.conditions = conditions;

                DevicePolicySet action = new DevicePolicySet();
                ArrayList<Action> actions = new ArrayList<>();
                
                
                // An action with an empty name targets the same device as its event.
                if(act.name.length()>0)
                	action.addDevice(act.name);
                else
                	action.addDevice(ev.name);
                

                Action act1 = new Action();
                act1.itemKey = new ItemKey(act.eventCode, act.typeCode, act.subCode);
                
                // Parameters depend on step: 1 sends maxValue as value, 2 and 3 send none, 0 sets
                // a value and type map only for type 19, and 4 sends 1 for type 768 and 15
                // otherwise.
                if (act.condition != null) {
                    if (act.condition.step == 1) {
                        act1.putValue("value", act.condition.maxValue);
                    }
                    else if (act.condition.step == 2 || act.condition.step == 3) {
                    }
                    else if(act.condition.step == 0)
                    {
                    	if(act.typeCode.intValue() == 19)
                    	{
                    		HashMap<String,Object> value=new HashMap<>();
                    		
			                value.put("value",1);
			                value.put("type", act.condition.maxValue );
			                
			                act1.params= value;
                    	}
                    	
                    }
                    else if(act.condition.step == 4)
                    {
                    	if(act.typeCode.intValue() == 768)
                    		act1.putValue("value", 1);
                    	else
                    		act1.putValue("value", 15);
                    }
                    
                }
                else {
                	Logger.info(tag, "sendPolicy", "Action DetailInfo error!!");
                	return;
                }

                // add action into actions
                actions.add(act1);

                rule.actionSet = action;
                rule.actions = actions;
                
                if (policyId >= 0){
                	rule.id = policyId;
                }
                else {
                	rule.id = ruleId;
                }
                
                Logger.info(tag, "sendPolicy", "rule = " + rule.toJson().toString());
                rules.add(rule);
            }
        }

        // Rules with the new id are removed before the new ones are added, so resending a rule
        // with the same id replaces it; writing the list back covers the case where policy.rules
        // was null.
        mergeRules(this.rules, rules);
        policy.rules = this.rules;
        // onEvent calls restoreScene with this same device and policy when the reply code is not
        // 200.
        DeviceUtils.saveScene(device, policy);

        SceneGroup sceneGroup = new SceneGroup();
        sceneGroup.name = device.name;
        sceneGroup.addScene(policy);

        showProgress("");

        // 1077 tags the request; onEvent handles only responses whose errorCode is 1077.
        openApiCtrl.setPolicy(sceneGroup, 1077);
    }
    
    /**
     * Returns the smallest id from 0 to count-1 not used by any rule. Ids {0,2,3} give 1 and an
     * empty list gives 0; ids {0,1,2} leave no candidate free, so the result is count+1, here 4.
     */
    private int nextRuleId() {
        int count = rules.size();
        int ruleId = -1;

        for (int i = 0; i < count; ++i) {
            boolean duplicated = false;

            for (int j = 0; j < count; ++j) {
                if (i == rules.get(j).id) {
                    duplicated = true;
                    break;
                }
            }

            if (!duplicated) {
                ruleId = i;
                break;
            }
        }

        if (ruleId < 0) {
            if (count == 0)
                ruleId = 0;
            else
                ruleId = count + 1;
        }

       return ruleId;
    }
    

    /**
     * sendPolicy gives every new rule the same id, so only the first one's id is read. After each
     * removal i steps back so the element shifted into that slot is checked too. The list is
     * sorted by id even when newRules is empty.
     */
    private static void mergeRules(List<Rule> rules, List<Rule> newRules) {
        if (newRules.size() > 0) {
            int ruleId = newRules.get(0).id;

            for (int i = 0; i < rules.size(); ++i) {
                if (rules.get(i).id == ruleId) {
                    rules.remove(i);
                    --i;
                }
            }

            for (int i = 0; i < newRules.size(); ++i) {
                rules.add(newRules.get(i));
            }
        }

        Collections.sort(rules, new RuleIdComparator());
    }

    /**
     * Orders rules by ascending id; the raw type means each argument is cast to Rule.
     */
    public static final class RuleIdComparator implements Comparator {
        @Override
        public final int compare(Object arg1, Object arg2) {
            Rule rule1 = (Rule) arg1;
            Rule rule2 = (Rule) arg2;

            return rule1.id - rule2.id;
        }
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {

    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }

    @Override
    protected final void onBottomLeftClick() { }

    @Override
    protected final void onBottomRightClick() { }

    @Override
    public final void onExpanded(int id, boolean expanded) {
        if (groups != null) {
            ExpandableScrollList.ExpandGroup group = groups.get(id);
            if (group != null) {
                View header = group.header;
                ImageView imgArrow = (ImageView) header.findViewById(R.id.imgArrow);
                if (expanded) {
                    imgArrow.setImageResource(R.drawable.policy_list_up);
                }
                else {
                    imgArrow.setImageResource(R.drawable.policy_list_down);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // openApiCtrl stays null if onCreateView failed before reading it.
        if (openApiCtrl != null) {
            openApiCtrl.removeListener(this);
        }
    }

    @Override
    public final void onEvent(int what, Object data) {
        try {
            // If data is not an ApiResponse, the cast throws; the exception is caught and printed.
            ApiResponse resp = (ApiResponse) data;

            // set policy
            if (resp.errorCode == 1077) {

                // On 200 the callback, if any, gets id_policy_insert, the back stack is popped to
                // PolicyAdd and the progress shown by sendPolicy is dismissed; any other code
                // restores the scene and dismisses the progress.
                if (resp.code == 200) {
                    if(callback != null)
                        callback.onResult(this, "id_policy_insert");

                    popBackStackTo("PolicyAdd");
                    dismissProgress();

                }
                else {
                	DeviceUtils.restoreScene(device, policy);
                	
                    Logger.debug(tag, "setPolicy", "error = " + resp.code);
                	dismissProgress();
                	  
                }

            }
        }
        catch (Exception err) {
            err.printStackTrace();
        }
    }  
}
