package com.solsalix.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.util.Vector;

/**
 * One downstream RTSP stream: a TextureView in the caller's layout, the H.264 decoder thread that
 * draws on it, the audio queue and an optional MP4 recording.
 */
public final class VideoRenderer implements PlayerStopListener, VideoSink {
	public final int streamId;
	/** Holds the muted flag: false means audio plays. */
	public boolean audioMuted;
	public volatile boolean audioStopping;
	public AudioPlayer audioPlayer;
	public FrameDecoder videoDecoder;
	public final Vector<byte[]> audioQueue = new Vector<byte[]>();
	public final Vector<byte[]> videoQueue = new Vector<byte[]>();
	public int videoWidth;
	public int videoHeight;
	public int lastHeight;
	public boolean recording;
	public Mp4Recorder recorder;
	TextureView textureView;
	private final Activity activity;
	private final FrameLayout layout;
	private final CloseListener closeListener;

	public VideoRenderer(int id, boolean muted, Activity activity, FrameLayout layout, CloseListener closeListener) {
		streamId = id;
		audioMuted = muted;
		this.activity = activity;
		this.layout = layout;
		this.closeListener = closeListener;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textureView = new TextureView(VideoRenderer.this.activity);
				VideoRenderer.this.layout.addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		});
	}

	/** Called at each key frame: starts the decoder once the resolution is known. */
	public final void updateLayout() {
		lastHeight = videoHeight;
		if (videoDecoder == null || videoDecoder.codec != null || textureView == null)
			return;
		SurfaceTexture texture = textureView.getSurfaceTexture();
		if (texture == null)
			return;
		try {
			MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			videoDecoder.format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
			codec.configure(videoDecoder.format, new Surface(texture), null, 0);
			codec.start();
			videoDecoder.codec = codec;
			videoDecoder.stopped = false;
			new Thread(videoDecoder).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void feedVideoData(byte[] data) {
		if (recording && recorder != null)
			recorder.writeVideo(data);
		synchronized (videoQueue) {
			videoQueue.add(data);
		}
	}

	/** Writes the current picture as a JPEG file; returns an RtspResponse value. */
	public final int saveSnapshot(String path) {
		Bitmap bitmap = textureView != null ? textureView.getBitmap() : null;
		if (bitmap == null)
			return RtspResponse.RTSP_RESPONSE_NOT_STREAMING.value;
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return RtspResponse.RTSP_RESPONSE_OK.value;
		} catch (Exception e) {
			return RtspResponse.RTSP_RESPONSE_PARAMETER_ERROR.value;
		}
	}

	public final void stopRecording() {
		recording = false;
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
	}

	public final void stop() {
		stopRecording();
		if (audioPlayer != null)
			audioPlayer.stopped = true;
		if (videoDecoder != null && videoDecoder.isActive())
			videoDecoder.stopped = true;
		else
			onPlayerStopped(PlayerType.PLAYER_TYPE_VIDEO_PLAYER.value);
	}

	@Override
	public final void onPlayerStopped(int type) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (textureView != null)
					layout.removeView(textureView);
			}
		});
		closeListener.onStreamClosed(streamId);
	}
}
