package com.drarano.framework.camera.control;

/**
 * Sends the factory reset request. The reply is parsed and discarded, the callback is never
 * called, and exceptions are not caught here.
 */
public final class FactoryResetController$1 extends Thread {

    final FactoryResetController controller;
    final FactoryResetController.FactoryResetCallback callback;

    public FactoryResetController$1(FactoryResetController controller,
            FactoryResetController.FactoryResetCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {

        FactoryResetController.toMap(this.controller.stripQuery(this.controller.factoryResetPath));
    }
}
