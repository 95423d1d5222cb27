/*
 * Plays the video track of a local file onto a TextureView's surface with MediaCodec and
 * MediaExtractor on a dedicated thread, pacing frames by their presentation timestamps.
 * startPlayback creates a DecodeThread, which reads samples, feeds the decoder and renders output
 * buffers. The thread posts status codes through MessageHandler to the main looper, where the
 * handler updates playing and forwards each code to statusListener. Seek, pause and stop are
 * requests written into shared fields that the decode loop polls on each pass. messageHandler must
 * be assigned before playback starts, because the thread posts through it without a null check.
 */
package com.drarano.media.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.nio.ByteBuffer;

public final class MediaCodecPlayer {
    public final int ERROR_NO_VIEW = -100;
    public final int NO_TRACK = -1;
    public final int STATE_IDLE = 0;
    private String sourcePath;
    public TextureView textureView;
    /**
     * Wall-clock anchor for frame pacing, in µs from System.nanoTime. Zero means unset, and
     * throttleFrame then re-anchors on the next rendered frame; seeking and pausing both zero it.
     */
    long wallTimeOriginUs = 0;
    /**
     * Presentation time paired with wallTimeOriginUs; throttleFrame measures each frame's wait as
     * its timestamp minus this value.
     */
    long mediaTimeOriginUs = 0;
    /**
     * When true, throttleFrame logs requested versus actual sleep time for each slice it waits.
     */
    boolean verboseLogging = false;
    public long frameRate = 30;
    /**
     * When nonzero, this value replaces the timestamp difference as the spacing between rendered
     * frames.
     */
    public long frameDurationOverrideUs = 0;
    public boolean playing = false;
    public StatusListener statusListener = null;
    public MessageHandler messageHandler = null;
    public DecodeThread decodeThread = null;
    /**
     * When true, the next paced frame rebases mediaTimeOriginUs to 33333 µs before its own
     * timestamp. throttleFrame clears it, and so does startPlayback.
     */
    boolean resetTiming = false;
    String logTag = "MediaCodecPlayer";
    /**
     * Written by the decode thread and read from other threads. positionUs is the timestamp of the
     * last dequeued output buffer; durationUs comes from the track format, or is 0 when the format
     * has none.
     */
    volatile long positionUs = 0;
    volatile long durationUs = 0;
    /**
     * Pending seek target in µs, where -1 means none; the decode loop consumes it and writes -1
     * back.
     */
    volatile long seekUs = -1;

    public interface StatusListener {
        void onStatusChanged(int i);
    }

    public final synchronized boolean isPlaying() {
        return this.playing;
    }

    /**
     * Has no effect before a decode thread exists. While paused, the loop neither feeds nor drains
     * the decoder and keeps zeroing wallTimeOriginUs, so the first frame after resuming re-anchors
     * the clock instead of sleeping off the paused time.
     */
    public final void setPaused(boolean paused) {
        if (this.decodeThread != null) {
            this.decodeThread.paused = paused;
        }
    }

    /** Position of the last rendered frame, in ms. */
    public final int getCurrentPosition() {
        // Truncates: 1,999,999 µs gives 1999 ms.
        return (int) (this.positionUs / 1000);
    }

    public final int getDuration() {
        return (int) (this.durationUs / 1000);
    }

    /** The decode thread jumps to the sync frame at or before msec on its next pass. */
    public final void seekTo(int msec) {
        // The L suffix widens before multiplying. 3,000,000 ms times the int 1000 would overflow
        // int, while as a long it gives 3,000,000,000 µs.
        this.seekUs = msec * 1000L;
    }

