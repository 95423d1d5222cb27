/*
 * Keeps process-wide session data in static fields: the current SessionInfo replaced through
 * setSessionInfo, a config store readable through getConfigStore, and one controller instance made
 * on demand.
 */
package com.solsalix.unify.fragment;

import com.drarano.framework.common.config.ConfigStore;
import com.drarano.framework.ui.BaseController;
import com.drarano.solsalix.model.SessionInfo;

public final class AppSession extends BaseController {
	public static SessionInfo sessionInfo;
	public static AppSession instance;
	private static ConfigStore configStore;
	public static String actionKey = "com.drarano.solsalix.unify.mpnrsp";

	private AppSession() {
	}

	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	public static void setSessionInfo(SessionInfo info) {
		AppSession.sessionInfo = info;
	}

	public static ConfigStore getConfigStore() {
		return configStore;
	}
}
