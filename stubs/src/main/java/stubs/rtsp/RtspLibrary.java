// Stand-in for the work of the native RTSP library librtsp, whose C stand-in (stubs/native/rtsp.c) forwards com.solsalix.rtsp.rtsp's native methods here: a Java RTSP client over TCP (interleaved RTP, H.264 depacketized into access units).
package stubs.rtsp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.solsalix.rtsp.GetAudio;
import com.solsalix.rtsp.GetVideo;
import com.solsalix.rtsp.RTSP_LIB_EVENT;
import com.solsalix.rtsp.RTSP_TYPE;
import com.solsalix.rtsp.ReportStatus;

public final class RtspLibrary {
	private static ReportStatus status;
	private static GetVideo video;
	private static GetAudio audio;
	private static int nextId;
	private static final Map<Integer, Player> players = new ConcurrentHashMap<>();

	public static void init() {
	}

	public static int newPlayer(String rtspurl, int type) {
		if (rtspurl == null || !rtspurl.startsWith("rtsp://"))
			return -1;
		int id = nextId++;
		players.put(id, new Player(id, rtspurl, type));
		return id;
	}

	public static void sendTwoWayAudio(int player, byte[] audio, long len) {
		Player p = players.get(player);
		if (p != null)
			p.sendAudio(audio, (int) len);
	}

	public static void startPlay(int player) {
		Player p = players.get(player);
		if (p != null)
			new Thread(p, "rtsp-" + player).start();
	}

	public static void stopPlay(int player) {
		Player p = players.remove(player);
		if (p != null)
			p.close();
	}

	public static void setCallback(ReportStatus rpt, GetVideo v, GetAudio a) {
		status = rpt;
		video = v;
		audio = a;
	}

	public static void unInit() {
		for (Integer id : players.keySet())
			stopPlay(id);
	}

	/** One RTSP response: status code, headers (lower-case names) and body. */
	public static final class Response {
		public int code;
		public final Map<String, String> headers = new HashMap<>();
		public String body = "";

		public static Response read(DataInputStream in) throws IOException {
			Response r = new Response();
			String line = readLine(in);
			String[] parts = line.split(" ", 3);
			if (parts.length < 2 || !parts[0].startsWith("RTSP/"))
				throw new IOException("bad status line: " + line);
			r.code = Integer.parseInt(parts[1]);
			while (!(line = readLine(in)).isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0)
					r.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			String length = r.headers.get("content-length");
			if (length != null) {
				byte[] body = new byte[Integer.parseInt(length)];
				in.readFully(body);
				r.body = new String(body, StandardCharsets.UTF_8);
			}
			return r;
		}
	}

