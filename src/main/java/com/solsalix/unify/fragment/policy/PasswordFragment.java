/*
 * Shows a device's login name and password as plain text. The name is the fixed text "admin", and
 * the password comes from the deviceInfo set by the caller. The action bar reuses one config
 * object with a white title over the device bar colour. The bottom bar is absent and the button
 * hooks do nothing.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class PasswordFragment
extends ViewReadyFragment {
    TextView nameText = null;
    TextView passwordText = null;
    /**
     * Must be set before the view is created. If it is null, the exception is caught and printed
     * and the password field keeps its layout text.
     */
    SyncRequest deviceInfo = null;
    final String tag = "PasswordFragment";
    BaseFragment.ActionBarConfig titleConfig = null;

    /**
     * The config is built once, and its colour, background and title are refreshed on each call.
     */
    @Override
    final protected BaseFragment.ActionBarConfig getActionBarConfig() {
        if (this.titleConfig == null) {
            this.titleConfig =
                    new BaseFragment.ActionBarConfig();
        }
        this.titleConfig.titleColor =
                this.getResources().getColor(R.color.white);
        this.titleConfig.backgroundColor = DeviceUtils.getActionBarColor(this.getResources());
        this.titleConfig.title =
                getString(R.string.item_pwd);
        return this.titleConfig;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_setting_password;
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
                View view = super.onCreateView(inflater, container, savedInstanceState);
                try {
                    this.nameText = (TextView) this.rootView.findViewById(R.id.tvName);
                    this.passwordText =
                            (TextView) this.rootView.findViewById(R.id.tvPassword);
                    // The user name is fixed text, not a value read from deviceInfo.
                    this.nameText.setText("admin");
                    this.passwordText.setText(this.deviceInfo.password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return view;
    }
}
