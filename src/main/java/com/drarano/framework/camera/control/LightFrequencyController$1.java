package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

/**
 * Reads image.cgi on this worker thread. The callback also runs here and gets the parsed map, or
 * null when the request or the parsing throws.
 */
public final class LightFrequencyController$1 extends Thread {
   final LightFrequencyController controller;
   final LightFrequencyController.LightFrequencyCallback callback;

   public LightFrequencyController$1(LightFrequencyController controller, LightFrequencyController.LightFrequencyCallback callback) {
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         List response = this.controller.stripQuery(this.controller.imagePath);
         Map result = LightFrequencyController.parseParams(response);
         if(this.callback != null) {
            this.callback.onResult(result);
         }
      } catch (Exception ex) {
         if(this.callback != null) {
            this.callback.onResult((Map)null);
         }

         ex.printStackTrace();
         this.controller.logError("getAntiFlicker", ex);
      }

   }
}
