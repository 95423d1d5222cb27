/*
 * Builds a text request of the form "METHOD uri NUSP/1.0" plus headers, and parses the reply's
 * status line and headers. NuspUtil.ConnectThread fills in the socket and streams, writes
 * buildRequest(), and sets readingHeaders before calling readResponse. The parsed header is cached
 * until close() clears the state.
 */
package com.drarano.framework.nusp;

import android.util.Log;

import com.drarano.framework.log.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NUSP Client
 */
public final class NuspRequest {

	String uri;
	Socket socket;
	InputStream inputStream;
	OutputStream outputStream;
	
	String tag = "NuspRequest";
	public String method;
	public String protocolVersion = "NUSP/1.0";
	/**
	 * Insertion order is kept, so headers go out in the order setHeader was called.
	 */
	private Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
	int connectTimeout = 10000;
	public int readTimeout = 10000;
	
	boolean readingHeaders;
	private boolean headerRead = false;
	
	int statusCode = -1;
	private String rawHeader;
	Map<String, String> responseHeaders = new HashMap<String, String>();
	
	
	public final void setHeader(String key, String value) {
		requestHeaders.put(key, value);
	}
	 
	/**
	 * For method "GET", uri "/a" and one header "K"="v", this gives "GET /a NUSP/1.0\r\nK:
	 * v\r\n\r\n"; the trailing blank line ends the header block.
	 */
	final String buildRequest() {
		StringBuilder headers = new StringBuilder();
		headers.append(method);
		headers.append(" ").append(uri).append(" ");
		headers.append(protocolVersion).append("\r\n");
		
		for (Map.Entry<String, String> element : requestHeaders.entrySet()) {
			headers.append(element.getKey());
			headers.append(": ");
			headers.append(element.getValue()).append("\r\n");
		}
		headers.append("\r\n");
		return headers.toString();
	}
	
	public final String readResponse() throws IOException {
		// The stream is read only once; later calls return the cached rawHeader until close()
		// resets headerRead.
		if (!headerRead) {
			inputStream = socket.getInputStream();
			DataInputStream reader = new DataInputStream(inputStream);
			StringBuilder responseHeaders = new StringBuilder();
			Logger.debug(tag, "getResponseRawHeader", "read header");
			String firstLine = reader.readLine();
			if(firstLine != null && firstLine.contains("NUSP")) {
				Logger.info(tag, "getResponseRawHeader", "FIRSTLINE: "+ firstLine);
				// Anything before "NUSP" on the status line is dropped, so the parsed first token
				// is the protocol version.
				firstLine = firstLine.substring(firstLine.indexOf("NUSP"));
				responseHeaders.append(firstLine+"\r\n");
				Logger.info(tag, "getResponseRawHeader", "FIRSTLINE: "+ firstLine);
			}else {
				close();
				throw new IOException("Invalid NUSP response " + firstLine);
			}
			String line;
			// Header lines are collected only while readingHeaders is true, and reading stops at
			// the blank line that ends them.
			while (readingHeaders && !"".equals(line = reader.readLine())) {
				// The size check runs before appending, so the text may pass 32 KB by one line
				// before the loop stops.
				if(line == null || responseHeaders.length() > 32 * 1024) {// 32 KB limit
					break;
				}
				responseHeaders.append(line+"\r\n");
			}
			rawHeader = responseHeaders.toString();
			String[] firstLines = rawHeader.split("\r\n");
			if(firstLines != null) {
				firstLine = firstLines[0];
				// The status code is the second space-separated token: "NUSP/1.0 200 OK" gives
				// 200; a non-number throws IOException.
				String args[] = firstLine.split(" ");
				if(args.length >= 2) {
					try {
						statusCode = Integer.parseInt(args[1]);
					}catch (Exception e) {
						e.printStackTrace();
						throw new IOException("Get Status Code Error!");
					}
				}
			}
			
			this.responseHeaders.clear();
			String[] lines = rawHeader.split("\r\n");
			// Index 0 is the status line, so header parsing starts at 1.
			for (int i=1; i < lines.length; i++) {
				line = lines[i];
				if(line != null && line.length() > 0) {
					String[] entry = line.split(": ");
					if(entry != null && entry.length >= 2) {
						String key = entry[0];
						// The value is everything after the first ": ", so "K: a: b" stores "a:
						// b"; lines without ": " are skipped.
						String value = line.substring(line.indexOf(": ") + 2, line.length());
						this.responseHeaders.put(key, value);
					}
				}
			}
			headerRead = true;
		}
		return rawHeader;
	}

	/**
	 * The state is reset first, so the next readResponse parses afresh; any close error is
	 * printed, not thrown.
	 */
	public final void close() {
		Log.d(tag, method + " close");
		headerRead = false;
		statusCode = -1;
		readingHeaders = false;
		try {
			if(socket != null) { 
				socket.close();
				socket = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return buildRequest();
	}
}
