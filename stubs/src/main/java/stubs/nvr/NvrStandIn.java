// Stands in for an NVR's NUSP server (NUSP/1.0 and NUSP/2.0 requests, NUTEXTSESSION text session) on 127.0.0.1.
package stubs.nvr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request is "METHOD uri NUSP/x.0" with "Key: Value" headers and a blank line; USERLOGIN
 * carries Password-Length bytes of password after it. A good login answers the camera list in
 * per-index headers and keeps the socket as the text session (KEEPALIVE, answered by ACK). The
 * other methods (QUERYIODEV, DESCRIBE, SETUP, PLAY, TEARDOWN, PTZCONTROL) need a live
 * User-Session-No or Session; PLAY starts the frames on its session's SETUP connection. Start with {@code new NvrStandIn("admin", "secret").start()}; it stops
 * after a minute without connections, or on {@link #stopServer()}.
 */
public final class NvrStandIn extends Thread {
	public static final class Camera {
		public final int id;
		public final String name, model;
		public boolean online = true, ptz;

		Camera(int id, String name, String model) {
			this.id = id;
			this.name = name;
			this.model = model;
		}
	}

	public final String user, password;
	public final List<Camera> cameras = new ArrayList<>();
	/** user session numbers handed out, and the stream sessions SETUP opened */
	final Map<String, Socket> userSessions = new HashMap<>();
	final Map<String, Camera> streams = new HashMap<>();
	/** each stream session's own connection, which PLAY starts sending frames on */
	final Map<String, Socket> streamSockets = new HashMap<>();
	public volatile int refusedLogins, keepAlives, framesSent;
	public final List<String> requests = new ArrayList<>();
	private final ServerSocket server;
	private int nextSession = 1;

	public NvrStandIn(String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		server.setSoTimeout(60000);
		setDaemon(true);
	}

	public NvrStandIn camera(int id, String name, String model) {
		cameras.add(new Camera(id, name, model));
		return this;
	}

	public NvrStandIn begin() {
		start();
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stopServer() {
		try {
			server.close();
		} catch (IOException e) {
		}
		dropSessions();
	}

	/** ends every login and stream at once (the streams reset), as an NVR whose service restarts; it goes on listening */
	public synchronized void dropSessions() {
		for (Socket s : userSessions.values()) close(s, false);
		for (Socket s : streamSockets.values()) close(s, true);
		userSessions.clear();
		streams.clear();
		streamSockets.clear();
	}

	static void close(Socket s, boolean reset) {
		try {
			if (reset) s.setSoLinger(true, 0);
			s.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				stopServer();
			}
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
			if (c != '\r') b.write(c);
		}
		return b.toString("UTF-8");
	}

	static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> h = new LinkedHashMap<>();
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int i = line.indexOf(':');
			if (i > 0) h.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
		}
		return h;
	}

	static void answer(OutputStream out, int status, String reason, Map<String, String> headers, byte[] body) throws IOException {
		StringBuilder b = new StringBuilder("NUSP/1.0 " + status + " " + reason + "\r\n");
		if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) b.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		b.append("\r\n");
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		if (body != null) out.write(body);
		out.flush();
	}

	/** the camera named by "live#N" or "live#N_Low" in the uri, N being its id or channel number */
	Camera camera(String uri) {
		int i = uri.indexOf("live#");
		if (i < 0) return null;
		String n = uri.substring(i + 5).split("_")[0];
		for (Camera c : cameras) if (String.valueOf(c.id).equals(n)) return c;
		return null;
	}

	void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String line = readLine(in);
			if (line == null) return;
			String[] first = line.split(" ");
			String method = first[0], uri = first.length > 1 ? first[1] : "";
			Map<String, String> h = readHeaders(in);
			synchronized (this) {
				requests.add(method);
			}
			boolean keepOpen = false;
			if (method.equals("USERLOGIN")) {
				byte[] pw = new byte[Integer.parseInt(h.getOrDefault("Password-Length", "0"))];
				for (int n = 0; n < pw.length; ) {
					int r = in.read(pw, n, pw.length - n);
					if (r < 0) throw new IOException("short password");
					n += r;
				}
				if (!user.equals(h.get("Username")) || !password.equals(new String(pw, StandardCharsets.UTF_8))) {
					refusedLogins++;
					answer(out, 401, "Unauthorized", null, null);
				} else {
					Map<String, String> r = new LinkedHashMap<>();
					String no;
					synchronized (this) {
						no = String.valueOf(nextSession++);
						userSessions.put(no, s);
					}
					r.put("User-Session-No", no);
					r.put("Server-Version", "2.8.0");
					r.put("Camera-Count", String.valueOf(cameras.size()));
					for (int i = 0; i < cameras.size(); i++) {
						Camera c = cameras.get(i);
						r.put("Camera-Names_" + i, c.name);
						r.put("Camera-Models_" + i, c.model);
						r.put("Camera-ID_" + i, String.valueOf(c.id));
						r.put("Channel-Numbers_" + i, String.valueOf(c.id));
						r.put("Camera-PTZs_" + i, c.ptz ? "1" : "0");
					}
					answer(out, 200, "OK", r, null);
					textSession(in, out);
				}
			} else if (method.equals("QUERYIODEV") || method.equals("PTZCONTROL") || method.equals("SETUP")) {
				if (!userSessions.containsKey(h.get("User-Session-No"))) {
					answer(out, 403, "Forbidden", null, null);
				} else if (method.equals("SETUP")) {
					Camera c = camera(uri);
					if (c == null || !c.online) {
						answer(out, 404, "Not Found", null, null);
					} else {
						Map<String, String> r = new LinkedHashMap<>();
						String id;
						synchronized (this) {
							id = "S" + nextSession++;
							streams.put(id, c);
							streamSockets.put(id, s);
						}
						r.put("Session", id);
						answer(out, 200, "OK", r, null);
						keepOpen = true;
					}
				} else {
					answer(out, 200, "OK", null, null);
				}
			} else if (method.equals("DESCRIBE")) {
				Camera c = camera(uri);
				if (c == null || !c.online) {
					answer(out, 404, "Not Found", null, null);
				} else {
					// the 64-byte stream header: "H264" tag, then width and height, little-endian
					ByteBuffer header = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
					header.putInt(0, 0x34363248).putShort(6, (short) 640).putShort(8, (short) 360).putShort(10, (short) 15);
					Map<String, String> r = new LinkedHashMap<>();
					r.put("Content-Length", "64");
					answer(out, 200, "OK", r, header.array());
				}
			} else if (method.equals("PLAY") || method.equals("TEARDOWN")) {
				boolean known;
				Socket stream;
				synchronized (this) {
					known = method.equals("PLAY") ? streams.containsKey(h.get("Session")) : streams.remove(h.get("Session")) != null;
					stream = method.equals("PLAY") ? streamSockets.get(h.get("Session")) : streamSockets.remove(h.get("Session"));
				}
				answer(out, known ? 200 : 454, known ? "OK" : "Session Not Found", null, null);
				if (known && method.equals("PLAY")) {
					Thread t = new Thread(() -> sendFrames(stream));
					t.setDaemon(true);
					t.start();
				}
			} else {
				answer(out, 405, "Method Not Allowed", null, null);
			}
			if (keepOpen) while (in.read() >= 0) ;
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 15 frames a second on the stream's connection until it closes: a 20-byte header ("3297" and 0x14, then the payload's
	 * length as three bytes spread over bytes 12 to 15, seven bits a byte with each byte's low bit carrying the previous
	 * byte's top bit), then an H.264 access unit.
	 */
	void sendFrames(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			for (int n = 0; !s.isClosed(); n++) {
				// a key frame each second (as large as a 640x360 one), smaller P frames between
				byte[] unit = new byte[n % 15 == 0 ? 40000 : 1500 + n % 500];
				unit[3] = 1;
				unit[4] = (byte) (n % 15 == 0 ? 0x65 : 0x41);
				int length = unit.length;
				byte[] header = new byte[20];
				System.arraycopy(new byte[] {0x33, 0x32, 0x39, 0x37, 0x14}, 0, header, 0, 5);
				header[12] = (byte) (length << 1);
				header[13] = (byte) ((length >> 8) << 1 | (length >> 7) & 1);
				header[14] = (byte) ((length >> 16) << 1 | (length >> 15) & 1);
				header[15] = (byte) ((length >> 23) & 1);
				out.write(header);
				out.write(unit);
				out.flush();
				framesSent++;
				Thread.sleep(66);
			}
		} catch (IOException | InterruptedException e) {
		}
	}

	/** "KEEPALIVE NUTEXTSESSION/1.0" messages with a Content-Length body, each answered by ACK */
	void textSession(InputStream in, OutputStream out) throws IOException {
		String line;
		while ((line = readLine(in)) != null) {
			if (line.isEmpty()) continue;
			Map<String, String> h = readHeaders(in);
			long skip = Long.parseLong(h.getOrDefault("Content-Length", "0"));
			while (skip > 0 && in.read() >= 0) skip--;
			String command = line.split(" ")[0];
			synchronized (this) {
				requests.add(command);
			}
			if (command.equals("KEEPALIVE")) keepAlives++;
			out.write("ACK NUTEXTSESSION/1.0\r\nContent-Length:0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}
}
