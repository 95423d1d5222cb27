// Stand-in for an HNAP router: POST /HNAP1/ (SOAP) on 127.0.0.1, challenge login and the firmware actions, state in memory.
package stubs.router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Login: Action=request hands out Challenge, Cookie and PublicKey; Action=login accepts
 * LoginPassword = HMAC-MD5(Challenge) under PrivateKey = HMAC-MD5(Challenge) keyed PublicKey+password.
 * Every other action needs the uid cookie and HNAP_AUTH = HMAC-MD5(time + SOAPAction) under PrivateKey, else 401.
 * Start with {@code new HnapRouterStandIn("pw").start()}; the port is picked at run time.
 * Like a real router it also answers HTTPS (the relay route), on {@link #httpsPort()} with a self-signed key made at start;
 * there each request first needs HTTP Digest (admin and the router password), else 401 with the challenge.
 */
public final class HnapRouterStandIn {
	static final String NS = "http://purenetworks.com/HNAP1/";
	private final String password;
	private HttpServer server;
	private HttpsServer httpsServer;
	private KeyStore keys;
	private String challenge, publicKey, cookie, privateKey;
	public volatile boolean loggedIn;
	public String currentFw = "1.00", latestFw = "1.10";
	public boolean registered = true, autoUpdate = false;
	public String timeHour = "3", timeMinute = "0";
	public int downloadPercent = 0;
	/** Its MAC, which its web server's /common/info.cgi (behind Digest) reports to the app's LAN probe; null answers no such page. */
	public String mac;
	/** Its web pages and forms (the settings page's), served by the same web server as a real router's. */
	public final FormRouterStandIn forms;

	public HnapRouterStandIn(String password) {
		this.password = password;
		forms = new FormRouterStandIn(password);
	}

	public HnapRouterStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/HNAP1/", this::handle);
		server.createContext("/", forms::handle);
		server.createContext("/common/info.cgi", ex -> {
			if (mac == null) {
				reply(ex, 404, "");
			} else if (digestOk(ex)) {
				reply(ex, 200, "model=DIR-865L\nmacaddr=" + mac + "\n");
			} else {
				ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"router\", qop=\"auth\", nonce=\"" + nonce + "\"");
				reply(ex, 401, "");
			}
		});
		server.start();
		httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		httpsServer.createContext("/HNAP1/", ex -> {
			if (digestOk(ex)) {
				handle(ex);
			} else {
				ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"router\", qop=\"auth\", nonce=\"" + nonce + "\"");
				reply(ex, 401, "");
			}
		});
		httpsServer.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int httpsPort() {
		return httpsServer.getAddress().getPort();
	}

	/** A self-signed key for 127.0.0.1, made with the JDK's keytool. */
	private SSLContext sslContext() throws IOException {
		try {
			File dir = java.nio.file.Files.createTempDirectory("router-stand-in").toFile();
			File store = new File(dir, "key.p12");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
					"-keysize", "2048", "-alias", "router", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", "router", "-keypass", "router").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			p.waitFor();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				ks.load(in, "router".toCharArray());
			}
			keys = ks;
			store.delete();
			dir.delete();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "router".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		httpsServer.stop(0);
	}

	private final String nonce = UUID.randomUUID().toString().replace("-", "");

	private boolean digestOk(HttpExchange ex) throws IOException {
		String h = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		java.util.Map<String, String> a = new java.util.HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,\\s]*)").matcher(h);
		while (m.find()) {
			a.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		}
		try {
			String ha1 = md5("admin:router:" + password), ha2 = md5(ex.getRequestMethod() + ":" + a.get("uri"));
			return h.startsWith("Digest ") && nonce.equals(a.get("nonce"))
					&& md5(ha1 + ":" + nonce + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2).equals(a.get("response"));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return sb.toString();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String body = read(ex.getRequestBody());
		String soapAction = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction"));
		String action = soapAction.replace("\"", "").replace(NS, "");
		String inner;
		try {
			if (action.equals("Login")) {
				inner = login(body);
			} else {
				String auth = ex.getRequestHeaders().getFirst("HNAP_AUTH");
				String cookieHeader = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
				String[] parts = auth == null ? new String[0] : auth.split(" ");
				if (privateKey == null || parts.length != 2 || !cookieHeader.contains("uid=" + cookie)
						|| !parts[0].equals(hmac(parts[1] + soapAction, privateKey))) {
					reply(ex, 401, "");
					return;
				}
				inner = answer(action, body);
			}
		} catch (Exception e) {
			reply(ex, 500, "");
			return;
		}
		reply(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
				+ action + "Response xmlns=\"" + NS + "\">" + inner + "</" + action + "Response></soap:Body></soap:Envelope>");
	}

	private String login(String body) throws Exception {
		if ("request".equals(tag(body, "Action"))) {
			challenge = UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase(Locale.US);
			publicKey = UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase(Locale.US);
			cookie = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			privateKey = null;
			return "<LoginResult>OK</LoginResult><Challenge>" + challenge + "</Challenge><Cookie>" + cookie
					+ "</Cookie><PublicKey>" + publicKey + "</PublicKey>";
		}
		String key = hmac(challenge, publicKey + password);
		if (hmac(challenge, key).equals(tag(body, "LoginPassword"))) {
			privateKey = key;
			loggedIn = true;
			return "<LoginResult>success</LoginResult>";
		}
		return "<LoginResult>failed</LoginResult>";
	}

	private String answer(String action, String body) {
		switch (action) {
		case "GetDeviceSettings":
			StringBuilder sb = new StringBuilder("<Type>WirelessRouter</Type><ModelName>DIR-S</ModelName><FirmwareVersion>" + currentFw
					+ "</FirmwareVersion><SOAPActions>");
			for (String a : new String[] {"GetDeviceSettings", "GetFirmwareStatus", "GetFOTARegistration", "GetFirmwareAutoUpdate",
					"SetFirmwareAutoUpdate", "GetFirmwareValidation", "StartFirmwareDownload", "PollingFirmwareDownload"}) {
				sb.append("<string>").append(a).append("</string>");
			}
			return sb.append("</SOAPActions><GetDeviceSettingsResult>OK</GetDeviceSettingsResult>").toString();
		case "GetFirmwareStatus":
			return "<CurrentFWVersion>" + currentFw + "</CurrentFWVersion><LatestFWVersion>" + latestFw
					+ "</LatestFWVersion><LatestFWFVersionDate>2020-01-01</LatestFWFVersionDate><FWDownloadUrl></FWDownloadUrl>"
					+ "<FWUploadUrl></FWUploadUrl><RequireLevel>0</RequireLevel><GetFirmwareStatusResult>OK</GetFirmwareStatusResult>";
		case "GetFOTARegistration":
			return "<Registered>" + registered + "</Registered><DID>did-1</DID><GetFOTARegistrationResult>OK</GetFOTARegistrationResult>";
		case "GetFirmwareAutoUpdate":
			// a null time: the router's default schedule, written as an empty element
			return (timeHour == null ? "<TimeToUpdate/>" : "<TimeToUpdate><TimeHourValue>" + timeHour + "</TimeHourValue><TimeMinuteValue>" + timeMinute
					+ "</TimeMinuteValue><TimeMidDateValue>false</TimeMidDateValue></TimeToUpdate>") + "<AutoQuery>true</AutoQuery><AutoDownload>"
					+ autoUpdate + "</AutoDownload><AutoUpdate>" + autoUpdate
					+ "</AutoUpdate><BetaFirmware>false</BetaFirmware><GetFirmwareAutoUpdateResult>OK</GetFirmwareAutoUpdateResult>";
		case "SetFirmwareAutoUpdate":
			autoUpdate = "true".equals(tag(body, "AutoUpdate"));
			timeHour = tag(body, "TimeHourValue");
			timeMinute = tag(body, "TimeMinuteValue");
			return "<SetFirmwareAutoUpdateResult>OK</SetFirmwareAutoUpdateResult>";
		case "GetFirmwareValidation":
			return "<IsValid>" + (downloadPercent >= 100) + "</IsValid><CountDown>60</CountDown><GetFirmwareValidationResult>OK</GetFirmwareValidationResult>";
		case "StartFirmwareDownload":
			downloadPercent = 0;
			return "<StartFirmwareDownloadResult>OK</StartFirmwareDownloadResult>";
		case "PollingFirmwareDownload":
			downloadPercent = Math.min(100, downloadPercent + 50);
			return "<DownloadPercentage>" + downloadPercent + "</DownloadPercentage><PollingFirmwareDownloadResult>OK</PollingFirmwareDownloadResult>";
		default:
			return "<" + action + "Result>ERROR</" + action + "Result>";
		}
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	static String hmac(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format(Locale.US, "%02X", b & 0xff));
		}
		return sb.toString();
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
