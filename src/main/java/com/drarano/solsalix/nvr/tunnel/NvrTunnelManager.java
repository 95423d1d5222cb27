package com.drarano.solsalix.nvr.tunnel;

import com.drarano.framework.log.Logger;
import com.drarano.framework.nusp.SessionListener;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.config.ServerConfig;

/**
 * Holds one shared instance; getInstance creates it on the first call, without locking.
 */
public final class NvrTunnelManager {
	static NvrTunnelManager instance; //单例

	public static NvrTunnelManager getInstance() {
		if (instance == null)
			instance = new NvrTunnelManager();

		return instance;
	}

	public ServerConfig settings;
	public SessionListener 		callback;
	public TunnelEventListener 	eventListener;
	public TunnelManager tunnel;
	
	public final class TunnelEventListener implements TunnelListener {	
		@Override
		public final void onTunnelEvent(int event, Object data) {
			String className = "NvrTunnelMgr";
			String funcName = "TunnelEvent.onEventRcv";
			Logger.info(className, funcName, String.format("%d -- ", event));
			
			// Only events whose code equals the configured session id are forwarded; data that is
			// not a TunnelResult is ignored.
			if (event == settings.sessionId) {
				TunnelManager.TunnelResult result = null;
				
				try {
					result = (TunnelManager.TunnelResult) data;
				} catch (Exception e) {
					result = null;
				}
				
				if (result != null) {
					// Success reaches the session callback as event 1000; any other error code
					// reaches it as 1001.
					if (result.errorCode == TunnelWorker.TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR) {
						callback.onEvent(1000, null);
					} else {
						callback.onEvent(1001, null);
					}
				}
			}
		}
	}
	
	/**
	 * Relay state for the configured session id.
	 */
	public final TunnelManager.RelayInfo getTunnelState() {
		return tunnel.getRelay(settings.sessionId);
	}
}
