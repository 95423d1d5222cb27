package com.solsalix.unify.fragment;

import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.util.IniRegistry;
import com.solsalix.unify.activity.KomfyApplication;

/**
 * The app's one session store, shared by LoginActivity, MainActivity and the services, with the
 * firmware-progress registry (getRegistry) and the device config last loaded.
 */
public final class MpnrspManager extends ActivityHost {

	/** Section/key/value registry kept in the app's files (IniRegistry). */
	public static final class Registry {
		final IniRegistry registry;

		Registry(IniRegistry registry) {
			this.registry = registry;
		}

		public void setValue(String section, String key, String value) {
			registry.setValue(section, key, value);
		}

		public String getValue(String section, String key) {
			return registry.getValue(section, key);
		}
	}

	private static MpnrspManager instance;
	private static Registry registry;
	static Object sharedConfig;

	public static synchronized MpnrspManager getInstance() {
		if (instance == null)
			instance = new MpnrspManager();
		return instance;
	}

	public static synchronized Registry getRegistry() {
		if (registry == null)
			registry = new Registry(new IniRegistry(KomfyApplication.getContext()));
		return registry;
	}

	public static void setSharedConfig(Object config) {
		sharedConfig = config;
	}
}
