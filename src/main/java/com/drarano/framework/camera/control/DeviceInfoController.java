package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Shared singleton holding the CGI paths. The package-private ones are read by the thread classes
 * in this package.
 */
public final class DeviceInfoController extends CameraController {
	String setNameCgiPath;
	String systemCgiPath;
	private String infoCgiPath;
	String cameraInfoCgiPath;
	String notifyStreamCgiPath;
    private static DeviceInfoController instance = null;

    private DeviceInfoController() {
        tag = "DeviceInfoController";
        setNameCgiPath = "/SetName.cgi";
        systemCgiPath = "/system.cgi";
        infoCgiPath = "/common/info.cgi";
        cameraInfoCgiPath = "/config/camera_info.cgi";
        notifyStreamCgiPath = "/config/notify_stream.cgi";
    }

    public static DeviceInfoController getInstance() {
        if (instance == null) {
            instance = new DeviceInfoController();
        }
        return instance;
    }

    public interface DeviceNameCallback {
        void onName(String name);
    }

    public interface DeviceInfoCallback {
        void onInfo(Map<String, String> info);
    }
}