	static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				throw new IOException("connection closed");
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	static final class Player implements Runnable {
		final int id;
		final String url;
		final int type;
		Socket socket;
		OutputStream out;
		DataInputStream in;
		int cseq;
		String session;
		volatile boolean closed;
		int width;
		int height;
		int audioSeq;

		Player(int id, String url, int type) {
			this.id = id;
			this.url = url;
			this.type = type;
		}

		Response request(String method, String uri, String extra) throws IOException {
			StringBuilder sb = new StringBuilder(method + " " + uri + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n");
			if (session != null)
				sb.append("Session: ").append(session).append("\r\n");
			if (extra != null)
				sb.append(extra);
			sb.append("\r\n");
			synchronized (this) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			while (true) {
				in.mark(1);
				if (in.read() == '$') { // interleaved data before the response
					in.readUnsignedByte();
					in.skipBytes(in.readUnsignedShort());
					continue;
				}
				in.reset();
				return Response.read(in);
			}
		}

		private void report(int event) {
			if (status != null)
				status.report_status_function(id, event);
		}

		@Override
		public void run() {
			boolean up = type == RTSP_TYPE.RTSP_TYPE_UPSTREAM.getValue();
			try {
				URI uri = URI.create(url);
				socket = new Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554);
				out = socket.getOutputStream();
				in = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
				Response r = request("DESCRIBE", url, "Accept: application/sdp\r\n");
				Matcher m = Pattern.compile("a=framesize:\\d+ (\\d+)-(\\d+)").matcher(r.body);
				if (m.find()) {
					width = Integer.parseInt(m.group(1));
					height = Integer.parseInt(m.group(2));
				}
				if (r.code == 200)
					r = request("SETUP", url + "/trackID=" + (up ? 1 : 0), "Transport: RTP/AVP/TCP;unicast;interleaved=0-1" + (up ? ";mode=record" : "") + "\r\n");
				if (r.code != 200) {
					report((up ? RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_SETUP_FAIL : RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_SETUP_FAIL).getValue());
					return;
				}
				String s = r.headers.get("session");
				session = s == null ? null : s.split(";")[0];
				report((up ? RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_SETUP_OK : RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_SETUP_OK).getValue());
				r = request(up ? "RECORD" : "PLAY", url, "Range: npt=0.000-\r\n");
				if (r.code != 200) {
					report((up ? RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_PLAY_FAIL : RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_PLAY_FAIL).getValue());
					return;
				}
				report((up ? RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_PLAY_OK : RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_PLAY_OK).getValue());
				if (!up)
					receive();
			} catch (IOException e) {
				if (!closed)
					report(RTSP_LIB_EVENT.RTSP_EVENT_FINISH.getValue());
			}
		}

		/** Reads interleaved RTP packets and hands each H.264 access unit to the video callback. */
		private void receive() throws IOException {
			java.io.ByteArrayOutputStream au = new java.io.ByteArrayOutputStream();
			boolean key = false;
			while (!closed) {
				if (in.read() != '$')
					throw new IOException("expected interleaved data");
				int channel = in.readUnsignedByte();
				byte[] pkt = new byte[in.readUnsignedShort()];
				in.readFully(pkt);
				if (pkt.length < 13)
					continue;
				int cc = pkt[0] & 0x0f;
				boolean marker = (pkt[1] & 0x80) != 0;
				int off = 12 + cc * 4;
				if (channel == 2) {
					if (audio != null)
						audio.get_audio_function(id, java.util.Arrays.copyOfRange(pkt, off, pkt.length), pkt.length - off);
					continue;
				}
				if (channel != 0)
					continue;
				int nalType = pkt[off] & 0x1f;
				if (nalType == 28) { // FU-A
					int fuHeader = pkt[off + 1] & 0xff;
					if ((fuHeader & 0x80) != 0) {
						au.write(new byte[] {0, 0, 0, 1});
						au.write((pkt[off] & 0xe0) | (fuHeader & 0x1f));
					}
					key |= (fuHeader & 0x1f) == 5;
					au.write(pkt, off + 2, pkt.length - off - 2);
				} else if (nalType == 24) { // STAP-A
					for (int p = off + 1; p + 2 < pkt.length; ) {
						int size = ((pkt[p] & 0xff) << 8) | (pkt[p + 1] & 0xff);
						au.write(new byte[] {0, 0, 0, 1});
						au.write(pkt, p + 2, size);
						key |= (pkt[p + 2] & 0x1f) == 5 || (pkt[p + 2] & 0x1f) == 7;
						p += 2 + size;
					}
				} else {
					au.write(new byte[] {0, 0, 0, 1});
					au.write(pkt, off, pkt.length - off);
					key |= nalType == 5 || nalType == 7;
				}
				if (marker) {
					byte[] data = au.toByteArray();
					au.reset();
					if (video != null)
						video.get_video_function(id, data, data.length, key, width, height);
					key = false;
				}
			}
		}

		void sendAudio(byte[] data, int len) {
			if (out == null || closed)
				return;
			byte[] pkt = new byte[4 + 12 + len];
			pkt[0] = '$';
			pkt[1] = 0;
			pkt[2] = (byte) ((12 + len) >> 8);
			pkt[3] = (byte) (12 + len);
			pkt[4] = (byte) 0x80;
			pkt[5] = 0; // PCMU
			audioSeq++;
			pkt[6] = (byte) (audioSeq >> 8);
			pkt[7] = (byte) audioSeq;
			System.arraycopy(data, 0, pkt, 16, len);
			try {
				synchronized (this) {
					out.write(pkt);
					out.flush();
				}
			} catch (IOException e) {
				report(RTSP_LIB_EVENT.RTSP_EVENT_FINISH.getValue());
			}
		}

		void close() {
			closed = true;
			try {
				if (out != null) {
					synchronized (this) {
						out.write(("TEARDOWN " + url + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\nSession: " + session + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				}
			} catch (IOException ignored) {
			}
			try {
				if (socket != null)
					socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
