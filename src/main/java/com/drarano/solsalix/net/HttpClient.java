/*
 * Performs a single HTTP or HTTPS GET and returns the response body as text. open builds and
 * configures a connection and stores it in a field. fetchString then connects, reads the whole
 * body and disconnects, so each open serves one fetch. The scheme is picked by whether the URL
 * starts with https. Failures are logged and surface as a null connection from open or an empty
 * string from fetchString.
 */
package com.drarano.solsalix.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public final class HttpClient {
	String logTag = "HttpClientHelperEx";
	/**
	 * Timeouts are in milliseconds; open overwrites both before any connection is built.
	 */
	int readTimeout = 5000;
	int connectTimeout = 60000;
	boolean useHttps = false;
	HttpURLConnection connection = null;
	final String methodGet = "GET";
	final String methodPost = "POST";

	public final HttpURLConnection open(String url, int readTimeout,
			int connectionTimeout) {

		if (url == null) {
			return null;
		}

		this.readTimeout = readTimeout;
		this.connectTimeout = connectionTimeout;
		// The test is case-sensitive, so a URL starting HTTPS goes to openHttp.
		if (url.startsWith("https")) {
			useHttps = true;
			connection = openHttps(url);
		} else {
			useHttps = false;
			connection = openHttp(url);
		}
		return connection;
	}

	private InputStream getResponseStream() {
		InputStream inputStream = null;
		try {
			if (connection != null) {
				connection = connect();
				// A non-200 reply still yields a body: the error stream if there is one, else the
				// input stream; any exception leaves the result null.
				if (connection.getResponseCode() == 200) {
					inputStream = connection.getInputStream();
				} else {
					inputStream = connection.getErrorStream();
					if (inputStream == null) {
						inputStream = connection.getInputStream();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	private byte[] readBytes() {
		byte[] bytes = null;
		InputStream in = null;
		try {
			in = getResponseStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				int size = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Reads in 1024-byte chunks until end of stream, so bodies of any length are
				// collected.
				while ((size = in.read(buf, 0, 1024)) != -1) {
					baos.write(buf, 0, size);
				}
				baos.flush();
				return baos.toByteArray();
			}
		} catch (Exception e) {
			Log.e(logTag, "getBytes exception ", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Disconnecting here ends the stored connection, so another fetch needs a fresh open.
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached only when there was no stream or reading threw, with bytes still null.
		return bytes;
	}

	public final String fetchString() {
		try {
			byte[] bytes = readBytes();
			if (bytes != null) {
				// Decoded with the platform default charset; a null result becomes an empty string
				// rather than null.
				return new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "doHttpGetRtnString", e);
		}
		return "";
	}

	private HttpURLConnection connect() {
		if (connection != null) {
			try {
				// Always GET, and the method must be set before connect.
				connection.setRequestMethod(methodGet);
				connection.connect();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return connection;
	}

	private HttpURLConnection openHttp(String url) {
		HttpURLConnection httpClient = null;
		try {
			// Either exception leaves httpClient null, which open returns.
			httpClient = (HttpURLConnection) new URL(url).openConnection();
			httpClient.setReadTimeout(readTimeout);
			httpClient.setConnectTimeout(connectTimeout);
			httpClient.setRequestProperty("accept", "*/*");
			httpClient.setRequestProperty("User-Agent", "Mozilla/5.0");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return httpClient;
	}

	private HttpURLConnection openHttps(String url) {
		HttpsURLConnection httpsClient = null;
		try {
			httpsClient = (HttpsURLConnection) new URL(url).openConnection();
			SslSocketFactory sslSocketFactory = new SslSocketFactory();
			SSLSocketFactory sslFactory = sslSocketFactory.createSslFactory();
			httpsClient.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
			httpsClient.setSSLSocketFactory(sslFactory);
			httpsClient.setReadTimeout(readTimeout);
			httpsClient.setConnectTimeout(connectTimeout);
			httpsClient.setRequestProperty("accept", "*/*");
			httpsClient.setRequestProperty("User-Agent", "Mozilla/5.0");
		} catch (MalformedURLException e) {
			// On a malformed URL or I/O error the connection is dropped and open returns null.
			httpsClient = null;
			Log.e(logTag, "getHttpsClient", e);
		} catch (IOException e) {
			httpsClient = null;
			Log.e(logTag, "getHttpsClient", e);
		}
		return httpsClient;
	}
}
