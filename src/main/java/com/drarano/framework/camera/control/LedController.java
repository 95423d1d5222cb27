package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

/**
 * Singleton for sound-detection settings. The ALPHA model uses a different endpoint and a
 * different switch key from the other models.
 */
public final class LedController extends CameraController
{
  /**
   * ALPHA replies carry the switch under soundEnableKey; other models use this key.
   */
  public static String enableKey = "enable";

  public static String sensitivityKey = "sensitivity";

  public static String soundEnableKey = "SoundDetectionEnable";

  public static String soundDbKey = "SoundDetectionDB";
  private static LedController instance;

  private LedController()
  {
    this.logTag = "SoundDetectionController";
  }

  public static LedController getInstance() {
    if (instance == null) {
      instance = new LedController();
    }

    return instance;
  }

  /**
   * Fetches detection settings on a new thread. The listener gets the parsed map, or null once the
   * retry also fails; only the second exception is logged.
   */
  public final void getSoundDetection(final SoundDetectionDataListener listener) {
    new Thread() {
      public final void run() {
        String path;
        if (LedController.this.model == CameraType.ALPHA)
          path = "/sdbdetection.cgi";
        else {
          path = "/config/audio_detection.cgi";
        }
        try
        {
          Map params = CameraController.parseParams(LedController.this.stripQuery(path));
          if (listener != null)
            listener.onDetectionData(params);
        } catch (Exception ex1) {
          // one retry before reporting the failure
          try {
            Map params = CameraController.parseParams(LedController.this.stripQuery(path));
            if (listener != null)
              listener.onDetectionData(params);
          }
          catch (Exception ex)
          {
            if (listener != null)
              listener.onDetectionData(null);
            LedController.this.logError("getSoundDetection", ex);
          }
        }
      }
    }
    .start();
  }

  /**
   * level is 1 for on, 0 for off and -1 when the state is unknown or unreadable.
   */
  public static abstract interface LedCallback
  {
    public abstract void onDetectionLevel(int level);
  }

  public static abstract interface SoundDetectionDataListener
  {
    public abstract void onDetectionData(Map<String, String> params);
  }

  public static abstract interface SoundDetectionMapListener
  {
    public abstract void onDetectionMap(Map<String, String> params);
  }
}
