/*
 * Shows a three-tab filter screen for policies with tabs for features, devices and locations. Each
 * tab keeps a list of FilterItem and its own PolicyFilterAdapter, and one ListView shows the
 * selected tab. onCreateView builds feature items from featureIds and derives device and location
 * items from the device list in the shared store, keeping devices with a unit whose ids fall in
 * LiteConfig's supported sets for filterMode. selectTab restyles tabs and swaps adapters, adapters
 * report check changes to onFilterChanged, and OK writes the checked values to the store.
 * featureIds and filterMode are read in onCreateView, so they must be set before the view is
 * created.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.adapter.PolicyFilterAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for the tabs and buttons, as callback for child fragments, and as the
 * listener each adapter notifies when an item's checked state changes.
 */
public final class PolicyFilterFragment extends ViewReadyFragment implements View.OnClickListener, BaseFragment.FragmentCallback, PolicyFilterAdapter.OnFilterChangedListener {

    /**
     * One list per tab, shared with the matching adapter, so setting checked on these items in
     * onClick changes what the adapter draws.
     */
    List<PolicyFilterAdapter.FilterItem> featureItems = new ArrayList<PolicyFilterAdapter.FilterItem>();
    List<PolicyFilterAdapter.FilterItem> deviceItems = new ArrayList<PolicyFilterAdapter.FilterItem>();
    List<PolicyFilterAdapter.FilterItem> locationItems = new ArrayList<PolicyFilterAdapter.FilterItem>();

    PolicyFilterAdapter featureAdapter;
    PolicyFilterAdapter deviceAdapter;
    PolicyFilterAdapter locationAdapter;

    /**
     * Read from the store under "DeviceInfoFragment" in onCreateView and iterated directly; when
     * the store holds no list, the exception ends setup inside the catch.
     */
    ArrayList<SyncRequest> deviceList;

    ListView listView;
    /**
     * Chooses which id sets decide whether a device qualifies (DEVICE compares unit policy ids
     * with statusIds, POLICY compares unit device ids with settingIds) and which feature-tab icons
     * selectTab uses.
     */
    int filterMode = PolicyFilterAdapter.FilterMode.POLICY;

    /**
     * Ids for the feature tab, one FilterItem each; when null the feature tab stays empty.
     */
    List<Integer> featureIds;

    RelativeLayout featureLayout;
    RelativeLayout deviceLayout;
    RelativeLayout locationLayout;
    ImageView featureImage;
    ImageView deviceImage;
    ImageView locationImage;
    ImageView featureLine;
    ImageView deviceLine;
    ImageView locationLine;
    Button okButton;
    TextView clearButton;
    RelativeLayout bottomLayout;
    RelativeLayout featureCountLayout;
    RelativeLayout deviceCountLayout;
    RelativeLayout locationCountLayout;
    ImageView featureCountBackground;
    ImageView deviceCountBackground;
    ImageView locationCountBackground;
    TextView featureCountText;
    TextView deviceCountText;
    TextView locationCountText;

