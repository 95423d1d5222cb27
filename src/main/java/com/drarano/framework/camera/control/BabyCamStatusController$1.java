package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Runs listenStatus off the caller's thread. retryCount lives on the shared controller and
 * persists across runs. Once it reaches 10, no further retry is made, and each run retries at most
 * once before sleeping 3 seconds.
 */
public final class BabyCamStatusController$1 extends Thread {
   final BabyCamStatusController controller;

   public BabyCamStatusController$1(BabyCamStatusController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      try {
         this.controller.listenStatus();
      } catch (Exception ex) {
         this.controller.listener.onStatus((Map)null);
         ex.printStackTrace();
         this.controller.logError("connect", ex);
         ++this.controller.retryCount;
         if(this.controller.retryCount < 10) {
            try {
               this.controller.listenStatus();
               Thread.sleep(3000L);
            } catch (Exception retryEx) {
               this.controller.listener.onStatus((Map)null);
               retryEx.printStackTrace();
               this.controller.logError("connect_retry", retryEx);
               ++this.controller.retryCount;
            }
         }
      }

   }
}
