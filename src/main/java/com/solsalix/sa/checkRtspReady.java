/*
 * One-shot timeout for a single connection id: the constructor schedules a task that reports the
 * id to the notifier after timeout seconds unless cancel runs first.
 */
package com.solsalix.sa;

import java.util.Timer;
import java.util.TimerTask;

public class checkRtspReady {
	private long m_sa_id = 0;
	private Timer m_checkTimer = null;
	private TimerTask m_checkTask = null;
	private notifyCheckRtspReady m_notify = null;
	
	public checkRtspReady(long saID, notifyCheckRtspReady notify, int timeout) {
		m_sa_id = saID;
		m_notify = notify;
		m_checkTask = new TimerTask() {

			@Override
			public void run() {
				if(m_notify != null){
					
					m_notify.connectionTimeout(m_sa_id);
				}
			}}; 
			
			m_checkTimer = new Timer();
			// timeout is in seconds and schedule takes milliseconds, so 30 becomes 30000.
			m_checkTimer.schedule(m_checkTask, timeout * 1000);
	}
	
	public long getSaID(){
		return m_sa_id;
	}
	
	/**
	 * Both fields are nulled, so a repeated call does nothing.
	 */
	public void cancel(){
		
		if(m_checkTask != null){
			m_checkTask.cancel();
			m_checkTask = null;
		}
		
		if(m_checkTimer != null){
			m_checkTimer.cancel();
			m_checkTimer.purge();
			m_checkTimer = null;
		}
	}
	
}
