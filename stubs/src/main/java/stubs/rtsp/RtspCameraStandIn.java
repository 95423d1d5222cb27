// Stand-in for a camera's RTSP server (live/profile.N): answers OPTIONS/DESCRIBE/SETUP/PLAY/RECORD/TEARDOWN on 127.0.0.1 at a port picked at run time and streams small H.264 access units over interleaved RTP.
package stubs.rtsp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RtspCameraStandIn implements AutoCloseable {
	/** Request lines received, in order ("DESCRIBE rtsp://..."). */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final ServerSocket server;
	private final int width;
	private final int height;
	private volatile boolean closed;

	public RtspCameraStandIn(int width, int height) throws IOException {
		this.width = width;
		this.height = height;
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "rtsp-camera");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public String url(int profile) {
		return "rtsp://127.0.0.1:" + port() + "/live/profile." + profile;
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "rtsp-camera-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		String session = null;
		boolean playing = false;
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isEmpty())
					continue;
				if (line.charAt(0) == '$')
					return; // upstream audio after RECORD: read no further
				requests.add(line);
				String cseq = "0";
				String reqSession = null;
				String h;
				while ((h = in.readLine()) != null && !h.isEmpty()) {
					if (h.toLowerCase().startsWith("cseq:"))
						cseq = h.substring(5).trim();
					else if (h.toLowerCase().startsWith("session:"))
						reqSession = h.substring(8).trim();
				}
				String[] parts = line.split(" ");
				String method = parts[0];
				String uri = parts.length > 1 ? parts[1] : "";
				if (!uri.contains("/live/profile.")) {
					reply(out, 404, "Not Found", cseq, null, null);
					continue;
				}
				switch (method) {
				case "OPTIONS":
					reply(out, 200, "OK", cseq, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, RECORD, TEARDOWN\r\n", null);
					break;
				case "DESCRIBE":
					String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=live\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=framesize:96 " + width + "-" + height + "\r\na=control:trackID=0\r\nm=audio 0 RTP/AVP 0\r\na=control:trackID=1\r\n";
					reply(out, 200, "OK", cseq, "Content-Type: application/sdp\r\n", sdp);
					break;
				case "SETUP":
					session = Long.toHexString(System.nanoTime());
					reply(out, 200, "OK", cseq, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: " + session + ";timeout=60\r\n", null);
					break;
				case "PLAY":
				case "RECORD":
					if (session == null || !session.equals(reqSession)) {
						reply(out, 454, "Session Not Found", cseq, null, null);
						break;
					}
					reply(out, 200, "OK", cseq, "Session: " + session + "\r\n", null);
					if (method.equals("PLAY") && !playing) {
						playing = true;
						Thread t = new Thread(() -> stream(out), "rtsp-camera-stream");
						t.setDaemon(true);
						t.start();
					}
					break;
				case "TEARDOWN":
					reply(out, 200, "OK", cseq, null, null);
					return;
				default:
					reply(out, 405, "Method Not Allowed", cseq, null, null);
				}
			}
		} catch (IOException ignored) {
		}
	}

	private static void reply(OutputStream out, int code, String reason, String cseq, String headers, String body) throws IOException {
		StringBuilder sb = new StringBuilder("RTSP/1.0 " + code + " " + reason + "\r\nCSeq: " + cseq + "\r\n");
		if (headers != null)
			sb.append(headers);
		if (body != null)
			sb.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n");
		sb.append("\r\n");
		if (body != null)
			sb.append(body);
		synchronized (out) {
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	/** Sends a key frame (SPS, PPS, IDR split as FU-A) then P frames, 10 per second, until the socket closes. */
	private void stream(OutputStream out) {
		byte[] sps = {0x67, 0x42, 0x00, 0x1e, (byte) 0xab, 0x40, 0x50, 0x1e, (byte) 0xc8};
		byte[] pps = {0x68, (byte) 0xce, 0x38, (byte) 0x80};
		byte[] idr = new byte[3000];
		idr[0] = 0x65;
		for (int i = 1; i < idr.length; i++)
			idr[i] = (byte) (i * 7);
		int seq = 0;
		try {
			for (int frame = 0; !closed; frame++) {
				if (frame % 10 == 0) {
					sendRtp(out, seq++, frame, false, sps, 0, sps.length);
					sendRtp(out, seq++, frame, false, pps, 0, pps.length);
					for (int off = 1; off < idr.length; off += 1000) {
						int len = Math.min(1000, idr.length - off);
						ByteArrayOutputStream fu = new ByteArrayOutputStream();
						fu.write((idr[0] & 0xe0) | 28);
						fu.write((off == 1 ? 0x80 : 0) | (off + len >= idr.length ? 0x40 : 0) | 5);
						fu.write(idr, off, len);
						byte[] b = fu.toByteArray();
						sendRtp(out, seq++, frame, off + len >= idr.length, b, 0, b.length);
					}
				} else {
					byte[] p = {0x41, (byte) 0x9a, (byte) frame, 0x11};
					sendRtp(out, seq++, frame, true, p, 0, p.length);
				}
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException ignored) {
		}
	}

	private static void sendRtp(OutputStream out, int seq, int frame, boolean marker, byte[] payload, int off, int len) throws IOException {
		byte[] pkt = new byte[4 + 12 + len];
		pkt[0] = '$';
		pkt[2] = (byte) ((12 + len) >> 8);
		pkt[3] = (byte) (12 + len);
		pkt[4] = (byte) 0x80;
		pkt[5] = (byte) ((marker ? 0x80 : 0) | 96);
		pkt[6] = (byte) (seq >> 8);
		pkt[7] = (byte) seq;
		int ts = frame * 9000;
		pkt[8] = (byte) (ts >> 24);
		pkt[9] = (byte) (ts >> 16);
		pkt[10] = (byte) (ts >> 8);
		pkt[11] = (byte) ts;
		System.arraycopy(payload, off, pkt, 16, len);
		synchronized (out) {
			out.write(pkt);
			out.flush();
		}
	}

	@Override
	public void close() throws IOException {
		closed = true;
		server.close();
	}
}
