/*
 * Keeps two string sets, device ids and policy names, and converts them to and from a JSON object
 * with optional "devices" and "policies" arrays. The JSON constructor reads whichever arrays are
 * present, and toJson writes an array only when its set is non-empty, so two empty sets give an
 * empty object. Because both are sets, duplicates collapse: reading ["a","a"] leaves one entry.
 */
package com.drarano.framework.scene.model;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DevicePolicySet {
    public HashSet<String> devices;
    public HashSet<String> policies;

    public DevicePolicySet() {
        this.devices = new HashSet<>();
        this.policies = new HashSet();
    }

    /**
     * A null object or a missing key leaves the matching set empty; each array element is added as
     * optString returns it.
     */
    public DevicePolicySet(JSONObject item) {
        this.devices = new HashSet();
        this.policies = new HashSet();
        if (item != null) {
            JSONArray items = item.optJSONArray("devices");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    this.devices.add(items.optString(i));
                }
            }
            JSONArray policyItems = item.optJSONArray("policies");
            if (policyItems != null) {
                for (int i = 0; i < policyItems.length(); i++) {
                    this.policies.add(policyItems.optString(i));
                }
            }
        }
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray items = new JSONArray();
        for (String value : this.devices) {
            items.put(value);
        }
        // An empty set is left out of the output instead of being written as an empty array.
        if (this.devices != null && this.devices.size() > 0) {
            try {
                json.put("devices", items);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray policyItems = new JSONArray();
        for (String value : this.policies) {
            policyItems.put(value);
        }
        if (this.policies != null && this.policies.size() > 0) {
            try {
                json.put("policies", policyItems);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Adding an id that is already present leaves the set unchanged.
     */
    public final void addDevice(String id) {
        if (!this.devices.contains(id)) {
            this.devices.add(id);
        }
    }

    public final void addPolicy(String value) {
        if (!this.policies.contains(value)) {
            this.policies.add(value);
        }
    }
}
