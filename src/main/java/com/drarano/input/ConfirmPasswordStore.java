/*
 * Stores a per-device boolean in the confirmPassword SharedPreferences, keyed by the uid stripped
 * of colons and lowercased, so AA:BB and aabb share one entry; unset keys read false.
 */
package com.drarano.input;

import android.content.Context;

public final class ConfirmPasswordStore
{
    public static void setConfirmed(Context context, String uid, boolean confirmed)
    {
        String key = uid.replaceAll(":", "").toLowerCase();

    	  context.getSharedPreferences("confirmPassword", 0).edit().putBoolean(key, confirmed).commit();
        
    }

    public static boolean isConfirmed(Context context, String uid)
    {
        String key = uid.replaceAll(":", "").toLowerCase();
        
        return context.getSharedPreferences("confirmPassword", 0).getBoolean(key, false);
    }
}
