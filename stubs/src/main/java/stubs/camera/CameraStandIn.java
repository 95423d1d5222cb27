// Stand-in for the network camera: a small HTTP server on 127.0.0.1 answering the camera's CGI paths, settings kept in memory.
package stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each CGI path keeps its own key=value settings: a query sets keys, every reply lists them
 * (text/plain, one key=value a line). PTZ, Wi-Fi, SD card, recorder and reset have their own
 * rules below. Requests need the admin password (Basic or Digest); a wrong one gets 401.
 * Start with {@code new CameraStandIn("secret").start()}; {@link #port()} is picked at run time.
 * Like a real camera it also answers HTTPS, on {@link #httpsPort()} (a self-signed key made at start),
 * and streams live media: /dgh264.mpt (H.264 access units), /video/*.cgi (MJPEG) and /audio.cgi
 * (G.711 u-law), each part with Content-Length and X-Time-sec/X-Time-usec lines.
 * It also answers HNAP (POST /HNAP1/) with its firmware, see {@link #hnap}.
 */
public final class CameraStandIn {
	public static final String USER = "admin";
	private final String password;
	private final String realm = "camera";
	private final String nonce = UUID.randomUUID().toString().replace("-", "");
	private HttpServer server;
	private HttpsServer httpsServer;
	private volatile boolean running;
	/** frames the stream paths have sent */
	public volatile int framesSent;
	/** voice bytes (the audio parts' payloads, not the control commands) the app has pushed to /dev2/dgtalkie.cgi */
	public volatile int talkBytes;
	/** path -> settings */
	public final Map<String, Map<String, String>> settings = new HashMap<>();
	/** ssid -> key of the networks the camera sees */
	public final Map<String, String> networks = new LinkedHashMap<>();
	public final Map<String, String> presets = new LinkedHashMap<>();
	/** SD card: full file path such as "/20240101/10/clip1.mp4" -> file name */
	public final Map<String, String> sdFiles = new LinkedHashMap<>();
	public int resets;
	/** status lines the notify stream sends, such as "md1=on" */
	public final java.util.List<String> events = new java.util.ArrayList<>();

	public CameraStandIn(String password) {
		this.password = password;
		defaults();
	}

	private void defaults() {
		settings.clear();
		put("/config/icr.cgi", "mode", "auto");
		put("/daynight.cgi", "DayNightMode", "0");
		put("/config/motion.cgi", "enable", "no", "mbmask", "0000000000000000000000000", "sensitivity", "50", "pir", "no", "pir_sensitivity", "50");
		put("/config/audio_detection.cgi", "enable", "no", "sensitivity", "70");
		put("/config/thermal_detection.cgi", "enable", "no");
		put("/system.cgi", "LEDControl", "1", "mode", "on", "CameraName", "cam");
		put("/config/datetime.cgi", "method", "1", "timeserver", "", "timezone", "5", "TZLocation", "America/Denver");
		put("/datetime.cgi", "DateTimeMode", "0", "TimeServerIPAddress", "", "TimeZoneIndex", "0");
		put("/motion.cgi", "MotionDetectionEnable", "0", "MotionDetectionBlockSet", "0000000000000000000000000", "MotionDetectionSensitivity", "50");
		put("/sdbdetection.cgi", "SoundDetectionEnable", "0", "SoundDetectionDB", "70");
		put("/config/camera_info.cgi", "name", "cam");
		put("/common/info.cgi", "model", "DCS-TEST", "version", "1.00", "macaddr", "00:11:22:33:44:55", "name", "cam");
		put("/config/mic.cgi", "enable", "yes", "volume", "50");
		put("/config/speaker.cgi", "enable", "yes", "volume", "50");
		put("/music/sys_music_list.cgi", "num", "2", "items", "lullaby1.mp3:lullaby2.mp3");
		put("/music/sys_music_play.cgi", "file", "", "timer", "00:00:00", "playing_music", "off");
		put("/config/displaymode.cgi", "mode", "1O");
		put("/config/displaymode_info.cgi", "mode", "1O");
		put("/image.cgi", "LightFrequency", "1"); // 1: 60 Hz, 0: 50 Hz
		put("/config/ptz_info.cgi", "pmin", "-170", "pmax", "170", "tmin", "-30", "tmax", "90");
		put("/config/ptz_pos.cgi", "p", "0", "t", "0");
		put("/config/ptz_home.cgi", "p", "0", "t", "0");
		put("/config/wireless.cgi", "enable", "no", "essid", "", "auth", "", "encryption", "");
		put("/wireless.cgi", "WirelessMode", "0", "WirelessDisable", "0", "SSID", "", "APSSID", "", "APExtendName", "0");
		// sizes in KB, as the app reads them (a 15 GB card, 3 GB used)
		put("/config/sdcard.cgi", "status", "ready", "total", "15728640", "used", "3145728", "free", "12582912");
		put("/videoclip.cgi", "enable", "0");
		put("/config/light_ctrl.cgi", "action", "off", "mode", "auto");
		put("/config/stream_info.cgi", "vprofilenum", "2", "vprofile1", "H264", "vprofileurl1", "/dgh264.mpt", "vprofileres1", "1280x720",
				"vprofile2", "H264", "vprofileurl2", "/dgh264.mpt", "vprofileres2", "320x240");
		put("/cgi/admin/recorder.cgi", "enable", "0", "recycle", "1", "keepSpace", "100", "schedule", "0", "byMotion", "0", "bySound", "0", "continuous", "0");
		presets.clear();
		sdFiles.clear();
		sdFiles.put("/20240101/10/clip1.mp4", "clip1.mp4");
	}

	private void put(String path, String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		settings.put(path, m);
	}

	public CameraStandIn start() throws IOException {
		return start(0, 0);
	}

	/** Starts on these ports (0: any free one), as a camera that went away comes back on its own ports. */
	public CameraStandIn start(int httpPort, int secPort) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "camera-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), secPort), 0);
		if (tls == null)
			tls = sslContext();
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		httpsServer.createContext("/", this::handle);
		httpsServer.setExecutor(server.getExecutor());
		httpsServer.start();
		running = true;
		return this;
	}

	public int httpsPort() {
		return httpsServer.getAddress().getPort();
	}

	/** A self-signed key for 127.0.0.1, made with the JDK's keytool. */
	/** The stand-in's certificate, trusted as a device would trust its camera's: a PKCS12 trust store (password "camera"). */
	public File trustStore() throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("camera", keys.getCertificate("camera"));
		File f = File.createTempFile("camera-trust", ".p12");
		f.deleteOnExit();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			trust.store(out, "camera".toCharArray());
		}
		return f;
	}

	private KeyStore keys;
	/** the key the HTTPS port answers with, kept across a stop and start */
	private SSLContext tls;

	private SSLContext sslContext() throws IOException {
		try {
			File dir = java.nio.file.Files.createTempDirectory("camera-stand-in").toFile();
			File store = new File(dir, "key.p12");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
					"-keysize", "2048", "-alias", "camera", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", "camera", "-keypass", "camera").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			p.waitFor();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				ks.load(in, "camera".toCharArray());
			}
			keys = ks;
			store.delete();
			dir.delete();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "camera".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		// the connections close first: a camera going off ends its streams without their last chunk
		server.stop(0);
		httpsServer.stop(0);
		running = false;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// HNAP has its own challenge login; over HTTPS the web server's Digest comes first
			if (ex.getRequestURI().getPath().equals("/HNAP1/") && (!(ex instanceof com.sun.net.httpserver.HttpsExchange) || authorized(ex))) {
				hnap(ex);
				return;
			}
			if (!authorized(ex)) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + realm + "\", qop=\"auth\", nonce=\"" + nonce + "\"");
				send(ex, 401, "text/plain", new byte[0]);
				return;
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			if (path.equals("/dgh264.mpt") || path.equals("/audio.cgi") || path.matches("/av2/ACAS(-ULAW)?\\.cgi") || path.matches("/video/\\w+\\.cgi")) {
				stream(ex, path);
				return;
			}
			if (path.equals("/dev2/dgtalkie.cgi")) {
				// talk: one long upload, read as it comes until the app hangs up, of little-endian parts, each led by
				// its tag and header length: 32-byte control commands (tag f7010000) and audio parts (tag f6010000,
				// a 40-byte header whose third int is the length of the voice bytes that follow)
				java.io.DataInputStream in = new java.io.DataInputStream(ex.getRequestBody());
				byte[] head = new byte[8];
				try {
					for (;;) {
						in.readFully(head);
						java.nio.ByteBuffer part = java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
						byte[] rest = new byte[part.getInt(4) - 8];
						in.readFully(rest);
						if (part.getInt(0) == 0xF6010000) {
							int size = java.nio.ByteBuffer.wrap(rest).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0);
							in.readFully(new byte[size]);
							talkBytes += size;
						}
					}
				} catch (java.io.EOFException end) {
					// the app hung up
				}
				send(ex, 200, "text/plain", new byte[0]);
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			synchronized (this) {
				route(ex, path, q);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		q.remove("ConfigReboot");
		if (path.startsWith("/summary/")) {
			// a day's summary video (/summary/<day>/summary_<day>.mp4) and its thumbnail (.jpg), for the days summary.cgi lists
			boolean listed = settings.containsKey("/config/summary.cgi") && ("|" + settings.get("/config/summary.cgi").get("list") + "|").contains("|" + path.split("/")[2] + "|");
			boolean jpg = path.endsWith(".jpg");
			send(ex, listed ? 200 : 404, jpg ? "image/jpeg" : "video/mp4", !listed ? new byte[0] : jpg ? jpeg() : clip());
			return;
		}
		switch (path) {
			case "/config/summary.cgi": {
				// asked for a listed day, it names where that day's summary video is served
				Map<String, String> s = settings.get(path);
				String day = q.get("date");
				if (s != null && day != null && ("|" + s.get("list") + "|").contains("|" + day + "|")) {
					s.put("summary", "/summary/" + day + "/summary_" + day + ".mp4");
				} else if (s != null && day != null) {
					s.remove("summary");
				}
				break;
			}
			case "/image/jpeg.cgi":
			case "/image2/jpeg.cgi":
			case "/image/dgjpeg.cgi":
				send(ex, 200, "image/jpeg", jpeg());
				return;
			case "/config/notify_stream.cgi":
				text(ex, 200, String.join("\r\n", events) + "\r\nplaying_music=" + settings.get("/music/sys_music_play.cgi").get("playing_music") + "\r\n");
				return;
			case "/music/sys_music_play.cgi":
				q.put("playing_music", "on");
				break;
			case "/music/music_stop.cgi":
				settings.get("/music/sys_music_play.cgi").put("playing_music", "off");
				text(ex, 200, "ok");
				return;
			case "/reset.cgi":
				if ("Yes".equals(q.get("FactoryReset"))) {
					resets++;
					defaults();
				}
				text(ex, 200, "FactoryReset=Yes");
				return;
			case "/config/ptz_preset.cgi":
				Map<String, String> pos = settings.get("/config/ptz_pos.cgi");
				if ("add".equals(q.get("act"))) {
					presets.put(q.get("name"), pos.get("p") + "," + pos.get("t"));
				} else if ("del".equals(q.get("act"))) {
					presets.remove(q.get("name"));
				}
				text(ex, 200, "ok");
				return;
			case "/config/ptz_preset_list.cgi":
				StringBuilder sb = new StringBuilder("presets=" + presets.size() + "\r\n");
				presets.forEach((k, v) -> sb.append(k).append('=').append(v).append("\r\n"));
				text(ex, 200, sb.toString());
				return;
			case "/config/ptz_move.cgi":
				settings.get("/config/ptz_pos.cgi").putAll(q);
				text(ex, 200, lines(settings.get("/config/ptz_pos.cgi")));
				return;
			case "/cgi/ptdc.cgi": {
				Map<String, String> p = settings.get("/config/ptz_pos.cgi");
				p.put("p", String.valueOf(Integer.parseInt(p.get("p")) + Integer.parseInt(q.get("posX"))));
				p.put("t", String.valueOf(Integer.parseInt(p.get("t")) + Integer.parseInt(q.get("posY"))));
				text(ex, 200, lines(p));
				return;
			}
			case "/config/ptz_home.cgi": {
				Map<String, String> home = settings.get(path);
				if ("go".equals(q.get("act"))) {
					settings.get("/config/ptz_pos.cgi").putAll(home);
				}
				text(ex, 200, lines(home));
				return;
			}
			case "/config/wlansurvey.cgi":
			case "/sitesurvey.cgi": {
				StringBuilder s = new StringBuilder();
				networks.forEach((ssid, key) -> s.append("ssid=").append(ssid).append("\r\nsignal=80\r\nmode=Infrastructure\r\nencryption=")
						.append(key.isEmpty() ? "none" : "AES").append("\r\nauth=").append(key.isEmpty() ? "OPEN" : "WPA2PSK").append("\r\n"));
				text(ex, 200, s.toString());
				return;
			}
			case "/config/wireless.cgi": {
				String ssid = q.get("essid");
				if (ssid != null) {
					String key = q.containsKey("passphrase") ? q.get("passphrase") : q.getOrDefault("key1", "");
					if (!networks.containsKey(ssid) || !networks.get(ssid).equals(key)) {
						text(ex, 400, "");
						return;
					}
					q.put("enable", "yes");
					q.remove("passphrase");
					q.remove("key1");
				}
				break;
			}
			case "/system.cgi":
				// one LED, written as LEDControl=1|0 or mode=on|off
				if (q.containsKey("LEDControl")) {
					q.put("mode", "1".equals(q.get("LEDControl")) ? "on" : "off");
				} else if (q.containsKey("mode")) {
					q.put("LEDControl", "on".equals(q.get("mode")) ? "1" : "0");
				}
				break;
			case "/config/sdcard_format.cgi":
				if ("go".equals(q.get("format"))) {
					sdFiles.clear();
					settings.get("/config/sdcard.cgi").put("free", settings.get("/config/sdcard.cgi").get("total"));
					settings.get("/config/sdcard.cgi").put("used", "0");
				}
				text(ex, 200, "format=ok");
				return;
			case "/config/sdcard_list.cgi": {
				// the folders or files just below path (days, then hours, then clips): "name|d|0|count" or "name|f|size|0"
				String dir = q.getOrDefault("path", "/").replaceAll("/+$", "") + "/";
				Map<String, Integer> below = new java.util.TreeMap<>();
				for (String f : sdFiles.keySet()) {
					if (f.startsWith(dir)) {
						below.merge(f.substring(dir.length()).split("/")[0], 1, Integer::sum);
					}
				}
				java.util.List<String> items = new java.util.ArrayList<>();
				below.forEach((k, n) -> items.add(sdFiles.containsKey(dir + k) ? k + "|f|" + clip().length + "|0" : k + "|d|0|" + n));
				int size = Integer.parseInt(q.getOrDefault("pagesize", "100")), page = Integer.parseInt(q.getOrDefault("page", "1"));
				java.util.List<String> shown = items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size));
				text(ex, 200, "sd_status=" + settings.get("/config/sdcard.cgi").get("status") + "\r\ntotal_page=" + ((items.size() + size - 1) / size)
						+ "\r\nitems=" + String.join(":", shown) + "\r\n");
				return;
			}
			case "/config/sdcard_delete.cgi": {
				// name lists files or folders, ':'-joined, inside path; the answer's items lists, the same way, those it deleted
				String dir = q.getOrDefault("path", "/").replaceAll("/+$", "") + "/";
				java.util.List<String> removed = new java.util.ArrayList<>();
				for (String n : q.getOrDefault("name", q.getOrDefault("file", "")).split(":")) {
					if (sdFiles.keySet().removeIf(f -> !n.isEmpty() && (f.equals(dir + n) || f.startsWith(dir + n + "/"))))
						removed.add(n);
				}
				text(ex, removed.isEmpty() ? 404 : 200, removed.isEmpty() ? "delete=fail" : "items=" + String.join(":", removed) + "\r\n");
				return;
			}
			case "/config/sdcard_download.cgi": {
				String f = q.getOrDefault("path", "").replaceAll("/+$", "") + "/" + q.get("file");
				if (f.endsWith(".jpg") && sdFiles.containsKey(f.replaceAll("jpg$", "mp4"))) {
					send(ex, 200, "image/jpeg", jpeg()); // a clip's thumbnail
					return;
				}
				send(ex, sdFiles.containsKey(f) ? 200 : 404, "video/mp4", sdFiles.containsKey(f) ? clip() : new byte[0]);
				return;
			}
			case "/cgi/admin/recorder.cgi": {
				Map<String, String> r = settings.get(path);
				if (q.containsKey("recordEnable")) {
					q.put("enable", q.remove("recordEnable"));
				}
				r.putAll(q);
				send(ex, 200, "text/xml", ("<root><config><record><enable>" + r.get("enable") + "</enable><recycle>" + r.get("recycle")
						+ "</recycle><keepSpace>" + r.get("keepSpace") + "</keepSpace><recordingType><byMotion>" + r.get("byMotion")
						+ "</byMotion><bySound>" + r.get("bySound") + "</bySound><continuous>" + r.get("continuous")
						+ "</continuous></recordingType><schedule><enable>" + r.get("schedule") + "</enable></schedule></record></config></root>")
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
			default:
				break;
		}
		Map<String, String> m = settings.get(path);
		if (m == null) {
			text(ex, 404, "");
			return;
		}
		m.putAll(q);
		text(ex, 200, lines(m));
	}

	/** the newest firmware the camera has heard of (GetFirmwareStatus); a factory reset keeps it */
	public String latestFirmware = "1.00";
	private String hnapChallenge, hnapPublicKey, hnapCookie, hnapKey;

	/**
	 * HNAP (POST /HNAP1/, SOAP): Login Action=request hands out Challenge, Cookie and PublicKey; Action=login takes
	 * HMAC-MD5(Challenge) under the key HMAC-MD5(Challenge) keyed PublicKey+password. Every other action needs the uid
	 * cookie and HNAP_AUTH = HMAC-MD5(time + SOAPAction) under that key. Model, firmware and name are /common/info.cgi's.
	 */
	private void hnap(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		synchronized (this) {
			hnap(ex, body);
		}
	}

	private void hnap(HttpExchange ex, String body) throws IOException {
		String soap = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction"));
		String action = soap.replaceAll(".*/|\"", "");
		Map<String, String> info = settings.get("/common/info.cgi");
		String inner;
		if (action.equals("Login") && "request".equals(tag(body, "Action"))) {
			hnapChallenge = UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
			hnapPublicKey = UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
			hnapCookie = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			hnapKey = null;
			inner = "<LoginResult>OK</LoginResult><Challenge>" + hnapChallenge + "</Challenge><Cookie>" + hnapCookie + "</Cookie><PublicKey>" + hnapPublicKey + "</PublicKey>";
		} else if (action.equals("Login")) {
			String key = hnapChallenge == null ? null : hmac(hnapChallenge, hnapPublicKey + password);
			hnapKey = key != null && hmac(hnapChallenge, key).equals(tag(body, "LoginPassword")) ? key : null;
			inner = "<LoginResult>" + (hnapKey != null ? "success" : "failed") + "</LoginResult>";
		} else {
			String[] auth = String.valueOf(ex.getRequestHeaders().getFirst("HNAP_AUTH")).split(" ");
			if (hnapKey == null || auth.length != 2 || !String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).contains("uid=" + hnapCookie)
					|| !auth[0].equals(hmac(auth[1] + soap, hnapKey))) {
				send(ex, 401, "text/xml", new byte[0]);
				return;
			}
			if (action.equals("GetDeviceSettings")) {
				inner = "<Type>NetworkCamera</Type><DeviceName>" + info.get("name") + "</DeviceName><ModelName>" + info.get("model") + "</ModelName><FirmwareVersion>"
						+ info.get("version") + "</FirmwareVersion><SOAPActions><string>GetDeviceSettings</string><string>GetFirmwareStatus</string></SOAPActions>";
			} else if (action.equals("GetFirmwareStatus")) {
				inner = "<CurrentFWVersion>" + info.get("version") + "</CurrentFWVersion><LatestFWVersion>" + latestFirmware + "</LatestFWVersion>";
			} else {
				inner = null;
			}
			inner = inner == null ? "<" + action + "Result>ERROR</" + action + "Result>" : inner + "<" + action + "Result>OK</" + action + "Result>";
		}
		send(ex, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ action + "Response xmlns=\"http://purenetworks.com/HNAP1/\">" + inner + "</" + action + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String hmac(String data, String key) {
		try {
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
			mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends parts until the app hangs up or the stand-in stops, one every 40 ms. */
	private void stream(HttpExchange ex, String path) throws IOException {
		boolean audio = path.equals("/audio.cgi") || path.startsWith("/av2/");
		// /dgh264.mpt carries the camera's first profile: JPEG frames on an MJPEG camera
		boolean h264 = path.equals("/dgh264.mpt") && settings.get("/config/stream_info.cgi").get("vprofile1").contains("264");
		byte[] jpeg = h264 || audio ? null : jpeg();
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream os = ex.getResponseBody()) {
			for (int n = 0; running; n++) {
				byte[] data = audio ? new byte[320] : h264 ? accessUnit(n) : jpeg;
				if (audio) {
					java.util.Arrays.fill(data, (byte) 0xff); // u-law silence
				}
				long us = n * 40000L;
				String head = "--frame\r\nContent-Type: " + (audio ? "audio/basic" : h264 ? "video/H264" : "image/jpeg")
						+ "\r\nContent-Length: " + data.length + "\r\nX-Time-sec: " + us / 1000000 + "\r\nX-Time-usec: " + us % 1000000 + "\r\n";
				os.write(head.getBytes(StandardCharsets.US_ASCII));
				if (jpeg != null) {
					// a NIPCA camera's JPEG frame also carries its size marker: signature, six bytes, the length in 7-bit groups
					int l = data.length;
					os.write("X-Size: ".getBytes(StandardCharsets.US_ASCII));
					os.write(new byte[] {0x33, 0x32, 0x39, 0x37, 0x14, 0x04, 32, 32, 32, 32, 32, 32, (byte) ((l & 127) << 1),
							(byte) ((l >> 7 & 1) | ((l >> 8 & 127) << 1)), (byte) ((l >> 15 & 1) | ((l >> 16 & 127) << 1)), (byte) (l >> 23 & 1)});
					os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				}
				os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				os.write(data);
				os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				os.flush();
				framesSent++;
				Thread.sleep(40);
			}
		} catch (IOException | InterruptedException e) {
			// the app closed the stream
		}
	}

	/** One H.264 access unit: SPS and PPS before every tenth, a slice NAL of plain bytes otherwise. */
	private static byte[] accessUnit(int n) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] start = {0, 0, 0, 1};
		if (n % 10 == 0) {
			out.writeBytes(start);
			out.writeBytes(new byte[] {0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xd9, 0x01, 0x40, 0x16, (byte) 0xe8});
			out.writeBytes(start);
			out.writeBytes(new byte[] {0x68, (byte) 0xce, 0x3c, (byte) 0x80});
		}
		out.writeBytes(start);
		byte[] slice = new byte[1500];
		java.util.Arrays.fill(slice, (byte) 0x55);
		slice[0] = (byte) (n % 10 == 0 ? 0x65 : 0x41);
		out.writeBytes(slice);
		return out.toByteArray();
	}

	private static String lines(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		m.forEach((k, v) -> sb.append(k).append('=').append(v).append("\r\n"));
		return sb.toString();
	}

	private boolean authorized(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null) {
			return false;
		}
		if (h.startsWith("Basic ")) {
			return new String(Base64.getDecoder().decode(h.substring(6)), StandardCharsets.UTF_8).equals(USER + ":" + password);
		}
		if (!h.startsWith("Digest ")) {
			return false;
		}
		Map<String, String> a = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,\\s]*)").matcher(h.substring(7));
		while (m.find()) {
			a.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		}
		if (!USER.equals(a.get("username")) || !nonce.equals(a.get("nonce"))) {
			return false;
		}
		String ha1 = md5(USER + ":" + realm + ":" + password);
		String ha2 = md5(ex.getRequestMethod() + ":" + a.get("uri"));
		String expected = a.get("qop") != null
				? md5(ha1 + ":" + nonce + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2)
				: md5(ha1 + ":" + nonce + ":" + ha2);
		return expected.equals(a.get("response"));
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) {
			return m;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** what an SD clip holds (the stand-in stores no real video) */
	private static byte[] clip() {
		return "clip".getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] jpeg() throws IOException {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static void text(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// one request a connection, as a camera's small web server answers: no idle connection is left in a relay's pipe
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
