/*
 * Plays a network video stream with two worker threads that share a FrameBufferPool and a
 * one-permit fair semaphore. The queue runnable (or NvrQueueRunnable) reads the input stream, uses
 * the FrameParser chosen in open() to fill pool buffers, offers them as ready and releases the
 * semaphore. The dequeue runnable waits on that semaphore, buffers three frames, then hands each
 * one to the decoder and, while recording, sends a copy to a bound RecordService through
 * Messengers. Results reach the caller as messages to StreamHandler, whose what is a MessageType
 * ordinal. The intended order is constructor, open(), starting the threads, then stop() and
 * close(); stop() posts a 20 s timeout that reports an error unless STOPPED arrives first.
 */
package com.drarano.media.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.TextureView;

import com.drarano.Decoder.Video.DecoderFactory;
import com.drarano.Decoder.Video.DecoderFactory.DecoderType;
import com.drarano.Decoder.Video.DecoderFactory.VideoDecoder;
import com.drarano.framework.log.Logger;
import com.drarano.media.packet.PacketHeader;
import com.drarano.media.packet.VideoHeader;
import com.drarano.media.parser.ContentLengthParser;
import com.drarano.media.parser.FrameBuffer;
import com.drarano.media.parser.FrameBufferPool;
import com.drarano.media.parser.FrameConfig;
import com.drarano.media.parser.FrameParser;
import com.drarano.media.parser.H264TimestampHeaderParser;
import com.drarano.media.parser.JpegParser;
import com.drarano.media.parser.JpegSizeHeaderParser;
import com.drarano.media.parser.SizeMarkerParser;
import com.drarano.media.parser.StartCodeHeaderParser;
import com.drarano.media.parser.StreamBuffer;
import com.drarano.media.parser.StreamFrameReader;
import com.drarano.media.parser.TimestampedHeaderParser;
import com.drarano.media.parser.TimestampedJpegParser;
import com.drarano.media.parser.TwentyByteHeaderParser;
import com.drarano.media.util.ByteUtils;
import com.drarano.solsalix.recordLib.RecordService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

public final class VideoPlayer {

	// message codes sent to the ui handler (message.what is the ordinal)
	enum MessageType {
		STATS,
		ERROR,
		FIRST_FRAME,
		STOPPED,
		STOP_TIMEOUT
	}

	/**
	 * Both values are already formatted with one decimal place by the sending thread.
	 */
	public static final class FrameStats {
		public String fps;
		public String kbps;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that built the player; every message is dropped while the callback is null.
	 */
	private final class StreamHandler extends Handler {
		VideoPlayer.Callback callback;

		public StreamHandler(VideoPlayer.Callback cb) {
			super();
			callback = cb;
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (callback == null) {
				return;
			}

			switch (MessageType.values()[msg.what]) {
			case STOPPED:{
				// Once set, a later STOP_TIMEOUT is suppressed below.
				stopAcked = true;
				Logger.debug("VideoPlayer", "StreamHandler", "RSP_STOP_STREAM_SUCCESS");
				callback.onStopped();
				break;
			}
			case STOP_TIMEOUT:{
				if (!stopAcked) {
					Logger.debug("VideoPlayer", "StreamHandler", "RSP_STOP_STREAM_TIMEOUT");
					callback.onError("RSP_STOP_STREAM_TIMEOUT");
				}
				break;
			}
			case ERROR:{
				String error = (String) msg.obj;
				Logger.debug("VideoPlayer", "StreamHandler", "RSP_ERROR msg=" + error);
				callback.onError(error);
				break;
			}
			case STATS:{
				VideoPlayer.FrameStats fs = ((VideoPlayer.FrameStats) msg.obj);
				callback.onStats(fs.fps, fs.kbps);
				break;
			}
			case FIRST_FRAME:
				callback.onFirstFrame();
				break;
			default:
				break;
			}
		}
	}

	public static interface Listener {
	}

	public static interface Callback {
		void onStopped();

		void onStats(String fps, String kbps);

		void onFirstFrame();

		void onError(String message);
	}

