package com.drarano.framework.request.router;

/**
 * Worker thread that refreshes the DNS query log through performRequest.
 */
public final class RouterController$2 extends Thread {
    final RouterController controller;
    final int resultCode;

    public RouterController$2(RouterController controller) {
        super();
        this.controller = controller;
        this.resultCode = 200;
    }

    @Override
    public final void run() {
        String postResult = controller.performRequest("/solsalix/get_LogDnsQuery.asp");
        RouterSettings.getInstance().updateDnsQuery(postResult);
        // Sent even when the fetch failed. It uses what 200, unlike the what 0 used by
        // RouterController events.
        if (controller.handler != null) {
            controller.handler.sendMessage(
                    controller.handler.obtainMessage(
                            resultCode,
                            RouterController.RouterEvent.ROUTER_HISTORY_REFRESH));
        }
    }
}
