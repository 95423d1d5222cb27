/*
 * Drives a push-to-talk session as a state machine over AudioState. Start (message 1) and stop
 * (message 2) requests run one at a time on the TalkService handler thread. A ServiceThread
 * connects, sends control commands and uploads audio, while a per-burst record thread reads the
 * microphone into frames. The two threads meet only through framePool. The volatile state field is
 * the shared signal, cycling IDLE, CONNECTING, RUNNING, TALKING, STOP and back to IDLE, and
 * listener callbacks are posted to callbackHandler.
 */
package com.drarano.audio.talk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.drarano.audio.buffer.AudioFeed;
import com.drarano.audio.buffer.AudioFeed.AudioState;
import com.drarano.audio.buffer.Frame;
import com.drarano.audio.buffer.FramePool;
import com.drarano.audio.buffer.Upstream;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.CameraType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public final class PushToTalk extends BaseController{
	public AudioFeed.FeedListener listener;
    public Handler callbackHandler;
	/**
	 * Read without locks by the handler, service, record and timer threads, hence volatile; every
	 * write except the one in setConfig goes through setState.
	 */
	public volatile AudioState state = AudioState.P2T_IDLE;
	public boolean running = false;
	public Thread serviceThread;
	public static PushToTalk instance;
	private AudioRecord audioRecord;
	private int sampleRate = 8000;
	private int bufferSize;
	FramePool framePool;

	private HandlerThread handlerThread;
	private Selector selector;
	public Handler handler;

	Timer heartBeatTimer;
	Thread recordThread;
	Upstream uploader;
	SocketChannel channel;
	/**
	 * Set by ServiceThread once command 1 has been sent; start requests begin recording only after
	 * it is true.
	 */
	boolean canTalk;

	public PushToTalk()
	{
		framePool = new FramePool((byte)0);

		handlerThread = new HandlerThread("TalkService");
		handlerThread.start();
		// Messages are handled in order on the TalkService thread, so a start request that is
		// still waiting blocks any later stop request until it returns.
		handler = new MessageHandler(handlerThread.getLooper());
	}

	public final synchronized void setState(final AudioFeed.AudioState newState)
	{
        Logger.debug("Push2Talk", "notifyStateChanaged", "state : " + newState);

		state = newState;
		if( ( listener != null ) && (callbackHandler != null) )
        {
	        // The posted runnable reads state when it runs, not newState, so the listener may see
	        // a later state if another change lands first.
	        callbackHandler.post(new Runnable() {
		        @Override
		        public void run() {
			        listener.onAudioStateChanged( state );
		        }
	        });
        }
	}

    final synchronized void reportEvent(final int event)
	{
		if( ( listener != null ) && (callbackHandler != null) )
		{
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onTalkResult( event );
				}
			});
		}
	}
	
    /**
     * 配置对讲模式
     * @param value 对讲配置
     */
    @Override
    public final void setConfig(MediaInfo value) 
    {
        if (value != config)
        {
	        state = AudioState.P2T_IDLE;
            super.setConfig(value);
        }
    }


	private final class MessageHandler extends Handler{
		public MessageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Overrides dispatchMessage itself, so handleMessage and message callbacks are bypassed.
		 * Message 1 starts or resumes talking and message 2 stops it. There is no case for
		 * TALKING, so a repeated start while talking is ignored.
		 */
		@Override
		public final void dispatchMessage(Message msg) {
			switch (msg.what){
				case 1:{
					switch(state)
					{
						case P2T_CONNECTING:
						case P2T_IDLE:
						{
							// push to talk
							if(state == AudioState.P2T_IDLE)
							{
								Logger.debug("Push2Talk", "startService", "Trace: startService is called");
								serviceThread = new ServiceThread(PushToTalk.this, "tackling service thread");
								serviceThread.start();
							}

							// From IDLE or CONNECTING, this polls every 10 ms on the handler
							// thread until the service thread reports RUNNING, then starts
							// recording only if canTalk is set.
							while (!Thread.currentThread().isInterrupted())
							{
								if (state != AudioState.P2T_RUNNING)
								{
									sleepBriefly();
									continue;
								}

								sleepBriefly();

								if(canTalk)
								{
									setState(AudioState.P2T_TALKING);
									Logger.debug("Push2Talk", "start", "Trace: startRecord is called P2T_CONNECTING" );
									startRecord();
								}
								break;
							}
						}
						break;

						case P2T_STOP:
						{
							// Starts recording again unless the state has left STOP or a stop message is queued.
							while (!Thread.currentThread().isInterrupted())
							{
								if( state != AudioState.P2T_STOP )
									break;

								if( handler.hasMessages(2) )
									break;

								sleepBriefly();
								
								setState(AudioState.P2T_TALKING);
								Logger.debug("Push2Talk", "start", "Trace: startRecord is called P2T_STOP" );
								startRecord();

								break;
							}
						}
						break;

						case P2T_RUNNING:
						{
							// Switches to TALKING and starts a recorder.
							if (canTalk)
							{
								setState(AudioState.P2T_TALKING);
								Logger.debug("Push2Talk", "start", "Trace: startRecord is called P2T_RUNNING" );
								startRecord();
							}
						}
						break;
					}
				}
				break;

				case 2:
				{
					// Stop acts only on a talking session. ServiceThread reacts to STOP by
					// interrupting the recorder, sending commands 5 and 3, and returning to IDLE.
					if( state != AudioState.P2T_TALKING )
						break;

					setState(AudioState.P2T_STOP);

					Logger.debug("Push2Talk", "scheduleHeartBeat", "Trace: scheduleHeartBeat is called");

					cancelHeartBeat();
					// A cancelled Timer cannot schedule again, so cancelHeartBeat nulls it and a
					// fresh one is made here.
					if( heartBeatTimer == null )
						heartBeatTimer = new Timer();
					// First heartbeat after 5 s, then every 25 s; each stop replaces the previous
					// task.
					heartBeatTimer.schedule(new HeartBeatTask(), 5000, 1000 * 25);
				}
				break;
			}
		}
	}

	final void sendCommand(int order) throws Exception {
		Logger.info("Push2Talk", "sendCmd", "Trace: send control command " + order );

		// Builds a 32-byte little-endian packet of eight ints: a fixed constant, the value 32
		// matching the packet size, the value 4, three zeros, and the order code twice at offsets
		// 24 and 28.
		ByteBuffer buf = ByteBuffer.wrap(new byte[32]);
		Arrays.fill(buf.array(), (byte) 0);

		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.limit(32);
		// Absolute puts leave the position at 0 with limit 32, so send writes all 32 bytes.
		buf.putInt(0, 0xf7010000);
		buf.putInt(4, 32);
		buf.putInt(8, 4);
		buf.putInt(12, 0);
		buf.putInt(16, 0);
		buf.putInt(20, 0);
		buf.putInt(24, order);
		buf.putInt(28, order);

		uploader.send(buf);
	}
	
	/**
	 * Command 6 is sent before anything closes; a failed send does not skip the closes.
	 */
	public final void release()
	{
        Logger.debug("Push2Talk", "release", "Trace: release is called");

		try {
            sendCommand(6);
		} catch (Exception e) {
            Logger.error("Push2Talk", "release", "release is called cause " + e.toString());
			e.printStackTrace();
		}

		try {
			cancelHeartBeat();

			if( channel != null )
			{
				channel.close();
				channel = null;
			}

            if( selector != null )
			{
				selector.close();
				selector = null;
			}

			if( uploader != null )
			{
				uploader.close();
				uploader = null;
			}
		} catch (Exception e) {
            Logger.error("Push2Talk", "release", "release is called cause " + e.toString());			
			e.printStackTrace();
		}
	}

	/**
	 * 休眠
	 */
	static void sleepBriefly()
	{
		try 
    	{
    		// An interrupt during the 10 ms sleep is only logged; because Thread.sleep clears the
    		// flag when it throws, later isInterrupted checks return false.
    		Thread.sleep(10);
    	} 
    	catch (InterruptedException e) 
    	{
    		e.printStackTrace();
            Logger.error("Push2Talk", "sleep", e.getMessage());
    	}
	}

	public final void cancelHeartBeat() {
		if (heartBeatTimer != null) {
            Logger.debug("Push2Talk", "cancelHeartBeat", "Trace: cancelHeartBeat is called");			
			heartBeatTimer.cancel();
			heartBeatTimer.purge();
			heartBeatTimer = null;
		}
	}

	public final void stopTalk() {
        Logger.debug("Push2Talk", "stopTalk", "Trace: stopTalk is called");		
		// Drops any queued start and stop before queueing a single stop, so a start still waiting
		// in the queue cannot run after this call.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.sendEmptyMessage(2);
	}

	private final class HeartBeatTask extends TimerTask {
		@Override
		public final void run() {
			// Heartbeats go out only while the state is RUNNING; in every other state a tick does
			// nothing.
			if (state == AudioState.P2T_RUNNING) {
				try {
                    Logger.debug("Push2Talk", "HeartBeatTask", "Trace: send heart beat command");
					sendCommand(1);
				} catch (Exception e) {
                    Logger.error("Push2Talk", "HeartBeatTask", "send heart beat cause " + e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	final void startRecord() {
		//录音
		recordThread = new Thread("Record Thread") {
			public void run() {
				try {
					Logger.debug("Push2Talk", "startRecord", "Trace: startRecord is called");

					//recordInternal
					{
						int minBufferSize;
						final int bufferSizeUsed;
						Logger.debug("Push2Talk", "recordInternal", "Trace: Set state from IDLE 2 RUNNING");
						// sampleRate is a field, so it is set again for every session.
						if( config.cameraType == CameraType.ALPHA )
							sampleRate = 16000;
						else
							sampleRate = 8000;

						minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT);
						Logger.info("Push2Talk", "initRecorder", "Trace: Push2Talk init = " + minBufferSize);

						// The buffer is at least 1024 bytes: a minimum of 640 becomes 1024, while
						// a minimum of 2048 stays 2048.
						bufferSizeUsed = (minBufferSize > 1024) ? minBufferSize : 1024;

						bufferSize = bufferSizeUsed;

						audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
								sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, bufferSize);

						// If the recorder failed to initialise, nothing is recorded and the thread
						// goes straight to frame cleanup.
						if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
							byte[] readData = new byte[1024];

							Logger.debug("Push2Talk", "recordInternal", "Trace: start recording !!!!!");
							audioRecord.startRecording();

							while (state == AudioState.P2T_TALKING ) {
								if( Thread.currentThread().isInterrupted() )
									break;

								// Each read asks for 1024 bytes, which is 512 samples: about 64 ms
								// at 8000 Hz or 32 ms at 16000 Hz.
								int readLength = audioRecord.read(readData, 0, 1024);

								Logger.info("Push2Talk", "recordInternal", "Trace: readLength: " + readLength);

								if( readLength > 0 )
								{
									Frame dataFrame;

									dataFrame = framePool.obtainFrame();

									Logger.info("Push2Talk", "recordInternal", "Trace: record and get the frame from holder " + dataFrame);

									// After 5 s without a free frame, the chunk just read is
									// dropped.
									if( dataFrame == null )
										continue;

									dataFrame.reset();
									// A full 1024-byte read into a 1024-byte pool frame takes
									// Frame.write's growth branch, so the frame comes back holding
									// a new buffer of exactly that size.
									dataFrame.write(readData, 0, readLength);

									framePool.submitFilled(dataFrame);
								}
							}

							System.out.println( "[record] release resource");
							Logger.debug("Push2Talk", "recordInternal", "Trace: release resources");
							audioRecord.stop();
							audioRecord.release();
							audioRecord = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
                    Logger.debug("Push2Talk", "startRecord", "record cause exception!!!!!!!!");					
					// Recorder failures reach the listener as RECORD_ERROR; the finally block then
					// releases the recorder if it is still held.
					reportEvent(AudioFeed.EventCode.RECORD_ERROR);
				} finally {
					if (audioRecord != null) {
						audioRecord.release();
						audioRecord = null;
					}
				}

				//clean frame; after the finally, so it cannot release a recorder a resumed talk made meanwhile
				cleanMediaFrames();
			}
		};
		recordThread.start();
	}

	/**
	 * Returns leftover filled frames to the free queue; ends after takeFilled waits 5 s empty, or
	 * once talking resumes, so a new record thread's frames are left for upload.
	 */
	private void cleanMediaFrames()
	{
		while( state != AudioState.P2T_TALKING )
		{
			Frame frm = framePool.takeFilled();

			if( frm == null )
			{
				break;
			}

            Logger.debug("Push2Talk", "cleanMediaHolder", "Trace: clean the filled media frame, mState = " + state.ordinal());
			frm.reset();
			framePool.returnFrame(frm);
		}
	}
		
}
