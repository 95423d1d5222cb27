/*
 * Turns command results for an NVR connection into session state and numbered events for a
 * SessionListener. onResult branches on the request token and treats status 200 as success. Token
 * 1 stores the session number, rebuilds the camera list using one of two header layouts chosen by
 * server version, and starts a TextSessionThread on the response channel. Later tokens report
 * query outcomes, read a 64-byte file header, or store the stream session id and streams.
 * startLiveStream sends a DESCRIBE request through liveSession on a new connect thread. State
 * written by onResult is kept in public fields.
 */
package com.drarano.framework.nusp;

import com.drarano.framework.http.StreamUtil;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.net.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NvrSession implements ResultListener {
    String logTag;

	public String username = null;
	public String password = null;
	public String deviceAddress = null;
	/**
	 * Taken from the User-Session-No header of a successful token 1 response and passed as the
	 * value of event 1.
	 */
	public String userSessionNo = null;
	public String serverIp = null;
	
	public ChannelConfig currentCamera = null;
	/**
	 * Cleared and rebuilt on each successful token 1 response that carries a version header; each
	 * entry's mode is its index used by the parsers.
	 */
	public List<ChannelConfig> cameras = new ArrayList<ChannelConfig>();
	public SessionListener listener = null;
	/**
	 * Set by a successful token 5 response whose Content-Length is exactly 64; otherwise it keeps
	 * its previous value.
	 */
	private NusFileHeader fileHeader = null;
	/**
	 * Set, together with outputStream and sessionId, from a successful token 6 response.
	 */
	public InputStream inputStream;
	public OutputStream outputStream;
	
	/**
	 * Must be set before startLiveStream is called, because that method dereferences it without a
	 * null check.
	 */
	public NuspUtil liveSession;
	
	/**
	 * A new thread is created and started on each successful token 1 response.
	 */
	private TextSessionThread textThread;
	
	public String sessionId;
	
	/**
	 * Result 200 means success in every branch. Events by token: 1 gives 1 or 2, 2 gives 3 or 4, 4
	 * gives 12 or 13, 5 gives 6 or 7, 6 gives 8 or 9, 7 gives 10 or 11, and 3 always gives 5. Any
	 * other token is ignored.
	 */
	@Override
	public final void onResult(final int token, final int result,
			final CommandResponse r) {
		String username = null;
		int count;
		if (token == 1) {
			if (result == 200) {
				Map<String, String> headers = r.headers;
				String name = null;

				this.userSessionNo = headers.get("User-Session-No");

				name = "Version";
				// Version takes precedence; Server-Version is read only when Version is absent.
				String Version = headers.get(name);
				int ret = 0;
				if (Version == null) {
					name = "Server-Version";
					Version = headers.get(name);
				}
				// ret compares the server version with 2.8.0 part by part: -1 when older and 1
				// when newer. It stays 0 when equal, when the part counts differ, or when a part
				// is not numeric.
				if (Version != null) {
					try {
						//	current version
						String[] arrCurVer = Version.split("\\.");
						String vs = "2.8.0";
						String[] arrVs = vs.split("\\.");
						// Example: 2.7.9 stops at the second part (7 < 8), giving -1, so the FW
						// 1.0 parser runs. 3.0 has two parts, so ret stays 0 and the numbered FW
						// 1.2 headers are read.
						if (arrCurVer.length == arrVs.length) {
							try {
								for (int i=0; i<arrCurVer.length; i++) {
									int value = Integer.parseInt(arrCurVer[i]);
									int vsValue = Integer.parseInt(arrVs[i]);
									
									if (value != vsValue) {
										if (value < vsValue) {
											ret = -1;
										} else {
											ret = 1;
										}
										break;
									}
								}
							} catch (NumberFormatException e) {
								// A non-numeric part is treated like a differently shaped version.
								ret = 0;
							}
						}
							
						// This layout uses numbered headers such as Camera-Names_0 and
						// Camera-Names_1, up to Camera-Count entries.
						if (ret >= 0) {
							//	FW 1.2
							Logger.debug(logTag, "parseCameras12", "control --> parseCameras FW1.2");
							this.cameras.clear();
							name = "Camera-Count";
							String Camera_Count = headers.get(name);
							if (Camera_Count != null) {
								// A missing Camera-Count yields zero, which leaves the camera list
								// empty.
								count = Integer.parseInt(Camera_Count);
							} else {
								count = 0;
							}
							Logger.debug(logTag, "parseCameras12", "--->" + Camera_Count);
							Logger.debug(logTag, "parseCameras12",
									"Camera count: " + count);
							// mode advances only for kept entries, so kept cameras get consecutive
							// values 0, 1, 2 even when some names are blank.
							int mode = 0;
							for (int i=0; i<count; i++) {
								name = "Camera-Names_" + i;
								String Camera_Name = headers.get(name);
								// An entry with a missing or empty name is skipped along with all
								// its other numbered headers.
								if (Camera_Name != null && !"".equals(Camera_Name)) {
									name = "Camera-Models_" + i;
									String Camera_Model = headers.get(name);
									if (Camera_Model == null || Camera_Model.length() <= 0) {
										// A missing or empty model falls back to NVR.
										Camera_Model = "NVR";
									}
									
									name = "Camera-ID_" + i;
									String Camera_ID = headers.get(name);
									int idValue = Integer.parseInt(Camera_ID);
									
									name = "Channel-Numbers_" + i;
									String Channel_Number = headers.get(name);
									int channelValue = Integer.parseInt(Channel_Number);
									
									name = "Camera-PTZs_" + i;
									String PTZs = headers.get(name);
									
									ChannelConfig cameraItem = new ChannelConfig();
									cameraItem.mode = mode ++;
									// Each camera starts with the UNKNOWN status ordinal in
									// streamIndex.
									cameraItem.streamIndex = DeviceSpec.CameraStatus.UNKNOWN.ordinal();
									cameraItem.sharpness = channelValue;
									cameraItem.channelId = idValue;
									cameraItem.user = Camera_Name;
									cameraItem.url = Camera_Model;
									// Only the exact string 1 marks PTZ support; a missing header
									// counts as unsupported.
									if ("1".equals(PTZs)) {
										cameraItem.ptz.supported = true;
									} else {
										cameraItem.ptz.supported = false;
									}
									this.cameras.add(cameraItem);
								}
							}
						} else {
							//	FW 1.0
							parseCameras10(headers);
						}
					} catch (IOException e) {
						Logger.error(logTag, "OnCmdRsp", "control -->" + e.getMessage());
						// Writes code 5 to the shared Config.sslPort before reporting event 2.
						Config.sslPort = 5;

						notifyListener(2, null);
					}
				} else {
					// Without any version header the camera list is left unchanged. Code 2 goes to
					// Config.sslPort and event 100 is sent, and the thread start and event 1 below
					// still follow.
					Config.sslPort = 2;
					notifyListener(100, null);
				}

				Logger.debug(logTag, "OnCmdRsp", "control --> TextSessionThread start");
				// The text session reuses the response's SocketChannel; the thread switches that
				// channel to non-blocking mode itself.
				this.textThread = new TextSessionThread(r.channel);
				this.textThread.start();

				// Event 1 carries the session number and follows any event 100 or 2 sent above.
				notifyListener(1, this.userSessionNo);				
				
				return;
			} else {
				notifyListener(2, null);
			}
		}
		else if (token == 2) {
			if (result == 200) {
				notifyListener(3, null);
			} else {
				notifyListener(4, null);
			}
		}
		else if (token == 3)
		{
			ChannelConfig device = r.camera;
			if (device != null) {
				if (result == 200) {
					// enabled reflects only whether this query returned 200; event 5 is sent even
					// when the camera is null.
					device.enabled = true;
				} else {
					device.enabled = false;
				}
			} else {
				Logger.error(logTag, "NvrCtrl.OnCmdRsp",
						"NUSP_CMD_QUERYDEVICE_ONLINE -- return NVRdevice is null");
			}
			notifyListener(5, device);
		}
		else if (token == 5)
		{
			if (result == 200) {
				Map<String, String> headers = r.headers;
				// The local username holds a header name here, not a user name.
				username = "Content-Length";
				String sLength = headers.get(username);
				if (sLength != null) {
					int headerSize = Integer.parseInt(sLength);
					Logger.debug(logTag, "OnCmdRsp", "DESCRIBE NUSP FILE HEADER length = " + headerSize);
					// Only a body of exactly 64 bytes, the NusFileHeader size, is read into the
					// header buffer.
					if (headerSize == 64) {
						Logger.debug(logTag, "OnCmdRsp", "Read NUSP FILE HEADER");
						InputStream inputStream = r.input;
						this.fileHeader = new NusFileHeader();
						try {
							// Reads exactly the 64 bytes backing the header buffer, then closes
							// the response stream.
							StreamUtil.readFully(inputStream, this.fileHeader.buffer.array());
							inputStream.close();
						} catch (IOException e) {
							Logger.error(logTag, "OnCmdRsp", "NUSP_CMD_DESCRIBE:" + e.getMessage());
							notifyListener(7, null);
						}
						Logger.debug(logTag, "OnCmdRsp", this.fileHeader.toString());
					} else {
						Logger.debug(logTag, "OnCmdRsp", "header length = " + headerSize);
						notifyListener(7, null);
					}
				}

				// Event 6 carries fileHeader, which can be null or an earlier header when no
				// 64-byte body was read.
				notifyListener(6, this.fileHeader);
			} else {
				notifyListener(7, null);
			}
		}
		else if (token == 6)
		{
			if (result == 200) {
				Map<String, String> headers = r.headers;
				// The stream session id comes from the Session header; r.session is only logged
				// when that header is missing or empty.
				this.sessionId = headers.get("Session");
				this.inputStream = r.input;
				this.outputStream = r.output;
				if ((this.sessionId == null) || (this.sessionId.length() <= 0)) {
					String sessionId1 = r.session;
					Logger.debug(logTag, "OnCmdRsp",
							"Wrong session id (" + sessionId1 + ")");
					notifyListener(9, null);
				}

				notifyListener(8, null);
			} else {
				notifyListener(9, null);
			}
		}
		else if (token == 7)
		{
			if (result == 200) {
				notifyListener(10, null);
			} else {
				notifyListener(11, null);
			}
		}
		else if (token == 4)
		{
			if (result == 200) {
				notifyListener(12, null);
			} else {
				notifyListener(13, null);
			}
		}
	}

    
	/**
	 * Parses the FW 1.0 layout, where each header holds a comma-separated list indexed by camera
	 * position. Names decide which cameras exist. Every later list is read at each camera's mode,
	 * and a list too short for that mode leaves the field unchanged.
	 */
	private void parseCameras10(Map<String, String> map) throws IOException {
		Logger.debug(logTag, "parseCameras10", "control --> parseCameras FW1.0");
		this.cameras.clear();

		String name = "Camera-Names";
		String Camera_Name = map.get(name);
		//	Camera name
		if (Camera_Name != null) {
			String[] strArrCname = Camera_Name.split(",");

			int j = 0;
			// j counts every entry, including skipped ::: placeholders, so mode stays the camera's
			// position in all lists. Example: names A,:::,B give modes 0 and 2, so with models
			// m0,m1,m2 camera B gets m2.
			for (String s : strArrCname) {
				if (!s.equals(":::")) {
					ChannelConfig camera = new ChannelConfig();
					camera.mode = j;
					camera.user = s;
					camera.streamIndex = DeviceSpec.CameraStatus.UNKNOWN.ordinal();
					this.cameras.add(camera);
				}
				j++;
			}
		}

		//	Mode (model)
		name = "Camera-Models";
		String Camera_Model = map.get(name);
		if (Camera_Model != null) {
			String[] strArrCnodel = Camera_Model.split(",");
			for (ChannelConfig camera : this.cameras) {
				if (camera.mode < strArrCnodel.length) {
					if (strArrCnodel[camera.mode] != null) {
						camera.url = strArrCnodel[camera.mode];
					} else {
						camera.url = "";
					}
				}
			}
		}

		//	PTZ
		name = "Camera-PTZs";
		String Camera_PTZ = map.get(name);
		if (Camera_PTZ != null) {
			String[] strArrPtz = Camera_PTZ.split(",");
			for (ChannelConfig camera : this.cameras) {
				if (camera.mode < strArrPtz.length) {
					// Here any value other than 0 marks PTZ support, the opposite default from the
					// FW 1.2 branch.
					camera.ptz.supported = !strArrPtz[camera.mode].equals("0");
				}
			}
		}
		
		//	ID
		name = "Camera-ID";
		String Camera_ID = map.get(name);
		if (Camera_ID != null) {
			String[] strArrId = Camera_ID.split(",");
			for (ChannelConfig camera : this.cameras) {
				if (camera.mode < strArrId.length) {
					camera.channelId = Integer.parseInt(strArrId[camera.mode]);
					camera.channelId = Integer.valueOf(strArrId[camera.mode]);
				}
			}
		}
		
		//	positon
		name = "ImmerVision-CameraPosition";
		String vision_position = map.get(name);
		if (vision_position != null) {
			String[] strArrPosition = vision_position.split(",");
			// positions are not applied to the cameras
			for (ChannelConfig camera : this.cameras) {
			}
		}
		
		//	channel number
		name = "Channel-Numbers";
		String vision_channel = map.get(name);
		if (vision_channel != null) {
			String[] strArrChannel = vision_channel.split(",");
			for (ChannelConfig camera : this.cameras) {
				if (camera.mode < strArrChannel.length) {
					// The channel number goes into sharpness, which startLiveStream puts into the
					// stream URL.
					camera.sharpness = Integer.parseInt(strArrChannel[camera.mode]);
				}
			}
		}
		
		Logger.debug(logTag, "parseCameras10",
				"There are " + this.cameras.size() + " cameras connected to NVR device");
	}
    

	/**
	 * Events are dropped silently while no listener is set.
	 */
	private void notifyListener(int type, Object value) {
		if (this.listener != null)
			this.listener.onEvent(type, value);
	}

	/**
	 * Views a 64-byte little-endian DESCRIBE body. The tag is an int at offset 0, the width and
	 * height are shorts at offsets 6 and 8, and the getters move the buffer position before
	 * reading.
	 */
	public class NusFileHeader {
		ByteBuffer buffer = null;

		public NusFileHeader() {
			this.buffer = ByteBuffer.wrap(new byte[64]);
			this.buffer.order(ByteOrder.LITTLE_ENDIAN);
			this.buffer.limit(64);
		}

		public final int getTag() {
			this.buffer.position(0);
			return this.buffer.getInt();
		}

		public final short getWidth() {
			this.buffer.position(6);
			return this.buffer.getShort();
		}

		public final short getHeight() {
			this.buffer.position(8);
			return this.buffer.getShort();
		}

		@Override
		public String toString() {
			// Type, frame rate and OSD are read by absolute offsets 4, 10 and 12, so they do not
			// depend on the position the getters leave behind.
			return String
					.format("TAG: 0x%08x TYPE: 0x%04x WIDTH: %d HEIGHT: %d FRAME_RATE: %d OSD: %d",
							new Object[] { Integer.valueOf(getTag()),
									this.buffer.getShort(4),
									Short.valueOf(getWidth()),
									Short.valueOf(getHeight()),
									Short.valueOf(this.buffer.getShort(10)),
									Integer.valueOf(this.buffer.getInt(12)) });
		}
	}
    
    /**
     * Starts a ConnectThread with token 3 on liveSession, carrying a DESCRIBE request for the
     * camera's low stream and using session.listener. Example: a camera whose sharpness is 3 gets
     * a URL ending in /live#3_Low.
     */
    public final void startLiveStream(ChannelConfig camera)
    {
    	NuspUtil session = liveSession;
    	Logger.debug(session.tag, "getCamerasOnlineState", "getCamerasOnlineState = " + camera.url);
    	NuspRequest request = new NuspRequest();
    	request.method = "DESCRIBE";
    	request.setHeader("CSeq", "0");
    	request.setHeader("Accept", "application/h264");
    	String url = "nusp://" + session.host + ":" + session.port + "/live#" + camera.sharpness + "_Low";
    	session.config = camera;
    	session.thirdThread = session.new ConnectThread(3, url, session.port, request, session.listener);
    	session.thirdThread.start();
    }
    
    /**
     * Sends KEEPALIVE at start and then every 60 seconds, and polls for incoming text messages
     * about every 10 ms. It closes the channel and selector once running turns false. running
     * turns false on a failed send, an empty read, or any exception while reading.
     */
    private final class TextSessionThread extends Thread {
		private boolean running;
		private Selector selector;
		private SocketChannel channel;
		private long lastKeepAlive;
		private long now;

		public TextSessionThread(SocketChannel s) {
			this.running = true;
			this.channel = s;
		}

		/**
		 * Returns false when the write throws; run treats that result as a dead session and stops.
		 */
		private synchronized boolean sendCommand(String command) {
			boolean success = true;
			Logger.debug(logTag, "sendCommand", "command --> " + command);

			try {
				this.channel.write(ByteBuffer.wrap(command.getBytes()));
			} catch (Exception e) {
				Logger.error(logTag, "sendCommand", "Exception --> " + e.getMessage());
				success = false;
			}

			return success;
		}		

		private void processCommands() {
			try {
				// The select waits at most 10 ms, so run keeps checking the keep-alive timer.
				if (this.selector.select(10L) > 0) {
					Iterator<SelectionKey> keyIter = this.selector.selectedKeys()
							.iterator();
					while (keyIter.hasNext()) {
						SelectionKey key = keyIter.next();
						if (key.isReadable()) {
							Logger.debug(logTag, "TextSessionThread",
									"processSessionCommand");
							StringBuilder output = new StringBuilder();
							ByteBuffer buffer = ByteBuffer.allocate(1024);
							int readHeaderBytes = 0;
							// Drains everything readable in 1 KB chunks until read returns 0
							// (nothing more for now) or -1 (peer closed).
							while (this.running) {
								readHeaderBytes = this.channel.read(buffer);
								if (readHeaderBytes <= 0)
									break;
								output.append(new String(buffer.array(), 0, readHeaderBytes));
								buffer.clear();
							}

							String headerStr = output.toString();
							int start = -1;
							int end = -1;

							int contentLength = 0;

							while (this.running) {
								// An empty string means the readable key produced no bytes, as
								// happens when the peer has closed, so the thread stops.
								if ((headerStr != null) && (headerStr.length() > 0)) {
									// end points just past the blank line that closes the first
									// message's header.
									end = headerStr.indexOf("\r\n\r\n") + 4;
									String[] fields = headerStr.split("\r\n");
									if (fields != null) {
										if (fields.length > 0) {
											String[] tokens = fields[0]
													.split(" ");
											if (tokens == null) {
												break;
											}

											String key1 = "Content-Length:";
											start = headerStr.indexOf(key1);
											Logger.debug(logTag,
													"TextSessionThread", "index = "
															+ start + " " + headerStr);
											// without a Content-Length header the previous length is kept
											if (start != -1) {
												// The length is the text between Content-Length: and
												// the next line break.
												contentLength = Integer
													.parseInt(headerStr.substring(
															start + key1.length(),
															headerStr.indexOf("\r\n",
																	start)));
											}
											if (contentLength > 0) {
												int bodyLength = headerStr.length();
											}
											// The constructor fills the static commandTypes map,
											// so an instance must exist before the lookup.
											if (TextCommands.instance == null)
												TextCommands.instance = new TextCommands();
											// The first word of the first line is the command
											// name, such as ACK.
											String command = tokens[0];
											TextCommands.CommandType type = (TextCommands.CommandType) TextCommands.commandTypes
													.get(command);
											if (type != null)
												switch (type) {
												case EACK:
													Logger.debug(logTag,
															"TextSessionThread", "EACK");
													break;
												case EKICKBYSERVER:
													Logger.debug(logTag,
															"TextSessionThread",
															"EKICKBYSERVER");
													break;
												case EPROFILEINFO:
													Logger.debug(logTag,
															"TextSessionThread",
															"EPROFILEINFO");
													break;
												case EEVENTACTIONINFO:
													Logger.debug(logTag,
															"TextSessionThread",
															"EEVENTACTIONINFO");
													break;
												case ETEXTTRANSACTION:
													Logger.debug(logTag,
															"TextSessionThread",
															"ETEXTTRANSACTION");
													break;
												case ETEXTCONNECTDATA:
													Logger.debug(logTag,
															"TextSessionThread",
															"ETEXTCONNECTDATA");
													break;
												default:
													break;

												}
											else {
												// An unknown command name ends parsing of the rest
												// of the buffer.
												break;
											}

											// Skips header and body to reach the next message.
											// Example: an ACK built by buildCommand is 43
											// characters with end at 43, so a single message stops
											// the loop, while two back-to-back messages leave 43
											// characters to parse.
											if (end + contentLength < headerStr
													.length()) {
												headerStr = headerStr.substring(
														end + contentLength,
														headerStr.length());
											} else
												break;
										} else {
											break;
										}
									}
								} else {
									Logger.debug(logTag, "TextSessionThread",
											"NoCommand");
									this.running = false;
									break;
								}
							}

							// Removing the key from the selected set lets the next select report
							// it again.
							this.selector.selectedKeys().remove(key);
						}
					}
				}
			} catch (Exception e) {
				Logger.error(logTag, "dispatchCommand", "Exception --> " + e.getMessage());
				this.running = false;
			}
		}

		@Override
		public final void run() {
			try {
				this.selector = Selector.open();
				this.channel.configureBlocking(false);
				// 1 is SelectionKey.OP_READ. If this setup throws, running is false, the loop is
				// skipped and the channel is closed.
				this.channel.register(this.selector, 1);
			} catch (Exception e) {
				this.running = false;
				Logger.error(logTag, "configureNonBlocking",
						"Change to non-blocking mode failed ("
								+ e.getMessage() + ")");
			}

			this.lastKeepAlive = System.currentTimeMillis();
			sendCommand(TextCommands.buildCommand("KEEPALIVE"));
			while (this.running) {
				processCommands();
				this.now = System.currentTimeMillis();
				// lastKeepAlive is reset even after a failed send, so the check waits another
				// 60000 ms.
				if (this.now - this.lastKeepAlive >= 60000L) {
					if (!sendCommand(TextCommands.buildCommand("KEEPALIVE"))) {
						Logger.debug(logTag, "keepAlive",
								"sendCommand failed. Abort TextSession Thread");
						this.running = false;
					}
					this.lastKeepAlive = this.now;
				}
				try {
					// An interrupt does not end the loop; only running does.
					sleep(10L);
				} catch (InterruptedException e) {
					Logger.error(logTag, "trySleep", "Exception --> " + e.getMessage());
				}
			}

			Logger.debug(logTag, "close", "close");
			try {
				this.running = false;
				if (this.channel != null) {
					this.channel.close();
					this.channel = null;
				}
				if (this.selector != null) {
					this.selector.close();
					this.selector = null;
				}
			} catch (Exception e) {
				Logger.error(logTag, "close", "Exception --> " + e.getMessage());
			}
		}

	}    
}
