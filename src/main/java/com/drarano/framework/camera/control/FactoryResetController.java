package com.drarano.framework.camera.control;

/**
 * Singleton holding the factory reset request path.
 */
public final class FactoryResetController extends CameraController {

    private static FactoryResetController instance;
    String factoryResetPath = "/reset.cgi?FactoryReset=Yes";

    public static FactoryResetController getInstance() {

        if (instance == null) {
            instance = new FactoryResetController();
        }

        return instance;
    }

    /**
     * Declares no methods, so the reset reports nothing back.
     */
    public static interface FactoryResetCallback {
    }

    /**
     * Sends the factory reset request. The reply is parsed and discarded, the callback is never
     * called, and exceptions are not caught here. Once the request is done, then (if not null) is
     * posted to the main thread.
     */
    public final void reset(final FactoryResetController.FactoryResetCallback callback, final Runnable then) {
        new Thread() {
            @Override
            public final void run() {

                parseParams(stripQuery(factoryResetPath));
                if (then != null) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(then);
                }
            }
        }.start();
    }
}
