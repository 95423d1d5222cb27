/*
 * Sends a white light request to the camera and reports the light's resulting state as an integer
 * code. The request runs on a new background thread and the key=value reply is gathered into a
 * map. Its action and mode values decide the code passed to WhiteLightCallback on that thread.
 */
package com.drarano.framework.camera.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WhiteLightController extends CameraController {
	
	private WhiteLightController () {
		logTag = "WhiteLightController";
	}
	
	private static WhiteLightController instance = null;
	
	public static WhiteLightController getInstance () {
		if (instance == null) {
			instance = new WhiteLightController();
		}
		return instance;
	}
	
	/**
	 * White Light Response Callback
	 * 
	 *
	 */
	public static interface WhiteLightCallback {
		/**
		 * <li> 1 -> On</li>
		 * <li> 2 -> Off</li>
		 * <li> 3 -> Auto</li>
		 * <li> -1 -> ERROR or unrecognized state</li>
		 * @param state
		 */
		public void onWhiteLight(int state);
	}
	
    /**
     * wl is the request path handed to stripQuery. An exception reports -1.
     */
    public final void performWhiteLightAction(final String wl,final WhiteLightCallback callback){
        new Thread(){
            public void run(){
                try {
					List<String> list = stripQuery(wl);
					// no callback when the response is empty
					if(list!=null && list.size()>0){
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
                            // Checked in order: action "on" with a mode other than "none" or
                            // "auto" gives 1, and action "on" with mode "auto" gives 3. Otherwise
                            // an action other than "off" with a mode other than "none" gives -1,
                            // and everything else gives 2. So action=on with mode=none gives 2. A
                            // reply with neither key gives -1, because both missing values pass
                            // the third test.
                            if("on".equals(info.get("action")) && !"none".equals(info.get("mode")) && 
									!"auto".equals(info.get("mode"))){
                                returnVal = 1;
                            }else if("on".equals(info.get("action")) && "auto".equals(info.get("mode"))){
                                returnVal = 3;
                            }else if(!"off".equals(info.get("action")) && !"none".equals(info.get("mode"))){
                                returnVal = -1;
                            }else{
                                returnVal = 2;
                            }
                        }
                        callback.onWhiteLight(returnVal);
                    }
                } catch (Exception e) {
                    callback.onWhiteLight(-1);
                    e.printStackTrace();
                    logError("performWhiteLightActionInternal", e);
                }
            }
        }.start();
    }

}
