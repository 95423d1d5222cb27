package com.drarano.Decoder.Video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;

/**
 * Video decoders for live frames: MJPEG frames drawn on the TextureView, H.264 access units
 * decoded by MediaCodec onto the TextureView's surface.
 */
public final class DecoderFactory {

	public static final class DecoderType {
		public static final int MJPEG = 1;
		public static final int MEDIA_CODEC = 2;
	}

	public interface VideoDecoder {
		/** Returns 0 on success, a negative code on failure. */
		int init(TextureView view, int width, int height);
		void setData(byte[] data, int offset, int length);
		void close();

		/** The last decoded frame as a bitmap; null where frames go straight to the surface. */
		Bitmap getFrame();
	}

	public static VideoDecoder createDecoder(int type) {
		return type == DecoderType.MEDIA_CODEC ? new H264Decoder() : new MjpegDecoder();
	}

	static final class MjpegDecoder implements VideoDecoder {
		TextureView view;
		public Bitmap lastFrame;

		public int init(TextureView view, int width, int height) {
			this.view = view;
			return view == null ? -1 : 0;
		}

		public void setData(byte[] data, int offset, int length) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, offset, length - offset);
			if (bmp == null)
				return;
			lastFrame = bmp;
			Canvas canvas = view.lockCanvas();
			if (canvas == null)
				return;
			canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			view.unlockCanvasAndPost(canvas);
		}

		public void close() {
			view = null;
		}

		public Bitmap getFrame() {
			return lastFrame;
		}
	}

	static final class H264Decoder implements VideoDecoder {
		MediaCodec codec;
		long frameTimeUs;

		public int init(TextureView view, int width, int height) {
			SurfaceTexture texture = view.getSurfaceTexture();
			if (texture == null)
				return -1;
			try {
				codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
				codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), new Surface(texture), null, 0);
				codec.start();
			} catch (Exception e) {
				return -2;
			}
			return 0;
		}

		public void setData(byte[] data, int offset, int length) {
			int in = codec.dequeueInputBuffer(10000);
			if (in >= 0) {
				ByteBuffer buf = codec.getInputBuffer(in);
				buf.clear();
				buf.put(data, offset, length - offset);
				codec.queueInputBuffer(in, 0, length - offset, frameTimeUs, 0);
				frameTimeUs += 33000;
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int out = codec.dequeueOutputBuffer(info, 0);
			while (out >= 0) {
				codec.releaseOutputBuffer(out, true);
				out = codec.dequeueOutputBuffer(info, 0);
			}
		}

		public Bitmap getFrame() {
			return null;
		}

		public void close() {
			if (codec != null) {
				codec.stop();
				codec.release();
				codec = null;
			}
		}
	}
}
