/*
 * Drives a chain of NUSP requests through one shared NvrSession. describe and teardown each send a
 * single request, while RtspEventHandler reacts to the numbered events the session reports, either
 * sending the next request or passing a result code to the outer listener. Event 1 leads to
 * QUERYIODEV, event 3 starts a walk over the cameras, event 5 advances it, event 6 leads to SETUP
 * and event 8 leads to PLAY. The walk state is held in streams, streamIndex and selectedStreams,
 * and every request runs on a worker thread of session.liveSession.
 */
package com.drarano.solsalix.stream;

import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.nusp.NuspRequest;
import com.drarano.framework.nusp.NuspUtil;
import com.drarano.framework.nusp.NvrSession;
import com.drarano.framework.nusp.SessionListener;
import com.drarano.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class RtspSessionController {

	private static RtspSessionController instance;
	public RtspEventHandler handler = new RtspEventHandler();
	public NvrSession session = new NvrSession();
	public List<ChannelConfig> selectedStreams = new ArrayList<>();
	public SessionListener listener;
	/**
	 * Set from session.cameras on event 1; the camera walk indexes it with streamIndex.
	 */
	List<ChannelConfig> streams;
	/**
	 * Index of the camera being started; event 5 advances it and resets it to 0 after the last
	 * camera.
	 */
	int streamIndex = 0;
	public String sessionKey = "";
	public ChannelConfig currentStream;
	public String mediaUrl = "";
	/**
	 * Only QUERYIODEV uses this counter, post-incremented, so the first query sends CSeq 0 and the
	 * next sends 1. The other requests send fixed CSeq values.
	 */
	int cseq = 0;

	/**
	 * Creates the single instance on the first call and wires it so the session reports to the
	 * handler and the handler can reach this controller. Later calls return the same object.
	 */
	public static RtspSessionController getInstance() {
		if (instance == null) {
			instance = new RtspSessionController();
			// the session's answers go to the handler, which drives this controller
			instance.handler.owner = instance;
			instance.session.listener = instance.handler;
		}
		return instance;
	}

	public final void describe() {
		NvrSession nvrSession = this.session;
		// teardown later checks the stored camera, and connection.config below gives SETUP and
		// PLAY their channel id. currentStream must be non-null, or building the URL throws
		// NullPointerException.
		ChannelConfig camera = nvrSession.currentCamera = this.currentStream;
		NuspUtil connection = nvrSession.liveSession;
		Logger.info(connection.tag, "describe", "stream --> DESCRIBE");
		NuspRequest request = new NuspRequest();
		request.protocolVersion = "NUSP/2.0";
		request.method = "DESCRIBE";
		request.setHeader("CSeq", "0");
		request.setHeader("Accept", "application/h264");
		connection.config = camera;
		String url = ("nusp://" + connection.host + ":" + connection.port + "/") + "live#" + connection.config.channelId + "_Low";
		connection.firstThread = connection.new ConnectThread(5, url, connection.port,
				request, connection.listener);
		connection.firstThread.start();
	}

	public final void teardown() {
		NvrSession nvrSession = this.session;
		// TEARDOWN is sent only when a camera was described and the session holds a non-empty
		// session id.
		if (nvrSession.currentCamera != null && nvrSession.sessionId != null
				&& !nvrSession.sessionId.isEmpty()) {
			NuspUtil connection = nvrSession.liveSession;
			ChannelConfig camera = nvrSession.currentCamera;
			String sessionId = nvrSession.sessionId;
			Logger.info(connection.tag, "teardown", "teardown");
			String url = ("nusp://" + connection.host + ":" + connection.port + "/") + "live#" + camera.channelId + "_Low";
			NuspRequest request = new NuspRequest();
			request.method = "TEARDOWN";
			request.setHeader("CSeq", "0");
			request.setHeader("Session", sessionId);
			connection.config = camera;
			connection.firstThread = connection.new ConnectThread(8, url,
					connection.port, request, connection.listener);
			connection.firstThread.start();
		}
		// Runs whether or not TEARDOWN was sent, and closes the request of the SETUP worker that
		// event 6 started.
		NuspUtil connection = nvrSession.liveSession;
		if (connection.secondThread != null) {
			NuspUtil.ConnectThread streamWorker = connection.secondThread;
			if (streamWorker.request != null) {
				streamWorker.request.close();
			}
		}
	}

	/**
	 * Unknown event numbers are ignored. owner must be set, which getInstance does, before any
	 * event arrives.
	 */
	public final class RtspEventHandler implements SessionListener {

		RtspSessionController owner;

		@Override
		public final void onEvent(int message, Object data) {
			if (message == 1) {
				// Without a non-empty user session number, this reports event 4 to the session's
				// listener. After getInstance that listener is this handler, so the outer listener
				// receives 2.
				owner.streams = owner.session.cameras;
				NvrSession nvrSession = owner.session;
				if (nvrSession.userSessionNo != null
						&& !nvrSession.userSessionNo.isEmpty()) {
					String userSessionNo = nvrSession.userSessionNo;
					if (userSessionNo != null && !userSessionNo.isEmpty()) {
						nvrSession.userSessionNo = userSessionNo;
						NuspUtil connection = nvrSession.liveSession;
						Logger.info(connection.tag, "queryIODevice",
								"control --> QUERYIODEV");
						NuspRequest request = new NuspRequest();
						request.method = "QUERYIODEV";
						request.setHeader("CSeq",
								Integer.toString(owner.cseq++));
						request.setHeader("User-Session-No", userSessionNo);
						connection.firstThread = connection.new ConnectThread(2,
								("nusp://" + connection.host + ":" + connection.port + "/"), connection.port,
								request, connection.listener);
						connection.firstThread.start();
					} else {
						nvrSession.listener.onEvent(4, null);
					}
				} else {
					nvrSession.listener.onEvent(4, null);
				}
			} else if (message == 2) {
				// Event 2 is passed outward as 500, events 4, 7 and 9 as 2, and event 10 as 100.
				owner.listener.onEvent(500, null);
			} else if (message == 3) {
				// Clears earlier selections and starts the camera at streamIndex, which is 0 at
				// first and after each finished walk. With no cameras it reports 2.
				if (owner.streams.size() > 0) {
					owner.selectedStreams.clear();
					owner.session.startLiveStream(owner.streams
							.get(owner.streamIndex));
				} else {
					owner.listener.onEvent(2, null);
				}
			} else if (message == 4) {
				owner.listener.onEvent(2, null);
			} else if (message == 5) {
				// Advances even when data is not a ChannelConfig.
				owner.streamIndex++;
				if (ChannelConfig.class.isInstance(data)) {
					ChannelConfig config = (ChannelConfig) data;
					// Each camera with a matching channel id takes the reported enabled flag, and
					// each enabled match adds the reported config, not the list entry, to
					// selectedStreams.
					for (ChannelConfig c : owner.streams) {
						if (config.channelId == c.channelId) {
							c.enabled = config.enabled;
							if (config.enabled)
								owner.selectedStreams.add(config);
						}
					}
				}

				// With three cameras: event 3 starts index 0, the first event 5 moves to 1 and
				// starts it, and the third moves to 3, which resets the index to 0 and reports 1.
				if (owner.streamIndex >= owner.streams.size()) {
					owner.streamIndex = 0;
					owner.listener.onEvent(1, null);
				} else {
					owner.session.startLiveStream(owner.streams
							.get(owner.streamIndex));
				}
			} else if (message == 6) {
				if (NvrSession.NusFileHeader.class.isInstance(data)) {

					NvrSession.NusFileHeader fileHeader = (NvrSession.NusFileHeader) data;
					// codec tag of the stream header
					switch (fileHeader.getTag()) {
					// Two tag values set the camera's bitrate field to 8 or 9; any other tag
					// leaves it unchanged.
					case 875967048:
						owner.session.currentCamera.bitrate = 8;
						break;
					case 1246582094:
						owner.session.currentCamera.bitrate = 9;
						break;
					default:
						break;
					}

					owner.session.currentCamera.maxHeight = fileHeader
							.getWidth();
					owner.session.currentCamera.maxWidth = fileHeader
							.getHeight();
					NvrSession nvrSession = owner.session;
					NuspUtil connection = nvrSession.liveSession;
					String userSessionNo = nvrSession.userSessionNo;
					Logger.info(connection.tag, "setup", "stream --> SETUP");
					NuspRequest request = new NuspRequest();
					request.protocolVersion = "NUSP/2.0";
					request.method = "SETUP";
					request.setHeader("User-Session-No", userSessionNo);
					request.setHeader("Transport", "TCP");
					request.setHeader("EnableVideo", "1");
					request.setHeader("EnableAudio", "0");
					// SETUP gets the largest read timeout and runs on secondThread, apart from
					// firstThread, which later requests replace; teardown closes this request.
					request.readTimeout = Integer.MAX_VALUE;
					String url = ("nusp://" + connection.host + ":" + connection.port + "/") + "live#"
							+ connection.config.channelId + "_Low";
					connection.secondThread = connection.new ConnectThread(6, url,
							connection.port, request, connection.listener);
					connection.secondThread.start();
				}
			} else if (message == 7) {
				owner.listener.onEvent(2, null);
			} else if (message == 8) {
				NvrSession nvrSession = owner.session;
				NuspUtil connection = nvrSession.liveSession;
				String sessionId = nvrSession.sessionId;
				Logger.info(connection.tag, "play", "stream --> PLAY");
				NuspRequest request = new NuspRequest();
				request.protocolVersion = "NUSP/2.0";
				request.method = "PLAY";
				request.setHeader("CSeq", "2");
				request.setHeader("Session", sessionId);
				request.setHeader("Transport", "TCP");
				String url = ("nusp://" + connection.host + ":" + connection.port + "/") + "live#"
						+ connection.config.channelId + "_Low";
				connection.firstThread = connection.new ConnectThread(7, url,
						connection.port, request, connection.listener);
				connection.firstThread.start();
			} else if (message == 9) {
				owner.listener.onEvent(2, null);
			} else if (message == 10) {
				owner.listener.onEvent(100, null);
			}
		}
	}
}
