package com.drarano.media.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import com.drarano.Decoder.Video.DecoderFactory;
import com.drarano.media.player.MediaCodecPlayer;
import com.drarano.media.player.VideoPlayer;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Live video view: a ScaledTextureView that a VideoPlayer decodes the camera stream onto.
 */
public class MediaView extends FrameLayout implements VideoPlayer.Callback {

	public interface SurfaceCallback {
	}

	public interface RecListener {
		void getRecTime(int showTime, boolean state);
	}

	public interface RecordCallback {
		void onRecordingChanged(boolean recording);
	}

	/** File playback events: what is one of the MV_* codes. */
	public interface Listener {
		void onMediaEvent(int what, Object info);
	}

	public static final int MV_START_PLAY = 1891;
	public static final int MV_ERROR = 1892;
	public static final int MV_COMPLETE = 1893;
	public static final int MV_STREAM_STOPED = 1896;

	public final String tag = "MediaView";
	public final Context context;
	/** File player (play/pause/seek); the live stream goes through player instead. */
	public MediaCodecPlayer videoPlayer;
	public MediaController mediaController;
	private Listener listener;
	private String pendingPath;

	public boolean recording = false;
	public RecordCallback recordCallback;
	private RecListener recListener;
	private final ScaledTextureView textureView;
	private VideoPlayer player;
	private DisplayConfig displayConfig;
	private boolean released = false;
	private boolean active = true;
	private boolean muted = false;
	private int streamType = 2;

