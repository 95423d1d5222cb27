package com.drarano.solsalix.proxy;

import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.net.DebugLog;
import com.drarano.solsalix.net.Logger;
import com.drarano.solsalix.tunnel2.RelayTunnel;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ProxyServer extends Thread {
	public RelayTunnel tunnel;

	final class ProxyChannel {
		public int destPort = 0;
		public int localPort = 0;
		public boolean enabled = false;
		public ServerSocketChannel serverChannel = null;
		public ArrayList<Socket> pendingSockets = new ArrayList<Socket>();
	}

	/**
	 * Slot is the peer id modulo this value, and each slot needs a bit in the int bitmap.
	 */
	private static final int maxPeers = 30;

	private ConcurrentHashMap<Integer, PeerThread> peerThreads = null;
	private int newPeerID = 1;
	private int peerBitmap = 0;
	private String[] args;
 
	public int port;
	public boolean running = true;

	private ServerConfig settings;

	// Selector object
	private Selector selector = null;

	ServerSocketChannel serverChannel;

	private ArrayList<ProxyChannel> channels = null;

	public ProxyServer(RelayTunnel tunnel, ServerConfig settings) {
		super("ProxyServer");

		this.tunnel = tunnel;
		this.settings = settings;
		this.args = settings.getPorts();

		peerThreads = new ConcurrentHashMap<Integer, PeerThread>(maxPeers);

		channels = new ArrayList<ProxyChannel>();

		int dstPort = Integer.parseInt(args[0]);
		DebugLog.log("Add the port mapping destination port is " + dstPort);
		addPortMapping(dstPort, false, 1);
	}

	/**
	 * Stops the accept loop and the live peer threads. It closes the listening sockets and any
	 * accepted sockets not yet handed over. Port 0 lets ProxyServerPool treat this server as free.
	 */
	public final int closeProxy() {
		DebugLog.log("closeProxy is called");

		running = false;
		port = 0;

		PeerThread t;
		for (int i = 0; i < maxPeers; i++) {
			t = peerThreads.get(i);
			
			if (t != null && t.state == 1)
				t.running = false;
		}
		
		peerThreads.clear();

		synchronized (channels) {
			ProxyChannel channel;
			Socket sock;
			
			while (channels.size() > 0) {
				channel = channels.remove(0);
				
				if (channel != null) {
					Iterator<Socket> it = channel.pendingSockets.iterator();

					if (channel.serverChannel != null) {
						try {
							channel.serverChannel.close();
							DebugLog.log("Close the local bind socket and listen port is " + channel.destPort);
						} catch (Exception e) {
							DebugLog.log("Close the local bind socket failed");
							e.printStackTrace();
						}
					}

					while (it.hasNext()) {
						sock = it.next();
						
						try {
							sock.close();
						} catch (Exception e) {}
					}
				}
			}
		}
		return 0;
	}

	private synchronized PeerThread allocPeerThread(String[] args) {
		boolean found = false;
		// Search starts two past the previous id and tries each slot once. With newPeerID 1, ids
		// 2..31 map to slots 2..29, 0, 1. Returns null when every slot is taken.
		int last = newPeerID + 1;
		int cycleCounter = last;
		PeerThread pt = null;
		int seg = 0;
		
		// find a free slot in the bitmap, starting after the last allocated id
		while (cycleCounter < last + maxPeers) {
			seg = cycleCounter % maxPeers;
			if ((peerBitmap & (1 << seg)) == 0) {
				newPeerID = cycleCounter;
				found = true;
				break;
			}

			cycleCounter++;
		}
		if (found) {
			pt = new PeerThread(newPeerID, this, args);
			peerThreads.put(seg, pt);
			peerBitmap |= (1 << seg);
		}
		DebugLog.log("[peerthread]" + " alloc " + found + " map "
				+ Integer.toBinaryString(peerBitmap));
		return pt;
	}

	public final synchronized void releasePeerThread(int pId) {
		// Same modulo mapping as allocPeerThread.
		int seg = pId % maxPeers;
		peerThreads.remove(seg);
		peerBitmap &= ~(1 << seg);
	}

	/**
	 * Matches on a channel's localPort and returns its destPort, the bound port, or 0 when none
	 * matches; the newest channel wins.
	 */
	public final int getMappedPort(int dstPort) {
		synchronized (channels) {
			for (int i = channels.size() - 1; i >= 0; i--) {
				ProxyChannel channel = channels.get(i);
				if (channel != null && channel.localPort == dstPort) {
					return channel.destPort;
				}
			}

			return 0;
		}
	}

	/**
	 * Keeps at most one channel per dstPort. An existing disabled channel is bound when enable is
	 * true, and an enabled one is left as it is.
	 */
	public final void addPortMapping(int dstPort, boolean enable,
			int portMapIndex) {
		boolean found = false;

		synchronized (channels) {
			// check to see if the port has been reserved
			for (int i = 0; i < channels.size(); i++) {
				ProxyChannel channel = channels.get(i);
				if (channel == null || channel.localPort != dstPort)
					continue;
				
				if (!channel.enabled && enable) {
					// bind the destination port to a local socket
					bindLocalPort(portMapIndex, channel);
				}					

				DebugLog.log("Found the specified channel and destination port is " + dstPort);
				found = true;
				break;
			}
			
			DebugLog.log("Add port mapping and found is " + found);

			// If not found create new one
			if (!found) {
				ProxyChannel channel = new ProxyChannel();
				channel.localPort = dstPort;
				
				DebugLog.log("Not found the specified channel so add it and enbale is " + enable);
				channels.add(channel);
				
				if (enable) {
					bindLocalPort(portMapIndex, channel);
				}
			}
		}
	}

	private void bindLocalPort(int portMapIndex, ProxyChannel channel) {
		try {
			int ext_port = 0;
			int extBasePort = 50000;

			// Index picks the base port. For 512 to 4096, bit 2 of protocol selects the second
			// entry. Unlisted indexes leave 0.
			switch (portMapIndex) {
			case 1:
				ext_port = Integer.parseInt(settings.getPorts()[0]);
				break;

			case 2:
				ext_port = Integer.parseInt(settings.getPorts()[1]);
				break;

			case 4:
				ext_port = Integer.getInteger("omna.nusp.port", 5150);
				break;

			case 8:
				ext_port = Integer.getInteger("omna.nusp.port2", 5160);
				break;

			case 512:
				if ((settings.protocol & 2) == 0)
					ext_port = Integer.parseInt(settings.getPorts()[0]);
				else
					ext_port = Integer.parseInt(settings.getPorts()[1]);

				break;

			case 1024:
				if ((settings.protocol & 2) == 0)
					ext_port = Integer.parseInt(settings.getPorts()[0]);
				else
					ext_port = Integer.parseInt(settings.getPorts()[1]);

				break;

			case 2048:

				if ((settings.protocol & 2) == 0)
					ext_port = settings.streamIds[0];
				else
					ext_port = settings.streamIds[1];

				break;

			case 4096:
				if ((settings.protocol & 2) == 0)
					ext_port = settings.bitrates[0];
				else
					ext_port = settings.bitrates[1];

				break;

			case 16:
				ext_port = settings.streamIds[0];
				break;

			case 32:
				ext_port = settings.streamIds[1];
				break;

			case 64:
				ext_port = settings.bitrates[0];
				break;

			case 128:
				ext_port = settings.bitrates[1];
				break; 
				
			case 256
				: ext_port = settings.resolutions[0];
				break;				
			}

			// shift into the local range above 50000 when it fits
			if (ext_port != 0) {
				// Offset from 50000 only while the sum stays below 65000, e.g. 80 gives 50080. A
				// zero base binds port 0, so the system picks the port.
				if ((extBasePort + ext_port) < 65000)
					extBasePort = extBasePort + ext_port;
			} else
				extBasePort = ext_port;

			boolean retVal = false;
			
			for (int retry = 0; retry < 200; retry++) {
				serverChannel = ServerSocketChannel.open();
				// Step grows with retry, so tries go base, base+1, base+3, base+6, and so on.
				extBasePort += retry;
				try {
					serverChannel.socket().bind(
							new InetSocketAddress("127.0.0.1", extBasePort));
					retVal = true;
					break;
				} catch (Exception e) {
					DebugLog.log("Bind the destination port to socket failed !!!!!!!! " + extBasePort + e.toString());
					serverChannel.close();
				}
			}

			if (retVal) {
				DebugLog.log("Bind to the 127.0.0.1 "
						+ extBasePort);
				serverChannel.configureBlocking(false);
				channel.serverChannel = serverChannel;
				// Records the port actually bound, which differs from the request when port 0 was
				// used.
				channel.destPort = serverChannel.socket().getLocalPort();
				channel.enabled = true;

				// Requires the selector opened in run().
				serverChannel.register(selector, SelectionKey.OP_ACCEPT);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void run() {
		PeerThread thePeerThread = null;
		try {
			selector = Selector.open();

			while (running) {
				if (tunnel.stage == 4 || 
					tunnel.stage == 2) {				     
					running = false;
				}
				// Queued sockets get new peer threads. A channel stops when no slot is free, and
				// the rest wait for a later pass.
				synchronized (channels) {
					Iterator<ProxyChannel> it = channels.iterator();
					while (it.hasNext()) {
						ProxyChannel channel = it.next();
						ArrayList<Socket> sockList = channel.pendingSockets;
						Socket sock;
						while (sockList.size() > 0) {
							DebugLog.log("[peerthread]" + " " + sockList.size());
							thePeerThread = allocPeerThread(args);
							if (thePeerThread == null)
								break;
							sock = sockList.remove(0);

							if (sock.isClosed())
								continue;

							int dstPort = channel.localPort;
							thePeerThread.socket = sock;
							thePeerThread.port = dstPort;
							DebugLog.log("init new peer thread and des port is" + channel.localPort);
							thePeerThread.start();
						}
					}
				}

				// check for connection requests
				if (selector.select(100) != 0) {
					Set<SelectionKey> readyKeys = selector.selectedKeys();
					Iterator<SelectionKey> it = readyKeys.iterator();
					while (it.hasNext()) {
						SelectionKey key = it.next();
						// Selected keys must be removed by hand, or the next select reports them
						// again.
						it.remove();

						if (key.isValid() && key.isAcceptable()) {
							// Accept the new connection
							synchronized (channels) {
								// put accept socket to pendingSockets
								int index = 0;
								while (index < channels.size()) {
									ProxyChannel channel = channels.get(index);
									// Ready key is matched to its channel by server socket
									// identity.
									if (channel == null
											|| channel.serverChannel != (ServerSocketChannel) key
													.channel()) {
										index++;
										continue;
									}
									SocketChannel sc = ((ServerSocketChannel) key
											.channel()).accept();
									if (sc == null)
										break;
									Socket sock = sc.socket();
									
									channel.pendingSockets.add(sock);
									
									DebugLog.log("[peerthread]" + " add socket");
									break;
								}
							}
						}
					}
				}
			} // while(running)
		} catch (Exception e) {
			e.printStackTrace();
			
			Logger.logError(getClass().getName(), "ProxyServer-" + "Thread", e);
		} finally {
			try {
				if (selector != null)
					selector.close();
			} catch (Exception e1) {
			}
		}
	}

}
