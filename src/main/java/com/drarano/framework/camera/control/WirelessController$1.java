package com.drarano.framework.camera.control;

/**
 * Sends one relative pan/tilt step, or a go-home request, for a PtzAction code.
 */
final class WirelessController$1 extends Thread {

    final WirelessController controller;
    final int action;
    final WirelessController.WirelessCallback callback;

    WirelessController$1(WirelessController controller, int action,
            WirelessController.WirelessCallback callback) {
        this.controller = controller;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void run() {

        String path = null;

        switch (this.action) {

            // Steps are 10 units per axis. Left and down use -10, right and up use +10, and
            // diagonals set both. An action outside 1 to 9 leaves path null.
            case WirelessController.PtzAction.left:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=0";

                break;
            case WirelessController.PtzAction.right:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=0";

                break;
            case WirelessController.PtzAction.up:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=10";

                break;
            case WirelessController.PtzAction.down:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=-10";

                break;
            case WirelessController.PtzAction.upLeft:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=10";

                break;
            case WirelessController.PtzAction.upRight:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=10";

                break;
            case WirelessController.PtzAction.downLeft:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=-10";

                break;
            case WirelessController.PtzAction.downRight:
                path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=-10";

                break;
            // Home uses its own CGI rather than a relative move.
            case WirelessController.PtzAction.home:
                path = "/config/ptz_home.cgi?act=go";

                break;
        }

        // Success means only that the request did not throw; the reply is ignored. callback must
        // be non-null.
        try {
            this.controller.stripQuery(path);

            this.callback.onAction(true);
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.onAction(false);

            this.controller.logError("performCameraPTZAction", e);
        }
    }
}
