/*
 * Edits one policy's name, description and type in place. The policy, its group and the sibling
 * list are fields read from the start: bindPolicy fills the view from policy, savePolicy needs
 * policyData, and the name check uses policies. Tapping a row slides in an edit panel or a type
 * list. A description is saved with the done button, a name on back press after a check that no
 * policy already has that name, and a type as soon as it is picked. Each save sends a one-scene
 * group with tag 1077, and the reply rebinds the view from the in-memory policy on the UI thread.
 */
package com.solsalix.unify.fragment.policy;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class SettingPolicyProfileFragment extends ViewReadyFragment implements View.OnClickListener, EventListener2 {

    /**
     * The type row currently chosen (power-management or others), used to set the check marks when
     * the type list opens.
     */
    View selectedTypeLayout;
    /**
     * Name and description as last bound from policy; they seed the edit fields and let a rejected
     * name edit be reverted.
     */
    String policyName;
    String policyDescription;
    OpenApiHelper apiCtrl;

    LinearLayout nameLayout;
    LinearLayout descriptionLayout;
    LinearLayout typeLayout;
    TextView nameText;
    TextView descriptionText;
    ImageView typeImage;
    TextView typeText;

    LinearLayout typeListLayout;
    LinearLayout powerManagementLayout;
    ImageView powerManagementCheck;
    LinearLayout othersLayout;
    ImageView othersCheck;

    LinearLayout editInfoLayout;
    LinearLayout editNameLayout;
    EditText nameEdit;
    LinearLayout editDescriptionLayout;
    EditText descriptionEdit;
    Button doneButton;

    TextView titleText;

    SceneGroup policyData;
    Scene policy;
    ArrayList<Scene> policies;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting_policy_profile;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            apiCtrl = (OpenApiHelper) this.getStore().get("OpenApiCtrl");
            // onDestroy removes this listener, so 1077 replies reach this fragment only while it
            // exists.
            apiCtrl.addListener(this);

            titleText = (TextView)rootView.findViewById(R.id.txtTitle);
            nameLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_name_layout);
            descriptionLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_descrption_layout);
            typeLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_type_layout);
            nameText = (TextView)rootView.findViewById(R.id.setting_policy_profile_name_txtV);
            descriptionText = (TextView)rootView.findViewById(R.id.setting_policy_profile_descrption_txtV);
            typeImage = (ImageView)rootView.findViewById(R.id.setting_policy_profile_type_imgV);
            typeText = (TextView)rootView.findViewById(R.id.setting_policy_profile_type_txtV);

            typeListLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_type_list_layout);
            powerManagementLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_power_management_layout);
            powerManagementCheck = (ImageView)rootView.findViewById(R.id.setting_policy_profile_power_management_ck_imgV);
            othersLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_others_layout);
            othersCheck = (ImageView)rootView.findViewById(R.id.setting_policy_profile_others_ck_imgV);

            editInfoLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_edit_info_layout);
            editNameLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_edit_name_layout);
            nameEdit = (EditText)rootView.findViewById(R.id.setting_policy_profile_name_editV);
            editDescriptionLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_profile_edit_descrption_layout);
            descriptionEdit = (EditText)rootView.findViewById(R.id.setting_policy_profile_edit_descrption_editV);
            doneButton = (Button)rootView.findViewById(R.id.setting_policy_profile_edit_done_btn);

            nameLayout.setOnClickListener(this);
            descriptionLayout.setOnClickListener(this);
            typeLayout.setOnClickListener(this);
            doneButton.setOnClickListener(this);

            // swallow touches so they do not reach the views underneath
            editInfoLayout.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    return true;
                }
            });
            typeListLayout.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    return true;
                }
            });
            powerManagementLayout.setOnClickListener(this);
            othersLayout.setOnClickListener(this);

            // Binding runs inside the try, so a failure in the lookups or the binding is printed
            // and the view is still returned.
            bindPolicy();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void bindPolicy() {
        // Does nothing while policy is null; otherwise policy.type must be non-null for the
        // lower-casing below.
        if (policy != null) {
            policyName = policy.name;
            policyDescription = policy.description;
            String policyType = policy.type;

            int defImageResId = R.drawable.policy_type_list_others;
            int defaultHeight = this.getResources().getDimensionPixelOffset(R.dimen.setting_schedule_type_image_height_40);
            // The stored type is matched in lower case against "power management" with a space;
            // anything else is treated as others and shown as the raw stored text.
            if (policyType.toLowerCase().contains("power management")) {
                defImageResId = R.drawable.policy_type_list_power_management;
                selectedTypeLayout = powerManagementLayout;
                policyType = getString(R.string.value_power_management);
            }
            else {
                defImageResId = R.drawable.policy_type_list_others;
                selectedTypeLayout = othersLayout;
            }

            // Fixes the type icon height from a dimension resource and lets its width follow the
            // image.
            LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, defaultHeight);
            typeImage.setLayoutParams(tmpParams);
            typeImage.setImageResource(defImageResId);
            typeText.setText(policyType);

            titleText.setText(getString(R.string.nav_right_edit) + " " + policyName);

            nameText.setText(policyName);
            // Null or empty descriptions show the "not set yet" string instead of a blank row.
            if (policyDescription != null && !"".equals(policyDescription)) {
                descriptionText.setText(policyDescription);
            }
            else {
                descriptionText.setText(getString(R.string.title_full_not_set_yet));
            }
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == nameLayout) {
            // Opens the edit panel with only the name field; the name is saved on back press, not
            // with the done button.
            Animation right_in = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            editInfoLayout.startAnimation(right_in);
            editInfoLayout.setVisibility(View.VISIBLE);
            editNameLayout.setVisibility(View.VISIBLE);
            editDescriptionLayout.setVisibility(View.GONE);

            nameEdit.setText(policyName);
        }
        else if (v == descriptionLayout) {
            Animation right_in = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            editInfoLayout.startAnimation(right_in);
            editInfoLayout.setVisibility(View.VISIBLE);
            editDescriptionLayout.setVisibility(View.VISIBLE);
            editNameLayout.setVisibility(View.GONE);

            descriptionEdit.setText(policyDescription);
        }
        else if (v == doneButton) {
            // This local shadows the field; the field is refreshed only when bindPolicy runs after
            // the save reply.
            String policyDescription = descriptionEdit.getText().toString();
            // An empty or whitespace-only description is ignored and the panel stays open.
            if (policyDescription == null || policyDescription.trim().length() <= 0) {
                return;
            }
            this.showProgress(getString(R.string.saving));

            // The new description goes straight into policy before sending, so the change is
            // already local whatever the reply.
            policy.description = policyDescription;
            savePolicy();

            Animation right_out = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            editInfoLayout.startAnimation(right_out);
            editInfoLayout.setVisibility(View.GONE);
        }
        else if (v == typeLayout) {
            Animation right_in = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            typeListLayout.startAnimation(right_in);
            typeListLayout.setVisibility(View.VISIBLE);
            // Opening the list only shows the current choice (isSave false); nothing is sent until
            // a row is tapped.
            setPolicyType(selectedTypeLayout, false);
        }
        else {
            // Any other clicked view falls through here; setPolicyType ignores views other than
            // the two type rows.
            setPolicyType(v, true);
        }
    }

    private void setPolicyType(View v, boolean isSave) {
        if (v == powerManagementLayout || v == othersLayout) {
            if (isSave) {
                this.showProgress(getString(R.string.loading));
            }

            // Both check marks are cleared first so exactly one ends up visible for the chosen
            // row.
            powerManagementCheck.setVisibility(View.INVISIBLE);
            othersCheck.setVisibility(View.INVISIBLE);

            // Internal keys are "PowerManagement" (no space) and "Others"; the lower-cased check
            // below looks for "powermanagement" to pick the icon and label.
            String policyType = "Others";
            if (v == powerManagementLayout) {
                powerManagementCheck.setVisibility(View.VISIBLE);
                policyType = "PowerManagement";
            }
            else if (v == othersLayout) {
                othersCheck.setVisibility(View.VISIBLE);
                policyType = "Others";
            }

            int defImageResId = R.drawable.policy_type_list_others;
            int defaultHeight = this.getResources().getDimensionPixelOffset(R.dimen.setting_schedule_type_image_height_40);
            if (policyType.toLowerCase().contains("powermanagement")) {
                defImageResId = R.drawable.policy_type_list_power_management;
                selectedTypeLayout = powerManagementLayout;
                policyType = getString(R.string.value_power_management);
            }
            else if (policyType.toLowerCase().contains("others")) {
                defImageResId = R.drawable.policy_type_list_others;
                selectedTypeLayout = othersLayout;
            }

            LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, defaultHeight);
            typeImage.setLayoutParams(tmpParams);
            typeImage.setImageResource(defImageResId);
            typeText.setText(policyType);

            if (isSave) {
                // The saved type is the English power-management label or "Others", whatever the
                // device locale.
                policy.type = (v == powerManagementLayout) ? getEnglishString(R.string.value_power_management) : policyType;
                savePolicy();
            }
        }
    }

    private String getEnglishString(int resId) {
        // Copies the current configuration and switches only its locale, so the string is read
        // from English resources without changing the activity's locale.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        return getActivity().createConfigurationContext(config).getResources().getString(resId);
    }

    private void savePolicy() {
        // policyData is updated through DeviceUtils first, then a new group holding only this
        // policy, under the same group name, is sent with tag 1077.
        DeviceUtils.updatePolicy(this.policyData, this.policy);

        SceneGroup tmpData = new SceneGroup();
        tmpData.name = policyData.name;
        tmpData.addScene(policy);
        apiCtrl.setPolicy(tmpData, 1077);
    }

    private void refreshOnUiThread() {
        // Replies can arrive off the UI thread, so rebinding is posted to the fragment's handler.
        this.handler.post(new Runnable() {
            public final void run() {
                bindPolicy();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (apiCtrl != null) {
            apiCtrl.removeListener(this);
        }
    }

    @Override
    public final void handleBackPressed() {
        // Back first closes whichever overlay is open; only with neither shown does it leave the
        // fragment.
        if (editInfoLayout.isShown()) {
            if (editNameLayout.isShown()) {
                String policyName = nameEdit.getText().toString();
                // An empty or whitespace-only name is dropped silently and the panel still closes.
                if (policyName == null || policyName.trim().length() <= 0) {
                } else {
                    this.showProgress(getString(R.string.saving));

                    boolean isContain = false;
                    // The check includes the policy being edited, so leaving the name unchanged
                    // also counts as a match: the old name is restored, progress is dismissed and
                    // nothing is sent.
                    for (int i = 0; i < policies.size(); i++) {
                        Scene tmpPolicy = policies.get(i);
                        if (null != tmpPolicy) {
                            if (policyName.equals(tmpPolicy.name)) {
                                isContain = true;
                                nameText.setText(this.policyName);
                                dismissProgress();
                                break;
                            }
                        }
                    }
                    // Only a name no other entry uses is written into policy and saved; progress
                    // is dismissed by the 1077 reply.
                    if (!isContain) {
                        policy.name = policyName;
                        savePolicy();
                    }
                }
            }
            Animation right_out = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            editInfoLayout.startAnimation(right_out);
            editInfoLayout.setVisibility(View.GONE);
        }
        else if (typeListLayout.isShown())
        {
            Animation right_out = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
            typeListLayout.startAnimation(right_out);
            typeListLayout.setVisibility(View.GONE);
        }
        else
        {
            super.handleBackPressed();
        }
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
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
    public final void onEvent(int eventType, Object object) {
        try {
            ApiResponse apiResponse = (ApiResponse) object;

            // Only save replies are handled; both success and failure rebind from the in-memory
            // policy, which already holds the edited values, and dismiss the progress indicator.
            if (apiResponse.errorCode == 1077) {
                if (apiResponse.code == 200) {
                    this.refreshOnUiThread();
                    this.dismissProgress();
                }
                else {
                    Logger.debug("PolicyProfile", "setPolicy", "error = " + apiResponse.code);
                    this.refreshOnUiThread();
                    this.dismissProgress();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
