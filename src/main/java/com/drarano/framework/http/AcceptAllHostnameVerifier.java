/*
 * Hostname check that HttpClient installs on each HTTPS connection; verify returns true for every
 * host name and session.
 */
package com.drarano.framework.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
	final HttpClient client;

	AcceptAllHostnameVerifier(HttpClient client) {
		this.client = client;
	}

	@Override
	public final boolean verify(String hostName, SSLSession session) {
		return true;
	}
}
