package com.drarano.audio.buffer;

/**
 * Push-to-talk session states, events and the listener that receives them.
 */
public final class AudioFeed {
	public enum AudioState { P2T_IDLE, P2T_CONNECTING, P2T_RUNNING, P2T_TALKING, P2T_LISTENING, P2T_STOP }

	public static final class EventCode {
		public static final int TALK_ERROR = 1;
		public static final int SERVICE_BUSY = 2;
		public static final int RECORD_ERROR = 3;
	}

	public interface FeedListener {
		void onAudioStateChanged(AudioState state);
		void onTalkResult(int result);
	}
}
