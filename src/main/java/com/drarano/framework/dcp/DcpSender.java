package com.drarano.framework.dcp;

import com.drarano.framework.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class to send DCP protocol request as UDP packet
 * 
 * 
 */
public final class DcpSender extends Thread {
	/**
	 * MAC address
	 */
	private String mac = "";
	/**
	 * Event listeners
	 */
	private Vector<DcpEventListener> listeners = null;
	/**
	 * Local IPv4 addresses of the network interfaces
	 */
	private Vector<InetAddress> broadcastAddresses = null;
	/**
	 * Listener instance to get message
	 */
	DcpEventListener listener = null;
	/**
	 * Flag to indicate if sender is running
	 */
	boolean running = false;
	/** Command sequence counter */
	private int commandCounter = 1;
	/** Where commands go: the LAN broadcast, or a stand-in on 127.0.0.1 in tests and runs. */
	public static String address = "255.255.255.255";
	public static int port = 5978;

	/**
	 * Constructor with parameter MAC address
	 * 
	 * @param mac
	 */
	public DcpSender(String mac) {
		this.mac = mac;
		this.listeners = new Vector<DcpEventListener>();
		this.broadcastAddresses = new Vector<InetAddress>();
		scanNetworkInterfaces();
	}

	/**
	 * Run in a new thread to prevent blocking the application.
	 */
	@Override
	public final void run() {
		this.running = true;
		this.commandCounter = 1;
		while (this.running) {
			if (this.listener != null) {
				if (!this.listener.getName().equals("")) {
					StringTokenizer tokens = new StringTokenizer(this.listener.getName(), ",");

					// Clear command
					if (this.listener.getName().equals("CLS")) {
						this.listener.onClose();
						continue;
					}

					if (tokens.countTokens() < 2) {
						this.listener.onClose();
						continue;
					}

					tokens.nextToken();

					String cmd = tokens.nextToken();

					if (cmd.equals("CLS")) {
						this.listener.onClose();
					} else if (!cmd.equals("START DLDP") && !cmd.equals("STOP DLDP") && !cmd.equals("CHECK INT")
							&& !cmd.equals("START LINK") && !cmd.equals("START HTTP") && !cmd.equals("CHECK DLDP")
							&& !cmd.equals("START UTF8") && !cmd.equals("STOP UTF8")) {
						// Append a growing test suffix so repeated commands differ
						for (int i = 0; i < this.commandCounter; i++) {
							if (i == 0)
								cmd += ";test=";
							cmd += "1";
						}
						if (this.commandCounter == 60)
							this.commandCounter = 1;
						else
							this.commandCounter += 1;

						Logger.info("protLib", "DCPSender", " command= " + cmd);

						sendPacket(cmd);

					}

					this.listener.onClose();
				}
				this.listener.onClose();
			}
			try {
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Send the DCP request with the message.
	 * 
	 * @param cart
	 *            DCP message to be sent.
	 */
	private void sendPacket(String cart) {
		try {
			if (cart != null) {

				DatagramSocket socket = null;

				DcpMessage msg = DcpMessage.parse(cart);

				if (msg != null) {
					String payload = msg.payload;
					payload = payload.length() + "," + payload;

					payload = DcpMessage.CODEC.encode(payload);
					byte[] payloadBytes = payload.getBytes();
					byte[] data = new byte[14 + payloadBytes.length];

					int len = payloadBytes.length;

					// Header: 2 bytes length, 6 bytes destination MAC, 6 bytes source MAC
					data[0] = (byte) ((len / 256) & 0xFF);
					data[1] = (byte) (len & 0xFF);

					byte[] destinationMacBytes = DcpUtils.macToBytes(msg.getParam("M"));
					byte[] sourceMacBytes = DcpUtils.macToBytes(this.mac);
					System.arraycopy(destinationMacBytes, 0, data, 2, 6);
					System.arraycopy(sourceMacBytes, 0, data, 8, 6);
					System.arraycopy(payloadBytes, 0, data, 14, payloadBytes.length);

					String destinationIP = address;
					for (int i = 0; i < this.broadcastAddresses.size(); i++) {
						try {
							socket = new DatagramSocket(7859,this.broadcastAddresses.elementAt(i));
							InetAddress target = InetAddress.getByName(destinationIP);
							DatagramPacket packet = new DatagramPacket(data, data.length, target, port);
							socket.send(packet);
							socket.close();
							
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (java.lang.NullPointerException ex) {
			ex.printStackTrace();
			Logger.error("DCPSender", "send", ex.getMessage());
		}
	}

	/**
	 * Method to collect the IPv4 addresses of the network interfaces of the
	 * android mobile device, except the loopback address.
	 */
	private void scanNetworkInterfaces() {
		try {
			this.broadcastAddresses.clear();
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			for (NetworkInterface ni : Collections.list(interfaces)) {

				for (InetAddress address : Collections.list(ni.getInetAddresses())) {

					StringTokenizer tokens = new StringTokenizer(address.getHostAddress(), ".");

					if (tokens.countTokens() == 4 && address.getHostAddress().equals("127.0.0.1") == DcpSender.address.equals("127.0.0.1")) {
						this.broadcastAddresses.add(address);
					}
				}
			}

		} catch (SocketException ex) {
			ex.printStackTrace();
			Logger.error("DCPSender", "scanNetworkInterface", ex.getMessage());
		}
	}

}
