/*
 * Lets the user pick the triggering events of a policy, the first of two selection screens. On
 * view creation it deep-copies the status module list from the shared store, loads device photos
 * as icons and, unless markRestored was called, pre-checks items matching previousSelection before
 * listing displayItems. The filter screen answers through onResult, which rebuilds displayItems
 * from moduleItems. The next button collects every checked item and opens the action screen with
 * the same policy objects, passing selectedSource as that screen's pre-check list. The static
 * copyItems and applyCheckedState helpers are shared with the action screen.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.adapter.PolicyDeviceListAdapter;
import com.solsalix.unify.fragment.adapter.PolicyFilterAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policyevent.model.EventCondition;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callback of both the filter screen and the action screen; insert results coming from the action
 * screen are forwarded upward.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class PolicyAddEventFragment extends ViewReadyFragment implements BaseFragment.FragmentCallback {
    protected final String logTag = "PolicyAddEvent";

    protected boolean editMode;
    // Set only by markRestored; it skips pre-checking here and is passed to the action screen,
    // which then skips it too.
    protected boolean readOnly;
    protected SceneGroup policy;
    protected Scene policyBuilder;
    // Passed unchanged to the action screen.
    protected int position = -1;

    protected ArrayList<Rule> rules;
    protected ArrayList<DeviceEntry2> deviceList;
    protected ArrayList<SyncRequest> deviceInfoList;

    // One list instance, refilled on each next press and handed to the action screen as its source
    // items, so that screen holds this same object.
    protected List<EventItem> selectedItems;
    // Earlier events to pre-check; null or empty leaves the copied checks as they are.
    protected List<EventItem> previousSelection;
    // Earlier actions, unused here but passed to the action screen for its own pre-check.
    protected List<EventItem> selectedSource;

    // Full deep copy of the stored modules; checked state lives on these items.
    protected List<EventItem> moduleItems = new ArrayList<EventItem>();
    // The shown subset; the adapter keeps this list object, which is refilled in place.
    protected List<EventItem> displayItems = new ArrayList<EventItem>();
    protected PolicyDeviceListAdapter adapter;

    protected TextView headerText;
    protected RelativeLayout modifiedLayout;
    protected ListView listView;
    protected TextView filterButton;
    protected Button nextButton;

    // A null list turns that criterion off.
    protected List<Integer> filterFeatures;
    protected List<Map<String, Object>> filterDevices;
    protected List<String> filterLocations;

    @Override
    protected final int getLayoutId() { return R.layout.fragment_setting_policy_add_event; }
    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() { return null; }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Exceptions are printed and swallowed, so the view is returned even if setup stopped
        // partway.
        try {
            if(selectedItems==null) selectedItems = new ArrayList<EventItem>();
            if(policyBuilder==null) policyBuilder = new Scene();
            if(policy==null) policy = new SceneGroup();

            rules = policyBuilder.rules;
            // A fresh list made here is not stored back into policyBuilder.
            if(rules==null) rules = new ArrayList<Rule>();

            deviceList = (ArrayList<DeviceEntry2>) getStore().getValue2("DeviceList");
            deviceInfoList = (ArrayList<SyncRequest>) getStore().getValue2("DeviceInfoFragment");

            initViews();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }

    private void initViews() {
        headerText = (TextView)contentView.findViewById(R.id.setting_policy_add_action_headerV);
        modifiedLayout = (RelativeLayout)contentView.findViewById(R.id.setting_policy_modified_layout);
        listView = (ListView) contentView.findViewById(R.id.setting_policy_add_action_modified_listView);
        filterButton = (TextView) contentView.findViewById(R.id.setting_policy_add_action_filter_btn);
        nextButton = (Button) contentView.findViewById(R.id.setting_btnNext);

        filterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(View view) {
                PolicyFilterFragment fragment = new PolicyFilterFragment();
                // DEVICE mode, unlike the action screen's POLICY mode, with the distinct type
                // codes found in moduleItems.
                fragment.filterMode = PolicyFilterAdapter.FilterMode.DEVICE;
                fragment.featureIds = getFeatureIds();
                fragment.callback = PolicyAddEventFragment.this;
                addFragmentWithAnim(fragment, "PolicyFilter", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        });

        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(View view) {
                // Presses do nothing unless the list panel is on screen; initViews makes it
                // visible only at its end, so if setup failed earlier the button stays inert.
                if(modifiedLayout.isShown()) {
                    selectedItems.clear();
                    // Built from moduleItems, so checked items hidden by the current filter are
                    // kept.
                    for(EventItem item : moduleItems)
                        if(item.enabled) selectedItems.add(item);

                    Logger.info(logTag, "onClick", "next");
                    // With nothing checked the user stays on this screen.
                    if(selectedItems.size()>0) {
                        PolicyAddActionFragment fragment = new PolicyAddActionFragment();
                        fragment.setEditMode(editMode);
                        fragment.setReadOnly(readOnly);
                        fragment.setPolicy(policy);
                        fragment.setPolicyBuilder(policyBuilder);
                        fragment.setPosition(position);
                        // The checked events become the action screen's source items, and
                        // selectedSource becomes its pre-check list.
                        fragment.setSourceItems(selectedItems);
                        fragment.setDisplayItems(selectedSource);
                        // The action screen reports back here, so an insert result travels upward
                        // through onResult.
                        fragment.callback = PolicyAddEventFragment.this;
                        addFragmentWithAnim(fragment, "PolicyAddAction", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                    }
                }
            }
        });

        LiteConfig.FeatureConfig fc = LiteConfig.getFeatureConfig();

        ArrayList<EventItem> source = (ArrayList<EventItem>) getStore().getValue2("id_status_modules");
        // Copies the list so checks and icons never alter the stored one.
        moduleItems = copyItems(source);

        // Set icon
        PhotoManager pm = (PhotoManager) getStore().getValue2("id_photo_manger");
        for(final EventItem item : moduleItems) {
            // The first device info whose user id matches the item name, ignoring case, gives the
            // photo key; sub-devices use the key at their subCode. Unlike the action screen,
            // subtitles are left as copied.
            for(final SyncRequest info : deviceInfoList) {
                if(item.name.equalsIgnoreCase(info.userId)) {
                    String path = DeviceUtils.getDeviceProperty(info, "photo_index");

                    if(item.subCode > 0) {
                        List<DeviceInfo> infos = DeviceUtils.getDeviceInfos(info);
                        path = DeviceUtils.getPhotoKeyAt(infos, item.subCode);
                    }

                    // Sets the icon and refreshes the list once the adapter exists; a failed load
                    // keeps the copied icon.
                    pm.fetchBitmap(path, new PhotoManager.BitmapCallback() {
                        @Override
                        public void onLoaded(Bitmap bmp, String filename) {
                            item.icon = bmp;
                            if(adapter!=null) adapter.notifyDataSetChanged();
                        }
                        @Override
                        public void onFailed(String filename) {

                        }
                    });
                    break;
                }
            }
        }

        // Unfiltered list, separate from moduleItems but sharing the same item objects, so checks
        // made in the list show up in moduleItems.
        displayItems = new ArrayList<EventItem>(moduleItems);

        if(!readOnly)
            applyCheckedState(displayItems, previousSelection);

        adapter = new PolicyDeviceListAdapter(getActivity(), displayItems, fc, PolicyDeviceListAdapter.PolicyMode.EVENT);
        listView.setAdapter(adapter);
        modifiedLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    // Checks each item of moduleList that matches an earlier one on name, typeCode, eventCode and
    // subCode, and gives it the earlier item's condition object itself, not a copy. Only the first
    // match per earlier item changes, and items already checked stay checked. E.g. an earlier item
    // with values (A, 3, 7, 0) checks the first listed item having those four values and no other.
    public static void applyCheckedState(List<EventItem> moduleList, List<EventItem> previousSelection) {
        // Nothing earlier means nothing to restore.
        if(previousSelection==null||previousSelection.size()==0)
            return;

        //set check status
        for(int i=0; i<previousSelection.size(); i++){
            EventItem previousItem = previousSelection.get(i);
            for(int j=0; j<moduleList.size(); j++){
                EventItem moduleItem = moduleList.get(j);
                if(moduleItem.name.equals(previousItem.name)&&moduleItem.typeCode.equals(previousItem.typeCode)&&moduleItem.eventCode.equals(previousItem.eventCode)&&moduleItem.subCode.equals(previousItem.subCode)){
                    moduleItem.enabled = true;
                    moduleItem.condition = previousItem.condition;
                    break;
                }
            }
        }
    }

    public final void setPolicy(SceneGroup entry) { this.policy = entry; }
    public final void setPolicyBuilder(Scene entry) { this.policyBuilder = entry; }
    public final void setPosition(int position) { this.position = position; }
    public final void setEditMode(boolean editMode) { this.editMode = editMode; }
    // Sets readOnly, which turns off pre-checking on this screen and on the action screen opened
    // from it.
    public final void markRestored() { this.readOnly = true; }
    public final void setPreviousSelection(List<EventItem> items) { previousSelection = items; }
    public final void setSelectedSource(List<EventItem> previous) { selectedSource = previous; }

    // Builds a new item for each source item, so edits to the copy leave the source unchanged; the
    // icon bitmap is shared. String fields pass through String.valueOf, so a null one becomes the
    // text "null". A null typeCode, subCode or eventCode, or a null source list, throws
    // NullPointerException.
    public static ArrayList<EventItem> copyItems(ArrayList<EventItem> source) {
        ArrayList<EventItem> list = new ArrayList<>();
        for(EventItem item : source) {
            EventItem newItem = new EventItem();
            newItem.name = String.valueOf(item.name);
            newItem.label = String.valueOf(item.label);
            newItem.subtitle = String.valueOf(item.subtitle);
            newItem.detail = String.valueOf(item.detail);
            newItem.icon = item.icon;
            newItem.typeCode = item.typeCode.intValue();
            newItem.subCode = item.subCode.intValue();
            newItem.eventCode = item.eventCode.intValue();
            newItem.enabled = item.enabled;
            newItem.policyName = String.valueOf(item.policyName);
            newItem.policyId = String.valueOf(item.policyId);

            // The condition is copied into a new EventCondition, with its unit passed through
            // String.valueOf the same way; a null condition stays null.
            if(item.condition!=null) {
                EventCondition condition = new EventCondition();
                condition.lowerBound = item.condition.lowerBound;
                condition.upperBound = item.condition.upperBound;
                condition.current = item.condition.current;
                condition.operator = item.condition.operator;
                condition.unit = String.valueOf(item.condition.unit);
                condition.step = item.condition.step;
                condition.defaultValue = item.condition.defaultValue;
                condition.minValue = item.condition.minValue;
                condition.maxValue = item.condition.maxValue;

                newItem.condition = condition;
            }

            list.add(newItem);
        }

        return list;
    }

    // Distinct type codes in first-seen order, given to the filter screen.
    protected final List<Integer> getFeatureIds() {
        List<Integer> featureIds = new ArrayList<>();
        for(int i=0; i<moduleItems.size(); i++) {
            int featureId = moduleItems.get(i).typeCode;
            if(!featureIds.contains(featureId))
                featureIds.add(featureId);
        }

        return featureIds;
    }

    @Override
    public final void onDestroy() {
        // Detaching the adapter stops the list view from holding the items and their bitmaps.
        super.onDestroy();
        if(listView!=null)
            listView.setAdapter(null);
    }

    @Override
    protected final void onLeftClick() { }
    @Override
    protected final void onRightClick() { }
    @Override
    protected final void onOkClick() { }
    @Override
    protected final void onBottomLeftClick() { }
    @Override
    protected final void onBottomRightClick() { }

    @Override
    public final void onResult(Fragment sender, Object result) {
        try {
            if(result!=null&&result instanceof String) {
                String str = (String) result;
                if(str.equals("FragmentDestroy")) {

                } else if(str.equals("id_policy_insert")) {
                    if(callback!=null)
                        callback.onResult(sender, "id_policy_insert");
                } else if(str.equals("id_update_filter_list")) {
                    filterFeatures = (List<Integer>) getStore().getValue2("id_filter_features");
                    filterDevices = (List<Map<String, Object>>) getStore().getValue2("id_filter_devices");
                    filterLocations = (List<String>) getStore().getValue2("id_filter_locations");

                    // Refilled from moduleItems each time, so filters never stack and hidden items
                    // keep their checks.
                    displayItems.clear();

                    List<EventItem> items = moduleItems;
                    for(int i=0; i<items.size(); i++) {
                        EventItem item = items.get(i);

                        if(filterFeatures!=null) {
                            if(!filterFeatures.contains(item.typeCode))
                                continue;
                        }

                        // Unlike the action screen, this check also applies to items with an empty
                        // name; an item passes when some device map has the same id and a uid
                        // equal to its subCode.
                        if(filterDevices!=null) {
                            boolean found = false;
                            for(Map<String, Object> device : filterDevices) {
                                String mydlinkid = (String) device.get("mydlinkid");
                                int uid = (int) device.get("uid");
                                if(mydlinkid.equals(item.name)&&uid==item.subCode) {
                                    found = true;
                                }
                            }

                            if(!found) continue;
                        }

                        if(filterLocations!=null) {
                            String mydlinkid = item.name;
                            int uid = item.subCode;
                            String roomType = "";
                            for(int j=0; j<deviceInfoList.size(); j++) {
                                SyncRequest info = deviceInfoList.get(j);

                                if(info.userId.equals(mydlinkid)) {
                                    //group_name rule: multiple ? use policy group id : default room_type attribute
                                    if(info.groups.size() > 1) {
                                        // For a device with several groups, each group whose order
                                        // equals the subCode starts a scan of the device infos,
                                        // and the last info whose status equals the subCode names
                                        // the room. E.g. subCode 2 with infos of status 2 named
                                        // Hall, then Kitchen, gives Kitchen; with no such info the
                                        // room stays as before.
                                        for(Group group : info.groups) {
                                            if (group.order == uid) {
                                                List<DeviceInfo> infos = DeviceUtils.getDeviceInfos(info);
                                                if (infos != null) {
                                                    for(DeviceInfo deviceInfo : infos) {
                                                        roomType = (deviceInfo.status == uid) ? deviceInfo.name : roomType;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // With one group or none, the device's room_type property
                                        // names the room.
                                        roomType = DeviceUtils.getDeviceProperty(info, "room_type");
                                    }
                                }
                            }

                            // While a location filter is set, a null or empty room drops the item.
                            if(roomType==null) roomType = "";
                            if(roomType.length()==0 || !filterLocations.contains(roomType))
                                continue;
                        }

                        displayItems.add(item);
                    }

                    // Hands back the same list object the adapter was built with, now refilled.
                    adapter.setItems(displayItems);

                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
