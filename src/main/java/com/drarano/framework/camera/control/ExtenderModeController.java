package com.drarano.framework.camera.control;

public final class ExtenderModeController extends CameraController {
    private static ExtenderModeController instance = null;

    private ExtenderModeController() {
        tag = "ExtenderModeController";
    }

    public static ExtenderModeController getInstance() {
        if (instance == null) {
            instance = new ExtenderModeController();
        }
        return instance;
    }

    /**
     * mode is 1 for wireless disabled, 2 for WirelessMode 0, 3 for WirelessMode 1 and 4 for
     * failure. ssid is null on failure.
     */
    public interface ExtenderModeCallback {
        void onResult(int mode, String ssid);
    }
}
