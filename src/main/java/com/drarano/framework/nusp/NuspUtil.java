/*
 * Runs one NUSP request on a background thread and reports the result through a ResultListener.
 * When the request has not been sent yet, ConnectThread opens a blocking socket to the URI's host
 * and the given port. It writes the request header and any payload, then reads and parses the
 * response. It packs the status, raw header, header map, socket channel, streams and the outer
 * config into a CommandResponse and passes it to the callback with the channel number. On
 * IOException the callback gets status -1 and the error message. The connection is closed after an
 * error, and also after success unless the channel is 1 or 6.
 */
package com.drarano.framework.nusp;

import com.drarano.framework.log.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.SocketChannel;

public final class NuspUtil {
	

    public String tag = "NuspUtil";
	public String host;
	public String port;
	
	public ResultListener listener;
	
	/**
	 * Read by each ConnectThread and attached to every successful result as result.camera.
	 */
	public ChannelConfig config;
	public int sessionId;
	public String user;
	public String password;
	
		
	public NuspUtil(String host, String port, ResultListener listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
	}
	
	
	public ConnectThread firstThread;
    public ConnectThread secondThread;
	public ConnectThread  thirdThread;
	
	public final class ConnectThread extends Thread {
		
		public NuspRequest request;
		private int channel = 0;
		private ResultListener callback;
		private String address;
		private String portText;
		private byte[] payload;

		public ConnectThread(int channel, String address, String portText, NuspRequest request, ResultListener callback) {
			this.channel = channel;
			this.address = address;
			this.portText = portText;
			this.request = request;
			this.callback = callback;
		}
		/**
		 * A request sent with a payload always uses channel 1, so its connection stays open after
		 * success.
		 */
		public ConnectThread(String address, String portText, NuspRequest request, ResultListener callback, byte[] payload) {
			this.channel = 1;
			this.address = address;
			this.portText = portText;
			this.request = request;
			this.callback = callback;
			this.payload = payload;
		}

		@Override
		public final void run() {
			boolean error = false;
			try {
				try {
					NuspRequest nuspRequest = request;
					String urlText = address;
					String port = portText;
					byte[] data = payload;
					// When readingHeaders is already set, the request was sent on a live socket,
					// so connecting and sending are skipped and only the response is read.
					if(nuspRequest.readingHeaders) {
						Logger.debug(nuspRequest.tag, "connect", "NVR connected");
					}
					else {
						nuspRequest.uri = urlText;
						SocketChannel sockChannel = SocketChannel.open();
						sockChannel.configureBlocking(true);
						nuspRequest.socket = sockChannel.socket();
						URI uri;
                        try {
                            uri = new URI(nuspRequest.uri);
                        } catch (URISyntaxException e) {
                            throw new IOException("Invalid URI: " + urlText);
                        }
                        // Only the host is taken from the URI; the port comes from portText.
                        final String host = uri.getHost();
                        final int portNum = Integer.parseInt(port);
	               		Logger.info(nuspRequest.tag, "connect", "Try to connect " + host + ":" + portNum);
                        InetSocketAddress address = new InetSocketAddress(host, portNum);
                        // The read timeout is set before connecting, so header reads in
                        // readResponse fail after readTimeout ms (10000 by default).
                        nuspRequest.socket.setSoTimeout(nuspRequest.readTimeout);
                        nuspRequest.socket.connect(address, nuspRequest.connectTimeout);
					
						//send request header
						nuspRequest.outputStream = nuspRequest.socket.getOutputStream();
						nuspRequest.outputStream.write(nuspRequest.buildRequest().getBytes());
						
						//send data
						if(data != null) {
							Logger.debug(nuspRequest.tag, "connect", "append data");
							nuspRequest.outputStream.write(data);
						}
                        
						nuspRequest.outputStream.flush();
                        // Setting this lets readResponse read past the status line into the header
                        // lines.
                        nuspRequest.readingHeaders = true;
						Logger.debug(nuspRequest.tag, "connect", "connect finished");
					}
					
					nuspRequest = request;
					nuspRequest.readResponse();
					int status = nuspRequest.statusCode;
					CommandResponse result = new CommandResponse();
				
					// readResponse is cached after its first call, so this and the next call
					// return the same raw header without reading the stream again.
					result.session = request.readResponse();
					
					request.readResponse();
					result.headers = request.responseHeaders;
					// close() sets the socket to null, so the channel is null if the request has
					// already been closed.
					result.channel = request.socket != null?(request.socket.getChannel()):null;
					result.input = request.inputStream;
					result.output = request.outputStream;
		            result.camera = config;
		            callback.onResult(channel, status, result);
				} catch (IOException e) {
					CommandResponse result = new CommandResponse();
					result.command = e.getMessage();
					error = true;
					
					// Status -1 is how the callback tells an I/O failure from a real response
					// status.
					callback.onResult(channel, -1, result);
					Logger.error(tag, "sendCmd (IOException)", e.getMessage());
				}
			} finally {
				// On success with channel 1 or 6 the socket stays open, so the caller can keep
				// using the returned streams and must close it.
				if(error) {
					if (request != null)
						request.close();
				} else if (channel != 6 && channel != 1) {
					if (request != null)
						request.close();
				}
			}
		}
	}
}
