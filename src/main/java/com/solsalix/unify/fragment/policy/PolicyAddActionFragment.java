/*
 * Lets the user pick the actions of a policy once its triggering events are chosen. On view
 * creation it deep-copies the module list from the shared store into moduleItems and attaches
 * device photos or a generic picture as icons. Unless readOnly is set, it pre-checks earlier
 * actions from displayItems, then shows filteredItems. The filter button opens a filter screen
 * that answers through onResult, which rebuilds filteredItems from moduleItems. The next button
 * collects every checked item of moduleItems and hands it, with the events in sourceItems and the
 * policy objects, to the final step.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the FragmentCallback of both the filter screen and the done screen, so their results
 * arrive in onResult.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class PolicyAddActionFragment extends ViewReadyFragment implements BaseFragment.FragmentCallback {
    protected final String logTag = "PolicyAddAction";

    protected boolean editMode;
    protected boolean readOnly;
    protected SceneGroup policy;
    // Scene being built; handed to the done screen as its policy, while policy is handed over as
    // its device.
    protected Scene policyBuilder;
    // Passed on as the done screen's policyId; stays -1 unless setPosition is called.
    protected int position = -1;

    protected ArrayList<Rule> rules;
    protected ArrayList<DeviceEntry2> deviceList;
    protected ArrayList<SyncRequest> deviceInfoList;

    // Events chosen on the previous screen, passed unchanged to the done screen.
    protected List<EventItem> sourceItems;
    // One list instance, cleared and refilled on each press of the next button.
    protected List<EventItem> selectedItems;
    // Earlier actions whose matching entries are pre-checked; null or empty leaves every item as
    // copied.
    protected List<EventItem> displayItems;

    // Full deep copy of the stored module list; checked flags live on these items, so filtering
    // never loses them.
    protected List<EventItem> moduleItems = new ArrayList<>();
    // The subset now shown; the adapter holds this same list object, which is cleared and refilled
    // in place.
    protected List<EventItem> filteredItems = new ArrayList<>();
    protected PolicyDeviceListAdapter adapter;

    protected TextView headerText;
    protected RelativeLayout modifiedLayout;
    protected ListView listView;
    protected TextView filterButton;
    protected Button nextButton;

    // Filter choices read back from the store; a null list turns that criterion off.
    protected List<Integer> filterFeatures;
    protected List<Map<String, Object>> filterDevices;
    protected List<String> filterLocations;

    @Override
    protected final int getLayoutId() { return R.layout.fragment_setting_policy_add_action; }
    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() { return null; }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads its views through the inherited contentView set up by the super call.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Any exception is printed and swallowed, so the screen can come up only partly set up
        // while the view is still returned.
        try {
            // Defaults let later code dereference these fields even when the caller set nothing.
            if(selectedItems==null) selectedItems = new ArrayList<EventItem>();
            if(policyBuilder==null) policyBuilder = new Scene();
            if(policy==null) policy = new SceneGroup();

            rules = policyBuilder.rules;
            // A fresh list made here is kept only in this field and is not stored back into
            // policyBuilder.
            if(rules==null) rules = new ArrayList<Rule>();

            // Both lists come from the shared store under fixed keys; the icon loop in initViews
            // walks deviceInfoList.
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

        // Opens the filter screen in POLICY mode with the distinct type codes present, so it
        // offers only features that appear in the list.
        filterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(View view) {
                PolicyFilterFragment fragment = new PolicyFilterFragment();
                fragment.filterMode = PolicyFilterAdapter.FilterMode.POLICY;
                fragment.featureIds = getFeatureIds();
                fragment.callback = PolicyAddActionFragment.this;
                addFragmentWithAnim(fragment, "PolicyFilter", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        });

        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(View view) {
                // The selection is rebuilt from moduleItems, so an item checked earlier but hidden
                // by the active filter is still carried to the next step.
                selectedItems.clear();
                for(EventItem item : moduleItems)
                    if(item.enabled) selectedItems.add(item);

                Logger.info(logTag, "onClick", "next");
                // With nothing checked the press only logs and the screen stays.
                if(selectedItems.size() > 0) {
                    PolicyEventActionDoneFragment fragment = new PolicyEventActionDoneFragment();
                    fragment.setEventItems(sourceItems);
                    fragment.setActionItems(selectedItems);
                    fragment.device = policy;
                    fragment.policy = policyBuilder;
                    fragment.policyId = position;
                    // The done screen reports back here, and onResult passes an insert result
                    // further up.
                    fragment.callback = PolicyAddActionFragment.this;
                    addFragmentWithAnim(fragment, "PolicyEventActionDone", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            }
        });

        LiteConfig.FeatureConfig fc = LiteConfig.getFeatureConfig();

        // Works on a copy, so checking items or setting icons leaves the stored list unchanged.
        ArrayList<EventItem> source = (ArrayList<EventItem>) getStore().getValue2("id_setting_modules");
        moduleItems = PolicyAddEventFragment.copyItems(source);

        // Set icon
        PhotoManager pm = (PhotoManager) getStore().getValue2("id_photo_manger");
        // For each item, the first device info whose user id equals the item name, ignoring case,
        // supplies the icon, and the inner loop stops there.
        for(final EventItem item : moduleItems) {
            for(SyncRequest info : deviceInfoList) {
                if(item.name.equalsIgnoreCase(info.userId)) {
                    // A missing or empty subtitle is replaced by the action description for the
                    // item's type code.
                    if(item.subtitle==null||item.subtitle.isEmpty())
                        item.subtitle = PolicyDeviceListAdapter.getDescription(item.typeCode,PolicyDeviceListAdapter.PolicyMode.ACTION, fc);

                    // The device photo key is the default; for a sub-device (subCode above 0) the
                    // key of that sub-device is used instead, e.g. subCode 2 takes the photo key
                    // at 2 in the device's info list.
                    String path = DeviceUtils.getDeviceProperty(info, "photo_index");

                    if(item.subCode > 0) {
                        List<DeviceInfo> infos = DeviceUtils.getDeviceInfos(info);
                        path = DeviceUtils.getPhotoKeyAt(infos,item.subCode);
                    }

                    // The callback stores the bitmap on the item and refreshes the list if the
                    // adapter exists; if it runs before that, the adapter shows the icon when
                    // built. On failure the copied icon stays.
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
                else if(item.typeCode == 768) {
                    item.subtitle = PolicyDeviceListAdapter.getDescription(item.typeCode,PolicyDeviceListAdapter.PolicyMode.ACTION, fc);

                    Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.add_devices_device_profile_snpshot_basic);
                    item.icon = BitmapUtils.toCircle(bmp);
                    bmp.recycle();
                }
            }
        }

        // Starts unfiltered as a list separate from moduleItems, though both hold the same item
        // objects.
        filteredItems = new ArrayList<EventItem>(moduleItems);
        
        // Sets checks on the shared item objects, so moduleItems sees the same flags.
        if(!readOnly)
            PolicyAddEventFragment.applyCheckedState(filteredItems, displayItems);

        // ACTION mode makes the adapter describe items as actions.
        adapter = new PolicyDeviceListAdapter(getActivity(), filteredItems, fc, PolicyDeviceListAdapter.PolicyMode.ACTION);
        listView.setAdapter(adapter);
        modifiedLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    public final void setPolicy(SceneGroup entry) { this.policy = entry; }
    public final void setPolicyBuilder(Scene entry) { this.policyBuilder = entry; }
    public final void setPosition(int position) { this.position = position; }
    public final void setEditMode(boolean editMode) { this.editMode = editMode; }
    public final void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
    public final void setSourceItems(List<EventItem> items) { this.sourceItems = items; }
    public final void setDisplayItems(List<EventItem> items) { this.displayItems = items; }

    // Returns each type code once, in order of first appearance; e.g. codes 3, 5, 3 give [3, 5].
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
        super.onDestroy();
        if(listView!=null)
            listView.setAdapter(null);
    }

    // No bar buttons are handled here; getBottomBarConfig returns null.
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

                } else if(str.equals("id_update_filter_list")) {
                    // The filter screen's choices are read from the shared store, not from the
                    // result object.
                    filterFeatures = (List<Integer>) getStore().getValue2("id_filter_features");
                    filterDevices = (List<Map<String, Object>>) getStore().getValue2("id_filter_devices");
                    filterLocations = (List<String>) getStore().getValue2("id_filter_locations");

                    filteredItems.clear();

                    // Filtering restarts from moduleItems each time, so earlier filters never
                    // narrow later ones and hidden items keep their checks.
                    List<EventItem> items = moduleItems;
                    for(int i=0; i<items.size(); i++) {
                        EventItem item = items.get(i);

                        if(filterFeatures!=null) {
                            if(!filterFeatures.contains(item.typeCode))
                                continue;
                        }

                        // Items with an empty name skip both the device and the room check.
                        // Otherwise an item passes when some device map has the same id and a uid
                        // equal to its subCode.
                        if(filterDevices!=null&&item.name.length()>0) {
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

                        // E.g. subCode 2 with device infos of status 1 named Hall and status 2
                        // named Kitchen gives Kitchen, and the item stays only if Kitchen is among
                        // filterLocations.
                        if(filterLocations!=null&&item.name.length()>0) {
                            String mydlinkid = item.name;
                            Integer uid = item.subCode;
                            String roomType = "";
                            for(int j=0; j<deviceInfoList.size(); j++) {
                                SyncRequest info = deviceInfoList.get(j);

                                if(info.userId.equals(mydlinkid)) {
                                    //no sub id: room_type attribute of the first match, else the matching group's name
                                    if(uid==null||uid==0) {
                                        roomType = DeviceUtils.getDeviceProperty(info, "room_type");
                                        break;
                                    }
                                    else {
                                        List<DeviceInfo> infos = DeviceUtils.getDeviceInfos(info);
                                        if(infos != null) {
                                            for(int k=0; k<infos.size(); k++) {
                                                DeviceInfo deviceInfo = infos.get(k);
                                                if(uid.equals(deviceInfo.status)) {
                                                    roomType = deviceInfo.name;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                            // While a location filter is set, a null or empty room drops the item.
                            if(roomType==null) roomType = "";
                            if(roomType.length()==0 || !filterLocations.contains(roomType))
                                continue;
                        }

                        filteredItems.add(item);
                    }

                    // Passes the same list the adapter was built with, now refilled.
                    adapter.setItems(filteredItems);

                } else if(str.equals("id_policy_insert")) {
                    if(callback!=null)
                        callback.onResult(sender, "id_policy_insert");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
