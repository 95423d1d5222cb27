/*
 * Decides how a client reaches one device by racing direct LAN and WAN checks against a relay
 * tunnel, then reports the result and the ports to a listener. The local and remote threads probe
 * the device's service pages. The relay thread builds one or two relay tunnels through
 * TunnelManager, trying connection modes in a remembered order. The shared TunnelState is guarded
 * by the worker's monitor, and setting it interrupts the threads that lost the race. A generation
 * counter, bumped on every stop, keeps stale threads from claiming success, and after a relay
 * succeeds a monitor thread checks keep-alive failures and tunnel closure every second.
 */
package com.drarano.solsalix;

import android.util.Log;

import com.http.digest.DigestAuth;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.exception.AuthFailedException;
import com.drarano.solsalix.exception.ChannelException;
import com.drarano.solsalix.exception.ClosedException;
import com.drarano.solsalix.exception.InitException;
import com.drarano.solsalix.exception.NetworkException;
import com.drarano.solsalix.exception.ProtocolException2;
import com.drarano.solsalix.exception.ReadException;
import com.drarano.solsalix.exception.SessionException;
import com.drarano.solsalix.exception.StreamException;
import com.drarano.solsalix.exception.TimeoutException;
import com.drarano.solsalix.net.ConnectType;
import com.drarano.solsalix.net.ConsoleLog;
import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.net.HttpClient;
import com.drarano.solsalix.net.Range;
import com.drarano.solsalix.net.Request;
import com.drarano.solsalix.net.TunnelParams;
import com.drarano.solsalix.proxy.ProxyServer;
import com.drarano.solsalix.tunnel.TunnelManager;
import com.drarano.solsalix.tunnel2.RelayTunnel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Holds one device session. The state, the listener and the notifications share the instance
 * monitor, while the thread fields and the generation counter are read without that lock by the
 * worker threads.
 */
public final class TunnelWorker {
	private static final String TAG = "TunnelWorker";

	/**
	 * Stores the last relay ConnectType that produced a tunnel, keyed by ServerConfig.sessionId.
	 * The map is static, so every worker shares it and stopTunnel does not clear it, which lets a
	 * later connect lead with the remembered mode.
	 */
	private static HashMap<Integer, ConnectType> connectModes;
	public ServerConfig device;
	public TunnelThread tunnelThread;
	public TunnelThread localThread;
	public TunnelThread remoteThread;
	/**
	 * Requested multi-tunnel mode; isMultiTunnel honours it only while the device protocol has bit
	 * 0x10, and resets it to false otherwise.
	 */
	public boolean multiTunnel;
	/**
	 * Relay threads for slots 0 and 1, created by RelayTunnelThread only in multi-tunnel mode; a
	 * failing slot interrupts the other.
	 */
	private MultiTunnelThread firstMultiThread;
	private MultiTunnelThread secondMultiThread;
	private TunnelManager tunnelRegistry;
	/**
	 * Keep-alive monitor started after a relay succeeds; the stop paths end it by clearing its
	 * running flag.
	 */
	private TunnelStateMonitor listenerThread;
	private TunnelState state;
	/**
	 * A relay is dropped once a request's attempts count exceeds this value, so with 2 the third
	 * failure ends it.
	 */
	private int maxKeepAliveFailures;
	private TunnelListener listener;
	/**
	 * Epoch counter bumped by each stop. A thread built with an older value still runs to the end,
	 * but it can no longer move the state to a success.
	 */
	public int tunnelGeneration;

	static {
		TunnelWorker.connectModes = new HashMap<Integer, ConnectType>();
	}

	// Interrupts every tunnel thread and releases the relay resources without touching the state.
	static void stopAllTunnels(final TunnelWorker worker) {
		// Bumping the generation first means threads that are still running can no longer claim
		// success once they finish.
		++worker.tunnelGeneration;
		// Interrupts are best effort; any exception here is swallowed so that the relay cleanup
		// below still runs.
		try {
			if (worker.localThread != null) {
				worker.localThread.interrupt();
			}
			if (worker.remoteThread != null) {
				worker.remoteThread.interrupt();
			}
			if (worker.isMultiTunnel()) {
				if (worker.firstMultiThread != null) {
					worker.firstMultiThread.interrupt();
				}
				if (worker.secondMultiThread != null) {
					worker.secondMultiThread.interrupt();
				}
			}
			if (worker.tunnelThread != null) {
				worker.tunnelThread.interrupt();
			}
		} catch (Exception ex) {
		}
		if (worker.device != null) {
			ConsoleLog.print(TAG, "stopTunnel: mydlinkno: " + worker.device.sessionId);
			worker.releaseKeys(worker.device);
			DebugLog.log("Success stop and terminate all the tunnel and set the tas state to idle");
			final Request localRequest = worker.device.requests[0];
			final Request remoteRequest = worker.device.requests[1];
			// The second request is torn down only in multi-tunnel mode. Resetting attempts clears
			// the keep-alive failure count that the monitor compares with maxKeepAliveFailures.
			if (worker.isMultiTunnel() && remoteRequest != null) {
				worker.tunnelRegistry.closeProxy(remoteRequest.bridgeId);
				worker.tunnelRegistry.closeAll();
				remoteRequest.attempts = 0;
			}
			if (localRequest != null) {
				worker.tunnelRegistry.closeProxy(localRequest.bridgeId);
				worker.tunnelRegistry.closeAll();
				localRequest.attempts = 0;
			}
			// Clearing running makes the monitor leave its loop the next time it tests the flag,
			// after at most its one-second sleep.
			if (worker.listenerThread != null) {
				final boolean running = worker.listenerThread.running;
				DebugLog.log("The tunnel listen state thread running state is " + running);
				if (running) {
					worker.listenerThread.running = false;
				}
			}
		}
	}

	/**
	 * Starts idle (INIT), with single-tunnel mode, no listener, generation 0 and a keep-alive
	 * limit of 2.
	 */
	public TunnelWorker() {
		this.multiTunnel = false;
		ConsoleLog.print(TAG, "TunnelWorker version: 1.6.0");
		this.tunnelRegistry = new TunnelManager();
		this.listener = null;
		this.tunnelGeneration = 0;
		this.maxKeepAliveFailures = 2;
		this.state = TunnelState.INIT;
	}

	/**
	 * Forwards a device change to the listener, if there is one, while holding the worker's lock.
	 */
	public final synchronized void notifyDevice(final ServerConfig device) {
		if (this.listener != null) {
			this.listener.onDeviceChanged(device);
		}
	}

