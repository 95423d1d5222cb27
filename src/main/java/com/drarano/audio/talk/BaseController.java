/*
 * Holds the shared target host, port and MediaInfo configuration for talk controllers; setConfig
 * stores the reference as given.
 */
package com.drarano.audio.talk;

import com.drarano.audio.metadata.MediaInfo;

public abstract class BaseController {
    public final String name = "BaseController";
    public String host;
    public int port;

    protected MediaInfo config;
    
    public void setConfig( MediaInfo value )
    {
    	config = value;
    }
}
