/*
 * Shows one schedule's name, description and type, and lets the user edit them through panels that
 * slide in over the settings rows. onCreateView binds the views, registers this fragment with the
 * OpenApiHelper taken from the store, and calls loadSchedule to copy the Scene into the fields and
 * labels. Each edit changes the Scene first, then saveSchedule sends it to the server. onEvent
 * picks out the matching response by its tag and reloads the labels, restoring the earlier values
 * if the save failed. schedule, schedules and deviceInfo are never assigned here, so they must be
 * set before the view is created.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

import java.util.ArrayList;

public final class SchedulerProfileFragment extends ViewReadyFragment implements
        OnClickListener, EventListener2 {

    /**
     * schedule info
     */
    Scene schedule;
    /**
     * Commits only the description editor; a name edit is committed by pressing back instead.
     */
    Button doneButton;
    EditText descriptionEdit;
    /**
     * The other schedules, compared against in handleBackPressed so that a new name matching any
     * of them is not sent.
     */
    ArrayList<Scene> schedules;
    /**
     * scheduleName, scheduleDescription and scheduleType hold the values loadSchedule last read.
     * They prefill the editors and are copied back into the Scene when a save fails.
     */
    String scheduleName;
    String scheduleDescription;
    String scheduleType;
    /**
     * Looked up under the store key "OpenApiCtrl". It stays null if that lookup throws, which is
     * why onDestroy checks it.
     */
    OpenApiHelper openApi;

    /**
     * General setting layouts
     */
    LinearLayout nameLayout;
    LinearLayout descriptionLayout;
    LinearLayout typeLayout;
    TextView nameText;
    TextView descriptionText;
    ImageView typeImage;
    TextView typeText;

    /**
     * type layouts
     */
    LinearLayout typeListLayout;
    LinearLayout weekdayLayout;
    ImageView weekdayCheck;
    LinearLayout weekendLayout;
    ImageView weekendCheck;
    LinearLayout vacationLayout;
    ImageView vacationCheck;
    LinearLayout holidayLayout;
    ImageView holidayCheck;
    LinearLayout othersLayout;
    ImageView othersCheck;
    /**
     * The row for the current type, set by loadSchedule and selectType. It is handed to selectType
     * when the type list opens so the right check mark shows.
     */
    View selectedTypeLayout;

    /**
     * Edit layouts
     */
    LinearLayout editInfoLayout;
    LinearLayout editNameLayout;
    EditText nameEdit;
    LinearLayout editDescriptionLayout;

    /**
     * Device info
     */
    SceneGroup deviceInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_scheduler_profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Any exception while binding is printed and the view is still returned, leaving the
        // remaining fields null.
        try {
            openApi = (OpenApiHelper) getStore().get("OpenApiCtrl");
            // Registering routes save responses to onEvent; onDestroy removes the listener.
            openApi.addListener(this);

            // General setting layouts
            nameLayout = (LinearLayout) rootView
                    .findViewById(R.id.setting_scheduler_profile_name_layout);
            descriptionLayout = (LinearLayout) rootView
                    .findViewById(R.id.setting_scheduler_profile_descrption_layout);
            typeLayout = (LinearLayout) rootView.findViewById(R.id.setting_schedule_profile_type_layout);
            nameText = (TextView) rootView.findViewById(R.id.setting_scheduler_profile_name_txtV);
            descriptionText = (TextView) rootView
                    .findViewById(R.id.setting_scheduler_profile_descrption_txtV);
            typeImage = (ImageView) rootView.findViewById(R.id.setting_scheduler_profile_type_imgV);
            typeText = (TextView) rootView.findViewById(R.id.setting_scheduler_profile_type_txtV);

            // type layout
            typeListLayout = (LinearLayout) rootView.findViewById(R.id.setting_schedule_profile_type_list_layout);
            weekdayLayout = (LinearLayout) rootView.findViewById(R.id.setting_schedule_profile_weekday_layout);
            weekdayCheck = (ImageView) rootView.findViewById(R.id.setting_schedule_profile_weekday_ck_imgV);
            weekendLayout = (LinearLayout) rootView.findViewById(R.id.setting_schedule_profile_weekend_layout);
            weekendCheck = (ImageView) rootView.findViewById(R.id.setting_schedule_profile_weekend_ck_imgV);
            vacationLayout = (LinearLayout) rootView.findViewById(R.id.setting_schedule_profile_vacation_layout);
            vacationCheck = (ImageView) rootView.findViewById(R.id.setting_schedule_profile_vacation_ck_imgV);
            holidayLayout = (LinearLayout) rootView.findViewById(R.id.setting_schedule_profile_holiday_layout);
            holidayCheck = (ImageView) rootView.findViewById(R.id.setting_schedule_profile_holiday_ck_imgV);
            othersLayout = (LinearLayout) rootView.findViewById(R.id.setting_schedule_profile_others_layout);
            othersCheck = (ImageView) rootView.findViewById(R.id.setting_schedule_profile_others_ck_imgV);
            
            // Edit layouts
            editInfoLayout = (LinearLayout) rootView
                    .findViewById(R.id.setting_schedule_profile_edit_info_layout);
            editNameLayout = (LinearLayout) rootView
                    .findViewById(R.id.setting_schedule_profile_edit_name_layout);
            nameEdit = (EditText) rootView.findViewById(R.id.setting_schedule_profile_name_editV);
            editDescriptionLayout = (LinearLayout) rootView
                    .findViewById(R.id.setting_schedule_profile_edit_descrption_layout);
            descriptionEdit = (EditText) rootView
                    .findViewById(R.id.setting_schedule_profile_edit_descrption_editV);
            doneButton = (Button) rootView.findViewById(R.id.setting_schedule_profile_edit_done_btn);

            nameLayout.setOnClickListener(this);
            descriptionLayout.setOnClickListener(this);
            typeLayout.setOnClickListener(this);
            doneButton.setOnClickListener(this);

            // Consume touches so they don't reach the views underneath
            editInfoLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });

            // Same as above for the type list, so taps on it never reach the settings rows behind
            // it.
            typeListLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
            
            // These five rows fall through to onClick's final branch, which calls selectType with
            // refresh true.
            weekdayLayout.setOnClickListener(this);
            weekendLayout.setOnClickListener(this);
            vacationLayout.setOnClickListener(this);
            holidayLayout.setOnClickListener(this);
            othersLayout.setOnClickListener(this);
            
            // Must come after the lookups, since loadSchedule writes to the views bound above.
            loadSchedule();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Shows the name, description and type of the schedule.
     */
    private void loadSchedule() {

        // With no schedule, the views keep whatever the layout defines.
        if (schedule != null) {
            scheduleName = schedule.name;
            scheduleDescription = schedule.description;
            scheduleType = schedule.type;

            // Types are matched by case-insensitive substring, and the first match wins in the
            // order holiday, others, vacation, weekday, weekend. For example, "Weekend" gets the
            // weekend drawable at the 27 height. If nothing matches, typeResId stays -1 and
            // selectedTypeLayout keeps its previous value.
            String typeName = schedule.type;
            int typeResId = -1;
            int typeImageHeight = getResources().getDimensionPixelOffset(
                    R.dimen.setting_schedule_type_image_height_40);

            if (typeName.toLowerCase().contains("holiday")) {
                typeResId = R.drawable.schedule_type_holiday;
                selectedTypeLayout = holidayLayout;
            }
            else if (typeName.toLowerCase().contains("others")) {
                typeResId = R.drawable.schedule_type_others;
                selectedTypeLayout = othersLayout;
            }
            else if (typeName.toLowerCase().contains("vacation")) {
                typeResId = R.drawable.schedule_type_vacation;
                selectedTypeLayout = vacationLayout;
            }
            else if (typeName.toLowerCase().contains("weekday")) {
                typeResId = R.drawable.schedule_type_weekday;
                selectedTypeLayout = weekdayLayout;
            }
            else if (typeName.toLowerCase().contains("weekend")) {
                typeResId = R.drawable.schedule_type_weekend;
                selectedTypeLayout = weekendLayout;
                // Only the weekend icon uses the smaller height. getDimensionPixelSize rounds
                // here, whereas the default height is read with getDimensionPixelOffset, which
                // truncates.
                typeImageHeight = getResources().getDimensionPixelSize(
                        R.dimen.setting_schedule_type_image_height_27);
            }

            // Only the height is fixed; the width wraps the drawable.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, typeImageHeight);
            typeImage.setLayoutParams(lp);
            typeImage.setImageResource(typeResId);

            typeText.setText(typeName);

            nameText.setText(scheduleName);

            // Scheduler info
            if (scheduleDescription != null && !"".equals(scheduleDescription)) {
                descriptionText.setText(scheduleDescription);
            }
            else {
                descriptionText
                        .setText(getString(R.string.schedule_not_set));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Name and description share editInfoLayout, and only one editor inside it is visible at a
        // time. handleBackPressed relies on that to know whether a name is being edited.
        if (v == nameLayout) {
            Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            editInfoLayout.startAnimation(ani);
            editInfoLayout.setVisibility(View.VISIBLE);
            editNameLayout.setVisibility(View.VISIBLE);
            editDescriptionLayout.setVisibility(View.GONE);

            nameEdit.setText(scheduleName);
        }
        else if (v == descriptionLayout) {
            Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            editInfoLayout.startAnimation(ani);
            editInfoLayout.setVisibility(View.VISIBLE);
            editDescriptionLayout.setVisibility(View.VISIBLE);
            editNameLayout.setVisibility(View.GONE);

            descriptionEdit.setText(scheduleDescription);
        }

        else if (v == doneButton) {
            // Blank or whitespace-only input does nothing and leaves the panel open. A non-blank
            // value is stored as typed, without trimming.
            String value = descriptionEdit.getText().toString();
            if (value != null && value.trim().length() > 0) {
                showProgress(getString(R.string.saving));
                // save new description
                schedule.description = value;
                saveSchedule();

                Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
                editInfoLayout.startAnimation(ani);
                editInfoLayout.setVisibility(View.GONE);
            }
        }

        else if (v == typeLayout) {
            Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            typeListLayout.startAnimation(ani);
            typeListLayout.setVisibility(View.VISIBLE);

            // With refresh false, only the check marks and the header icon and text are updated;
            // nothing is shown as progress and nothing is sent.
            selectType(selectedTypeLayout, false);
        }

        else {
            // Every other clicked view lands here, and selectType ignores any view that is not one
            // of the five type rows.
            selectType(v, true);
        }
    }

    /**
     * Marks the type of the given layout as selected.
     * 
     * @param v the type layout
     * @param refresh whether to save the selected type
     */
    private void selectType(View v, boolean refresh) {
        if (v == weekdayLayout || v == weekendLayout || v == vacationLayout || v == holidayLayout
                || v == othersLayout) {

            if (refresh) {
                showProgress(getString(R.string.loading));
            }

            weekdayCheck.setVisibility(View.INVISIBLE);
            weekendCheck.setVisibility(View.INVISIBLE);
            vacationCheck.setVisibility(View.INVISIBLE);
            holidayCheck.setVisibility(View.INVISIBLE);
            othersCheck.setVisibility(View.INVISIBLE);

            // The othersLayout branch below only shows its check mark, because "Others" is already
            // the default label.
            String typeName = "Others";

            if (v == weekdayLayout) {
                weekdayCheck.setVisibility(View.VISIBLE);
                typeName = "Weekday";
            }
            else if (v == weekendLayout) {
                weekendCheck.setVisibility(View.VISIBLE);
                typeName = "Weekend";
            }
            else if (v == vacationLayout) {
                vacationCheck.setVisibility(View.VISIBLE);
                typeName = "Vacation";
            }
            else if (v == holidayLayout) {
                holidayCheck.setVisibility(View.VISIBLE);
                typeName = "Holiday";
            }
            else if (v == othersLayout) {
                othersCheck.setVisibility(View.VISIBLE);
            }

            // Repeats loadSchedule's mapping. typeName is always one of five fixed words here, so
            // a branch always matches and selectedTypeLayout is always updated.
            int typeResId = -1;
            int typeImageHeight = getResources().getDimensionPixelOffset(
                    R.dimen.setting_schedule_type_image_height_40);

            if (typeName.toLowerCase().contains("holiday")) {
                typeResId = R.drawable.schedule_type_holiday;
                selectedTypeLayout = holidayLayout;
            }
            else if (typeName.toLowerCase().contains("others")) {
                typeResId = R.drawable.schedule_type_others;
                selectedTypeLayout = othersLayout;
            }
            else if (typeName.toLowerCase().contains("vacation")) {
                typeResId = R.drawable.schedule_type_vacation;
                selectedTypeLayout = vacationLayout;
            }
            else if (typeName.toLowerCase().contains("weekday")) {
                typeResId = R.drawable.schedule_type_weekday;
                selectedTypeLayout = weekdayLayout;
            }
            else if (typeName.toLowerCase().contains("weekend")) {
                typeResId = R.drawable.schedule_type_weekend;
                selectedTypeLayout = weekendLayout;
                typeImageHeight = getResources().getDimensionPixelSize(
                        R.dimen.setting_schedule_type_image_height_27);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, typeImageHeight);
            typeImage.setLayoutParams(lp);
            typeImage.setImageResource(typeResId);

            typeText.setText(typeName);

            // Picking the row that is already selected still sends a save. The type list stays
            // open until back is pressed.
            if (refresh) {
                // send to server side
                schedule.type = typeName;
                saveSchedule();
            }
        }
    }

    /**
     * Save status of the schedule
     */
    private void saveSchedule() {
        // The request carries a new group holding only this schedule under the device's name, so
        // deviceInfo must be non-null here.
        SceneGroup g = new SceneGroup();
        g.name = deviceInfo.name;
        g.addScene(schedule);

        // 1074 comes back as the response's errorCode, and onEvent compares against it to
        // recognise this reply.
        openApi.setSchedule(g,
                Integer.valueOf(1074));
    }

    private void refreshSchedule() {
        // loadSchedule changes views, so it is posted through the handler instead of running
        // directly inside onEvent.
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadSchedule();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (openApi != null) {
            openApi.removeListener(this);
        }
    }

    @Override
    public void handleBackPressed() {

        // Back first closes the edit panel. A save is attempted only when the name editor is the
        // visible part.
        if (editInfoLayout.isShown()) {
            if (editNameLayout.isShown()) {
                String value = nameEdit.getText().toString();
                if (value != null && value.trim().length() > 0) {
                    showProgress(getString(R.string.saving));
                    // save new name unless another schedule already uses it
                    boolean isPost = true;
                    // Names are compared exactly and case-sensitively, without trimming. For
                    // example, renaming to "Home" while another entry is named "Home" restores the
                    // old label, dismisses progress and sends nothing. If schedules includes this
                    // schedule, keeping its current name also sends nothing.
                    for (int i = 0; i < schedules.size(); i++) {
                        Scene scene = schedules.get(i);
                        if (scene != null) {
                            if (value.equals(scene.name)) {
                                isPost = false;
                                nameText.setText(scheduleName);
                                dismissProgress();
                                break;
                            }
                        }
                    }

                    // A failed save is undone in onEvent from scheduleName, not here.
                    if (isPost) {
                        schedule.name = value;
                        saveSchedule();
                    }
                }
            }
            
            // The panel closes whether the name was saved, rejected or blank.
            Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            editInfoLayout.startAnimation(ani);
            editInfoLayout.setVisibility(View.GONE);

        }
        else if (typeListLayout.isShown()) {
            // Closing the type list sends nothing, because each row click has already saved its
            // choice.
            Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            typeListLayout.startAnimation(ani);
            typeListLayout.setVisibility(View.GONE);
        }

        else {
            // With no panel open, back behaves as the base fragment defines.
            super.handleBackPressed();
        }
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    /**
     * These overrides are empty, so ok and bar-button clicks do nothing on this screen.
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

    @Override
    public void onEvent(int evtId, Object evtData) {

        try {
            // An event that is not an ApiResponse, or has null data or fields, throws here. The
            // catch below prints it and the event is otherwise ignored.
            ApiResponse apiResponse = (ApiResponse) evtData;

            // Only responses whose errorCode equals the number passed to setSchedule in
            // saveSchedule belong to this screen, so the two values must be changed together. Both
            // outcomes reload the fields and close the progress dialog. The Scene was already
            // edited before the request, so on failure the last loaded values are put back first.
            if (apiResponse.errorCode.intValue() == 1074) {
                // On 200 the Scene already holds the new values, so reloading shows them.
                if (apiResponse.code.intValue() == 200) {
                    refreshSchedule();
                    dismissProgress();
                }
                else {
                    Logger.debug("SchedulerProfile", "setSchedule", "error = " + apiResponse.code);
                    // Copies back the values loadSchedule last read, undoing whichever field the
                    // failed request changed.
                    schedule.name = scheduleName;
                    schedule.description = scheduleDescription;
                    schedule.type = scheduleType;
                    refreshSchedule();
                    dismissProgress();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
