/*
 * Reads an audio stream into frames from a FramePool and picks one of three read loops by camera
 * type and the ulaw flag in MediaInfo. Each loop reads fixed-size blocks and learns the stream
 * format once. It writes that format into the shared MediaInfo, which AudioPlayThread later uses
 * to open its track, and announces it with event 201504. A decoder then fills frames, which are
 * submitted back to the pool for the play thread. A long run of failed reads or a socket or I/O
 * error ends a loop with 201502, while other exceptions are reported and reading goes on; after
 * its read loop, each loop closes the input and releases its decoder.
 */
package com.drarano.audio.buffer;

import com.drarano.audio.AudioPlayer;
import com.drarano.audio.decoder.AudioDecoder;
import com.drarano.audio.decoder.DecoderFactory;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.CameraType;
import com.drarano.solsalix.net.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class AudioParseThread extends Thread {
    private final String tag = "AudioParseThread";
    private InputStream input;
    private MediaInfo mediaInfo;
    private FramePool framePool;
    private DecodeResult decodeResult;
    private byte[] readBuffer = new byte[512];
    /**
     * Integer division gives 512 / 3 = 170, so the ulaw loop reads blocks of 170 * 2 = 340 bytes
     * instead of 512.
     */
    private byte[] ulawBuffer = new byte[512 / 3 * 2];
    private AudioPlayer.EventListener2 listener;
    /**
     * Volatile so a stop request from another thread reaches the loop conditions; stop also
     * interrupts the thread, which cuts a retry sleep short, and the loop then rechecks this flag.
     */
    public volatile boolean running = true;
    private boolean firstFrame = true;
    /**
     * These format flags are each cleared once, so the format is taken from the stream only the
     * first time a header is accepted, even if run is entered again.
     */
    private boolean headerPending = true;
    private boolean ulawHeaderPending = true;
    /**
     * Guards run against re-entry; it is set back to false after a read loop finishes and the
     * input is closed.
     */
    private boolean started = false;

    public AudioParseThread(InputStream input, MediaInfo mediaInfo, FramePool framePool,
                            AudioPlayer.EventListener2 listener) {
        this.input = input;
        this.mediaInfo = mediaInfo;
        this.framePool = framePool;
        decodeResult = new DecodeResult();
        this.listener = listener;
    }

    /**
     * Forward a playback event to the registered listener
     * (201502: error, 201504: PCM format updated).
     */
    private void notifyListener(int code, Object data) {
        // Events are dropped when no listener was given.
        if (listener == null)
            return;

        listener.onEvent(code, data);
    }

    /** Route to the proper loop based on the camera type and stream format. */
    @Override
    public final void run() {
        // A second call to run while started is true does nothing.
        if (started)
            return;
        started = true;

        int failedCount = 0;

        if (mediaInfo.cameraType == CameraType.ALPHA) {
            AudioDecoder decoder;
            // The decoder is created for this run only and released after the loop, in the finally
            // below.
            decoder = DecoderFactory.create(4099);
            int headerSz = 0;

            while (running) {
                try {
                    // A new zeroed array on each pass, so no bytes from the previous block stay in
                    // the array.
                    readBuffer = new byte[readBuffer.length];
                    int count = CryptoUtil.readFully(input, readBuffer);

                    // -1 counts as a failed read. Failures 1 to 200 sleep 100 ms and retry, so the
                    // 201st failure in a row ends the loop with 201502, after about 200 * 100 ms =
                    // 20 s of waiting.
                    if (count == -1) {
                        failedCount++;
                        Logger.info(tag, "getPCM_93x", "Trace: Read failde count is " + failedCount);

                        if (failedCount <= 200) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Logger.error(tag, "getPCM_93x", e.getMessage());
                            }

                            continue;
                        } else {
                            Logger.debug(tag, "getPCM_93x", "Trace: Read audio stream timeout");
                            notifyListener(201502,
                                    "AudioParseThread: Read audio stream timeout");

                            break;
                        }
                    }

                    // Any successful read resets the run of failures, so only consecutive failures
                    // count toward the limit.
                    failedCount = 0;

                    // The first successful read is used only as the stream header. The format goes
                    // into mediaInfo and is announced with 201504, and none of those bytes are
                    // played.
                    if (headerPending) {
                        decoder.parseHeader(decodeResult, readBuffer);
                        // headerSz keeps the header's packet size; while it is 0 or less, every
                        // later block is read and thrown away.
                        headerSz = decodeResult.packetSize;
                        mediaInfo.channels = decodeResult.channels;
                        mediaInfo.sampleRate = decodeResult.sampleRate;
                        mediaInfo.bitsPerSample = decodeResult.bitsPerSample;
                        headerPending = false;
                        AudioPlayer.PcmFormat fmt =
                                new AudioPlayer.PcmFormat();
                        fmt.sampleRate = decodeResult.sampleRate;
                        fmt.channels = decodeResult.channels;
                        // The announced format always says 16 bits, whatever bitsPerSample the
                        // header put into mediaInfo.
                        fmt.bitsPerSample = 16;
                        notifyListener(201504, fmt);

                        continue;
                    }

                    // On this path blocks have no header of their own: the whole block from offset
                    // 0 goes to pump, and no decodeFrame step follows.
                    if (headerSz > 0) {
                        Frame f = framePool.obtainFrame();
                        // With no free frame, the block just read is dropped and reading goes on.
                        if (f == null)
                            continue;

                        int idx = decoder.pump(f, readBuffer, count, 0, count, input);

                        // Only a non-negative result from pump makes the frame available to the
                        // play thread.
                        if (idx >= 0)
                            framePool.submitFilled(f);
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException and SocketException are subclasses of IOException, so
                    // they must be caught before it to get their own message.
                    Logger.error(tag, "getPCM_93x", "HttpAudioStream socketTimeoutException");
                    e.printStackTrace();
                    notifyListener(201502,
                            "AudioParseThread: HttpAudioStream SocketTimeoutException");
                    break;
                } catch (SocketException e) {
                    Logger.error(tag, "getPCM_93x", "HttpAudioStream in SocketException");
                    e.printStackTrace();
                    notifyListener(201502,
                            "AudioParseThread: HttpAudioStream SocketException");
                    break;
                } catch (IOException e) {
                    Logger.error(tag, "getPCM_93x", "IOException in HttpAudioStream");
                    e.printStackTrace();
                    notifyListener(201502,
                            "AudioParseThread: HttpAudioStream IOException");
                    break;
                } catch (Exception e) {
                    // Unlike the socket and I/O cases above, any other exception reports 201502
                    // but keeps the loop reading.
                    Logger.error(tag, "getPCM_93x", "other Exception in HttpAudioStream");
                    e.printStackTrace();
                    notifyListener(201502,
                            "AudioParseThread: HttpAudioStream other Exception");
                    continue;
                }
            }

            // Runs however the loop ended; the decoder is released even if close throws.
            try {
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error(tag, "getPCM_93x", e.getMessage());
            } finally {
                decoder.release();
            }

            // Lets a later call to run start reading again.
            started = false;
        } else if (mediaInfo.ulaw) {
            readUlawLoop();
        } else {
            readPcmLoop();
        }
    }

    /**
     * Reads 512-byte blocks, each with its own header. parseHeader gives the payload offset and
     * size together with a timestamp and sequence number. The first block that yields a frame also
     * sets the format in mediaInfo.
     */
    private void readPcmLoop() {
        AudioDecoder decoder = DecoderFactory.create(4096);
        int failedCount = 0;

        while (running) {
            try {
                readBuffer = new byte[readBuffer.length];
                int count = CryptoUtil.readFully(input, readBuffer);

                if (count == -1) {
                    ++failedCount;
                    Logger.info(tag, "getPCM", "Trace: Read failed count is " + failedCount);

                    if (failedCount <= 200) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Logger.error(tag, "getPCM", e.getMessage());
                        }

                        continue;
                    } else {
                        Logger.debug(tag, "getPCM", "Trace: Read audio stream timeout");
                        notifyListener(201502,
                                "AudioParseThread: Read audio stream timeout");

                        break;
                    }
                }

                failedCount = 0;
                // A block whose header reports a packetSize of 0 or less produces no frame.
                decoder.parseHeader(decodeResult, readBuffer);

                if (decodeResult.packetSize > 0) {
                    Frame f = framePool.obtainFrame();
                    if (f == null)
                        continue;

                    // The timestamp and sequence ride in byteCount and startOffset, which
                    // AudioPlayThread reads back as the seconds and microseconds of its lag check.
                    f.byteCount = decodeResult.timestamp;
                    f.startOffset = decodeResult.sequence;

                    // firstFrame is cleared only after a frame was obtained, so a block dropped
                    // for lack of frames does not use up the format announcement.
                    if (firstFrame) {
                        mediaInfo.channels = decodeResult.channels;
                        mediaInfo.sampleRate = decodeResult.sampleRate;
                        mediaInfo.bitsPerSample = decodeResult.bitsPerSample;
                        firstFrame = false;
                        AudioPlayer.PcmFormat fmt =
                                new AudioPlayer.PcmFormat();
                        fmt.sampleRate = decodeResult.sampleRate;
                        fmt.channels = decodeResult.channels;
                        fmt.bitsPerSample = 16;
                        notifyListener(201504, fmt);
                    }

                    // pump gets the block already read together with the input and takes
                    // packetSize bytes from dataOffset on; decodeFrame then works on the filled
                    // frame with the current mediaInfo.
                    int index = decoder.pump(f, readBuffer, count, decodeResult.dataOffset,
                            decodeResult.packetSize, input);
                    decoder.decodeFrame(f, mediaInfo);

                    if (index >= 0)
                        framePool.submitFilled(f);
                }
            } catch (SocketTimeoutException e) {
                Logger.error(tag, "getPCM", "HttpAudioStream SocketTimeoutException");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream SocketTimeoutException");
                break;
            } catch (SocketException e) {
                Logger.error(tag, "getPCM", "HttpAudioStream in SocketException");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream SocketException");
                break;
            } catch (IOException e) {
                Logger.error(tag, "getPCM", "other Exception in HttpAudioStream");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream IOException");
                break;
            } catch (Exception e) {
                Logger.error(tag, "getPCM", "other Exception in HttpAudioStream");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream other Exception");
                continue;
            }
        }

        try {
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(tag, "getPCM", e.getMessage());
        } finally {
            decoder.release();
        }

        started = false;
    }

    /**
     * Reads the ulaw stream. The header is read from the input once, before the loop, and then
     * 340-byte blocks are parsed, pumped and decoded as in the PCM loop.
     */
    private void readUlawLoop() {
        AudioDecoder decoder = DecoderFactory.create(4097);

        // The ulaw header is read straight from the input before the loop. If readHeader returns
        // false, mediaInfo is not updated and no 201504 is sent, but reading still goes on.
        if (ulawHeaderPending) {
            try {
                // readHeader is handed the input itself rather than a block that was already read.
                if (decoder.readHeader(input, decodeResult)) {
                    mediaInfo.channels = decodeResult.channels;
                    mediaInfo.bitsPerSample = decodeResult.bitsPerSample;
                    mediaInfo.sampleRate = decodeResult.sampleRate;
                    ulawHeaderPending = false;
                    AudioPlayer.PcmFormat fmt =
                            new AudioPlayer.PcmFormat();
                    fmt.sampleRate = decodeResult.sampleRate;
                    fmt.channels = decodeResult.channels;
                    fmt.bitsPerSample = 16;
                    notifyListener(201504, fmt);
                }
            } catch (IOException e) {
                // A failed header read closes the input, reports 201502 and returns before the
                // read loop starts.
                try {
                    input.close();
                    notifyListener(201502,
                            "AudioParseThread: HttpAudioStream IOException");
                    decoder.release();
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    e.printStackTrace();
                    Logger.error(tag, "getULAW_940", e.getMessage());
                }
            }
        }

        int failedCount = 0;

        while (running) {
            try {
                readBuffer = new byte[readBuffer.length];
                // Blocks are read into ulawBuffer, and that buffer is what is parsed and pumped
                // below.
                int count = CryptoUtil.readFully(input, ulawBuffer);

                if (count == -1) {
                    ++failedCount;
                    Logger.info(tag, "getULAW_940", "Trace: Read failde count is " + failedCount);

                    if (failedCount <= 200) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Logger.error(tag, "getULAW_940", e.getMessage());
                        }

                        continue;
                    } else {
                        Logger.debug(tag, "getULAW_940", "Trace: Read audio stream timeout");
                        notifyListener(201502,
                                "AudioParseThread: Read audio stream timeout");

                        break;
                    }
                }

                failedCount = 0;
                decoder.parseHeader(decodeResult, ulawBuffer);
                if (decodeResult.packetSize > 0) {
                    Frame f = framePool.obtainFrame();
                    if (f == null)
                        continue;

                    // As in the PCM loop, timestamp and sequence are stored for the play thread's
                    // lag check.
                    f.byteCount = decodeResult.timestamp;
                    f.startOffset = decodeResult.sequence;
                    int idx = decoder.pump(f, ulawBuffer, count, decodeResult.dataOffset,
                            decodeResult.packetSize, input);
                    decoder.decodeFrame(f, mediaInfo);

                    if (idx >= 0)
                        framePool.submitFilled(f);
                }
            } catch (SocketTimeoutException e) {
                Logger.error(tag, "getULAW_940", "HttpAudioStream SocketTimeoutException");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream SocketTimeoutException");
                break;
            } catch (SocketException e) {
                Logger.error(tag, "getULAW_940", "HttpAudioStream in SocketException");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream SocketException");
                break;
            } catch (IOException e) {
                Logger.error(tag, "getULAW_940", "IOException in HttpAudioStream");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream IOException");
                break;
            } catch (Exception e) {
                Logger.error(tag, "getULAW_940", "other Exception in HttpAudioStream");
                e.printStackTrace();
                notifyListener(201502,
                        "AudioParseThread: HttpAudioStream other Exception");
                continue;
            }
        }

        try {
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(tag, "getULAW_940", e.getMessage());
        } finally {
            decoder.release();
        }

        started = false;
    }
}
