/*
 * Shows the terms-of-use page in the shared web fragment, taking the page URL from the WebKey
 * argument that SignupFragment supplies.
 */
package com.solsalix.unify.fragment;

import android.os.Bundle;

import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.WebFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class TermsOfUseFragment extends WebFragment {
	private final String logTag = "MainTermsOfUse";
	private Bundle arguments;
	
	@Override 
	protected ActionBarConfig getActionBarConfig() {
		int titleColor = getResources().getColor(R.color.actionbar_text_color);
        int backgroundColor = DeviceUtils.getActionBarBackground(getResources());
        
        ActionBarConfig config = new ActionBarConfig();
        config.title = getResources().getString(R.string.terms_of_use);
        config.titleColor = titleColor;
        config.backgroundColor = backgroundColor;
        
		// The URL is read while the action bar is built, so url is only set once
		// getActionBarConfig has run.
		arguments = getArguments();
		url = arguments.getString("WebKey");		
		Logger.info(logTag, "getActionBarInfo", "title = " + config.title);
		Logger.info(logTag, "getActionBarInfo", "getCfgUrl = " + url);
		return config;
	}
	
	@Override
    protected void onLeftClick() {
		// The left action bar button loads url again through the base class.
		loadUrl();
    }
}
