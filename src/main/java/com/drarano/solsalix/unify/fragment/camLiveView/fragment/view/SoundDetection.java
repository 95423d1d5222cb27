/*
 * Plots a live sound level chart. A background thread reads one byte per sample from the camera's
 * sound endpoint and keeps the latest 30 values. onDraw shows them as bars on a 0 to 100 dB axis,
 * orange above the threshold and blue otherwise. The threshold is a draggable thumb right of the
 * plot; onTouch turns the drag position back into dB, clamps it to 50 to 90 and reports it to the
 * OnDbLevelListener. setup must run first, since it creates the paints, the sample list and the
 * fetcher thread.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpClient;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.CameraType;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.resources.Resources2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SoundDetection extends ImageView implements View.OnTouchListener {

	public static interface OnDbLevelListener {
		public void onDbLevelChanged(int new_db_level);
	} 

	private final String tag = "SoundDetection";

	private float leftMargin = 100;
	private float plotRight = 700;
	private Paint linePaint;
	private Bitmap thumbBitmap;
	private Rect thumbRect = new Rect();
	private Paint fillPaint;
	private float plotTop = 80;
	private float plotBottom = 520;
	private ArrayList<Integer> samples = null;
	private float unitHeight = 0;
	private float stepWidth;

	/**
	 * The fetcher checks this only after each byte arrives, so a blocked read keeps the thread
	 * alive until the next sample or end of stream.
	 */
	private volatile boolean running = true;
	/**
	 * Static, so every instance of this view shares one threshold value.
	 */
	private static float dbThreshold = 70;
	private float thresholdY;
	private boolean dragging;

	private InputStream stream = null;

	private PlaybackState settings;	 
	private DeviceInfo camera;
	private String host;
	private int port;

	private boolean followDevice = true;

	OnDbLevelListener listener;

	public void setOndBLevelListener(OnDbLevelListener listener){
		this.listener=listener;
	}
	public SoundDetection(Context context) {
		super(context);
	}

	public SoundDetection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setup(PlaybackState settings, DeviceInfo deviceInfo, String host, int port) {
		this.settings = settings;
		this.camera = deviceInfo;
		this.host = host;
		this.port = port;

		thumbBitmap = BitmapFactory.decodeResource(this.getResources(), Resources2.Drawables.sound_detection_range_bar);

		this.setOnTouchListener(this);

		samples = new ArrayList<Integer>(10);

		linePaint = new Paint();
		fillPaint = new Paint();

		new Thread(new SoundFetcher()).start();
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		super.onDraw(canvas);

		try {
			plotRight = getWidth()-120;
			plotBottom = getHeight()-60;

			// Ten vertical units span 100 dB, so a value v sits v*unitHeight/10 above plotBottom.
			// With a 580 px high view, plotBottom is 520, unitHeight is 44, and a 70 dB threshold
			// lies at y = 520 - 308 = 212.
			unitHeight = (plotBottom - plotTop) / 10;
			// The plot width holds 30 slots, one per sample.
			stepWidth = (plotRight - leftMargin) / 30;

			// The threshold follows settings.brightness only until the user first drags the thumb
			// or a value is set. After that followDevice stays false.
			if (followDevice) {
				dbThreshold = settings.brightness;
			}
			thresholdY = plotBottom - (dbThreshold * unitHeight / 10);

			canvas.drawColor(Color.WHITE);
			linePaint.setAntiAlias(true);
			linePaint.setColor(Color.GRAY);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setTextSize(26);


			int db = 0;
			int ld = 0;

			canvas.drawLine(leftMargin, plotBottom, plotRight, plotBottom, linePaint);
			canvas.drawLine(leftMargin, plotTop, leftMargin, plotBottom, linePaint);

			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.DKGRAY);

			float y_fill = 0;
			// Labels every 20 dB; ld advances 2 units per step, matching 20 dB per 2 units.
			for (db = 0; db <= 100; db += 20, ld += 2) {
				y_fill = plotBottom - ld * unitHeight;
				canvas.drawText(String.valueOf(db), 50, y_fill, linePaint);
				canvas.drawLine(leftMargin, y_fill, leftMargin-5, y_fill, linePaint);

				if (db==100){
					y_fill = plotBottom - (ld * unitHeight)-40;
					canvas.drawText(getContext().getString(Resources2.Strings.camera_sd_threshold_db), 50, y_fill, linePaint);
				}
			}

			float x_fill = 0;
			for (int sec = 0; sec <= 30; sec += 5) {
				if (sec != 0) {
					// Each tick sits at the center of slot sec-1, so the 5 s label falls under the
					// fifth bar.
					x_fill = leftMargin + ((sec  * stepWidth) - stepWidth / 2);
					y_fill = plotBottom + 30;
					canvas.drawLine(x_fill, plotBottom, x_fill, plotBottom + 5, linePaint);
					canvas.drawText(String.valueOf(sec), x_fill, y_fill, linePaint);

					if(sec == 30){
						x_fill = leftMargin + (((sec+1)  * stepWidth) - stepWidth / 2)+15;
						y_fill = plotBottom + 30;
						canvas.drawText(getContext().getString(Resources2.Strings.camera_sd_threshold_sec), x_fill, y_fill, linePaint);
					}
				}
			}

			
			// The 110 px square thumb sits right of the plot, vertically centered on the threshold
			// line; onTouch tests presses against this rect.
			thumbRect.left = (int) plotRight ;
			thumbRect.right = thumbRect.left + 110;
			thumbRect.top = (int) (thresholdY-55);
			thumbRect.bottom = thumbRect.top + 110;

			canvas.drawBitmap(thumbBitmap, null, thumbRect, linePaint);

			float x_b = leftMargin;
			float x_e = x_b + stepWidth-1;
			float y_bottom = plotBottom;
			linePaint.setStyle(Paint.Style.FILL);
			synchronized (samples) {
			if (samples.size() != 0) {
				// Iterates newest first, so the latest sample lands in the leftmost slot and older
				// ones shift right; each bar is inset 7 px on both sides of its slot.
				for (int i = samples.size() - 1; i >= 0 ; --i) {
					float y_top = plotBottom - (samples.get(i).intValue() * unitHeight / 10);
					if (samples.get(i).intValue() > dbThreshold) {
						linePaint.setColor(Color.argb(255, 255, 157, 0));
					} else {
						linePaint.setColor(getResources().getColor(Resources2.Colors.button_blue));
					}
					canvas.drawRect(x_b + ((samples.size() - 1 - i) * stepWidth)+7, y_top, x_b + ((samples.size() - 1 - i) * stepWidth)+(x_e-x_b)-7, y_bottom, linePaint);
					
					
					linePaint.setColor(getResources().getColor(Resources2.Colors.gray));
					// Drawn inside the loop, so the threshold line appears only when at least one
					// sample exists.
					canvas.drawLine(leftMargin, thresholdY, plotRight-10, thresholdY, linePaint);
				}
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag, "onDraw", e.getMessage());
		}
	}

	public void setRunning(final boolean enable) {
		running = enable;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the fetcher thread after its next sample.
			running = false;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	public void setNewDBValue(final int db) {

		dbThreshold = db;
		followDevice = false;
		postInvalidate();		
	}

	public int getNewDBValue() {

		return Math.round(dbThreshold);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {

		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (thumbRect.contains((int) me.getX(), (int) me.getY())) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// threshold can be dragged between 50 dB and 90 dB
				float min = plotBottom - (50 * unitHeight / 10);
				float max = plotBottom - (90 * unitHeight / 10);


				thresholdY = (int) me.getY();

				if (thresholdY < max) {
					thresholdY = max;
				} else if (thresholdY > min) {
					thresholdY = min;
				}

				// With y 212 in the example layout this gives (520 - 212) * 10 / 44 = 70 dB.
				dbThreshold = ((plotBottom - thresholdY) * 10) / unitHeight;
				followDevice = false;
				this.postInvalidate();
				// The listener must be set before dragging, since it is called on every move.
				this.listener.onDbLevelChanged((int)dbThreshold);

			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			postInvalidate();
			break;
		}
		return true;
	}

	final class SoundFetcher implements Runnable {

		@Override
		public final void run() {

			HttpURLConnection httpUrlConnection = null;
			DeviceInfo cam = camera;
			// The path depends on camera type; connection settings go through the client's
			// ConnectionConfig.
			String request = "http://" + host + ":" + port;


			if (cam.cameraType == CameraType.ALPHA) {
				request += "/dgsounddb.cgi";
			} else {
				request += "/dev2/dgsounddb.cgi";
			}

			HttpClient client = new HttpClient();
			ConnectionConfig connectionConfig = new ConnectionConfig();
			connectionConfig.path = String.valueOf(cam.deviceId);
			connectionConfig.username = "admin";
			connectionConfig.password = cam.getPassword();
			connectionConfig.mode = ConnectionConfig.ProtocolMode.HTTPS;
			client.setConfig(connectionConfig);

			try {
				httpUrlConnection = client.openConnection2(request, null, null, HttpClient.GET_METHOD);

				int code = httpUrlConnection.getResponseCode();

				if (code == 200) {

					stream = client.getResponseStream(httpUrlConnection);

					while (true) {
						// Each byte read is one sample from 0 to 255; -1 ends the loop at end of
						// stream.
						int val = stream.read();
						if(val == -1)
							break;
						// keep only the latest 30 samples
						synchronized (samples) {
						if(samples.size()<30)
							samples.add(val);
						else if(samples.size()>=30){
							samples.remove(0);
							samples.add(val);
						}
						}
						
						// postInvalidate is used because this runs off the UI thread.
						postInvalidate();
						if (!running && stream != null){
							stream.close();
							return;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(tag, "DrawGetter", "Exception: " + e.getMessage());
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception ignored) {
					}
				}
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			}

			// If nothing was received, one sample of 60 is added so the chart still shows a bar
			// and the threshold line.
			synchronized (samples) {
			if (samples.size() == 0) {
				samples.add(60);
				postInvalidate();
			}
			}
		}
	}

}
