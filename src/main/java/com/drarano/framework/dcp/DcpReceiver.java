package com.drarano.framework.dcp;

import com.drarano.framework.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Vector;

/**
 * Class to receive DCP protocol messages as UDP packet
 * 
 */
public final class DcpReceiver extends Thread {

    /** Device Mac address */
    private String deviceMac = "";
    /** Event listeners */
    Vector<DcpEventListener> listeners = null;
    /** Broadcast socket */
    DatagramSocket socket = null;
    /** Flag to indicate the receiver is running */
    boolean running = false;
    /** Local port the device answers to. */
    public static int port = 5978;

    /**
     * Constructor with parameter specifying the device mac address.
     * 
     * @param mac
     */
    public DcpReceiver(String mac) {
        this.deviceMac = mac;
        this.listeners = new Vector<DcpEventListener>();
    }

    /**
     * Run in a new thread to prevent blocking the application.
     */
    @Override
    public final void run() {
        try {
            //Open UDP socket
            this.socket = new DatagramSocket(null);
            this.socket.setReuseAddress(true);
            this.socket.bind(new InetSocketAddress(port));
            this.socket.setBroadcast(true);
            this.running = true;

            while (this.running) {
                //Receive UDP packets
                byte[] buf = new byte[1500];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    this.socket.receive(packet);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Logger.error("DCPReceiver", "run", ex.getMessage());
                }

                //Skip packets too short to hold the header
                if (packet.getLength() < 14) {
                    continue;
                }

                //Verify UDP data for destination mac address
                byte[] destination_mac_bytes = new byte[6];
                byte[] source_mac_bytes = new byte[6];
                System.arraycopy(buf, 2, destination_mac_bytes, 0, 6);
                System.arraycopy(buf, 8, source_mac_bytes, 0, 6);
                String source_mac = DcpUtils.bytesToMac(source_mac_bytes).toLowerCase();
                String destination_mac = DcpUtils.bytesToMac(destination_mac_bytes).toLowerCase();

                //Check if it is from other device and to this device/broadcast
                if (!source_mac.equals(this.deviceMac.toLowerCase())
                        && (destination_mac.equals(this.deviceMac.toLowerCase()) || destination_mac.toUpperCase().equals("FF:FF:FF:FF:FF:FF"))) {
                    //Process packet payload (convert to DCP message format) 
                    System.arraycopy(buf, 14, buf, 0, packet.getLength() - 14);
                    DcpMessage msg = DcpMessage.decode(new String(buf).substring(0, packet.getLength() - 14));

                    //Create DCP event and notify all listeners
                    if (msg != null) {                        
                        DcpEvent event = new DcpEvent(msg);
                        for (int i = 0; i < this.listeners.size(); i++) {
                            this.listeners.elementAt(i).onEvent(event);
                        }
                    }
                }
                this.sleep(10);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.error("DCPReceiver", "run", ex.getMessage());
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Logger.error("DCPReceiver", "run", ex.getMessage());
        } finally {
            if (this.socket != null) {
                this.socket.close();
            }
        }
    }
}
