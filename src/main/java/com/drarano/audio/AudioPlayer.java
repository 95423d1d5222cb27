package com.drarano.audio;

import com.drarano.audio.buffer.AudioParseThread;
import com.drarano.audio.buffer.AudioPlayThread;
import com.drarano.audio.metadata.MediaInfo;

import java.io.InputStream;

/**
 * Holds the audio input stream together with its parse and play threads.
 */
public final class AudioPlayer {
    private final String tag = "AudioPlayer";

    /** Stream settings shared with the parse and play threads. */
    public MediaInfo config;

    public AudioParseThread parseThread;
    public AudioPlayThread playThread;
    public boolean enabled = false;
    public boolean paused = false;
    public EventListener2 listener = null;

    public boolean released = false;
    public InputStream inputStream;

    public AudioPlayer(MediaInfo config) {
        this.config = config;
    }

    /** Stop both audio threads. */
    public final void stop() {
        // Each thread's running flag is cleared before the interrupt. A thread woken from a sleep
        // or blocking read then leaves its loop instead of retrying. The fields are nulled, so a
        // second stop() does nothing.
        if (parseThread != null) {
            parseThread.running = false;
            parseThread.interrupt();
            parseThread = null;
        }

        if (playThread != null) {
            playThread.running = false;
            playThread.interrupt();
            playThread = null;
        }
    }

    /**
     * Set whether the player is "enabled" or not.
     *
     * If not enabled, decoded frames are handed back to the pool without being written to the
     * AudioTrack.
     *
     * @param enable Indicate whether the player should be "enabled" or not
     */
    public final void setEnabled(boolean enable) {
        // The flag is kept here as well as pushed to the play thread, because playThread may still
        // be null when this is called.
        enabled = enable;

        if (playThread != null) {
            playThread.writeEnabled = enable;
        }
    }

    public interface EventListener2 {
        /**
         * Called when an event occurs inside AudioPlayer.
         *
         * @param what a code that indicates the type of this event.
         * @param data any object for passing data, depending on the type of event.
         */
        void onEvent(int what, Object data);
    }

    /**
     * Defaults are 44100 Hz, mono, 16 bits. The parse thread always reports 16 bits, whatever the
     * stream header says.
     */
    public static final class PcmFormat {
        public int sampleRate = 44100;
        public int channels = 1;
        public int bitsPerSample = 16;
    }
}
