/*
 * Takes filled frames from the shared FramePool and writes their PCM bytes to an AudioTrack. The
 * track is opened from the format that the parse thread stored in MediaInfo. On the normal path
 * each frame is handed back to the pool: after it is written, or unwritten while paused, while
 * writeEnabled is false or when it lags too far behind. Events 201501, 201502 and 201503 go to the
 * listener. When the loop ends, the track is stopped and released.
 */
package com.drarano.audio.buffer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarano.audio.AudioPlayer;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.DeviceSpec;

/**
 * Drains decoded audio frames and submits them to the AudioTrack queue.
 */
public final class AudioPlayThread extends Thread {
    private final String tag = "AudioPlayThread";
    private MediaInfo mediaInfo;
    private FramePool framePool;
    private AudioTrack track;
    private int minBufferSize;
    private byte[] buffer;
    private AudioPlayer.EventListener2 listener;
    public volatile boolean running = true;
    private boolean needsInit = true;

    public boolean paused = false;
    /**
     * Starts false, so nothing is played until setEnabled(true) or a caller sets it.
     */
    public boolean writeEnabled = false;
    public boolean notifyFrames = false;
    /**
     * Static, so every instance shares one value; each constructor resets it to -1.
     */
    public static int lastSeq = 0;

    public AudioPlayThread(MediaInfo mediaInfo, FramePool framePool, AudioPlayer.EventListener2 listener) {
        this.mediaInfo = mediaInfo;
        this.framePool = framePool;
        lastSeq = -1;
        this.listener = listener;
    }

    /**
     * Forward an AudioTrack lifecycle event
     * (201501: started, 201502: error, 201503: PCM played).
     */
    private void notifyListener(int what, Object data) {
        if (listener == null)
            return;

        listener.onEvent(what, data);
    }

    /**
     * Take filled frames from the pool and write them to AudioTrack until stopped.
     */
    @Override
    public final void run() {
        boolean firstSuccess = true;

        while (running) {
            Frame f = framePool.takeFilled();
            // A null frame is skipped and the loop asks the pool again.
            if (f == null) {
                Logger.info(tag, "playPCM", "Trace: PCM  audio get frame == null");
                continue;
            }

            // The AudioTrack is created from the first frame, after the parse thread has put
            // sampleRate and channels into mediaInfo. Any channel count other than 1 is opened as
            // stereo.
            if (needsInit) {
                try {
                    boolean mono = mediaInfo.channels == 1;

                    if (mono) {
                        minBufferSize =
                                AudioTrack.getMinBufferSize(mediaInfo.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT);
                        track =
                                new AudioTrack(AudioManager.STREAM_MUSIC, mediaInfo.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
                    } else {
                        minBufferSize =
                                AudioTrack.getMinBufferSize(mediaInfo.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT);
                        track =
                                new AudioTrack(AudioManager.STREAM_MUSIC, mediaInfo.sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
                    }

                    buffer = new byte[f.data.position() * 2];
                    track.play();
                } catch (Exception e) {
                    Logger.error(tag, "init", "AudioPlayThread init Exception");
                    e.getMessage();
                }

                // Cleared even when creating the track threw, so each thread tries to open its
                // track only once.
                needsInit = false;
            }

            int currentSeconds = 0;
            int currentMicros = 0;
            boolean shouldDrop = false;

            // Drop frames lagging more than two seconds behind the playback position.
            if (mediaInfo.cameraStatus != DeviceSpec.CameraStatus.UNSYNCED) {
                currentSeconds = f.byteCount;
                currentMicros = f.startOffset;

                // A frame whose seconds or microseconds is -1 carries no position and is never
                // dropped.
                if (currentSeconds == -1 || currentMicros == -1) {
                    shouldDrop = false;
                } else {
                    // The stored position is overwritten with this frame's values before it is
                    // read back for the comparison below.
                    PlaybackPosition.setSeconds(currentSeconds);
                    PlaybackPosition.setMicros(currentMicros);

                    // The lag is (stored seconds - frame seconds) * 1000000 + (stored micros -
                    // frame micros); for example, stored 10 s 500000 µs against a frame at 8 s 0
                    // µs gives 2500000, over the 2000000 limit.
                    if ((f.byteCount - PlaybackPosition.getCurrentSeconds() <= 0)
                            && ((PlaybackPosition.getCurrentSeconds() - currentSeconds) * 1000000 + (PlaybackPosition.getCurrentMicros() - currentMicros) > 2 * 1000000)) {
                        framePool.returnFrame(f);
                        shouldDrop = true;
                    } else {
                        shouldDrop = false;
                    }
                }
            }

            if (!shouldDrop) {
                // Paused or disabled output still returns each frame to the pool, so the queue
                // keeps draining.
                if (paused || !writeEnabled) {
                    framePool.returnFrame(f);
                } else {
                    try {
                        // Frames are filled without being flipped, so the bytes to play run from
                        // index 0 up to position.
                        track.write(f.data.array(), 0, f.data.position());

                        if (firstSuccess) {
                            notifyListener(201501, "AudioPlayThread: Start play success");
                            firstSuccess = false;
                        }

                        // The listener gets the frame's own buffer, which goes to returnFrame
                        // right after, so a listener must copy anything it keeps.
                        if (notifyFrames) {
                            notifyListener(201503, f.data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(tag, "playPCM", e.getMessage());
                        notifyListener(201502,
                                "AudioPlayThread: AudioTrack write exception");
                        break;
                    }

                    framePool.returnFrame(f);
                }
            }
        }

        // AudioTrack.stop throws IllegalStateException on a track that is not initialized, so it
        // is guarded and release still runs.
        try {
            if (track != null) {
                track.stop();
            }
        } catch (Exception e) {
            Logger.error(tag, "playPCM", "AudioTrack stop exception");
            e.printStackTrace();
        }

        if (track != null) {
            track.release();
        }
        track = null;
    }
}
