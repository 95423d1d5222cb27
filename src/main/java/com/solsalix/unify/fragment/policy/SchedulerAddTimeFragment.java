/*
 * Shows one day's schedule as time slots on a circular time view and lets the user redraw those
 * slots, pick which days they apply to, and save them as rules. In policy mode it first lists
 * device actions and policy scenes that are not yet scheduled on the selected day, and the user
 * picks one as the target. The setters must run before onCreateView, because initViews reads
 * selectedDay, policyMode and the schedule fields once. The edit button's text acts as a state
 * machine, and the Done step in onClick turns the drawn parts into pairs of start and end rules.
 * onClick sends them through openApiCtrl with command 1074, and onEvent handles the reply with
 * that same code.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Action;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.DevicePolicySet;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.config.LiteConfig.FeatureConfig;
import com.solsalix.unify.model.Dimensions;
import com.solsalix.unify.fragment.adapter.ScheduleDeviceAdapter;
import com.solsalix.unify.fragment.adapter.ScheduleTimeAdapter;
import com.solsalix.unify.fragment.adapter.SchedulerPolicyAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ui.custom.view.circle.CircleTimeSettingView;
import ui.custom.view.expandale.ExpandableScrollList;

/**
 * SchedulerAddTimeFragment.java
 * Description: Add new schedule time and edit scheduling actions.
 */
