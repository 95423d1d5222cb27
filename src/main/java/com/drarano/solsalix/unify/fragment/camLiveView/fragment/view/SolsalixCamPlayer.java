package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.drarano.connection.PlayerController;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.input.TouchHandler;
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
	public TouchHandler touchHandler;
	public PtzView ptzView;
	private PlayerCallback listener;
	private boolean ptzViewEnabled = false;
	private boolean active = true;
	private int viewMode;
	private String url;
	private PlayerController controller;
	private boolean streaming;
	private boolean stopped;
	private TextView overlayText;
	private TextView tempLimitText;
	private final GestureDetector tapDetector;

	/**
	 * PTZ overlay: a white point at the camera's current pan/tilt and a red point at the target,
	 * placed in the view by the camera's pan and tilt range.
	 */
	public static final class PtzView extends FrameLayout {
		private final View whiteView;
		private final View redView;
		int panMin, panMax, tiltMin, tiltMax;

		public PtzView(Context context) {
			super(context);
			whiteView = addPoint(Color.WHITE);
			redView = addPoint(Color.RED);
		}

		private View addPoint(int color) {
			View point = new View(getContext());
			point.setBackgroundColor(color);
			addView(point, new LayoutParams(16, 16));
			return point;
		}

		public View getWhiteView() {
			return whiteView;
		}

		public View getRedView() {
			return redView;
		}

		public void setPointPosition(int pan, int tilt, View point) {
			float x = panMax > panMin ? (float) (pan - panMin) / (panMax - panMin) : 0.5f;
			float y = tiltMax > tiltMin ? (float) (tiltMax - tilt) / (tiltMax - tiltMin) : 0.5f;
			point.setTranslationX(x * (getWidth() - point.getWidth()));
			point.setTranslationY(y * (getHeight() - point.getHeight()));
		}

		void setPointsVisible(boolean show) {
			whiteView.setVisibility(show ? VISIBLE : GONE);
			redView.setVisibility(show ? VISIBLE : GONE);
		}
	}

	public SolsalixCamPlayer(Context context) {
		this(context, null);
	}

	public SolsalixCamPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(false);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				onTap(true);
				return true;
			}
		});
	}

	/** Taps and double taps go to the listener; once a stream sets the touch handler, pinches zoom the video and drags move it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		tapDetector.onTouchEvent(event);
		if (touchHandler != null) {
			touchHandler.handleTouch(event);
		}
		return true;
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
		if (view != null) {
			// the view's first decoded frames are the start of play
			view.setListener(new PlayerEventListener());
		}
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
		if (!enable) {
			hideOverlay();
		}
	}

	/** Drops the PTZ overlay so that refreshPtzView builds it again. */
	public final void resetPtzView() {
		if (ptzView != null) {
			removeView(ptzView);
			ptzView = null;
		}
	}

	/** Builds the PTZ overlay if needed and takes the camera's pan and tilt range. */
	public final void refreshPtzView() {
		if (ptzView == null) {
			ptzView = new PtzView(getContext());
			ptzView.setVisibility(View.GONE);
			addView(ptzView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (device != null) {
			ptzView.panMin = device.ptz.panMin;
			ptzView.panMax = device.ptz.panMax;
			ptzView.tiltMin = device.ptz.tiltMin;
			ptzView.tiltMax = device.ptz.tiltMax;
		}
		ptzView.setPointsVisible(false);
	}

	public final void showPtzPoints() {
		refreshPtzView();
		ptzView.setVisibility(View.VISIBLE);
		ptzView.setPointsVisible(true);
	}

	public final void hidePtzPoints() {
		if (ptzView != null) {
			ptzView.setPointsVisible(false);
		}
	}

	public final void resetPtzPoints() {
		hidePtzPoints();
	}

	/** Shows the PTZ overlay in gesture mode while the PTZ view is enabled. */
	public final void showOverlay() {
		if (ptzViewEnabled && ptzView != null) {
			ptzView.setVisibility(View.VISIBLE);
		}
	}

	public final void hideOverlay() {
		if (ptzView != null) {
			ptzView.setVisibility(View.GONE);
		}
	}

	/** Gesture mode: drags on the video steer the camera; arrow mode uses the arrow buttons. */
	public final void enableGestureMode() {
		showOverlay();
	}

	public final void enableArrowMode() {
		hideOverlay();
	}

	public final void resetZoom() {
		if (device != null) {
			device.zoomFactor = 1.0f;
		}
		if (player != null) {
			player.setScale(1.0f, 0, 0);
		}
	}

	public final void startPlayback() {
		if (device != null) {
			device.cameraStatus = DeviceSpec.CameraStatus.CONNECTING;
		}
		if (listener != null) {
			// the live view's tunnel thread starts playback: the listener shows its wait view on the main thread
			final PlayerCallback callback = listener;
			final DeviceInfo camera = device;
			if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
				callback.onCamConnecting(camera);
			} else {
				new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCamConnecting(camera);
					}
				});
			}
		}
		if (controller != null && !stopped) {
			controller.connect();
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

	/**
	 * Stops and releases the live stream (a MediaView has no pause for it) and reports the stop as
	 * onCamDestroy: the live view then goes on to what is pending (settings, multi-view, exit).
	 * release tells a final stop from one that startPlayback resumes; both release the stream.
	 */
	public final void pause(boolean release) {
		if (player != null) {
			player.release();
		}
		// a final stop drops the controller: its camera's cached profiles go with it, so the next
		// controller signs in to the camera again when it reads them
		if (release && controller != null) {
			controller.disconnect(true);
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
		if (device != null) {
			device.cameraStatus = DeviceSpec.CameraStatus.PLAYING;
		}
		if (listener != null) {
			listener.onCamPlay(device);
		}
	}

	public final void onError(EventType type) {
		if (listener != null) {
			listener.onCamError(device, type);
		}
	}

	/** Reports the live stream's start and failure to the listener. */
	public final class PlayerEventListener implements MediaView.Listener {
		@Override
		public void onMediaEvent(int what, Object info) {
			if (what == MediaView.MV_START_PLAY) {
				onPlaying();
			} else if (what == MediaView.MV_ERROR) {
				onError(EventType.Stream_Video_Init_Fail);
			}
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

	/** Shows the camera's temperature text, in Celsius (celsius true) or Fahrenheit, in the temperature row. */
	public final void setBabycamTempLimit(String temperature, boolean celsius) {
		View row = findViewById(com.drarano.omna.R.id.layoutTempDetection);
		if (!(row instanceof android.view.ViewGroup)) {
			return;
		}
		if (tempLimitText == null) {
			tempLimitText = new TextView(getContext());
			((android.view.ViewGroup) row).addView(tempLimitText);
		}
		tempLimitText.setText(temperature + (celsius ? " °C" : " °F"));
	}

	/** level: -1 cold, 1 normal, 2 hot, 0 unknown (row hidden) */
	public final void setBabycamTempDectection(int level) {
		setChildVisible(com.drarano.omna.R.id.layoutTempDetection, level != 0);
	}
}
