// Stand-in for a camera's local web server: /common/info.cgi behind HTTP Digest (user admin), on 127.0.0.1.
package stubs.tunnel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CameraServer {
	private static final Pattern PARAM = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,\\s]*)");
	private final HttpServer server;
	private final String mac;
	private final String password;
	private final String nonce = Long.toHexString(System.nanoTime());

	public CameraServer(String mac, String password) throws IOException {
		this.mac = mac;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/common/info.cgi", this::info);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void info(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !valid(auth, ex.getRequestMethod())) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"camera\", nonce=\"" + nonce + "\", qop=\"auth\"");
			ex.sendResponseHeaders(401, -1);
			ex.close();
			return;
		}
		byte[] body = ("model=stand-in\nmacaddr=" + mac + "\n").getBytes();
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private boolean valid(String header, String method) {
		Map<String, String> p = new HashMap<>();
		Matcher m = PARAM.matcher(header.substring(header.indexOf(' ') + 1));
		while (m.find()) {
			p.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		}
		if (!"admin".equals(p.get("username")) || !nonce.equals(p.get("nonce"))) {
			return false;
		}
		String ha1 = md5("admin:camera:" + password);
		String ha2 = md5(method + ":" + p.get("uri"));
		String expect = p.containsKey("qop")
				? md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
				: md5(ha1 + ":" + nonce + ":" + ha2);
		return expect.equals(p.get("response"));
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
