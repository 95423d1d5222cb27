/*
 * Process-wide configuration: a lazily created singleton that holds the application context and
 * public mode and name fields. Static flags for demo, debug and test modes work without the
 * instance.
 */
package com.drarano.solsalix.core;

import android.content.Context;

public final class ConfigManager {
    private static ConfigManager INSTANCE = null;
    private static boolean demoMode = false;
    private static boolean debugMode = false;
    private static boolean testMode = false;
    private Context appContext;
    public int mode;
    public String name;

    public static final class StateKind {
        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int STATE_THREE = 3;
        private static final int[] VALUES = {STATE_ONE, STATE_TWO, STATE_THREE};
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static ConfigManager getInstance(Context appcontext) {
        if (INSTANCE == null) {
            INSTANCE = new ConfigManager(appcontext);
        }
        return INSTANCE;
    }

    private ConfigManager(Context context) {
        this.appContext = context;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDemoMode(boolean demo) {
        demoMode = demo;
    }

    public static boolean isDemoMode() {
        return demoMode;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }
}
