package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

/**
 * Sends new detection settings on its own thread. The listener gets the parsed reply, or null if
 * any step throws.
 */
final class LedController$4 extends Thread {
  final LedController controller;
  final Map params;
  final LedController.SoundDetectionMapListener listener;

  LedController$4(LedController controller, Map params, LedController.SoundDetectionMapListener listener) {
    this.controller = controller;
    this.params = params;
    this.listener = listener;
  }

  public final void run() {
    try {
      String path;
      if (this.controller.model == CameraType.ALPHA)
        path = "/sdbdetection.cgi";
      else {
        path = "/config/audio_detection.cgi";
      }
      // The query built from params is followed by whatever buildRebootQuery adds for the same
      // params.
      path = CameraController.appendParams(path, this.params) + this.controller.buildRebootQuery(this.params);
      List recs = this.controller.stripQuery(path);
      // This local shadows the params field; from here on it holds the reply, not the request.
      Map params = CameraController.parseParams(recs);
      CameraController.paramsMatch(path, recs);
      if (this.listener != null)
        this.listener.onDetectionMap(params);
    }
    catch (Exception ex)
    {
      if (this.listener != null)
        this.listener.onDetectionMap(null);
      this.controller.logError("setSoundDetection", ex);
    }
  }
}
