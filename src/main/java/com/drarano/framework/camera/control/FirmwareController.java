/*
 * Reads and writes the camera's thermal detection settings at /config/thermal_detection.cgi. Each
 * request runs on a new background thread and hands FirmwareCallback the parsed key/value map, or
 * null on an exception. getThermalDetectionState builds on getThermalDetection and reduces that
 * map to a single state code.
 */
package com.drarano.framework.camera.control;

import java.util.List;
import java.util.Map;

public final class FirmwareController extends CameraController {
	
	private FirmwareController() {
		logTag = "TempDetectionController";
	}
	
	private static FirmwareController instance = null;
	
	public static FirmwareController getInstance() {
		if (instance == null) {
			instance = new FirmwareController();
		}
		return instance;
	}
	
	public static interface FirmwareCallback {
		public void onResult(Map<String,String> notify);
	}
	
	/**
	 * A null callback is skipped, but the request is still sent.
	 */
	public final void getThermalDetection(final FirmwareCallback callback) {
		new Thread() {
			public final void run() {
				try {
					String path = "";
					List<String> list = null;
					Map<String, String> map = null;
					// get camera path
					path = "/config/thermal_detection.cgi";
					// do get request, return list
					list = stripQuery(path);
					// parse list, return map
					map = parseParams(list);
					
					if (callback != null) {
						callback.onResult(map);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onResult(null);
					}
					e.printStackTrace();
					logError("getThermalDetection", e);
				}
			}
		}.start();
	}
	
	public static interface ThermalStateCallback {
		public void onState(int state);
	}
    
    /**
     * Reads "enable" from the settings map: "1" or "yes" give 1, "0" or "no" give 0, and anything
     * else gives -1, including a null map and a missing or blank value. "yes" and "no" ignore
     * case. A value like " 1" gives -1, because only the blank check trims. The callback runs on
     * getThermalDetection's worker thread.
     */
    public final void getThermalDetectionState (final ThermalStateCallback callback) {
		this.getThermalDetection(new FirmwareCallback() {
			public final void onResult(Map<String, String> map) {
				int state = 0;
				String enableState;
				if (map != null) {
					enableState = map.get("enable");
					if (enableState != null && !enableState.trim().equals("")) {
						if (enableState.equals("1") || enableState.equalsIgnoreCase("yes")) {
							state = 1;
						} else if (enableState.equals("0") || enableState.equalsIgnoreCase("no")) {
							state = 0;
						} else {
							state = -1;
						}
					} else {
						state = -1;
					}
				} else {
					state = -1;
				}
				if (callback != null) {
					callback.onState(state);
				}
			}
		});

    }
	
	public final void setThermalDetection(final Map params, final FirmwareCallback callback) {
		new Thread() {
			public final void run() {
				Map<String, String> map = null;
				String path = "", query = "";
				try {
					// get query string
					path = appendParams("/config/thermal_detection.cgi", params);
					// The query from buildRebootQuery is appended after the URL built from params,
					// so the request carries both.
					query = buildRebootQuery(params);
					// get camera path
					path = path + query;
					// do get request, return list
					List<String> list = stripQuery(path);
					// parse list, return map
					map = parseParams(list);
					if (callback != null) {
						callback.onResult(map);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onResult(null);
					}
					e.printStackTrace();
					logError("setThermalDetection", e);
				}
			}
		}.start();
	}
}