	/**
	 * Stores the new state, then interrupts the threads that lost. LOCAL stops the remote, relay
	 * and multi threads. REMOTE stops the relay and multi threads but leaves the local thread
	 * running, and that thread then refuses to claim LOCAL because the state is REMOTE. Other
	 * states interrupt nothing.
	 */
	public final synchronized void setState(final TunnelState state) {
		this.state = state;
		// Any exception from interrupting, such as one from a thread field that is still null, is
		// swallowed after the state has already been stored.
		try 
		{
			switch (this.getState()) 
			{
				case LOCAL:
				{
					this.remoteThread.interrupt();
					this.tunnelThread.interrupt();
					if (this.isMultiTunnel()) 
					{
						if (this.firstMultiThread != null) 
						{
							this.firstMultiThread.interrupt();
						}
						if (this.secondMultiThread != null) 
						{
							this.secondMultiThread.interrupt();
						}
					}
					break;
				}
				case REMOTE:
				{
					this.tunnelThread.interrupt();
					if (this.isMultiTunnel()) 
					{
						if (this.firstMultiThread != null) 
						{
							this.firstMultiThread.interrupt();
						}
						if (this.secondMultiThread != null) 
						{
							this.secondMultiThread.interrupt();
						}
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}
		catch (Exception ex) 
		{
		}
	}

	public final synchronized TunnelState getState() {
		return this.state;
	}

	/**
	 * Calls the listener while holding the worker's lock, so a listener that waits on another
	 * thread needing this lock would block. With no listener the result is dropped.
	 */
	public final synchronized void notifyTunnelResult(final ServerConfig serverConfig, final int event, final TunnelConnType tunnelConn,
			final TunnelErrorCode tunnelError) {
		if (this.listener != null) {
			this.listener.onTunnelResult(serverConfig, event, tunnelConn, tunnelError);
		}
	}

	/**
	 * Maps a single service-type bit to its log name; values that are not one of the listed bits,
	 * including combined flags, give an empty string.
	 */
	private static String tunnelTypeName(final int tunnelType) {
		String name = "";
		switch (tunnelType) {
			case 1: {
				name = "TUNNEL_SERVC_TYPE_HTTP";
				break;
			}
			case 2: {
				name = "TUNNEL_SERVC_TYPE_HTTPS";
				break;
			}
			case 4: {
				name = "TUNNEL_SERVC_TYPE_UPVIEW";
				break;
			}
			case 8: {
				name = "TUNNEL_SERVC_TYPE_UPPLAY";
				break;
			}
			case 16: {
				name = "TUNNEL_SERVC_TYPE_SHAREPORT_HTTP";
				break;
			}
			case 32: {
				name = "TUNNEL_SERVC_TYPE_SHAREPORT_HTTPS";
				break;
			}
			case 64: {
				name = "TUNNEL_SERVC_TYPE_LIVEVIEW_HTTP";
				break;
			}
			case 128: {
				name = "TUNNEL_SERVC_TYPE_LIVEVIEW_HTTPS";
				break;
			}
			case 512: {
				name = "TUNNEL_SERVC_TYPE_DEFAULT_1";
				break;
			}
			case 1024: {
				name = "TUNNEL_SERVC_TYPE_DEFAULT_2";
				break;
			}
			case 2048: {
				name = "TUNNEL_SERVC_TYPE_SHAREPORT_DEFAULT";
				break;
			}
			case 4096: {
				name = "TUNNEL_SERVC_TYPE_LIVEVIEW_DEFAULT";
				break;
			}
			default: {
				break;
			}
		}
		return name;
	}

	/**
	 * Returns the LAN-side port for one service-type bit from the device config. String port
	 * entries are parsed, so a non-numeric entry throws NumberFormatException. Bits 4 and 8 read
	 * system properties with defaults 5150 and 5160, and unknown types return 0.
	 */
	private int getLocalPort(final int tunnelType) {
		switch (tunnelType) {
			case 1: {
				return Integer.parseInt(this.device.getPorts()[0]);
			}
			case 2: {
				return Integer.parseInt(this.device.getPorts()[1]);
			}
			case 4: {
				return Integer.getInteger("omna.nusp.port", 5150);
			}
			case 8: {
				return Integer.getInteger("omna.nusp.port2", 5160);
			}
			case 16: {
				return this.device.streamIds[0];
			}
			case 32: {
				return this.device.streamIds[1];
			}
			case 64: {
				return this.device.bitrates[0];
			}
			case 128: {
				return this.device.bitrates[1];
			}
			case 256: {
				return this.device.resolutions[0];
			}
			// The default types choose between the secure and plain entries with protocol bit 0x2.
			// For example, protocol 0x12 gives 0x12 & 0x2 = 2, so ports[1] is used, while protocol
			// 0x10 gives 0 and ports[0] is used.
			case 512:
			case 1024: {
				if ((this.device.protocol & 0x2) > 0) {
					return Integer.parseInt(this.device.getPorts()[1]);
				}
				return Integer.parseInt(this.device.getPorts()[0]);
			}
			case 2048: {
				if ((this.device.protocol & 0x2) > 0) {
					return this.device.streamIds[1];
				}
				return this.device.streamIds[0];
			}
			case 4096: {
				if ((this.device.protocol & 0x2) > 0) {
					return this.device.bitrates[1];
				}
				return this.device.bitrates[0];
			}
			default: {
				return 0;
			}
		}
	}

	/**
	 * WAN-side counterpart of getLocalPort. The same type bits map to the upper entries of the
	 * same arrays: ports indexes 2 and 3, streamIds and bitrates indexes 2 and 3, and resolutions
	 * index 1. Types 4 and 8 use dedicated fields.
	 */
	private int getRemotePort(final int tunnelType) {
		switch (tunnelType) {
			case 1: {
				return Integer.parseInt(this.device.getPorts()[2]);
			}
			case 2: {
				return Integer.parseInt(this.device.getPorts()[3]);
			}
			case 4: {
				return this.device.legacyPort;
			}
			case 8: {
				return this.device.videoHeight;
			}
			case 16: {
				return this.device.streamIds[2];
			}
			case 32: {
				return this.device.streamIds[3];
			}
			case 64: {
				return this.device.bitrates[2];
			}
			case 128: {
				return this.device.bitrates[3];
			}
			case 256: {
				return this.device.resolutions[1];
			}
			case 512:
			case 1024: {
				if ((this.device.protocol & 0x2) > 0) {
					return Integer.parseInt(this.device.getPorts()[3]);
				}
				return Integer.parseInt(this.device.getPorts()[2]);
			}
			case 2048: {
				if ((this.device.protocol & 0x2) > 0) {
					return this.device.streamIds[3];
				}
				return this.device.streamIds[2];
			}
			case 4096: {
				if ((this.device.protocol & 0x2) > 0) {
					return this.device.bitrates[3];
				}
				return this.device.bitrates[2];
			}
			default: {
				return 0;
			}
		}
	}

	/**
	 * Returns the port a client should use for a service in the current mode. In LOCAL this is the
	 * device's LAN port and in REMOTE its WAN port. In RELAY the method starts a proxy for the
	 * first request's bridge id onto the LAN port and queries the proxied port. INIT and UNKNOW
	 * return 0 without logging a result.
	 */
	public final int getTunnelPort(final int tunnelType) {
		int tunnelPort = 0;
		DebugLog.log("getTunnel " + tunnelTypeName(tunnelType));
		final TunnelState state = this.getState();
		switch (state) {
			case LOCAL: {
				tunnelPort = this.getLocalPort(tunnelType);
				break;
			}
			case REMOTE: {
				tunnelPort = this.getRemotePort(tunnelType);
				break;
			}
			case RELAY: {
				final int localPort = this.getLocalPort(tunnelType);
				final Request request = this.device.requests[0];
				// In RELAY the first request slot must already be filled, which tryConnect does;
				// startProxy runs on every lookup before queryProxy resolves the port for the same
				// bridge id and LAN port.
				this.tunnelRegistry.startProxy(request.bridgeId, localPort, tunnelType);
				tunnelPort = this.tunnelRegistry.queryProxy(request.bridgeId, localPort);
				break;
			}
			case INIT:
			case UNKNOW: {
				return tunnelPort;
			}
		}
		DebugLog.log(state.name() + " " + tunnelTypeName(tunnelType) + " " + tunnelPort);
		return tunnelPort;
	}

	/**
	 * Same as getTunnelPort, except that in RELAY it uses the request in slot tunnelIndex (0 or 1)
	 * instead of always the first.
	 */
	public final int getMultiTunnelPort(final int tunnelType, final int tunnelIndex) {
		int tunnelPort = 0;
		DebugLog.log("getTunnel (MultiTunnel)" + tunnelTypeName(tunnelType));
		final TunnelState state = this.getState();
		switch (state) {
			case LOCAL: {
				tunnelPort = this.getLocalPort(tunnelType);
				break;
			}
			case REMOTE: {
				tunnelPort = this.getRemotePort(tunnelType);
				break;
			}
			case RELAY: {
				final int localPort = this.getLocalPort(tunnelType);
				final Request request = this.device.requests[tunnelIndex];
				this.tunnelRegistry.startProxy(request.bridgeId, localPort, tunnelType);
				tunnelPort = this.tunnelRegistry.queryProxy(request.bridgeId, localPort);
				break;
			}
			case INIT:
			case UNKNOW: {
				return tunnelPort;
			}
		}
		DebugLog.log("(MultiTunnel:" + tunnelIndex + ")" + state.name() + " " + tunnelTypeName(tunnelType) + " " + tunnelPort);
		return tunnelPort;
	}

	/**
	 * Returns true only while the flag is set and the device protocol has bit 0x10. Otherwise it
	 * clears the flag, so multi-tunnel mode stays off until multiTunnel is set again. The device
	 * is read only when the flag is true.
	 */
	public final boolean isMultiTunnel() {
		if (this.multiTunnel && (this.device.protocol & 0x10) > 0) {
			return true;
		}
		this.multiTunnel = false;
		return false;
	}

	// A worker is enabled from its start until it is stopped (state INIT).
	public final boolean isEnabled() {
		return this.getState() != TunnelState.INIT;
	}

	/**
	 * Ends the session in a way that depends on the current state. INIT, UNKNOW and RELAY get the
	 * full relay teardown and key release. LOCAL and REMOTE only move to INIT and report with
	 * their own connection type. When device is null, nothing happens apart from the generation
	 * bump.
	 */
	public final void stopTunnel(final boolean notifyResult) {
		++this.tunnelGeneration;
		if (this.device != null) {
			ConsoleLog.print(TAG, "stopTunnel: mydlinkno: " + this.device.sessionId);
			if (this.getState() != TunnelState.LOCAL && this.getState() != TunnelState.REMOTE) {
				// INIT is set before cleanup, so tryConnect stops attempting new modes and the
				// relay thread can no longer move the state to RELAY.
				this.setState(TunnelState.INIT);
				this.releaseKeys(this.device);
				DebugLog.log("Success stop and terminate all the tunnel and set the tas state to idle");
				final Request localRequest = this.device.requests[0];
				final Request remoteRequest = this.device.requests[1];
				if (this.isMultiTunnel() && remoteRequest != null) {
					this.tunnelRegistry.closeProxy(remoteRequest.bridgeId);
					this.tunnelRegistry.closeAll();
					remoteRequest.attempts = 0;
				}
				if (localRequest != null) {
					this.tunnelRegistry.closeProxy(localRequest.bridgeId);
					this.tunnelRegistry.closeAll();
					localRequest.attempts = 0;
				}
				// running defaults to true, so a stop with no monitor still reports. When a
				// monitor exists but is no longer running, no stopped event is sent.
				boolean running = true;
				if (this.listenerThread != null) {
					running = this.listenerThread.running;
					DebugLog.log("The tunnel listen state thread running state is " + running);
					if (running) {
						this.listenerThread.running = false;
					}
				}
				if (notifyResult && running) {
					this.notifyTunnelResult(this.device, TunnelEvent.STATE_STOPPED, TunnelConnType.TUNNEL_CONN_TYPE_RELAY,
							TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR);
				}
			} else if (this.getState() == TunnelState.LOCAL) {
				this.setState(TunnelState.INIT);
				if (notifyResult) {
					this.notifyTunnelResult(this.device, TunnelEvent.STATE_STOPPED, TunnelConnType.TUNNEL_CONN_TYPE_LOCAL,
							TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR);
				}
			} else if (this.getState() == TunnelState.REMOTE) {
				this.setState(TunnelState.INIT);
				if (notifyResult) {
					this.notifyTunnelResult(this.device, TunnelEvent.STATE_STOPPED, TunnelConnType.TUNNEL_CONN_TYPE_REMOTE,
							TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR);
				}
			}
		}
	}

	/**
	 * Asks the region server to release the relay key for one request, with 5-second connect and
	 * read timeouts. It returns the body only for HTTP 200; a missing request, a failed read or
	 * any other status gives null. An opened connection is disconnected on every exit.
	 */
	private static String requestReleaseKey(final ServerConfig serverConfig, final int tunnelIndex) {
		String result = null;
		ConsoleLog.print(TunnelWorker.TAG, "release key");
		final Request request = serverConfig.requests[tunnelIndex];
		if (request != null) {
			final String url = "http://" + serverConfig.region + "/tssmc.php?bid=" + request.bridgeId + "&did=" + request.deviceId;
			final HttpClient httpClient = new HttpClient();
			final HttpURLConnection conn = httpClient.open(url, 5000, 5000);
			try {
				final String response;
				final int responseCode;
				try {
					response = httpClient.fetchString();
					responseCode = conn.getResponseCode();
				} catch (Exception ex) {
					ex.printStackTrace();
					return result;
				}
				if (responseCode == 200) {
					result = response;
				}
				return result;
			} finally {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Releases the keys on a new background thread so the caller does not wait on the network; the
	 * lock covers only starting that thread. Each tunnel gets up to 5 requests and stops early on
	 * a body starting with SUCCESS. Whether there are one or two tunnels is decided when the
	 * thread runs.
	 */
	private synchronized void releaseKeys(final ServerConfig serverConfig) {
		new Thread() {
			@Override
			public final void run() {
				try {
					int loopCount = 0;
					if (isMultiTunnel()) {
						ConsoleLog.print(TunnelWorker.TAG, "begin to release key(multi tunnel)");
						loopCount = 2;
					} else {
						ConsoleLog.print(TunnelWorker.TAG, "begin to release key(single tunnel)");
						loopCount = 1;
					}
					for (int index = 0; index < loopCount; ++index) {
						for (int attempt = 0; attempt < 5; ++attempt) {
							final String result = requestReleaseKey(serverConfig, index);
							if (result != null && result.startsWith("SUCCESS")) {
								ConsoleLog.print(TunnelWorker.TAG, "tunnel:" + index + " release key successfully");
								break;
							}
							ConsoleLog.print(TunnelWorker.TAG, "tunnel:" + index + " cuntinue release key()");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	// Logs in with digest authentication and reads the MAC address from the device's info page.
	protected final String fetchMacAddress(final String url) {
		String mac = null;
		final HttpClient httpClient = new HttpClient();
		HttpURLConnection conn = httpClient.open(url, 10000, 10000);
		try {
			try {
				// A MAC can come only from a 401 challenge; a first response with any other
				// status, including 200, returns null.
				if (conn.getResponseCode() == 401) {
					final DigestAuth auth = DigestAuth.fromResponse(conn);
					// The credentials are the fixed user admin with the device token as password,
					// and the digest is computed for GET on the path and query of the URL.
					auth.username("admin").password(this.device.getToken());
					final String authorization = auth.authorizationFor("GET", conn.getURL().getFile());
					if (authorization != null) {
						// The challenged connection is discarded and a new one is opened to carry
						// the Authorization header.
						conn.disconnect();
						conn = httpClient.open(url, 10000, 10000);
						conn.addRequestProperty("Authorization", authorization);
						if (conn.getResponseCode() == 200) {
							try {
								final BufferedReader inputStream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
								String readLine;
								while ((readLine = inputStream.readLine()) != null) {
									if (readLine.contains("macaddr") || readLine.contains("Macaddr")) {
										// The lower-case key is searched first; the capitalised
										// form is used only when the line lacks the lower-case
										// one.
										int index = readLine.indexOf("macaddr");
										if (index == -1) {
											index = readLine.indexOf("Macaddr");
										}
										// Takes the 17 characters after the key and one separator,
										// then strips the colons. For the line
										// <macaddr>00:11:22:33:44:55</macaddr>, indexOf gives 1,
										// substring(9, 26) is 00:11:22:33:44:55, and the result is
										// 001122334455. A line that is too short throws, and the
										// outer catch leaves the result null.
										mac = readLine.substring(index + 8, index + 25).replaceAll(":", "");
										break;
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				Log.d(TAG, "MAC = " + mac );
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			conn.disconnect();
		}
		return mac;
	}

	/**
	 * Fetches the URL with 10-second timeouts and discards the body; the result is false whether
	 * or not the fetch succeeds.
	 */
	protected static boolean pingUrl(final String url) {
		final HttpClient httpClient = new HttpClient();
		final HttpURLConnection conn = httpClient.open(url, 10000, 10000);
		try {
			try {
				httpClient.fetchString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			conn.disconnect();
		}
		return false;
	}

	/**
	 * Writes an HTTP/1.1 request for /common/info.cgi by hand over a raw socket, with 10-second
	 * connect and read timeouts. It succeeds as soon as any response line contains NUSP or NUPP. A
	 * reply without a marker ends at end of stream or when the read timeout throws, and either way
	 * gives false. The streams and the socket are closed in every case.
	 */
	protected static boolean probeDevice(final String host, final int port) {
		boolean probeSucceed = false;
		BufferedReader in = null;
		BufferedWriter out = null;
		final Socket socket = new Socket();
		try {
			socket.setSoTimeout(10000);
			socket.connect(new InetSocketAddress(host, port), 10000);
			// GBK is used for both directions; the request text itself is plain ASCII.
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK"));
			final StringBuffer getTemp = new StringBuffer("/common/info.cgi");
			out.write("GET " + getTemp.toString() + " HTTP/1.1\r\n");
			out.write("Host: " + host + ":" + port + "\r\n");
			out.write("UserAgent: IE8.0\r\n");
			out.write("Connection: Keep-Alive\r\n");
			out.write("\r\n");
			out.flush();
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
			String readLine;
			while ((readLine = in.readLine()) != null) {
				if (readLine.contains("NUSP") || readLine.contains("NUPP")) {
					probeSucceed = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (out != null) 
				{
					out.close();
				}
				if (in != null) 
				{
					in.close();
				}
				socket.close();
			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
			}
		}
		return probeSucceed;
	}

	/**
	 * Builds the relay tunnel for slot tunnelIndex and returns its local port. It tries the three
	 * relay modes in an order led by the mode last recorded for this sessionId, waits up to a
	 * second, then looks up the relay tunnel and the proxy by params[4]. ports[0] is mapped
	 * through the proxy only when the tunnel is at stage 1. A missing tunnel or proxy, or any
	 * other stage, ends in InitException, so a normal return is never negative.
	 */
	private int connectTunnel(final ServerConfig serverConfig, final int tunnelIndex) throws InitException, ChannelException,
			StreamException, SessionException, ProtocolException2, ClosedException, AuthFailedException, TimeoutException, ReadException,
			NetworkException {
		int tunnelPort = -1;
		int tunnelType = -1;
		ConnectType lastConnectMode = null;
		final String[] params = TunnelParams.fetch(serverConfig);
		if (serverConfig != null && TunnelWorker.connectModes != null) {
			lastConnectMode = TunnelWorker.connectModes.get(serverConfig.sessionId);
		}
		ConsoleLog.print(TunnelWorker.TAG, "The last connect mode is -------------" + lastConnectMode + "-----------------");
		int result = -1;
		// With no remembered mode, the order is 2047/2048, then the HTTP tunnel only if protocol
		// bit 0x10 is set, then 443/80. A result of zero from tryConnect means success and ends
		// the chain.
		if (lastConnectMode == null) {
			result = this.tryConnect(ConnectType.Legacy20472048, params, serverConfig, tunnelIndex);
			if (result == 0) {
				DebugLog.log("---------------------Use 2047/2048 connect successfully-------------------------");
			}
			if (result != 0 && (serverConfig.protocol & 0x10) != 0x0) {
				result = this.tryConnect(ConnectType.HttpTunnel, params, serverConfig, tunnelIndex);
				if (result == 0) {
					DebugLog.log("---------------------Use http tunnel connect successfully-------------------------");
				}
			}
			if (result != 0) {
				result = this.tryConnect(ConnectType.Legacy44380, params, serverConfig, tunnelIndex);
				if (result == 0) {
					DebugLog.log("---------------------Use 443/80 connect successfully-------------------------");
				}
			}
		} else {
			// The remembered mode is tried first and the other modes follow as fallbacks; the HTTP
			// tunnel is still gated on protocol bit 0x10.
			switch (lastConnectMode) {
				case Legacy20472048: {
					result = this.tryConnect(lastConnectMode, params, serverConfig, tunnelIndex);
					if (result != 0 && (serverConfig.protocol & 0x10) != 0x0) {
						result = this.tryConnect(ConnectType.HttpTunnel, params, serverConfig, tunnelIndex);
					}
					if (result != 0) {
						this.tryConnect(ConnectType.Legacy44380, params, serverConfig, tunnelIndex);
					}
					break;
				}
				case HttpTunnel: {
					result = this.tryConnect(lastConnectMode, params, serverConfig, tunnelIndex);
					if (result != 0) {
						result = this.tryConnect(ConnectType.Legacy20472048, params, serverConfig, tunnelIndex);
					}
					if (result != 0) {
						this.tryConnect(ConnectType.Legacy44380, params, serverConfig, tunnelIndex);
					}
					break;
				}
				case Legacy44380: {
					result = this.tryConnect(lastConnectMode, params, serverConfig, tunnelIndex);
					if (result != 0) {
						result = this.tryConnect(ConnectType.Legacy20472048, params, serverConfig, tunnelIndex);
					}
					if (result != 0 && (serverConfig.protocol & 0x10) != 0x0) {
						this.tryConnect(ConnectType.HttpTunnel, params, serverConfig, tunnelIndex);
					}
					break;
				}
				default: {
					break;
				}
			}
		}
		// Waits on the params array's monitor for up to one second before the lookup; an interrupt
		// cuts the wait short and is only logged.
		synchronized (params) {
			try {
				params.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		final TunnelManager tunnelManager = this.tunnelRegistry;
		// params[4] is the value tryConnect stored as the request's bridgeId, so these lookups
		// find the tunnel that it allocated.
		final String tunnelId = params[4];
		final String[] ports = serverConfig.getPorts();
		int localPort = 0;
		final RelayTunnel relayTunnel = tunnelManager.relayPool.findByUid(tunnelId);
		final ProxyServer proxyServer = tunnelManager.proxies.findServer(tunnelId);
		DebugLog.log("The tunnel is " + relayTunnel + " and the proxyserver is " + proxyServer);
		if (relayTunnel != null && proxyServer != null) {
			DebugLog.log("The tsa result destination port is " + ports[0] + " and the tunnel state is " + relayTunnel.stage);
			// A port mapping is made only at stage 1; for any other stage localPort stays 0.
			if (relayTunnel.stage == 1) {
				proxyServer.addPortMapping(Integer.parseInt(ports[0]), true, 1);
				localPort = proxyServer.getMappedPort(Integer.parseInt(ports[0]));
				tunnelType = relayTunnel.mode;
				DebugLog.log("The current tunnel type is -------" + tunnelType + "--------" + " and the bind port is " + localPort + "------------"
						+ " and destination port is " + ports[0]);
			}
		}

		final String camViewSetupResult = String.format("%d,%s", tunnelType, (localPort != 0) ? String.valueOf(localPort) : "-1");
		DebugLog.log("== Setup XStunt Result == " + camViewSetupResult);
		final String[] splitResult = camViewSetupResult.split(",");
		tunnelPort = Integer.valueOf(splitResult[1]);
		if (tunnelPort < 0) {
			throw new InitException("127.0.0.1:" + splitResult[1]);
		}
		// The port string is also stored as the request range's label, which the keep-alive
		// monitor overwrites with -1 when it drops the tunnel.
		serverConfig.requests[tunnelIndex].range.label = splitResult[1];
		return Integer.parseInt(splitResult[1]);
	}

	/**
	 * Checks that the device answers on its LAN address (getServerName) for each service bit set
	 * in the thread's device serviceType. It claims LOCAL only if every check passes. Host and
	 * ports come from the worker's device, while the service bits and the id come from the
	 * thread's own device.
	 */
	public final class LocalTunnelThread extends TunnelThread {

		/**
		 * When false, a failed check is silent and leaves the state alone. When true and the
		 * generation is current, a failure resets the state to INIT and reports a connect timeout.
		 */
		public boolean retryOnFail;

		@Override
		public final void run() 
		{
			boolean bContent;
			// The labelled block lets any failing check jump straight to the verdict with bContent
			// false, skipping the remaining checks. A fetched MAC must equal the thread's device
			// id ignoring case, and an empty or missing MAC counts as a failure.
			checks:
			{
				if ((this.device.serviceType & 1) > 0) 
				{
					String url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), Integer.parseInt(TunnelWorker.this.device.getPorts()[0]));
					String result = TunnelWorker.this.fetchMacAddress(url);
					if (result == null || "".equals(result) || !result.toUpperCase().equals(this.device.deviceId.toUpperCase())) 
					{
						bContent = false;
						break checks;
					}
				}
				if ((this.device.serviceType & 2) > 0) 
				{
					String url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), Integer.parseInt(TunnelWorker.this.device.getPorts()[1]));
					String result = TunnelWorker.this.fetchMacAddress(url);
					if (result == null || "".equals(result) || !result.toUpperCase().equals(this.device.deviceId.toUpperCase())) 
					{
						bContent = false;
						break checks;
					}
				}
				// Bits 8 and 4 probe the raw ports from the system properties, and bits 0x10 and
				// 0x20 need the login page to answer. These four form one else-if chain, so a bit
				// that is unset or passes moves on to the next, and the first failure decides.
				if ((this.device.serviceType & 8) > 0 && !TunnelWorker.probeDevice(TunnelWorker.this.device.getServerName(), Integer.getInteger("omna.nusp.port2", 5160))) 
				{
					bContent = false;
				} 
				else if ((this.device.serviceType & 4) > 0 && !TunnelWorker.probeDevice(TunnelWorker.this.device.getServerName(), Integer.getInteger("omna.nusp.port", 5150))) 
				{
					bContent = false;
				} 
				else if ((this.device.serviceType & 0x10) > 0
						&& !TunnelWorker.pingShareport(String.format("http://%s:%d/dws/api/Login", TunnelWorker.this.device.getServerName(), this.device.streamIds[0]))) 
				{
					bContent = false;
				} 
				else if ((this.device.serviceType & 0x20) > 0
						&& !TunnelWorker.pingShareport(String.format("https://%s:%d/dws/api/Login", TunnelWorker.this.device.getServerName(), this.device.streamIds[1]))) 
				{
					bContent = false;
				} 
				else 
				{
					if ((this.device.serviceType & 0x100) > 0) 
					{
						String url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), TunnelWorker.this.device.resolutions[0]);
						String result = TunnelWorker.this.fetchMacAddress(url);
						if (result == null || "".equals(result) || !result.toUpperCase().equals(this.device.deviceId.toUpperCase())) 
						{
							bContent = false;
							break checks;
						}
					}
					// Bits 0x40 and 0x80 ping the service page and then mark the check failed
					// whatever the ping returned, so a device with either bit never reaches LOCAL
					// through this thread.
					if ((this.device.serviceType & 0x40) > 0) 
					{
						TunnelWorker.pingUrl(String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), TunnelWorker.this.device.bitrates[0]));
						bContent = false;
					} 
					else if ((this.device.serviceType & 0x80) > 0) 
					{
						TunnelWorker.pingUrl(String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), TunnelWorker.this.device.bitrates[1]));
						bContent = false;
					} 
					else 
					{
						// Bits 0x200, 0x800 and 0x1000 follow protocol bit 0x2: with the bit set,
						// the HTTPS entry (ports[1], streamIds[1], bitrates[1]) is checked,
						// otherwise the HTTP one. Bit 0x400 always checks HTTP and also checks
						// HTTPS when protocol bit 0x2 is set.
						if ((this.device.serviceType & 0x200) > 0) 
						{
							String url = null;
							if ((this.device.protocol & 0x2) > 0) 
							{
								url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), Integer.parseInt(TunnelWorker.this.device.getPorts()[1]));
							} 
							else 
							{
								url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), Integer.parseInt(TunnelWorker.this.device.getPorts()[0]));
							}
							String result = TunnelWorker.this.fetchMacAddress(url);
							if (result == null || "".equals(result) || !result.toUpperCase().equals(this.device.deviceId.toUpperCase())) 
							{
								bContent = false;
								break checks;
							}
						}
						if ((this.device.serviceType & 0x400) > 0) 
						{
							String url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), Integer.parseInt(TunnelWorker.this.device.getPorts()[0]));
							String result = TunnelWorker.this.fetchMacAddress(url);
							if (result == null || "".equals(result) || !result.toUpperCase().equals(this.device.deviceId.toUpperCase())) 
							{
								bContent = false;
								break checks;
							}
							if ((this.device.protocol & 0x2) > 0) 
							{
								url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), Integer.parseInt(TunnelWorker.this.device.getPorts()[1]));
								result = TunnelWorker.this.fetchMacAddress(url);
								if (result == null || "".equals(result) || !result.toUpperCase().equals(this.device.deviceId.toUpperCase())) 
								{
									bContent = false;
									break checks;
								}
							}
						}
						if ((this.device.serviceType & 0x800) > 0 && !TunnelWorker.pingShareport((this.device.protocol & 0x2) > 0
								? String.format("https://%s:%d/dws/api/Login", TunnelWorker.this.device.getServerName(), this.device.streamIds[1])
								: String.format("http://%s:%d/dws/api/Login", TunnelWorker.this.device.getServerName(), this.device.streamIds[0]))) 
						{
							bContent = false;
						} 
						else if ((this.device.serviceType & 0x1000) > 0) 
						{
							String url = null;
							if ((this.device.protocol & 0x2) > 0) 
							{
								url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), TunnelWorker.this.device.bitrates[1]);
							} 
							else 
							{
								url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getServerName(), TunnelWorker.this.device.bitrates[0]);
							}
							// As with 0x40, bit 0x1000 ends in failure after the ping.
							TunnelWorker.pingUrl(url);
							bContent = false;
						} 
						else 
						{
							bContent = true;
						}
					}
				}
			}
			if (bContent) 
			{
				// Success counts only for the current generation and only while REMOTE has not
				// already been claimed; setState(LOCAL) then interrupts the remote and relay
				// threads.
				if (this.generation == TunnelWorker.this.tunnelGeneration && TunnelWorker.this.getState() != TunnelState.REMOTE) 
				{
					TunnelWorker.this.setState(TunnelState.LOCAL);
					TunnelWorker.this.notifyTunnelResult(this.device, TunnelEvent.STATE_SUCCEEDED, TunnelConnType.TUNNEL_CONN_TYPE_LOCAL, TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR);
				}
			} 
			else if (this.retryOnFail && this.generation == TunnelWorker.this.tunnelGeneration) 
			{
				// Reached only for the current generation with retryOnFail set; otherwise a
				// failure makes no state change and no callback.
				TunnelWorker.this.setState(TunnelState.INIT);
				TunnelWorker.this.notifyTunnelResult(this.device, TunnelEvent.STATE_FAILED, TunnelConnType.TUNNEL_CONN_TYPE_LOCAL, TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT);
			}
		}

		public LocalTunnelThread(final ServerConfig serverConfig, final int tunnelIndex) {
			super(serverConfig, tunnelIndex);
		}
	}

	/**
	 * Mirror of LocalTunnelThread against the WAN address from getHost. It uses the WAN entries of
	 * the port arrays (ports indexes 2 and 3, streamIds and bitrates 2 and 3, resolutions[1]) and
	 * the legacyPort and videoHeight fields for bits 4 and 8.
	 */
	public final class RemoteTunnelThread extends TunnelThread {

		public boolean retryOnFail;

		@Override
		public final void run() {
			boolean bContent;
			checks: {
				if ((this.device.serviceType & 0x1) > 0) {
					final String url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), Integer.parseInt(TunnelWorker.this.device.getPorts()[2]));
					final String fetchMacAddress = TunnelWorker.this.fetchMacAddress(url);
					if (fetchMacAddress == null || "".equals(fetchMacAddress) || !fetchMacAddress.toUpperCase().equals(this.device.deviceId.toUpperCase())) {
						bContent = false;
						break checks;
					}
				}
				if ((this.device.serviceType & 0x2) > 0) {
					final String url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), Integer.parseInt(TunnelWorker.this.device.getPorts()[3]));
					final String fetchMacAddress = TunnelWorker.this.fetchMacAddress(url);
					if (fetchMacAddress == null || "".equals(fetchMacAddress) || !fetchMacAddress.toUpperCase().equals(this.device.deviceId.toUpperCase())) {
						bContent = false;
						break checks;
					}
				}
				if ((this.device.serviceType & 0x8) > 0 && !TunnelWorker.probeDevice(TunnelWorker.this.device.getHost(), TunnelWorker.this.device.videoHeight)) {
					bContent = false;
				} else if ((this.device.serviceType & 0x4) > 0 && !TunnelWorker.probeDevice(TunnelWorker.this.device.getHost(), TunnelWorker.this.device.legacyPort)) {
					bContent = false;
				} else if ((this.device.serviceType & 0x10) > 0
						&& !TunnelWorker.pingShareport(String.format("http://%s:%d/dws/api/Login", TunnelWorker.this.device.getHost(), this.device.streamIds[2]))) {
					bContent = false;
				} else if ((this.device.serviceType & 0x20) > 0
						&& !TunnelWorker.pingShareport(String.format("https://%s:%d/dws/api/Login", TunnelWorker.this.device.getHost(), this.device.streamIds[3]))) {
					bContent = false;
				} else {
					if ((this.device.serviceType & 0x100) > 0) {
						final String url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), TunnelWorker.this.device.resolutions[1]);
						final String fetchMacAddress = TunnelWorker.this.fetchMacAddress(url);
						if (fetchMacAddress == null || "".equals(fetchMacAddress) || !fetchMacAddress.toUpperCase().equals(this.device.deviceId.toUpperCase())) {
							bContent = false;
							break checks;
						}
					}
					// As in the local check, bits 0x40 and 0x80, and later 0x1000, end in failure
					// after the ping.
					if ((this.device.serviceType & 0x40) > 0) {
						TunnelWorker.pingUrl(String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(),
								TunnelWorker.this.device.bitrates[2]));
						bContent = false;
					} else if ((this.device.serviceType & 0x80) > 0) {
						TunnelWorker.pingUrl(String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(),
								TunnelWorker.this.device.bitrates[3]));
						bContent = false;
					} else {
						if ((this.device.serviceType & 0x200) > 0) {
							String url = null;
							if ((this.device.protocol & 0x2) > 0) {
								url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), Integer.parseInt(TunnelWorker.this.device.getPorts()[3]));
							} else {
								url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), Integer.parseInt(TunnelWorker.this.device.getPorts()[2]));
							}
							final String fetchMacAddress = TunnelWorker.this.fetchMacAddress(url);
							if (fetchMacAddress == null || "".equals(fetchMacAddress) || !fetchMacAddress.toUpperCase().equals(this.device.deviceId.toUpperCase())) {
								bContent = false;
								break checks;
							}
						}
						if ((this.device.serviceType & 0x400) > 0) {
							String url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), Integer.parseInt(TunnelWorker.this.device.getPorts()[2]));
							final String fetchMacAddress = TunnelWorker.this.fetchMacAddress(url);
							if (fetchMacAddress == null || "".equals(fetchMacAddress) || !fetchMacAddress.toUpperCase().equals(this.device.deviceId.toUpperCase())) {
								bContent = false;
								break checks;
							}
							if ((this.device.protocol & 0x2) > 0) {
								url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), Integer.parseInt(TunnelWorker.this.device.getPorts()[3]));
								final String macAddr = TunnelWorker.this.fetchMacAddress(url);
								if (macAddr == null || "".equals(macAddr) || !macAddr.toUpperCase().equals(this.device.deviceId.toUpperCase())) {
									bContent = false;
									break checks;
								}
							}
						}
						if ((this.device.serviceType & 0x800) > 0 && !TunnelWorker.pingShareport((this.device.protocol & 0x2) > 0
								? String.format("https://%s:%d/dws/api/Login", TunnelWorker.this.device.getHost(), this.device.streamIds[3])
								: String.format("http://%s:%d/dws/api/Login", TunnelWorker.this.device.getHost(), this.device.streamIds[2]))) {
							bContent = false;
						} else if ((this.device.serviceType & 0x1000) > 0) {
							String url = null;
							if ((this.device.protocol & 0x2) > 0) {
								url = String.format("https://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), TunnelWorker.this.device.bitrates[3]);
							} else {
								url = String.format("http://%s:%d/common/info.cgi", TunnelWorker.this.device.getHost(), TunnelWorker.this.device.bitrates[2]);
							}
							TunnelWorker.pingUrl(url);
							bContent = false;
						} else {
							bContent = true;
						}
					}
				}
			}
			if (bContent) {
				// Claims REMOTE only for the current generation and when LOCAL has not won; REMOTE
				// interrupts the relay and multi threads but not the local one.
				if (this.generation == TunnelWorker.this.tunnelGeneration && TunnelWorker.this.getState() != TunnelState.LOCAL) {
					TunnelWorker.this.setState(TunnelState.REMOTE);
					TunnelWorker.this.notifyTunnelResult(this.device, TunnelEvent.STATE_SUCCEEDED, TunnelConnType.TUNNEL_CONN_TYPE_REMOTE,
							TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR);
				}
			} else if (this.retryOnFail && this.generation == TunnelWorker.this.tunnelGeneration) {
				TunnelWorker.this.setState(TunnelState.INIT);
				TunnelWorker.this.notifyTunnelResult(this.device, TunnelEvent.STATE_FAILED, TunnelConnType.TUNNEL_CONN_TYPE_REMOTE,
						TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT);
			}
		}

		public RemoteTunnelThread(final ServerConfig serverConfig, final int tunnelIndex) {
			super(serverConfig, tunnelIndex);
		}
	}

	/**
	 * Builds the relay path, then waits for the local and remote threads to finish before
	 * deciding. A direct connection that succeeded therefore takes precedence, because RELAY is
	 * set only if the state is still UNKNOW afterwards.
	 */
	public final class RelayTunnelThread extends TunnelThread {
		@Override
		public final void run() {
			TunnelErrorCode tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR;
			int tunnelPort = -1;
			try {
				ConsoleLog.print(TAG, "create relay tunnel for camera");
				if (TunnelWorker.this.isMultiTunnel()) {
					ConsoleLog.print(TAG, "create multi tunnel for camera");
					// Both slots share a latch of 2, and slot 1 starts a second after slot 0.
					// await returns once each slot has counted down, which every MultiTunnelThread
					// does at the end of run, even on failure.
					final CountDownLatch countDownLatch = new CountDownLatch(2);
					TunnelWorker.this.firstMultiThread = new MultiTunnelThread(TunnelWorker.this.device, 0, countDownLatch);
					TunnelWorker.this.firstMultiThread.start();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					TunnelWorker.this.secondMultiThread = new MultiTunnelThread(TunnelWorker.this.device, 1, countDownLatch);
					TunnelWorker.this.secondMultiThread.start();
					countDownLatch.await();
					// When both slots fail, slot 0's error code wins; the combined code stays
					// NO_ERROR only when both slots succeeded.
					final TunnelErrorCode multiErrorCode = TunnelWorker.this.firstMultiThread.errorCode;
					final TunnelErrorCode multiErrorCode2 = TunnelWorker.this.secondMultiThread.errorCode;
					if (multiErrorCode != TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR || multiErrorCode2 != TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR) {
						if (multiErrorCode != TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR) {
							tunnelError = multiErrorCode;
						} else {
							tunnelError = multiErrorCode2;
						}
					}
				} else {
					ConsoleLog.print(TAG, "create single tunnel for camera");
					tunnelPort = TunnelWorker.this.connectTunnel(this.device, 0);
					if (tunnelPort == -1) {
						ConsoleLog.print(TAG, "single tunnel port -1");
						tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
					}
				}
			} catch (final InitException e) {
				e.printStackTrace();
				ConsoleLog.print(TAG, "NetAccessException");
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
			} catch (final ChannelException e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_UNEXPECTED_CONTENT;
			} catch (StreamException e) {
				e.printStackTrace();
				ConsoleLog.print(TAG, "SocketException");
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
			} catch (SessionException e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_ESTABLISH_FAIL;
			} catch (ProtocolException2 e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_MAX_USERS;
			} catch (ClosedException e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_INVALID_INFORMATION_1;
			} catch (AuthFailedException e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY;
			} catch (TimeoutException e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER;
			} catch (ReadException e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_RELAY_SERVER_FULL;
			} catch (NetworkException e) {
				e.printStackTrace();
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY_TUNNEL_MSG_NOT_SENT;
			} catch (Exception e) {
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
			}
			// In single mode, a port still at -1 is forced to a connect timeout even if no error
			// code was set.
			if (!TunnelWorker.this.isMultiTunnel() && tunnelPort == -1 && tunnelError == TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR) {
				ConsoleLog.print(TAG, "single tunnel port -1");
				tunnelError = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
			}
			ConsoleLog.print(TAG, "The error code is " + tunnelError + "is interrupted is " + this.isInterrupted());
			DebugLog.log("wait for local");
			// Joining both direct threads places the decision after their results; if either of
			// them set LOCAL or REMOTE, the check below fails and goes to teardown.
			if (TunnelWorker.this.localThread != null) {
				try {
					TunnelWorker.this.localThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			DebugLog.log("wait for remote");
			if (TunnelWorker.this.remoteThread != null) {
				try {
					TunnelWorker.this.remoteThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			DebugLog.log("Conn type = " + TunnelWorker.this.getState().name());
			// Thread.interrupted both tests and clears this thread's interrupt flag. An
			// interrupted relay thread, such as one stopped by setState(LOCAL), makes no state
			// change and sends no callback.
			if (!Thread.interrupted()) {
				// Success needs no error, the current generation, and a state still at UNKNOW,
				// meaning neither direct thread claimed the device.
				if (TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR == tunnelError && this.generation == TunnelWorker.this.tunnelGeneration
						&& TunnelWorker.this.getState() == TunnelState.UNKNOW && !this.isInterrupted()) {
					TunnelWorker.this.setState(TunnelState.RELAY);
					if (TunnelWorker.this.isMultiTunnel()) {
						ConsoleLog.print(TAG, "Success to create multi-tunnel");
					} else {
						ConsoleLog.print(TAG, "Success to create single-tunnel");
					}
					TunnelWorker.this.notifyTunnelResult(this.device, TunnelEvent.STATE_SUCCEEDED, TunnelConnType.TUNNEL_CONN_TYPE_RELAY, tunnelError);
					(TunnelWorker.this.listenerThread = new TunnelStateMonitor(this.generation)).running = true;
					TunnelWorker.this.listenerThread.start();
				} else {
					ConsoleLog.print(TAG, "tunnelindex " + (this.generation == TunnelWorker.this.tunnelGeneration));
					// On failure, the relay resources are released and the keys returned. The
					// state moves to INIT with a failed report only if no direct path claimed it
					// in the meantime, because stopAllTunnels leaves the state unchanged.
					TunnelWorker.stopAllTunnels(TunnelWorker.this);
					if (TunnelWorker.this.getState() == TunnelState.UNKNOW) {
						TunnelWorker.this.setState(TunnelState.INIT);
						TunnelWorker.this.notifyTunnelResult(this.device, TunnelEvent.STATE_FAILED, TunnelConnType.TUNNEL_CONN_TYPE_RELAY, tunnelError);
					}
				}
			}
		}

		public RelayTunnelThread(final ServerConfig serverConfig, final int tunnelIndex) {
			super(serverConfig, tunnelIndex);
		}
	}

	/**
	 * Attempts one relay connect mode and returns 0 on success. Any other value is a failure,
	 * including -1 for null arguments, fewer than five params, or a state other than UNKNOW.
	 * params[2] is the token, params[3] the device id and params[4] the bridge id; an eighth
	 * entry, when present, is the stream port.
	 */
	private int tryConnect(final ConnectType ct, final String[] params, final ServerConfig serverConfig, final int tunnelIndex) {
		int tunnelPort = -1;
		final Request request = new Request();
		if (params != null && serverConfig != null) {
			if (params.length < 5) {
				return -1;
			}
			final long currTime = System.currentTimeMillis();
			final String tunnelToken = params[2];
			final String tunnelId = params[3];
			final String serverKey = params[4];
			String streamPort = null;
			if (params.length == 8) {
				streamPort = params[7];
			}
			request.tsaParam0 = params[0];
			request.tsaParam1 = params[1];
			request.token = params[2];
			request.deviceId = tunnelId;
			request.bridgeId = serverKey;
			request.range = null;
			request.response = serverConfig;
			if ((serverConfig.protocol & 0x200) != 0x0) {
				request.displayName = serverConfig.displayName;
				request.streamPort = streamPort;
			}
			// The new request replaces the slot before the state check, so even a call that
			// attempts nothing leaves a fresh request there.
			serverConfig.requests[tunnelIndex] = request;
			if (this.getState() == TunnelState.UNKNOW) {
				switch (ct) {
					case Legacy20472048: {
						request.secure = false;
						Range userRange = null;
						// Custom ports come from params[5] and params[6] when they are present;
						// otherwise the range is 2047/2048.
						if (params.length > 5) {
							final int localTunnelHttpPort = Integer.parseInt(params[5]);
							final int localTunnelHttpsPort = Integer.parseInt(params[6]);
							userRange = new Range(localTunnelHttpPort, localTunnelHttpsPort);
						} else {
							userRange = new Range(2047, 2048);
						}
						request.range = userRange;
						ConsoleLog.print(TunnelWorker.TAG, "try legacy relay (2047/2048)");
						this.tunnelRegistry.closeProxy(serverKey);
						// A health result of 0 leads to allocTunnel; a non-zero health result is
						// returned as the failure value without allocating.
						tunnelPort = this.tunnelRegistry.checkHealth(tunnelToken, userRange);
						if (tunnelPort == 0) {
							tunnelPort = this.tunnelRegistry.allocTunnel(request, serverConfig.protocol, serverConfig);
							// The proxy for the bridge id is closed before each attempt and again
							// after a failed one, so a failed mode leaves no proxy behind for the
							// next mode.
							if (tunnelPort != 0) {
								this.tunnelRegistry.closeProxy(serverKey);
							}
						} else {
							this.tunnelRegistry.closeProxy(serverKey);
						}
						ConsoleLog.print(TunnelWorker.TAG, "try legacy relay (2047/2048) ret = " + tunnelPort);
						ConsoleLog.print(TunnelWorker.TAG, "[timer]2047/2048 consume time is : " + (System.currentTimeMillis() - currTime));
						break;
					}
					case Legacy44380: {
						ConsoleLog.print(TunnelWorker.TAG, "try legacy relay (443/80)");
						request.secure = false;
						final Range userRange = request.range = new Range(443, 80);
						this.tunnelRegistry.closeProxy(serverKey);
						tunnelPort = this.tunnelRegistry.checkHealth(tunnelToken, userRange);
						if (tunnelPort == 0) {
							tunnelPort = this.tunnelRegistry.allocTunnel(request, serverConfig.protocol, serverConfig);
							if (tunnelPort != 0) {
								this.tunnelRegistry.closeProxy(serverKey);
							}
						} else {
							this.tunnelRegistry.closeProxy(serverKey);
						}
						ConsoleLog.print(TunnelWorker.TAG, "try legacy relay (443/80) ret = " + tunnelPort);
						ConsoleLog.print(TunnelWorker.TAG, "[timer]443/80 consume time is : " + (System.currentTimeMillis() - currTime));
						break;
					}
					case HttpTunnel: {
						ConsoleLog.print(TunnelWorker.TAG, "try http tunnel");
						// The HTTP tunnel skips the health check, uses range 80/80 and marks the
						// request secure, unlike the two legacy modes.
						request.range = new Range(80, 80);
						request.secure = true;
						this.tunnelRegistry.closeProxy(serverKey);
						tunnelPort = this.tunnelRegistry.allocTunnel(request, serverConfig.protocol, serverConfig);
						if (tunnelPort != 0) {
							this.tunnelRegistry.closeProxy(serverKey);
						}
						ConsoleLog.print(TunnelWorker.TAG, "http tunnel ret = " + tunnelPort);
						ConsoleLog.print(TunnelWorker.TAG, "[timer]httptunnel consume time is : " + (System.currentTimeMillis() - currTime));
						break;
					}
					default: {
						tunnelPort = 0;
						break;
					}
				}
				// A success is recorded for the sessionId only while no direct path has claimed
				// the state, so the next connectTunnel leads with this mode.
				if (tunnelPort == 0) {
					final int solsalixNo = serverConfig.sessionId;
					if (TunnelWorker.connectModes != null && this.state != TunnelState.LOCAL && this.state != TunnelState.REMOTE) {
						TunnelWorker.connectModes.put(solsalixNo, ct);
					}
				}
			}
		} else {
			tunnelPort = -1;
		}
		return tunnelPort;
	}

	/**
	 * Replaces any earlier listener; only one listener receives callbacks.
	 */
	public final synchronized void setListener(final TunnelListener tunnelListener) {
		this.listener = tunnelListener;
	}

	public final synchronized void clearListener() {
		this.listener = null;
	}

	/**
	 * Returns true once fetchString returns without throwing, using 10-second timeouts and logging
	 * the body; any exception gives false. The connection is disconnected either way.
	 */
	public static boolean pingShareport(final String strUrl) {
		ConsoleLog.print(TAG, "shareport: " + strUrl);
		final HttpClient httpClient = new HttpClient();
		final HttpURLConnection httpUrl = httpClient.open(strUrl, 10000, 10000);
		try {
			try {
				ConsoleLog.print(TAG, httpClient.fetchString());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			httpUrl.disconnect();
		}
		return false;
	}

	/**
	 * Builds the relay for one multi-tunnel slot and reports back through errorCode and the shared
	 * latch.
	 */
	private final class MultiTunnelThread extends Thread {
		/**
		 * Stays -1 until connectTunnel returns a port, so -1 below means setup threw.
		 */
		private int port;
		private ServerConfig device;
		private int index;
		private CountDownLatch latch;
		TunnelErrorCode errorCode;

		@Override
		public final void run() {
			try {
				ConsoleLog.print(TAG, "multi tunnel index:" + this.index + " begin");
				this.port = TunnelWorker.this.connectTunnel(this.device, this.index);
				if (this.port == -1) {
					ConsoleLog.print(TAG, "multi tunnel index:" + this.index + " port -1");
					this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
				}
			} catch (InitException e) {
				e.printStackTrace();
				ConsoleLog.print(TAG, "NetAccessException");
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
			} catch (ChannelException e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_UNEXPECTED_CONTENT;
			} catch (StreamException e) {
				e.printStackTrace();
				ConsoleLog.print(TAG, "SocketException");
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
			} catch (SessionException e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_ESTABLISH_FAIL;
			} catch (ProtocolException2 e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_MAX_USERS;
			} catch (ClosedException e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_INVALID_INFORMATION_1;
			} catch (AuthFailedException e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY;
			} catch (TimeoutException e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER;
			} catch (ReadException e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_RELAY_SERVER_FULL;
			} catch (NetworkException e) {
				e.printStackTrace();
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY_TUNNEL_MSG_NOT_SENT;
			} catch (Exception e) {
				this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
			}
			// On failure, the sibling slot is interrupted so that the pair fails without waiting
			// for the other setup to finish.
			if (this.port != -1) {
				ConsoleLog.print(TAG, "multi tunnel index:" + this.index + " success");
			} else {
				ConsoleLog.print(TAG, "multi tunnel index:" + this.index + " fail");
				if (this.errorCode == TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR) {
					this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT;
				}
				if (this.index == 0) {
					if (TunnelWorker.this.secondMultiThread != null) {
						TunnelWorker.this.secondMultiThread.interrupt();
					}
				} else if (TunnelWorker.this.firstMultiThread != null) {
					TunnelWorker.this.firstMultiThread.interrupt();
				}
			}
			// The latch counts down last, after errorCode is final, so the awaiting relay thread
			// reads the settled code.
			this.latch.countDown();
		}

		public MultiTunnelThread(final ServerConfig serverConfig, final int tunnelIndex, final CountDownLatch countDownLatch) {
			this.port = -1;
			this.errorCode = TunnelErrorCode.TUNNEL_ERROR_CODE_NO_ERROR;
			this.device = serverConfig;
			this.index = tunnelIndex;
			this.latch = countDownLatch;
		}
	}

	/**
	 * Runs once a second while the relay is up. It ends the session when a slot's keep-alive
	 * failures pass the limit, when its relay tunnel is gone or reports closed, or when the
	 * generation moves on.
	 */
	private final class TunnelStateMonitor extends Thread {
		/**
		 * volatile so that a stop from another thread is seen at the next loop test.
		 */
		volatile boolean running;
		private int tunnel_generation;

		/**
		 * The argument is the generation that the monitor belongs to.
		 */
		public TunnelStateMonitor(final int tunnelIndex) {
			this.running = true;
			this.tunnel_generation = tunnelIndex;
		}

		@Override
		public final void run() {
			while (this.running) {
				try {
					int loopCount;
					if (TunnelWorker.this.isMultiTunnel()) {
						loopCount = 2;
					} else {
						loopCount = 1;
					}
					for (int index = 0; index < loopCount; ++index) {
						if (TunnelWorker.this.device != null && TunnelWorker.this.device.requests[index] != null
								&& TunnelWorker.this.device.requests[index].attempts > TunnelWorker.this.maxKeepAliveFailures) {
							DebugLog.log("The sending keep alive failed times had reached the max");
							TunnelWorker.this.device.requests[index].range.label = "-1";
							// stopTunnel(false) runs while the state is still RELAY, so it
							// performs the full relay teardown and key release without sending its
							// own stopped event.
							TunnelWorker.this.stopTunnel(false);
							TunnelWorker.this.setState(TunnelState.INIT);
							TunnelWorker.this.notifyTunnelResult(TunnelWorker.this.device, TunnelEvent.STATE_FAILED,
									TunnelConnType.TUNNEL_CONN_TYPE_RELAY, TunnelErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT);
							this.running = false;
							TunnelWorker.this.device.requests[index].attempts = 0;
							break;
						}
						if (TunnelWorker.this.device != null && TunnelWorker.this.device.requests[index] != null) {
							final TunnelManager tunnelRegistry = TunnelWorker.this.tunnelRegistry;
							final String bridgeId = TunnelWorker.this.device.requests[index].bridgeId;
							final RelayTunnel relayTunnel = tunnelRegistry.relayPool.findByUid(bridgeId);
							int closed = -1;
							// A tunnel missing from the pool counts the same as checkClosed
							// returning -1, and produces a stopped relay event with an unknown
							// error.
							if (relayTunnel != null) {
								closed = relayTunnel.checkClosed();
							}
							if (closed == -1) {
								TunnelWorker.this.device.requests[index].range.label = "-1";
								TunnelWorker.this.stopTunnel(false);
								TunnelWorker.this.setState(TunnelState.INIT);
								TunnelWorker.this.notifyTunnelResult(TunnelWorker.this.device, TunnelEvent.STATE_STOPPED,
										TunnelConnType.TUNNEL_CONN_TYPE_RELAY, TunnelErrorCode.TUNNEL_ERROR_CODE_UNKNOWN);
								this.running = false;
								TunnelWorker.this.device.requests[index].attempts = 0;
							}
						}
						// A generation change from any stop sets INIT and ends the loop without a
						// callback.
						if (this.tunnel_generation != TunnelWorker.this.tunnelGeneration) {
							DebugLog.log("ListenTunnelStateThread moniter trigered stop tunnel !");
							TunnelWorker.this.setState(TunnelState.INIT);
							this.running = false;
						}
					}
					Thread.sleep(1000L);
				} catch (Exception ex) {
					ex.printStackTrace();
					DebugLog.log("sending keep alive failed exception msg=" + ex.getMessage());
					this.running = false;
				}
			}
		}
	}

	/**
	 * Error codes passed to onTunnelResult; the relay threads choose them from the exception type
	 * thrown during setup.
	 */
	public enum TunnelErrorCode 
	{
		TUNNEL_ERROR_CODE_NO_ERROR, 
		TUNNEL_ERROR_CODE_INTERNAL_ERROR, 
		TUNNEL_ERROR_CODE_CONNECT_TIMEOUT, 
		TUNNEL_ERROR_CODE_MAX_USERS, 
		TUNNEL_ERROR_CODE_RELAY_SERVER_FULL, 
		TUNNEL_ERROR_CODE_DEVICE_NOT_READY,
		TUNNEL_ERROR_CODE_DEVICE_NOT_READY_TUNNEL_MSG_NOT_SENT,
		TUNNEL_ERROR_CODE_MAC_MISSMATCH,
		TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER, 
		TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_UNEXPECTED_CONTENT,
		TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_ESTABLISH_FAIL,
		TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_INVALID_INFORMATION_1,
		TUNNEL_ERROR_CODE_FOR_CLEAN,
		TUNNEL_ERROR_CODE_UNKNOWN;
	}

	/**
	 * Connection kind reported with each result; this class only ever sends LOCAL, REMOTE and
	 * RELAY.
	 */
	public enum TunnelConnType 
	{
		TUNNEL_CONN_TYPE_INIT, 
		TUNNEL_CONN_TYPE_UNKNOW, 
		TUNNEL_CONN_TYPE_LOCAL, 
		TUNNEL_CONN_TYPE_REMOTE, 
		TUNNEL_CONN_TYPE_RELAY;

	}

	/**
	 * Integer event codes 1 to 4 passed as the event argument of onTunnelResult.
	 */
	public static final class TunnelEvent {
		public static final int STATE_FAILED = 1;
		public static final int STATE_STARTED = 2;
		public static final int STATE_SUCCEEDED = 3;
		public static final int STATE_STOPPED = 4;
		private static final int[] ALL = new int[] { TunnelEvent.STATE_FAILED, TunnelEvent.STATE_STARTED, TunnelEvent.STATE_SUCCEEDED, TunnelEvent.STATE_STOPPED };

		/**
		 * Returns a copy so that callers cannot change the shared table.
		 */
		public static int[] values() 
		{
			return TunnelEvent.ALL.clone();
		}

		protected TunnelEvent() {
		}
	}

	/**
	 * INIT is idle. tryConnect works, and the relay can be claimed, only while the state is
	 * UNKNOW; LOCAL, REMOTE and RELAY record which path won.
	 */
	public enum TunnelState 
	{
		INIT, UNKNOW, LOCAL, REMOTE, RELAY;
	}

	/**
	 * Base for the per-path threads. It keeps the device they check and the generation they were
	 * started under, which they compare with tunnelGeneration before changing the state.
	 */
	public abstract class TunnelThread extends Thread {
		protected ServerConfig device;
		protected int generation;

		/**
		 * The second argument is stored as the generation.
		 */
		public TunnelThread(final ServerConfig device, final int tunnelIndex) {
			this.device = device;
			this.generation = tunnelIndex;
		}
	}

	/**
	 * Callbacks run on whichever worker thread produced them, with the worker's lock held.
	 */
	public interface TunnelListener {
		void onTunnelResult(final ServerConfig device, final int event, final TunnelConnType connType, final TunnelErrorCode errorCode);

		void onDeviceChanged(final ServerConfig device);
	}
}
