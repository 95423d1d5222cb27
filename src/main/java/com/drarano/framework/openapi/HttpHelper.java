/*
 * Opens HTTP or HTTPS connections with fixed timeouts and headers, and turns a server answer into
 * either a redirect target or a typed exception. openConnection3 builds the connection, and for
 * HTTPS it hands the TLS socket factory a certificate read from the assets set through setAssets.
 * readResponse then connects and sorts the outcome by status code and body text. A separate chain,
 * readResponseString over readResponseBytes and getResponseStream, reads an answered connection's
 * body and reports failure as an empty string instead of throwing. The static fields are shared by
 * every caller in the process.
 */
package com.drarano.framework.openapi;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.drarano.framework.error.AuthException;
import com.drarano.framework.error.ClosedException;
import com.drarano.framework.error.ParseException2;
import com.drarano.framework.error.RequestException;
import com.drarano.framework.error.ResponseException;
import com.drarano.framework.error.SendException;
import com.drarano.framework.error.StreamException;
import com.drarano.framework.http.TlsSocketFactory;
import com.drarano.framework.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpHelper {

	private static boolean enabled = true;
	public static void setEnabled(boolean v) {
		enabled = v;
	}
	/**
	 * Read only by openHttpsConnection; while it is null, no certificate file is loaded and a null
	 * certificate is passed on.
	 */
	private static AssetManager assets = null;
	public static void setAssets(AssetManager v) {
		assets = v;
	}
	

	/**
	 * 读取数据
	 * 
	 * @param {@link HttpURLConnection}
	 * @return
	 */
	public static String readResponse(HttpURLConnection conn)
			throws AuthException, ResponseException, StreamException,
			SendException, ClosedException, RequestException,
			ParseException2, IllegalAccessException {
		// Only a 302 with a non-empty Location header returns normally, giving that URI. Every
		// other outcome, 200 included, ends in an exception, and the catches below remap most of
		// them; for example, a ResponseException from any branch leaves as SendException.
		try {			
			conn.connect();
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				String uri = conn.getHeaderField("Location");
				if (!TextUtils.isEmpty(uri)) {
					return uri;
				} else {
					throw new com.drarano.framework.error.SendException();
				}
			} else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				InputStream iStream;
				// HttpURLConnection.getInputStream throws for a 400 status, so the error stream is
				// the usual source here; if both fail, the body is treated as unreadable.
				try {
					iStream = new BufferedInputStream(conn.getInputStream());
				} catch (Exception e) {
					try {
						iStream = new BufferedInputStream(conn.getErrorStream());
					} catch (Exception e3) {
						throw new com.drarano.framework.error.ResponseException();
					}
				}
				byte[] bytes = new byte[8192];
				int size;
				String responseStr = "";
				// A read that returns 0 or -1 ends the loop, and each chunk is decoded on its own
				// with the platform default charset.
				while ((size = iStream.read(bytes)) > 0) {
					responseStr += new String(bytes, 0, size);
				}
				if (!TextUtils.isEmpty(responseStr)) {
					Logger.info("OpenApiHttpHelper", "getRedirectUri",
							"(400) error message:" + responseStr);
				}
				// These are substring tests run in this order, so a body holding both "code":101
				// and "timestamp": takes the code-10 branch, because "code":10 is a prefix of
				// "code":101.
				if (!TextUtils.isEmpty(responseStr)
						&& responseStr.contains("\"code\":13")) {
					throw new ClosedException();
				} else if (!TextUtils.isEmpty(responseStr)
						&& responseStr.contains("\"code\":10")
						&& responseStr.contains("\"timestamp\":")) {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					try {
						JSONObject jsonObj = (JSONObject) jsonParser
								.nextValue(); // 此时还未读取任何json文本，直接读取就是一个JSONObject对象
						String timestamp = jsonObj.getJSONObject("error")
								.getString("timestamp");
						// ParseException2 carries the server's error.timestamp and is not caught
						// by the JSONException handler, so it leaves through the rethrow below.
						throw new ParseException2(timestamp);
					} catch (JSONException jsonEx) {
						jsonEx.printStackTrace();
						throw new com.drarano.framework.error.ResponseException();
					}
				} else if (!TextUtils.isEmpty(responseStr)
						&& responseStr.contains("\"code\":101")) {
					throw new IllegalAccessException();
				}
				// Reached when no known code matches; the outer catch converts it to
				// SendException.
				throw new com.drarano.framework.error.ResponseException();
			} else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
				InputStream iStream = new BufferedInputStream(
						conn.getInputStream());
				byte[] bytes = new byte[8192];
				int size;
				String responseStr = "";
				while ((size = iStream.read(bytes)) > 0) {
					responseStr += new String(bytes, 0, size);
				}
				if (!TextUtils.isEmpty(responseStr)) {
					Logger.info("OpenApiHttpHelper", "getRedirectUri",
							"(503) error message:" + responseStr);
				}
				if (!TextUtils.isEmpty(responseStr)) {
					// The expected shape is data.info[0].msg. A non-empty msg becomes
					// RequestException(msg), which is passed out unchanged. A missing key ends in
					// ResponseException via the JSONException handler, and an empty array or empty
					// msg ends in ResponseException below.
					JSONTokener json = new JSONTokener(responseStr);
					try {
						JSONObject object = (JSONObject) json.nextValue();
						JSONObject dataobj = object.getJSONObject("data");
						JSONArray jsonArray = dataobj.getJSONArray("info");
						String error = "";
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject item = (JSONObject) jsonArray.get(0);
							error = (String) item.get("msg");
						}
						if (!TextUtils.isEmpty(error)) {
							throw new com.drarano.framework.error.RequestException(error);
						}
					} catch (JSONException e) {
						Logger.error("OpenApiHttpHelper",
								"getRedirectUri - JSONException", e.getMessage());
						throw new com.drarano.framework.error.ResponseException();
					}
				}
				throw new com.drarano.framework.error.ResponseException();
			}
			// Any other status, 200 included, lands here. A non-empty body is logged and reported
			// as ResponseException, an empty one as SendException, and both leave as
			// SendException.
			InputStream iStream = new BufferedInputStream(
					conn.getInputStream());
			byte[] bytes = new byte[8192];
			int size;
			String responseStr = "";
			while ((size = iStream.read(bytes)) > 0) {
				responseStr += new String(bytes, 0, size);
			}
			if (!TextUtils.isEmpty(responseStr)) {
				Logger.info("OpenApiHttpHelper", "getRedirectUri", "("
						+ responseCode + ") error message:" + responseStr);
				throw new com.drarano.framework.error.ResponseException();
			}
			throw new com.drarano.framework.error.SendException();
		} catch (SocketTimeoutException e) {
			Logger.error("OpenApiHttpHelper",
					"getRedirectUri - SocketTimeoutException", e.getMessage());
			throw new com.drarano.framework.error.StreamException();
		} catch (IllegalStateException e) {
			Logger.error("OpenApiHttpHelper",
					"getRedirectUri - IllegalStateException", e.getMessage());
			throw new com.drarano.framework.error.AuthException();
		} catch (IOException e) {
			Logger.error("OpenApiHttpHelper", "getRedirectUri - IOException",
					e.getMessage());
			throw new com.drarano.framework.error.AuthException();
		} catch (com.drarano.framework.error.SendException e) {
			Logger.error("OpenApiHttpHelper",
					"getRedirectUri - ResponseIsEmptyException", e.getMessage());
			throw new com.drarano.framework.error.SendException();
		} catch (com.drarano.framework.error.ResponseException e) {
			Logger.error("OpenApiHttpHelper",
					"getRedirectUri - ResponseIsEmptyException", e.getMessage());
			throw new com.drarano.framework.error.SendException();
		} catch (ClosedException e) {
			Logger.error("OpenApiHttpHelper",
					"getRedirectUri - UserInvalidException", e.getMessage());
			throw new ClosedException();
		} catch (IllegalAccessException e) {
			Logger.error("OpenApiHttpHelper",
					"getRedirectUri - IllegalAccessException", e.getMessage());
			throw new IllegalAccessException();
		} catch (ParseException2 e) {
			throw e;
		} catch (RequestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new com.drarano.framework.error.StreamException();
		}
	}

	public static HttpURLConnection openConnection3(String url) {
		HttpURLConnection conn = null;
		// Sets a JVM-wide system property on each call, which affects every later URL connection
		// in the process, not just this one.
		System.setProperty("http.keepAlive", "false");
		// The choice is a substring test anywhere in the URL, not a check of the scheme.
		if (url.contains("https")) {
			conn = openHttpsConnection(url);
		} else {
			conn = openHttpConnection(url);
		}
		return conn;
	}

	// https客户端；证书或SSL设置失败时返回null
	private static HttpURLConnection openHttpsConnection(String url) {
		HttpsURLConnection handler = null;
		try {
			URL path = new URL(url);
			handler = (HttpsURLConnection) path.openConnection();
			Certificate cer = null;
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// A failure reading or parsing the certificate is only printed, leaving cer null, and
			// the socket factory is still built with it.
			if (factory != null && assets != null) {		
				InputStream cert = null;
				try {
					cert = new BufferedInputStream(assets.open("r1.crt"));
					cer = factory.generateCertificate(cert);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cert != null) {
						cert.close();
					}
				}
			}
			TlsSocketFactory sslFactory = new TlsSocketFactory();
			handler.setSSLSocketFactory(sslFactory.createSslFactory(cer,
					true));
		} catch (Exception e) {
			handler = null;
			e.printStackTrace();
			Logger.error("OpenApiHttpHelper", "getHttpsClient", e.getMessage());
			return handler;
		}
		try {
			// Timeouts are in milliseconds, so 30 * 1000 gives 30 seconds for both connect and
			// read.
			handler.setReadTimeout(30 * 1000);
			handler.setConnectTimeout(30 * 1000);
			handler.setRequestProperty("accept", "*/*");
			handler.setRequestProperty("connection", "Keep-Alive");
			handler.setRequestProperty("User-Agent", "Mozilla/5.0");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("OpenApiHttpHelper", "getHttpsClient", e.getMessage());
		}
		return handler;
	}

	// http客户端
	private static HttpURLConnection openHttpConnection(String url) {
		HttpURLConnection handler = null;
		try {
			URL path = new URL(url);
			handler = (HttpURLConnection) path.openConnection();
			handler.setReadTimeout(30 * 1000);
			handler.setConnectTimeout(30 * 1000);
			handler.setRequestProperty("accept", "*/*");
			handler.setRequestProperty("User-Agent", "Mozilla/5.0");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("OpenApiHttpHelper", "getHttpClient", e.getMessage());
		}
		return handler;
	}

	/**
	 * 解码返回
	 * 
	 * @param handler
	 * @param responseCode
	 * @return
	 */
	private static InputStream getResponseStream(HttpURLConnection handler,
			int responseCode) {
		InputStream istream = null;
		if (handler != null)
		{
			try {
				Logger.info("OpenApiHttpHelper", "doHttpPostRtnStream",
						"Method:" + handler.getRequestMethod()
								+ " responseCode = " + responseCode);
				// Any code other than 200 prefers the error stream; getErrorStream gives null when
				// there is no error body, so the input stream is tried next.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					istream = handler.getInputStream();
				} else {
					istream = handler.getErrorStream();
					if (istream == null)
						istream = handler.getInputStream();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return istream;
	}

	/**
	 * 解码返回
	 * 
	 * @param handler
	 * @param responseCode
	 * @return
	 */
	protected static String readResponseString(HttpURLConnection handler,
			int responseCode) {
		String result = "";
		try {
			// When the bytes are null, new String throws and the caught exception leaves result as
			// the empty string, so callers see "" for any failure.
			byte[] bytes = readResponseBytes(handler, responseCode);
			result = new String(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 解码返回
	 * 
	 * @param handler
	 * @param responseCode
	 * @return
	 */
	private static byte[] readResponseBytes(HttpURLConnection handler,
			int responseCode) {
		byte[] result = null;
		InputStream istream = null;
		try {
			istream = getResponseStream(handler, responseCode);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[8192];
			int size;
			while ((size = istream.read(bytes)) > 0) {
				baos.write(bytes, 0, size);
			}
			result = baos.toByteArray();
		} catch (Exception e) {
			// A null stream from getResponseStream fails on its first read and lands here, so the
			// method returns null; a failure partway through a read also discards what was read.
			e.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
