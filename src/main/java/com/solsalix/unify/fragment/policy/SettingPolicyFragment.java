/*
 * Shows the user's policies as items on a rotating circle and lets them add, edit or activate one.
 * Index 0 of policies is always a null placeholder for the "add new policy" item, so each real
 * policy sits one slot later than in the server list. On setup it loads account data with tag
 * 77018, and the reply triggers a policy fetch with tag 1076 that fills the circle. onEvent
 * matches each reply by its errorCode against these tags. Tapping an item opens PolicyAddFragment;
 * a long press asks to activate that policy (tag 1081). When an insert is reported back, the list
 * is refetched (tag 77002).
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.tutorial.TutorialFragment;

import java.util.ArrayList;

import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

public final class SettingPolicyFragment extends ui.custom.view.bubble.BaseBubbleFragment implements EventListener2, FragmentCallback {

    protected View rootView;
    protected CircleLayout circleLayout;
    protected LinearLayout infoLayout;
    protected TextView nameText;
    protected TextView switchInfoText;
    protected TextView infoText;

    protected SceneGroup policyData;
    /**
     * Holds the scenes shown on the circle; slot 0 is the null "add" placeholder, so circle index
     * and list index match directly.
     */
    protected ArrayList<Scene> policies = new ArrayList<Scene>();
    /**
     * Id of the active policy, compared case-insensitively against Scene.id to choose on/off
     * labels and icons.
     */
    protected String currentPolicy;
    /**
     * Id sent with the last activation request; it is copied into currentPolicy only when the 1081
     * reply succeeds.
     */
    protected String pendingPolicy;
    protected CustomDialog dialog;

    SharedPreferences    prefs;
    int position = 0;

    private OpenApiHelper apiCtrl;
    private RouteInfo accountData;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting_policy;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected final void onBubbleReady(View bubbleView) {
        rootView = bubbleView;
        circleLayout = (CircleLayout) rootView.findViewById(R.id.main_circle_layout);
        circleLayout.setCircleBackgroundResource(R.drawable.panel_policy);

        this.bubbleView = rootView.findViewById(R.id.bubble_animation_view);
        attachCircleLayout(circleLayout, true);

        nameText = (TextView)rootView.findViewById(R.id.setting_policy_name_txtV);
        switchInfoText = (TextView)rootView.findViewById(R.id.setting_policy_switch_info_txtV);
        infoText = (TextView)rootView.findViewById(R.id.setting_policy_info_txtV);
        infoLayout = (LinearLayout)rootView.findViewById(R.id.setting_policy_info_layout);
        infoLayout.setVisibility(View.INVISIBLE);

        // Puts the "add" placeholder in front so the circle has an item at index 0 before any
        // policy is loaded.
        policies.add(0, null);

        apiCtrl = (OpenApiHelper) this.getStore().get("OpenApiCtrl");
        // Registers for API replies; onDestroy removes this listener again, and onResult adds it
        // back when a child fragment reports "FragmentDestroy".
        apiCtrl.addListener(this);

        prefs = getActivity().getSharedPreferences("TUTOR", Context.MODE_PRIVATE);
        accountData = (RouteInfo) this.getStore().get("AccountData");
        if (accountData != null) {
            // Seeds the active id from cached account data so on/off markers are right before the
            // fresh user info arrives.
            currentPolicy = accountData.activePolicyId;
        }

        showProgress(getString(R.string.loading));
        // Starts the load chain: the 77018 reply stores account data and then always requests
        // policies with tag 1076, which dismisses the progress shown here.
        apiCtrl.getUserInfo(77018);
    }

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void hideBubble() {
        super.hideBubble();
        if (policies != null){
            // Chooses the resting item from the list size: item 2 when there are at least three
            // entries (the placeholder plus two policies), item 1 when there is one policy,
            // otherwise the placeholder.
            if (policies.size() > 2) {
                this.circleLayout.setCurrentItem(2);
            }
            else if (policies.size() > 1) {
                this.circleLayout.setCurrentItem(1);
            }
            else {
                this.circleLayout.setCurrentItem(0);
            }
        }
    }

    @Override
    protected final void markAnimationFinished() {
        super.markAnimationFinished();
        infoLayout.setVisibility(View.VISIBLE);

        // Shows the automation tutorial only once; the flag is committed before the tutorial is
        // added, so a later bubble animation does not show it again.
        if (!prefs.getBoolean("tutorPolicy", false)) {
            prefs.edit().putBoolean("tutorPolicy", true).commit();
            TutorialFragment auto = new TutorialFragment();
            auto.pageType = TutorialFragment.TutorialPageType.PAGE_AUTOMATION;
            auto.callback = this;
            this.addFragment(auto, "TutorialFragment");
        }
    }

    @Override
    protected final void onItemClick(CircleView item) {
        int index = item.getIndex();
        // The range check comes before the null check, so a stale circle index past the list end
        // does nothing.
        if (index >= 0 && policies.size() > index) {
            if (policies != null) {
                PolicyAddFragment add = new PolicyAddFragment();
                // Index 0 is the placeholder, so a new Scene with a generated unique name is
                // prepared instead of copying an existing one.
                if (index == 0) {
                    int i = 0;
                    int count = policies.size();
                    // Starts from the list size, which counts the placeholder: with [null, A, B]
                    // the first candidate is the title plus " 3".
                    String policyName = getString(R.string.item_title_policy) + " " + count;
                    for (i = 0; i < policies.size(); i++) {
                        Scene tmpPolicy = policies.get(i);
                        if (null != tmpPolicy) {
                            if (policyName.equals(tmpPolicy.name)) {
                                // On a name clash the number goes up and the scan starts over,
                                // since the new name could match an entry already passed; with "…
                                // 3" and "… 4" both taken, the result is "… 5".
                                count++;
                                policyName = getString(R.string.item_title_policy) + " " + count;
                                // restart the scan from the first item
                                i = -1;
                            }
                        }
                    }
                    Scene tmpPolicy = new Scene();
                    tmpPolicy.name = policyName;
                    add.tutorialShown = true;
                    add.policyItem = tmpPolicy;
                }
                else {
                    Scene tmpPolicy = policies.get(index);
                    // Passes a copy built from the JSON form, so edits in the child fragment do
                    // not change the scene held in policies until the list is refetched.
                    add.policyItem = new Scene(tmpPolicy.toJson());
                    add.tutorialShown = false;
                }

                // The whole group goes along with the item so the child fragment has the full
                // policy set to work with.
                add.policyRequest = this.policyData;
                add.callback = this;
                this.addFragment(add, "PolicyAdd");
            }
        }
    }

    @Override
    protected final boolean onItemLongClick(CircleView item) {
        int index = item.getIndex();
        if (index >= 0 && policies.size() > index) {
            Scene tmpPolicy = policies.get(index);
            if (tmpPolicy != null) {
                // Activating a policy that is not active sends its id; long-pressing the one
                // already active sends index -1, which becomes an empty id in the dialog.
                if (currentPolicy == null || !currentPolicy.equalsIgnoreCase(tmpPolicy.id)) {
                    showChangePolicyDialog(index);
                }
                else {
                    //Already setup policy
                    showChangePolicyDialog(-1);
                }
            }
        }

        // Always reports the long press as handled, even for the placeholder or an out-of-range
        // index.
        return true;
    }

    @Override
    protected final void onItemSelected(CircleView item, String title) {
        nameText.setText("");
        switchInfoText.setText("");
        infoText.setText("");

        int index = item.getIndex();
        // The placeholder text is set here for index 0, and the null entry at slot 0 in the block
        // below sets the same text again.
        if (index == 0) {
            switchInfoText.setVisibility(View.GONE);
            nameText.setText(getString(R.string.wheel_title_add_new_policy));
            switchInfoText.setText("");
            infoText.setText(getString(R.string.wheel_note_add_new_policy));
        }
        if (index >= 0 && policies.size() > index) {
            Scene tmpPolicy = policies.get(index);
            if (null == tmpPolicy) {
                switchInfoText.setVisibility(View.GONE);
                nameText.setText(getString(R.string.wheel_title_add_new_policy));
                switchInfoText.setText("");
                infoText.setText(getString(R.string.wheel_note_add_new_policy));
            }
            else {
                String policyId = tmpPolicy.id;
                switchInfoText.setVisibility(View.VISIBLE);
                nameText.setText(tmpPolicy.name);
                // Labels the item on or off by comparing ids case-insensitively; with no active
                // policy every item shows off.
                if (currentPolicy != null && currentPolicy.equalsIgnoreCase(policyId)) {
                    switchInfoText.setText(getString(R.string.item_on));
                }
                else {
                    switchInfoText.setText(getString(R.string.item_off));
                }

                infoText.setText(tmpPolicy.description);
            }
        }
    }

    @Override
    public final void onItemIndexChanged(CircleView item, String data, int lastIndex, int currentIndex) {
        Bitmap defaultBitmap = null;
        Bitmap defBitmap = null;

        if (currentIndex == 0) {
            defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.schedule_add);
            // Resource bitmaps are drawn at one third of their decoded width and height; a 300×300
            // image is shown at 100×100.
            item.setImageWithSize(defaultBitmap, defaultBitmap.getWidth() / 3, defaultBitmap.getHeight() / 3);
            item.setCanMove(true);
        }

        if (currentIndex >= 0 && policies.size() > currentIndex) {
            Scene tmpPolicy = policies.get(currentIndex);
            if (null == tmpPolicy) {
                defBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.schedule_add);
                item.setImageWithSize(defBitmap, defBitmap.getWidth() / 3, defBitmap.getHeight() / 3);
            }
            else {
                // A missing type counts as "others"; matching uses lower case and substrings, so
                // "Power Management Plan" picks the power-management icon.
                String type = "others";
                if (tmpPolicy.type != null)
                    type = tmpPolicy.type.toLowerCase();

                int defImageResId = R.drawable.policy_type_others;
                if (type.contains("power management")) {
                    defImageResId = R.drawable.policy_type_power_management;
                }
                else if (type.contains("others")) {
                    defImageResId = R.drawable.policy_type_others;
                }

                defBitmap = BitmapFactory.decodeResource(getResources(), defImageResId);
                item.setImageWithSize(defBitmap, defBitmap.getWidth() / 3, defBitmap.getHeight() / 3);
                // The event badge marks the active policy with the "on" image and every other
                // policy with "off".
                if (currentPolicy != null && currentPolicy.equalsIgnoreCase(tmpPolicy.id)) {
                    item.setEventBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.setup_on));
                }
                else {
                    item.setEventBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.setup_off));
                }
            }
            item.setCanMove(true);
        }
        else {
            // Out-of-range slots get defaultBitmap, which is only decoded when currentIndex is 0,
            // so other empty slots show no image, no badge and cannot be moved.
            item.setImageBitmap(defaultBitmap);
            item.setEventBitmap(null);
            item.setCanMove(false);
        }
    }

    private void showChangePolicyDialog(final int index) {
        String title = getString(R.string.pop_title_change_policy);
        String details = getString(R.string.pop_msg_change_policy);
        String leftText = getString(R.string.scheduler_changed_button);
        String rightText = "";
        boolean leftLayout = true;
        boolean rightLayout = true;

        // Only the top button acts; the index is captured final so the listener knows which policy
        // was long-pressed.
        dialog = ((BaseDialogActivity) getActivity()).createAlertDialog(title, details, leftText, rightText, leftLayout, rightLayout, new CustomDialog.ClickListener() {
            @Override
            public final void onItemClick2(AdapterView<?> parent, int position) {
            }

            @Override
            public final void onViewClick(View v) {
                if (v.getId() == R.id.buttonTop) {
                    if (index >= 0) {
                        // A non-negative index activates that policy's id; -1 sends an empty id
                        // for the policy that is already active.
                        pendingPolicy = policies.get(index).id;
                    }
                    else {
                        pendingPolicy = "";
                    }
                    // The change is not applied locally here; currentPolicy is updated only from
                    // the 1081 reply.
                    apiCtrl.policyActive(pendingPolicy, 1081);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (apiCtrl != null) {
            apiCtrl.removeListener(this);
        }
    }

    @Override
    public final void onEvent(int eventType, Object object) {
        try {
            ApiResponse apiResponse = (ApiResponse) object;

            // Account reply: on success the store and local copy are updated, and in every case
            // the policy list is requested next, so the screen still loads if user info fails.
            if (apiResponse.errorCode == 77018) {
                if (apiResponse.code == 200) {
                    RouteInfo info = (RouteInfo) apiResponse.data;
                    this.getStore().put("AccountData", info);
                    accountData = info;
                    this.currentPolicy = accountData.activePolicyId;
                }
                apiCtrl.getPolicy(1076);
            }
            else if (apiResponse.errorCode == 1076) {
                if (apiResponse.code == 200) {
                    this.policyData = (SceneGroup) apiResponse.data;
                    // The server list replaces the local one and gets its own placeholder at index
                    // 0, so the indices from 0 to size-1 line up with circle positions.
                    this.policies = policyData.scenes;
                    this.policies.add(0, null);
                    // initCircle is posted to the handler so the circle is rebuilt on its thread
                    // after the bounds below are set.
                    handler.post(new Runnable() {
                        public final void run() {
                            initCircle();
                        }
                    });
                    circleLayout.setMinIndex(0);
                    circleLayout.setMaxIndex(policies.size() - 1);
                }
                else {
                    // On failure the circle is built from whatever list is held, at least the
                    // placeholder, and a failure toast is shown.
                    this.initCircle();
                    Toast.makeText(this.getActivity(), getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                }
                dismissProgress();
            }
            else if (apiResponse.errorCode == 77002) {
                // Refetch after an insert: same list rebuild as the 1076 branch, but the existing
                // circle is refreshed instead of rebuilt and no progress is dismissed.
                if (apiResponse.code == 200) {
                    this.policyData = (SceneGroup) apiResponse.data;
                    this.policies = policyData.scenes;
                    this.policies.add(0, null);
                    circleLayout.setMinIndex(0);
                    circleLayout.setMaxIndex(policies.size() - 1);
                    circleLayout.refreshItems();
                }
            }
            else if (apiResponse.errorCode == 1081){
                if (apiResponse.code == 200) {
                    // Activation succeeded, so the pending id becomes active and is written back
                    // to the cached account data in the store.
                    this.currentPolicy = this.pendingPolicy;
                    if (this.accountData != null) {
                        this.accountData.activePolicyId = currentPolicy;
                        this.getStore().put("AccountData", this.accountData);
                    }

                    circleLayout.refreshItems();
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(Fragment fragment, Object result) {
        try {
            if (null != result && result instanceof String) {
                String resStr = (String) result;
                // "FragmentDestroy" comes back when the child fragment closes: items are redrawn
                // and the API listener is registered again.
                if (resStr.equals("FragmentDestroy")) {
                    circleLayout.refreshItems();
                    if (apiCtrl != null) {
                        apiCtrl.addListener(this);
                    }
                }
                else if (resStr.equals("id_policy_insert")) {
                    // After an insert, the list is refetched with tag 77002 so onEvent refreshes
                    // the circle without a full rebuild.
                    apiCtrl.getPolicy(77002);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
