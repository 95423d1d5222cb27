package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;

/**
 * Writes the microphone settings. The params are appended to the same model-dependent path that
 * reading uses (audiocfg, GetMultimedia or mic). The callback gets the parsed reply, or null on an
 * exception.
 */
public final class AudioController$3 extends Thread {
   final AudioController controller;
   final Map params;
   final AudioController.AudioMapCallback callback;

   public AudioController$3(AudioController controller, Map params, AudioController.AudioMapCallback callback) {
      this.controller = controller;
      this.params = params;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         String basePath = AudioController.micPath;
         if(this.controller.model == CameraType.ALPHA) {
            basePath = AudioController.audioCfgPath;
         } else if(this.controller.model == CameraType.DCS940L) {
            basePath = AudioController.getMultimediaPath;
         }

         String path = AudioController.appendParams(basePath, this.params);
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
         this.controller.logError("setMicrophone", ex);
      }

   }
}
