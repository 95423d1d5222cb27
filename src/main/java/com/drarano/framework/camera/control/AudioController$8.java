package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

/**
 * Starts system music playback, with the params appended to musicPlayPath. The callback gets the
 * parsed reply, or null on an exception.
 */
public final class AudioController$8 extends Thread {
   final AudioController controller;
   final Map params;
   final AudioController.AudioMapCallback callback;

   public AudioController$8(AudioController controller, Map params, AudioController.AudioMapCallback callback) {
      this.controller = controller;
      this.params = params;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         String path = AudioController.appendParams(AudioController.musicPlayPath, this.params);
         List response = this.controller.stripQuery(path);
         Map result = AudioController.parseParams(response);
         if(this.callback != null) {
            this.callback.onMap(result);
         }
      } catch (Exception ex) {
         if(this.callback != null) {
            this.callback.onMap((Map)null);
         }

         ex.printStackTrace();
         this.controller.logError("getSysMusicPlay", ex);
      }

   }
}
