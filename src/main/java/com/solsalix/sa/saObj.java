/*
 * Wraps the native sa calls and adds a timeout per connection. sa_set_event_cb registers this
 * object with the native side and keeps the caller's callback, so each event passes through
 * event_cb_function before it is forwarded. sa_start_conn starts a timer for the id; a local RTSP
 * ready event, sa_close_conn or the timer firing removes it, and a firing timer also reports a
 * ready-timeout event. sa_shutdown cancels every pending timer before the native shutdown.
 */
package com.solsalix.sa;

import java.util.Vector;

public class saObj implements event_cb, notifyCheckRtspReady{
	
	public static int SA_CONNECTION_TIMEOUT = 30;

	sa m_sa = new sa();
	/**
	 * Holds one checkRtspReady per started connection; both the caller's thread and the timer
	 * thread remove entries.
	 */
	private Vector<Object> m_checkRtspReady = new Vector<Object>();
	private event_cb m_eventCB = null;
	private int m_timeout = SA_CONNECTION_TIMEOUT;
	
	public void sa_init(String devId){
		m_sa.sa_init(devId);
	}

	public int sa_set_stund_info(String ip, int port){
		return m_sa.sa_set_stund_info(ip, port);
	}

	public void sa_set_role(int role){
		m_sa.sa_set_role(role);
	}

	public int sa_set_event_cb(event_cb callback, Object userData){
		m_eventCB = callback;
		return m_sa.sa_set_event_cb(this, userData);
	}

	/**
	 * The second argument goes to the native length parameter.
	 */
	public int sa_recv_command(String cmd, long saID){
		return m_sa.sa_recv_command(cmd, saID);
	}

	public long sa_create(String devId){
		return m_sa.sa_create(devId);
	}

	public int sa_update_info(long saID, String ip, String extInfo){
		return m_sa.sa_update_info(saID, ip, extInfo);
	}

	public int sa_start_conn(long saID){
		// Uses the timeout in effect now; later setConnectionTimeout calls do not change running
		// timers.
		checkRtspReady cr = new checkRtspReady(saID, this, m_timeout);
		m_checkRtspReady.add(cr);
		return m_sa.sa_start_conn(saID);
	}

	public int sa_close_conn(long saID){
		
		releaseCheck(saID);
		
		return m_sa.sa_close_conn(saID);
	}
	
	public int sa_list_conn(long saID){
		return m_sa.sa_list_conn(saID);
	}
	
	public void sa_shutdown(){
		if(m_checkRtspReady.size() > 0){
			for(int i=0; i<m_checkRtspReady.size(); i++){
				checkRtspReady cr = (checkRtspReady)m_checkRtspReady.elementAt(i);
				if(cr != null){
					cr.cancel();
				}
			}
			m_checkRtspReady.clear();
		}
		
		m_sa.sa_shutdown();
	}
	
	/**
	 * Non-positive values are ignored, keeping the previous timeout.
	 */
	public void setConnectionTimeout(int timeout){
		if(timeout > 0){
			m_timeout = timeout;
		}
	}
	
	@Override
	public void connectionTimeout(long saID) {
		releaseCheck(saID);
		if(m_eventCB != null){
			m_eventCB.event_cb_function(saID, SA_EVENT.SA_EVENT_RTSP_READY_TIMEOUT.getValue(), null, null);
		}
	}
	
	private void releaseCheck(long saID){

		// Removes only the first match, so an id started twice keeps its second timer.
		for(int i=0; i<m_checkRtspReady.size(); i++){
			checkRtspReady cr = (checkRtspReady)m_checkRtspReady.elementAt(i);
			if(cr != null){
				if(cr.getSaID() == saID){
					cr.cancel();
					m_checkRtspReady.remove(i);
					break;
				}
			}
		}
	}

	@Override
	public void event_cb_function(long sa_id, int event, Object user,
			Object data) {
				
		if(event == SA_EVENT.SA_EVENT_LOCAL_RTSP_READY.getValue()){
			releaseCheck(sa_id);
		}
		
		if(m_eventCB != null){
			m_eventCB.event_cb_function(sa_id, event, user, data);
		}
		
	}
}
