package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.drarano.connection.PlayerController;
import com.drarano.media.ui.BitmapSaver;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;

/**
 * Live-view player view: holds the camera's MediaView and the overlays laid out inside it
 * (baby-cam status), and reports taps and play state to its PlayerCallback.
 */
public class SolsalixCamPlayer extends FrameLayout {

	public static final String TAG = "SolsalixCamPlayer";

	public interface PlayerCallback {
		void onCamPlay(DeviceInfo deviceInfo);

		void onCamConnecting(DeviceInfo deviceInfo);

		void onCamViewerTap(DeviceInfo deviceInfo);

		void onCamViewerDoubleTap(DeviceInfo deviceInfo);

		void onCamPause(DeviceInfo deviceInfo);

		void onSettingsChanged();

		void onCamError(DeviceInfo deviceInfo, EventType eventType);

		void onCamDestroy(DeviceInfo deviceInfo);
	}

	public MediaView player;
	public DeviceInfo device;
	public final BitmapSaver bitmapSaver = new BitmapSaver();
	private PlayerCallback listener;
	private boolean ptzViewEnabled = false;
	private boolean active = true;
	private int viewMode;
	private String url;
	private PlayerController controller;
	private boolean streaming;
	private boolean stopped;
	private TextView overlayText;

	public SolsalixCamPlayer(Context context) {
		this(context, null);
	}

	public SolsalixCamPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setup(DeviceInfo camera, MediaView view, int mode) {
		device = camera;
		viewMode = mode;
		setSurfaceView(view);
	}

	public final void initPlayer(DeviceInfo camera, MediaView view, int mode) {
		setup(camera, view, mode);
	}

	/**
	 * The controller opens the camera's streams into this view's MediaView and reports its
	 * connection events here: CONNECT_SUCCESS as playing, AUDIO_CONNECTED is ignored, the rest as
	 * errors.
	 */
	public final void setPlayerController(PlayerController playerController) {
		controller = playerController;
		if (playerController == null) {
			return;
		}
		playerController.mediaView = player;
		playerController.listener = new PlayerController.PlayerListener() {
			@Override
			public void onEvent(final EventType event) {
				post(new Runnable() {
					@Override
					public void run() {
						if (event == EventType.CONNECT_SUCCESS) {
							onPlaying();
						} else if (event != EventType.AUDIO_CONNECTED) {
							onError(event);
						}
					}
				});
			}
		};
	}

	/** Starts the controller's connection unless the slot was stopped. */
	public final void connect() {
		if (controller == null || stopped) {
			return;
		}
		startPlayback();
		controller.connect();
	}

	/** Drops the current stream and connects again. */
	public final void refresh() {
		if (controller != null) {
			controller.disconnect(false);
		}
		if (player != null) {
			player.release();
		}
		pause();
		connect();
	}

	public final void reset() {
		if (controller != null) {
			controller.disconnect(true);
		}
		if (player != null) {
			player.release();
		}
	}

	public final void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public final void setStreaming(boolean streaming) {
		this.streaming = streaming;
	}

	public final boolean isStreaming() {
		return streaming;
	}

	/** Shows or hides a line of text over the video (offline, timeout, error). */
	public final void setOverlay(boolean show, String text) {
		if (overlayText == null) {
			if (!show) {
				return;
			}
			overlayText = new TextView(getContext());
			overlayText.setGravity(android.view.Gravity.CENTER);
			addView(overlayText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		overlayText.setText(text);
		overlayText.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void setSurfaceView(MediaView view) {
		if (player == view) {
			return;
		}
		if (player != null) {
			removeView(player);
		}
		player = view;
		if (view != null && view.getParent() == null) {
			// Under the overlays that the layout puts inside this view.
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public final MediaView getSurfaceView() {
		return player;
	}

	public final void setListener(PlayerCallback callback) {
		listener = callback;
	}

	public final void setDevice(DeviceInfo camera) {
		device = camera;
	}

	public final void setActive(boolean active) {
		this.active = active;
		if (player != null) {
			player.setActive(active);
		}
	}

	public final void setPtzViewEnable(boolean enable) {
		ptzViewEnabled = enable;
	}

	public final void startPlayback() {
		if (listener != null) {
			listener.onCamConnecting(device);
		}
	}

	public final void playUrl(String url) {
		this.url = url;
		startPlayback();
	}

	public final void startChannel(String url) {
		playUrl(url);
	}

	public final void stopPlayback() {
		if (player != null) {
			player.release();
		}
		if (listener != null) {
			listener.onCamDestroy(device);
		}
	}

	public final void pause() {
		if (listener != null) {
			listener.onCamPause(device);
		}
	}

	public final void restart() {
		if (player != null) {
			player.release();
		}
		startPlayback();
	}

	public final void reloadStream() {
		restart();
	}

	public final void resumePreview() {
		setActive(true);
	}

	public final void adjustView() {
		requestLayout();
	}

	public final Bitmap getSnapshotBitmap() {
		return player != null ? player.getSnapshotBitmap() : null;
	}

	/** Called by the stream owner once the first frame is shown. */
	public final void onPlaying() {
		if (listener != null) {
			listener.onCamPlay(device);
		}
	}

	public final void onError(EventType type) {
		if (listener != null) {
			listener.onCamError(device, type);
		}
	}

	public final void onTap(boolean doubleTap) {
		if (listener == null) {
			return;
		}
		if (doubleTap) {
			listener.onCamViewerDoubleTap(device);
		} else {
			listener.onCamViewerTap(device);
		}
	}

	private void setChildVisible(int id, boolean show) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public final void setBabycamMotionDetection(boolean on) {
		setChildVisible(com.drarano.omna.R.id.layoutMotionDetection, on);
	}

	public final void setBabycamSoundDetection(boolean on) {
		setChildVisible(com.drarano.omna.R.id.layoutSoundDetection, on);
	}

	public final void setBabycamTempDectection(boolean on) {
		setChildVisible(com.drarano.omna.R.id.layoutTempDetection, on);
	}
}
