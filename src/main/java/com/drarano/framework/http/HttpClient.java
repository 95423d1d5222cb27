/*
 * Sends GET and POST requests to a host described by a ConnectionConfig and decodes the response
 * by content type into bytes, text, line lists, bitmaps, parsed XML or JSON. requestBytes is the
 * main path: openConnection2 resolves relative paths, opens an HTTP or HTTPS connection and sends
 * parameters. It retries with a Digest Authorization header on 401 and reissues on 307.
 * getResponseStream then picks the body or error stream and convertData decodes it. Status codes,
 * error messages, URL and data go into the HttpResult made by initResult, so they are recorded
 * only after initResult has run.
 */
package com.drarano.framework.http;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.http.digest.DigestAuth;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpClient {
	public static String POST_METHOD = "POST";
	public static String GET_METHOD = "GET";
	/**
	 * Read limit for readBytes, readText and readLines, where 0 means unlimited. It is checked
	 * after each chunk or line, so a result can exceed it by up to one chunk or line.
	 */
	public int maxBytes = 0;
	public String logTag = "BaseHttpURLConnEx";
	/**
	 * Set only by getStream; the other paths record status codes in result.resultCode.
	 */
	public int lastResponseCode = -1;
	protected String authBasicScheme = "Basic";
	protected String authDigestScheme = "Digest";
	/**
	 * When non-empty, requestBytes decodes with this type instead of the server's Content-Type.
	 */
	public String contentTypeOverride;
	protected ResultListener listener;
	public HttpResult result;
	/**
	 * Passed to ConnectionConfig.usesHttps as its flag. setConfig sets it to true, and
	 * requestBytes flips it for its retry under SECURE_ONLY or PLAIN_ONLY.
	 */
	protected boolean sslEnabled;
	int retryCount = 0;
	private String lastUrl;
	public ConnectionConfig config = new ConnectionConfig();

	/**
	 * Copies into the existing config object instead of replacing the reference, so a null
	 * newConfig changes nothing. sslEnabled is reset to true on every call.
	 */
	public final void setConfig(ConnectionConfig newConfig) {
		sslEnabled = true;
		if (config != null)
			ConnectionConfig.copyFrom(config, newConfig);
	}

	/**
	 * Replaces result with a fresh HttpResult, discarding any previously recorded status, message
	 * and data.
	 */
	public final void initResult(int mode, ResultListener listener) {
		this.listener = listener;
		this.result = new HttpResult(mode);
	}

	public final String resolveUrl(String urlx) {// 如果使用全网址就原来的，只是相对路径时会使用这里的方法来产生普通网址
		if (urlx.indexOf("http") < 0) {
			lastUrl = this.config.buildUrl(this.sslEnabled);
			urlx = lastUrl + urlx;
			if (result != null) {
				this.result.url = urlx;
			}
		}
		return urlx;
	}

	/**
	 * Uses config.timeout for both the connect and the read timeout. Returns null when the URL is
	 * malformed or opening fails.
	 */
	private HttpURLConnection openHttp(String urlx) {
		HttpURLConnection hc = null;
		try {
			URL u = new URL(urlx);
			hc = (HttpURLConnection) u.openConnection();
			hc.setReadTimeout(config.timeout);
			hc.setConnectTimeout(config.timeout);
			setDefaultProperties(hc);
		} catch (MalformedURLException e) {
			logError("getHttpClient", e);
		} catch (IOException e) {
			logError("getHttpClient", e);
		}
		return hc;
	}

	/**
	 * Each connection gets its own AcceptAllHostnameVerifier and a socket factory from
	 * createSslSocketFactory. Any exception is caught and yields null, including
	 * setSSLSocketFactory rejecting a null factory.
	 */
	private HttpURLConnection openHttps(String urlx) {
		HttpURLConnection hc = null;
		try {
			URL u = new URL(urlx);
			hc = (HttpURLConnection) u.openConnection();
			hc.setReadTimeout(config.timeout);
			hc.setConnectTimeout(config.timeout);
			HttpsURLConnection sc = (HttpsURLConnection) hc;
			sc.setHostnameVerifier(new AcceptAllHostnameVerifier(this));
			SSLSocketFactory factory = createSslSocketFactory();
			sc.setSSLSocketFactory(factory);
			setDefaultProperties(sc);
		} catch (MalformedURLException e) {
			hc = null;
			logError("getHttpsClient", e);
		} catch (Exception e) {
			hc = null;
			logError("getHttpsClient", e);
		}
		return hc;
	}

	/**
	 * Asks the server to close the socket after the response instead of keeping it alive.
	 */
	private void setDefaultProperties(HttpURLConnection hc) {
		try {
			hc.setRequestProperty("Connection", "close");
		} catch (Exception e) {
			logError("setDefaultProperty", e);
		}
	}

	/**
	 * Returns null if loading the empty default-type key store or building the TlsSocketFactory
	 * result throws; openHttps then discards the connection.
	 */
	private SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory sslFactory = null;
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			sslFactory = new TlsSocketFactory().createSslFactory(null, false);
		} catch (IOException e) {
			logError("getHttpsClient", e);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			logError("getHttpsClient", e);
		} catch (CertificateException e) {
			e.printStackTrace();
			logError("getHttpsClient", e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			logError("getHttpsClient", e);
		} catch (Exception e) {
			e.printStackTrace();
			logError("getHttpsClient", e);
		}
		return (sslFactory);
	}

	private static String stripQuery(String urlx) {
		String tUrl = "";
		int pos = -1;
		try {
			pos = urlx.indexOf("?");
			if (pos >= 0) {
				tUrl = urlx.substring(0, pos);
			} else {
				tUrl = urlx;
			}
		} catch (Exception e) {
			e.printStackTrace();
			tUrl = "";
		}
		return tUrl;
	}

	/**
	 * Form-encodes entries as key=value pairs joined by "&", in HashMap iteration order, which is
	 * unspecified. Entries with a null key or value are skipped, and a null or empty map gives "".
	 */
	private static String buildQueryString(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if ((params != null) && (params.size() > 0)) {
			boolean first = true;
			for (Map.Entry entry : params.entrySet()) {
				if ((entry.getKey() != null) && (entry.getValue() != null)) {
					if (first) {
						first = false;
					} else {
						sb.append("&");
					}
				try {
					sb.append(URLEncoder
							.encode((String) entry.getKey(), "UTF-8"))
							.append("=");
					sb.append(URLEncoder
							.encode((String) entry.getValue(),
									"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the whole stream with readBytes and decodes it as an image. Returns null when nothing
	 * was read, when decoding fails or on any exception. With maxBytes set, a truncated image can
	 * make decodeByteArray return null.
	 */
	private Object readBitmap(InputStream instream) {
		Object value = null;
		try {
			Object data = readBytes(instream);
			if ((data != null) && (Class.forName("[B").isInstance(data))) {
				byte[] bytes = (byte[]) data;
				value = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			logError("getBitmap Exception:", e);
		}
		return (value);
	}

	/**
	 * Picks a decoder by substring tests in this order, and the first match wins; for example
	 * "text/plain; charset=utf-8" goes to readLines. The names "Byte", "String" and "Bitmap" let
	 * callers choose a decoder through contentTypeOverride. A null type gives raw bytes, and an
	 * unknown type is read as text and logged. Any exception, including IOException from
	 * parseXmlMap, gives null.
	 */
	private Object convertData(InputStream instream, String dataType) {
		Object value = null;
		try {
			if (dataType == null) {
				value = readBytes(instream);
				return (value);
			}
			if ((dataType.indexOf("Byte") >= 0)) {
				value = readBytes(instream);
			} else if (dataType.indexOf("String") >= 0) {
				value = readText(instream);
			} else if (dataType.indexOf("Bitmap") >= 0) {
				value = readBitmap(instream);
			} else if (dataType.indexOf("text/plain") >= 0) {
				value = readLines(instream);
			} else if (dataType.indexOf("text/xml") >= 0) {
				value = readText(instream);
				// readText returns "" rather than null, so this test only guards the cast before
				// XmlParser runs.
				if ((value != null) && (Class.forName("java.lang.String").isInstance(value))) {
					value = new XmlParser().parseXml((String) value);
				} else {
					value = null;
				}
			} else if (dataType.indexOf("application/xml") >= 0) {
				value = parseXmlMap(instream);
			} else if ((dataType.indexOf("image/jpeg") >= 0) || (dataType.indexOf("image/png") >= 0)) {
				value = readBitmap(instream);
			} else if (dataType.indexOf("application/ALPHA-inf") >= 0) {
				value = readLines(instream);
			} else if (dataType.indexOf("application/json") >= 0) {
				value = readText(instream);
				if ((value != null) && (Class.forName("java.lang.String").isInstance(value))) {
					value = JsonConverter.fromJson((String) value);
				} else {
					value = null;
				}
			} else if (dataType.indexOf("text/html") >= 0) {
				value = readText(instream);
			} else if (dataType.indexOf("application/octet-stream") >= 0) {
				value = readBitmap(instream);
			} else {
				value = readText(instream);
				logError("convertData not support", null);
			}
		} catch (Exception e) {
			value = null;
			logError("convertData Exception:", e);
		}
		return (value);
	}

	/**
	 * Builds a map keyed by element name, created at START_DOCUMENT, and later duplicates
	 * overwrite earlier ones. It holds the text of "recycle" and "keepSpace" elements and of an
	 * "enable" element that is the first child of "record". A pull-parser error is logged and
	 * whatever was collected so far is returned.
	 */
	private Map<String, String> parseXmlMap(InputStream instream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
		Map<String, String> params = null;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(reader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						params = new HashMap<String, String>();
						break;
					case XmlPullParser.START_TAG:
						if (tagName.equals("record")) {
							// the "enable" value sits in the first child of <record>
							parser.nextTag();
							tagName = parser.getName();
							if ("enable".equals(tagName)) {
								params.put(tagName, parser.nextText());
							}
						}
						// tagName may now name the first child of record, so a first child called
						// recycle or keepSpace is captured here as well.
						if (tagName.equals("recycle") || tagName.equals("keepSpace")) {
							params.put(tagName, parser.nextText());
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			logError("performHttpActionForGetSDFullAction", e);
		}
		return params;
	}

	/**
	 * Reads in 16 KiB chunks until end of stream or until the running total passes maxBytes. With
	 * maxBytes 20000, the first chunk gives total 16384 and the loop continues, and a second full
	 * chunk gives 32768 and the loop stops, returning up to 32768 bytes. A null stream or an
	 * IOException gives null, discarding anything already read.
	 */
	private Object readBytes(InputStream instream) {
		byte[] value = null;
		try {
			if (instream != null) {
				int maxLen = 1024 * 16;
				int len = 0;
				int total = 0;
				byte[] buffer = new byte[maxLen];
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				do {
					len = instream.read(buffer, 0, maxLen);
					if (len == -1) {
						break;
					}
					output.write(buffer, 0, len);
					total = total + len;
					if (this.maxBytes != 0) {
						if (this.maxBytes < total) {
							break;
						}
					}
				} while (true);
				output.flush();
				value = output.toByteArray();
			}
		} catch (IOException e) {
			logError("getByteData", e);
		}
		return (value);
	}

	/**
	 * Decodes with the platform default charset and joins lines with CRLF whatever the original
	 * line endings were, so the text can differ from the body byte for byte. A null stream gives
	 * "", and an IOException returns the text read so far.
	 */
	private Object readText(InputStream instream) {
		String value = "";
		try {
			if (instream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				String line = "";
				int total = 0;
				do {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					if (total > 0) {
						value = value + "\r\n";
					}
					value = value + line;
					total = total + line.length();

					if (this.maxBytes != 0) {
						if (this.maxBytes < total) {
							break;
						}
					}
				} while (true);
			}
		} catch (IOException e) {
			logError("getTextData", e);
		}
		return (value);
	}

	/**
	 * Applies the same maxBytes rule as readText. A null stream gives null, and an IOException
	 * returns a list of the lines read before it.
	 */
	private Object readLines(InputStream instream) {
		ArrayList<String> value = null;
		try {
			if (instream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				value = new ArrayList<String>();
				String line = "";
				int total = 0;
				do {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					value.add(line);
					total = total + line.length();
					if (this.maxBytes != 0) {
						if (this.maxBytes < total) {
							break;
						}
					}
				} while (true);
			}
		} catch (IOException e) {
			logError("getTextData", e);
		}
		return (value);
	}

	/**
	 * Starts with the Basic scheme marker, which allows one Digest retry if the server answers
	 * 401.
	 */
	public final HttpURLConnection openConnection2(String urlx, HashMap<String, String> params,
			HashMap<String, String> headers, String method) {
		return openConnectionWithAuth(urlx, params, headers, method, this.authBasicScheme);
	}

	/**
	 * authScheme only marks which attempt this is; no Basic credentials are sent. With the Basic
	 * marker, a 401 builds a Digest Authorization header from the challenge and the config
	 * credentials and recurses with the Digest marker, which blocks a further retry. A 307 reopens
	 * at the Location path with the Basic marker. The request has already been sent and its status
	 * read when this returns. Exceptions are logged and the connection is returned as it stood,
	 * which is null if opening failed.
	 */
	private HttpURLConnection openConnectionWithAuth(String pUrl, HashMap<String, String> params,
													 HashMap<String, String> headers, String method, String authScheme) {
		HttpURLConnection hc = null;
		OutputStream op = null;
		BufferedWriter wr = null;
		String urlx = "";
		String u = "";
		int responseCode = 0;
		try {
			urlx = resolveUrl(pUrl);
			u = "";
			// Only the params map is later written to the body; the removed query text is not
			// sent.
			if (method.compareToIgnoreCase(POST_METHOD) == 0) {
				urlx = stripQuery(urlx);// strip out the params and stuff them
											// in the body
			} else if ((method.compareToIgnoreCase(GET_METHOD) == 0) && (params != null) && (params.size() > 0)) {
				urlx = urlx + ((urlx.indexOf("?") >= 0) ? "&" : "?") + buildQueryString(params);
			}
			if (urlx.startsWith("https")) {
				hc = openHttps(urlx);
			} else {
				hc = openHttp(urlx);
			}
			// Any method other than GET, such as PUT, is sent as POST with input and output
			// enabled.
			if (method.compareToIgnoreCase(GET_METHOD) == 0) {
				hc.setRequestMethod(GET_METHOD);
			} else {
				hc.setDoInput(true);
				hc.setDoOutput(true);
				hc.setRequestMethod(POST_METHOD);
			}
			if ((headers != null) && (headers.size() > 0)) {
				for (Map.Entry entry : headers.entrySet()) {
					if ((entry.getKey() == null) || (entry.getValue() == null)) {
						continue;
					}
					hc.setRequestProperty((String) entry.getKey(),
							(String) entry.getValue());
				}
			}
			// Redirects are handled below so that a 307 can be reissued through this same method.
			hc.setInstanceFollowRedirects(false);
			// Opening the output stream connects implicitly. An empty params map still sends an
			// empty body, while null params on POST connect with no body.
			if (hc.getDoOutput() && (params != null)) {
				op = hc.getOutputStream();
				wr = new BufferedWriter(new OutputStreamWriter(op,"UTF-8"));

				String pd = buildQueryString(params);
				wr.write(pd);
				wr.flush();
				wr.close();
				op.close();
			} else {
				hc.connect();
			}
			responseCode = hc.getResponseCode();
			Log.e(logTag, "getHttpURLConnection(" + urlx + ")responseCode = " + responseCode);
			// The caller's headers map receives the Authorization entry, so it stays in that map
			// for any later request that reuses it. The recursive call passes the original pUrl,
			// so a relative path is resolved again.
			if ((responseCode == 401) && (authScheme.equals(this.authBasicScheme))) {// HTTP_UNAUTHORIZED
				DigestAuth da = DigestAuth.fromResponse(hc);
				da.username(this.config.username).password(this.config.password);
				// getFile gives the path plus query, which becomes the URI the digest is computed
				// over.
				u = da.authorizationFor(method, hc.getURL().getFile());
				if (u != null) {
					hc.disconnect();
					if (headers == null) {
						headers = new HashMap<String, String>();
					}
					headers.put("Authorization", u);
					hc = openConnectionWithAuth(pUrl, params, headers,method, this.authDigestScheme);
					responseCode = hc.getResponseCode();
				}
			} else if ((responseCode != 401) && (responseCode == 307)) {// 307 HTTP_TEMP_REDIRECT
				hc.disconnect();
				u = hc.getHeaderField("Location");
				// The Location value replaces the path-and-query part of pUrl; for example, pUrl
				// "/a" with Location "/b" gives "/b", which resolveUrl prefixes on the next call.
				urlx = pUrl.replace(hc.getURL().getFile(), u);

				// Drops a Digest header from the previous attempt so the redirected request starts
				// again with Basic handling.
				if ((headers != null) && (authScheme.equals(this.authDigestScheme))) {
					headers.remove("Authorization");
				}
				hc = openConnectionWithAuth(urlx, params, headers,
						method, this.authBasicScheme);
			}
			// In the 307 branch this overwrites the code recorded by the recursive call with 307.
			// requestBytes and getStream later record the final connection's code through
			// getResponseStream.
			setResultCode(responseCode);
			if (responseCode != 200) {
				Log.e(logTag, "responseCode = " + responseCode);
			}

		} catch (IOException e) {
			logError("doHttpPostRtnStream", e);
		} catch (Exception e) {
			logError("doHttpPostRtnStream", e);
			e.printStackTrace();
		}
		return (hc);
	}

	/**
	 * Decodes with contentTypeOverride if set, else the response Content-Type, else as raw bytes.
	 * It disconnects only after decoding has consumed the stream and always stores the value, null
	 * or not, in result.data.
	 */
	public final Object requestBytes(String urlx, HashMap<String, String> params,
									 HashMap<String, String> headers, String method) {
		Object value = null;
		HttpURLConnection hc = null;
		InputStream lis = null;
		try {
			hc = openConnection2(urlx, params, headers, method);
			String contentType = hc.getContentType();
			lis = getResponseStream(hc);
			if ((this.contentTypeOverride != null) && (this.contentTypeOverride.length() > 0)) {
				value = convertData(lis, this.contentTypeOverride);
			} else if ((contentType != null) && (contentType.length() > 0)) {
				value = convertData(lis, contentType);
			} else {
				value = convertData(lis, null);
			}
			hc.disconnect();
		} catch (Exception e) {
			logError("doHttpPostRetByte", e);
		}
		// A null value from a failed connection or decoder triggers a retry with sslEnabled
		// flipped under SECURE_ONLY or PLAIN_ONLY. For example, under SECURE_ONLY the first
		// attempt with true builds http and the retry with false builds https. The retry needs
		// sslEnabled true, so the recursive call cannot recurse again, and sslEnabled stays false
		// afterwards. Text types never trigger it because readText returns "" instead of null.
		if (value == null) {
			boolean tried = ((this.config.mode == ConnectionConfig.ProtocolMode.SECURE_ONLY) && ((this.sslEnabled)))
					|| ((this.config.mode == ConnectionConfig.ProtocolMode.PLAIN_ONLY) && ((this.sslEnabled)));
			if (tried) {
				this.sslEnabled = !this.sslEnabled;
				value = requestBytes(urlx, params, headers, method);// 最多只试一次
			}
		}
		if (this.result != null) {
			this.result.data = value;
		}
		return (value);
	}

	/**
	 * Sends a GET with no params or headers and records the status in lastResponseCode. The
	 * connection stays open so the caller can read the returned stream, and any failure gives
	 * null.
	 */
	public final InputStream getStream(String urlx) {
		InputStream value = null;
		try {
			HttpURLConnection hc = openConnection2(urlx, null, null, GET_METHOD);
			this.lastResponseCode = hc.getResponseCode();
			hc.getContentType();
			value = getResponseStream(hc);
		} catch (Exception e) {
			logError("getStream", e);
		}
		return (value);
	}

	/**
	 * For any status other than 200 the error stream is preferred and the input stream is the
	 * fallback. If getInputStream throws, as HttpURLConnection does for 4xx and 5xx codes, the
	 * exception is logged and null is returned.
	 */
	public final InputStream getResponseStream(HttpURLConnection hc) {
		InputStream isx = null;
		if (hc != null) {
			try {
				int responseCode = hc.getResponseCode();// HTTP_OK=200
				setResultCode(responseCode);
				Log.e(logTag, "responseCode = " + responseCode);
				if (responseCode == 200) {
					isx = hc.getInputStream();
				} else {
					isx = hc.getErrorStream();// 錯誤時 返回消息在此
					if (isx == null) {
						isx = hc.getInputStream();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				logError("getStream", e);
			}
		}
		return (isx);
	}

	/**
	 * Splits each entry at its first "=", so "a=b=c" maps a to "b=c", and an entry without "="
	 * maps to "". Null entries are skipped and later duplicate keys win. A null or empty list
	 * gives null rather than an empty map.
	 */
	public static Map<String, String> parseParams(List<String> urls) {
		Map<String, String> params = null;
		if ((urls != null) && (urls.size() != 0)) {
			params = new HashMap<String, String>();
			for (int i = 0; i < urls.size(); ++i) {
				String item = urls.get(i);
				int posx = -1;
				if (item == null)
					continue;
				posx = item.indexOf("=");
				if (posx >= 0) {
					params.put(item.substring(0, posx), item.substring(posx + 1));
				} else {
					params.put(item, "");
				}
			}
		}
		return params;
	}

	/**
	 * Appends raw key=value pairs without URL encoding and collapses "?&" into "?". For example,
	 * "/x" with {a=1} gives "/x?a=1", and "/x?b=2" gives "/x?b=2&a=1". A null map returns urlx
	 * unchanged.
	 */
	public static String appendParams(String urlx, Map<String, Object> params) {
		if (params != null) {
			StringBuilder builder = new StringBuilder(urlx);
			if (builder.indexOf("?") < 0) {
				builder.append('?');
			}
			for (String key : params.keySet()) {
				builder.append('&');
				builder.append(key);
				builder.append('=');
				builder.append(params.get(key).toString());
			}
			urlx = builder.toString().replace("?&", "?");
		}
		return urlx;
	}

	/**
	 * Walks the query's pairs and compares each key=value pair with the first expected entry whose
	 * text contains the key, stopping at the first mismatch. Pairs not of the form key=value, and
	 * keys that no entry contains, leave the result unchanged, so an empty query gives true.
	 */
	public static boolean paramsMatch(String requestUrl, List<String> expected) {
		boolean matches = true;
		String[] keyValue = null;
		int posx = requestUrl.indexOf("?");
		String item = "";
		if (posx >= 0) {
			requestUrl = requestUrl.substring(posx + 1);
		}

		int urlSize = expected.size();
		if ((requestUrl != null) && (requestUrl.length() > 0)) {
			for (String pair : requestUrl.split("&")) {
				if ((pair == null) || (pair.length() <= 0))
					continue;
				keyValue = pair.split("=");
				if (keyValue.length == 2) {
					// only the first list entry naming this key is compared
					for (int i = 0; i < urlSize; ++i) {
						item = expected.get(i);
						if ((item == null) || (item.length() <= 0))
							continue;
						if (!(item.contains(keyValue[0])))
							continue;
						// essid and SSID values are URL-encoded before comparing, so a raw value
						// in expected matches its encoded form in the URL.
						if (item.contains("essid=")) {
							item = "essid=" + URLEncoder.encode(item.replace("essid=", ""));
						} else if (item.contains("SSID")) {
							item = "SSID=" + URLEncoder.encode(item.replace("SSID=", ""));
						}
						matches = item.equals(pair);
						break;
					}
				}
				if (!(matches)) {
					break;
				}
			}
		}
		return (matches);
	}

	/**
	 * Overwrites any earlier result.errorMessage and logs the message at error level under logTag.
	 */
	public final void logError(String tag, Object e) {
		String msg = getErrorMessage(e);
		if (this.result != null) {
			this.result.errorMessage = msg;
		}
		Log.e(this.logTag, tag + " error = " + msg);
	}

	private void setResultCode(int code) {
		if (this.result != null) {
			this.result.resultCode = code;
		}
	}

	/**
	 * Returns "error object = null" for null and getMessage() for exceptions, which may itself be
	 * null. Other objects such as Errors give toString().
	 */
	public static String getErrorMessage(Object e) {
		String value = "get Exception message fail";
		try {
			if (e == null) {
				value = "error object = null";
			} else if (Class.forName("java.net.SocketTimeoutException").isInstance(e)) {
				value = ((SocketTimeoutException) e).getMessage();
			} else if (Class.forName("java.lang.Exception").isInstance(e)) {
				value = ((Exception) e).getMessage();
			} else if (Class.forName("java.io.IOException").isInstance(e)) {
				value = ((IOException) e).getMessage();
			} else if (Class.forName("java.io.UnsupportedEncodingException")
					.isInstance(e)) {
				value = ((UnsupportedEncodingException) e).getMessage();
			} else if (Class.forName("java.security.KeyStoreException")
					.isInstance(e)) {
				value = ((KeyStoreException) e).getMessage();
			} else if (Class.forName("java.security.cert.CertificateException")
					.isInstance(e)) {
				value = ((CertificateException) e).getMessage();
			} else if (Class.forName(
					"java.security.UnrecoverableKeyException").isInstance(e)) {
				value = ((UnrecoverableKeyException) e).getMessage();
			} else if (Class
					.forName("java.security.NoSuchAlgorithmException")
					.isInstance(e)) {
				value = ((NoSuchAlgorithmException) e).getMessage();
			} else if (Class
					.forName("java.security.KeyManagementException")
					.isInstance(e)) {
				value = ((KeyManagementException) e).getMessage();
			} else {
				value = e.toString();
			}
		} catch (Exception ex) {
		}
		return (value);
	}

	/**
	 * Follows a dotted path through nested maps: "a.b.c" looks up "a", then "b" in that map, and
	 * returns "c" from the last. A missing intermediate key gives null, and an intermediate value
	 * that is not a HashMap throws ClassCastException.
	 */
	public static Object getNestedValue(HashMap<String, Object> map, String path) {
		Object value = null;
		String subPath = "";
		while (map != null && path != null) {
			if (!path.contains(".")) {
				value = map.get(path);
				break;
			}
			subPath = path.substring(0, path.indexOf("."));
			map = (HashMap<String, Object>) map.get(subPath);
			path = path.substring(subPath.length() + 1);
		}
		return value;
	}

}
