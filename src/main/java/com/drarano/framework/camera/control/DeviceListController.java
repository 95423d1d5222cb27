/*
 * Singleton controller whose two calls each start a new background thread: getLED sends rebootPath
 * as it stands, and setLED sends rebootAltPath with the caller's map added by appendParams. Each
 * passes the path to the inherited stripQuery and hands the resulting list to parseParams to get a
 * map. The DeviceListCallback is called on that worker thread, not the caller's, and a null map
 * stands for any failure.
 */
package com.drarano.framework.camera.control;

import java.util.Map;

public final class DeviceListController extends CameraController
{
  public static String ledControlKey = "LEDControl";

  public static String modeKey = "mode";
  String rebootPath;
  String rebootAltPath;
  private String ledModePath;
  private static DeviceListController instance;

  private DeviceListController()
  {
    this.rebootPath = "/system.cgi?ConfigReboot=No";
    this.rebootAltPath = "/system.cgi?ConfigReboot=No";
    this.ledModePath = "/config/led_mode.cgi";
    this.logTag = "SystemToolsController";
  }

  /**
   * Created lazily on the first call; later calls return the same object.
   */
  public static DeviceListController getInstance() {
    if (instance == null) {
      instance = new DeviceListController();
    }

    return instance;
  }

  public static abstract interface DeviceListCallback
  {
    public abstract void onResult(Map<String, String> params);
  }

  public final void getLED(final DeviceListController.DeviceListCallback callback) {
    new Thread() {
      public final void run() {
        try {
          Map params = parseParams(stripQuery(rebootPath));
          if (callback != null)
            callback.onResult(params);
        } catch (Exception ex) {
          // On failure the callback still gets exactly one call, with null, before the error is
          // logged, so a caller waiting for a result is always answered.
          if (callback != null)
            callback.onResult(null);
          ex.printStackTrace();
          logError("getLED", ex);
        }
      }
    }.start();
  }

  public final void setLED(final Map params, final DeviceListController.DeviceListCallback callback) {
    new Thread() {
      public final void run() {
        try {
          String path = CameraController.appendParams(rebootAltPath, params);
          Map ret = parseParams(stripQuery(path));
          if (callback != null)
            callback.onResult(ret);
        } catch (Exception ex) {
          if (callback != null)
            callback.onResult(null);
          ex.printStackTrace();
          logError("setLED", ex);
        }
      }
    }.start();
  }
}
