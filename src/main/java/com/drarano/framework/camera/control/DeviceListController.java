package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Singleton for LED and system settings. Callbacks get the parsed reply, or null on failure.
 */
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
    // Both paths hold the same query. Reads use rebootPath; updates append params to
    // rebootAltPath.
    this.rebootPath = "/system.cgi?ConfigReboot=No";
    this.rebootAltPath = "/system.cgi?ConfigReboot=No";
    this.ledModePath = "/config/led_mode.cgi";
    this.logTag = "SystemToolsController";
  }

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
}
