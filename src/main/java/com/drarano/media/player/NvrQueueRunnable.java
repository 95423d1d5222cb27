/*
 * Reads a stream of length-prefixed packets for the NVR parser types and turns their video
 * payloads into frames for the player's shared FrameBufferPool. Each packet starts with a 4-byte
 * length that must be 28 or 32 and a header of that size giving the real frame length at offset 4;
 * a flag at offset 18 tells a response block apart from a frame header. Frames go into pool
 * buffers, are offered as ready and the frame semaphore is released, which wakes the player's
 * dequeue thread that feeds the decoder. The loop ends on stop, interrupt, I/O error or too many
 * consecutive packets without a frame, then closes the streams and the player.
 */
package com.drarano.media.player;

import com.drarano.framework.log.Logger;
import com.drarano.media.packet.StreamCopier;
import com.drarano.media.parser.FrameBuffer;
import com.drarano.media.util.ByteUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Arrays;

public final class NvrQueueRunnable implements Runnable {

	final VideoPlayer player;
	final int width;
	final int height;
	/**
	 * Written in full to the player's output stream after every packet that is read without error.
	 */
	final byte[] data;

	public NvrQueueRunnable(VideoPlayer player, int resW, int resH, byte[] data) {
		super();
		this.player = player;
		this.width = resW;
		this.height = resH;
		this.data = data;
	}

