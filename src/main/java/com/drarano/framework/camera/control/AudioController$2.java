package com.drarano.framework.camera.control;

/**
 * Sends the stop request and discards the reply. Failures are only logged, and no callback is
 * made.
 */
final class AudioController$2 extends Thread {
   final AudioController controller;

   AudioController$2(AudioController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      try {
         this.controller.stripQuery(AudioController.musicStopPath);
      } catch (Exception ex) {
         ex.printStackTrace();
         this.controller.logError("getStopMusic", ex);
      }

   }
}
