package com.http.digest;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP Digest authentication (RFC 7616, MD5, qop=auth) answering the WWW-Authenticate challenge
 * of a 401 reply.
 */
public final class DigestAuth {
	private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^,\\s]*)");
	private final Map<String, String> challenge = new HashMap<String, String>();
	private String username = "";
	private String password = "";
	private int nonceCount = 0;

	public static DigestAuth fromResponse(HttpURLConnection connection) {
		return fromChallenge(connection.getHeaderField("WWW-Authenticate"));
	}

	public static DigestAuth fromChallenge(String header) {
		DigestAuth auth = new DigestAuth();
		if (header != null && header.regionMatches(true, 0, "Digest", 0, 6)) {
			Matcher m = PARAM.matcher(header.substring(6));
			while (m.find()) {
				auth.challenge.put(m.group(1).toLowerCase(), m.group(3) != null ? m.group(3) : m.group(2));
			}
		}
		return auth;
	}

	public DigestAuth username(String username) {
		this.username = username;
		return this;
	}

	public DigestAuth password(String password) {
		this.password = password;
		return this;
	}

	/**
	 * Returns the Authorization header value for the request, or null when the reply held no
	 * digest challenge.
	 */
	public String authorizationFor(String method, String uri) {
		String realm = challenge.get("realm");
		String nonce = challenge.get("nonce");
		if (realm == null || nonce == null) {
			return null;
		}
		String qop = challenge.get("qop");
		String ha1 = md5(username + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		StringBuilder sb = new StringBuilder("Digest username=\"").append(username)
				.append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
				.append("\", uri=\"").append(uri).append("\", algorithm=MD5");
		if (qop != null && qop.contains("auth")) {
			String nc = String.format("%08x", ++nonceCount);
			byte[] raw = new byte[8];
			new SecureRandom().nextBytes(raw);
			String cnonce = hex(raw);
			sb.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\"");
			sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append("\"");
		} else {
			sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append("\"");
		}
		if (challenge.get("opaque") != null) {
			sb.append(", opaque=\"").append(challenge.get("opaque")).append("\"");
		}
		return sb.toString();
	}

	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
