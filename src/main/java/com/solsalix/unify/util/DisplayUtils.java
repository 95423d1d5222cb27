package com.solsalix.unify.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Helper functions for display configuration.
 */
public final class DisplayUtils {

    /**
     * Returns a size of 130 dp in pixels, scaled by the display density.
     */
    public static float getCellSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density * 130.0f;
    }

}
