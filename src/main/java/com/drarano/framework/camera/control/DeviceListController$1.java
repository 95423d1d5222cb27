package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Reads rebootPath on its own thread. The callback runs there with the parsed map, or with null if
 * the request throws.
 */
final class DeviceListController$1 extends Thread {
  final DeviceListController controller;
  final DeviceListController.DeviceListCallback callback;

  DeviceListController$1(DeviceListController controller, DeviceListController.DeviceListCallback callback) {
    this.controller = controller;
    this.callback = callback;
  }

  public final void run() {
    try {
      Map params = CameraController.parseParams(this.controller.stripQuery(this.controller.rebootPath));
      if (this.callback != null)
        this.callback.onResult(params);
    } catch (Exception ex) {
      if (this.callback != null)
        this.callback.onResult(null);
      ex.printStackTrace();
      this.controller.logError("getLED", ex);
    }
  }
}
