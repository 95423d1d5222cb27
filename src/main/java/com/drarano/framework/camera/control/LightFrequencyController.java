/*
 * Reads and writes the camera's image settings through /image.cgi, using one shared instance. Each
 * call runs on its own thread and hands the parsed reply map, or null on failure, to
 * LightFrequencyCallback. getAntiFlicker reads the bare path. setAntiFlicker appends the caller's
 * params to a path that already carries ConfigReboot=No. setFrameRate sends a fixed FrameRate=1
 * request with ConfigReboot=Yes.
 */
package com.drarano.framework.camera.control;

import java.util.List;

import java.util.Map;

public final class LightFrequencyController extends CameraController {
   public static String lightFrequencyName = "LightFrequency";
   private static LightFrequencyController instance = null;
   /**
    * Set once in the constructor. rebootOffPath and frameRatePath already include a query string
    * before any params are appended.
    */
   String imagePath;
   String rebootOffPath;
   String frameRatePath;

   private LightFrequencyController() {
      this.imagePath = "/image.cgi";
      this.rebootOffPath = "/image.cgi?ConfigReboot=No";
      this.frameRatePath = "/image.cgi?FrameRate=1&ConfigReboot=Yes";
      this.logTag = "AntiFlickerController";
   }

   public static LightFrequencyController getInstance() {
      if(instance == null) {
         instance = new LightFrequencyController();
      }

      return instance;
   }

   public interface LightFrequencyCallback {
      void onResult(Map<String, String> result);
   }

   /**
    * onResult runs on the worker thread.
    */
   public final void getAntiFlicker(final LightFrequencyController.LightFrequencyCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               List response = stripQuery(imagePath);
               Map result = LightFrequencyController.parseParams(response);
               if(callback != null) {
                  callback.onResult(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onResult((Map)null);
               }

               ex.printStackTrace();
               logError("getAntiFlicker", ex);
            }

         }
      }.start();
   }

   /**
    * The request always carries ConfigReboot=No ahead of the caller's params.
    */
   public final void setAntiFlicker(final Map params, final LightFrequencyController.LightFrequencyCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               String path = LightFrequencyController.appendParams(rebootOffPath, params);
               List response = stripQuery(path);
               Map result = LightFrequencyController.parseParams(response);
               if(callback != null) {
                  callback.onResult(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onResult((Map)null);
               }

               ex.printStackTrace();
               logError("setLED", ex);
            }

         }
      }.start();
   }

   /**
    * Passes null as the params map, so the only settings sent are those in frameRatePath's fixed
    * query.
    */
   public final void setFrameRate(final LightFrequencyController.LightFrequencyCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               String path = LightFrequencyController.appendParams(frameRatePath, (Map)null);
               List response = stripQuery(path);
               Map result = LightFrequencyController.parseParams(response);
               if(callback != null) {
                  callback.onResult(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onResult((Map)null);
               }

               ex.printStackTrace();
               logError("setLED", ex);
            }

         }
      }.start();
   }
}
