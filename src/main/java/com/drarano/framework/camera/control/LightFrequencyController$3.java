package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

/**
 * Sends frameRatePath with no extra params, so the request always carries FrameRate=1 and
 * ConfigReboot=Yes. The callback gets the parsed reply, or null on failure.
 */
public final class LightFrequencyController$3 extends Thread {
   final LightFrequencyController controller;
   final LightFrequencyController.LightFrequencyCallback callback;

   public LightFrequencyController$3(LightFrequencyController controller, LightFrequencyController.LightFrequencyCallback callback) {
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         String path = LightFrequencyController.appendParams(this.controller.frameRatePath, (Map)null);
         List response = this.controller.stripQuery(path);
         Map result = LightFrequencyController.parseParams(response);
         if(this.callback != null) {
            this.callback.onResult(result);
         }
      } catch (Exception ex) {
         if(this.callback != null) {
            this.callback.onResult((Map)null);
         }

         ex.printStackTrace();
         this.controller.logError("setLED", ex);
      }

   }
}