    /**
     * Returns ERROR_NO_VIEW (-100) only when no thread exists and textureView is null, otherwise
     * 0. If a thread already exists, the call stops it, waits 500 ms and clears decodeThread
     * without starting a new one, so a further call is what plays path.
     */
    public final int startPlayback(String path) {
        this.resetTiming = false;
        this.sourcePath = path;
        if (this.decodeThread != null) {
            // The flag is set as well as the interrupt, because the interrupt can be consumed by
            // Thread.interrupted() in the loop condition or swallowed by throttleFrame's sleep
            // catch, while the flag stays set.
            this.decodeThread.stopRequested = true;
            this.decodeThread.interrupt();
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.decodeThread = null;
        } else if (this.textureView == null) {
            return ERROR_NO_VIEW;
        } else {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            // The thread owns this Surface and releases it on each way out of run().
            this.decodeThread = new DecodeThread(new Surface(this.textureView.getSurfaceTexture()), this.sourcePath);
            this.decodeThread.start();
        }
        return 0;
    }

    /**
     * Only signals the thread; releasing resources and posting 103 happen on the decode thread as
     * it exits, while playing is cleared here at once.
     */
    public final void stopPlayback() {
        if (this.decodeThread != null) {
            this.decodeThread.stopRequested = true;
            this.decodeThread.interrupt();
            this.playing = false;
        }
    }

