/*
 * Shows one policy rule as two expandable sections: the triggering events and the resulting
 * actions. On view creation it turns each Rule in actionSource.items into EventItem rows. Each row
 * is labeled from the device list kept in the shared store under "DeviceInfoFragment". Ranges,
 * units, operator and step come from LiteConfig's feature config. Duplicate events and actions are
 * merged. Icons load through the stored PhotoManager and refresh both adapters when they arrive.
 * The add button opens PolicyAddEventFragment and hands it the same item lists. actionSource must
 * be set before the view is created.
 */
package com.solsalix.unify.fragment.policy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.scene.model.Action;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.DevicePolicySet;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.model.ScheduleData;
import com.solsalix.unify.fragment.adapter.PolicyDeviceListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policyevent.model.EventCondition;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ui.custom.view.expandale.ExpandableScrollList;

public final class PolicyEventActionListFragment extends ViewReadyFragment implements ui.custom.view.expandale.ExpandableScrollList.OnExpandedListener {
    /**
     * Forwarded to the add screen as its edit mode.
     */
    boolean editable = false;
    SceneGroup policy;
    Scene eventRule;
    int ruleId;
    /**
     * Supplies the rules to list; its maxValue is forwarded to the add screen as a position.
     */
    ScheduleData actionSource;
    TextView headerText;
    TextView addButton;
    ui.custom.view.expandale.ExpandableScrollList expandableList;
    /**
     * Index 0 holds the event group and index 1 the action group. The photo callback and
     * onExpanded both read this list.
     */
    ArrayList<ui.custom.view.expandale.ExpandableScrollList.ExpandGroup> headerGroups;

