/*
 * Keeps one named, per-user list of policy entries and action entries, and saves it through
 * FileUtils with Java serialization. load returns the stored cache or a new empty one.
 * updatePolicies rebuilds both lists from the given models and writes the whole object back. The
 * file paths depend on the static MainActivity.current and the user id loaded through it, so both
 * must be available before either call.
 */
package com.solsalix.unify.util;

import android.util.Log;

import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.ui.ActivityHost;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;
import com.solsalix.unify.fragment.policyevent.model.EventItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class OneClickCache implements Serializable {
    public String name;
    public List<PolicyItem> policies;
    public List<ActionItem> actions;
    /**
     * This field is mutable and shared, so changing it moves where every later load and save
     * looks.
     */
    public static String folderName = "OneClick";

    private OneClickCache(String name) {
        this.name = name;
        policies = new ArrayList<>();
        actions = new ArrayList<>();
    }

    public static OneClickCache load(String name) {
        File current = getFile(name);
        OneClickCache cache;
        if (current.exists()) {
            cache = (OneClickCache)FileUtils.readObject(current);
        } else {
            cache = new OneClickCache(name);
        }

        // FileUtils.readObject yields null when the stored file cannot be read, so that file is
        // deleted and an empty cache is used instead.
        if (cache == null && current.exists()) {
            cache = new OneClickCache(name);
            current.delete();
        }

        return cache;
    }

    public void updatePolicies(List<ActionParam> policyList, List<EventItem> actionList, boolean isUpdate) {
        File folder = FileUtils.getAppFile(MainActivity.current.getApplicationContext(), getFolderPath());
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Existing entries are always dropped, so each call replaces the lists rather than merging
        // into them. With isUpdate true, only enabled items are kept and mode and flag stay at 0.
        // With false, every item is kept and both values are copied.
        policies.clear();
        actions.clear();
        if (policyList != null) {
            for (ActionParam pi : policyList) {
                if (isUpdate) {
                    if (pi.enabled) {
                        addPolicy(pi, isUpdate);
                    }
                } else {
                    addPolicy(pi, false);
                }
            }
        } else {
            Log.e("OneClickUtils", "policyList null");
        }

        if (actionList != null) {
            for (EventItem ei : actionList) {
                if (isUpdate) {
                    if (ei.enabled) {
                        addAction(ei, isUpdate);
                    }
                } else {
                    addAction(ei, false);
                }
            }
        } else {
            Log.e("OneClickUtils", "actionList null");
        }

        // The whole cache is written, and FileUtils first deletes any earlier file at this path.
        FileUtils.writeObject(this, getFile(name));
    }

    private void addPolicy(ActionParam pi, boolean isUpdate) {
        PolicyItem policy = new PolicyItem();
        policy.key = pi.title;
        policy.label = pi.value;
        if (!isUpdate) {
            policy.mode = pi.type;
        }
        policies.add(policy);
    }

    private void addAction(EventItem ei, boolean isUpdate) {
        ActionItem action = new ActionItem();
        action.title = ei.name;
        action.type = ei.typeCode;
        action.value = ei.subCode;
        action.status = ei.eventCode;
        // ei.condition must be non-null, since both defaultValue and maxValue are read from it.
        action.extra = ei.condition.defaultValue;
        if (!isUpdate) {
            action.flag = ei.condition.maxValue;
        }
        actions.add(action);
    }

    private static File getFile(String name) {
        // The folder path and the name are joined with nothing between them, so user id 42 and
        // name "a" give OneClick/42a.
        String temp = getFolderPath() + "" + name;
        File file = FileUtils.getAppFile(MainActivity.current, temp);
        return file;
    }

    private static String getFolderPath() {
        ActivityHost host = MainActivity.current.store;
        RouteInfo info = DeviceHelper.loadUserData(MainActivity.current, host);
        String folder = folderName + "/";
        return folder + info.userId;
    }

    /**
     * This is an inner class, not a static one, so each item holds a reference to its enclosing
     * cache, which is serialized along with it.
     */
    public final class PolicyItem implements Serializable {
        public String key = "";
        public String label = "";
        public Integer mode = 0;
    }

    public final class ActionItem implements Serializable {
        public String title = "";
        public Integer type;
        public Integer value;
        public Integer status;
        public Integer extra;
        public Integer flag = 0;
    }

}
