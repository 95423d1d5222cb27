package com.drarano.solsalix.tunnel2;

import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.net.HttpEngine;
import com.drarano.solsalix.net.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class HttpTunnel {
	private HttpEngine downloadRequest;
	private HttpEngine uploadRequest;
	private InputStream inputStream;
	private OutputStream outputStream;
	String secret;
	String sessionId = "";
	String nonce = "";
	String host = "";
	String userId = "";
	String peerId = "";
	long sessionTime;
	long syncThreshold = 512L * 0x400;
	private long packetCount = 0L;

	public HttpTunnel() {
		downloadRequest = null;
		uploadRequest = null;
		inputStream = null;
		outputStream = null;
		secret = null;
		packetCount = 0L;
		createThreadPool();
	}

	private static String randomDigits() {
		String digits = "";
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			digits = digits + random.nextInt(10);
		}
		return digits;
	}

	static String md5Hex(String input) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String salted = input + "AUTH_SALT_PLACEHOLDER";
		byte[] hash = digest.digest(salted.getBytes());
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < hash.length; i++) {
			hex.append(String.format("%02x", hash[i]));
		}
		return hex.toString();
	}

	final boolean readHandshake() {
		boolean valid = false;
		byte[] handshake = new byte[1024];
		for (int i = 0; i < 1024;) {
			try {
				int count = inputStream.read(handshake, i, 1024 - i);
				if (count < 0)
					break;
				i += count;
			} catch (Exception e) {
				e.printStackTrace();
				return valid;
			}
		}
		if (handshake[0] == 1 && handshake[1] == 80) {
			valid = true;
		}
		return valid;
	}

	private boolean retryHandshake() {
		boolean ok = false;
		if (uploadRequest.getStatusCode() == 200) {
			nonce = uploadRequest.getHeader("Nonce");
			packetCount = 0L;
			try {
				outputStream.close();
				uploadRequest.close();
				outputStream = null;
				uploadRequest = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			DebugLog.log("repeat step (7).");
			if (startUpload(md5Hex(nonce), false) != null) {
				DebugLog.log("repeat ok");
				ok = true;
			} else {
				DebugLog.log("repeat failed");
			}
		}
		return ok;
	}

	public final boolean write(byte[] content) {
		boolean ok = false;
		try {
			outputStream.write(content);
			outputStream.flush();
			packetCount += 1L;
			if (packetCount >= syncThreshold / 1024L) {
				ok = retryHandshake();
			} else {
				ok = true;
			}
		} catch (Exception e) {
			DebugLog.log(" PACKETS = " + packetCount);
			e.printStackTrace();
		}
		return ok;
	}

	public final int read(TunnelPacket packet) {
		ByteBuffer buffer = packet.buffer;
		int offset = buffer.position();
		int count = 0;
		try {
			count = inputStream.read(buffer.array(), offset, 1024 - offset);
			if (count <= 0) {
				return count;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		buffer.position(offset + count);
		return count;
	}

	final String requestNonce(String token) {
		HttpEngine engine = new HttpEngine();
		engine.method = "POST";
		engine.connectTimeout = 20000;
		engine.setHeader("Prpl-Ver", "1");
		engine.setHeader("Act", "connect");
		engine.setHeader("Session-Id", "0");
		engine.setHeader("Nonce", nonce);
		engine.setHeader("Auth-Key", token);
		engine.addPostParam("User-Id", userId);
		engine.addPostParam("Peer-Id", peerId);
		try {
			String url = String.format("http://%s/index.php?ss=%s" + randomDigits(), new Object[] { host, userId });
			engine.connect(url);
			DebugLog.log("Response nonce");
			if (engine.getStatusCode() == 200) {
				DebugLog.log(engine.readBody());
				String resp = engine.getHeader("Nonce");
				return resp;
			}
		} catch (KeyManagementException | UnknownHostException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			engine.close();
		}
		return null;
	}

	final String requestSessionId(String token) {
		HttpEngine engine = new HttpEngine();
		engine.method = "POST";
		engine.connectTimeout = 15000;
		engine.setHeader("Prpl-Ver", "1");
		engine.setHeader("Act", "connect");
		engine.setHeader("Session-Id", "0");
		engine.setHeader("Nonce", nonce);
		engine.setHeader("Auth-Key", token);
		engine.addPostParam("User-Id", userId);
		engine.addPostParam("Peer-Id", peerId);
		try {
			String url = String.format("http://%s/index.php?ss=%s" + randomDigits(), new Object[] { host, userId });
			engine.connect(url);
			DebugLog.log("Response sessionId");
			if (engine.getStatusCode() == 200) {
				String body = engine.readBody();
				int lenth=engine.getContentLength();
				return engine.getHeader("Session-Id") + "," + engine.getHeader("Nonce") + "," + body.substring(3,lenth);
			}
		} catch (KeyManagementException | UnknownHostException | NoSuchAlgorithmException  e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			engine.close();
		}
		return null;
	}

	final String startDownload(String token) {
		downloadRequest = new HttpEngine();
		downloadRequest.method = "GET";
		downloadRequest.connectTimeout = 20000;
		downloadRequest.setHeader("Prpl-Ver", "1");
		downloadRequest.setHeader("Act", "download");
		downloadRequest.setHeader("Session-Id", sessionId);
		downloadRequest.setHeader("Auth-Key", token);
		downloadRequest.readTimeout = 0x7FFFFFFF;
		try {
			String url = String.format("http://%s/index.php?ss=%s" + randomDigits(), new Object[] { host, userId });
			downloadRequest.connect(url);
			DebugLog.log("Response download stream");
			if (downloadRequest.getStatusCode() == 200) {
				inputStream = downloadRequest.socket.getInputStream();
				int position = 0;
				ByteBuffer buffer = ByteBuffer.allocate(2048);
				// skip the response headers up to the blank line
				while (true) {
					int headerEnd;
					if (position >= 4 && (buffer.get(position - 4) == 13) && (buffer.get(position - 3) == 10) && (buffer.get(position - 2) == 13)
							&& (buffer.get(position - 1) == 10)) {
						headerEnd = 1;
					} else {
						headerEnd = 0;
					}
					if (headerEnd != 0) {
						break;
					}
					buffer.put((byte) inputStream.read());
					position = buffer.position();
				}
				return downloadRequest.getHeader("Nonce");
			}
		} catch (KeyManagementException | UnknownHostException | NoSuchAlgorithmException  e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}

	final OutputStream startUpload(String token, boolean sendSync) {
		byte[] firstMessage = new byte[1024];
		firstMessage[0] = 1;
		firstMessage[1] = 80;
		if (secret != null) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] secretHash = digest.digest(secret.getBytes());
				System.arraycopy(secretHash, 0, firstMessage, 2, 16);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		uploadRequest = new HttpEngine();
		uploadRequest.method = "POST";
		uploadRequest.connectTimeout = 20000;
		uploadRequest.setHeader("Prpl-Ver", "1");
		uploadRequest.setHeader("Act", "upload");
		uploadRequest.setHeader("Session-Id", sessionId);
		uploadRequest.setHeader("Auth-Key", token);
		uploadRequest.setHeader("Content-Type", "text/plain");
		uploadRequest.setContentLength(syncThreshold);
		uploadRequest.readTimeout = 0x7FFFFFFF;
		try {
			String url = String.format("http://%s/index.php?ss=%s" + randomDigits(), new Object[] { host, userId });
			uploadRequest.connect(url);
			DebugLog.log("Response upload stream");
			if (sendSync) {
				DebugLog.log("send sync message");
				OutputStream syncStream = uploadRequest.socket.getOutputStream();
				syncStream.write(firstMessage);
				syncStream.flush();
				packetCount = 1L;
			}
			outputStream = uploadRequest.socket.getOutputStream();
			return outputStream;
		} catch (KeyManagementException | UnknownHostException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	final void sendKeepAlive(Request request) {
		new KeepAliveTask(this, request).run();
	}

	ThreadPoolExecutor threadPool;
	ThreadPoolExecutor timeoutPool = null;

	final void createThreadPool() {
		this.threadPool = ((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
	}

	public final void close() {
		DebugLog.log("HttpTunnel close");
		if (downloadRequest != null) {
			downloadRequest.close();
			downloadRequest = null;
		}
		if (uploadRequest != null) {
			uploadRequest.close();
			uploadRequest = null;
		}
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final class TimeoutTask implements Runnable {
		Request session;
		long timeoutMillis;
		boolean finished;

		public TimeoutTask(Request request) {
			this.session = request;
			timeoutMillis = 20000L;
			finished = false;
		}

		@Override
		public final void run() {
			long start = System.currentTimeMillis();
			while (System.currentTimeMillis() - start < timeoutMillis) {
				if (finished)
					return;
			}
			session.incrementAttempts();
			threadPool.shutdownNow();
			DebugLog.log("timeoutThreadPool.timeout");
		}
	}
}