	@Override
	public final void run() {
		Logger.verbose("VideoPlayer", "doNVRQueueThread", "Enter NVRQueue Thread");
		try {
				int lostframecount = 0;
				int frameCount = 0;
				int mStreamBytes = 0;
				int i = 0;

				long save_ms = System.currentTimeMillis();
				DecimalFormat df = new DecimalFormat("0.0");
				
				// The decoder is set up on this thread, after a 100 ms pause, only when both a
				// texture view and a decoder exist.
				if (player.textureView != null && player.decoder != null) {
					try {
						Thread.sleep(100L);
					}
					catch (InterruptedException caught_interrupted1) {
						caught_interrupted1.printStackTrace();
						Logger.error("VideoPlayer", "doNVRQueueThread", "Thread.sleep exception");
					}

					int RetResult = player.decoder.init(player.textureView, width, height);
					// The semaphore is released so the dequeue thread is not left waiting; the
					// finally block below still runs after this return.
					if (RetResult < 0) {
						String errorMsg;
						player.frameSemaphore.release();
						player.stop();
						errorMsg = "Init decoder fail code=" + RetResult;
						Logger.error("VideoPlayer", "doNVRQueueThread", errorMsg);
						player.uiHandler.obtainMessage(VideoPlayer.MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						return;
					}
				}

				while (true) {
					if (player.queueThread.isInterrupted()) {
						break;
					}
					if (!player.running) {
						break;
					}
					FrameBuffer mFrameBuffer = null;
					try {
						// 4-byte little-endian length of the packet header
						i = ByteUtils.readFully(player.inputStream, player.lengthBuffer);
						// A -1 from readFully is turned into an IOException, which reports an
						// error and ends the loop.
						if (i == -1) {
							throw new IOException("IO Error");
						}
						else {
							// Little-endian assembly of the four length bytes: for example {0x1C,
							// 0, 0, 0} gives 28.
							player.packetLength = ((ByteUtils.toUnsigned(
									player.lengthBuffer[3]) << 24) + (ByteUtils.toUnsigned(
									player.lengthBuffer[2]) << 16) + (ByteUtils.toUnsigned(
									player.lengthBuffer[1])<< 8)) + ByteUtils.toUnsigned(player.lengthBuffer[0]);
							if (player.packetLength != 32 && player.packetLength != 28) {
								throw new IOException("Packet length is bad. (" + player.packetLength + " ) ["
										+ ByteUtils.toHex(player.lengthBuffer) + "]");
							}

							// A new buffer is made for each packet and set to little-endian so
							// getInt reads the same byte order as the length prefix.
							player.packetBuffer = ByteBuffer.wrap(new byte[player.packetLength]);
							player.packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
							ByteUtils.readFully(player.inputStream, player.packetBuffer.array());
							((Buffer) player.packetBuffer).position(4);
							// The int at offset 4 replaces packetLength; the payload read later is
							// this value minus 12, so 4108 gives 4096 payload bytes.
							i = player.packetBuffer.getInt();

							player.packetLength = i;
						}

						if (i == -1) {
							throw new IOException("IO Error");
						}
						
						((Buffer) player.packetBuffer).position(18);
						if (player.packetBuffer.getShort() == 128) {
							ByteUtils.readFully(player.inputStream, player.responseBuffer.buffer.array());
						}
						else {
							// The header array is zeroed first so that a short read leaves no
							// fields from the previous packet.
							Arrays.fill(player.packetHeader.buffer.array(), ((byte) 0));
							ByteUtils.readFully(player.inputStream, player.packetHeader.buffer.array());
							// Lengths must lie between 12 and 262144 (256 KiB) so that the payload
							// size, packetLength minus 12, is never negative.
							if (player.packetLength < 12) {
								throw new IOException("Packet length is bad. (" + player.packetLength + " ) ["
										+ ByteUtils.toHex(player.lengthBuffer) + "]");
							}
							else if (player.packetLength > 262144) {
								throw new IOException("Packet length is bad. (" + player.packetLength + " ) ["
										+ ByteUtils.toHex(player.lengthBuffer) + "]");
							}else {
								// These packet types take no pool buffer and have no payload read
								// here; like responses, they count as lost frames below.
								switch (player.packetHeader.getPacketType()) {
								case 0x1001:
								case 0x1006:
								case 0x1007:
								case 0x100d:
								case 0x4000:
								case 0x4003:{
									break;
								}
								default:{
									// A null result means the pool has no free buffer; in that
									// case the payload is still read and thrown away so the stream
									// stays aligned on the next packet.
									mFrameBuffer = player.frameHolder.acquire();
									if (mFrameBuffer != null) {
										StreamCopier.copyStream(player.inputStream, mFrameBuffer, player.payloadBuffer,
												player.packetLength - 12);
										// The frame's length field carries the header timestamp,
										// not a byte count; the filled size is data.position().
										mFrameBuffer.length = player.packetHeader.getTimeStamp();
										mFrameBuffer.offset = 0;
										break;
									}
									// no free buffer: drop the payload
									ByteUtils.readFully(player.inputStream, new byte[player.packetLength - 12]);
								}
								}
							}
						}
						
						if (player.outputStream != null) {
							player.outputStream.write(data);
						}
					}
					catch (IOException caught_io) {
						caught_io.printStackTrace();
						String errorMsg = caught_io.getMessage();
						Logger.error("VideoPlayer", "doNVRQueueThread", errorMsg);
						player.uiHandler.obtainMessage(VideoPlayer.MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						break;
					}
					catch (Exception caught) {
						break;
					}

					// The counter is reset only when a frame is delivered, so with the defaults of
					// 30 and 1000 ms, about 30 seconds of packets without a frame end the thread.
					if (mFrameBuffer == null || mFrameBuffer.data.position() <= 0) {
						++lostframecount;
						if (lostframecount >= player.lostFrameLimit) {
							String errorMsg = "Out of lost limit";
							Logger.error("VideoPlayer", "doNVRQueueThread", errorMsg);
							player.uiHandler.obtainMessage(VideoPlayer.MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
							break;
						}

						try {
							Thread.sleep(player.lostFrameSleepMs);
						}
						catch (InterruptedException caught_interrupted2) {
							caught_interrupted2.printStackTrace();
							Logger.error("VideoPlayer", "doNVRQueueThread", "Thread.sleep exception: lostFrameCount");
						}
					}else {
						++frameCount;
						try {
							mStreamBytes += mFrameBuffer.data.position();
							if (player.reportStats) {
								long current_ms = System.currentTimeMillis();
								if ((current_ms - save_ms) > 1000L) {
									VideoPlayer.FrameStats fs = new VideoPlayer.FrameStats();
									// For example, 50 frames and 256000 bytes over 2000 ms give
									// fps "25.0" and kbps 128000 B/s / 1024 * 8 = "1000.0".
									fs.fps = df.format((1000.0 * (((double) frameCount)) / ((double) (current_ms - save_ms))));
									fs.kbps = df.format(((1000.0 * (((double) mStreamBytes)) / ((double) (current_ms - save_ms)))
											/ 1024.0 * 8.0));
									player.uiHandler.obtainMessage(VideoPlayer.MessageType.STATS.ordinal(), fs).sendToTarget();
									mStreamBytes = 0;
									frameCount = 0;
									save_ms = current_ms;
								}
							}
							
							player.frameHolder.offerReady(mFrameBuffer);
							lostframecount = 0;
						}
						catch (Exception caught) {
							caught.printStackTrace();
							String errorMsg = caught.getMessage();
							Logger.error("VideoPlayer", "doNVRQueueThread", errorMsg);
							player.uiHandler.obtainMessage(VideoPlayer.MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
							lostframecount = 0;
						}
					}
					// The release happens on every pass, with or without a frame, so the dequeue
					// thread wakes and checks the pool's fill count.
					player.frameSemaphore.release();
				}

				try {
					if (player.inputStream != null) {
						player.inputStream.close();
					}

					if (player.outputStream != null) {
						player.outputStream.close();
					}

					return;
				}
				catch (IOException caught_io1) {
					caught_io1.printStackTrace();
					String errorMsg = caught_io1.getMessage();
					Logger.error("VideoPlayer", "doNVRQueueThread", errorMsg);
					player.uiHandler.obtainMessage(VideoPlayer.MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
					return;
				}
		}
		catch (Exception caught) {
			String errorMsg = caught.getMessage();
			Logger.error("VideoPlayer", "doNVRQueueThread", errorMsg);
			player.uiHandler.obtainMessage(VideoPlayer.MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
			return;
		}
		finally {
			// This also runs after an init failure: stop() has already cleared running by then, so
			// only close() is called, and it does nothing if the player was closed before.
			if (player.decoder != null) {
				Logger.verbose("VideoPlayer", "doNVRQueueThread", "Leave NVRQueue Thread");
				if (player.running) {
					player.stop();
				}

				player.close();
			}
		}

	}
}
