/*
 * Plays one recorded video file, named by the "file" argument, in a MediaView rotated 90 degrees,
 * with a play button and a PlaybackPlayerController seek bar laid over it. Touching the video
 * shows or hides those controls through controlsHandler (message 1 shows them, message 0 hides
 * them). Each touch release or button click re-arms a five-second auto-hide. Pausing the fragment
 * releases the player and sets paused, so the next play click restarts the file rather than
 * resuming it. When playback completes the fragment fills the progress bar and goes back, and on
 * destroy it may resume its parent fragment.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.media.ui.DisplayConfig;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;

public final class PlaybackVideoFragment extends FragmentBaseEx implements SeekBar.OnSeekBarChangeListener, MediaView.Listener
{
	private  String logTag = "PlaybackVideopage";
	
	Fragment parentFragment;
	String fileName;

	/**
	 * Set by onPause after the player is released; while it is true the play button calls
	 * startPlayback to reopen the file instead of pause or resume.
	 */
	boolean paused = false;
	/**
	 * When true, onDestroy resumes parentFragment even without camera data or an active
	 * GlobalState, as long as parentFragment is set.
	 */
	boolean resumeOnDestroy = false;
	int savedOrientation;
    	
	TextView dateText;
	TextView  timeText;
	MediaView mediaView;
	Button playButton;
	FrameLayout playerLayout;
	LinearLayout detailLayout;
	PlaybackPlayerController playerController;
    
	@Override
	protected int getLayoutId() 
	{
		return R.layout.cam_playback_player;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		savedOrientation = getActivity().getRequestedOrientation();
		
		View view =  super.onCreateView(inflater, container, savedInstanceState);

		mediaView = (MediaView)view.findViewById(R.id.playview);
		playerController = (PlaybackPlayerController)view.findViewById(R.id.playcontroller);
		playerLayout = (FrameLayout)view.findViewById(R.id.playlayout);
		playButton = (Button)view.findViewById(R.id.play);
		detailLayout = (LinearLayout)view.findViewById(R.id.lnrDetail);
		dateText = (TextView)view.findViewById(R.id.txtDate);
		timeText = (TextView)view.findViewById(R.id.txtTime);		
		playButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Restarts the auto-hide timer: any pending hide is dropped and a new one is
				// queued five seconds out, so the controls stay up while the button is in use.
				controlsHandler.removeMessages(0);
				controlsHandler.sendEmptyMessageDelayed(0, 5000);
				
				// After onPause released the player, pause and resume no longer apply, so the file
				// is played again and the icon is set to pause directly.
				if(paused)
				{
					paused = false;
					startPlayback();
					playButton.setBackgroundResource(R.drawable.media_pause);
				}
				else
				{
					// Otherwise the live player is toggled, and updatePlayButton picks the icon
					// from the new playing state.
					if(mediaView.isPlaying())
						mediaView.pause();
					else
						mediaView.resume();
					updatePlayButton();
				}
			}
		});
       	// Controls start hidden; the controller drives its seek bar from mediaView and reports
       	// seek-bar events back to this fragment.
       	playerController.setVisibility(View.GONE);
       	playerController.setMediaView(mediaView);
       	playerController.setSeekBarChangeListener(this);
       	
		DisplayConfig config = new DisplayConfig();
		config.rotation = DisplayConfig.RotationMode.ROTATE_90;

		mediaView.setListener(this);
    	mediaView.setConfig(config);
    	
    	Bundle args = getArguments();
    	// getArguments must be non-null and should hold a "file" entry, because playback starts
    	// with it right away.
    	fileName = args.getString("file");
    	
    	startPlayback();
    	view.setOnTouchListener(new View.OnTouchListener() 
    	{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean consumed = false;
                int action = event.getAction();

                Rect mediaViewRect = new Rect();
                int[] playerViewCoord = new int[] { 0, 0 };
                mediaView.getHitRect(mediaViewRect);
                mediaView.getLocationInWindow(playerViewCoord);
                
                // The raw screen point is shifted by the view's window position and tested against
                // its hit rectangle; touches outside it are left unconsumed so other views can
                // handle them.
                int eventX = (int) event.getRawX() - playerViewCoord[0];
                int eventY = (int) event.getRawY() - playerViewCoord[1];
                
            	if(mediaViewRect.contains(eventX, eventY))
            	{
            		switch (action) 
                    {
                        case MotionEvent.ACTION_DOWN:
                        	// A press toggles the overlay: it shows the controls if they are
                        	// hidden and hides them at once otherwise.
                        	if(View.GONE == playerController.getVisibility())
                        		controlsHandler.sendEmptyMessage(1); 
                        	else
                        		controlsHandler.sendEmptyMessage(0);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        	// Releasing or cancelling a touch queues a hide five seconds later;
                        	// showControls cancels such a hide when the controls are brought back.
                        	controlsHandler.sendEmptyMessageDelayed(0, 5000);
                            break;
                        default:
                            break;
                    }

                    consumed = true;
            	}
                
                return consumed;
			}
		});
    	
		return view;
	}
	
	/**
	 * Uses the pause icon while the player reports playing and the play icon otherwise; it is
	 * called after each change that may flip playback.
	 */
	protected void updatePlayButton()
	{
		if(mediaView.isPlaying())
			playButton.setBackgroundResource(R.drawable.media_pause);
		else
			playButton.setBackgroundResource(R.drawable.media_play);
	}

     @Override
     protected void onBottomRightClick() {
    	 
     }

     @Override
     protected void onBottomLeftClick() {
    	 
     }

     @Override
     protected BottomBarConfig getBottomBarConfig() {
    	 
         return null;
     }

     @Override
     protected void onOkClick() {
    	 
     }
	
	protected void startPlayback()
	{
		Logger.debug(logTag, "startVideoPlayback", "Trace: startVideoPlayback");
		
    	mediaView.play(fileName);
	}
	
	/**
	 * The null checks allow this to run before onCreateView has found the views; stopping progress
	 * updates makes the controller stop refreshing along with the player.
	 */
	private void releasePlayer()
	{
		if(mediaView != null)
		{
			mediaView.release();
		}
		
		if(playerController != null)
			playerController.stopUpdatingProgress();
	}
	
	@Override
	protected void onLeftClick()
	{
		
	}
	
	@Override
	protected void onRightClick()
	{

	}
	
	@Override
	public void onPause() 
	{
		// Setting paused before the release makes the next play click call startPlayback.
		paused = true;
		releasePlayer();
		super.onPause();  
	}
	
	@Override
	public void onResume()
	{   
		// Resyncs the play icon with the player's state when the fragment returns.
		updatePlayButton();
		super.onResume();
	}
	
    @Override
    public void onDestroy() 
    {
    	releasePlayer();
    	// Pending show and hide messages are dropped so none of them runs against the views of a
    	// destroyed fragment.
    	controlsHandler.removeCallbacksAndMessages(null);
       
		// The grouping is ((camera data present and GlobalState active) or resumeOnDestroy) and
		// parentFragment set; for example, with no camera data, resumeOnDestroy true and a parent
		// set, the parent is resumed.
		if((getValue2("id_camera_data") != null && GlobalState.isActive() || resumeOnDestroy) && parentFragment != null)
			parentFragment.onResume();

        super.onDestroy();
    }
    
    @Override
    public void onMediaEvent(int what, Object info) 
    {
    	try
		{
	    	// 1893: playback reached the end of the file
	    	if(what == 1893)
	    	{
	    		Logger.debug(logTag, "OnListener", "Trace: ### onCompletion");
	    			    		
	    		// On completion the icon shows play, the time text is pinned to the full duration
	    		// and the seek bar to its maximum, and the controls are shown before the listener
	    		// is cleared and the fragment goes back.
	    		playButton.setBackgroundResource(R.drawable.media_play);
	    		
	        	if(playerController != null)
	        	{
	        		playerController.playTimeText.setText(PlaybackPlayerController.formatTime(playerController.getDuration()));
	        		playerController.seekBar.setProgress(playerController.seekBar.getMax());
	        		
	        		showControls();
	        	}
	        	mediaView.setListener(null);
	    		goBack();
	    	}
	    	// 1892: player error
	    	else if(what == 1892)
	    	{
	    		Logger.debug(logTag, "OnListener", "Trace: ### player error");
	    	}
		}
		catch (Exception e) 
		{
			// Any exception in event handling is printed and swallowed, so it does not escape the
			// media callback.
			e.printStackTrace();
		}
    }
	
    /**
     * Handler created with the fragment on the constructing thread's looper; what 0 hides the
     * controls, what 1 shows them, and other codes are ignored.
     */
    protected Handler controlsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 0:{
				hideControls();
			}break;
			case 1:{
				showControls();
			}break;
			}
		}
	};
	
	protected void showControls()
	{
		// Cancelling the pending hide keeps the controls up until a later touch release or button
		// click queues another one.
		controlsHandler.removeMessages(0);
	
		updatePlayButton();
		playButton.setVisibility(View.VISIBLE);
		
		playerController.setVisibility(View.VISIBLE);
		playerController.updateProgress(false);
		playerController.updatePlayButton();
    	// The controller's progress refresh starts one second later through its own handler;
    	// hideControls stops it.
    	playerController.progressHandler.sendEmptyMessageDelayed(1, 1000);
	}

	protected void hideControls()
	{
    	// A queued show is dropped so the controls cannot reappear right after this hide, and the
    	// progress refresh is stopped first.
    	controlsHandler.removeMessages(1);
    	playerController.stopUpdatingProgress();
    	
		// Two identical 300 ms fade-outs, one for each view, set their view to GONE only when the
		// fade ends, so the view stays laid out while it fades.
		Animation viewAnim = new AlphaAnimation(1.0f, 0.0f);
		viewAnim.setInterpolator(new AccelerateInterpolator());
		viewAnim.setDuration(300);
		viewAnim.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				playButton.setVisibility(View.GONE);
			}
		});
		
		Animation viewAnim2 = new AlphaAnimation(1.0f, 0.0f);
		viewAnim2.setInterpolator(new AccelerateInterpolator());
		viewAnim2.setDuration(300);
		viewAnim2.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				playerController.setVisibility(View.GONE);
			}
		});
		
    	// Only views that are visible are faded; if both are already gone, nothing changes.
    	if(playButton.getVisibility() == View.VISIBLE)
    	{
    		playButton.setAnimation(viewAnim);
    		playButton.startAnimation(viewAnim);	
    	}	
    	
    	if(playerController.getVisibility() == View.VISIBLE)
    	{
    		playerController.setAnimation(viewAnim2);
    		playerController.startAnimation(viewAnim2);
    	}
	}
	
	@Override
	protected void onItemClick3(ActionBarConfig config)
	{
		// Without an activity or camera data nothing changes; when GlobalState is inactive, the
		// base class handles the click.
		GlobalState camera = (GlobalState)getValue2("id_camera_data");
		if(getActivity() == null || camera == null)
			return;
		
		if(!GlobalState.isActive())
		{
			super.onItemClick3(config);
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflates a custom title bar with its menu and back button hidden, and swaps it into the
		// title container only when config is non-null, using the config's title, text colour and
		// background colour.
		View titleContainerView = inflater.inflate(R.layout.cam_playback_actionbar_tablet, null);
		ViewGroup titleContainer = getTitleContainer();
		
		LinearLayout titleBarMenu = (LinearLayout)titleContainerView.findViewById(R.id.barMenu);
		ImageButton titleBarBack = (ImageButton)titleContainerView.findViewById(R.id.barBackBtn);
		titleBarMenu.setVisibility(View.GONE);
		titleBarBack.setVisibility(View.GONE);
		TextView titleBarText = (TextView)titleContainerView.findViewById(R.id.barTitle);
		
		if(config != null)
		{
			titleBarText.setText(config.title);
			titleBarText.setTextColor(config.titleColor);
			titleContainerView.setBackgroundColor(config.backgroundColor);
			
			titleContainer.removeAllViews();
			titleContainer.addView(titleContainerView);
			titleContainer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected ActionBarConfig getActionBarConfig()
	{
		GlobalState camera = (GlobalState)getValue2("id_camera_data");

		// There is no action bar config when camera data is missing or GlobalState is inactive;
		// otherwise the title is the current device name.
		if(camera == null || !GlobalState.isActive())
			return null;
		
		ActionBarConfig actionConfig = new ActionBarConfig();
		actionConfig.backgroundColor = GlobalState.getSelectedIndex();
		actionConfig.titleColor = GlobalState.getAccentColor();
		actionConfig.title = camera.currentDevice.getName();
	
		return actionConfig;
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Starting a drag refreshes the play icon; the other seek-bar callbacks do nothing here.
		updatePlayButton();
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
}
