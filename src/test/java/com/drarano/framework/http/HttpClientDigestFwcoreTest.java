package com.drarano.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A camera CGI behind HTTP digest auth on loopback: HttpClient logs in with digest and parses the XML reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientDigestFwcoreTest {
	private static final String REALM = "cam";
	private static final String NONCE = "a1b2c3";
	private HttpServer server;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config/info.cgi", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			boolean ok = auth != null && validDigest(auth, "admin", "secret", exchange.getRequestMethod());
			byte[] body = ok ? "<info><model>DCS-8000</model><version>1.02</version></info>".getBytes("UTF-8") : new byte[0];
			if (!ok) {
				exchange.getResponseHeaders().add("WWW-Authenticate",
						"Digest realm=\"" + REALM + "\", qop=\"auth,auth-int\", nonce=\"" + NONCE + "\", opaque=\"xyz\"");
			} else {
				exchange.getResponseHeaders().add("Content-Type", "text/xml");
			}
			exchange.sendResponseHeaders(ok ? 200 : 401, ok ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private HttpClient client(String password) {
		HttpClient client = new HttpClient();
		client.config.username = "admin";
		client.config.password = password;
		client.config.timeout = 5000;
		return client;
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/config/info.cgi";
	}

	@Test
	public void digestLoginReadsCameraXml() {
		HttpClient client = client("secret");
		Object reply = client.requestBytes(url(), null, null, HttpClient.GET_METHOD);
		Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) reply).get("info");
		assertEquals("DCS-8000", info.get("model"));
		assertEquals("1.02", info.get("version"));
	}

	@Test
	public void wrongPasswordStaysUnauthorized() throws Exception {
		HttpClient client = client("wrong");
		assertEquals(401, client.openConnection2(url(), null, null, HttpClient.GET_METHOD).getResponseCode());
	}

	// The server side of RFC 2617 with qop=auth, written here from the RFC.
	private static boolean validDigest(String header, String user, String password, String method) throws java.io.IOException {
		Map<String, String> p = new HashMap<>();
		for (String part : header.substring("Digest ".length()).split(",\\s*")) {
			int eq = part.indexOf('=');
			p.put(part.substring(0, eq).trim(), part.substring(eq + 1).replace("\"", ""));
		}
		String ha1 = md5(user + ":" + REALM + ":" + password);
		String ha2 = md5(method + ":" + p.get("uri"));
		String expected = md5(ha1 + ":" + NONCE + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
		return user.equals(p.get("username")) && "auth".equals(p.get("qop")) && "xyz".equals(p.get("opaque"))
				&& "/config/info.cgi".equals(p.get("uri")) && expected.equals(p.get("response"));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
