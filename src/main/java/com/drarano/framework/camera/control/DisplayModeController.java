/*
 * Queries the camera's display mode over HTTP and turns the reply into integer codes for
 * callbacks. Each request runs on its own background thread and parses the key=value reply lines
 * into a map. A line without "=" maps to an empty value, and a repeated key keeps its last value.
 * The callback then runs on that worker thread.
 */
package com.drarano.framework.camera.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DisplayModeController extends CameraController {
	private static DisplayModeController instance = null;
	
	private DisplayModeController() {
		logTag = "ViewModeController";
	}
	
	public static DisplayModeController getInstance() {
		if (instance == null) {
			instance = new DisplayModeController();
		}
		
		return instance;
	}
	
	public static interface DisplayModeCallback {
		/**
		 * <li> case 1:// 1O</li>
		 * <li> case 2:// 1R</li>
		 * <li> case 3:// 2P</li>
		 * <li> case 4:// 1O3R</li>
		 * <li> case 5:// 4R</li>
		 * <li> case 6:// 1P2R</li>
		 * <li> case -1:// unknown mode or error</li>
		 * @param dataChannelMode
		 */
		public void onViewMode(int dataChannelMode);
	}
	
	public static interface DisplayStatusCallback {
		/**
		 * 
		 * @param mountType : <li> 1 -> mode contains 1P2R</li>
		 * <li> 2 -> any other mode, or error</li>
		 */
		public void onMountType(int mountType);
	}
	/**
	 * Fetches /config/displaymode_info.cgi and reports 1 when the mode value contains "1P2R"
	 * anywhere, otherwise 2. An empty reply gives 2. A reply with no mode key throws on the null
	 * value, and the catch also reports 2.
	 */
	public final void getCurrentMountType(final DisplayStatusCallback callback) {
		new Thread() {
			public final void run() {
				try {
					List<String> list = stripQuery("/config/displaymode_info.cgi");
					int value = 0;
					if(list!=null && list.size()!=0){
						Map<String,String> info = new HashMap<String,String>();
						for(int i=0;i<list.size();i++){
							String[] keyVal = list.get(i).split("=");
							String key = keyVal[0];
							String val = "";
							if(keyVal.length>=2){
								val = keyVal[1];
							}
							info.put(key, val);
						}
						if(info.get("mode").contains("1P2R")){
							value = 1; // 1P2R
						}else{
							value = 2;
						}
					}else{
						value = 2;
					}
					callback.onMountType(value);
				} catch (Exception e) {
					callback.onMountType(2);
					e.printStackTrace();
					logError("getCurrentMountType", e);
				}
			}
		}.start();
	}
	
	/**
	 * Requests the path vm and maps the reply's mode value, matched exactly and case-sensitively,
	 * to the codes listed on DisplayModeCallback. A missing or unlisted mode, an empty reply or an
	 * exception all give -1. The method is package-private, so only this package can call it.
	 */
	final void performViewModeAction(final String vm, final DisplayModeCallback callback) {
		new Thread() {
			public final void run() {
				try {
					List<String> list = stripQuery(vm);
					int returnVal = -1;
					if(list==null || list.size()==0){
						returnVal = -1;
					}else{
						Map<String,String> info = new HashMap<String,String>();
						for(int i=0;i<list.size();i++){
							String[] keyVal = list.get(i).split("=");
							String key = keyVal[0];
							String val = "";
							if(keyVal.length>=2){
								val = keyVal[1];
							}
							info.put(key, val);
						}
						String mode = info.get("mode");
						if("1O".equals(mode)){
							returnVal = 1;
						}else if("1R".equals(mode)){
							returnVal = 2;
						}else if("2P".equals(mode)){
							returnVal = 3;
						}else if("1O3R".equals(mode)){
							returnVal = 4;
						}else if("4R".equals(mode)){
							returnVal = 5;
						}else if("1P2R".equals(mode)){
							returnVal = 6;
						}else{
							returnVal = -1;
						}
					}
					callback.onViewMode(returnVal);
				} catch (Exception e) {
					callback.onViewMode(-1);
					e.printStackTrace();
					logError("performViewModeActionInternal", e);
				}
			}
		}.start();
	}

}
