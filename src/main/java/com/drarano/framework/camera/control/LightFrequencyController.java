package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Shared controller for the camera's image settings.
 */
public final class LightFrequencyController extends CameraController {
   public static String lightFrequencyName = "LightFrequency";
   private static LightFrequencyController instance = null;
   String imagePath;
   String rebootOffPath;
   String frameRatePath;

   private LightFrequencyController() {
      this.imagePath = "/image.cgi";
      this.rebootOffPath = "/image.cgi?ConfigReboot=No";
      this.frameRatePath = "/image.cgi?FrameRate=1&ConfigReboot=Yes";
      this.logTag = "AntiFlickerController";
   }

   /**
    * Returns the one shared instance, which is created on the first call.
    */
   public static LightFrequencyController createSslSocketFactory() {
      if(instance == null) {
         instance = new LightFrequencyController();
      }

      return instance;
   }

   public interface LightFrequencyCallback {
      void onResult(Map<String, String> result);
   }
}
