/*
 * Shows a web page under the forgot-password title. Building the action bar config also reads the
 * page address from the "WebKey" argument into the inherited url field, so url is only set once
 * the base class asks for the config; the left action-bar button goes back.
 */
package com.solsalix.unify.fragment;

import android.content.res.Resources;
import android.os.Bundle;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.WebFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class ForgotPasswordFragment extends WebFragment {
    private final String logTag = "MainForgetPsw";

    private Bundle arguments;

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        BaseFragment.ActionBarConfig config = new BaseFragment.ActionBarConfig();

        Resources res = getResources();
        config.title = res.getString(R.string.hint_mainview_forgot_pwd);
        config.titleColor = res.getColor(R.color.actionbar_text_color);
        config.backgroundColor = DeviceUtils.getActionBarBackground(res);

        arguments = getArguments();
        // Needs arguments carrying "WebKey"; with no arguments Bundle this line throws.
        this.url = arguments.getString("WebKey");

        Logger.info(logTag, "getActionBarInfo", "title = " + config.title);
        Logger.info(logTag, "getActionBarInfo", "getCfgUrl = " + url);

        return config;
    }

    @Override
    protected final void onLeftClick() {
        goBack();
    }
}
