// Stand-in for the work of the native P2P library libsa, whose C stand-in (stubs/native/sa.c) forwards com.solsalix.sa.sa's native methods here: no STUN/P2P; a started connection reports the local RTSP port set in the setting "stubs.sa.rtspPort" (the stand-in camera), or CONNECTION_FAILED when none is set.
package stubs.sa;

import java.util.HashMap;
import java.util.Map;

import com.solsalix.sa.SA_EVENT;
import com.solsalix.sa.SA_RTSP_PORT;
import com.solsalix.sa.event_cb;

public final class SaLibrary {
	private static event_cb callback;
	private static Object userData;
	private static long nextId = 1;
	private static final Map<Long, String> connections = new HashMap<>();

	public static void sa_init(String devId) {
	}

	public static int sa_set_stund_info(String ip, int port) {
		return 0;
	}

	public static void sa_set_role(int role) {
	}

	public static int sa_set_event_cb(event_cb callback, Object userData) {
		SaLibrary.callback = callback;
		SaLibrary.userData = userData;
		return 0;
	}

	public static int sa_recv_command(String cmd, long length) {
		return 0;
	}

	public static synchronized long sa_create(String devId) {
		long id = nextId++;
		connections.put(id, devId);
		return id;
	}

	public static int sa_update_info(long saID, String ip, String extInfo) {
		return connections.containsKey(saID) ? 0 : -1;
	}

	public static int sa_start_conn(final long saID) {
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

	public static synchronized int sa_close_conn(long saID) {
		return connections.remove(saID) != null ? 0 : -1;
	}

	public static int sa_list_conn(long saID) {
		return connections.size();
	}

	public static void sa_shutdown() {
		connections.clear();
	}
}
