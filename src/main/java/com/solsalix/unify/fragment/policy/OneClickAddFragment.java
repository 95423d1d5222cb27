/*
 * Builds an edit screen for a one-click setup with two expandable sections: policies taken from
 * the scenes of templateInfo, and actions built from device data in the fragment store. initViews
 * creates both lists, marks entries that match savedPolicies and savedEvents, and hands the
 * sections to expandableList. For that reason templateInfo, headerTitle and the saved lists are
 * read when the view is created, and saver is read when OK is pressed. The filter button opens
 * PolicyFilterFragment; its result comes back in onResult and narrows the action section to
 * filteredEvents.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.solsalix.unify.fragment.adapter.OneClickDeviceListAdapter;
import com.solsalix.unify.fragment.adapter.OneClickPolicyAdapter;
import com.solsalix.unify.fragment.adapter.PolicyFilterAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.DeviceUtils;
import com.solsalix.unify.util.OneClickCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ui.custom.view.expandale.ExpandableScrollList;

public final class OneClickAddFragment extends ViewReadyFragment implements android.view.View.OnClickListener, BaseFragment.FragmentCallback, ExpandableScrollList.OnExpandedListener
{

    protected Scene deviceConfig;

    protected Button okButton;

    protected SceneGroup scheduleConfig;

    protected TextView filterButton;

    ExpandableScrollList expandableList;

    protected TextView headerView;

    protected OneClickCache saver;

    final int headerType = 0;

    final int itemType = 1;

    OneClickDeviceListAdapter actionAdapter;

    /**
     * The index in this list equals the group id, which onExpanded uses to find the header arrow.
     */
    ArrayList<ExpandableScrollList.ExpandGroup> sections;

    OneClickPolicyAdapter policyAdapter;

    SceneGroup templateInfo;

    public final void setSaver(OneClickCache oneclickcache) {
        saver = oneclickcache;
    }

    String headerTitle;

    protected List<ActionParam> savedPolicies;

    protected List<EventItem> savedEvents;

    protected List<EventItem> eventList;

    /**
     * Every action built by initViews, in build order. It stays whole under filtering, and the OK
     * button saves it.
     */
    List<EventItem> allEvents = new ArrayList();

    /**
     * Subset of allEvents shown after a filter. The action adapter is given this same list
     * instance.
     */
    List<EventItem> filteredEvents = new ArrayList();

    List<ActionParam> policyItems = new ArrayList();
    /**
     * Keeps at most one policy enabled: all are cleared, then the tapped one gets the opposite of
     * its previous state. With A on and B off, tapping B turns A off and B on; tapping B again
     * leaves none on. The position is read from policyAdapter.selectedPosition, not from the view.
     */
    public View.OnClickListener policyClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view)
        {
            int selected = policyAdapter.selectedPosition;
            boolean enabled = policyItems.get(selected).enabled;

            enabled = !enabled;
            Iterator iterator = policyItems.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ((ActionParam)iterator.next()).enabled = false;
            } while(true);

            policyItems.get(selected).enabled = enabled;

            expandableList.refreshAdapter(policyAdapter);
        }
    };
    protected RelativeLayout schedulerLayout;
    protected ArrayList<Rule> configList;


    public final void setSavedPolicies(List<ActionParam> list)
    {
        savedPolicies = list;
    }

    public final void setSavedEvents(List<EventItem> list)
    {
        savedEvents = list;
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig()
    {
        return null;
    }

    @Override
    protected final void onOkClick()
    {
    }

    @Override
    protected final void onLeftClick()
    {
    }

    @Override
    protected final void onRightClick()
    {
    }

    @Override
    protected final void onBottomLeftClick()
    {
    }

    @Override
    protected final void onBottomRightClick()
    {
    }

    @Override
    public final void onClick(View view)
    {
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.fragment_setting_oneclick_add_list;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // Empty defaults replace null inputs. configList falls back to deviceConfig.rules and then
        // to a new list. An exception anywhere in setup is printed, and the inflated view is still
        // returned.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        try
        {
            if(eventList == null)
            {
                eventList = new ArrayList<EventItem>();
            }
            if(deviceConfig == null)
            {
                deviceConfig = new Scene();
            }
            if(scheduleConfig == null)
            {
                scheduleConfig = new SceneGroup();
            }
            if(configList == null)
            {
                configList = deviceConfig.rules;
                if(configList == null)
                {
                    configList = new ArrayList<Rule>();
                }
            }
            // Both lists come from the shared store. If deviceInfoList is null, the loop in
            // initViews throws and setup ends in the catch below.
            deviceList = (ArrayList<DeviceEntry2>)getStore().get("DeviceList");
            deviceInfoList = (ArrayList<SyncRequest>)getStore().get("DeviceInfoFragment");
            initViews();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return view;
    }

    protected ArrayList<DeviceEntry2> deviceList;

    protected ArrayList<SyncRequest> deviceInfoList;

    protected List<Integer> filterFeatures;

    protected List<String> filterDevices;

    protected List<String> filterLocations;

    private void initViews()
    {
        okButton = (Button)contentView.findViewById(R.id.setting_btnOK);

        headerView = (TextView)contentView.findViewById(R.id.setting_oneclick_add_headerV);

        filterButton = (TextView)contentView.findViewById(R.id.setting_oneclick_add_filter_btn);

        schedulerLayout = (RelativeLayout)contentView.findViewById(R.id.setting_scheduler_modified_layout);

        expandableList = (ExpandableScrollList)contentView.findViewById(R.id.expandableList);
        expandableList.setOnExpandedListener(this);

        // The filter offers each distinct typeCode from allEvents in first-seen order, including
        // those hidden by the current filter. The new fragment reports back through onResult.
        filterButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public final void onDebouncedClick(View view)
            {
                PolicyFilterFragment policyfilterfragment = new PolicyFilterFragment();
                policyfilterfragment.filterMode = PolicyFilterAdapter.FilterMode.POLICY;
                List<Integer> list = new ArrayList<>();
                for(int i = 0; i < allEvents.size(); i++)
                {
                    int subject = allEvents.get(i).typeCode;
                    if(!list.contains(subject))
                    {
                        list.add(Integer.valueOf(subject));
                    }
                }
                policyfilterfragment.featureIds = list;
                policyfilterfragment.callback = OneClickAddFragment.this;
                addFragmentWithAnim(policyfilterfragment, "PolicyFilter", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        });

        // Saves the full policy and action lists, not the filtered view, with the flag true. It
        // tells callback "id_oneclick_update" when one is set, then pops back to the
        // "OneClickInfoList" entry.
        okButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public final void onDebouncedClick(View view)
            {
                saver.updatePolicies(policyItems, allEvents, true);
                if(OneClickAddFragment.this.callback != null)
                {
                    OneClickAddFragment.this.callback.onResult(OneClickAddFragment.this, "id_oneclick_update");
                }
                popBackStackTo("OneClickInfoList");
            }


        });
        filterButton.setText(getString(R.string.nav_title_filter));
        // The header reads as the edit label, a space, then headerTitle.
        headerView.setText((new StringBuilder()).append(getString(R.string.nav_right_edit)).append(" ").append(headerTitle).toString());

        LiteConfig.FeatureConfig featureConfig = LiteConfig.getFeatureConfig();
        LiteConfig.FeatureConfig.OneClickFeature featureItem = featureConfig.oneClick;

        // allEvents is rebuilt from scratch here, which also replaces the list built at field
        // initialisation.
        allEvents = new ArrayList<EventItem>();
        PhotoManager photomanger = (PhotoManager)getStore().get("id_photo_manger");

        // One action is made for each supported typeCode in each group of each device. A typeCode
        // missing from oneClick.settingIds is skipped.
        for(SyncRequest device : deviceInfoList)
        {
            final List<DeviceInfo> deviceInfoset = DeviceUtils.getDeviceInfos(device);
            for(Group group : device.groups) {
                for (final Integer typeCode : group.deviceIds) {
                    if (DeviceUtils.isSupported(typeCode, featureItem.settingIds))
                    {
                        EventItem eventItem = new EventItem();
                        eventItem.name = device.userId;
                        eventItem.label = device.nickname;
                        eventItem.subCode = group.order;
                        eventItem.typeCode = typeCode;
                        // The eventCode is derived from the items already in allEvents. It
                        // therefore depends on build order, and the current item is added only
                        // after this.
                        eventItem.eventCode = DeviceUtils.getEventCode(eventItem.subCode.intValue(), allEvents, device.userId, typeCode.intValue());
                        eventItem.detail = group.name;
                        // A positive subCode points at an entry in deviceInfoset; that entry's
                        // name replaces the nickname when it is not empty.
                        if (eventItem.subCode.intValue() > 0) {
                            String label = DeviceUtils.getNameAt(deviceInfoset, eventItem.subCode.intValue());
                            if (label.length() > 0) {
                                eventItem.label = label;
                            }
                        }
                        if (eventItem.subtitle == null || eventItem.subtitle.isEmpty()) {
                            // Falls back to the function name for the typeCode, which can itself
                            // be empty.
                            eventItem.subtitle = getEventName(eventItem.typeCode.intValue());
                        }
                        // The icon key is the device's photo_index property, or, for a positive
                        // subCode, the photo key of that entry.
                        String iconUrl = DeviceUtils.getDeviceProperty(device, "photo_index");
                        if (eventItem.subCode.intValue() > 0) {
                            iconUrl = DeviceUtils.getPhotoKeyAt(deviceInfoset, eventItem.subCode.intValue());
                        }
                        // Bitmaps arrive later. Each result stores the icon and refreshes the
                        // action section once actionAdapter exists. On failure, a bundled icon is
                        // chosen from the group name held in detail.
                        photomanger.fetchBitmap(iconUrl, new PhotoManager.BitmapCallback() {

                            @Override
                            public final void onLoaded(Bitmap bitmap, String url) {
                                eventItem.icon = bitmap;
                                if (actionAdapter != null) {
                                    expandableList.refreshAdapter(actionAdapter);
                                }
                            }

                            @Override
                            public final void onFailed(String url) {
                                DeviceUtils.getDeviceIconRes(device.userName);
                                eventItem.icon = BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(eventItem.detail));
                                if (actionAdapter != null) {
                                    expandableList.refreshAdapter(actionAdapter);
                                }
                            }
                        });
                        allEvents.add(eventItem);
                    }
                }
            }
        }
        // Saved events are marked before the adapter is built, so the first draw already shows
        // them.
        markSelectedEvents(allEvents);
        actionAdapter = new OneClickDeviceListAdapter(getActivity(), allEvents, featureConfig, true, false);
        actionAdapter.destroyCallback = new OneClickDeviceListAdapter.DestroyCallback()
        {

            @Override
            public final void onFragmentDestroy()
            {
                expandableList.refreshAdapter(actionAdapter);
            }

        };

        policyItems = new ArrayList<ActionParam>();

        // Each scene becomes one policy, with its name as title and its id as value. A null
        // templateInfo leaves the policy section empty.
        if (this.templateInfo != null) {
            for (Scene scene : this.templateInfo.scenes) {
                ActionParam action = new ActionParam();
                action.title = scene.name;
                action.value = scene.id;
                policyItems.add(action);
            }
        }
        markSelectedPolicies(policyItems);
        policyAdapter = new OneClickPolicyAdapter(getActivity(), policyItems, policyClickListener, false);
        sections = new ArrayList<ExpandableScrollList.ExpandGroup>();
        // Reads policyAdapter and actionAdapter, so it runs after both are built and before
        // setExpandGroups below.
        addGroups();
        View view = new View(getActivity());
        int height = (int)DeviceUtils.getListFooterHeight(getActivity());
        // The spacer below the list is full width and as tall as the bottom padding.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        expandableList.setBottomView(view);
        expandableList.setExpandGroups(sections);
        filterButton.setVisibility(View.VISIBLE);
        schedulerLayout.setVisibility(View.VISIBLE);
        expandableList.setVisibility(View.VISIBLE);
    }

    /**
     * groupId is the section position. The header arrow switches between up and down on expand and
     * collapse.
     */
    @Override
    public final void onExpanded(int groupId, boolean isExpanded)
    {
        if(sections != null)
        {
            ExpandableScrollList.ExpandGroup group = sections.get(groupId);
            if(group != null)
            {
                ImageView arrow = (ImageView)group.header.findViewById(R.id.imgArrow);
                if(isExpanded)
                {
                    arrow.setImageResource(R.drawable.policy_list_up);
                } else
                {
                    arrow.setImageResource(R.drawable.policy_list_down);
                }
                return;
            }
        }
    }

    /**
     * Each saved policy enables the first item whose value equals it, ignoring case. This method
     * clears nothing, so several saved entries can enable several items, while policyClickListener
     * later allows only one.
     */
    private void markSelectedPolicies(List<ActionParam> actionItems)
    {
        if(savedPolicies != null)
        {
            for(ActionParam saveAction : savedPolicies) {
                for (ActionParam action : actionItems) {
                    boolean isSelected = saveAction.value.equalsIgnoreCase(action.value);
                    if (isSelected) {
                        action.enabled = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * A saved event selects the first action whose name matches ignoring case, whose subCode and
     * typeCode are equal in value and whose eventCode compares equal with ==.
     */
    private void markSelectedEvents(List<EventItem> eventItems)
    {
        if(savedEvents != null)
        {
            for(EventItem saveEvent : savedEvents) {
                for (EventItem event : eventItems) {
                    boolean isSelected = saveEvent.name.equalsIgnoreCase(event.name) && event.subCode.equals(saveEvent.subCode) && event.typeCode.equals(saveEvent.typeCode) && saveEvent.eventCode == event.eventCode;
                    if (isSelected) {
                        event.enabled = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Index 0 holds policies and index 1 actions, with group.id equal to the index. An adapter is
     * attached only when the inflated header has txtTitle.
     */
    private void addGroups()
    {
        int numberOfTabs = 2;
        for(int i = 0; i<numberOfTabs; i++) {
            ExpandableScrollList.ExpandGroup group = new ExpandableScrollList.ExpandGroup();
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

            View view = mInflater.inflate(R.layout.policy_event_action_header, null);
            TextView title = (TextView)view.findViewById(R.id.txtTitle);
            if(title!=null) {
                //the first section is for policy
                if(i==0)
                {
                    title.setText(getString(R.string.item_title_policy));
                    group.adapter = policyAdapter;
                } else if (i==1){
                    //the second section is for action
                    title.setText(getString(R.string.item_title_action));
                    group.adapter = actionAdapter;
                }
            }
            group.header = view;
            group.id = i;
            sections.add(group);
        }
    }

    /**
     * Only "id_update_filter_list" is handled; other strings, including "FragmentDestroy", and
     * non-strings are ignored. The three filter lists are read from the store, and a null list
     * sets no limit for that criterion.
     */
    @Override
    public final void onResult(Fragment fragment, Object obj)
    {
        try
        {
            boolean inLocation = false;
            if(obj != null && (obj instanceof String))
            {
                String result = (String)obj;
                if(!result.equals("FragmentDestroy"))
                {
                    if(result.equals("id_update_filter_list"))
                    {
                        filterFeatures = (List<Integer>)getStore().get("id_filter_features");
                        filterDevices = (List<String>)getStore().get("id_filter_devices");
                        filterLocations = (List<String>)getStore().get("id_filter_locations");
                        filteredEvents.clear();
                        String roomType;
                        EventItem eventItem;
                        for(int i = 0; i < allEvents.size(); i++)
                        {
                            eventItem = allEvents.get(i);
                            // An event passes when its typeCode and its device name are each
                            // allowed, then goes on to the location check.
                            if((filterFeatures == null || filterFeatures.contains(eventItem.typeCode)) && (filterDevices == null || filterDevices.contains(eventItem.name)))
                            {
                                // With a location filter, the room comes from the first device
                                // whose userId equals the event's name. A missing device or a null
                                // or empty room_type excludes the event. For example,
                                // filterLocations [kitchen] keeps an event whose device has
                                // room_type kitchen and drops one whose device has none.
                                if(filterLocations != null)
                                {
                                    roomType = "";
                                    for(int j = 0; j < deviceInfoList.size(); j++)
                                    {
                                        SyncRequest device = deviceInfoList.get(j);
                                        if(device.userId.equals(eventItem.name))
                                        {
                                            roomType = DeviceUtils.getDeviceProperty(device, "room_type");
                                            break;
                                        }
                                    }

                                    if(roomType == null)
                                    {
                                        roomType = "";
                                    }
                                    inLocation = false;
                                    if(roomType.length() != 0)
                                    {
                                        inLocation = filterLocations.contains(roomType);
                                    }
                                    if(!inLocation)
                                        continue;
                                }
                                filteredEvents.add(eventItem);
                            }
                        }
                        // The adapter is pointed at filteredEvents itself, so the clear at the
                        // next filter also empties the adapter's data until the list is refilled.
                        actionAdapter.devices  = filteredEvents;
                        actionAdapter.notifyDataSetChanged();
                        expandableList.refreshAdapter(actionAdapter);
                        return;
                    }
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Maps a typeCode to a function name through three config lookups. The type must be in
     * oneClick.settingIds; the setting with that settingId gives a featureType; and the function
     * type with that functionId gives the name. Each loop keeps its last match. For example, type
     * 5 listed, setting 5 with featureType 7, and function 7 returns function 7's name.
     */
    public static String getEventName(int type)
    {
        Integer targetId = Integer.valueOf(0);
        LiteConfig.FeatureConfig featureConfig = LiteConfig.getFeatureConfig();
        for(Iterator<Integer> iterator = featureConfig.oneClick.settingIds.iterator(); iterator.hasNext();)
        {
            Integer id = iterator.next();
            if(id.equals(Integer.valueOf(type)))
            {
                targetId = id;
            }
        }

        Integer featureType = Integer.valueOf(0);
        String featureName = "";
        // 0 stands for not found, so an unlisted type returns an empty string, and so does type 0
        // itself.
        if(targetId.intValue() == 0)
        {
            return "";
        }
        for(Iterator<LiteConfig.FeatureConfig.FeatureSetting> iterator = featureConfig.settings.iterator(); iterator.hasNext();)
        {
            LiteConfig.FeatureConfig.FeatureSetting setting = iterator.next();
            if(setting.settingId == targetId.intValue())
            {
                featureType = Integer.valueOf(setting.featureType);
            }
        }

        // A matching setting with featureType 0 is treated like no match.
        if(featureType.intValue() == 0)
        {
            return "";
        }
        for(Iterator<LiteConfig.FeatureConfig.FunctionType> iterator = featureConfig.functionTypes.iterator(); iterator.hasNext();)
        {
            LiteConfig.FeatureConfig.FunctionType function = iterator.next();
            if(featureType.equals(Integer.valueOf(function.functionId)))
            {
                featureName = function.functionName;
            }
        }

        // An empty string also comes back when no function type carries the featureType.
        return featureName;
    }
}