public final class SchedulerAddTimeFragment extends ViewReadyFragment
        implements View.OnClickListener, EventListener2, FragmentCallback,
        ExpandableScrollList.OnExpandedListener {

    // Open API
    OpenApiHelper openApiCtrl;

    // UIs
    protected LinearLayout okLayout;
    protected LinearLayout modifiedLayout;
    protected TextView headerText;
    protected TextView weekText;
    protected TextView itemNameText;
    protected CircleTimeSettingView timeSettingView;
    protected ImageView deleteButton;
    protected TextView editButton;
    protected TextView cancelButton;
    protected RelativeLayout editLayout;
    ExpandableScrollList expandableList;
    /**
     * Always holds exactly two groups once built in policy mode: index 0 is the policy list and
     * index 1 is the action list. onExpanded looks headers up by that position.
     */
    ArrayList<ExpandableScrollList.ExpandGroup> expandGroups;
    /**
     * Its devices list starts as allEntries and is replaced by filteredEntries after a filter
     * result. onClick reads the chosen row through devices and selectedIndex, so the index refers
     * to whichever list is currently shown.
     */
    ScheduleDeviceAdapter actionAdapter;
    SchedulerPolicyAdapter policyAdapter;

    // Saved data
    protected boolean policyMode;
    /**
     * Filled in onCreateView from the shared value "DeviceList".
     */
    protected ArrayList<DeviceEntry2> deviceList;
    final int kindFirst = 0;
    final int kindSecond = 1;
    /**
     * Day index with 0 for Sunday through 6 for Saturday, the same order as getDayName and
     * resetDayCheckboxes. The default of -1 maps to no day name.
     */
    protected int selectedDay = -1;
    /**
     * Targets of the rules built at Done. An entry whose policyId is empty becomes a device action
     * keyed by its codes; any other entry becomes a reference to that policy.
     */
    protected List<EventItem> selectedEntries;
    /**
     * Per-device sync data read in onCreateView. initViews takes action candidates from each
     * entry's groups, and the location filter in onResult reads each entry's "room_type" property.
     */
    protected ArrayList<SyncRequest> deviceInfos;
    /**
     * The saved container scene is added to this group at Done, and its name is copied into the
     * group that is actually sent.
     */
    protected SceneGroup scheduleSetting;
    /**
     * Scene whose rule list is edited at Done and sent to the server.
     */
    protected Scene scheduleContainer;
    /**
     * Rules shown for the day. This may be the container's own rule list or a separate list, and
     * the Done path checks which one by object identity.
     */
    protected ArrayList<Rule> scheduleItems;
    /**
     * Slots built for the selected day in view mode. Cancel puts the time view back to these.
     */
    protected ArrayList<Dimensions> dayTimeSlots;
    /**
     * These three filter lists are read in onResult. A null list means that criterion does not
     * filter anything.
     */
    protected List<Integer> filterFeatures;
    protected List<String> filterDevices;
    protected List<String> filterLocations;

    // Policy Data
    SceneGroup policyData;
    /**
     * Action candidates for the selected day, excluding ones already scheduled on it. This list is
     * never narrowed, so each new filter starts again from the full set.
     */
    List<EventItem> allEntries = new ArrayList<EventItem>();
    /**
     * Reused for every filter pass. It is cleared and refilled rather than replaced, so the
     * adapter that holds it sees the new contents.
     */
    List<EventItem> filteredEntries = new ArrayList<EventItem>();
    /**
     * Policy scenes not yet scheduled on the selected day. The policy row handler indexes this
     * list with policyAdapter.selectedPosition.
     */
    List<ActionParam> policyEntries = new ArrayList<ActionParam>();

    /**
     * Maps a day index to the upper-case three-letter code stored in Date condition values,
     * starting with Sunday at 0. Any value outside 0 to 6, including the default -1, gives the
     * empty string, so such a day matches no stored code.
     */
    public static String getDayName(int day) {
        String name = "";
        switch (day) {
            case 0:
                name = "SUN";
                break;
            case 1:
                name = "MON";
                break;
            case 2:
                name = "TUE";
                break;
            case 3:
                name = "WED";
                break;
            case 4:
                name = "THU";
                break;
            case 5:
                name = "FRI";
                break;
            case 6:
                name = "SAT";
                break;
        }
        return name;
    }

    /**
     * Turns minutes after midnight into an Equal Time condition written as zero-padded "HH:mm".
     * For example, 545 gives hour 9 and minute 5, so the result is "09:05". Hours do not wrap, so
     * 1440 produces "24:00".
     */
    private static Condition buildTimeRule(int time) {
        Condition condition = new Condition();
        // Integer division drops the minutes, and the next line takes them back as the remainder.
        int hour = time / 60;
        int minute = time - (hour * 60);
        String timeText = String.format("%02d", hour) + ":" + String.format("%02d", minute);

        condition.type = Condition.ConditionType.Time;
        condition.operator = Condition.ComparisonOperator.Equal;
        condition.value = timeText;
        return condition;
    }

    /**
     * True when the condition is a Date condition and any of its values, upper-cased, equals the
     * code for the day. A condition of any other type returns false without its values being read,
     * and matching ignores case.
     */
    private static boolean matchesDay(Condition cond, int day) {
        boolean equal = false;
        if (cond.type == Condition.ConditionType.Date) {
            for (String d : cond.values) {
                if (d.toUpperCase().equals(getDayName(day))) {
                    equal = true;
                }
            }
        }
        return equal;
    }

    /**
     * Pairs Time conditions in the order they appear across all rules: the first one opens a slot
     * and the next one closes it, even when they sit in different rules. A start rule followed by
     * its end rule therefore gives one Dimensions, whose width is the parsed start time and height
     * the parsed end time. A trailing start with no partner is dropped. The day check applies to
     * the whole result, not to each slot.
     */
    private static ArrayList<Dimensions> buildTimeSlots(List<Rule> rules, int day) {
        ArrayList<Dimensions> dimensions = new ArrayList<Dimensions>();
        boolean isDayRange = false;
        // isStart and start live outside the rule loop so that a start found in one rule can be
        // closed by an end in the next rule.
        boolean isStart = false;
        Dimensions dimension = null;
        Integer start = null;
        Integer end = null;

        for (Rule r : rules) {
            boolean isEnd = false;
            for (Condition c : r.conditions) {
                // One match in any rule is enough to keep all slots found, including slots from
                // rules that name other days.
                if (matchesDay(c, day)) {
                    isDayRange = true;
                }

                if (c.type.equals(Condition.ConditionType.Time)) {
                    // A Time condition whose operator is not Equal still takes its turn in the
                    // pairing, but that side of the slot becomes null.
                    if (isStart == false) {
                        isStart = true;
                        if (c.operator.equals(Condition.ComparisonOperator.Equal)) {
                            start = Condition.parseTime((String) c.value);
                        } else {
                            start = null;
                        }
                    } else {
                        isEnd = true;
                        if (c.operator.equals(Condition.ComparisonOperator.Equal)) {
                            end = Condition.parseTime((String) c.value);
                        } else {
                            end = null;
                        }
                    }

                    // Once both ends are known the slot is stored and all pairing state is
                    // cleared, so the next Time condition opens a new slot.
                    if (isStart && isEnd) {
                        dimension = new Dimensions();
                        dimension.width = start;
                        dimension.height = end;
                        dimensions.add(dimension);
                        isStart = false;
                        isEnd = false;
                        start = null;
                        end = null;
                    }
                }
            }
        }

        // With no condition naming the day at all, an empty list is returned even if time pairs
        // were found.
        if (isDayRange) {
            return dimensions;
        } else {
            return new ArrayList<Dimensions>();
        }
    }

    /**
     * Replaces the current targets with one EventItem per key. Every item gets the same device
     * name from source and the same policy id from policyName. The key's type, uid and idx go to
     * typeCode, subCode and eventCode, and the Done path turns them back into an ItemKey from
     * these three codes.
     */
    public void setSelectedEntries(ArrayList<ItemKey> selectedEntries, String source, String policyName) {
        List<EventItem> selectedItems = new ArrayList<EventItem>();
        EventItem e;
        for (ItemKey key : selectedEntries) {
            e = new EventItem();
            e.typeCode = key.getType();
            e.subCode = key.getUid();
            e.eventCode = key.getIdx();
            e.name = source;
            e.policyId = policyName;
            selectedItems.add(e);
        }

        this.selectedEntries = selectedItems;
    }

    public void setScheduleSetting(SceneGroup scheduleSetting) {
        this.scheduleSetting = scheduleSetting;
    }

    public void setScheduleContainer(Scene scheduleContainer) {
        this.scheduleContainer = scheduleContainer;
    }

    public void setScheduleItems(ArrayList<Rule> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    public void setPolicyMode(boolean policyMode) {
        this.policyMode = policyMode;
    }

    /**
     * Must be set before the view is created, because initViews and resetDayCheckboxes read it
     * only once there.
     */
    public void setSelectedDay(int day) {
        this.selectedDay = day;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_scheduler_add_time;
    }

    /**
     * Fills any input that was not set with an empty object, fetches shared values, then builds
     * the views. Any exception along the way, including one from initViews, is printed and the
     * view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // These defaults let initViews and the Done path use the fields without null checks.
            if (selectedEntries == null) {
                selectedEntries = new ArrayList<EventItem>();
            }

            if (scheduleContainer == null) {
                scheduleContainer = new Scene();
            }

            if (scheduleSetting == null) {
                scheduleSetting = new SceneGroup();
            }

            // Falling back to the container's own list makes scheduleItems and
            // scheduleContainer.rules the same object. The Done path then skips stripping rules
            // out of the container.
            if (scheduleItems == null) {
                scheduleItems = scheduleContainer.rules;
                if (scheduleItems == null) {
                    scheduleItems = new ArrayList<Rule>();
                }
            }

            // Get open api controller.
            openApiCtrl = (OpenApiHelper) getValue2("OpenApiCtrl");
            // Registration is what lets onEvent receive the reply to the request sent at Done.
            // onDestroy removes it again.
            openApiCtrl.addListener(this);
            deviceList = (ArrayList<DeviceEntry2>) getValue2("DeviceList");
            deviceInfos = (ArrayList<SyncRequest>) getValue2("DeviceInfoFragment");
            initViews();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Binds every view, then either builds the selection lists (policy mode) or loads the day's
     * slots into the time view (view mode).
     */
    private void initViews() {
        okLayout = (LinearLayout) rootView.findViewById(R.id.setting_btnOK_layout);
        modifiedLayout = (LinearLayout) rootView.findViewById(R.id.setting_scheduler_add_time_modified_layout);
        headerText = (TextView) rootView.findViewById(R.id.setting_scheduler_add_time_headerV);
        weekText = (TextView) rootView.findViewById(R.id.setting_scheduler_add_time_weekV);
        itemNameText = (TextView) rootView.findViewById(R.id.setting_scheduler_add_time_item_nameV);
        timeSettingView = (CircleTimeSettingView) rootView.findViewById(R.id.setting_scheduler_add_time_settingV);
        // The delete button is shown only while a part of the circle is selected.
        timeSettingView.setListener(new CircleTimeSettingView.OnPartSelectListener() {
            @Override
            public void onPartSelected(boolean isShowDelete) {
                if (isShowDelete) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

            }
        });
        okLayout.setVisibility(View.GONE);
        // deleteButton is assigned after the listener above is registered. The listener reads the
        // field only when it fires, so by then it sees this view.
        deleteButton = (ImageView) rootView.findViewById(R.id.setting_scheduler_add_time_modified_delete_btn);
        deleteButton.setVisibility(View.GONE);
        editButton = (TextView) rootView.findViewById(R.id.setting_scheduler_add_time_edit_btn);
        cancelButton = (TextView) rootView.findViewById(R.id.setting_scheduler_add_time_cancel_btn);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.setting_scheduler_modified_layout);
        expandableList = (ExpandableScrollList) rootView.findViewById(R.id.expandableList);
        expandableList.setOnExpandedListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Needs weekText, which is bound a few lines earlier, because the day name is written
        // there.
        resetDayCheckboxes();

        itemNameText.setText("");
        cancelButton.setVisibility(View.INVISIBLE);
        // Returning true consumes every touch on the day panel, so touches do not fall through to
        // the views underneath it.
        modifiedLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        // The shared slot map is keyed by day index. It can have no entry for the selected day,
        // and the used-checks below allow for a null list.
        HashMap<Integer, List<ScheduleTimeAdapter.TimeSlotGroup>> slotGroups =
                (HashMap<Integer, List<ScheduleTimeAdapter.TimeSlotGroup>>) getValue2("id_timeslot");
        List<ScheduleTimeAdapter.TimeSlotGroup> timeSlots = slotGroups.get(selectedDay);
        if (policyMode) // Policy(edit) mode
        {
            // Update views status
            editButton.setText(getString(R.string.nav_title_filter));
            headerText.setText(getString(R.string.schedule_select_function));

            // Get feature setting.
            FeatureConfig featureCfg = LiteConfig.getFeatureConfig();
            // Its values are the feature ids allowed in schedules. Only group ids found in this
            // list become action candidates.
            FeatureConfig.ScheduleFeature schedFeature = featureCfg.schedule;

            // Create action adapter
            this.allEntries = new ArrayList<EventItem>();
            PhotoManager photoManager = (PhotoManager) getValue2(
                    "id_photo_manger");
            // Walks every device, each of its groups and each id in deviceIds, and builds one
            // candidate for each id that is a schedule feature.
            for (SyncRequest info : deviceInfos) {
                for (Group activity : info.groups) {
                    for (Integer feature : activity.deviceIds) {
                        if (containsValue(feature, schedFeature.values)) {
                            final EventItem item = new EventItem();
                            item.name = info.userId;
                            item.label = activity.name;
                            item.subCode = activity.order;
                            item.typeCode = feature;
                            // Given the entries built so far, so the event code a candidate gets
                            // can depend on the order devices and groups are visited.
                            item.eventCode = DeviceUtils.getEventCode(item.subCode.intValue(),
                                    allEntries, info.userId, feature.intValue());
                            item.detail = activity.name;
                            if (item.subtitle == null || item.subtitle.isEmpty()) {
                                item.subtitle = getSlotLabel(item.typeCode.intValue());
                            }
                            String url = DeviceUtils.getDeviceProperty(info,
                                    "photo_index");
                            // A positive subCode points at a sub-device. Its name replaces the
                            // group name only when it is non-empty, and its photo key replaces the
                            // device's "photo_index".
                            if (item.subCode.intValue() > 0) {
                                // for pages
                                List<DeviceInfo> devices = DeviceUtils
                                        .getDeviceInfos(info);
                                String deviceName = DeviceUtils.getNameAt(devices,
                                        item.subCode.intValue());
                                if (deviceName.length() > 0) {
                                    item.label = deviceName;
                                }
                                url = DeviceUtils.getPhotoKeyAt(devices,
                                        item.subCode.intValue());
                            }
                            // The icon is set only when the callback reports a loaded bitmap. A
                            // failed load leaves it unset.
                            photoManager.fetchBitmap(url,
                                    new PhotoManager.BitmapCallback() {

                                        @Override
                                        public void onLoaded(Bitmap bitmap, String filename) {
                                            item.icon = bitmap;
                                        }

                                        @Override
                                        public void onFailed(String filename) {
                                        }
                                    });

                            // Check device is used
                            boolean isUsed = false;
                            // A candidate is dropped when a slot group for the same device lists
                            // the selected day and its item key has the same type, uid and idx.
                            if (timeSlots != null) {
                                for (ScheduleTimeAdapter.TimeSlotGroup group : timeSlots) {
                                    if (group.key.equals(item.name)) {
                                        for (String element : group.days) {
                                            if (element.equals(
                                                    getDayName(selectedDay)) &&
                                                    group.item != null &&
                                                    group.item.itemKey != null &&
                                                    group.item.itemKey.getType() == item.typeCode &&
                                                    group.item.itemKey.getUid() == item.subCode &&
                                                    group.item.itemKey.getIdx() == item.eventCode) {
                                                isUsed = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (isUsed == false) {
                                allEntries.add(item);
                            }
                        }
                    }
                }
            }

            actionAdapter = new ScheduleDeviceAdapter(getActivity(), allEntries,
                    featureCfg, this);

            // Create policy adapter
            policyEntries = new ArrayList<ActionParam>();

            // Each policy scene becomes an entry titled with its name and keyed by its id, unless
            // a slot group keyed by that id already lists the selected day.
            if (policyData != null) {
                for (Scene element : policyData.scenes) {
                    boolean isUsed = false;
                    if (timeSlots != null) {
                        for (ScheduleTimeAdapter.TimeSlotGroup data : timeSlots) {
                            if (data.key.equals(element.id)) {
                                for (String el : data.days) {
                                    if (el.equals(getDayName(selectedDay))) {
                                        isUsed = true;
                                    }
                                }
                            }
                        }
                    }

                    if (isUsed == true) {
                        continue;
                    }

                    ActionParam data = new ActionParam();
                    data.title = element.name;
                    data.value = element.id;
                    this.policyEntries.add(data);
                }
            }

            policyAdapter = new SchedulerPolicyAdapter(getActivity(), policyEntries,
                    this);

            // Create expand groups
            ExpandableScrollList.ExpandGroup group = null;
            this.expandGroups = new ArrayList<ExpandableScrollList.ExpandGroup>();
            // Exactly two groups are built: position 0 holds the policy adapter and position 1 the
            // action adapter.
            for (int groupPos = 0; groupPos < 2; groupPos++) {
                group = new ExpandableScrollList.ExpandGroup();
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View groupHeaderView = inflater.inflate(
                        R.layout.policy_event_action_header,
                        null);
                TextView title = (TextView) groupHeaderView
                        .findViewById(R.id.txtTitle);
                // If the header layout has no txtTitle, the group is added without an adapter.
                if (title != null) {
                    if (groupPos == 0) {
                        title.setText(getString(R.string.item_title_policy));
                        group.adapter = policyAdapter;
                    } else if (groupPos == 1) {
                        title.setText(getString(R.string.item_title_action));
                        group.adapter = actionAdapter;
                    }
                }

                group.header = groupHeaderView;
                group.id = groupPos;
                expandGroups.add(group);
            }

            // Update expand group adapter.
            expandableList.setExpandGroups(this.expandGroups);
            editButton.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.VISIBLE);
            timeSettingView.setIsEdit(true);

        } else {
            // View mode starts at the Edit label, the first state handled by onClick.
            editButton.setText(getString(R.string.nav_right_edit));
            headerText.setText(getString(R.string.schedule_time_detail));
            editLayout.setVisibility(View.GONE);
            expandableList.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            timeSettingView.setIsEdit(false);
            if (scheduleItems == null) {
                scheduleItems = scheduleContainer.rules;
            }

            // Slots are built from the rule list and the day index. When no rule names the day,
            // the time view gets an empty list.
            dayTimeSlots = buildTimeSlots(scheduleItems, selectedDay);
            timeSettingView.setTimeSlots(dayTimeSlots);
        }

    }


    /**
     * Linear search that compares by value with equals, so boxed and unboxed ids with the same
     * number match.
     */
    private static boolean containsValue(Integer value, List<Integer> values) {
        for (Integer feature : values) {
            if (value.equals(feature)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Buttons are told apart by object identity and list rows by view id. The edit button's label
     * decides the step: Edit leads to Apply, Apply leads to Done, Done sends the rules, and Filter
     * opens the filter screen.
     */
    @Override
    public void onClick(View v) {
        if (v == editButton) {
            // Entering edit mode lets the user draw on the circle and shows Cancel.
            if (getString(R.string.nav_right_edit).equals(editButton.getText())) {
                timeSettingView.setIsEdit(true);
                cancelButton.setVisibility(View.VISIBLE);
                editButton.setText(getString(R.string.apply));
            } else if (getString(R.string.apply).equals(editButton.getText())) {
                // At least one drawn part is required before the day panel slides in. With none, a
                // dialog is shown and the label stays at Apply.
                if (timeSettingView.getTimeParts().size() <= 0) {
                    ((BaseDialogActivity) getActivity()).showOkDialog(getString(R.string.oops),
                            getString(R.string.schedule_no_timer));
                } else {
                    if (modifiedLayout.isShown() == false) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.right_in);
                        modifiedLayout.startAnimation(anim);
                        modifiedLayout.setVisibility(View.VISIBLE);
                    }
                    editButton.setText(getString(R.string.btn_mainview_done));
                }
            } else if (getString(R.string.nav_title_filter).equals(editButton.getText())) {
                // The filter screen gets each distinct type code from allEntries once, in
                // first-seen order. Its result comes back through onResult as
                // "id_update_filter_list".
                PolicyFilterFragment policyFilterFragment = new PolicyFilterFragment();
                List<Integer> types = new ArrayList<Integer>();
                for (int i = 0; i < this.allEntries.size(); i++) {
                    int type = allEntries.get(i).typeCode;
                    if (types.contains(type)) {
                        continue;
                    }
                    types.add(type);
                }
                policyFilterFragment.featureIds = types;
                policyFilterFragment.callback = this;
                this.addFragment(policyFilterFragment, "PolicyFilter",
                        R.anim.slide_right_in,
                        R.anim.slide_right_out,
                        R.anim.slide_right_back_in,
                        R.anim.slide_right_back_out);
            } else if (getString(R.string.btn_mainview_done).equals(editButton.getText())) {
                // The progress indicator is dismissed in onEvent once the reply arrives.
                showProgress("");
                ArrayList<CircleTimeSettingView.TimePart> timeParts =
                        timeSettingView.getTimeParts();
                ArrayList<Dimensions> dimensions = new ArrayList<Dimensions>();
                Dimensions d;
                for (int i = 0; i < timeParts.size(); i++) {
                    CircleTimeSettingView.TimePart element = timeParts.get(i);
                    d = new Dimensions();
                    // The factor 360 / 0.25 is 1440, the number of minutes in a day. So start and
                    // length are read as fractions of a full circle and become minutes after
                    // midnight. For example, start 0.25 with length 0.125 gives 360 and 540, which
                    // are sent as "06:00" and "09:00". Rounding keeps a whole minute that the
                    // float fractions land just below.
                    int startScale = (int) Math.round((element.start * 360.0) / 0.25);
                    int endScale = (int) Math.round(((element.start + element.length) * 360.0) / 0.25);
                    d.width = startScale;
                    d.height = endScale;
                    dimensions.add(d);
                }

                // The seven boxes are read from Sunday to Saturday, so daysInWeek keeps that
                // order. The current day's box is checked and disabled by resetDayCheckboxes, so
                // that day is in the list.
                CheckBox sunBox = (CheckBox) rootView
                        .findViewById(R.id.setting_scheduler_add_time_sun_cBox);
                boolean isSunChecked = sunBox.isChecked();
                ArrayList<String> daysInWeek = new ArrayList<String>();
                if (isSunChecked) {
                    daysInWeek.add("SUN");
                }
                sunBox = (CheckBox) rootView
                        .findViewById(R.id.setting_scheduler_add_time_mon_cBox);
                isSunChecked = sunBox.isChecked();
                if (isSunChecked) {
                    daysInWeek.add("MON");
                }
                sunBox = (CheckBox) rootView
                        .findViewById(R.id.setting_scheduler_add_time_tue_cBox);
                isSunChecked = sunBox.isChecked();
                if (isSunChecked) {
                    daysInWeek.add("TUE");
                }
                sunBox = (CheckBox) rootView
                        .findViewById(R.id.setting_scheduler_add_time_wed_cBox);
                isSunChecked = sunBox.isChecked();
                if (isSunChecked) {
                    daysInWeek.add("WED");
                }
                sunBox = (CheckBox) rootView
                        .findViewById(R.id.setting_scheduler_add_time_thu_cBox);
                isSunChecked = sunBox.isChecked();
                if (isSunChecked) {
                    daysInWeek.add("THU");
                }
                sunBox = (CheckBox) rootView
                        .findViewById(R.id.setting_scheduler_add_time_fri_cBox);
                isSunChecked = sunBox.isChecked();
                if (isSunChecked) {
                    daysInWeek.add("FRI");
                }
                sunBox = (CheckBox) rootView
                        .findViewById(R.id.setting_scheduler_add_time_sat_cBox);
                isSunChecked = sunBox.isChecked();
                if (isSunChecked) {
                    daysInWeek.add("SAT");
                }

                // In view mode the rules shown for this day are first taken out of the container,
                // unless they are its own list. scheduleItems then points at the container's own
                // list, so the stripping and appending below work on the container directly.
                if (policyMode == false && scheduleItems != scheduleContainer.rules) {
                    ArrayList<Rule> rules = scheduleContainer.rules;
                    for (Rule rule : scheduleItems) {
                        rules.remove(rule);
                    }
                    scheduleItems = scheduleContainer.rules;

                }

                // Removes the chosen days from every existing rule that targets a selected entry.
                // For example, a rule on MON and WED edited with MON chosen keeps only WED, while
                // choosing both MON and WED empties it and queues the rule for removal.
                if (scheduleItems != null) {
                    // Add or remove exist rule for time slots.
                    Rule rule = null;
                    ArrayList<Rule> needRemovedRules = new ArrayList<Rule>();
                    for (int i = 0; i < scheduleItems.size(); i++) {
                        rule = scheduleItems.get(i);
                        // Every rule left in the list is sent with a null id.
                        rule.id = null;

                        // Get rule info
                        if (rule.actionSet.policies.isEmpty()) {
                            for (String source : rule.actionSet.devices) {
                                for (EventItem selectedEntry : selectedEntries) {
                                    if (source.equals(selectedEntry.name)) {
                                        Condition cond;
                                        for (int j = 0; j < rule.conditions.size(); j++) {
                                            cond = rule.conditions.get(j);
                                            // Matching days are collected first and removed
                                            // afterwards, so the values list is not shortened
                                            // while the index loop is still reading it.
                                            List<String> sameDays = new ArrayList<String>();
                                            if (cond.values != null) {
                                                for (int m = 0; m < cond.values.size(); m++)
                                                {
                                                    for (String element : daysInWeek)
                                                    {
                                                        String day = cond.values.get(m);
                                                        if (day.equals(element))
                                                            sameDays.add(day);
                                                    }
                                                }
                                                for (String day : sameDays)
                                                {
                                                    // days is the same list object as cond.values, so
                                                    // the removal edits the condition in place.
                                                    ArrayList<String> days = cond.values;
                                                    days.remove(day);
                                                    if (days.size() > 0)
                                                    {
                                                        cond.values = days;
                                                    }
                                                    else
                                                        needRemovedRules.add(scheduleItems.get(i));
                                                }
                                            }
                                            rule.conditions.set(j, cond);
                                        }
                                    }
                                }
                            }

                            scheduleItems.set(i, rule);
                        } else {
                            for (String source : rule.actionSet.policies) {
                                for (EventItem selectedEntry : selectedEntries) {
                                    if (selectedEntry.policyId.equals(source)) {
                                        Condition cond;
                                        for (int j = 0; j < rule.conditions.size(); j++) {
                                            cond = rule.conditions.get(j);
                                            List<String> sameDays = new ArrayList<String>();
                                            if (cond.values != null) {
                                                for (int m = 0; m < cond.values.size(); m++)
                                                {
                                                    for (String element : daysInWeek)
                                                    {
                                                        String day = cond.values.get(m);
                                                        if (day.equals(element))
                                                            sameDays.add(day);
                                                    }
                                                }
                                                for (String day : sameDays)
                                                {
                                                    ArrayList<String> days = cond.values;
                                                    days.remove(day);
                                                    if (days.size() > 0)
                                                    {
                                                        cond.values = days;
                                                    }
                                                    else
                                                        needRemovedRules.add(scheduleItems.get(i));
                                                }
                                            }

                                            rule.conditions.set(j, cond);
                                        }
                                    }
                                }
                            }

                            scheduleItems.set(i, rule);
                        }
                    }

                    // Rules are removed only after the index loop, so that loop's positions stay
                    // valid while it runs.
                    for (Rule needRemovedRule : needRemovedRules)
                    {
                        scheduleItems.remove(needRemovedRule);
                    }
                }

                // A second sweep drops every rule whose Date condition has no days left, including
                // rules that no selected entry touched.
                List<Rule> removedRules = new ArrayList<Rule>();
                for (Rule rule : scheduleItems)
                {
                    Condition cond;
                    for (int j = 0; j < rule.conditions.size(); j++)
                    {
                        cond = rule.conditions.get(j);
                        if (cond.type.equals(Condition.ConditionType.Date))
                        {
                            if (cond.values.size() == 0)
                            {
                                removedRules.add(rule);
                            }
                        }
                    }
                }

                for (Rule removedRule : removedRules)
                {
                    scheduleItems.remove(removedRule);
                }

                // Each drawn part becomes two rules on the chosen days: one at the start minute
                // with value 1 and one at the end minute with value 0. Both rules share the same
                // daysInWeek list object, so removing a day from one later also removes it from
                // the other.
                for (Dimensions slot : dimensions) {
                    // Add rule for start.
                    ArrayList<Condition> conditions = new ArrayList<Condition>();
                    Condition startDays = new Condition();
                    startDays.operator = Condition.ComparisonOperator.In;
                    startDays.type = Condition.ConditionType.Date;
                    startDays.values = daysInWeek;
                    conditions.add(startDays);
                    conditions.add(buildTimeRule(slot.width));

                    Rule startRule = new Rule();
                    startRule.conditions = conditions;
                    startRule.id = null;
                    DevicePolicySet startTargets = new DevicePolicySet();
                    ArrayList<Action> actions = new ArrayList<Action>();
                    Action action;
                    // A device entry adds its name to the targets and an action keyed by its
                    // codes. A policy entry adds its id to the targets and an action with no item
                    // key. The two kinds can be mixed in one rule.
                    for (EventItem entry : selectedEntries) {
                        if (entry.policyId.isEmpty()) {
                            startTargets.addDevice(entry.name);
                            action = new Action();
                            action.itemKey = new ItemKey(entry.eventCode.intValue(), entry.typeCode.intValue(),
                                    entry.subCode.intValue());
                            action.valueType = Action.ActionValueType.Object;
                            action.putValue("value", Integer.valueOf(1));
                            actions.add(action);
                        } else {
                            startTargets.addPolicy(entry.policyId);
                            action = new Action();
                            action.valueType = Action.ActionValueType.Object;
                            action.itemKey = null;
                            action.putValue("value", Integer.valueOf(1));
                            actions.add(action);
                        }
                    }
                    startRule.actionSet = startTargets;
                    startRule.actions = actions;

                    // In policy mode the new rules collect in scheduleItems, which replaces the
                    // container's rules below. In view mode they are appended straight to the
                    // container's list, which scheduleItems also points at by this point.
                    if (policyMode) {
                        scheduleItems.add(startRule);
                    } else {
                        ArrayList<Rule> container = scheduleContainer.rules;
                        container.add(startRule);
                        scheduleContainer.rules = container;
                    }

                    // Add rule for end
                    ArrayList<Condition> endConditions = new ArrayList<Condition>();

                    Condition endDays = new Condition();
                    endDays.operator = Condition.ComparisonOperator.In;
                    endDays.type = Condition.ConditionType.Date;
                    endDays.values = daysInWeek;
                    endConditions.add(endDays);
                    endConditions.add(buildTimeRule(slot.height));

                    Rule endRule = new Rule();
                    endRule.conditions = endConditions;
                    DevicePolicySet endTargets = new DevicePolicySet();
                    ArrayList<Action> endActions = new ArrayList<Action>();
                    Action endAction;
                    for (EventItem entry : selectedEntries) {
                        // Mirrors the start rule with value 0 and the end minute.
                        if (entry.policyId.isEmpty()) {
                            endTargets.addDevice(entry.name);
                            endAction = new Action();
                            endAction.itemKey = new ItemKey(entry.eventCode.intValue(), entry.typeCode.intValue(),
                                    entry.subCode.intValue());
                            endAction.valueType = Action.ActionValueType.Object;
                            endAction.putValue("value", Integer.valueOf(0));
                            endActions.add(endAction);
                        } else {
                            endTargets.addPolicy(entry.policyId);
                            endAction = new Action();
                            endAction.valueType = Action.ActionValueType.Object;
                            endAction.itemKey = null;
                            endAction.putValue("value", Integer.valueOf(0));
                            endActions.add(endAction);
                        }
                    }
                    endRule.actionSet = endTargets;
                    endRule.actions = endActions;

                    if (policyMode) {
                        scheduleItems.add(endRule);
                    } else {
                        ArrayList<Rule> container = scheduleContainer.rules;
                        container.add(endRule);
                        scheduleContainer.rules = container;
                    }
                }

                if (policyMode) {
                    scheduleContainer.rules = scheduleItems;
                }

                // The whole setting keeps the container, but only a new group holding this one
                // container and the same name is sent. onEvent waits for the matching command
                // code.
                scheduleSetting.addScene(scheduleContainer);
                SceneGroup scheduleSet = new SceneGroup();
                scheduleSet.name = scheduleSetting.name;
                scheduleSet.addScene(scheduleContainer);
                this.openApiCtrl.sendRequest(scheduleSet, 1074);
            }
        } else if (v == cancelButton) {
            // Leaves edit mode without saving. It clears the time view's selection directly, plays
            // its out animation when needed, and redraws the slots saved for the day.
            cancelButton.setVisibility(View.INVISIBLE);
            timeSettingView.setIsEdit(false);
            // Clear the current selection of the time view.
            CircleTimeSettingView settingView = timeSettingView;
            // Telling the listener that nothing is selected hides the delete button before the
            // selection index is cleared.
            if (settingView.selectedIndex >= 0 && settingView.selectListener != null) {
                settingView.selectListener.onPartSelected(false);
            }
            settingView.currentAngle = 0.0;
            settingView.startAngle = -1.0;
            settingView.endAngle = -1.0;
            settingView.selectedIndex = -1;
            // Animation state 0, or an in-animation that is still running, is swapped for the out
            // animation, and its first frame is applied at once.
            if (settingView.animationState == 0
                    || settingView.inAnimation.hasStarted() && !settingView.inAnimation.hasEnded()) {
                settingView.inAnimation.cancel();
                settingView.outAnimation.start();
                settingView.outAnimation.getTransformation(System.currentTimeMillis(),
                        settingView.transformation);
            }
            settingView.invalidate();
            timeSettingView.setTimeSlots(dayTimeSlots);
            editButton.setText(getString(R.string.nav_right_edit));
        } else if (v == deleteButton) {
            timeSettingView.deleteSelectedPart();
        } else if (v.getId() == R.id.setting_scheduler_add_time_item_layout) {
            if (editLayout.isShown()) {
                itemNameText.setText("");
                selectedEntries.clear();
                selectedEntries.add(actionAdapter.devices.get(actionAdapter.selectedIndex));
                editButton.setText(getString(R.string.apply));
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
                expandableList.startAnimation(anim);
                expandableList.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                if (policyMode) {
                    headerText.setText(getString(R.string.schedule_add_timer));
                } else {
                    headerText.setText(getString(R.string.schedule_time_detail));
                }
            }
        } else if (v.getId() == R.id.setting_policy_add_time_item_layout) {
            // Builds a target from the chosen policy's title and id. The Done path then treats it
            // as a policy, because its policyId is set from the entry's value.
            if (editLayout.isShown()) {
                itemNameText.setText("");
                selectedEntries.clear();
                EventItem item = new EventItem();
                ActionParam param = policyEntries.get(policyAdapter.selectedPosition);
                item.policyName = param.title;
                item.policyId = param.value;
                selectedEntries.add(item);
                editButton.setText(getString(R.string.apply));
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
                expandableList.startAnimation(anim);
                expandableList.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                if (policyMode) {
                    headerText.setText(getString(R.string.schedule_add_timer));
                } else {
                    headerText.setText(getString(R.string.schedule_time_detail));
                }
            }
        } else {
            // Any other row closes the list and moves to Apply but keeps the current targets.
            if (editLayout.isShown()) {
                v.getTag();

                itemNameText.setText("");
                editButton.setText(getString(R.string.apply));
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
                expandableList.startAnimation(anim);
                expandableList.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                if (policyMode) {
                    headerText.setText(getString(R.string.schedule_add_timer));
                } else {
                    headerText.setText(getString(R.string.schedule_time_detail));
                }
            }
        }

    }

    /**
     * Unchecks all seven day boxes, then checks, disables and greys the current day's box and
     * shows its localized name. The selected day therefore can never be left out of daysInWeek.
     */
    private void resetDayCheckboxes() {
        CheckBox type = (CheckBox) rootView
                .findViewById(R.id.setting_scheduler_add_time_sun_cBox);
        type.setChecked(false);
        type = (CheckBox) rootView.findViewById(R.id.setting_scheduler_add_time_mon_cBox);
        type.setChecked(false);
        type = (CheckBox) rootView.findViewById(R.id.setting_scheduler_add_time_tue_cBox);
        type.setChecked(false);
        type = (CheckBox) rootView.findViewById(R.id.setting_scheduler_add_time_wed_cBox);
        type.setChecked(false);
        type = (CheckBox) rootView.findViewById(R.id.setting_scheduler_add_time_thu_cBox);
        type.setChecked(false);
        type = (CheckBox) rootView.findViewById(R.id.setting_scheduler_add_time_fri_cBox);
        type.setChecked(false);
        type = (CheckBox) rootView.findViewById(R.id.setting_scheduler_add_time_sat_cBox);
        type.setChecked(false);
        String day = "";
        type = null;
        if (selectedDay == 0) {
            day = getString(R.string.sunday);
            type = (CheckBox) rootView
                    .findViewById(R.id.setting_scheduler_add_time_sun_cBox);
        } else if (selectedDay == 1) {
            day = getString(R.string.monday);
            type = (CheckBox) rootView
                    .findViewById(R.id.setting_scheduler_add_time_mon_cBox);
        } else if (selectedDay == 2) {
            day = getString(R.string.tuesday);
            type = (CheckBox) rootView
                    .findViewById(R.id.setting_scheduler_add_time_tue_cBox);
        } else if (selectedDay == 3) {
            day = getString(R.string.wednesday);
            type = (CheckBox) rootView
                    .findViewById(R.id.setting_scheduler_add_time_wed_cBox);
        } else if (selectedDay == 4) {
            day = getString(R.string.thursday);
            type = (CheckBox) rootView
                    .findViewById(R.id.setting_scheduler_add_time_thu_cBox);
        } else if (selectedDay == 5) {
            day = getString(R.string.friday);
            type = (CheckBox) rootView
                    .findViewById(R.id.setting_scheduler_add_time_fri_cBox);
        } else if (selectedDay == 6) {
            day = getString(R.string.saturday);
            type = (CheckBox) rootView
                    .findViewById(R.id.setting_scheduler_add_time_sat_cBox);
        }

        type.setTextColor(getResources().getColor(R.color.dark_gray_A4));
        type.setChecked(true);
        type.setEnabled(false);

        weekText.setText(day);
    }

    /**
     * Steps back one level at a time. An open day panel slides out and returns to Apply with
     * Cancel shown and the day boxes reset. In policy mode with the list hidden, the selection
     * list comes back with the Filter label. In every other case the screen is left.
     */
    @Override
    public void handleBackPressed() {
        if (modifiedLayout.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            modifiedLayout.startAnimation(anim);
            modifiedLayout.setVisibility(View.GONE);
            editButton.setText(getString(R.string.apply));
            cancelButton.setVisibility(View.VISIBLE);
            resetDayCheckboxes();
        } else {
            if (policyMode) {
                if (expandableList.isShown()) {
                    super.handleBackPressed();
                } else {
                    editLayout.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.schedule_select_function));
                    Animation anim = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.right_in);
                    expandableList.startAnimation(anim);
                    expandableList.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setText(getString(R.string.nav_title_filter));
                    cancelButton.setVisibility(View.INVISIBLE);
                }
            } else {
                super.handleBackPressed();
            }
        }
    }

    /**
     * Recycles the time view's bitmaps only when they exist and are not already recycled. It then
     * unregisters from the API helper so later replies do not reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.timeSettingView != null) {
            // Release the bitmaps held by the time view.
            CircleTimeSettingView settingView = this.timeSettingView;
            if (settingView.backgroundBitmap != null && !settingView.backgroundBitmap.isRecycled()) {
                settingView.backgroundBitmap.recycle();
            }
            if (settingView.handleBitmap != null && !settingView.handleBitmap.isRecycled()) {
                settingView.handleBitmap.recycle();
            }
        }
        if (this.openApiCtrl != null) {
            this.openApiCtrl.removeListener(this);
        }
    }

    /**
     * Returning null gives this screen no bottom bar configuration.
     */
    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    /**
     * Left empty because the OK row is hidden in initViews, and saving goes through the edit
     * button in onClick.
     */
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

    /**
     * Only command 1074 is handled and every other command is ignored. Status 200 pops back to the
     * "SchedulerAdd" entry and reports "id_schedule_insert" to the callback. Any other status is
     * logged and leaves the label at Done, so pressing it again sends the request again. Data that
     * is not an ApiResponse throws, and the exception is caught and printed.
     */
    @Override
    public void onEvent(int event, Object data) {
        try {
            final ApiResponse resp = (ApiResponse) data;
            switch (resp.command.intValue()) {
                case 1074:
                    if (resp.statusCode.intValue() == 200) {
                        // Set schedule success.
                        popBackStackTo("SchedulerAdd");
                        dismissProgress();
                        if (callback != null) {
                            callback.onResult(this,
                                    "id_schedule_insert");
                        }
                    } else {
                        // Set schedule failed.
                        Logger.debug("SchedulerAddTime", "setSchedule",
                                "error = " + resp.statusCode);
                        dismissProgress();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chains three lookups: the value must be a schedule feature, a setting with that settingId
     * gives a feature type, and a function type with that id gives the name. Any lookup that fails
     * returns "". In each loop the last match wins, and 0 doubles as the not-found marker, so a
     * feature id of 0 always yields "".
     */
    public static String getSlotLabel(int value) {
        Integer type = Integer.valueOf(0);
        FeatureConfig featureConfig = LiteConfig.getFeatureConfig();
        for (Integer feature : featureConfig.schedule.values) {
            if (feature.equals(value)) {
                type = feature;
            }
        }

        if (type.intValue() == 0) {
            return "";
        }

        Integer functionGroup = Integer.valueOf(0);
        for (FeatureConfig.FeatureSetting setting : featureConfig.settings) {
            if (setting.settingId == type.intValue()) {
                functionGroup = Integer.valueOf(setting.featureType);
            }
        }

        String str = "";
        if (functionGroup.intValue() == 0) {
            return str;
        }

        for (FeatureConfig.FunctionType container : featureConfig.functionTypes) {
            if (functionGroup.equals(Integer.valueOf(container.functionId))) {
                str = container.functionName;
            }
        }

        return str;
    }

    /**
     * Shows the up arrow for an expanded group and the down arrow otherwise. pos indexes
     * expandGroups, so it must be 0 or 1.
     */
    @Override
    public void onExpanded(int pos, boolean expanded) {
        if (expandGroups != null) {
            ExpandableScrollList.ExpandGroup group = expandGroups.get(pos);
            if (group != null) {
                ImageView imgArrow = (ImageView) group.header
                        .findViewById(R.id.imgArrow);
                if (expanded) {
                    imgArrow.setImageResource(R.drawable.policy_list_up);
                } else {
                    imgArrow.setImageResource(R.drawable.policy_list_down);
                }
            }
        }
    }

    @Override
    public void onResult(Fragment target, Object data) {
        try {
            // Results that are not strings, and the destroy notice, are ignored.
            if (data == null || !(data instanceof String)) {
                return;
            }
            String strData = (String) data;
            if (strData.equals("FragmentDestroy")) {
                return;
            } else if (strData.equals("id_schedule_insert")) {
                // setting to schedule fragment.
                if (callback != null) {
                    callback.onResult(target,
                            "id_schedule_insert");
                }
            } else if (strData.equals("id_policy_insert")) {
                // setting to policy fragment.
                if (callback != null) {
                    callback.onResult(target, "id_policy_insert");
                }
            } else if (strData.equals("id_update_filter_list")) {
                // Re-filters allEntries by feature, then device, then location. An entry must pass
                // every list that is not null. For example, with features [3] and no other lists,
                // only entries with typeCode 3 remain.
                filterFeatures = (List<Integer>) getValue2("id_filter_features");
                filterDevices = (List<String>) getValue2("id_filter_devices");
                filterLocations = (List<String>) getValue2("id_filter_locations");
                filteredEntries.clear();
                EventItem item = null;
                for (int i = 0; i < allEntries.size(); i++) {
                    item = allEntries.get(i);
                    boolean isContains = false;
                    if (filterFeatures != null) {
                        if (filterFeatures.contains(item.typeCode)) {
                            isContains = true;
                        }
                    } else {
                        isContains = true;
                    }

                    if (isContains == true) {
                        isContains = false;
                        if (filterDevices != null) {
                            if (filterDevices.contains(item.name)) {
                                isContains = true;
                            }
                        } else {
                            isContains = true;
                        }
                    } else {
                        continue;
                    }

                    // The location filter reads "room_type" from the first device whose userId
                    // matches. A device with no room type is excluded whenever the location list
                    // is set.
                    if (isContains == true) {
                        if (filterLocations != null) {
                            String device = item.name;
                            SyncRequest syn = null;
                            String roomType = "";
                            for (int j = 0; j < deviceInfos.size(); j++) {
                                syn = deviceInfos.get(j);
                                if (syn.userId.equals(device)) {
                                    roomType = DeviceUtils
                                            .getDeviceProperty(syn, "room_type");
                                    break;
                                }
                            }

                            if (roomType == null) {
                                roomType = "";
                            }

                            if (roomType.length() > 0) {
                                if (filterLocations.contains(roomType)) {
                                    isContains = true;
                                } else {
                                    isContains = false;
                                }
                            } else {
                                isContains = false;
                            }
                        } else {
                            isContains = true;
                        }
                    }

                    if (isContains == true) {
                        filteredEntries.add(item);
                    }
                }

                // The adapter now shows the filtered list, so later row taps index into it rather
                // than into allEntries.
                actionAdapter.devices = filteredEntries;
                actionAdapter.notifyDataSetChanged();
                expandableList.refreshAdapter(actionAdapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
