/*
 * Keeps one process-wide map from string keys to PlayerController objects behind a lazily created
 * singleton; registering a key again replaces its controller, find returns null for an unknown
 * key, and unregistering an absent key does nothing.
 */
package com.drarano.connection;

import java.util.HashMap;
import java.util.Map;

//本类用于注册/取消PlayerController

//几乎同 HandlerRegistry
public final class PlayerControllerRegistry
{
   
    private static PlayerControllerRegistry instance = null;

    private  Map<String, PlayerController> controllers = new HashMap<String, PlayerController>();

    private PlayerControllerRegistry()
    {
        
    }

    //全局只有一个
    public static PlayerControllerRegistry getInstance()
    {
        if(null == instance)
            instance = new PlayerControllerRegistry();

        return instance;
    }

    //注册
    public final void register(String key, PlayerController controller)
    {
        controllers.put(key, controller);
    }

    //查找
    public final PlayerController find(String key)
    {
        return controllers.get(key);
    }

    //取消
    public final void unregister(String key)
    {
       
        controllers.remove(key);
    }
}
