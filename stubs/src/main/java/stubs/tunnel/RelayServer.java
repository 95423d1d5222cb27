// Stand-in for the tunnel-setup server (tsa.php, key release tssmc.php) and the TCP relay server that pipes the app to a camera, on 127.0.0.1.
package stubs.tunnel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RelayServer {
	static final int DATA = 922278165, KEEP_ALIVE = 920468990, BYE = 920468991, BYE_ACK = 920468992, OK = 920468993,
			PAUSE = 920468995, PAUSE_ACK = 920468996;

	private final HttpServer setup;
	private final ServerSocket control;
	private final ServerSocket data;
	/** device id -> its service ports "lanHttp,lanHttps,wanHttp,wanHttps" */
	private final Map<String, String> devices = new ConcurrentHashMap<>();
	/** device id -> error the setup server answers instead of the keys */
	private final Map<String, String> errors = new ConcurrentHashMap<>();
	/** bridge key -> device id, while the key is leased */
	public final Map<String, String> bridges = new ConcurrentHashMap<>();
	public final Set<String> released = ConcurrentHashMap.newKeySet();
	private final List<Socket> open = new CopyOnWriteArrayList<>();
	private int nextBridge = 1;

	public RelayServer() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		control = new ServerSocket(0, 50, lo);
		data = new ServerSocket(0, 50, lo);
		setup = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		setup.createContext("/tsa.php", this::tsa);
		setup.createContext("/tssmc.php", this::release);
		setup.start();
		accept(control, this::controlSession);
		accept(data, this::dataSession);
	}

	/** host:port of the setup server, the ServerConfig.region of a device */
	public String region() {
		return "127.0.0.1:" + setup.getAddress().getPort();
	}

	public void register(String deviceId, String ports) {
		devices.put(deviceId, ports);
	}

	public void setError(String deviceId, String error) {
		errors.put(deviceId, error);
	}

	/** drops every relayed connection, as when the relay server goes away */
	public void dropAll() {
		for (Socket s : open) {
			close(s);
		}
	}

	/** closes the relay's TCP ports; the setup server keeps answering */
	public void stopRelay() {
		close(control);
		close(data);
	}

	public void stop() {
		setup.stop(0);
		close(control);
		close(data);
		dropAll();
	}

	private void tsa(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String did = q.get("did");
		StringBuilder body = new StringBuilder();
		if (errors.containsKey(did)) {
			body.append("error=").append(errors.get(did)).append('\n');
		} else if (!devices.containsKey(did)) {
			body.append("error=NOT_READY\n");
		} else if (q.containsKey("bid")) {
			body.append(bridges.containsKey(q.get("bid")) ? "lease=ok\n" : "error=EXPIRED\n");
		} else {
			String bid;
			synchronized (this) {
				bid = "B" + (nextBridge++);
			}
			bridges.put(bid, did);
			body.append("protocol=0\nports=").append(devices.get(did)).append('\n');
			body.append("tunnel=0,0,127.0.0.1,").append(did).append(',').append(bid).append(',')
					.append(control.getLocalPort()).append(',').append(data.getLocalPort()).append('\n');
		}
		send(ex, body.toString());
	}

	private void release(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String did = bridges.remove(q.get("bid") == null ? "" : q.get("bid"));
		if (did != null && did.equals(q.get("did"))) {
			released.add(q.get("bid"));
			send(ex, "SUCCESS");
		} else {
			send(ex, "FAIL");
		}
	}

	private void controlSession(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		byte[] head = new byte[2];
		in.readFully(head);
		if (head[1] == '[') {
			out.write(new byte[] { 1, 'P' });
			return;
		}
		if (head[1] != 11) {
			return;
		}
		byte[] challenge = new byte[10];
		new Random().nextBytes(challenge);
		challenge[0] = 1;
		challenge[1] = 'G';
		out.write(challenge);
		byte[] answer = new byte[34];
		in.readFully(answer);
		out.write(new byte[] { 1, answer[1] == 'H' ? (byte) 'R' : (byte) 'Q' });
		byte[] peer = new byte[34];
		in.readFully(peer);
		String peerId = new String(peer, 2, 32).trim();
		if (peer[1] == ')' && bridges.containsValue(peerId)) {
			byte[] cookie = new byte[10];
			new Random().nextBytes(cookie);
			cookie[0] = 1;
			cookie[1] = 'K';
			out.write(cookie);
		} else {
			out.write(new byte[] { 1, 'Q' });
		}
	}

	private void dataSession(Socket s) throws IOException {
		open.add(s);
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] hello = new byte[34];
		in.readFully(hello);
		if (hello[1] != '=') {
			return;
		}
		OutputStream out = s.getOutputStream();
		Map<Integer, Socket> channels = new ConcurrentHashMap<>();
		frame(out, OK, 0, 0, null, 0);
		byte[] f = new byte[1024];
		in.readFully(f);
		try {
			while (true) {
				in.readFully(f);
				ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
				int cookie = b.getInt(0), cid = b.getInt(4), type = b.getInt(8), len = b.getInt(12);
				if ((cookie & 0xFFFF0000) == 0xCDAD0000) {
					Socket cam = new Socket(InetAddress.getByName("127.0.0.1"), cookie & 0xFFFF);
					channels.put(cid, cam);
					pipeBack(cam, out, cid);
				} else if (cookie == DATA && type == 2 && channels.containsKey(cid)) {
					channels.get(cid).getOutputStream().write(f, 16, len);
				} else if (cookie == DATA && type == 3 && channels.containsKey(cid)) {
					close(channels.remove(cid));
				} else if (cookie == BYE) {
					frame(out, BYE_ACK, 0, 0, null, 0);
					break;
				} else if (cookie == PAUSE) {
					frame(out, PAUSE_ACK, 0, 0, null, 0);
					break;
				}
			}
		} finally {
			for (Socket c : channels.values()) {
				close(c);
			}
		}
	}

	private void pipeBack(Socket cam, OutputStream out, int cid) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1008];
			try {
				InputStream in = cam.getInputStream();
				int n;
				while ((n = in.read(buf)) > 0) {
					frame(out, DATA, cid, 2, buf, n);
				}
				frame(out, DATA, cid, 3, null, 0);
			} catch (IOException e) {
				close(cam);
			}
		}, "relay-pipe-" + cid);
		t.setDaemon(true);
		t.start();
	}

	private static void frame(OutputStream out, int cookie, int cid, int type, byte[] payload, int len) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(cookie).putInt(cid).putInt(type).putInt(len);
		if (payload != null) {
			b.put(payload, 0, len);
		}
		synchronized (out) {
			out.write(b.array());
			out.flush();
		}
	}

	private interface Session {
		void run(Socket s) throws IOException;
	}

	private void accept(ServerSocket server, Session session) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread w = new Thread(() -> {
						try {
							session.run(s);
						} catch (IOException e) {
							// the peer went away
						} finally {
							close(s);
						}
					});
					w.setDaemon(true);
					w.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "relay-accept");
		t.setDaemon(true);
		t.start();
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new ConcurrentHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), kv.substring(i + 1));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes();
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
