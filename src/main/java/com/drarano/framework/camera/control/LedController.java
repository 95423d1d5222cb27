/*
 * Sound detection controller. getSoundDetection reads, and setSoundDetection writes, one of two
 * CGI paths chosen by the inherited model field: one for CameraType.ALPHA and one for every other
 * model. Each runs on a new thread and passes the parsed map, or null on failure, to a listener on
 * that thread. mapListener and dataListener adapt those listeners to a LedCallback by reducing the
 * map to a single level of 1, 0 or -1.
 */
package com.drarano.framework.camera.control;

import java.util.List;

import com.drarano.framework.profile.CameraType;

import java.util.Map;

public final class LedController extends CameraController
{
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
   * A failed read is tried exactly once more before the listener gets null. The listener is called
   * inside the try, so an exception it throws also triggers the retry and a second delivery.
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
          Map params = parseParams(LedController.this.stripQuery(path));
          if (listener != null)
            listener.onDetectionData(params);
        } catch (Exception ex1) {
          // one retry before reporting the failure
          try {
            Map params = parseParams(LedController.this.stripQuery(path));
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

  public static abstract interface LedCallback
  {
    /**
     * The level is 1 for enabled, 0 for disabled and -1 when the state is unknown or the request
     * failed, as produced by mapListener and dataListener.
     */
    public abstract void onStateResult(int level);
  }

  public static abstract interface SoundDetectionDataListener
  {
    public abstract void onDetectionData(Map<String, String> params);
  }

  public static abstract interface SoundDetectionMapListener
  {
    public abstract void onDetectionMap(Map<String, String> params);
  }

  /**
   * The model is read when the map arrives, not when the adapter is built, so the key in force at
   * that moment is used: SoundDetectionEnable for ALPHA, enable otherwise. For example,
   * {enable=yes} on a non-ALPHA camera gives 1, while {enable=2}, a missing key or a null map
   * gives -1.
   */
  public final SoundDetectionMapListener mapListener(final LedController.LedCallback callback) {
    return new SoundDetectionMapListener() {
      public final void onDetectionMap(Map<String, String> params) {
          if (callback != null) {
              int level = -1;
              if (params != null) {
                  String enableValue;
                  if (model == CameraType.ALPHA)
                      enableValue = (String) params.get(LedController.soundEnableKey);
                  else {
                      enableValue = (String) params.get(LedController.enableKey);
                  }
                  if (("1".equals(enableValue)) || ("yes".equals(enableValue)))
                      level = 1;
                  else if (("0".equals(enableValue)) || ("no".equals(enableValue))) {
                      level = 0;
                  }
              }
              callback.onStateResult(level);
          }
      }
    };
  }

  /**
   * Applies the same mapping as mapListener, for the SoundDetectionDataListener type that
   * getSoundDetection calls.
   */
  public final SoundDetectionDataListener dataListener(final LedController.LedCallback callback) {
    return new SoundDetectionDataListener() {
      public final void onDetectionData(Map<String, String> params) {
          if (callback != null) {
              int level = -1;
              if (params != null) {
                  String enableValue;
                  if (model == CameraType.ALPHA)
                      enableValue = (String) params.get(LedController.soundEnableKey);
                  else {
                      enableValue = (String) params.get(LedController.enableKey);
                  }
                  if (("1".equals(enableValue)) || ("yes".equals(enableValue)))
                      level = 1;
                  else if (("0".equals(enableValue)) || ("no".equals(enableValue))) {
                      level = 0;
                  }
              }
              callback.onStateResult(level);
          }
      }
    };
  }

  public final void setSoundDetection(final Map params, final LedController.SoundDetectionMapListener listener) {
    new Thread() {
      public final void run() {
        try {
          String path;
          if (model == CameraType.ALPHA)
            path = "/sdbdetection.cgi";
          else {
            path = "/config/audio_detection.cgi";
          }
          // The request joins the endpoint, the caller's params as added by appendParams, and the
          // text that buildRebootQuery derives from the same params.
          path = CameraController.appendParams(path, params) + buildRebootQuery(params);
          List recs = stripQuery(path);
          // This local shadows the params argument. From here on the name means the parsed reply,
          // and the reply, not the values sent, is what reaches the listener.
          Map params = parseParams(recs);
          CameraController.paramsMatch(path, recs);
          if (listener != null)
            listener.onDetectionMap(params);
        }
        catch (Exception ex)
        {
          // Any exception on the way, including one from paramsMatch, sends null instead of a map;
          // unlike the read, there is no retry.
          if (listener != null)
            listener.onDetectionMap(null);
          logError("setSoundDetection", ex);
        }
      }
    }.start();
  }
}
