package com.drarano.framework.camera.control;

import com.drarano.framework.http.ResultListener;

import java.util.Map;

/**
 * Reads sdcardPath with no extra query on its own thread. On failure only errorMessage is set and
 * data keeps its earlier value; the listener is called either way.
 */
final class RecordingController$1 extends Thread {
  final RecordingController controller;
  final ResultListener listener;

  RecordingController$1(RecordingController controller, ResultListener listener) {
    this.controller = controller;
    this.listener = listener;
  }

  public final void run() {
    try {
      String path = controller.sdcardPath;
      Map params = CameraController.parseParams(controller.stripQuery(path));
      controller.result.data = params;
    } catch (Exception ex) {
      this.controller.result.errorMessage = CameraController.getErrorMessage(ex);
      ex.printStackTrace();
      controller.logError("getSDCardStatus", ex);
    }
    if (listener != null)
      listener.onResult(controller.result);
  }
}
