package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Appends params to rebootAltPath and passes the parsed reply to the callback on this thread; null
 * signals a failure.
 */
final class DeviceListController$2 extends Thread {
  final DeviceListController controller;
  final Map params;
  final DeviceListController.DeviceListCallback callback;

  DeviceListController$2(DeviceListController controller, Map params, DeviceListController.DeviceListCallback callback) {
    this.controller = controller;
    this.params = params;
    this.callback = callback;
  }

  public final void run() {
    try {
      String path = CameraController.appendParams(this.controller.rebootAltPath, this.params);
      Map ret = CameraController.parseParams(this.controller.stripQuery(path));
      if (this.callback != null)
        this.callback.onResult(ret);
    } catch (Exception ex) {
      if (this.callback != null)
        this.callback.onResult(null);
      ex.printStackTrace();
      this.controller.logError("setLED", ex);
    }
  }
}