    /**
     * Tab underline colours, loaded in onCreateView before the first selectTab call, which reads
     * them.
     */
    int selectedColor;
    int normalColor;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_policy_filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Any exception during setup is printed and the view is still returned, possibly with
        // adapters unset and no tab selected.
        try {
            featureLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFeature);
            deviceLayout = (RelativeLayout) rootView.findViewById(R.id.layoutDevice);
            locationLayout = (RelativeLayout) rootView.findViewById(R.id.layoutLocation);
            featureImage = (ImageView) rootView.findViewById(R.id.imgFeature);
            deviceImage = (ImageView) rootView.findViewById(R.id.imgDevice);
            locationImage = (ImageView) rootView.findViewById(R.id.imgLocation);
            featureLine = (ImageView) rootView.findViewById(R.id.imgFeatureLine);
            deviceLine = (ImageView) rootView.findViewById(R.id.imgDeviceLine);
            locationLine = (ImageView) rootView.findViewById(R.id.imgLocationLine);
            listView = (ListView) rootView.findViewById(R.id.listView);
            clearButton = (TextView) rootView.findViewById(R.id.policy_clear_btn);
            okButton = (Button) rootView.findViewById(R.id.btnOK);
            featureCountLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFeatureNum);
            deviceCountLayout = (RelativeLayout) rootView.findViewById(R.id.layoutDeviceNum);
            locationCountLayout = (RelativeLayout) rootView.findViewById(R.id.layoutLocationNum);
            featureCountBackground = (ImageView) rootView.findViewById(R.id.imgFeatureNumBG);
            deviceCountBackground = (ImageView) rootView.findViewById(R.id.imgDeviceNumBG);
            locationCountBackground = (ImageView) rootView.findViewById(R.id.imgLocationNumBG);
            featureCountText = (TextView) rootView.findViewById(R.id.txtFeatureNum);
            deviceCountText = (TextView) rootView.findViewById(R.id.txtDeviceNum);
            locationCountText = (TextView) rootView.findViewById(R.id.txtLocationNum);
            bottomLayout = (RelativeLayout) rootView.findViewById(R.id.policy_bottom_layout);
            // Count badges start hidden; onFilterChanged shows one once its tab has a checked
            // item.
            featureCountLayout.setVisibility(View.GONE);
            deviceCountLayout.setVisibility(View.GONE);
            locationCountLayout.setVisibility(View.GONE);

            featureLayout.setOnClickListener(this);
            deviceLayout.setOnClickListener(this);
            locationLayout.setOnClickListener(this);
            featureImage.setOnClickListener(this);
            deviceImage.setOnClickListener(this);
            locationImage.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            bottomLayout.setOnClickListener(this);
            deviceList = (ArrayList<SyncRequest>) getStore().get("DeviceInfoFragment");
            // Lists are cleared first so a repeated onCreateView rebuilds them instead of
            // appending duplicates.
            featureItems.clear();
            if (featureIds != null) {
                for (int i = 0; i < featureIds.size(); i++) {
                    featureItems.add(new PolicyFilterAdapter.FilterItem(featureIds.get(i)));
                }
            }
            deviceItems.clear();
            locationItems.clear();
            // matchedDevices gets each device at most once, because the unit loop breaks on its
            // first match; locations keeps unique names in the order they are found.
            List<SyncRequest> matchedDevices = new ArrayList<SyncRequest>();
            List<String> locations = new ArrayList<String>();
            LiteConfig.FeatureConfig.PolicyFeature supported = LiteConfig.getFeatureConfig().policy;
            for (SyncRequest device : deviceList) {
                // set once any unit of the device offers a feature of the current mode
                boolean hasFeatures = false;
                for (Group unit : device.groups) {
                    boolean matched = false;
                    // Only DEVICE and POLICY modes are checked; under any other mode no device
                    // matches, so the device and location tabs stay empty.
                    if (filterMode == PolicyFilterAdapter.FilterMode.DEVICE) {
                        for (Integer control : unit.policyIds) {
                            if (containsId(control, supported.statusIds)) {
                                hasFeatures = true;
                                matched = true;
                                break;
                            }
                        }
                    } else if (filterMode == PolicyFilterAdapter.FilterMode.POLICY) {
                        for (Integer action : unit.deviceIds) {
                            if (containsId(action, supported.settingIds)) {
                                hasFeatures = true;
                                matched = true;
                                break;
                            }
                        }
                    }
                    if (matched) {
                        matchedDevices.add(device);
                        break;
                    }
                }
                // A room type is collected only for a matched device with a non-empty value not
                // seen before. Example: two matched devices both in "Kitchen" add it once, and the
                // second device's sub-device groups are not examined, because the same check gates
                // them.
                String roomType = DeviceUtils.getDeviceProperty(device, "room_type");
                if (roomType != null && roomType.length() != 0 && hasFeatures && !locations.contains(roomType)) {
                    // Devices whose model maps to the gateway icon add no room of their own, but
                    // their sub-device groups are still collected.
                    if (DeviceUtils.getDeviceIconRes(device.model) != R.drawable.add_devices_device_model_gateway) {
                        locations.add(roomType);
                    }
                    List<DeviceInfo> subDevices = DeviceUtils.getDeviceInfos(device);
                    if (subDevices != null) {
                        for (DeviceInfo subDevice : subDevices) {
                            if (subDevice.group != null && !subDevice.group.equals("") && !locations.contains(subDevice.group)) {
                                locations.add(subDevice.group);
                            }
                        }
                    }
                }
            }
            // Used without a null check, so the store must hold it under "id_photo_manger";
            // otherwise the exception ends setup before any device item is built.
            PhotoManager photoManager = (PhotoManager) getStore().get("id_photo_manger");
            List<DeviceItem> entries = new ArrayList<DeviceItem>();
            // Turns each matched device into entries. A unit with non-zero order yields one entry
            // per sub-device whose status equals that order, with uid set to that status. A unit
            // with order 0 yields one whole-device entry with uid 0. Example: units with orders 0,
            // 2, 0 give (id, 0), then (id, 2) for each sub-device of status 2. The second order-0
            // unit is then skipped as a duplicate, since DeviceItem equality uses only id and uid.
            for (SyncRequest device : matchedDevices) {
                List<DeviceInfo> subDevices = DeviceUtils.getDeviceInfos(device);
                for (Group unit : device.groups) {
                    if (unit.order.intValue() != 0) {
                        for (DeviceInfo subDevice : subDevices) {
                            if (subDevice.status == unit.order.intValue()) {
                                DeviceItem entry = new DeviceItem();
                                entry.title = subDevice.name;
                                entry.model = unit.name;
                                entry.solsalixId = device.solsalixId;
                                entry.photoIndex = subDevice.firmware;
                                entry.uid = subDevice.status;
                                if (!entries.contains(entry)) {
                                    entries.add(entry);
                                }
                            }
                        }
                        // Skips the whole-device entry for this unit.
                        continue;
                    }
                    DeviceItem entry = new DeviceItem();
                    entry.title = device.name;
                    entry.model = device.model;
                    entry.solsalixId = device.solsalixId;
                    entry.photoIndex = DeviceUtils.getDeviceProperty(device, "photo_index");
                    entry.uid = 0;
                    if (!entries.contains(entry)) {
                        entries.add(entry);
                    }
                }
            }
            for (final DeviceItem entry : entries) {
                final PolicyFilterAdapter.FilterItem item = new PolicyFilterAdapter.FilterItem(entry);
                // The callback may arrive before deviceAdapter is created after these loops, hence
                // the null checks; item is captured so the bitmap lands on its own row.
                photoManager.fetchBitmap(entry.photoIndex, new PhotoManager.BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String photoIndex) {
                        item.image = bitmap;
                        if (deviceAdapter != null) {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(String photoIndex) {
                        // getResources needs the fragment to be attached, so a failure reported
                        // after the activity is gone leaves the item without an image.
                        if (getActivity() != null) {
                            // fall back to the model's default icon
                            item.image = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(),
                                    DeviceUtils.getDeviceIconRes(entry.model)));
                            if (deviceAdapter != null) {
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                deviceItems.add(item);
            }
            for (int i = 0; i < locations.size(); i++) {
                locationItems.add(new PolicyFilterAdapter.FilterItem(locations.get(i)));
            }
            // FilterType tags each adapter's tab (ID for features, ALARM for devices, TEXT for
            // locations); selectTab and onFilterChanged use these values to tell the tabs apart.
            featureAdapter = new PolicyFilterAdapter(getActivity(), featureItems, PolicyFilterAdapter.FilterType.ID, filterMode, this);
            deviceAdapter = new PolicyFilterAdapter(getActivity(), deviceItems, PolicyFilterAdapter.FilterType.ALARM, filterMode, this);
            locationAdapter = new PolicyFilterAdapter(getActivity(), locationItems, PolicyFilterAdapter.FilterType.TEXT, filterMode, this);
            selectedColor = getResources().getColor(R.color.filter_selected_blue);
            normalColor = getResources().getColor(R.color.filter_normal_white);
            // Opens on the feature tab.
            selectTab(PolicyFilterAdapter.FilterType.ID);

        } catch(Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Compares by equals, so matching is by value rather than Integer identity; a null id throws,
     * while null entries in ids simply never match.
     */
    private static boolean containsId(Integer id, List<Integer> ids) {
        for (Integer other : ids) {
            if (id.equals(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Highlights one tab and dims the other two, using control drawables for the feature icon in
     * DEVICE mode and action drawables otherwise, then puts that tab's adapter on the shared
     * ListView. A value matching none of the three types changes nothing.
     */
    private void selectTab(int tab) {
        if (tab == PolicyFilterAdapter.FilterType.ID) {
            if (filterMode == PolicyFilterAdapter.FilterMode.DEVICE) {
                featureImage.setBackgroundResource(R.drawable.filter_tab_control_focus);
            } else {
                featureImage.setBackgroundResource(R.drawable.filter_tab_action_focus);
            }
            deviceImage.setBackgroundResource(R.drawable.filter_tab_device_normal);
            locationImage.setBackgroundResource(R.drawable.filter_tab_location_normal);
            featureLine.setBackgroundColor(selectedColor);
            deviceLine.setBackgroundColor(normalColor);
            locationLine.setBackgroundColor(normalColor);
            featureCountBackground.setImageResource(R.drawable.filter_tab_num_focus);
            deviceCountBackground.setImageResource(R.drawable.filter_tab_num_normal);
            locationCountBackground.setImageResource(R.drawable.filter_tab_num_normal);
            listView.setAdapter(featureAdapter);
        } else if (tab == PolicyFilterAdapter.FilterType.ALARM) {
            if (filterMode == PolicyFilterAdapter.FilterMode.DEVICE) {
                featureImage.setBackgroundResource(R.drawable.filter_tab_control_normal);
            } else {
                featureImage.setBackgroundResource(R.drawable.filter_tab_action_normal);
            }
            deviceImage.setBackgroundResource(R.drawable.filter_tab_device_focus);
            locationImage.setBackgroundResource(R.drawable.filter_tab_location_normal);
            featureLine.setBackgroundColor(normalColor);
            deviceLine.setBackgroundColor(selectedColor);
            locationLine.setBackgroundColor(normalColor);
            featureCountBackground.setImageResource(R.drawable.filter_tab_num_normal);
            deviceCountBackground.setImageResource(R.drawable.filter_tab_num_focus);
            locationCountBackground.setImageResource(R.drawable.filter_tab_num_normal);
            listView.setAdapter(deviceAdapter);
        } else if (tab == PolicyFilterAdapter.FilterType.TEXT) {
            if (filterMode == PolicyFilterAdapter.FilterMode.DEVICE) {
                featureImage.setBackgroundResource(R.drawable.filter_tab_control_normal);
            } else {
                featureImage.setBackgroundResource(R.drawable.filter_tab_action_normal);
            }
            deviceImage.setBackgroundResource(R.drawable.filter_tab_device_normal);
            locationImage.setBackgroundResource(R.drawable.filter_tab_location_focus);
            featureLine.setBackgroundColor(normalColor);
            deviceLine.setBackgroundColor(normalColor);
            locationLine.setBackgroundColor(selectedColor);
            featureCountBackground.setImageResource(R.drawable.filter_tab_num_normal);
            deviceCountBackground.setImageResource(R.drawable.filter_tab_num_normal);
            locationCountBackground.setImageResource(R.drawable.filter_tab_num_focus);
            listView.setAdapter(locationAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the tab layout and its icon switch tabs, since both were registered as click
        // targets in onCreateView.
        int id = view.getId();
        if (id == R.id.layoutFeature || id == R.id.imgFeature) {
            selectTab(PolicyFilterAdapter.FilterType.ID);
        } else if (id == R.id.layoutDevice || id == R.id.imgDevice) {
            selectTab(PolicyFilterAdapter.FilterType.ALARM);
        } else if (id == R.id.layoutLocation || id == R.id.imgLocation) {
            selectTab(PolicyFilterAdapter.FilterType.TEXT);
        } else if (id == R.id.policy_clear_btn) {
            // Clear unchecks all three tabs but refreshes only the adapter on screen; the others
            // show the new state when selectTab sets them on the list again.
            for (PolicyFilterAdapter.FilterItem item : featureItems) {
                item.checked = false;
            }
            for (PolicyFilterAdapter.FilterItem item : deviceItems) {
                item.checked = false;
            }
            for (PolicyFilterAdapter.FilterItem item : locationItems) {
                item.checked = false;
            }
            ((PolicyFilterAdapter) listView.getAdapter()).notifyDataSetChanged();
            featureCountLayout.setVisibility(View.GONE);
            deviceCountLayout.setVisibility(View.GONE);
            locationCountLayout.setVisibility(View.GONE);
        } else if (id == R.id.btnOK || id == R.id.policy_bottom_layout) {
            // Feature values are expected to be Integer; any other value type throws
            // ClassCastException here.
            ArrayList<Integer> selectedFeatures = new ArrayList<Integer>();
            for (int i = 0; i < featureItems.size(); i++) {
                PolicyFilterAdapter.FilterItem item = featureItems.get(i);
                if (item.checked) {
                    selectedFeatures.add(Integer.valueOf(((Integer) item.value).intValue()));
                }
            }
            ArrayList<Map<String, Object>> selectedDevices = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < deviceItems.size(); i++) {
                PolicyFilterAdapter.FilterItem item = deviceItems.get(i);
                if (item.checked) {
                    DeviceItem entry = (DeviceItem) item.value;
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Each selected device is sent as a map of its id under "mydlinkid" and its
                    // uid, where uid 0 marks a whole-device entry and non-zero a sub-device
                    // status.
                    map.put("mydlinkid", entry.solsalixId);
                    map.put("uid", entry.uid);
                    selectedDevices.add(map);
                }
            }
            ArrayList<String> selectedLocations = new ArrayList<String>();
            for (int i = 0; i < locationItems.size(); i++) {
                PolicyFilterAdapter.FilterItem item = locationItems.get(i);
                if (item.checked) {
                    selectedLocations.add((String) item.value);
                }
            }
            // A tab with nothing checked puts null under its key rather than an empty list.
            getStore().put("id_filter_features", selectedFeatures.size() > 0 ? selectedFeatures : null);
            getStore().put("id_filter_devices", selectedDevices.size() > 0 ? selectedDevices : null);
            getStore().put("id_filter_locations", selectedLocations.size() > 0 ? selectedLocations : null);
            if (callback != null) {
                callback.onResult(this, "id_update_filter_list");
            }
            // The callback has already been told about the new filter by the time the screen
            // closes.
            goBack();
        }
    }

    @Override
    public void onFilterChanged() {
        // Counts only the tab whose adapter is on screen, which is where the change was made.
        // Example: checking a third location shows "3" on the location badge; unchecking all of
        // them hides it.
        PolicyFilterAdapter adapter = (PolicyFilterAdapter) listView.getAdapter();
        if (adapter.filterType == PolicyFilterAdapter.FilterType.ID) {
            int count = 0;
            for (int i = 0; i < featureItems.size(); i++) {
                if (featureItems.get(i).checked) {
                    count++;
                }
            }
            if (count > 0) {
                featureCountLayout.setVisibility(View.VISIBLE);
                featureCountText.setText(String.valueOf(count));
            } else {
                featureCountLayout.setVisibility(View.GONE);
            }
        } else if (adapter.filterType == PolicyFilterAdapter.FilterType.ALARM) {
            int count = 0;
            for (int i = 0; i < deviceItems.size(); i++) {
                if (deviceItems.get(i).checked) {
                    count++;
                }
            }
            if (count > 0) {
                deviceCountLayout.setVisibility(View.VISIBLE);
                deviceCountText.setText(String.valueOf(count));
            } else {
                deviceCountLayout.setVisibility(View.GONE);
            }
        } else if (adapter.filterType == PolicyFilterAdapter.FilterType.TEXT) {
            int count = 0;
            for (int i = 0; i < locationItems.size(); i++) {
                if (locationItems.get(i).checked) {
                    count++;
                }
            }
            if (count > 0) {
                locationCountLayout.setVisibility(View.VISIBLE);
                locationCountText.setText(String.valueOf(count));
            } else {
                locationCountLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies no bottom bar; confirmation goes through okButton and bottomLayout in onClick, and
     * the bar's click hooks below do nothing.
     */
    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {}

    @Override
    protected void onRightClick() {}

    @Override
    protected void onOkClick() {}

    @Override
    protected void onBottomLeftClick() {}

    @Override
    protected void onBottomRightClick() {}

    @Override
    public void onResult(Fragment fragment, Object data) {
        try {
            // Forwards a child fragment's "FragmentDestroy" notice to this fragment's own callback
            // as the same "id_update_filter_list" result that OK sends.
            if (data != null && data instanceof String && ((String) data).equals("FragmentDestroy") && callback != null) {
                callback.onResult(this, "id_update_filter_list");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A device-tab entry; being an inner class, each instance is tied to a PolicyFilterFragment
     * instance.
     */
    public final class DeviceItem {
        public String solsalixId;
        public String title;
        public String photoIndex;
        public String model;
        public int uid;

        /**
         * Equality uses only solsalixId and uid, so entries that differ just in title, model or
         * photoIndex count as the same and later ones are dropped from entries.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DeviceItem)) {
                return false;
            }
            DeviceItem other = (DeviceItem) o;
            return uid == other.uid && (solsalixId == null ? other.solsalixId == null : solsalixId.equals(other.solsalixId));
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields as equals so equal entries share a hash. Example: a null
            // id with uid 3 hashes to 3.
            return 31 * (solsalixId == null ? 0 : solsalixId.hashCode()) + uid;
        }
    }
}
