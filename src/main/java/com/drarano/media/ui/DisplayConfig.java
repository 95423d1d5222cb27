/*
 * Holds one item's display settings as mutable fields with defaults. Nested classes group int
 * constants for scale, fit and rotation modes, each numbered from 1 and also collected in a
 * private VALUES array.
 */
package com.drarano.media.ui;

import com.drarano.Decoder.Video.VideoConfig;

import java.util.HashMap;

public final class DisplayConfig {
    public int position;
    public HashMap<String, String> params;
    public String title = "";
    public String subtitle = "";
    public int brightness = 50;
    public int volume = 50;
    /**
     * This default comes from VideoConfig.ScaleType, not from the nested ScaleMode class.
     */
    public int scaleMode = VideoConfig.ScaleType.DEFAULT;
    public int rotation = RotationMode.ROTATE_0;
    /**
     * Defaults to the ScaleMode constant ASPECT_FIT, which has the value 1.
     */
    int orientation = ScaleMode.ASPECT_FIT;
    public boolean enabled = false;
    boolean muted = false;
    long refreshIntervalSec = 30;

    public static final class ScaleMode {
        public static final int ASPECT_FIT = 1;
        public static final int ASPECT_FILL = 2;
        private static final int[] VALUES = {ASPECT_FIT, ASPECT_FILL};
    }

    public static final class FitMode {
        public static final int CENTER = 1;
        public static final int STRETCH = 2;
        private static final int[] VALUES = {CENTER, STRETCH};
    }

    public static final class RotationMode {
        public static final int ROTATE_0 = 1;
        public static final int ROTATE_90 = 2;
        public static final int ROTATE_180 = 3;
        public static final int ROTATE_270 = 4;
        private static final int[] VALUES = {ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270};
    }
}
