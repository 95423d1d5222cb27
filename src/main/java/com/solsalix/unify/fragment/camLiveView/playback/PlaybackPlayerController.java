/*
 * A media control bar with play, previous and next buttons, elapsed and total time labels and a 0
 * to 1000 seek bar, driving either an Android MediaPlayer or a MediaView. The playerMode set by
 * setMediaPlayer or setMediaView picks which backend every query and command goes to, so one of
 * them must be called with a non-null player before buttons, seeks or progress updates are used.
 * Dragging the bar pauses playback, records the prior state and seeks on release. progressHandler
 * refreshes bar and labels about once per second, and seek events are forwarded to an optional
 * external listener.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.media.ui.MediaView;
import com.drarano.omna.R;

public class PlaybackPlayerController extends RelativeLayout {

	// Widgets
	private Button nextButton, previousButton, playButton;
	TextView playTimeText;
	private TextView alltimeText;
	SeekBar seekBar;

	private String tag = "PlaybackPlayerController";

	/** player mode **/
	/* MediaPlayer mode */
	public static int MODE_PLAYER = 0;
	/* MediaView mode */
	public static int MODE_VIEW = 1;
	int playerMode = MODE_PLAYER;

	MediaPlayer mMediaPlayer;
	MediaView mMediaView;

	/**
	 * updatePlayButton runs at once and queries the new player, so a null argument throws here.
	 */
	public void setMediaPlayer(MediaPlayer mMediaPlayer) {
		playerMode = MODE_PLAYER;
		this.mMediaPlayer = mMediaPlayer;
		updatePlayButton();
	}

	public void setMediaView(MediaView mview) {
		playerMode = MODE_VIEW;
		this.mMediaView = mview;
		updatePlayButton();
	}

	public final boolean isPlaying() {
		boolean play = false;

		if (playerMode == MODE_PLAYER) {
			play = mMediaPlayer.isPlaying();
		} else if (playerMode == MODE_VIEW) {
			play = mMediaView.isPlaying();
		}

		return play;
	}

	public final void pausePlayback() {
		if (playerMode == MODE_PLAYER) {
			mMediaPlayer.pause();
		} else if (playerMode == MODE_VIEW) {

			mMediaView.pauseVideo();
		}
	}

	public int getCurrentPosition() {
		int current = 0;

		if (playerMode == MODE_PLAYER) {
			current = mMediaPlayer.getCurrentPosition();
		} else if (playerMode == MODE_VIEW) {
			current = mMediaView.getVideoCurrentPosition();
		}
		return current;
	}

	/**
	 * Get the media file duration in milisecond.
	 */
	public int getDuration() {
		int duration = 0;
		if (playerMode == MODE_PLAYER) {
			duration = mMediaPlayer.getDuration();
		} else if (playerMode == MODE_VIEW) {
			duration = mMediaView.getVideoDuration();
		}

		return duration;
	}

	/**
	 * Stop the progress update.
	 */
	public final void stopUpdatingProgress() {

		// Removes pending refresh messages, all sent with what 1, which ends the self-rescheduling
		// loop in progressHandler.
		progressHandler.removeMessages(1);
	}

	/**
	 * Update the seek bar and the time labels.
	 * 
	 * @return the current position in milliseconds
	 */
	public final int updateProgress(boolean force) {

		int cur = getCurrentPosition();

		int duration = getDuration();

		// force updates the display while paused, as after a seek; otherwise nothing changes
		// unless playing, though the position is still returned.
		if (force || isPlaying()) {

			if (seekBar != null && duration != 0) {
				Logger.info(tag, "setProgress", "Trace: current position is " + cur);
				Logger.info(tag, "setProgress", "Trace: duration is " + duration);

				// Scales to the bar's 0 to 1000 range: 30000 ms into a 120000 ms clip gives 1000 *
				// 30000 / 120000 = 250. Multiplying as a long keeps the product from overflowing
				// int, and a zero duration skips the bar so nothing divides by zero.
				long pos = 1000L * cur; // pos will be from 0 to 1000
				pos /= duration; // progress
				seekBar.setProgress((int) pos);

			}

			playTimeText.setText(formatTime(cur));
			alltimeText.setText(formatTime(duration));
		}

		return cur;
	}

	/**
	 * Format milliseconds as mm:ss, or h:mm:ss when at least one hour.
	 */
	static String formatTime(int milli) {

		// Seconds are truncated: 3725000 ms gives 3725 s, so h = 1, m = 62 % 60 = 2, s = 5,
		// printed 1:02:05; 65000 ms prints 01:05.
		int second = milli / 1000;

		int s = second % 60;

		int m = (second / 60) % 60;

		int h = second / 3600;

		if (h > 0) {
			return String.format("%d:%02d:%02d", h, m, s);
		} else {
			return String.format("%02d:%02d", m, s);
		}
	}

	/**
	 * Update play button.
	 */
	public final void updatePlayButton() {

		// Shows the pause image while playing and the play image otherwise, so it must be called
		// after every change of play state.
		if (isPlaying()) {
			playButton.setBackgroundResource(R.drawable.media_pause);
		} else {
			playButton.setBackgroundResource(R.drawable.media_play);
		}
	}

	public PlaybackPlayerController(Context context) {
		super(context);
		initView(context);
	}

	public PlaybackPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PlaybackPlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Last bar position set by the user, read when the drag ends; -1 until the user drags.
	 */
	private int seekProgress = -1;

	/**
	 * Seek bar progress change listener.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			Logger.debug(tag, "onStopTrackingTouch", "Trace: onStopTrackingTouch is called");

			// userSeeking is set only by user progress changes, so a touch that never moves the
			// bar does not seek.
			if (userSeeking) {
				userSeeking = false;

				// Converts the bar position back to ms: progress 999 of 1000 on a 60000 ms clip
				// gives 59940.
				long msec = (long) ((float) seekProgress / seekBar.getMax() * getDuration());

				Logger.info(tag, "onStopTrackingTouch", "Trace: seekTo msec = " + msec);
				// keep the seek position at least one second before the end
				if (getDuration() - msec < 1000) {
					// Continuing the example, 60000 - 59940 = 60 is under 1000, so the seek goes
					// to 59000; for clips under one second the target turns negative, which
					// seekVideo skips in MODE_VIEW.
					msec = getDuration() - 1000;
				}

				seekVideo((int) msec);

				// Forced because onStartTrackingTouch paused playback, so an unforced update would
				// leave the bar and labels unchanged.
				updateProgress(true);
				
				if(externalSeekListener != null){
					externalSeekListener.onStopTrackingTouch(seekBar);
				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Logger.debug(tag, "onStartTrackingTouch", "Trace: onStartTrackingTouch is called");

			// The playing state is saved before pausing; release does not resume playback, and
			// callers read the saved state through getBeforePlayingState.
			beforePlayingState = isPlaying();
			pausePlayback();
			updatePlayButton();
			
			if(externalSeekListener != null){
				externalSeekListener.onStartTrackingTouch(seekBar);
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser == true) {

				seekProgress = progress;
				userSeeking = true;

				Logger.debug(tag, "onProgressChanged", "Trace: onProgressChanged is called ");

				if(externalSeekListener != null){
					externalSeekListener.onProgressChanged(seekBar, progress, fromUser);
				}
			}

		}
	};

	/**
	 * Button click listener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the play button has a case: it toggles between pause and start on the active
			// backend, then refreshes the button image.
			switch (v.getId()) {
			case R.id.play:
				if (isPlaying()) {
					pausePlayback();
				} else {
					if (playerMode == MODE_PLAYER) {
						mMediaPlayer.start();
					} else if (playerMode == MODE_VIEW) {

						mMediaView.startVideo();
					}

				}
				updatePlayButton();
				break;
			}
		}
	};

	/**
	 * Init view.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.player_controller, this);
		previousButton = (Button) findViewById(R.id.previous);
		playButton = (Button) findViewById(R.id.play);
		nextButton = (Button) findViewById(R.id.next);
		playTimeText = (TextView) findViewById(R.id.playtime);
		alltimeText = (TextView) findViewById(R.id.alltime);
		seekBar = (SeekBar) findViewById(R.id.playbar);

		previousButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// The maximum of 1000 matches the per-mille scale hard-coded in updateProgress, so
		// changing one means changing the other.
		seekBar.setMax(1000);
	}

	private boolean userSeeking = false; // check the seek bar is changing by
											// user
	private boolean beforePlayingState = false; // check the controller before
												// seeking

	public boolean getBeforePlayingState() {
		return beforePlayingState;
	}

	/**
	 * Update process Handler.
	 */
	@SuppressLint("HandlerLeak")
	Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Reschedules itself for the next whole second of playback: at 12345 ms the delay is
			// 1000 - 345 = 655 ms. It keeps running while paused, updating nothing because force
			// is false.
			int pos = updateProgress(false);

			progressHandler.sendEmptyMessageDelayed(1, 1000 - (pos % 1000));
		}
	};

	void seekVideo(final int msec) {
		if (playerMode == MODE_PLAYER) {
			mMediaPlayer.seekTo(msec);
		} else if (playerMode == MODE_VIEW) {

			MediaView view = mMediaView;
			// In view mode the seek runs only when the video is ready and the target is
			// non-negative.
			if (view.isVideoReady() && msec >= 0) {
				try {
					Logger.info(view.tag, "seekVideo", "seekTo");
					view.videoPlayer.seekTo(msec);
				} catch (Exception e) {
					// seek failures are ignored
				}
			}
		}
	}
	
	private SeekBar.OnSeekBarChangeListener externalSeekListener;
	
	/**
	 * Receives each seek event after this controller has handled it; progress changes are
	 * forwarded only when made by the user.
	 */
	public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
		externalSeekListener = listener;
	}

}
