package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraInfo;
import com.drarano.framework.profile.ProfileSettings;

import java.util.List;

/**
 * Singleton controller for pan/tilt moves, presets, position and range. Results are stored in
 * ptzState and reported through the callbacks below.
 */
public final class WirelessController extends CameraController {

    private static WirelessController instance;
    /**
     * Worker threads write position, limits and presets here. While it is null those writes throw,
     * and the request reports failure.
     */
    public CameraInfo ptzState;

    private WirelessController() {
        this.tag = "PtzController";
    }

    public static WirelessController getInstance() {

        if (instance == null) {
            instance = new WirelessController();
        }
        return instance;
    }

    /**
     * Replaces the first preset with the same codec, otherwise appends. For example, adding P1 to
     * [P1, P2] replaces index 0, while P3 is appended. The list must be modifiable, and existing
     * codecs must be non-null.
     */
    protected static void upsertPreset(List<ProfileSettings> presets, ProfileSettings newPreset) {

        boolean updated = false;
        int index = 0;

        for (ProfileSettings preset : presets) {

            if (preset.codec.equals(newPreset.codec)) {
                updated = true;
                presets.set(index, newPreset);

                break;
            }
            index++;
        }

        if (!updated) {
            presets.add(newPreset);
        }
    }

    /**
     * Direction codes laid out row by row as a 3x3 grid, with home at the centre (5).
     */
    public static final class PtzAction {

        public static final int upLeft = 1;
        public static final int up = 2;
        public static final int upRight = 3;
        public static final int left = 4;
        public static final int home = 5;
        public static final int right = 6;
        public static final int downLeft = 7;
        public static final int down = 8;
        public static final int downRight = 9;

        private static final int[] allValues = {
            upLeft,
            up,
            upRight,
            left,
            home,
            right,
            downLeft,
            down,
            downRight
        };

        /**
         * Returns a copy so callers cannot alter the shared array.
         */
        public static int[] values() {
            return allValues.clone();
        }

        protected PtzAction() {
        }
    }

    public static interface WirelessConfigCallback {

        public void onPresetList(boolean result);
    }

    public static interface WirelessCallback {

        public void onAction(boolean result);
    }

    public static abstract interface PresetDeleteCallback {

        public abstract void onPresetDeleted(boolean success);
    }

    public static abstract interface PresetAddCallback {

        public abstract void onPresetAdded(boolean success);
    }

    public static abstract interface PtzSpanCallback {

        public abstract void onPtzSpan(boolean success);
    }

    /**
     * Called only when both values are present and parse; on failure it is not called at all.
     */
    public static abstract interface HomePositionCallback {

        public abstract void onHomePosition(int pan, int tilt);
    }

    public static abstract interface PtzPositionCallback {

        public abstract void onPtzPosition(boolean success);
    }
}
