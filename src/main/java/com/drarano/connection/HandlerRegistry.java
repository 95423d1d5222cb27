/*
 * Keeps one process-wide map from string keys to CameraManager objects behind a lazily created
 * singleton; registering a key again replaces its handler, find returns null for an unknown key,
 * and unregister drops the entry.
 */
package com.drarano.connection;

import com.drarano.framework.camera.control.CameraManager;

import java.util.HashMap;
import java.util.Map;

//本类用于注册/取消cameramanager
//全局只有一个
public final class HandlerRegistry {

    private static HandlerRegistry instance = null;

    private Map<String, CameraManager> handlers = new HashMap<String, CameraManager>();

    private HandlerRegistry() {

    }

    public static HandlerRegistry getInstance() {
        if (null == instance)
            instance = new HandlerRegistry();

        return instance;
    }

    //注册设备
    public final void register(String key, CameraManager handler) {
        handlers.put(key, handler);
    }

    //查找
    public final CameraManager find(String key) {
        return handlers.get(key);
    }

    //取消
    public final void unregister(String key) {
        handlers.remove(key);
    }
}
