// Stand-in for the native P2P library libsa (com.solsalix.sa.sa): no STUN/P2P; a started connection reports the local RTSP port set in the setting "stubs.sa.rtspPort" (the stand-in camera), or CONNECTION_FAILED when none is set.
package com.solsalix.sa;

import java.util.HashMap;
import java.util.Map;

public class sa {
	private event_cb callback;
	private Object userData;
	private long nextId = 1;
	private final Map<Long, String> connections = new HashMap<>();

	public void sa_init(String devId) {
	}

	public int sa_set_stund_info(String ip, int port) {
		return 0;
	}

	public void sa_set_role(int role) {
	}

	public int sa_set_event_cb(event_cb callback, Object userData) {
		this.callback = callback;
		this.userData = userData;
		return 0;
	}

	public int sa_recv_command(String cmd, long length) {
		return 0;
	}

	public synchronized long sa_create(String devId) {
		long id = nextId++;
		connections.put(id, devId);
		return id;
	}

	public int sa_update_info(long saID, String ip, String extInfo) {
		return connections.containsKey(saID) ? 0 : -1;
	}

	public int sa_start_conn(final long saID) {
		if (!connections.containsKey(saID))
			return -1;
		new Thread(new Runnable() {
			public void run() {
				String port = System.getProperty("stubs.sa.rtspPort");
				if (callback == null)
					return;
				if (port == null) {
					callback.event_cb_function(saID, SA_EVENT.SA_EVENT_CONNECTION_FAILED.getValue(), null, userData);
				} else {
					SA_RTSP_PORT info = new SA_RTSP_PORT();
					info.port = Integer.parseInt(port);
					callback.event_cb_function(saID, SA_EVENT.SA_EVENT_LOCAL_RTSP_READY.getValue(), info, userData);
				}
			}
		}).start();
		return 0;
	}

	public synchronized int sa_close_conn(long saID) {
		return connections.remove(saID) != null ? 0 : -1;
	}

	public int sa_list_conn(long saID) {
		return connections.size();
	}

	public void sa_shutdown() {
		connections.clear();
	}
}
