/*
 * Multidex-enabled application that saves the application context in onCreate so code without a
 * Context can read it statically; null before then.
 */
package com.solsalix.unify.activity;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class KomfyApplication extends MultiDexApplication {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
