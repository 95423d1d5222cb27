/*
 * Client description: app version, device id, a platform name defaulting to android, and a
 * platform code.
 */
package com.drarano.framework.scene.model;

public final class ClientInfo {
    public String appVersion = "";
    public String deviceId = "";
    public String platform = "android";
    public int platformCode = 0;
}
