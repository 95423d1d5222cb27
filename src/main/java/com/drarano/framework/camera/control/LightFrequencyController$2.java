package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

/**
 * The given params are appended to rebootOffPath, whose query already carries ConfigReboot=No. The
 * callback runs on this thread and gets the parsed reply, or null on any exception.
 */
public final class LightFrequencyController$2 extends Thread {
   final LightFrequencyController controller;
   final Map params;
   final LightFrequencyController.LightFrequencyCallback callback;

   public LightFrequencyController$2(LightFrequencyController controller, Map params, LightFrequencyController.LightFrequencyCallback callback) {
      this.controller = controller;
      this.params = params;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         String path = LightFrequencyController.appendParams(this.controller.rebootOffPath, this.params);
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