    /**
     * Used to resolve device ids from the rules into SyncRequest records for nicknames, groups and
     * photos.
     */
    ArrayList<SyncRequest> devices;
    final String tag19 = "PolicyEventActionList";
    protected List<EventItem> eventItems;
    protected List<EventItem> actionItems;
    final int typeEvent = 0;
    final int typeAction = 1;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_policy_event_action_list;
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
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
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            headerText = (TextView) rootView.findViewById(R.id.setting_policy_add_action_headerV);
            addButton = (TextView) rootView.findViewById(R.id.setting_policy_add_edit_btn);
            addButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void onDebouncedClick(View v) {
                    // The add screen receives these exact list objects, not copies.
                    PolicyAddEventFragment ask = new PolicyAddEventFragment();
                    ask.setEditMode(editable);
                    ask.setPolicy(policy);
                    ask.setPolicyBuilder(eventRule);
                    ask.setPosition(actionSource.maxValue);
                    ask.setPreviousSelection(eventItems);
                    ask.setSelectedSource(actionItems);
                    addFragmentWithAnim(ask, "PolicyAddEvent", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                }
            });
            expandableList = (ui.custom.view.expandale.ExpandableScrollList) rootView.findViewById(R.id.expandableList);
            expandableList.setOnExpandedListener(this);
            // The header reads "<policy_rule> <ruleId> <policy_details>", but only when a policy
            // is set.
            if (policy != null)
                headerText.setText(getString(R.string.policy_rule) + " " + ruleId + " " + getString(R.string.policy_details));

            // Lists are created only when missing and are refilled in place later. Adapters built
            // from them keep pointing at the same instances.
            if (eventItems == null)
                eventItems = new ArrayList<EventItem>();
            if (actionItems == null)
                actionItems = new ArrayList<EventItem>();
            // Must be loaded before loadPolicyItems, which looks devices up in it; a missing entry
            // leaves labels and icons without device data.
            devices = (ArrayList<SyncRequest>) getStore().get("DeviceInfoFragment");
            loadPolicyItems();

            headerGroups = new ArrayList<ExpandableScrollList.ExpandGroup>();
            // Builds exactly two groups, i = 0 for events and i = 1 for actions, each with an
            // inflated header titled from string resources.
            for (int i = 0; i < 2; i++) {
                ExpandableScrollList.ExpandGroup group = new ExpandableScrollList.ExpandGroup();
                LayoutInflater inflaterheader = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                android.view.View headerView = inflaterheader.inflate(R.layout.policy_event_action_header, null);
                TextView txtTitle = (TextView) headerView.findViewById(R.id.txtTitle);
                if (txtTitle != null) {
                    if (i == 0)
                        txtTitle.setText(getString(R.string.img_title_policy_event));
                    else
                        txtTitle.setText(getString(R.string.item_title_action));
                }
                group.header = headerView;
                LiteConfig.FeatureConfig featureConfig = LiteConfig.getFeatureConfig();
                // The event adapter uses EVENT mode with false; the action adapter uses ACTION
                // mode with true.
                if (i == 0)
                    group.adapter = new PolicyDeviceListAdapter(getActivity(), eventItems, featureConfig, PolicyDeviceListAdapter.PolicyMode.EVENT, false);
                else
                    group.adapter = new PolicyDeviceListAdapter(getActivity(), actionItems, featureConfig, PolicyDeviceListAdapter.PolicyMode.ACTION, true);
                // The id equals the index, which lets onExpanded use the group position as a list
                // index.
                group.id = i;
                headerGroups.add(group);
            }

            expandableList.setExpandGroups(headerGroups);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Rebuilds eventItems and actionItems from the rules. Each rule contributes at most one event
     * row and one action row. Each row is built from the rule's first device and first condition
     * or action.
     */
    private void loadPolicyItems() {
        // Clearing first keeps repeat calls from appending duplicates.
        eventItems.clear();
        actionItems.clear();

        ArrayList<Rule> list = actionSource.items;
        for (int i = 0; i < list.size(); i++) {
            // Each rule has its own try, so a malformed rule stops only its own processing. An
            // event row added before the failure stays in the list.
            try {
                Rule scheduleItem = list.get(i);
                DevicePolicySet eventSet = scheduleItem.eventSet;
                ArrayList<Condition> conditionSet = scheduleItem.conditions;
                // Only the first device is used; an empty device set throws and skips the rest of
                // this rule.
                String deviceId = eventSet.devices.toArray(new String[eventSet.devices.size()])[0];
                ItemKey itemKey = conditionSet.get(0).itemKey;
                int type = itemKey.getType();
                boolean alreadyExists = false;
                // Two events are the same when device id, type, uid and idx all match; a match
                // adds no second row.
                for (int j = 0; j < eventItems.size(); j++) {
                    EventItem item = eventItems.get(j);
                    if (item.name.equals(deviceId) && item.typeCode == type && item.subCode.equals(itemKey.getUid()) && item.eventCode.equals(itemKey.getIdx())) {
                        alreadyExists = true;
                        break;
                    }
                }
                if (!alreadyExists) {
                    DevicePolicySet eSet = scheduleItem.eventSet;
                    ArrayList<Condition> condSet = scheduleItem.conditions;
                    EventItem eventItem = new EventItem();
                    eventItem.name = eSet.devices.toArray(new String[eSet.devices.size()])[0];
                    eventItem.enabled = false;
                    SyncRequest sr = DeviceHelper.findDeviceById(devices, eventItem.name);
                    // The device nickname is the default label; it is null when the device is
                    // unknown.
                    eventItem.label = sr == null ? null : sr.nickname;
                    ItemKey ik = condSet.get(0).itemKey;
                    eventItem.eventCode = ik.getIdx();
                    eventItem.subCode = ik.getUid();
                    eventItem.typeCode = ik.getType();
                    if (sr != null && sr.groups != null) {
                        List<DeviceInfo> sources = DeviceUtils.getDeviceInfos(sr);
                        for (int k = 0; k < sr.groups.size(); k++) {
                            Group g = sr.groups.get(k);
                            // A device group matches when its order equals the key's uid and its
                            // policyIds contain the type. The group name becomes the detail line.
                            if (g.order.equals(ik.getUid()) && g.policyIds.contains(ik.getType())) {
                                eventItem.detail = g.name;
                                // With a sub-index, the label comes from that indexed device info.
                                // If that name is empty, the group name is used instead.
                                if (eventItem.subCode > 0) {
                                    String label = DeviceUtils.getNameAt(sources, eventItem.subCode);
                                    if (label.length() > 0)
                                        eventItem.label = label;
                                    else eventItem.label = g.name;
                                }

                            }
                        }
                    }
                    loadItemImage(eventItem, sr);

                    Condition condition = condSet.get(0);
                    if (eventItem.condition == null)
                        eventItem.condition = new EventCondition();
                    // minValue stores the comparison direction: 2 for GreaterThan, 3 for LessThan.
                    // Any other operator leaves the default.
                    if (condition.operator == Condition.ComparisonOperator.GreaterThan)
                        eventItem.condition.minValue = 2;
                    else if (condition.operator == Condition.ComparisonOperator.LessThan)
                        eventItem.condition.minValue = 3;
                    // The threshold may arrive as an Integer or a numeric String. A non-numeric
                    // string throws and drops the rest of this rule.
                    if (condition.value instanceof Integer)
                        eventItem.condition.defaultValue = (int) condition.value;
                    else if (condition.value instanceof String) {
                        final String text = (String) condition.value;
                        eventItem.condition.defaultValue = Integer.valueOf(text);
                    }
                    // Type 6 values are divided by 1000 when positive, so 25000 becomes 25.
                    if (eventItem.condition.defaultValue > 0 && eventItem.typeCode.equals(6)) {
                        eventItem.condition.defaultValue = eventItem.condition.defaultValue / 1000;
                    }


                    LiteConfig.FeatureConfig config = LiteConfig.getFeatureConfig();
                    List<LiteConfig.FeatureConfig.FeatureSetting> displayItems = config.statuses;
                    // Every status setting with this type is applied in turn, so the last match
                    // wins.
                    for (LiteConfig.FeatureConfig.FeatureSetting displayItem : displayItems) {
                        if (displayItem.settingId == eventItem.typeCode) {
                            // A range needs at least three entries: [0] is the lower bound, [1]
                            // the upper bound, and the last entry is the current value. For
                            // example, [16, 30, 1, 24] gives 16, 30 and 24.
                            if (displayItem.valueRange != null && displayItem.valueRange.size() >= 3) {
                                eventItem.condition.lowerBound = displayItem.valueRange.get(0);
                                eventItem.condition.upperBound = displayItem.valueRange.get(1);
                                eventItem.condition.current = displayItem.valueRange.get(displayItem.valueRange.size() - 1);
                            }

                            List<LiteConfig.FeatureConfig.FunctionType> functionTypes = config.functionTypes;
                            for (LiteConfig.FeatureConfig.FunctionType functionType : functionTypes) {
                                if (displayItem.featureType == functionType.functionId) {
                                    // "degree" in any case becomes "°C"; other unit names are
                                    // upper-cased. The loop stops at the first function type with
                                    // a matching id, even if its unit is null.
                                    if (functionType.unitName != null)
                                        if (functionType.unitName.equalsIgnoreCase("degree")) {
                                            eventItem.condition.unit = "\u00B0C";
                                        } else
                                            eventItem.condition.unit = functionType.unitName.toUpperCase();
                                    break;
                                }
                            }
                            // These drive EventDetailFragment: operator 2 hides the Under option,
                            // and step 2 enables the slider.
                            eventItem.condition.operator = displayItem.dCondition;
                            eventItem.condition.step = displayItem.settingType;
                        }
                    }
                    eventItems.add(eventItem);
                }
                // The action half runs even when the event was a duplicate, so rules sharing a
                // trigger still add distinct actions.
                DevicePolicySet aSet = scheduleItem.actionSet;
                ArrayList<Action> actionSet = scheduleItem.actions;
                String name = aSet.devices.toArray(new String[aSet.devices.size()])[0];
                ItemKey actionItemKey = actionSet.get(0).itemKey;
                int sourceType = actionItemKey.getType();
                boolean actionAlreadyExists = false;
                for (int j = 0; j < actionItems.size(); j++) {
                    EventItem actionItem = actionItems.get(j);
                    if (actionItem.name.equals(name) && actionItem.typeCode == sourceType && actionItem.subCode.equals(actionItemKey.getUid()) && actionItem.eventCode.equals(actionItemKey.getIdx())) {
                        actionAlreadyExists = true;
                        break;
                    }
                    // All actions of type 768 collapse into one row, whatever their device or key.
                    if (actionItem.typeCode == sourceType && sourceType == 768) {
                        actionAlreadyExists = true;
                        break;
                    }
                }
                if (!actionAlreadyExists) {
                    DevicePolicySet aaSet = scheduleItem.actionSet;
                    ArrayList<Action> actionList = scheduleItem.actions;
                    EventItem eventItem = new EventItem();
                    eventItem.name = aaSet.devices.toArray(new String[aaSet.devices.size()])[0];
                    eventItem.enabled = false;
                    SyncRequest sr = DeviceHelper.findDeviceById(devices, eventItem.name);
                    eventItem.label = sr == null ? null : sr.nickname;
                    ItemKey ik = actionList.get(0).itemKey;
                    eventItem.eventCode = ik.getIdx();
                    eventItem.subCode = ik.getUid();
                    eventItem.typeCode = ik.getType();
                    // Type 768 rows carry no device name or label and skip the group lookup.
                    if (eventItem.typeCode == 768) {
                        eventItem.name = "";
                        eventItem.label = "";
                    } else if (sr != null && sr.groups != null) {
                        List<DeviceInfo> sources = DeviceUtils.getDeviceInfos(sr);
                        for (int k = 0; k < sr.groups.size(); k++) {
                            Group g = sr.groups.get(k);
                            // Unlike events, action groups are matched by deviceIds rather than
                            // policyIds.
                            if (g.order.equals(ik.getUid()) && g.deviceIds.contains(ik.getType())) {
                                eventItem.detail = g.name;
                                if (eventItem.subCode > 0) {
                                    String label = DeviceUtils.getNameAt(sources, eventItem.subCode);
                                    if (label.length() > 0)
                                        eventItem.label = label;
                                    else eventItem.label = g.name;
                                }
                            }
                        }
                    }
                    loadItemImage(eventItem, sr);
                    // The subtitle is fixed here in ACTION mode, while the event title is computed
                    // later in the detail screen.
                    eventItem.subtitle = PolicyDeviceListAdapter.getDescription(eventItem.typeCode, PolicyDeviceListAdapter.PolicyMode.ACTION, LiteConfig.getFeatureConfig());


                    Action action = actionList.get(0);
                    if (eventItem.condition == null)
                        eventItem.condition = new EventCondition();
                    // For actions, maxValue holds the target value: an Integer, or a numeric
                    // String parsed the same way as for events.
                    if (action.value instanceof Integer)
                        eventItem.condition.maxValue = (int) action.value;
                    else if (action.value instanceof String) {
                        final String text = (String) action.value;
                        eventItem.condition.maxValue = Integer.valueOf(text);
                    }

                    LiteConfig.FeatureConfig config = LiteConfig.getFeatureConfig();
                    // Actions look up config.settings, while events use config.statuses.
                    List<LiteConfig.FeatureConfig.FeatureSetting> displayItems = config.settings;
                    for (LiteConfig.FeatureConfig.FeatureSetting displayItem : displayItems) {
                        if (displayItem.settingId == eventItem.typeCode) {
                            if (displayItem.valueRange != null && displayItem.valueRange.size() >= 3) {
                                eventItem.condition.lowerBound = displayItem.valueRange.get(0);
                                eventItem.condition.upperBound = displayItem.valueRange.get(1);
                                eventItem.condition.current = displayItem.valueRange.get(displayItem.valueRange.size() - 1);
                            }
                            List<LiteConfig.FeatureConfig.FunctionType> functionTypes = config.functionTypes;
                            for (LiteConfig.FeatureConfig.FunctionType functionType : functionTypes) {
                                if (displayItem.featureType == functionType.functionId) {
                                    if (functionType.unitName != null)
                                        if (functionType.unitName.equalsIgnoreCase("degree")) {
                                            eventItem.condition.unit = "\u00B0C";
                                        } else
                                            eventItem.condition.unit = functionType.unitName.toUpperCase();
                                    break;
                                }
                            }
                            eventItem.condition.operator = displayItem.dCondition;
                            eventItem.condition.step = displayItem.settingType;
                        }
                    }
                    // For type 19 in step 0, the value comes from the action's "type" parameter.
                    // Its own try means a missing or mistyped entry only logs, and the row is
                    // still added.
                    if (eventItem.condition.step == 0 && eventItem.typeCode == 19) {
                        try {
                            HashMap<String, Object> extras = action.params;
                            eventItem.condition.maxValue = (Integer) extras.get("type");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    actionItems.add(eventItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Type 768 gets a bundled picture right away. Other types request a photo from the shared
     * PhotoManager and set the icon from its callback.
     */
    private void loadItemImage(final EventItem item, SyncRequest sr) {
        if (item.typeCode == 768) {
            Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.add_devices_device_profile_snpshot_basic);
            // The decoded resource is cut into a circle, and the source bitmap is then recycled.
            item.icon = BitmapUtils.toCircle(temp);
            temp.recycle();
        } else {
            PhotoManager pm = (PhotoManager) getStore().get("id_photo_manger");

            String snapshot = DeviceUtils.getDeviceProperty(sr, "photo_index");
            // With a sub-index, the photo key of that indexed device info is used. Otherwise the
            // device's "photo_index" property is used.
            final String pIndex = item.subCode > 0 ? DeviceUtils.getPhotoKeyAt(DeviceUtils.getDeviceInfos(sr), item.subCode) : snapshot;

            pm.fetchBitmap(pIndex, new PhotoManager.BitmapCallback() {
                @Override
                public final void onLoaded(Bitmap bitmap, String photoId) {
                    item.icon = bitmap;
                    // Notifies both adapters, since the same item may be drawn by either group.
                    for (ExpandableScrollList.ExpandGroup g : headerGroups)
                        if (g.adapter != null)
                            g.adapter.notifyDataSetChanged();
                }

                // On failure the item keeps no icon.
                @Override
                public final void onFailed(String photoId) {
                }
            });
        }
    }

    @Override
    public final void onExpanded(int GroupPos, boolean expand) {
        if (headerGroups != null) {
            ui.custom.view.expandale.ExpandableScrollList.ExpandGroup header = headerGroups.get(GroupPos);
            if (header != null) {
                ImageView imgArrow = (ImageView) header.header.findViewById(R.id.imgArrow);
                if (expand) {
                    imgArrow.setImageResource(R.drawable.policy_list_up);
                } else {
                    imgArrow.setImageResource(R.drawable.policy_list_down);
                }
            }
        }
    }

}
