/*
 * Sets camera information and reads the notification stream through CGI requests, each on a new
 * thread, with maps of values handed to DeviceInfoCallback. The CGI paths are fixed in the
 * constructor, and the request path is chosen by model, which callers set on the shared instance
 * before calling. nameCallback adapts a DeviceInfoCallback result into a single name for
 * DeviceNameCallback.
 */
package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;
import java.util.List;

import java.util.Map;

public final class DeviceInfoController extends CameraController {
	String setNameCgiPath;
	String systemCgiPath;
	private String infoCgiPath;
	String cameraInfoCgiPath;
	String notifyStreamCgiPath;
    private static DeviceInfoController instance = null;

    private DeviceInfoController() {
        logTag = "DeviceInfoController";
        // Fixed paths; setCameraInfo picks one of the first three by model.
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

    public final void setCameraInfo(final Map params, final DeviceInfoController.DeviceInfoCallback callback) {
        new Thread() {
            @Override
            public final void run() {
                try {
                    // Example: ALPHA uses /system.cgi, DCS940L /SetName.cgi, and any other type
                    // /config/camera_info.cgi.
                    String operation = model == CameraType.ALPHA ? systemCgiPath :
                            model == CameraType.DCS940L ? setNameCgiPath : cameraInfoCgiPath;
                    // params are appended first and the reboot part from buildRebootQuery after
                    // them, both from the same map.
                    operation = appendParams(operation, params);
                    operation += (buildRebootQuery(params));
                    List list = stripQuery(operation);
                    Map result = parseParams(list);
                    if (callback != null) {
                        callback.onInfo(result);
                    }
                } catch (Exception e) {
                    // On any exception the callback receives null instead of a map.
                    if (callback != null) {
                        callback.onInfo(null);
                    }
                    e.printStackTrace();
                    logError("setCameraInfo", e);
                }
            }
        }.start();
    }

    public final DeviceInfoCallback nameCallback(final DeviceInfoController.DeviceNameCallback callback, final String name) {
        return new DeviceInfoCallback() {
            @Override
            public final void onInfo(Map<String, String> info) {
                if (callback != null) {
                    // DCS940L returns the name passed in and does not read info.
                    if (model == CameraType.DCS940L) {
                        callback.onName(name);
                    } else {
                        if (info != null && info.size() > 0) {
                            // The local name here comes from info, under CameraName on ALPHA and
                            // name otherwise; a null or empty info gives onName(null).
                            String name = model == CameraType.ALPHA ? (String) info.get("CameraName") : (String) info.get("name");
                            callback.onName(name);
                        } else {
                            callback.onName(null);
                        }
                    }
                }
            }
        };
    }

    public final void getNotificationStream(final DeviceInfoController.DeviceInfoCallback callback) {
        new Thread() {
            @Override
            public final void run() {
                try {
                    String operation = notifyStreamCgiPath;
                    // Sets config.timeout to 180 directly, without atLeastMinimum, and the value
                    // stays on the shared config.
                    config.timeout = 180;
                    List list = stripQuery(operation);
                    Map info = parseParams(list);
                    if (callback != null) {
                        callback.onInfo(info);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onInfo(null);
                    }
                    e.printStackTrace();
                    logError("getNotificationStream", e);
                }
            }
        }.start();
    }
}
