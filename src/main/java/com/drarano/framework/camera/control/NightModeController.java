package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Singleton controller for the day/night CGI; results arrive through the callbacks below.
 */
public final class NightModeController extends CameraController {

    private static NightModeController instance;

    private NightModeController() {
        this.tag = "NightModeController";
    }

    public static NightModeController getInstance() {

        if (instance == null) {
            instance = new NightModeController();
        }

        return instance;
    }

    public interface NightModeCallback {

        /**
         * mode is 3 for auto, 2 for day, 1 for night and -1 when unknown.
         */
        public void onMode(int mode);
    }

    public interface ModeInfoCallback {

        public void onModeInfo(Map<String, String> info);
    }
}
