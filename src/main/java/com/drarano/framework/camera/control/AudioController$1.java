package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

/**
 * Reads the microphone settings. ALPHA uses audiocfg.cgi, DCS940L uses GetMultimedia.cgi, and
 * every other model uses mic.cgi. The callback gets the parsed map, or null on an exception.
 */
public final class AudioController$1 extends Thread {
   final AudioController controller;
   final AudioController.AudioMapCallback callback;

   public AudioController$1(AudioController controller, AudioController.AudioMapCallback callback) {
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         String path = AudioController.micPath;
         if(this.controller.model == CameraType.ALPHA) {
            path = AudioController.audioCfgPath;
         } else if(this.controller.model == CameraType.DCS940L) {
            path = AudioController.getMultimediaPath;
         }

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
         this.controller.logError("getMicrophone", ex);
      }

   }
}
