/*
 * Shows what one one-click entry will do, in two expandable groups. The policy group lists the
 * scenes matched to the cached policy labels, and the action group lists device events restored
 * from the cache. The caller sets oneClickName, oneClickInfo and oneClickData before the view is
 * made. onCreateView fills the title and empty-state text and picks tutorial or list through
 * updateEmptyState. loadDeviceData then builds policyItems, allItems and selectedItems and hands
 * them to two adapters. The add button opens OneClickAddFragment with the same lists and cache.
 * When that screen reports "id_oneclick_update", the lists are cleared and rebuilt. onDestroy
 * writes policyItems and selectedItems back into the cache.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.scene.model.Group;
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
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;
import com.solsalix.unify.fragment.policyevent.model.EventCondition;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.DeviceUtils;
import com.solsalix.unify.util.OneClickCache;

import java.util.ArrayList;
import java.util.List;

import ui.custom.view.expandale.ExpandableScrollList;

public final class OneClickInfoListFragment
extends ViewReadyFragment
implements BaseFragment.FragmentCallback, ExpandableScrollList.OnExpandedListener {

    TextView titleText = null;
    TextView addEditButton = null;
    RelativeLayout tutorialLayout = null;
    String oneClickName = null;
    TextView noInfoText = null;
    SceneGroup oneClickInfo = null;
    ExpandableScrollList expandableList = null;
    boolean isEmpty = false;
    OneClickCache oneClickData = null;
    List<ExpandableScrollList.ExpandGroup> expandGroups = null;
    OneClickPolicyAdapter policyAdapter = null;
    OneClickDeviceListAdapter actionAdapter = null;
    final String tag = "OneClickInfoList";
    /**
     * Group positions: buildExpandGroups puts the policy group at 0 and the action group at 1.
     */
    final int policyGroupIndex = 0;
    final int actionGroupIndex = 1;
    /**
     * allItems holds every supported device event built on the last load, selectedItems those
     * matched to cached actions, and policyItems the matched scenes. All three are cleared before
     * each reload and are passed to OneClickAddFragment.
     */
    List <EventItem> allItems = new ArrayList<EventItem>();
    List <EventItem> selectedItems = new ArrayList<EventItem>();
    List <ActionParam> policyItems = new ArrayList<ActionParam>();

    @Override
    final protected int getLayoutId() {
        return R.layout.fragment_setting_oneclick_info_list;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            this.titleText = (TextView) this.rootView.findViewById(R.id.setting_oneclick_name_txtV);
            this.addEditButton = (TextView) this.rootView.findViewById(R.id.setting_oneclick_add_edit_btn);
            this.addEditButton.setOnClickListener(this.addButtonListener);
            this.tutorialLayout = (RelativeLayout) this.rootView.findViewById(R.id.setting_oneclick_tutorial_layout);
            this.noInfoText = (TextView) this.rootView.findViewById(R.id.setting_no_oneclick_info);
            this.expandableList = (ExpandableScrollList) this.rootView.findViewById(R.id.expandableList);
            this.expandableList.setOnExpandedListener(this);
            this.titleText.setText(this.oneClickName);
            String info = String.format(this.getString(R.string.msg_full_not_set_yet), this.oneClickName);
            this.noInfoText.setText(info);
            // The empty state comes from the cache alone and is set before any list is built.
            this.updateEmptyState();
            this.loadDeviceData();
            setLayerVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * With no cache, or a cache with neither policies nor actions, the tutorial is shown and the
     * list hidden; otherwise the reverse. For example, a cache with 0 policies and 2 actions
     * counts as not empty.
     */
    private void updateEmptyState()
    {
        if (this.oneClickData == null) {
            this.isEmpty = true;
        } else {
            if (this.oneClickData.policies.size() > 0 || this.oneClickData.actions.size() > 0) {
                this.isEmpty = false;
            } else {
                this.isEmpty = true;
            }
        }
        if (this.isEmpty == true) {
            this.tutorialLayout.setVisibility(View.VISIBLE);
            this.expandableList.setVisibility(View.GONE);
        }
        else {
            this.tutorialLayout.setVisibility(View.GONE);
            this.expandableList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs oneClickInfo, the "DeviceInfoFragment" device list and the "id_photo_manger" photo
     * manager in the store. A null cache skips both matching steps: the policy list stays empty
     * and no action is selected, while allItems is still filled.
     */
    private void loadDeviceData()
    {
        // One entry is added for each scene whose id matches a cached policy label, ignoring
        // case. Entries follow scene order, and a label cached twice is added twice.
        for (Scene scene: this.oneClickInfo.scenes) {
            if (this.oneClickData != null) {
                for (OneClickCache.PolicyItem policy: this.oneClickData.policies) {
                    final String label = scene.id;
                    final String title = scene.name;
                    if (label.equalsIgnoreCase(policy.label)) {
                        ActionParam ap = new ActionParam();
                        ap.title = title;
                        ap.value = label;
                        // A policy with no mode gets type 0.
                        ap.type = (policy.mode == null) ? 0 : policy.mode.intValue();
                        this.policyItems.add(ap);
                    }
                }
            }

        }
        this.policyAdapter = new OneClickPolicyAdapter(getActivity(), policyItems, null, true);

        LiteConfig.FeatureConfig fc = LiteConfig.getFeatureConfig();
        LiteConfig.FeatureConfig.PolicyFeature feature = fc.policy;

        ArrayList<SyncRequest> lst =
                (ArrayList<SyncRequest>) this.getStore().getValue2("DeviceInfoFragment");
        final PhotoManager photoMgr =
                (PhotoManager) this.getStore().getValue2("id_photo_manger");
        for(final SyncRequest device: lst) {

            // Get all child device first
            List<DeviceInfo> children = DeviceUtils.getDeviceInfos(device);

            for(Group group: device.groups) {
                for (Integer iId: group.deviceIds) {
                    // check if it is supported ?
                    if ((DeviceUtils.isSupported(iId, feature.settingIds)) == false) {
                        continue;
                    }

                    final EventItem item = new EventItem();
                    item.name = device.name;
                    item.label = device.label;
                    item.subCode = group.order;
                    item.typeCode = iId;
                    // At this point allItems holds only items built earlier in this load, since
                    // this item is added at the end of the loop, so the event code can depend on
                    // the items before it.
                    item.eventCode = DeviceUtils.getEventCode(item.subCode.intValue(),
                            this.allItems, device.name, iId);
                    item.detail = group.name;
                    // A positive group order points at a child device. Its name replaces the
                    // device label when non-empty, and its photo key replaces the device's
                    // "photo_index" property below.
                    if (item.subCode > 0) {
                        String label = DeviceUtils.getNameAt(children, item.subCode);
                        if (label.length() > 0)
                            item.label = label;
                    }
                    // save event name in subtitle
                    if (item.subtitle == null || item.subtitle.isEmpty())
                    {
                        item.subtitle = OneClickAddFragment.getEventName(item.typeCode);
                    }
                    String index = DeviceUtils.getDeviceProperty(device, "photo_index");
                    if (item.subCode > 0)
                        index = DeviceUtils.getPhotoKeyAt(children, item.subCode);
                    // The icon is set when the photo manager calls back: either the fetched
                    // bitmap, or on failure a bundled icon chosen from the group name kept in
                    // detail.
                    photoMgr.fetchBitmap(index,
                            new PhotoManager.BitmapCallback() {
                                @Override
                                public void onLoaded(Bitmap bitmap, String mac) {
                                    item.icon = bitmap;
                                }

                                @Override
                                public void onFailed(String mac) {
                                    item.icon = BitmapFactory.decodeResource(OneClickInfoListFragment.this.getResources(),
                                            DeviceUtils.getDeviceIconRes(item.detail));
                                }
                            });
                    if (this.oneClickData != null) {
                        // An item is selected when all four fields match a cached action: name to
                        // title ignoring case, then value, type and status to subCode, typeCode
                        // and eventCode through equals. Each matching cached action adds the item
                        // once more, so two identical cached actions list it twice.
                        for (OneClickCache.ActionItem a: this.oneClickData.actions) {
                            if (item.name.equalsIgnoreCase(a.title)
                                    && a.value.equals(item.subCode)
                                    && a.type.equals(item.typeCode)
                                    && a.status.equals(item.eventCode)) {
                                // Restore the saved condition values.
                                if (item.condition == null) {
                                    // An existing condition is left as it is, so a later match
                                    // does not overwrite the values taken from the first.
                                    item.condition = new EventCondition();
                                    item.condition.maxValue = a.flag;
                                    item.condition.defaultValue = a.extra;
                                }
                                this.selectedItems.add(item);
                            }
                        }
                    }
                    this.allItems.add(item);
                }
            }
        }
        // The action group shows only the selected items, not allItems.
        this.actionAdapter =
                new OneClickDeviceListAdapter(getActivity(), this.selectedItems, fc, false, true);
        this.expandGroups = new ArrayList<ExpandableScrollList.ExpandGroup>();
        this.buildExpandGroups();
        this.expandableList.setExpandGroups(this.expandGroups);
    }

    private void buildExpandGroups() {
        // Builds one group per index constant, each with its own inflated header layout.
        for(int i = 0; i < 2; i++) {
            ExpandableScrollList.ExpandGroup eg = new ExpandableScrollList.ExpandGroup();

            LayoutInflater factory =
                    (LayoutInflater) this.getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            View headerView = factory.inflate(R.layout.policy_event_action_header,
                    null);
            TextView headerTitle = (TextView) headerView.findViewById(R.id.txtTitle);
            // If the header layout has no title view, the group gets no adapter but still gets its
            // header and id.
            if (headerTitle != null) {
                if (i == this.policyGroupIndex) {
                    headerTitle.setText(this.getString(R.string.item_title_policy));
                    eg.adapter = this.policyAdapter;
                } else if (i == this.actionGroupIndex) {
                    headerTitle.setText(this.getString(R.string.item_title_action));
                    eg.adapter = this.actionAdapter;
                }
            }
            eg.header = headerView;
            // The id equals the list position, which onExpanded uses to look the group up.
            eg.id = i;
            this.expandGroups.add(eg);
        }
    }

    /**
     * Passes the name, scene group, cache and current lists to the add screen and sets this
     * fragment as its callback, so the add screen's results arrive in onResult.
     */
    protected DebouncedClickListener addButtonListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            OneClickAddFragment fl = new OneClickAddFragment();
            fl.headerTitle = OneClickInfoListFragment.this.oneClickName;
            fl.templateInfo = OneClickInfoListFragment.this.oneClickInfo;
            fl.setSaver(OneClickInfoListFragment.this.oneClickData);
            fl.setSavedPolicies(OneClickInfoListFragment.this.policyItems);
            fl.setSavedEvents(OneClickInfoListFragment.this.selectedItems);
            fl.callback = OneClickInfoListFragment.this;
            OneClickInfoListFragment.this.addFragmentWithAnim(fl, "OneClickAddList",
                    R.anim.slide_right_in,
                    R.anim.slide_right_out,
                    R.anim.slide_right_back_in,
                    R.anim.slide_right_back_out);
        }
    };

    @Override
    protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {
    }

    @Override
    protected void onBottomLeftClick() {
    }

    @Override
    protected void onBottomRightClick() {
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected void onRightClick() {
    }

    //=====
    // Events
    //=====
    @Override
    public final void onDestroy() {
        // Saves the current policy and selected-action lists into the cache as the fragment goes
        // away; without a cache nothing is saved.
        if (this.oneClickData != null) {
            this.oneClickData.updatePolicies(this.policyItems,
                    this.selectedItems, false);
        }
        super.onDestroy();
    }

    @Override
    public final void onResult(Fragment sourceFragment, Object result) {
        try {
            if (result != null && result instanceof String) {
                String res = (String) result;
                // "FragmentDestroy" is ignored; only "id_oneclick_update" triggers a refresh.
                if (res.equals("FragmentDestroy")) {
                    // do nothing
                } else if (res.equals("id_oneclick_update")) {
                    // The empty state is recomputed from the cache first. The three lists are then
                    // cleared so loadDeviceData does not append duplicates, and it builds new
                    // adapters and a new group list.
                    this.updateEmptyState();
                    this.selectedItems.clear();
                    this.allItems.clear();
                    this.policyItems.clear();
                    this.loadDeviceData();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExpanded(int groupId, boolean on) {

        // Shows the up arrow on the header when the group opens and the down arrow when it closes;
        // before the groups exist nothing happens.
        if (this.expandGroups != null) {
            ExpandableScrollList.ExpandGroup eg = this.expandGroups.get(groupId);
            if (eg != null) {
                ImageView arrow =
                        (ImageView) eg.header.findViewById(R.id.imgArrow);
                if (on == true)
                    arrow.setImageResource(R.drawable.policy_list_up);
                else
                    arrow.setImageResource(R.drawable.policy_list_down);
            }
        }
    }
}
