// Stand-in for a hub/camera's JSON WebSocket session endpoint (sign_in, keep_alive, get/set settings, commands, events, SD snapshot list), on 127.0.0.1 (ws, or wss with a self-signed key as a setup camera's /SwitchCamera); it also serves the SD snapshot files over HTTP.
package stubs.tunnel;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSSLSocketWrapper;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.ListenCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DeviceHubServer {
	private final AsyncHttpServer server = new AsyncHttpServer();
	private final AsyncServerSocket socket;
	private final String deviceId;
	private final String password;
	private final String salt = Long.toHexString(System.nanoTime());
	private final boolean tls;
	/** setting type -> its metadata, kept in memory */
	public final Map<Integer, JSONObject> settings = new ConcurrentHashMap<>();
	/** every JSON message received, in order */
	public final List<JSONObject> received = new CopyOnWriteArrayList<>();
	private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
	/** SD card snapshots: whole seconds -> JPEG bytes, listed by sd_list_snapshot and served at /sd/snapshot/<seconds>.jpg */
	public final Map<Long, byte[]> snapshots = new ConcurrentHashMap<>();
	/** when set, an agent's (role client_agent) sign_in must carry this owner id and an owner token */
	public volatile String owner;
	/** a camera's own clip address: start_viewing answers it as channel_url, with the asked time (seconds) as its timestamp */
	public volatile String clipAddress;

	public DeviceHubServer(String deviceId, String password) throws Exception {
		this(deviceId, password, false);
	}

	/** tls: wss, as a setup camera serves its session at wss://ip:8080/SwitchCamera */
	public DeviceHubServer(String deviceId, String password, boolean tls) throws Exception {
		this.deviceId = deviceId;
		this.password = password;
		this.tls = tls;
		// the app sends an empty Sec-WebSocket-Protocol header; the library answers 404 unless the protocol matches it
		server.websocket("/(SwitchCamera)?", "", (ws, request) -> {
			clients.add(ws);
			ws.setClosedCallback(ex -> clients.remove(ws));
			ws.setStringCallback(text -> answer(ws, text));
		});
		server.get("/sd/snapshot/(\\d+)\\.jpg", (request, response) -> {
			byte[] jpeg = snapshots.get(Long.parseLong(request.getMatcher().group(1)));
			if (jpeg == null) {
				response.code(404).end();
			} else {
				response.getHeaders().set("Content-Type", "image/jpeg");
				// one file a connection: the library's server leaves a second request on a kept-alive connection unanswered
				response.getHeaders().set("Connection", "close");
				response.sendStream(new java.io.ByteArrayInputStream(jpeg), jpeg.length);
			}
		});
		socket = AsyncServer.getDefault().listen(InetAddress.getByName("127.0.0.1"), 0, tls ? secure(server.getListenCallback()) : server.getListenCallback());
	}

	public String url() {
		return (tls ? "wss" : "ws") + "://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** TLS before HTTP on each accepted connection, with a self-signed key made by the JDK's keytool */
	private static ListenCallback secure(ListenCallback http) throws Exception {
		File store = File.createTempFile("hub-key", ".p12");
		store.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "hub",
				"-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "hubkey")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		p.waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "hubkey".toCharArray());
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "hubkey".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return new ListenCallback() {
			@Override
			public void onAccepted(AsyncSocket plain) {
				AsyncSSLSocketWrapper.handshake(plain, null, 0, ctx.createSSLEngine(), null, null, false, (e, ssl) -> {
					if (ssl != null) http.onAccepted(ssl);
				});
			}

			@Override
			public void onListening(AsyncServerSocket s) {
				http.onListening(s);
			}

			@Override
			public void onCompleted(Exception ex) {
				http.onCompleted(ex);
			}
		};
	}

	/** sends an event to every connected client */
	public void event(JSONObject event) {
		for (WebSocket ws : clients) {
			ws.send(event.toString());
		}
	}

	/** closes every client connection, as when the device drops */
	public void drop() {
		for (WebSocket ws : clients) {
			ws.close();
		}
	}

	public int clientCount() {
		return clients.size();
	}

	public void stop() {
		drop();
		socket.stop();
	}

	private void answer(WebSocket ws, String text) {
		try {
			JSONObject in = new JSONObject(text);
			received.add(in);
			String command = in.getString("command");
			JSONObject out = new JSONObject().put("command", command).put("device_id", deviceId);
			if (in.has("sequence_id")) {
				out.put("sequence_id", in.get("sequence_id"));
			}
			if (command.equals("sign_in") && owner != null && "client_agent".equals(in.optString("role"))
					&& (!owner.equals(in.optString("owner_id")) || in.optString("owner_token").isEmpty())) {
				out.put("code", 401);
			} else if (command.equals("sign_in")) {
				out.put("client_id", "client-1").put("salt", salt).put("init", 1);
			} else if (!(deviceId + "-" + sha1(password + salt)).equals(in.optString("device_token"))) {
				out.put("code", 401);
			} else if (command.equals("get_setting") || command.equals("set_setting")) {
				JSONArray list = in.getJSONArray("setting");
				JSONArray reply = new JSONArray();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					if (command.equals("set_setting") && item.has("metadata")) {
						settings.put(item.getInt("type"), item.getJSONObject("metadata"));
					}
					JSONObject meta = settings.get(item.getInt("type"));
					reply.put(new JSONObject().put("type", item.getInt("type")).put("metadata", meta == null ? new JSONObject() : meta));
				}
				out.put("setting", reply).put("code", 0);
			} else if (command.equals("sd_list_snapshot")) {
				// the files of [start_time, end_time] (seconds), fetched by base_path + name
				JSONArray names = new JSONArray();
				for (long t : new java.util.TreeSet<>(snapshots.keySet())) {
					if (t >= in.getLong("start_time") && t <= in.getLong("end_time")) {
						names.put(t + ".jpg");
					}
				}
				out.put("metadata", new JSONObject().put("data", new JSONObject().put("solsalix_id", deviceId)
						.put("base_path", "http://127.0.0.1:" + socket.getLocalPort() + "/sd/snapshot/").put("list", names))).put("code", 0);
			} else if (command.equals("start_viewing") && clipAddress != null) {
				out.put("channel_url", clipAddress + "?timestamp=" + in.getJSONObject("viewing").getLong("timestamp")).put("code", 0);
			} else {
				out.put("code", 0);
			}
			ws.send(out.toString());
		} catch (Exception e) {
			ws.send("{\"command\":\"error\",\"code\":400}");
		}
	}

	static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes())) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
