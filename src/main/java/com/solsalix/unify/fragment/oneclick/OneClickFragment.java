/*
 * Drives a screen of six one-click mode buttons that each apply a saved bundle of policy changes
 * and device settings. A debounced click, accepted only once viewReady is set, maps the tapped
 * layout to a mode name and loads that mode's cached OneClickCache. It starts the button's ring
 * animation, then shows a dialog if the mode has nothing configured. Otherwise it sends policy
 * activation requests through OpenApiHelper and a set_setting command to each action's device
 * through DeviceManager. Helpers, account data and device lists all come from the shared
 * getStore() map. onEvent writes a successful activation back into the stored AccountData, and
 * listeners are attached in onResume and detached in onPause and onDestroy.
 */
package com.solsalix.unify.fragment.oneclick;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils.ApiResponse;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.policyevent.model.ArmModes;
import com.solsalix.unify.util.OneClickCache;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ui.custom.view.circle.CircleAnimationLayout;

/**
 * OneClick operation
 */
public final class OneClickFragment extends ViewReadyFragment implements EventListener2, FragmentCallback, DeviceManager.DeviceListener {

    /* constants */
    private final String tag = "OneClickFragment";
    // Request id of the policy activation call
    private static final int REQUEST_POLICY_ACTIVE = 77003;
    /* use cases / web service */
    OpenApiHelper openApiCtrl;
    /**
     * Read fresh from the store in updateAccount and changed in onEvent only when an activation
     * succeeds.
     */
    RouteInfo accountData;
    DeviceManager deviceManager;
    /**
     * Reloaded on every accepted click, so it always holds the last mode tapped.
     */
    OneClickCache oneClickSetting;
    // Circle animation
    private CircleAnimationLayout awayCircle, wakeupCircle, homeCircle
            , custom1Circle, bedtimeCircle, custom2Circle;
    /**
     * Menu button that asks the host, through callback, to open the drawer.
     */
    private ImageButton btnMenu;
    // stored data
    private List<String> modeNames;
    // back end
    AsyncTask<?, ?, ?> pendingTask;
    /**
     * The last policyActive task and the policy label it requested; onEvent accepts only the
     * response whose task equals pendingTask, so when one click starts several requests only the
     * last one is committed.
     */
    String pendingAccount;
    /**
     * The listener for getting click event.
     */
    protected DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Clicks are dropped until viewReady is true, which onResult sets when it receives
            // "FragmentDestroy".
            if (viewReady) {
                String mode;
                CircleAnimationLayout circle;
                int id = v.getId();
                switch (id) {
                case R.id.oneclick_away_layout:
                    circle = awayCircle;
                    mode = modeNames.get(ArmModes.MODE_AWAY);
                    break;
                case R.id.oneclick_wakeup_layout:
                    circle = wakeupCircle;
                    mode = modeNames.get(ArmModes.MODE_WAKEUP);
                    break;
                case R.id.oneclick_home_layout:
                    circle = homeCircle;
                    mode = modeNames.get(ArmModes.MODE_HOME);
                    break;
                case R.id.oneclick_bedtime_layout:
                    circle = bedtimeCircle;
                    mode = modeNames.get(ArmModes.MODE_BEDTIME);
                    break;
                case R.id.oneclick_custom2_layout:
                    circle = custom2Circle;
                    mode = modeNames.get(ArmModes.MODE_CLICK2);
                    break;
                case R.id.oneclick_custom1_layout:
                // Any id not matched above is treated as the custom1 button.
                default:
                    circle = custom1Circle;
                    mode = modeNames.get(ArmModes.MODE_CLICK1);
                    break;
                }
                // The cache is keyed by the mode name that modeNames holds at each ArmModes index,
                // not by the view id.
                oneClickSetting = OneClickCache.load(mode);
                // A layout without its circle view still runs the mode; it just shows no
                // animation.
                if (circle != null) {
                    circle.startRing();
                }
                // execute them
                if (isEmpty(oneClickSetting)) {
                    ((BaseDialogActivity) getActivity()).showSingleDialog(getString(R.string.pop_title_edit_oneclick),
                            getString(R.string.pop_msg_edit_oneclick), getString(R.string.pop_btn_ok));
                } else {
                    // policy
                    if (oneClickSetting.policies != null) {
                        // Policies are sent before device actions, but the two run independently:
                        // policy responses arrive later through onEvent.
                        updateAccount(oneClickSetting.policies);
                    }
                    // actions
                    if (oneClickSetting.actions != null) {
                        // Both lists come from the shared store: dlist resolves an action's device
                        // id and slist supplies its SyncRequest, whose authKey opens the session.
                        ArrayList dlist = (ArrayList) getStore().get("DeviceList");
                        ArrayList slist = (ArrayList) getStore().get("DeviceInfoFragment");
                        for (OneClickCache.ActionItem action : oneClickSetting.actions) {
                            // The action's title is the lookup key in both lists.
                            String deviceId = DeviceHelper.findValueByKey(dlist, action.title);
                            SyncRequest sync = DeviceHelper.findDeviceById(slist, action.title);
                            // build meta
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            List<Object> subMap = new ArrayList<Object>();
                            HashMap<String, Object> single = new HashMap<String, Object>();
                            HashMap<String, Object> meta = new HashMap<String, Object>();
                            // basic
                            DeviceSession device = deviceManager.getDevice(deviceId, sync.authKey);
                            // When the manager has no session for this id and key, the action is
                            // skipped without feedback.
                            if (device != null) {
                                String deviceToken = device.getDeviceToken();
                                single.put("uid", action.value);
                                single.put("idx", action.status);
                                single.put("type", action.type);
                                // Type 19 puts a type and a volume in metadata instead of a single
                                // value; a non-positive extra becomes 0, so extra 3 gives type 3
                                // and extra -1 gives type 0.
                                if (action.type.intValue() == 19) {
                                    meta.put("type", (action.extra.intValue() > 0) ? action.extra.intValue() : 0);
                                    meta.put("volume", action.flag);
                                } else {
                                    meta.put("value", action.flag);
                                }
                                single.put("metadata", meta);
                                map.put("command", "set_setting");
                                // Epoch milliseconds divided by 1000 and cast to int give whole
                                // seconds; for example 5,250 ms becomes 5.
                                map.put("timestamp", (int) (new Date().getTime() / 1000));
                                map.put("device_id", deviceId);
                                map.put("device_token", deviceToken);
                                subMap.add(single);
                                map.put("setting", subMap);
                                // send request
                                map.put("client_id", device.clientId);
                                device.sendCommand(map, false);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_one_click;
    }

    // Help to do the initial jobs for onCreateView.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call creates contentView, which initUi reads, so initUi must come after it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Init
        initUi();
        initData();

        return view;
    }

    protected final void initData() {
        // Failures here are only printed, which leaves openApiCtrl or deviceManager null; the
        // lifecycle methods check for that before using them.
        modeNames = ArmModes.getModeNames(getActivity());
        try {
            // back end
            openApiCtrl = (OpenApiHelper) getStore().get("OpenApiCtrl");
            deviceManager = (DeviceManager) getStore().get("devmgr");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void initUi() {
        awayCircle = (CircleAnimationLayout) contentView.findViewById(R.id.oneclick_away_circleAnimation);
        wakeupCircle = (CircleAnimationLayout) contentView.findViewById(R.id.oneclick_wakeup_circleAnimation);
        homeCircle = (CircleAnimationLayout) contentView.findViewById(R.id.oneclick_home_circleAnimation);
        custom1Circle = (CircleAnimationLayout) contentView.findViewById(R.id.oneclick_custom1_circleAnimation);
        bedtimeCircle = (CircleAnimationLayout) contentView.findViewById(R.id.oneclick_bedtime_circleAnimation);
        custom2Circle = (CircleAnimationLayout) contentView.findViewById(R.id.oneclick_custom2_circleAnimation);
        contentView.findViewById(R.id.oneclick_away_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.oneclick_wakeup_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.oneclick_home_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.oneclick_bedtime_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.oneclick_custom1_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.oneclick_custom2_layout).setOnClickListener(clickListener);
        // The action bar is hidden; navigation goes through the menu button and the drawer
        // instead.
        showActionBar(false);

        btnMenu = (ImageButton) contentView.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                callback.onResult(OneClickFragment.this, "opendrawer");
            }
        });
    }

    protected static boolean isEmpty(OneClickCache oneclick) {
        // A mode counts as unconfigured when no cache exists or when both its policy and action
        // lists are empty; one policy and zero actions still runs.
        return (oneclick == null) || (oneclick.policies.size() == 0 && oneclick.actions.size() == 0);
    }

    @Override
    public final void goBack() {
        // When a host callback is set, the host handles back navigation; otherwise the base
        // behaviour applies.
        if (callback != null) {
            callback.onResult(this, "goBack");
        } else {
            super.goBack();
        }
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        // No bottom bar is shown, so the bottom and title-bar click handlers below do nothing.
        return null;
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    public final void onResult(Fragment fromWho, Object result) {
        try {
            // A child fragment reporting "FragmentDestroy" re-enables clicks and makes the content
            // visible again.
            if (result != null && (result instanceof String) && ((String) result).equals("FragmentDestroy")) {
                viewReady = true;
                contentView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "onFragmentCallback", "exception = " + e.getMessage());
        }
    }

    @Override
    public final void onPause() {
        // Listeners are removed while paused so no events reach a hidden fragment; onResume adds
        // them back.
        if (openApiCtrl != null) {
            openApiCtrl.removeListener(this);
        }
        if (deviceManager != null) {
            deviceManager.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (openApiCtrl != null) {
            openApiCtrl.addListener(this);
        }
        if (deviceManager != null) {
            deviceManager.addListener(this);
        }
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Removed again here in case destruction happens without a matching pause.
        if (openApiCtrl != null) {
            openApiCtrl.removeListener(this);
        }
        if (deviceManager != null) {
            deviceManager.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onEvent(final int errorCode, Object userData) {
        try {
            // The request id passed to policyActive comes back in errorCode; a response that is
            // not an ApiResponse throws and is caught below.
            ApiResponse apiRsp = (ApiResponse) userData;
            if (apiRsp.errorCode.intValue() == REQUEST_POLICY_ACTIVE && apiRsp.task.equals(pendingTask)) {
                if (apiRsp.code.intValue() == HttpURLConnection.HTTP_OK) {
                    // On HTTP 200 the requested label becomes the active policy and AccountData is
                    // written back to the store; any other code is only logged.
                    accountData.activePolicyId = pendingAccount;
                    getStore().put("AccountData", accountData);
                } else {
                    Logger.error(tag, "id_policyActive", "error = " + apiRsp.code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void updateAccount(List<OneClickCache.PolicyItem> policies) {
        // Policies are compared with the stored active id, ignoring case. Mode 1 means on: it
        // activates that label unless it is already active. Any other mode turns a policy off, and
        // if that policy is the active one the active id is cleared by sending an empty label. For
        // example, with "Night" active and policies [Day on, Night off], the loop requests Day and
        // then requests "", and only the second request is tracked.
        accountData = (RouteInfo) getStore().get("AccountData");
        String accountToKeep = accountData.activePolicyId;
        for (OneClickCache.PolicyItem policy : policies) {
            if (policy.mode.intValue() == 1) { // on, make this policy the active one
                if (!policy.label.equalsIgnoreCase(accountToKeep)) {
                    pendingAccount = policy.label;
                    openApiCtrl.addListener(this);
                    pendingTask = openApiCtrl.policyActive(pendingAccount, Integer.valueOf(REQUEST_POLICY_ACTIVE));
                }
            } else if (policy.label.equalsIgnoreCase(accountToKeep)) { // off, update account to ""
                pendingAccount = "";
                openApiCtrl.addListener(this);
                pendingTask = openApiCtrl.policyActive(pendingAccount, Integer.valueOf(REQUEST_POLICY_ACTIVE));
            }
        }
    }

    @Override
    public final void onDeviceResponse(DeviceSession device, String deviceToken, DeviceSession.EventType type, Object userData, boolean timeout) {
        // Only data responses carrying a HashMap with a non-null "code" reach the inner check;
        // every other event is ignored.
        if (type == DeviceSession.EventType.TYPE_DATA_RSP) {
            HashMap<?, ?> obj = null;
            if (userData instanceof HashMap<?, ?>) {
                obj = (HashMap<?, ?>) userData;
            }
            Object code;
            if (obj != null && (code = obj.get("code")) != null) {
                ((Integer) code).intValue();
            }
        }
    }
}