	/**
	 * Used only to post and cancel the stop timeout with a delay.
	 */
	final class PlayerHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Posted by stop() with a 20000 ms delay; it only forwards STOP_TIMEOUT to the ui handler,
	 * which decides whether to report it.
	 */
	final class StopTimeoutRunnable implements Runnable {
		
		@Override
		public final void run() {
			if (uiHandler != null) {
				uiHandler.obtainMessage(MessageType.STOP_TIMEOUT.ordinal(), null).sendToTarget();
			}
		}
	}

	final class RecordServiceConnection implements ServiceConnection {
		/**
		 * sendMessage checks this flag, so messages sent before the binding completes or after a
		 * disconnect are dropped silently.
		 */
		boolean connected = false;

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder binder) {
			serviceMessenger = new Messenger(binder);
			connected = true;
			try {
				// register this player as a client of the record service
				Message msg = Message.obtain(((Handler) null), 1);
				msg.replyTo = replyMessenger;
				msg.setData(new Bundle());
				sendMessage(msg);
			}
			catch (RemoteException caught_remote) {

				Logger.error("VideoPlayer", "onServiceConnected", caught_remote.getMessage());
			}

			Logger.info("VideoPlayer", "onServiceConnected", "Play service connected");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
			connected = false;
			Logger.info("VideoPlayer", "onServiceDisconnected", "Play service disconnected");
		}

		public final void sendMessage(Message m) throws RemoteException {
			if (connected) {
				serviceMessenger.send(m);
			}
		}
	}

	/**
	 * Receives messages from the record service. A done message (7) unbinds the service, unless a
	 * new recording has started meanwhile and still sends its frames through it.
	 */
	final class IncomingHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			Bundle bd = msg.getData();
			String text = bd.getString("msg");
			// Messages without a "msg" string are logged with a placeholder instead of null.
			if (text == null) {
				text = "no message";
			}

