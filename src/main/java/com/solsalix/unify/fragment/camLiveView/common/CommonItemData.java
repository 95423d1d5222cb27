/*
 * Mutable row model read by CommonItemControl on each refresh. Empty strings and zero resource ids
 * mean nothing to show, and an empty inputValue makes the input row show inputHint.
 */
package com.solsalix.unify.fragment.camLiveView.common;

import android.graphics.Bitmap;

public final class CommonItemData {

    public String title = "";
    public String description = "";
    public int leftIconRes = 0;
    public Bitmap leftIconBitmap = null;
    public int rightIconRes = 0;
    public int rightIconRes2 = 0;
    public int rightIconRes3 = 0;
    public boolean dividerVisible = true;
    public boolean progressVisible = false;
    public String inputValue = "";
    public String inputHint = "";
    public boolean passwordMode = false;
    public int maxLength = 100;
    public int progress = 0;
    public boolean enabled = true;
    /**
     * Static, so every instance shares the last width written.
     */
    public static int imageWidth = 0;

    private Bitmap cachedBitmap = null;

}
