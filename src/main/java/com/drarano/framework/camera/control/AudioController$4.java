package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

/**
 * Reads speaker.cgi on this thread. The callback runs here and gets the parsed map, or null when
 * the request or the parsing throws.
 */
public final class AudioController$4 extends Thread {
   final AudioController controller;
   final AudioController.AudioMapCallback callback;

   public AudioController$4(AudioController controller, AudioController.AudioMapCallback callback) {
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         List response = this.controller.stripQuery(AudioController.speakerPath);
         Map result = AudioController.parseParams(response);
         if(this.callback != null) {
            this.callback.onMap(result);
         }
      } catch (Exception ex) {
         if(this.callback != null) {
            this.callback.onMap((Map)null);
         }

         ex.printStackTrace();
         this.controller.logError("getSpeaker", ex);
      }

   }
}
