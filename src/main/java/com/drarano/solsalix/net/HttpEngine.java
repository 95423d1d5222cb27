/*
 * Sends one HTTP/1.1 request over a hand-managed plain or TLS socket and reads back the response.
 * Callers set the method, headers and POST parameters first. connect then parses the URL, settles
 * Content-Type and Content-Length, opens the socket, and writes the header block. For POST it also
 * writes a URL-encoded, multipart/form-data or multipart/related body. The status line and
 * response headers are parsed lazily, once, by whichever of getStatusCode, getContentLength,
 * getHeader or readBody runs first, and readBody consumes the rest of the stream. A static cache
 * keyed by the URL's MD5 hex can add an Authorization header to any instance.
 */
package com.drarano.solsalix.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class HttpEngine {
	/**
	 * Both timeouts are in milliseconds; a readTimeout of 0 or less leaves the socket's own read
	 * timeout in place.
	 */
	public int connectTimeout = 10000;
	public int readTimeout = 10000;
	public String host;
	public int port;
	public String path;
	public String url;
	public String method = "GET";
	public Socket socket;
	/**
	 * When set, https connects through SslSocketFactory and handshakes at once, and connect sets
	 * no read timeout on that socket.
	 */
	public boolean handshakeFirst = false;
	/**
	 * Only matters for http: false takes the socket of a blocking SocketChannel, true a plain
	 * Socket; https ignores it.
	 */
	public boolean useNio;

	private InputStream inputStream;
	private OutputStream outputStream;	
	private List<Header> headers = new ArrayList<Header>();
	// header names are case-insensitive (a server may send "Www-authenticate")
	private Map<String, String> responseHeaders = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * 0 for http and 1 for https, set by connect from the URL scheme and used to pick the default
	 * port and the socket type.
	 */
	private int protocol;
	/**
	 * True while a file body is being copied; close clears it, so the copy loop stops before its
	 * next 4 KB chunk.
	 */
	private boolean writing;
	/**
	 * The boundary is 30 characters, so a part delimiter "--boundary\r\n" is 34 bytes and the
	 * closing "--boundary--\r\n" is 36; the Content-Length sums depend on these sizes.
	 */
	private String boundary = "HTTP_ENGINE_MULTIPART_BOUNDARY";
	/**
	 * Shared by all instances and keyed by CryptoUtil.md5Hex of the full request URL; a hit is
	 * sent as the Authorization header.
	 */
	private static HashMap<String, String> authCache = new HashMap<String, String>();
	private static HashMap<String, String> sessionCache = new HashMap<String, String>();

	private HashMap<String, String> formFields;
	private Map<String, String> postParams;
	private String filePath;
	private List<byte[]> bodyParts;
	private String rawHeader;

	/**
	 * Stays -1 until parseHeader reads a status line with at least three space-separated fields.
	 */
	private int statusCode = -1;
	private String statusText;
	private boolean headerParsed = false;
	/**
	 * Used only in the form-data file part; the multipart/related body writes its own fixed
	 * Content-Type line.
	 */
	private String contentType = "video/mp4";
	/**
	 * When a file path is set on a POST, form-data selects writeMultipart and any other value
	 * selects writeRawBody.
	 */
	private String multipartType = "multipart/form-data";
	
	/**
	 * Mutable name/value pair; the order of the headers list is the order headers appear in the
	 * request.
	 */
	private final class Header {
		String name;
		String value;
		
		public Header(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public boolean matches(String name) {
			if (name == null) return false;
			return this.name.equalsIgnoreCase(name);
		}
	}
	
	/**
	 * Default headers go in first, so they lead the request; later setHeader calls with the same
	 * names replace their values in place.
	 */
	public HttpEngine() {
		this.formFields = new HashMap<String, String>();
		this.postParams = new HashMap<String, String>();
		this.bodyParts = new ArrayList<byte[]>();

		this.setHeader("Accept", "text/html, application/xhtml+xml, */*");
		this.setHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
		// host is still null here; connect overwrites this entry with the parsed host before the
		// header block is built.
		this.setHeader("Host", this.host);
		this.setHeader("Cache-Control", "no-cache");
		this.setHeader("Connection", "close");
	}
	
	/**
	 * Both maps are static, so this affects every instance.
	 */
	public static void clearCaches() {
		authCache.clear();
		sessionCache.clear();
	}
	
	/**
	 * Returns the first header whose name matches case-insensitively, or null when none does or
	 * name is null.
	 */
	private String findHeader(String name) {
		for (int i = 0; i < this.headers.size(); i++) {
			HttpEngine.Header h = this.headers.get(i);
			if (h.matches(name))
				return h.value;
		}
		return null;
	}
	
	/**
	 * 设置Header
	 * @param name		Header名称
	 * @param value		Header内容
	 */
	public void setHeader(String name, String value) {
		
		// An existing name keeps its position and only its value changes; a new name is appended
		// after all others.
		Header header;
		for (int i = 0; i < this.headers.size(); i++) {
			header = this.headers.get(i);
			if (header.matches(name)) {
				header.value = value;
				return;
			}
		}
		
		header = new Header (name, value);
		this.headers.add(header);
	}	

	/**
	 * 连接服务器
	 * @param url	服务器地址
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException 
	 * @throws KeyManagementException 
	 */
	public void connect(String url) throws UnknownHostException, IOException, NoSuchAlgorithmException, KeyManagementException {
		URL u = new URL(url);
		this.url = url;
		this.host = u.getHost();
		this.path = u.getFile();
		this.port = u.getPort();
		String scheme = u.getProtocol();
		if (scheme.equalsIgnoreCase("http")) {
			this.protocol = 0;
		} else if (scheme.equalsIgnoreCase("https")) {
			this.protocol = 1;
		}
				
		// With no explicit port, getPort returns -1, which is replaced by 80 for http or 443 for
		// https.
		if (this.port == -1) {
			if (this.protocol == 0) {
				this.port = 80;
			} else if (this.protocol == 1) {
				this.port = 443;
			}
		}

		if (this.path == null || this.path.length() == 0) {
			this.path = "/";
		}
		
		// Content-Type and Content-Length are settled before the socket opens because the header
		// block is written right after connecting.
		if (this.method.equalsIgnoreCase("POST")) {
			if (this.filePath != null) {
				setHeader("Content-Type", this.multipartType + "; charset=utf-8; " + "boundary=" + this.boundary);
				
				if (this.multipartType.equalsIgnoreCase("multipart/form-data")) {
					// Sums what writeMultipart sends: form fields, file part header, file bytes,
					// the 2-byte CRLF after them and the 36-byte closing delimiter. With fields of
					// F bytes, a header of H bytes and a 1000-byte file, n = F + H + 1000 + 2 +
					// 36.
					long n = this.buildFormFields().getBytes().length + this.buildFilePart().getBytes().length + this.buildMultipartEnd().getBytes().length + this.getFileSize() + 2;
					DebugLog.log("_subtype = form_data " + n);
					
					if (n > 0) {
						this.setHeader("Content-Length", Long.toString(n));
					}
				} else if (this.multipartType.equalsIgnoreCase("multipart/related")) {					
					long n = this.computeBodyLength();
					
					if (n > 0) {
						this.setHeader("Content-Length", Long.toString(n));	
					}
				} 
			} else if (this.findHeader("Content-Type") == null) {
				String postBody = this.encodePostParams();
				if (postBody != null && postBody.length() > 0) {
					long n = postBody.getBytes("utf-8").length;
					this.setContentLength(n);
				}
				this.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
		}
		
		// Both http variants connect with connectTimeout.
		if (!useNio && this.protocol == 0) {
			SocketChannel sc = SocketChannel.open();
			sc.configureBlocking(true);
			this.socket = sc.socket();
			InetSocketAddress target = new InetSocketAddress(this.host, this.port);
			this.socket.connect(target, connectTimeout);
		} else if (this.protocol == 0) {
			this.socket = new Socket();
			InetSocketAddress target = new InetSocketAddress(this.host, this.port);
			this.socket.connect(target, connectTimeout);			
		} else if (this.protocol == 1) {
			// A default TLS context: null key and trust managers select the platform defaults.
			SSLContext sslCtx = SSLContext.getInstance("TLS");
			Log.e("NioSSLPeer", "SSLContext: " + sslCtx.getProtocol());
			
			sslCtx.init(null, null, new SecureRandom());
			DebugLog.log("Host: " + this.host + " Port: " + this.port);			
			
			// Connects using SslSocketFactory's trust manager and completes the handshake before
			// the socket is stored.
			if (handshakeFirst) {
				InetSocketAddress target = new InetSocketAddress(this.host, this.port);
				SslSocketFactory mySSLSocketFactory = new SslSocketFactory();
				SSLSocket sslsocket = (SSLSocket) mySSLSocketFactory.createSslFactory().createSocket();
				sslsocket.setUseClientMode(true);
				sslsocket.connect(target, connectTimeout);
				sslsocket.startHandshake();
				socket = sslsocket;
			} else {
				// The read timeout is set before startHandshake, so a stalled handshake also fails
				// after readTimeout.
				this.socket = sslCtx.getSocketFactory().createSocket();
				InetSocketAddress target = new InetSocketAddress(this.host, this.port);
				this.socket.connect(target, connectTimeout);
				SSLSocket sslSocket = (SSLSocket) this.socket;
				if (this.readTimeout > 0) {
					sslSocket.setSoTimeout(this.readTimeout);
				}
				sslSocket.startHandshake();
				// After the handshake, the session must pass the default hostname verifier for
				// this.host; otherwise the socket is closed and SSLPeerUnverifiedException is
				// thrown.
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, sslSocket.getSession())) {
					sslSocket.close();
					throw new SSLPeerUnverifiedException("Host name not verified: " + this.host);
				}
			}
		}
		
		
		// Skipped when handshakeFirst is set, so that socket keeps its default timeout.
		if (this.readTimeout > 0 && !handshakeFirst) {
			this.socket.setSoTimeout(this.readTimeout);
		}
		// Host gets the bare host name, without the port.
		this.setHeader("Host", this.host);		
		this.inputStream = socket.getInputStream();
		this.outputStream = socket.getOutputStream();
		// buildRequestHeader may add Authorization from authCache, so it must run after url is
		// set.
		String header = this.buildRequestHeader();
		// the Authorization value is masked in the log
		DebugLog.log("header-HttpEngine:" + header.replaceAll("(?i)(Authorization: )[^\\r\\n]*", "$1***"));
		
		if (header != null) {
			this.outputStream.write(header.getBytes("utf-8"));
		}

		if (this.method.equalsIgnoreCase("POST")) {
			if (this.filePath != null) {				
				if (this.multipartType.equalsIgnoreCase("multipart/form-data")) {					
					this.writeMultipart();
				} else {					
					this.writeRawBody();
				}
			} else {				
				// The encoded params are written only when Content-Type equals
				// application/x-www-form-urlencoded. With any other caller-set type nothing is
				// sent here, and the body can go through writeBytes.
				String contentType = findHeader("Content-Type");
				if (contentType != null && contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
					String postBody = this.encodePostParams();
					DebugLog.log("postBody-HttpEngine:" + postBody);
					this.outputStream.write(postBody.getBytes("utf-8"));
					outputStream.flush();
				}
			}
		} 
	}

	/**
	 * Closes input, output and socket in that order, and an exception skips the rest. Only
	 * headerParsed is reset; statusCode and responseHeaders keep their values.
	 */
	public void close() {
		writing = false;
		headerParsed = false;
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream !=null) {
				outputStream.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			DebugLog.log("error: " + e.getMessage());
			e.printStackTrace();
		}

	}
	
	/**
	 * With the default headers and a GET of "/", the result is "GET / HTTP/1.1\r\nAccept:
	 * ...\r\n...Connection: close\r\n\r\n".
	 */
	private String buildRequestHeader() {		
		String MD5 = CryptoUtil.md5Hex(url);
		String authHeader = authCache.get(MD5);
				
		if (null != authHeader) {
			setHeader("Authorization", authHeader);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(this.method).append(" ").append(this.path + " ").append("HTTP/1.1\r\n"); 
		Iterator<Header> itr = this.headers.iterator();
		while (itr.hasNext()) {
			Header h = itr.next();
			// Headers with an empty value are left out of the request.
			if (!h.value.equals("")) {
				sb.append(h.name).append(": ").append(h.value);
				// CRLF goes only between headers; the final "\r\n\r\n" ends the last header and
				// adds the blank line that closes the block.
				if(itr.hasNext()) sb.append("\r\n");
			}
		}
		return sb.append("\r\n\r\n").toString();
	}
	
	/**
	 * Runs at most once per connection because headerParsed short-circuits later calls; before
	 * connect, inputStream is null and nothing is read.
	 */
	private void parseHeader() throws IOException {
		DebugLog.log("start parseHeader");
		if (headerParsed || inputStream == null) {
			DebugLog.log("_readheader || _in == null call return");
			return;
		}
		
		StringBuilder header = new StringBuilder();
		String line;
		
		DebugLog.log("Start DataInputStream");
		DataInputStream buf = new DataInputStream(inputStream);
		DebugLog.log("End DataInputStream");
		
		// Reads until the blank line, end of stream or 8192 characters. readLine pulls one byte at
		// a time, so body bytes after the blank line stay in the socket stream.
		while ((line = buf.readLine()) != null) {
			header.append(line + "\r\n");
			if (header.length() >= 8192)
				break;
			if ("".equals(line))
				break;
		}
		
		this.rawHeader = header.toString();		
		DebugLog.log("rspRawHeader-HttpEngine:" + this.rawHeader);
		String[] headerLines = this.rawHeader.split("\r\n");
		// The limit of 3 keeps a multi-word reason whole: "HTTP/1.1 404 Not Found" gives code 404
		// and text "Not Found".
		String[] statusLine = headerLines[0].split(" ", 3);
		// Set before validation, so a malformed status line is not read again and statusCode stays
		// -1.
		headerParsed = true;

        if ((statusLine == null) || (statusLine.length < 3))
        	return;
        
		this.statusCode = Integer.parseInt(statusLine[1]);
		this.statusText = statusLine[2];
		String[] pair;
		for (int i = 1; i < headerLines.length; i++) {
			// Lines are split on ": ", so a value that itself contains ": " yields more than two
			// pieces and is dropped; a repeated name keeps its last value.
			pair = headerLines[i].split(": ");
			if (pair.length == 2) {
				this.responseHeaders.put(pair[0], pair[1]);
			}
		}
	}
	
	/**
	 * 获取返回值
	 * @return
	 */
	public int getStatusCode() {
		// A read failure is only printed; the result is -1 when no status line was parsed.
		try {
			this.parseHeader();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return this.statusCode;
	}
	
	/**
	 * 获取返回内容长度
	 * @return
	 */
	public int getContentLength() {
		try {
			this.parseHeader();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns -1 when the header is absent or empty; a non-numeric value throws
		// NumberFormatException.
		String s = responseHeaders.get("Content-Length");
		return (s == null || "".equals(s)) ? -1 : Integer.parseInt(this.responseHeaders.get("Content-Length"));		
	}
	
	/**
	 * 获取返回Header中的内容
	 * @param key		Header名称
	 * @return			Header内容
	 */
	public String getHeader(String key) {
		try {
			this.parseHeader();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null for a missing header, including when parsing failed before any header was
		// stored.
		return responseHeaders.get(key);
	}

	/**
	 * 设置Header的内容长度
	 * @param n
	 */
	public void setContentLength(long n) {
		this.setHeader("Content-Length", Long.toString(n));
	}
	
	/**
	 * Each field becomes a delimiter, a Content-Disposition line, a blank line, the value and
	 * CRLF; an empty map gives "".
	 */
	private String buildFormFields() {
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> itr = this.formFields.entrySet().iterator();
		while (itr.hasNext()) {
			Entry<String, String> e = itr.next();
			sb.append("--" + this.boundary + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"");
			sb.append(e.getKey());
			sb.append("\"").append("\r\n\r\n");
			sb.append(e.getValue());
			sb.append("\r\n");
		}
		return sb.toString();
	}
	
	/**
	 * The filename sent is filePath exactly as given, directory part included.
	 */
	private String buildFilePart() {
		StringBuilder sb = new StringBuilder();
		sb.append("--" + this.boundary + "\r\n");
		
		sb.append("Content-Disposition: form-data; name=\"file\"; ").append("filename=\"" + this.filePath + "\"\r\n");
		
		sb.append("Content-Type: " + this.contentType + "\r\n\r\n");
		return sb.toString();
	}
	
	/**
	 * The closing delimiter is 36 bytes with the current boundary.
	 */
	private String buildMultipartEnd() {
		return "--" + this.boundary + "--\r\n";
	}

	
	/**
	 * Opens the file only to read its length; a missing file throws FileNotFoundException.
	 */
	private long getFileSize() throws IOException {
		RandomAccessFile f = new RandomAccessFile(this.filePath, "r");
		long size = f.getChannel().size();
		f.close();
		return size;
	}
	
	/**
	 * Writes what computeBodyLength counts: each body part after a delimiter, then a file part
	 * with fixed headers, the file bytes, CRLF and the closing delimiter.
	 */
	private void writeRawBody() throws IOException {
		int n;
		String contentLength = this.findHeader("Content-Length");
		if (contentLength != null) {
			Long.parseLong(contentLength);
		}

		String sep = "--" + this.boundary + "\r\n";
		
		// Parts are written as stored, so any part headers must already be inside each byte array.
		for (Iterator<byte[]> itr = bodyParts.iterator(); itr.hasNext();) {
			byte[] buf = itr.next();
			this.outputStream.write(sep.getBytes("utf-8"));
			this.outputStream.write(buf);
			DebugLog.log("sep-HttpEngine:" + sep.toString());
			DebugLog.log("buf-HttpEngine:" + new String(buf));
		}

			RandomAccessFile f = null;
			try {
				f = new RandomAccessFile(this.filePath, "r");
				byte[] buffer = new byte[4096];

				String header = "--" + this.boundary + "\r\n";

				this.outputStream.write(header.getBytes("utf-8"));
				this.outputStream.write("Content-Type: video/mp4\r\n".getBytes("utf-8"));
				this.outputStream.write("Content-Transfer-Encoding: binary\r\n\r\n".getBytes("utf-8"));
				this.outputStream.flush();

				DebugLog.log("sep-HttpEngine:" + header.toString());				
				DebugLog.log("Content-Type: video/mp4\r\n");
				DebugLog.log("Content-Transfer-Encoding: binary\r\n\r\n");
								
				// Copies in 4 KB chunks and flushes each one; clearing writing through close ends
				// the copy early.
				this.writing = true;
				while (this.writing && (n = f.read(buffer, 0, buffer.length)) != -1) {
					this.outputStream.write(buffer, 0, n);
					this.outputStream.flush();
					DebugLog.log("data-HttpEngine:" + new String(buffer, 0, n));					
				}
				f.close();
				this.outputStream.write("\r\n".getBytes());				
			} catch (IOException e) {
				// An error in the file part is printed, not rethrown, and the closing delimiter is
				// still written below.
				e.printStackTrace();
			} finally {
				if (f != null) f.close();
			}

			DebugLog.log("string part end-HttpEngine:" + this.buildMultipartEnd());

		
		
		this.outputStream.write(buildMultipartEnd().getBytes());
		this.outputStream.flush();
	}
	
	/**
	 * Writes in the order the Content-Length sum in connect assumes: form fields, file part
	 * header, file bytes, CRLF, closing delimiter.
	 */
	private void writeMultipart() throws IOException {
		int n;

		String contentLength = this.findHeader("Content-Length");
		if (contentLength != null) {
			Long.parseLong(contentLength);
		}
		String strPart = this.buildFormFields();
		String strHead = this.buildFilePart();

		this.outputStream.write(strPart.getBytes("utf-8"));		
		this.outputStream.write(strHead.getBytes("utf-8"));
		DebugLog.log("strPart-HttpEngine:" + strPart);
		DebugLog.log("strHead-HttpEngine:" + strHead);
		
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(this.filePath, "r");
			byte[] buffer = new byte[4096];
			
			this.writing = true;
			while (this.writing && (n = f.read(buffer, 0, buffer.length)) != -1) {
				this.outputStream.write(buffer, 0, n);
				this.outputStream.flush();
								
			}
			f.close();
			this.outputStream.write("\r\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike writeRawBody, file errors here reach connect's caller after printing.
			throw e;
		} finally {
			if (f != null) f.close();
		}	
		
		String strEnd = this.buildMultipartEnd();
		this.outputStream.write(strEnd.getBytes("utf-8"));
		this.outputStream.flush();
		DebugLog.log("strEnd-HttpEngine:" + strEnd);
	}

	/**
	 * 获取返回值的内容
	 * @return
	 * @throws IOException
	 */
	public String readBody() throws IOException {
		// Parsing first positions the stream at the body; the getContentLength call below reads
		// nothing more because headerParsed is already set.
		InputStream in = this.socket.getInputStream();
		this.parseHeader();
		long expectedSize = this.getContentLength();
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int n;
		// Chunked bodies are decoded by readChunked and Content-Length is not consulted.
		String te = this.responseHeaders.get("Transfer-Encoding");
		if (te != null && te.toLowerCase().contains("chunked")) {
			this.readChunked(in, bos);
			return bos.toString("utf-8");
		}
		// Without Content-Length this reads to end of stream, which the default "Connection:
		// close" header lets the server signal. With it, reading stops once at least that many
		// bytes have arrived: 5000 expected gives a 4096-byte read and then one more read. The
		// text is decoded as UTF-8.
		while ((n = in.read(buffer)) > 0) {
			bos.write(buffer, 0, n);
			if (expectedSize != -1 && bos.size() >= expectedSize) {
				break;
			}
		}
		return bos.toString("utf-8");
	}

	/**
	 * Each size line is hex with any ";extension" dropped, so "1a;x=y" means 26 data bytes.
	 */
	private void readChunked(InputStream in, ByteArrayOutputStream out) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] buffer = new byte[4096];
		String line;
		while ((line = din.readLine()) != null) {
			int semi = line.indexOf(';');
			String hex = (semi >= 0 ? line.substring(0, semi) : line).trim();
			// The CRLF that follows each chunk's data reads as an empty line and is skipped here.
			if (hex.length() == 0) {
				continue;
			}
			long size = Long.parseLong(hex, 16);
			// A zero-size chunk ends the body; trailer lines are not read.
			if (size == 0) {
				break;
			}
			while (size > 0) {
				int n = din.read(buffer, 0, (int) Math.min(buffer.length, size));
				// If the stream ends inside a chunk, the bytes read so far are kept and decoding
				// stops.
				if (n <= 0) {
					return;
				}
				out.write(buffer, 0, n);
				size -= n;
			}
		}
	}

	/**
	 * A repeated key replaces its earlier value.
	 */
	public void addPostParam(String key, String value) {
		this.postParams.put(key, value);
	}

	/**
	 * Joins key=value pairs with "&" in HashMap order, so {"a b": "c&d"} gives "a+b=c%26d". A null
	 * key or value is sent as the text "null".
	 */
	private String encodePostParams() {
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> itr = this.postParams.entrySet().iterator();
		
		while (itr.hasNext()) {
			Entry<String, String> e = (Entry<String, String>)itr.next();
			sb.append(urlEncode(String.valueOf(e.getKey()))).append("=").append(urlEncode(String.valueOf(e.getValue())));
			if (itr.hasNext()) {
				sb.append("&");
			}
		}	
		return sb.toString();
	}

	/**
	 * UTF-8 is always supported, so the checked exception can only surface as
	 * IllegalStateException.
	 */
	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For example, two 100-byte parts and a 1000-byte file give 2 × (34 + 100) = 268. Add 36 for
	 * the closing delimiter, 96 for the fixed file header and 1002 for the file plus CRLF, for a
	 * total of 1402.
	 */
	private long computeBodyLength() throws IOException {
		long total = 0L;
		for (Iterator<byte[]> itr = this.bodyParts.iterator();itr.hasNext(); total += ((("--" + this.boundary + "\r\n").length()) + itr.next().length + 0L)) 
		{
			
		}
		long len = total;
		len += buildMultipartEnd().length();
		len += ("--" + this.boundary + "\r\n" + "Content-Type: video/mp4\r\n" + "Content-Transfer-Encoding: binary\r\n\r\n").length();
		len += this.getFileSize() + 2L;
		return len;
	}
	
	/**
	 * Writes raw bytes to the open connection, such as a body after connect; any exception is only
	 * passed to DebugLog.
	 */
	public void writeBytes(byte[] buffer) {
		try {
			this.outputStream.write(buffer);
		} catch (Exception e) {
			DebugLog.log("SSL Write Exception:" + e.getMessage()); 
		}
	}
	
}
