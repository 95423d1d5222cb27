package com.drarano.input;

import android.content.Context;

public final class ConfirmPasswordStore
{
    public static void setConfirmed(Context paramContext, String uid, boolean paramBoolean)
    {
        // The key is normalized, e.g. "AA:BB:CC" becomes "aabbcc", so both spellings share one
        // entry. A null uid throws.
        String key = uid.replaceAll(":", "").toLowerCase();

    	  paramContext.getSharedPreferences("confirmPassword", 0).edit().putBoolean(key, paramBoolean).commit();
        
    }

    public static boolean isConfirmed(Context paramContext, String uid)
    {
        String key = uid.replaceAll(":", "").toLowerCase();
        
        // A UID that was never stored counts as not confirmed.
        return paramContext.getSharedPreferences("confirmPassword", 0).getBoolean(key, false);
    }
}
