/*
 * Shows the one-click modes as items on a circular wheel and opens the detail list for the one
 * tapped. When the bubble view is ready, onBubbleReady binds the views, registers this fragment
 * with the shared API helper, loads the mode names and requests the scene group through getPolicy.
 * onEvent takes the matching reply, stores the scene group and builds the wheel with one index per
 * name. Selecting an item updates the name and note texts, and each index change sets that item's
 * icon. A tap loads that mode's cache and pushes OneClickInfoListFragment. The API listener is
 * removed on that tap, added back on a "FragmentDestroy" result and removed again in onDestroy.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.ArmModes;
import com.solsalix.unify.util.OneClickCache;

import java.util.List;

import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

public final class OneClickSettingFragment
extends BaseBubbleFragment
implements EventListener2, BaseFragment.FragmentCallback {

    @Override
    final protected int getLayoutId() {
        return R.layout.fragment_setting_oneclick;
    }

    protected View contentView = null;
    protected CircleLayout circleLayout = null;
    protected TextView policyNameText = null;
    protected TextView policySwitchInfoText = null;
    protected TextView policyInfoText = null;
    protected LinearLayout policyInfoLayout = null;
    /**
     * Stays null until a reply with code 200 arrives, and is passed as it stands to the list
     * screen.
     */
    protected SceneGroup oneClickInfo = null;
    protected OpenApiHelper apiController = null;
    /**
     * Mode names from ArmModes; the item handlers treat a wheel index as valid only when it is
     * below this list's size.
     */
    private List<String> policyNames = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);
        return this.contentView;
    }

    @Override
    final protected void onBubbleReady(View rootView) {
        // Root layout.
        this.contentView = rootView;
        // CircleLayout (items wheel).
        circleLayout = (CircleLayout) rootView.findViewById(R.id.main_circle_layout);
        circleLayout.setCircleBackgroundResource(R.drawable.oneclick_myclick);
        // Reference to animation view.
        bubbleView = rootView.findViewById(R.id.bubble_animation_view);
        // Attach the CircleLayout.
        attachCircleLayout(circleLayout, true);
        // Main circle name text view.
        this.policyNameText = (TextView) rootView.findViewById(R.id.setting_policy_name_txtV);
        // Policy switch info view.
        this.policySwitchInfoText = (TextView) rootView.findViewById(R.id.setting_policy_switch_info_txtV);
        // Policy info view.
        this.policyInfoText = (TextView) rootView.findViewById(R.id.setting_policy_info_txtV);
        // Policy info layout
        this.policyInfoLayout = (LinearLayout) rootView.findViewById(R.id.setting_policy_info_layout);
        // Kept invisible until markAnimationFinished shows it.
        this.policyInfoLayout.setVisibility(View.INVISIBLE);
        this.apiController =
                (OpenApiHelper) getStore().getValue2("OpenApiCtrl");
        this.apiController.addListener(this);
        this.policyNames = ArmModes.getModeNames(getActivity());
        this.showProgress(this.getString(R.string.loading));
        // The reply comes back through onEvent, which picks it out by the same number in
        // errorCode.
        this.apiController.getPolicy(1076);
    }

    @Override
    protected BaseFragment.ActionBarConfig getActionBarConfig() {
        return null;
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
    /**
     * Selects the starting circle item depending on how many items there are.
     */
    @Override
    final protected void hideBubble() {
        super.hideBubble();
        if (this.policyNames != null) {
            // Example: four names start on item 2, two names on item 1, one name or none on item
            // 0.
            if (this.policyNames.size() > 2) {
                this.circleLayout.setCurrentItem(2);
            } else if (this.policyNames.size() > 1) {
                this.circleLayout.setCurrentItem(1);
            } else {
                this.circleLayout.setCurrentItem(0);
            }
        }
    }

    @Override
    final protected void markAnimationFinished() {
        super.markAnimationFinished();
        this.policyInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Event on circle item clicked.
     * **/
    @Override
    final protected void onItemClick(CircleView v){
        int index = v.getIndex();
        // The wheel can hold indexes outside the name list; taps on those do nothing.
        if (index >= 0 && this.policyNames.size() > index) {
            OneClickCache data;
            String policyName = this.policyNames.get(index);
            // unreg event
            if (this.apiController != null) {
                // Stops API events reaching this fragment while the list screen is in front;
                // onResult adds the listener back.
                this.apiController.removeListener(this);
            }
            // Each mode's saved data is looked up by its name.
            data = OneClickCache.load(policyName);
            final OneClickInfoListFragment fl = new OneClickInfoListFragment();
            fl.oneClickInfo = this.oneClickInfo;
            fl.oneClickName = policyName;
            fl.oneClickData = data;
            this.addFragment(fl, "OneClickInfoList");
        }
    }
    /**
     * Event on circle item selected.
     * Updates the texts for the selected item.
     */
    @Override
    final protected void onItemSelected(CircleView v, String name) {
        // Clear out text view.
        this.policyNameText.setText("");
        this.policySwitchInfoText.setText("");
        this.policyInfoText.setText("");
        int index = v.getIndex();
        if (index >= 0 && this.policyNames.size() > index) {
            String policyName = this.policyNames.get(index);
            this.policySwitchInfoText.setVisibility(View.GONE);
            this.policyNameText.setText(policyName);
            String info = String.format(this.getString(R.string.wheel_note_oneclick), policyName);
            this.policyInfoText.setText(info);
        }
    }
    /**
     * Event on circle item index changed.
     * Sets the icon matching the item's policy name.
     */
    @Override
    public final void onItemIndexChanged(CircleView v, String name, int colorIndex, int index) {
        int drawableId;
        if (index >= 0 && this.policyNames.size() > index) {
            String policyName = this.policyNames.get(index);
            // HOME, AWAY, BEDTIME and WAKEUP, ignoring case, get their own icons; every other
            // name, including MY CLICK 1 and 2, gets the my-click icon.
            if (policyName.equalsIgnoreCase("HOME")) {
                drawableId = R.drawable.oneclick_home;
            } else if (policyName.equalsIgnoreCase("AWAY")) {
                drawableId = R.drawable.oneclick_away;
            } else if (policyName.equalsIgnoreCase("BEDTIME")) {
                drawableId = R.drawable.oneclick_bedtime;
            } else if (policyName.equalsIgnoreCase("WAKEUP")) {
                drawableId = R.drawable.oneclick_wakeup;
            } else if (policyName.equalsIgnoreCase("MY CLICK 1") ||
                    policyName.equalsIgnoreCase("MY CLICK 2")) {
                drawableId = R.drawable.oneclick_myclick;
            } else {
                drawableId = R.drawable.oneclick_myclick;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), drawableId);
            // calculate 2/5
            v.setImageWithSize(bitmap, bitmap.getWidth() / 5 * 2,
                    bitmap.getHeight() / 5 * 2);
            v.setCanMove(true);
        } else {
            // Indexes with no name get no image and cannot be moved.
            v.setImageBitmap(null);
            v.setCanMove(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.apiController != null) {
            this.apiController.removeListener(this);
        }
    }

    @Override
    public final void onEvent(int what, Object data) {
        try {
            ApiResponse res = (ApiResponse) data;
            // Only the getPolicy reply is handled. A failed reply shows a toast, but the wheel is
            // still built and oneClickInfo keeps its previous value.
            if (res.errorCode == 1076) {
                if (res.code == 200) {
                    this.oneClickInfo = (SceneGroup) res.data;
                } else {
                    Toast.makeText(this.getActivity(), this.getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                }
                this.circleLayout.setMinIndex(0);
                // Indexes run from 0 to size minus 1; with three names that is 0 to 2.
                this.circleLayout.setMaxIndex(this.policyNames.size() - 1);
                this.initCircle();
                this.refreshCircle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(Fragment sourceFragment, Object result) {
        try {
            if (result != null && result instanceof String) {
                String res = (String) result;
                // A "FragmentDestroy" result re-registers the listener removed in onItemClick;
                // other results are ignored.
                if (res.equals("FragmentDestroy")) {
                    if (this.apiController != null) {
                        this.apiController.addListener(this);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
