/*
 * Shows a settings menu of five rows and opens a child screen for the tapped row, keeping the main
 * activity's paging off while a child is open. Every click first disables paging. The account row
 * turns paging back on and slides in an account screen. The other four rows hide this menu and add
 * a child screen, handing it the tapped row through captureStartBounds. Hiding also clears
 * viewReady, which blocks further row clicks until a child reports back through onResult. onResult
 * turns paging back on and, on "FragmentDestroy", shows the menu again.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

public final class SettingFragment extends ViewReadyFragment implements BaseFragment.FragmentCallback {

    private View rootView;
    private ImageButton menuButton;
    private String tag = "SettingFragment";

    public SettingFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutId. rootView keeps that view so
        // setContentVisible can hide the whole menu.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // All five rows share one debounced listener that branches on the view id.
            rootView.findViewById(R.id.setting_account_layout).
                    setOnClickListener(itemClickListener);
            rootView.findViewById(R.id.setting_device_layout).
                    setOnClickListener(itemClickListener);
            rootView.findViewById(R.id.setting_scheduler_layout).
                    setOnClickListener(itemClickListener);
            rootView.findViewById(R.id.setting_policy_layout).
                    setOnClickListener(itemClickListener);
            rootView.findViewById(R.id.setting_oneclick_layout).
                    setOnClickListener(itemClickListener);
            showActionBar(false);
            menuButton = (ImageButton) contentView.findViewById(R.id.btnMenu);
            // Hands drawer opening to the parent by sending the "opendrawer" string through
            // callback. The callback is dereferenced without a check, so it must be set before a
            // click.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    callback.onResult(SettingFragment.this, "opendrawer");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {
    }

    protected DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(final View view) {

            ((MainActivity) getActivity()).setPageEnabled(false);

            // Paging has already been disabled even when this check fails, so a tap while a child
            // is open leaves paging off until onResult runs.
            if (viewReady){

                switch(view.getId()) {
                    // The account screen neither hides the menu nor clears viewReady. Paging is
                    // therefore turned back on at once, and the screen slides in with the
                    // right-side animation set.
                    case R.id.setting_account_layout:
                        ((MainActivity) getActivity()).setPageEnabled(true);
                        AccountInfoFragment accountInfoFragment = new AccountInfoFragment();
                        accountInfoFragment.callback = SettingFragment.this;
                        addFragmentWithAnim(accountInfoFragment, "AccountInfo",
                                R.anim.slide_right_in, R.anim.slide_right_out,
                                R.anim.slide_right_back_in, R.anim.slide_right_back_out
                        );
                        break;

                    case R.id.setting_device_layout:
                        // Hides the menu and clears viewReady before the child is added. The
                        // tapped row is passed to captureStartBounds, and this fragment is set as
                        // the callback so the child can restore the menu.
                        setContentVisible(false);
                        DeviceFragment deviceFragment = new DeviceFragment();
                        deviceFragment.captureStartBounds(view);
                        deviceFragment.callback = SettingFragment.this;
                        addFragment(deviceFragment, "DeviceFragmentBubble");
                        break;

                    case R.id.setting_scheduler_layout:
                        setContentVisible(false);
                        ScheduleFragment scheduleFragment = new ScheduleFragment();
                        scheduleFragment.captureStartBounds(view);
                        scheduleFragment.callback = SettingFragment.this;
                        addFragment(scheduleFragment, "SchedulerFragmentBubble");
                        break;

                    case R.id.setting_policy_layout:
                        setContentVisible(false);
                        SettingPolicyFragment policyFragment = new SettingPolicyFragment();
                        policyFragment.captureStartBounds(view);
                        policyFragment.callback = SettingFragment.this;
                        addFragment(policyFragment, "PolicyFragmentBubble");
                        break;

                    case R.id.setting_oneclick_layout:
                        setContentVisible(false);
                        OneClickSettingFragment oneClickSettingFragment = new OneClickSettingFragment();
                        oneClickSettingFragment.captureStartBounds(view);
                        oneClickSettingFragment.callback = SettingFragment.this;
                        addFragment(oneClickSettingFragment, "OneClickFragmentBubble");
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * When a callback is set, the parent handles back through the "goBack" result. The base
     * behaviour runs only when no callback is set.
     */
    @Override
    public final void goBack() {
        if (callback != null) {
            callback.onResult(this, "goBack");
        } else {
            super.goBack();
        }
    }

    /**
     * Ties viewReady to the root's visibility: false hides the menu and blocks row clicks, true
     * shows it and allows them again.
     */
    private void setContentVisible(boolean visible){

        viewReady = visible;
        if(visible){
            rootView.setVisibility(View.VISIBLE);
        }else{
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onResult(final Fragment targetFragment, final Object result) {
        try {
            if(getActivity() != null) { // avoid sometimes null pointer exception
                ((MainActivity) getActivity()).setPageEnabled(true);
            }
            // Only "FragmentDestroy" restores the menu, while any result, including null, turns
            // paging back on above.
            if (result != null && result instanceof String
                    && ((String) result).equals("FragmentDestroy")) {
                setContentVisible(true);
            }
        } catch (Exception e) {
            Logger.error(tag, "onFragmentCallback", "exception = "+e.getMessage());
        }
    }
}