			switch (msg.what) {
			// debug message from the record service
			case 6: {
				Logger.debug("VideoPlayer", "IncomingHandler", "debugMsg=" + text);
				return;
			}
			// record service finished
			case 7: {
				Logger.debug("VideoPlayer", "IncomingHandler", "RecordService.MSG_DONE msg=" + text);
				if (!recording)
					unbindRecordService();
				return;
			}
			default: {
				super.handleMessage(msg);
				break;
			}
			}
		}
	}

	private static final String TAG = "VideoPlayer";

	private Context context;
	/**
	 * Parser state for the non-93x path: leftover bytes, header end, frame length and the two
	 * timestamp fields.
	 */
	StreamBuffer streamBuffer;
	public VideoDecoder decoder;
	public Listener listener;
	RecordServiceConnection serviceConnection;
	PacketHeader packetHeader;
	InputStream inputStream;
	OutputStream outputStream;
	FrameParser streamParser;

	public boolean isNvr;

	int streamType;
	Handler uiHandler;
	TextureView textureView;
	/**
	 * The non-93x queue loop reads in chunks of this size, starting after any leftover bytes.
	 */
	byte[] readBuffer;
	int packetLength;
	ByteBuffer packetBuffer;
	volatile boolean reportStats;
	/**
	 * Pool shared by the queue and dequeue threads: acquire and release handle free buffers,
	 * offerReady and takeReady hand over filled ones.
	 */
	FrameBufferPool frameHolder;
	byte[] payloadBuffer;
	VideoHeader responseBuffer;
	public boolean ready;

	public volatile boolean running;
	public Thread queueThread;
	public Thread dequeueThread;

	/**
	 * One initial permit, fair; queue loops release it after offering frames, the dequeue loop
	 * acquires it when no frame is ready.
	 */
	Semaphore frameSemaphore;
	private String snapshotPath;
	private boolean closed;
	StopTimeoutRunnable stopTimeout;
	public boolean stopAcked;
	boolean is93x;
	/**
	 * Holds the 4-byte length prefix of each NVR packet.
	 */
	byte[] lengthBuffer;
	final Messenger replyMessenger;
	public QueueRunnable queueRunnable;
	public DequeueRunnable dequeueRunnable;
	PlayerHandler handler;
	boolean serviceBound;

	/**
	 * Counts of consecutive failed reads or empty results allowed before a thread reports "Out of
	 * lost limit"; each failure first sleeps lostFrameSleepMs.
	 */
	public int lostFrameLimit;
	public int lostFrameSleepMs;
	boolean recording;
	public String recordFileName;
	public String recordPath;
	public int recordWidth;
	public int recordHeight;
	Messenger serviceMessenger;
	
	
	/**
	 * The decoder is created here from stream_type, before open(); a null callback makes
	 * StreamHandler drop every message.
	 */
	public VideoPlayer(Context context, int stream_type, Callback cb) {
		super();
		recording = false;
		recordFileName = "";
		recordWidth = 320;
		recordHeight = 480;
		lostFrameLimit = 30;
		lostFrameSleepMs = 1000;
		ready = false;
		reportStats = true;
		frameSemaphore = new Semaphore(1, true);
		closed = false;
		lengthBuffer = new byte[4];
		handler = new PlayerHandler();
		stopAcked = false;
		serviceBound = false;
		replyMessenger = new Messenger(new IncomingHandler());

		this.streamType = stream_type; 
		this.context = context;
		uiHandler = new StreamHandler(cb);
		streamBuffer = new StreamBuffer();
		readBuffer = new byte[1024];

		frameHolder = new FrameBufferPool();
		
		decoder = DecoderFactory.createDecoder(streamType);
		responseBuffer = new VideoHeader();
		packetHeader = new PacketHeader();
		payloadBuffer = new byte[16384]; // 4*4096
	}
	
	/**
	 * Returns 0 once a parser is set, or -1 for an unknown parser type or an exception. For
	 * example, type 8 sets isNvr and uses TwentyByteHeaderParser, while type 11 returns -1 with
	 * isNvr already set to false and ready left unchanged.
	 */
	public final int open(TextureView textureView, InputStream inputStream, OutputStream outputStream, int streamParserType) {
		
		try {
			
			switch (streamParserType) {
			case 8:
			case 9:
				isNvr = true;
				Logger.info(TAG, "init", "mIsNVR=true");
				break;
			default:
				isNvr = false;
				Logger.info(TAG, "init", "mIsNVR=false");
			}
			
			Logger.debug(TAG, "init", "StreamParserType=" + streamParserType);
			
			switch (streamParserType) {
			case 1:
				streamParser = new SizeMarkerParser();
				break;
			case 2:
			case 7:
				streamParser = new StartCodeHeaderParser();
				break;
			case 3:
				streamParser = new JpegParser();
				break;
			case 4:
				streamParser = new JpegSizeHeaderParser();
				break;
			case 5:
			case 160:
				streamParser = new TimestampedHeaderParser();
				break;
			case 6:
				streamParser = new H264TimestampHeaderParser();
				break;
			case 8:
				streamParser = new TwentyByteHeaderParser();
				break;
			case 9:
				streamParser = new TimestampedJpegParser();
				break;
			case 10:
				streamParser = new StreamFrameReader();
				break;
			case 161:
				streamParser = new ContentLengthParser();
				break;
			default:
				streamParser = null;
				break;
			}
			
			if (streamParser == null) {
				return -1;
			}
			
			// Only the StreamFrameReader path sets is93x; it changes how both runnables read and
			// decode frames.
			if (this.streamParser instanceof StreamFrameReader) {
				is93x = true;
				Logger.info(TAG, "init", "mIs93x=true");
			}
			else {
				is93x = false;
				Logger.info(TAG, "init", "mIs93x=false");
			}
			
			this.outputStream = outputStream;
			this.inputStream = inputStream;
			this.textureView = textureView;
			
			snapshotPath = String.format("%s%s", new Object[]{Environment.getExternalStorageDirectory(), "/snapshot.png"});
			this.ready = true;

			return 0;
		}catch (Exception caught) {
			return -1;
		}
	}
	
	/**
	 * The closed flag makes repeat calls return at once. The decoder is closed while holding the
	 * lock on this player, the same lock the dequeue thread holds around setData, so the decoder
	 * is not closed during a setData call.
	 */
	public final void close() {
		if (closed) {
			return;
		}
		
		unbindRecordService();
		this.closed = true;
		stop();
		synchronized (this) {
			if (decoder != null) {
				decoder.close();
				decoder = null;
			}
		}

	}
	
	public final void stop() {
		running = false;
		ready = false;

		// Any earlier timeout is removed so that only one STOP_TIMEOUT is pending.
		if (handler != null && stopTimeout != null) {
			handler.removeCallbacks(stopTimeout);
		}

		// Releasing a permit wakes a dequeue thread that is waiting in acquire, so it can see that
		// running is false.
		frameSemaphore.release();
		stopTimeout = new StopTimeoutRunnable();
		Logger.debug(TAG, "stop", "stop timeout set=" + 20000);
		handler.postDelayed(stopTimeout, 20000L);
		
		if (queueRunnable != null) {
			queueRunnable.stopRequested = true;
		}
		
		if (dequeueRunnable != null) {
			dequeueRunnable.stopRequested = true;
		}

		// The 50 ms pause gives both loops a chance to see the flags before their threads are
		// interrupted.
		try {
			Thread.sleep(50L);
		}
		catch (InterruptedException caught_interrupted) {
			caught_interrupted.printStackTrace();
		}

		if (queueThread != null && !queueThread.isInterrupted()) {
			queueThread.interrupt();
		}

		if (dequeueThread != null && !dequeueThread.isInterrupted()) {
			dequeueThread.interrupt();
		}
	}

	/**
	 * Consumer side: takes ready buffers from the pool, sends copies to the record service while
	 * recording, feeds the decoder and returns each buffer to the pool. It waits 1 s before its
	 * first pass.
	 */
	public final class DequeueRunnable implements Runnable {

		public boolean stopRequested = false;

		@Override
		public final void run() {
			Logger.verbose(VideoPlayer.TAG, "doDequeueThread", "Enter doDequeueThread");

			int mFrameCount = 0;
			FrameBuffer mFrame = null;
			
			int mRecordCount = 0;
			byte[] mRecordData = null;
			boolean mStartDec1 = true;
			boolean wait_frame = true;
			
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException caught_interrupted2) {
				caught_interrupted2.printStackTrace();
				Logger.error("VideoPlayer", "doDequeueThread", "Thread.sleep exception");
			}

			// In practice the loop ends through the else branch below, as soon as running is false
			// or stopRequested is set.
			while (!stopRequested || !dequeueThread.isInterrupted()) {
				if (running && !stopRequested) {
					try {
						int current_mFrame_fill_count = frameHolder.readyBuffers != null ? frameHolder.readyBuffers.size() : 0;
						Logger.info(VideoPlayer.TAG, "DequeqRunnable", "mFrameHolder.getFillCnt=" + current_mFrame_fill_count + ",wait frame=" + (wait_frame ? "true" : "false"));
						// Blocks only when the pool holds no ready buffer; each release by a queue
						// thread lets one pass continue.
						if (current_mFrame_fill_count <= 0) {
							frameSemaphore.acquire();
						}

						// buffer a few frames before decoding starts
						if (wait_frame) {
							// Until three frames are ready, each pass returns to the top without
							// taking one, so decoding starts with a small backlog.
							if (current_mFrame_fill_count >= 3) {
								wait_frame = false;
							}
							continue;
						}

						mFrame = frameHolder.takeReady();
						if (mFrame != null && mFrame.data.position() > 0) {
							try {
								if (decoder != null) {
									byte[] mFrame_array = mFrame.data.array();
									// A copy of just the filled bytes, since the pool buffer is
									// reused after release.
									mRecordData = new byte[mFrame.data.position()];
									System.arraycopy(mFrame_array, 0, mRecordData, 0, mFrame.data.position());
									
									if (recording) {
										Message msg = new Message();
										msg.replyTo = replyMessenger;
										// The type is STATE_RECORDING - 1 when streamType equals
										// MEDIA_CODEC, and STATE_STOPPED - 1 otherwise.
										int stateTmp = streamType - 1 == DecoderType.MEDIA_CODEC - 1 ? RecordService.RecordState.STATE_RECORDING - 1 : RecordService.RecordState.STATE_STOPPED - 1;
										Bundle bd = new Bundle();
										bd.putInt("type", stateTmp);
										bd.putByteArray("recordData", mRecordData);
										// MEDIA_CODEC streams send what 3 with file name and path;
										// other streams send what 4 with a file_count that goes up
										// by one for each frame sent.
										if (streamType == DecoderType.MEDIA_CODEC) {
											msg.what = 3;
											bd.putString("filename", recordFileName);
											bd.putString("pathrec", recordPath);
										}
										else {
											msg.what = 4;
											bd.putInt("file_count", Integer.parseInt(String.format("%d", new Object[]{Integer.valueOf(mRecordCount)})));
											bd.putString("filename", recordFileName);
											mRecordCount++;
										}

										msg.setData(bd);
										serviceConnection.sendMessage(msg);
									}
									
									if (running && !stopRequested) {
										// the first 93x packet is decoded from offset 128
										boolean is93x_plus = false;
										// mStartDec1 is cleared at once, so the offset of 128
										// applies only to the first frame of a 93x stream.
										if (is93x && mStartDec1) {
											is93x_plus = true;
											mStartDec1 = false;
											Logger.debug("VideoPlayer", "DequeqRunnable", "93x's first packet=" + Arrays.toString(mFrame.data.array()));
										}

										synchronized (VideoPlayer.this) {
											if (decoder != null) {
												decoder.setData(mFrame.data.array(), is93x_plus ? 128 : 0, mFrame.data.position());
											}
										}
									}

									// FIRST_FRAME is sent once, on the third frame with data; the
									// counter stops at 4 so the test no longer matches.
									if (mFrameCount < 4) {
										++mFrameCount;
										if (mFrameCount == 3) {
											uiHandler.obtainMessage(MessageType.FIRST_FRAME.ordinal(), "").sendToTarget();
										}
									}
								}
							}
							catch (Exception caught) {
								caught.printStackTrace();
							}
							// The buffer goes back to the pool even when decoding or recording
							// throws.
							frameHolder.release(mFrame);
						}
					} catch (InterruptedException caught_interrupted3) {
						caught_interrupted3.printStackTrace();
						Logger.verbose(VideoPlayer.TAG, "doDequeueThread", "Interrupted");
					}
				}else {
					break;
				}
			}
			
			// Buffers still waiting are drained, and STOPPED is sent so that StreamHandler sets
			// stopAcked and calls onStopped.
			frameHolder.drain();
			Logger.verbose(VideoPlayer.TAG, "doDequeueThread", "Leave doDequeueThread");
			if (uiHandler != null) {
				uiHandler.obtainMessage(MessageType.STOPPED.ordinal(), null).sendToTarget();
			}

		}
	}

	/**
	 * Producer side for the non-NVR parsers: reads the input stream, lets streamParser find
	 * frames, fills pool buffers, offers them as ready and releases the semaphore. A width or
	 * height of 0 is replaced by 320 or 480 before the decoder is initialised.
	 */
	public final class QueueRunnable implements Runnable {

		public boolean stopRequested;
		int width;
		int height;

		public QueueRunnable(int w, int h) {
			super();
			stopRequested = false;
			width = 0;
			height = 0;
			width = w;
			height = h;
		}

		@Override
		public final void run() {
			int lostframecount = 0;
			int noFrameCount = 0;
			int frameCount;
			frameCount = 0;
			int mStreamBytes = 0;
			long save_ms = System.currentTimeMillis();
			DecimalFormat df = new DecimalFormat("0.0");
			try {
				if (textureView != null && decoder != null) {
					try {
						Thread.sleep(100L);
					}
					catch (InterruptedException caught_interrupted2) {
						caught_interrupted2.printStackTrace();
						Logger.error("VideoPlayer", "QueueRunnable", "Thread.sleep exception");
					}

					Logger.debug("VideoPlayer", "QueueRunnable", "resW=" + width);
					Logger.debug("VideoPlayer", "QueueRunnable", "resH=" + height);
					if (width == 0) {
						Logger.debug("VideoPlayer", "QueueRunnable", "resW=0");
						width = 320;
					}

					if (height == 0) {
						Logger.debug("VideoPlayer", "QueueRunnable", "resH=0");
						height = 480;
					}

					int RetResult = 0;
					RetResult = decoder.init(textureView, width, height);
					if (RetResult < 0) {
						String errorMsg;
						frameSemaphore.release();
						stop();
						errorMsg = "Init decoder fail code=" + RetResult;
						Logger.error("VideoPlayer", "doQueueThread", errorMsg);
						uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						return;
					}
				}

				int mFlagReturn = 0;
				FrameBuffer mFrameBuffer;
				while (true) {
					if (stopRequested && queueThread.isInterrupted()) {
						break;
					}
					if (!running) {
						break;
					}
					if (stopRequested) {
						break;
					}
					mFrameBuffer = null;
					try {
						// Bytes the parser left over last time are copied to the start of
						// readBuffer and the rest is filled from the stream. For example, with
						// extraLength 200 up to 824 bytes are read at offset 200, and a full read
						// gives mFlagReturn 1024.
						if (!is93x) {
							if (streamBuffer.extraLength > 0) {
								System.arraycopy(streamBuffer.extraBuffer, 0, readBuffer, 0, streamBuffer.extraLength);
							}
							else {
								streamBuffer.extraLength = 0;
							}

							mFlagReturn = ByteUtils.readFully(inputStream, readBuffer, streamBuffer.extraLength, readBuffer.length - streamBuffer.extraLength);
							if (mFlagReturn != -1) {
								mFlagReturn += streamBuffer.extraLength;
							}
							// A -1 from the read counts as a lost frame: the thread sleeps and
							// retries until lostFrameLimit is reached.
							if (mFlagReturn == -1) {
								++lostframecount;
								if (lostframecount < lostFrameLimit) {
									try {
										Thread.sleep(lostFrameSleepMs);
									}
									catch (InterruptedException caught_interrupted) {
										caught_interrupted.printStackTrace();
										Logger.error("VideoPlayer", "doQueueThread", "Thread.sleep exception: Utils.readDataToVideoBuffer");
									}

									Logger.error("VideoPlayer", "doQueueThread", "call sleep");
									continue;
								}
								Logger.error("VideoPlayer", "doQueueThread", "Out of lost limit");
								String errorMsg = "Out of lost limit";
								uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
								break;
							}

							lostframecount = 0;

							FrameConfig frameConfig = new FrameConfig();
							frameConfig.width = width;
							frameConfig.height = height;
							// parse sets the streamBuffer fields read below: length, headerEnd,
							// seconds and useconds.
							streamParser.parse(streamBuffer, readBuffer, frameConfig);
						}

						// No frame found in this chunk; this uses its own counter, reset once a
						// frame is found.
						if (streamBuffer.length <= 0 && !is93x) {
							++noFrameCount;
							if (noFrameCount >= lostFrameLimit) {
								String errorMsg = "Out of lost limit";
								Logger.error("VideoPlayer", "doQueueThread", errorMsg);
								uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
								break;
							}

							try {
								Thread.sleep(lostFrameSleepMs);
							}
							catch (InterruptedException caught_interrupted22) {
								caught_interrupted22.printStackTrace();
								Logger.error("VideoPlayer", "doQueueThread", "Thread.sleep exception: lostFrameCount");
							}

							Logger.error("VideoPlayer", "doQueueThread", "call sleep");
							continue;
						}

						try {
							noFrameCount = 0;
							mFrameBuffer = frameHolder.acquire();
						}
						catch (Exception caught) {
							caught.printStackTrace();
						}

						// no free buffer: skip the pending frame data
						if (mFrameBuffer == null) {
							// The pending frame bytes are read past so that the next chunk starts
							// after this frame.
							FrameParser.readBlock(readBuffer, mFlagReturn, streamBuffer.headerEnd, streamBuffer.length, inputStream);
							continue;
						}

						// As in the NVR path, length and offset receive the values of
						// streamBuffer.seconds and useconds, not sizes.
						mFrameBuffer.length = streamBuffer.seconds;
						mFrameBuffer.offset = streamBuffer.useconds;
						if (!is93x) {
							mFlagReturn = streamParser.fillBuffer(mFrameBuffer, readBuffer, mFlagReturn, streamBuffer.headerEnd, streamBuffer.length, inputStream);
						}

						try {
							if (is93x) {
								// For 93x the parser reads a whole frame straight from the stream;
								// a negative result returns the buffer to the pool and counts as a
								// lost frame.
								mFlagReturn = streamParser.fillBuffer(mFrameBuffer, null, 0, 0, 0, inputStream);
								if (mFlagReturn < 0) {
									frameHolder.release(mFrameBuffer);
									++lostframecount;
									if (lostframecount >= lostFrameLimit) {
										String errorMsg = "Out of lost limit";
										Logger.error("VideoPlayer", "doQueueThread", errorMsg);
										uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
										break;
									}

									try {
										Thread.sleep(lostFrameSleepMs);
									}
									catch (InterruptedException caught_interrupted32) {
										caught_interrupted32.printStackTrace();
										Logger.error("VideoPlayer", "doQueueThread", "Thread.sleep exception: mStreamParser.readFrame");
									}

									Logger.error("VideoPlayer", "doQueueThread", "call sleep");
									continue;
								}
								lostframecount = 0;
							}

							// 93x streams only count frames larger than 1024 bytes
							if (!is93x || mFrameBuffer.data.position() > 1024) {
								++frameCount;
							}
						}
						catch (Exception caught) {
							Logger.error("VideoPlayer", "doQueueThread", "mStreamParser.readFrame error");
							if (stopRequested) {
								uiHandler.obtainMessage(MessageType.STOPPED.ordinal(), null).sendToTarget();
								break;
							}

							String errorMsg = "mStreamParser.readFrame error";
							uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
							break;
						}

						mStreamBytes += mFrameBuffer.data.position();
						if (reportStats) {
							long current_ms = System.currentTimeMillis();
							if ((current_ms - save_ms) > 1000L) {
								VideoPlayer.FrameStats fs = new VideoPlayer.FrameStats();
								fs.fps = df.format((1000.0 * (((double) frameCount)) / ((double) (current_ms - save_ms))));
								fs.kbps = df.format(((1000.0 * (((double) mStreamBytes)) / ((double) (current_ms - save_ms)))
										/ 1024.0 * 8.0));
								uiHandler.obtainMessage(MessageType.STATS.ordinal(), fs).sendToTarget();
								mStreamBytes = 0;
								frameCount = 0;
								save_ms = current_ms;
							}
						}
					}
					catch (SocketTimeoutException caught_sockettimeout) {
						String errorMsg = caught_sockettimeout.getMessage();
						Logger.error("VideoPlayer", "doQueueThread", errorMsg);
						uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						break;
					}
					catch (SocketException caught_socket) {
						String errorMsg = caught_socket.getMessage();
						Logger.error("VideoPlayer", "doQueueThread", errorMsg);
						uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						break;
					}
					catch (InterruptedIOException caught_interruptedIO) {
						String errorMsg = caught_interruptedIO.getMessage();
						Logger.error("VideoPlayer", "doQueueThread", errorMsg);
						if (stopRequested) {
							uiHandler.obtainMessage(MessageType.STOPPED.ordinal(), null).sendToTarget();
						}
						else {
							uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						}
					}
					catch (IOException caught_io) {
						String errorMsg = caught_io.getMessage();
						Logger.error("VideoPlayer", "doQueueThread", errorMsg);
						uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						caught_io.printStackTrace();
						break;
					}

					// The semaphore is released only after a non-empty frame is offered, so the
					// dequeue thread wakes only when there is a frame to take.
					if (mFrameBuffer != null && mFrameBuffer.data.position() > 0) {
						try {
							frameHolder.offerReady(mFrameBuffer);
							frameSemaphore.release();
						}
						catch (Exception caught_ex) {
							String errorMsg = caught_ex.getMessage();
							Logger.error("VideoPlayer", "doQueueThread", errorMsg);
							uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
						}
					}
				}

				try {
					if (inputStream != null) {
						inputStream.close();
					}
				}
				catch (IOException caught_io) {
					String errorMsg = caught_io.getMessage();
					Logger.error("VideoPlayer", "doQueueThread", errorMsg);
					uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
				}
			}
			catch (Exception caught) {
				String errorMsg = caught.getMessage();
				Logger.error("VideoPlayer", "doQueueThread", errorMsg);
				uiHandler.obtainMessage(MessageType.ERROR.ordinal(), errorMsg).sendToTarget();
				return;
			}
			finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				}
				catch (IOException caught_io) {
					Logger.error("VideoPlayer", "doQueueThread", caught_io.getMessage());
				}
				// close() sets decoder to null, so the dequeue thread stops passing data to it.
				if (decoder != null) {
					Logger.verbose("VideoPlayer", "doQueueThread", "Leave Queue Thread");
					if (running) {
						stop();
					}

					close();
				}

			}

		}
	}

	/**
	 * Does nothing unless a binding was made. It sends an unregister message (what 2) when the
	 * messenger exists, then unbinds and drops the connection, so a later setRecording(true) makes
	 * a new one.
	 */
	final void unbindRecordService() {
		if (serviceBound) {
			if (serviceMessenger != null) {
				try {
					// unregister this player from the record service
					Message msg = Message.obtain(((Handler) null), 2);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				}
				catch (RemoteException caught_remote) {
				}
			}
			
			context.unbindService(serviceConnection);
			serviceBound = false;
			serviceConnection = null;
			Logger.info("VideoPlayer", "doUnbindService", "Unbinding");
		}
	}

	/**
	 * true binds a new RecordServiceConnection. false sends a what-5 message with file name, path
	 * and record size when a connection is bound; the service's later done message then unbinds it
	 * through IncomingHandler. With no binding, false deletes the name.h264, audio.wav and
	 * audio.txt files under recordPath.
	 */
	public final void setRecording(boolean isRecord) {
		recording = isRecord;
		if (recording) {
			this.serviceConnection = new RecordServiceConnection();
			context.bindService(new Intent(context, RecordService.class), serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
			Logger.info(TAG, "doBindService", "Binding");
		}
		else {
			if (serviceConnection != null && serviceBound) {
				Message msg = new Message();
				msg.replyTo = replyMessenger;
				msg.what = 5;
				Bundle bd = new Bundle();
				int stateTmp = streamType - 1 == DecoderType.MEDIA_CODEC - 1 ? RecordService.RecordState.STATE_RECORDING - 1 : RecordService.RecordState.STATE_STOPPED - 1;
				bd.putInt("type", stateTmp);
				bd.putString("filename", recordFileName);
				bd.putString("pathrec", recordPath);
				bd.putInt("record_fw", recordWidth);
				bd.putInt("record_fh", recordHeight);
				msg.setData(bd);
				try {
					serviceConnection.sendMessage(msg);
				}
				catch (RemoteException caught_remote) {
					caught_remote.printStackTrace();
					Logger.error(TAG, "doDequeueThread", caught_remote.getMessage());
				}
			}else {
				try {
					if (recordPath != null) {
						String mPathRec = recordPath + "/" + recordFileName + ".h264";
						File f = new File(mPathRec);
						if (f.exists()) {
							f.delete();
						}
						
						mPathRec = recordPath + "/audio.wav";
						f = new File(mPathRec);
						if (f.exists()) {
							f.delete();
						}
						
						mPathRec = recordPath + "/audio.txt";
						f = new File(mPathRec);
						if (f.exists()) {
							f.delete();
						}
					}
					
				}catch (Exception caught) {
					caught.printStackTrace();
				}
			}
		}
	}

	
}
