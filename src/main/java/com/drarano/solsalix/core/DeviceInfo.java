/*
 * Extends DeviceSpec with a retry count, an error code and its own CameraSettings instance.
 */
package com.drarano.solsalix.core;

import com.drarano.framework.profile.DeviceSpec;

public final class DeviceInfo extends DeviceSpec {
    public int retryCount = 0;
    public int errorCode = 0;
    public DeviceSpec.CameraSettings state = new DeviceSpec.CameraSettings();
}
