/*
 * Runs the manager's rtsp library init() on its own thread, so RtspManager's constructor does not
 * wait for it.
 */
package com.solsalix.player;

public final class RtspInitThread extends Thread {
    final RtspManager rtspManager;
    
    public RtspInitThread(RtspManager rtspManager) {
    	super();
		this.rtspManager = rtspManager;
	}
    
	@Override
	public final void run() {
		this.rtspManager.rtspLib.init();
	}
}
