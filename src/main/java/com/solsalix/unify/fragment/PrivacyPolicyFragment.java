/*
 * Shows a web page under the privacy policy title: when the base class asks for the action bar
 * setup, this also copies the page address from the "WebKey" argument into the inherited url
 * field, and the left action-bar button goes back.
 */
package com.solsalix.unify.fragment;

import android.content.res.Resources;
import android.os.Bundle;

import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.WebFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class PrivacyPolicyFragment extends WebFragment {
	private final String logTag = "MainPrivacyPolicy";

	private Bundle arguments;

	@Override
	protected final ActionBarConfig getActionBarConfig() {
		ActionBarConfig config = new ActionBarConfig();

        Resources res = getResources();
		config.title = res.getString(R.string.privacy_policy);
		config.titleColor = res.getColor(R.color.actionbar_text_color);
		config.backgroundColor = DeviceUtils.getActionBarBackground(res);

		arguments = getArguments();
        // Needs arguments carrying "WebKey"; with no arguments Bundle this throws.
        this.url = arguments.getString("WebKey");

		Logger.info(logTag, "getActionBarInfo", "title = " + config.title);
		Logger.info(logTag, "getActionBarInfo", "getCfgUrl = " + this.url);

		return config;
	}

	@Override
	protected final void onLeftClick() {
		goBack();
	}
}