    public final class MessageHandler extends Handler {
        /** On the main looper: play() may be called from a worker thread (the clip page's). */
        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override // android.os.Handler
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 102 sets playing, 103, 104 and 105 clear it, and any code, listed or not, is then
            // passed on to statusListener if one is set.
            switch (msg.what) {
                case 102:
                    MediaCodecPlayer.this.playing = true;
                    break;
                case 103:
                    MediaCodecPlayer.this.playing = false;
                    break;
                case 104:
                    MediaCodecPlayer.this.playing = false;
                    break;
                case 105:
                    MediaCodecPlayer.this.playing = false;
                    break;
                default:
                    break;
            }
            if (MediaCodecPlayer.this.statusListener != null) {
                MediaCodecPlayer.this.statusListener.onStatusChanged(msg.what);
            }
        }
    }

    /**
     * Holds the extractor, decoder and output surface for one playback, all of which are used and
     * released on this thread.
     */
    public final class DecodeThread extends Thread {
        private MediaCodec decoder;
        private MediaExtractor extractor;
        private Surface outputSurface;
        public volatile boolean paused;
        private String sourcePath;
        /**
         * Timeout in µs for each dequeue call, so one pass blocks for at most about 10 ms per
         * dequeue and stop, seek and pause requests are seen promptly.
         */
        int dequeueTimeoutUs = 10000;
        volatile boolean stopRequested = false;

        public DecodeThread(Surface surface, String path) {
            this.outputSurface = surface;
            this.sourcePath = path;
            this.paused = false;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        @TargetApi(16)
        public final void run() {
            try {
                this.extractor = new MediaExtractor();
                // A null path releases the surface and ends without posting any status message.
                if (this.sourcePath == null) {
                    this.outputSurface.release();
                    return;
                }
                // 102 is posted before the source is opened, so listeners see it even when no
                // video track is found afterwards.
                MediaCodecPlayer.this.messageHandler.obtainMessage(102).sendToTarget();
                if (new File(this.sourcePath).exists()) {
                    this.extractor.setDataSource(this.sourcePath);
                }
                // Selects the first track whose MIME type starts with video/; no other track is
                // selected.
                for (int i = 0; i < this.extractor.getTrackCount(); i++) {
                    MediaFormat format = this.extractor.getTrackFormat(i);
                    String mime = format.getString("mime");
                    if (mime.startsWith("video/")) {
                        this.extractor.selectTrack(i);
                        MediaCodecPlayer.this.durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                        this.decoder = MediaCodec.createDecoderByType(mime);
                        // Configured with the output surface, so decoded frames go to the view
                        // rather than being copied out.
                        this.decoder.configure(format, this.outputSurface, null, 0);
                        break;
                    }
                }
                if (this.decoder == null) {
                    Log.e(MediaCodecPlayer.this.logTag, "Can't find video info!");
                    MediaCodecPlayer.this.messageHandler.obtainMessage(105).sendToTarget();
                    this.extractor.release();
                    this.outputSurface.release();
                    return;
                }
                this.decoder.start();
                // Uses the buffer-array API: input buffers are indexed by the index that
                // dequeueInputBuffer returns.
                ByteBuffer[] decoderInputBuffers = this.decoder.getInputBuffers();
                this.decoder.getOutputBuffers();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean isEOS = false;
                System.currentTimeMillis();
                // Each pass applies any pending seek, feeds at most one sample and drains at most
                // one output buffer.
                while (!Thread.interrupted() && !this.stopRequested) {
                    if (MediaCodecPlayer.this.seekUs >= 0) {
                        // SEEK_TO_PREVIOUS_SYNC lands on the sync frame at or before the target.
                        // The flush drops data queued from the old position, and clearing isEOS
                        // lets feeding resume after the end had been reached.
                        this.extractor.seekTo(MediaCodecPlayer.this.seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        MediaCodecPlayer.this.seekUs = -1;
                        this.decoder.flush();
                        isEOS = false;
                        MediaCodecPlayer.this.wallTimeOriginUs = 0;
                    }
                    if (!this.paused) {
                        if (!isEOS) {
                            int index = this.decoder.dequeueInputBuffer(this.dequeueTimeoutUs);
                            if (index >= 0) {
                                ByteBuffer inputBuffer = decoderInputBuffers[index];
                                // A negative size means the extractor has no more samples. An
                                // empty end-of-stream buffer is then queued once, and isEOS stops
                                // further feeding.
                                int sampleSize = this.extractor.readSampleData(inputBuffer, 0);
                                if (sampleSize < 0) {
                                    Log.d(MediaCodecPlayer.this.logTag, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                                    this.decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    isEOS = true;
                                } else {
                                    long presentationTimeUs = this.extractor.getSampleTime();
                                    this.decoder.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, 0);
                                    this.extractor.advance();
                                }
                            }
                        }
                        int outputBufferIndex = this.decoder.dequeueOutputBuffer(info, this.dequeueTimeoutUs);
                        switch (outputBufferIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                Log.d(MediaCodecPlayer.this.logTag, "INFO_OUTPUT_BUFFERS_CHANGED");
                                this.decoder.getOutputBuffers();
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                MediaFormat newFormat = this.decoder.getOutputFormat();
                                Log.d(MediaCodecPlayer.this.logTag, "New format " + newFormat);
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                Log.d(MediaCodecPlayer.this.logTag, "dequeueOutputBuffer timed out!");
                                break;
                            default:
                                // Zero-size buffers skip pacing, but they still update positionUs
                                // and are released with render set to true.
                                boolean doRender = info.size != 0;
                                MediaCodecPlayer.this.positionUs = info.presentationTimeUs;
                                if (doRender) {
                                    throttleFrame(info.presentationTimeUs);
                                }
                                // Releasing with true sends the frame to the surface. This happens
                                // right after throttleFrame returns, so that sleep decides when
                                // the frame appears.
                                this.decoder.releaseOutputBuffer(outputBufferIndex, true);
                                break;
                        }
                        // info keeps the flags of the last dequeued buffer. Once the end-of-stream
                        // buffer is drained, the loop posts 104, leaves, and the cleanup below
                        // posts 103.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.d(MediaCodecPlayer.this.logTag, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                            MediaCodecPlayer.this.messageHandler.obtainMessage(104).sendToTarget();
                            break;
                        }
                    } else {
                        MediaCodecPlayer.this.wallTimeOriginUs = 0;
                    }
                }
                this.decoder.stop();
                this.decoder.release();
                this.extractor.release();
                this.outputSurface.release();
                MediaCodecPlayer.this.messageHandler.obtainMessage(103).sendToTarget();
            } catch (Throwable t) {
                // Any Throwable releases the codec and extractor, posts 103, and is then rethrown
                // unchecked, ending the thread.
                releaseAfterError();
                throw sneakyThrow(t);
            }
        }

        // Sleeps until the frame's presentation time, measured from the first rendered frame.
        private void throttleFrame(long presentationTimeUs) {
            // The first frame after an anchor reset only sets both origins and renders at once.
            // Example: anchored at wall time W with media time 0, a frame at 33,366 µs gives a gap
            // of 33,366 and sleeps until W+33,366. Both origins then advance by 33,366, so a frame
            // at 66,733 waits a further 33,367.
            if (MediaCodecPlayer.this.wallTimeOriginUs == 0) {
                MediaCodecPlayer.this.wallTimeOriginUs = System.nanoTime() / 1000;
                MediaCodecPlayer.this.mediaTimeOriginUs = presentationTimeUs;
                return;
            }
            if (MediaCodecPlayer.this.resetTiming) {
                MediaCodecPlayer.this.mediaTimeOriginUs = presentationTimeUs - 33333;
                MediaCodecPlayer.this.resetTiming = false;
            }
            // A negative gap, from timestamps going backwards, renders at once. A gap over
            // 10,000,000 µs is cut to 5,000,000 µs, so an 11 s gap waits 5 s.
            long frameDurationUs = MediaCodecPlayer.this.frameDurationOverrideUs != 0 ? MediaCodecPlayer.this.frameDurationOverrideUs : presentationTimeUs - MediaCodecPlayer.this.mediaTimeOriginUs;
            if (frameDurationUs < 0) {
                frameDurationUs = 0;
            } else if (frameDurationUs != 0 && frameDurationUs > 10000000) {
                new StringBuilder("Inter-frame pause was ").append(frameDurationUs / 1000000).append("sec, capping at 5 sec");
                frameDurationUs = 5000000;
            }
            long desiredNowUs = MediaCodecPlayer.this.wallTimeOriginUs + frameDurationUs;
            long nowUs = System.nanoTime() / 1000;
            // Sleeps in slices of at most 500,000 µs and rereads the clock after each one,
            // stopping within 100 µs of the target; an interrupt only ends the current slice.
            while (nowUs < desiredNowUs - 100) {
                long sleepTimeUs = desiredNowUs - nowUs;
                try {
                    if (sleepTimeUs > 500000) {
                        sleepTimeUs = 500000;
                    }
                    if (MediaCodecPlayer.this.verboseLogging) {
                        long startTime = System.nanoTime();
                        // Thread.sleep takes milliseconds plus nanoseconds, so 1,234 µs becomes 1
                        // ms and 234,000 ns.
                        Thread.sleep(sleepTimeUs / 1000, ((int) (sleepTimeUs % 1000)) * 1000);
                        long actualTimeUs = System.nanoTime() - startTime;
                        Log.d(MediaCodecPlayer.this.logTag, "sleep=" + sleepTimeUs + " actual=" + (actualTimeUs / 1000) + " diff=" + Math.abs((actualTimeUs / 1000) - sleepTimeUs) + " (usec)");
                    } else {
                        Thread.sleep(sleepTimeUs / 1000, ((int) (sleepTimeUs % 1000)) * 1000);
                    }
                } catch (InterruptedException e) {
                }
                nowUs = System.nanoTime() / 1000;
            }
            // Both anchors move to this frame's ideal time rather than the actual wake-up time, so
            // a late wake-up shortens the next wait instead of delaying every later frame.
            MediaCodecPlayer.this.wallTimeOriginUs += frameDurationUs;
            MediaCodecPlayer.this.mediaTimeOriginUs += frameDurationUs;
        }

        // Stops and releases whatever was created, then posts 103.
        private void releaseAfterError() {
            // stop() throws on a codec that is not in a running state, so its exception is ignored
            // and release still runs.
            try {
                if (this.decoder != null) {
                    this.decoder.stop();
                }
            } catch (RuntimeException e) {
            }
            if (this.decoder != null) {
                this.decoder.release();
            }
            if (this.extractor != null) {
                this.extractor.release();
            }
            this.outputSurface.release();
            MediaCodecPlayer.this.messageHandler.obtainMessage(103).sendToTarget();
        }

        // Rethrows checked exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
