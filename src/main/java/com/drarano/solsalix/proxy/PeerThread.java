package com.drarano.solsalix.proxy;

import com.drarano.solsalix.net.Logger;
import com.drarano.solsalix.tunnel2.RelayTunnel;
import com.drarano.solsalix.tunnel2.TunnelPacket;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * Relays one local client socket over the relay tunnel. Packets from the tunnel are written to the
 * socket, and bytes read from the socket are wrapped into tunnel packets. The state is 1 from
 * construction and 0 after run ends.
 */
public final class PeerThread extends Thread {
	Socket socket = null;
	boolean running = true;
	boolean open = false;
	int state = 0;
	int peerId = 0;
	int port;
	ProxyServer proxyServer = null;
	private String[] args;
	RelayTunnel tunnel = null;
	
	public PeerThread(int index, ProxyServer proxyServer, String[] args) {
		super("PeerThread " + index);
		this.tunnel = proxyServer.tunnel;
		this.args = args;
		this.peerId = index;
		this.proxyServer = proxyServer;
		this.port = Integer.parseInt(args[0]);
		setState(1);
	}

	private synchronized void setState(int state) {
		this.state = state;
	}

	@Override
	public final void run() {
		Selector outSelector = null, inSelector = null;
		SocketChannel channel = null;
		TunnelPacket tp = null;
		int index = -1;
		String msg = "";
		int dataLen = -1;
		String loginCmd = "";
		String reqCmd = "";
		int startPos = -1;
		
		// Tunnel channel comes from the peer id and is 1..30 for non-negative ids; for example, id
		// 31 maps to 2.
		int lan_channel = peerId % 30 + 1;

		Logger.logMessage(getClass().getName(), "PeerThread", "PeerThread [" + peerId + "] Start");

		try {
			channel = socket.getChannel();
			channel.configureBlocking(false);
			
			outSelector = Selector.open();
			inSelector = Selector.open();
			
			channel.register(inSelector, SelectionKey.OP_READ);
			channel.register(outSelector, SelectionKey.OP_WRITE);
			
			while (running) {				
				// Stage 4, stage 2 or a closed tunnel stops the loop, and the steps below are
				// skipped for this pass.
				if (tunnel.stage == 4 || 
					tunnel.stage == 2 ||
					tunnel.checkClosed() == -1) {					
					running = false;
					msg = "Remote Tunnel Exit";
				}
				
				if (open) {
					// check whether has data from remote tunnel
					while (running && tunnel.waitForData(lan_channel)) {
						TunnelPacket rcvPacket = tunnel.pollPacket(lan_channel);
	
						if (rcvPacket != null) {
							// payload flag 3 means the peer closed the channel
							int tpPayload = rcvPacket.getField(8);	
							if (tpPayload == 3)	{
								msg = "Closed by Peer";
								running = false;
								break;
							}
							
							// send data to local client
							dataLen = rcvPacket.getField(12);
							rcvPacket.getField(12);
							// The length is checked first, because a limit beyond capacity would
							// throw.
							if (dataLen < 0 || dataLen > rcvPacket.buffer.capacity() - 16) {
								msg = "Invalid Data Length from Remote Tunnel";
								running = false;
								tunnel.releasePacket(rcvPacket);
								break;
							}
							rcvPacket.buffer.limit(dataLen + 16);
							rcvPacket.buffer.position(16); 	// skip the header
	
							int sentSize = 0;
	
							do {
								// Waits up to 30 s for the socket to accept more bytes; a zero
								// result is treated as a write timeout.
								index = outSelector.select(30000);
								
								if (index > 0) {
									outSelector.selectedKeys().clear();
									
									index = channel.write(rcvPacket.buffer);
									
									if (index > 0)
										sentSize += index;
									else if (index < 0) {
										msg = "Failed to Write Data to Local Client!";
										running = false;
									}
								} else if (index == 0) { // sending time out
									running = false;
									msg = "Timeout on Writting Data To Local Client!";
								} else if (index < 0) { // failed on selector
									msg = "Failed on Local Client Connection <W>";
									running = false;
								}
							} while (running && sentSize < dataLen); // end of do
							
							tunnel.releasePacket(rcvPacket);
						} else {
							break;
						}
					}					
				} // end of if(open)
	
				index = 0;
				
				// get data from local client
				if (running) {
					// The 10 ms poll keeps the loop returning quickly to the tunnel side.
					index = inSelector.select(10);
					
					if (index > 0) {
						inSelector.selectedKeys().clear();
	
						// The packet is kept across passes until it is enqueued, so a pass skipped
						// by canEnqueue keeps it.
						if (tp == null)
							tp = tunnel.obtainPacket();
	
						// check tunnel packet has enough space
						if (!tunnel.canEnqueue(peerId)) 
							continue;
						
						int off = 16; //NOTE 16字节的包头
						
						if (peerId > 30 || peerId < 0) {
							int b1 = (peerId >> 24) & 0xFF;
							int b2 = (peerId >> 16) & 0xFF;
							int b3 = (peerId >> 0) & 0xFF;
							int b4 = (peerId >> 0) & 0xFF;
							
							Logger.logMessage(tp.getClass().getName(), "genTunnelData",
								"cid=[" + peerId + "][" + b1 + "][" + b2 + "][" + b3 + "]["
										+ b4 + "]");
						}
						
						// Header is a constant word, the peer id and type 2, each passed through
						// swapEndian. Open and blanked-login packets use types 1 and 4. The
						// payload length goes at offset 12.
						tp.buffer.clear();
						
						// write header
						tp.buffer.putInt(TunnelPacket.swapEndian(922278165));
						tp.buffer.putInt(TunnelPacket.swapEndian(peerId));
						tp.buffer.putInt(TunnelPacket.swapEndian(2));
						
						// move to the payload section
						tp.buffer.position(off);
						
						index = channel.read(tp.buffer);
					
						if (index > 0) {
							// add data length field
							tp.buffer.position(12);
							// Length is written only after the read, so it records the bytes
							// actually received.
							tp.buffer.putInt(TunnelPacket.swapEndian(index));

							tp.buffer.position(1024);
							tp.buffer.flip();							
							
							if (tunnel.running) {
								// blank out remote login requests
								loginCmd = "goform/form_login";
								Charset charset = Charset.forName("ISO-8859-1");
								// Decodes only the received payload as ISO-8859-1, one char per
								// byte.
								tp.buffer.limit(16 + index);
								tp.buffer.position(16);
								tp.buffer.mark();
								reqCmd = charset.decode(tp.buffer).toString();
								startPos = reqCmd.indexOf(loginCmd);
								
								if (startPos != -1) {
									Logger.logMessage(getClass().getName(),
											"PeerThread", "RemoteLogin caught");
									// reset returns to the marked payload start, so the zeroing
									// overwrites exactly the received bytes.
									tp.buffer.reset();
	
									for (int i = 0; i < index; i++)
										tp.buffer.put((byte) 0);
	
									tp.writeHeader(922278165, peerId, 4);
								} else {
									tp.rewind();
								}
							} // end of if(tunnel.running)

							// Before the first data packet, an open packet is queued with the port
							// OR'd into a fixed high word.
							if (!open) {
								// announce the new channel to the remote side
								tunnel.clearQueue(lan_channel);
								TunnelPacket openPacket = tunnel.obtainPacket();
								openPacket.writeHeader(port | 0xcdad0000, peerId, 1);
								tunnel.enqueue(openPacket);
								open = true;
								System.out.println("PeerThread Open Channel = " + peerId);
							} // end of if( !open)
							
							tunnel.enqueue(tp);
							// Packet now belongs to the tunnel queue; the next read obtains a
							// fresh one.
							tp = null;
						} else { // end of if(index > 0)
							// A read of 0 or -1 bytes is treated as the client going away.
							msg = "Local Client Disconnected";
							running = false;
							tp.rewind();
						}
					} else if (index < 0) { // end of if (index > 0)
						msg = "Failed on Local Client Connection <R>";
						running = false;
					}
				} // end of if(running)
			} // while(running)
		} catch (IOException e) {
			e.printStackTrace();
			msg = e.getMessage();
			Logger.logError(getClass().getName(), "PeerThread-[" + peerId + "]", e);
		} finally {
			System.out.println("PeerThread Close Channel = " + peerId);
			try {							
				// On normal exit and on error, a meta packet for this peer id is always queued
				// before the local resources close.
				tunnel.clearQueue(lan_channel);
				tp = tunnel.obtainPacket();
				tp.setupMetaData(peerId);
				tunnel.enqueue(tp);
			
				if (outSelector != null)
					outSelector.close();
				
				if (inSelector != null)
					inSelector.close();
				
				if (channel != null)
					channel.close();

				if (socket != null)
					socket.close();
			} catch (Exception e) {
				Logger.logError(getClass().getName(),
						"PeerThread-[" + peerId + "] Close Failed", e);
			}
		}
		// Frees this id's bitmap slot for reuse.
		proxyServer.releasePeerThread(peerId);
		setState(0);
		Logger.logMessage(getClass().getName(),
				"PeerThread", "PeerThread [" + peerId + "] Closed. (reason: " + msg + ")");
	}
}