	public MediaView(Context context) {
		this(context, null);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		textureView = new ScaledTextureView(context);
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textureView.setSurfaceTextureListener(new android.view.TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture surface, int width, int height) {
				onSurfaceReady();
			}

			@Override
			public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture surface) {
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surface) {
			}
		});
	}

	public final ScaledTextureView getCurrentView() {
		return textureView;
	}

	public final float getMatrixScale() {
		return textureView.getCurrentScale();
	}

	public final void setScale(float scale, float focusX, float focusY) {
		textureView.transformMatrix.setScale(scale, scale, focusX, focusY);
		textureView.clampTranslation();
		textureView.setTransform(textureView.transformMatrix);
		textureView.invalidate();
	}

	public final void setUseMatrix(boolean use) {
		textureView.setUseMatrix(use);
	}

	public final void setDisplayConfig(DisplayConfig config) {
		displayConfig = config;
	}

	public final void setConfig(DisplayConfig config) {
		setDisplayConfig(config);
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Plays a video file (a "file:" prefix is dropped) onto the texture view, once its surface exists. */
	public final void play(String path) {
		if (path != null && path.startsWith("file:")) {
			path = path.substring("file:".length());
		}
		stop();
		released = false;
		videoPlayer = new MediaCodecPlayer();
		videoPlayer.textureView = textureView;
		videoPlayer.messageHandler = videoPlayer.new MessageHandler();
		videoPlayer.statusListener = new MediaCodecPlayer.StatusListener() {
			@Override
			public void onStatusChanged(int status) {
				int what = status == 102 ? MV_START_PLAY : status == 104 ? MV_COMPLETE : status == 105 ? MV_ERROR : MV_STREAM_STOPED;
				if (listener != null) {
					listener.onMediaEvent(what, null);
				}
			}
		};
		if (textureView.isAvailable()) {
			videoPlayer.startPlayback(path);
		} else {
			pendingPath = path;
		}
	}

	/** Called by the texture view's surface listener: starts a play() that waited for the surface. */
	final void onSurfaceReady() {
		if (pendingPath != null && videoPlayer != null) {
			videoPlayer.startPlayback(pendingPath);
		}
		pendingPath = null;
	}

	public final void stop() {
		pendingPath = null;
		if (videoPlayer != null) {
			videoPlayer.stopPlayback();
		}
	}

	public final void pause() {
		if (videoPlayer != null) {
			videoPlayer.setPaused(true);
		}
	}

	public final void resume() {
		if (videoPlayer != null) {
			videoPlayer.setPaused(false);
		}
	}

	public final void pauseVideo() {
		pause();
	}

	public final void startVideo() {
		resume();
	}

	public final boolean isVideoReady() {
		return videoPlayer != null && videoPlayer.decodeThread != null;
	}

	public final int getVideoCurrentPosition() {
		return videoPlayer != null ? videoPlayer.getCurrentPosition() : 0;
	}

	public final int getVideoDuration() {
		return videoPlayer != null ? videoPlayer.getDuration() : 0;
	}

	public final void setStreamType(int type) {
		streamType = type;
	}

	/** Starts decoding the given camera stream onto the texture view; returns VideoPlayer.open's result. */
	public final int startStream(InputStream inputStream, OutputStream outputStream) {
		if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
			// The player's handlers live on the UI thread: a connection thread hands the stream over.
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> startStream(inputStream, outputStream));
			return 0;
		}
		if (player != null) {
			player.stop();
			player.close();
		}
		released = false;
		// The display config names the decoder (MJPEG or MediaCodec); streamType names the parser,
		// and type 8 (the RTSP route's H.264) always goes through MediaCodec.
		int decoderType = streamType == 8 ? DecoderFactory.DecoderType.MEDIA_CODEC
				: displayConfig != null ? displayConfig.scaleMode : DecoderFactory.DecoderType.MJPEG;
		player = new VideoPlayer(getContext(), decoderType, this);
		// stopRecord's recordCallback is the player's own record switch
		recordCallback = player::setRecording;
		int ret = player.open(textureView, inputStream, outputStream, streamType);
		if (ret == 0) {
			// The queue thread reads and parses the stream, the dequeue thread decodes it;
			// the config carries the stream's width in brightness and its height in volume.
			player.running = true;
			player.queueRunnable = player.new QueueRunnable(displayConfig != null ? displayConfig.brightness : 0,
					displayConfig != null ? displayConfig.volume : 0);
			player.dequeueRunnable = player.new DequeueRunnable();
			player.queueThread = new Thread(player.queueRunnable, "VideoPlayer-queue");
			player.dequeueThread = new Thread(player.dequeueRunnable, "VideoPlayer-dequeue");
			player.queueThread.start();
			player.dequeueThread.start();
		}
		return ret;
	}

	public final void release() {
		stop();
		if (player != null) {
			player.stop();
			player.close();
			player = null;
		}
		released = true;
	}

	public final boolean isPlaying() {
		if (videoPlayer != null) {
			return videoPlayer.isPlaying() && !(videoPlayer.decodeThread != null && videoPlayer.decodeThread.paused);
		}
		return player != null && player.running;
	}

	public final boolean isReleased() {
		return released;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setMute(boolean mute) {
		muted = mute;
	}

	public final void setMuted(boolean mute) {
		muted = mute;
	}

	public final int getResW() {
		return player != null ? player.recordWidth : 0;
	}

	public final int getResH() {
		return player != null ? player.recordHeight : 0;
	}

	public final String getRecordName() {
		return player != null ? player.recordFileName : "";
	}

	public final void setOnRecListener(RecListener listener) {
		recListener = listener;
	}

	/** Names the next recording: <dir>/<name>.h264, with its audio beside it. */
	public final void setRecordFile(String dir, String name) {
		if (player != null) {
			player.recordPath = dir;
			player.recordFileName = name;
		}
	}

	public final void setRecording(boolean record) {
		recording = record;
		if (player != null) {
			player.setRecording(record);
		}
	}

	/** The frame shown: the texture's content, or an MJPEG stream's last decoded frame while the texture has no surface. */
	public final Bitmap getSnapshotBitmap() {
		if (textureView.isAvailable()) {
			return textureView.getBitmap();
		}
		return player != null && player.decoder != null ? player.decoder.getFrame() : null;
	}

	/** Writes the current frame to path; returns the bitmap, or null when there is no frame or the write failed. */
	public final Bitmap takeSnapshot(String path, int format) {
		Bitmap bitmap = getSnapshotBitmap();
		if (bitmap == null || !saveSnapshot(bitmap, path, format)) {
			return null;
		}
		return bitmap;
	}

	/** Saves a playback frame as JPEG; the frame is kept as shown (fitMode CENTER). */
	public final boolean saveSnapshot(Bitmap bitmap, String path, int fitMode, boolean jpeg) {
		return saveSnapshot(bitmap, path, jpeg ? Snapshot.Format.JPEG : Snapshot.Format.PNG);
	}

	public final boolean saveSnapshot(Bitmap bitmap, String path, int format) {
		try {
			java.io.File file = new java.io.File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(format == Snapshot.Format.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onStopped() {
		if (listener != null) {
			listener.onMediaEvent(MV_STREAM_STOPED, null);
		}
	}

	@Override
	public void onStats(String fps, String kbps) {
	}

	/** The first frames are decoded: reported to the listener as the start of play. */
	@Override
	public void onFirstFrame() {
		if (listener != null) {
			listener.onMediaEvent(MV_START_PLAY, null);
		}
	}

	@Override
	public void onError(String message) {
		if (listener != null) {
			listener.onMediaEvent(MV_ERROR, message);
		}
	}
}
