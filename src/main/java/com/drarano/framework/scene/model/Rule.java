/*
 * Groups one rule's conditions and actions with two device scopes, the event scope for conditions
 * and the action scope for actions, plus a group id. The JSON constructor builds each part from
 * its own key and hands every array element to Condition or Action. toJson writes the parts back
 * through their own toJson methods, in list order.
 */
package com.drarano.framework.scene.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Rule {
    public DevicePolicySet eventSet;
    public DevicePolicySet actionSet;
    public ArrayList<Condition> conditions;
    public ArrayList<Action> actions;

    public Integer id;

    public Rule() {
        eventSet = new DevicePolicySet();
        actionSet = new DevicePolicySet();
        conditions = new ArrayList<>();
        actions = new ArrayList<>();
    }

    /**
     * conditions and actions must both be present arrays of objects. A missing array is null and
     * throws NullPointerException in the loop, and a non-object element reaches Condition or
     * Action as null.
     */
    public Rule(JSONObject data) {
        eventSet = toScope(data.optJSONObject("cond_scope"));
        actionSet = toScope(data.optJSONObject("act_scope"));
        conditions = parseConditions(data.optJSONArray("conditions"));
        actions = parseActions(data.optJSONArray("actions"));
        // optInt yields 0 when group_id is missing, so a parsed rule always has a non-null id.
        id = data.optInt("group_id");
    }

    private static DevicePolicySet toScope(JSONObject data) {
        DevicePolicySet scope = new DevicePolicySet(data);
        return scope;
    }

    private static ArrayList<Condition> parseConditions(JSONArray array) {
        ArrayList<Condition> conditions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.optJSONObject(i);
            Condition condition = new Condition(data);
            conditions.add(condition);
        }
        return conditions;
    }

    private static ArrayList<Action> parseActions(JSONArray array) {
        ArrayList<Action> actions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.optJSONObject(i);
            Action action = new Action(data);
            actions.add(action);
        }
        return actions;
    }

    public final JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            // Only rules built with the default constructor leave id null and so omit it.
            if (id != null)
                data.put("group_id", id);
            // The event scope is written only when it lists devices; the action scope is always
            // written.
            if (eventSet.devices.size() > 0)
                data.put("cond_scope", eventSet.toJson());
            data.put("act_scope", actionSet.toJson());
            JSONArray array = new JSONArray();
            for (Condition condition : conditions) {
                array.put(condition.toJson());
            }
            data.put("conditions", array);
            array = new JSONArray();
            for (Action action : actions) {
                array.put(action.toJson());
            }
            data.put("actions", array);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return data;
    }
}
