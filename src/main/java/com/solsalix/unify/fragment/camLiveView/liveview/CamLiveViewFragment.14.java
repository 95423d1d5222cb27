package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.drarano.audio.buffer.FeedListener;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CoverView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.SliderListener;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.LullabyPanel;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import java.lang.ref.WeakReference;

/**
 * Slider item ids follow one pattern: main items are 100x and their sub items are 20x0 and up. In
 * the code below, 1003 is two-way talk (2030/2031), 1004 view mode (2040-2045), 1005 white light
 * (2050-2052), 1006 sound (2000/2001), 1007 resolution (2060-2064) and 1002 presets (2070-2074).
 */
@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx implements View.OnClickListener,
																   FeedListener,  
																   EventListener2, 
																   TunnelListener,
																   DeviceManager.DeviceListener,
																   SolsalixCamPlayer.PlayerCallback,
																   PlayerListener {
	
	
	/** Log tag. */
	static String TAG = "CamLiveview"; 

	/** Flags */
	protected boolean isTalking = false;
	protected boolean isMuted = false;
	protected int presetIndexSel = 0;
	private boolean isFirstItemSelected = false;
	protected boolean isRecording = false;

	
	// Viewflipper
	protected ViewFlipper viewFlipper;

	protected LinearLayout bottomBar;

	// ImageView Button
	protected ImageView cameraIconD;
	protected ImageView cameraIconC;
	protected ImageView imgPtzPreset;

	// Info
	protected SharedPreferences prefs;
	protected DeviceInfo camera;	
	protected GlobalState cameraInfo;
	protected PlaybackState cameraInfo2;
	
	protected ImageButton resolution480Button;
	protected ImageButton resolution240Button;
	
	protected LinearLayout whiteLightLayout;
	
	// Curved Slider Bar
	protected CoverView coverView;
	protected CuvedSilderView sliderBar;
	protected ListView listView;
	
	// Additional Fisheye button
	protected ImageButton fisheye2pButton;
	
	// Player
	protected SolsalixCamPlayer camPlayer;
	
	// Lullaby Panel
	protected LullabyPanel lullabyPanel = null;
	
	// Handler
	protected final MessageHandler messageHandler;
	

	/**
	 * Process UI events for device.
	 */
	protected static final class MessageHandler extends Handler {

		/**
		 * The handler is static and holds the fragment only weakly, so queued messages do not keep
		 * it alive. Once it is collected, messages are skipped and only super runs.
		 */
		private final WeakReference<CamLiveViewFragment> activityRef;
		
		public MessageHandler(CamLiveViewFragment fragment) {
        	activityRef = new WeakReference<CamLiveViewFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message msg) {
        	// This cast runs before the try, so msg.obj must be a non-null EventType or
        	// handleMessage throws out of the handler.
        	Logger.info(TAG, "mMsgHandler ", "Handler " + ((EventType)msg.obj).name());
        	try
        	{
        		CamLiveViewFragment fragment = activityRef.get();
        		
        		if (fragment != null) {
        			
	        		switch ((EventType)msg.obj) {
		        		
		        		case SystemState_DisconnectedAndNotRetry:
		        			fragment.setControlsEnabled(false, "");
		        			fragment.showAlertDialog(fragment.getString(R.string.wifi_disconnect_title),fragment.getString(R.string.no_internet_errmsg));
		        			break;
		        			
		        		case DisconnectedOrFailed:
		        			fragment.setControlsEnabled(false, "");
		        			fragment.showNoInternetDialog();
		        			break;
		        		
		        		// Disable camera control and show error
		        		case TUNNEL_USR_COUNT_EXCESS:
		        			fragment.setControlsEnabled(false, "");
		        			fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_TUNNEL_EXCEED_MAX_CONNS));
		        			break;
		        			
		        		case TUNNEL_CONNECT_FAIL:
		        			// Only this case and the session cases below stop the stream. The
		        			// others only disable controls and show a dialog.
		        			fragment.releaseResources();
		        			fragment.setControlsEnabled(false, "");
		        			fragment.showReconnectDialog(fragment.getString(R.string.reconnect), fragment.getString(R.string.could_not_connect_device_content));
		        			break;
		        			
		        		// Stop camera communication and disable screen
		        		case TUNNEL_SESSION_ERROR:
		        		case TUNNEL_SESSION_UNAUTHORIZED:
		        		case TUNNEL_SESSION_TERMINATED:
		        		case TUNNEL_SESSION_REDIRECTED:
		        		case TUNNEL_LOCAL_SESSION_DESTROYED:
		        		case TUNNEL_REMOTE_SESSION_DESTROYED:
		        		case TUNNEL_PLAYER_CONNECTING_FAIL:
		        			
		        			// Stop the current video stream
		        			fragment.releaseResources();
		        			fragment.setControlsEnabled(false, "");
		        			// A positive what is shown as an error code. For example, what 7 gives
		        			// the message text followed by "(7)". Zero or negative shows the plain
		        			// text.
		        			if(msg.what > 0)
		        			{
		        				fragment.showReconnectDialog(fragment.getString(R.string.reconnect), fragment.getString(R.string.could_not_connect_device_content) + "(" + msg.what + ")");
		        				break;
		        			}
		        			fragment.showReconnectDialog(fragment.getString(R.string.reconnect), fragment.getString(R.string.could_not_connect_device_content));
		        			break;
		        			
		        		case TUNNEL_DEV_NOT_EXIST:
		        		case TUNNEL_DEV_OFFLINE:
		        		case TUNNEL_DEV_ERROR:
		        			fragment.setControlsEnabled(false, "");
		        			fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR));
		        			break;
		        			
		        		case CONFIG_DEVICE_NOT_OWNER:
		        			fragment.setControlsEnabled(false, "");
		        			fragment.showAlertDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR));
		        			break;
		        			
		        		case CONFIG_REMOTE_ACCESS_ERROR:
		        			fragment.setControlsEnabled(false, "");
		        			if(msg.what > 0)
		        			{
		        				fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR) + "(" + msg.what + ")");
		        				break;
		        			}
		        			fragment.showReconnectDialog(fragment.getString(R.string.warning), fragment.getString(R.string.MSI_EVENT_CAM_CONFIG_ERROR));
		        			break;
		        			
		        		case TUNNEL_DEV_EXCEED_MAX_DEVS:
		        			fragment.setControlsEnabled(false, "");
		        			fragment.showAlertDialog(fragment.getString(R.string.pop_msg_hint_max_device_title),fragment.getString(R.string.pop_msg_hint_max_device_content));
		        			break;
		        			
		        		default:
		        			break;
		        	}
	        	}

        	}catch(Exception ex){
        		
        		// Exceptions are logged and swallowed so one bad event cannot break later
        		// messages. super.handleMessage still runs.
        		ex.printStackTrace();
        		Logger.error(TAG, "mMsgHandler", "Exception: " + ex.getMessage());
        	}


            super.handleMessage(msg);
        }
    }

	
	
	/**
	 * Process UI events for device Action.
	 */
	protected static final class ActionHandler extends Handler {
		
		/**
		 * Holds the last snapshot toast so the next one can cancel it. Otherwise long toasts would
		 * queue one after another.
		 */
		private Toast toast = null;
		private final WeakReference<CamLiveViewFragment> activityRef;
		
		public ActionHandler(CamLiveViewFragment fragment) {
        	activityRef = new WeakReference<CamLiveViewFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message msg) {
        	
        	try
        	{
        		CamLiveViewFragment fragment = activityRef.get();
        		
        		if (fragment != null) {
        			// For PtzStateChanged and BabyCamStateChanged, what is a sub event code. For
        			// the *_Update events it is the state passed to the button update.
        			int what = msg.what;
	        		switch ((EventType)msg.obj) {
	        		
		        		case FisheyeButton_Update:
		        			// quality 1 selects the 1p2r icon. Any other quality shows 2p.
		        			if(fragment.cameraInfo2.quality == 1)
		        				fragment.fisheye2pButton.setBackgroundResource(R.drawable.btn_fisheye_sub_1p2r);
		        			else
		        				fragment.fisheye2pButton.setBackgroundResource(R.drawable.btn_fisheye_sub_2p);
		        			
		        			fragment.updateFisheyeButtons(what);
		        			break;
		        			
		        		case NightModeButton_Update:
		        			fragment.updateNightModeButtons(what);
		        			break;
		        			
		        		case WhiteLightButton_Update:
		        			fragment.updateWhiteLightButtons(what);
		        			break;
		        			
		        		case ViewModeButton_Update:
		        			fragment.updateViewModeButtons(what);
		        			break;
		        			
		        		// PTZ state; msg.what carries the sub event code
		        		case PtzStateChanged:
		        			// Code 48 rebuilds the PTZ view. Arrow mode is decided only when the
		        			// "arrowmode" preference is false or missing: on if channelInfo has
		        			// entries, off if it has none.
		        			if (what == 48)
		        			{
		        				fragment.camPlayer.resetPtzView();
		        				fragment.camPlayer.refreshPtzView();
		        				fragment.camPlayer.setPtzViewEnable(true);
		        				if (!fragment.prefs.getBoolean("arrowmode", false))
		        				{
		        					if (fragment.camera.channelInfo.entries.size()==0)
		        					{
		        						fragment.setArrowModeEnabled(false);
		        					}
		        					else
		        					{
		        						fragment.setArrowModeEnabled(true);
		        					}
		        				}
		        				fragment.setControlsEnabled(false, "");
		        				fragment.restartAutoHide();
		        				break;
		        			}
		        			if (what == 80)
		        			{
		        				// Code 80: if presets are not ready and the preference has not set
		        				// arrow mode, arrow mode is forced on and the preset icon shows
		        				// the problem state.
		        				if (!fragment.prefs.getBoolean("arrowmode", false) && !fragment.camera.isPresetReady())
		        				{
		        					fragment.setArrowModeEnabled(true);
		        					fragment.imgPtzPreset.setBackgroundResource(R.drawable.btn_ptzpreset_problem);
		        				}
		        				break;
		        			}
		        			if (what == 16)
		        			{
		        				fragment.handlePtzStart();
		        				break;
		        			}
		        			if (what == 32)
		        			{
		        				fragment.camPlayer.resetPtzPoints();
		        				break;
		        			}
		        			if (what == 64)
		        			{
		        				fragment.camPlayer.showPtzPoints();
		        				SolsalixCamPlayer player = fragment.camPlayer;
		        				int targetX = msg.arg1;
		        				int targetY = msg.arg2;
		        				// With no device the points are shown but not moved to a position.
		        				if (player.device != null)
		        				{
		        					// White marks the current position, red the target
		        					int currentX = player.device.channelInfo.positionX;
		        					int currentY = player.device.channelInfo.positionY;
		        					player.ptzView.setPointPosition(currentX, currentY, player.ptzView.getWhiteView());
		        					player.ptzView.setPointPosition(targetX, targetY, player.ptzView.getRedView());
		        				}
		        				break;
		        			}
		        			if (what == 65)
		        			{
		        				fragment.camPlayer.hidePtzPoints();
		        				break;
		        			}
		        			// Codes that match no branch here are ignored.
		        			if (what == 256)
		        			{
		        				fragment.onPtzHomeReached();
		        			}
		        			break;
		        			
		        		// Baby camera detection settings; msg.what selects the setting
		        		case BabyCamStateChanged:
		        			if (what == 112)
		        			{
		        				Logger.info(TAG, "mActionHandler", "baby sound " + fragment.cameraInfo2.soundDetection);
		        				fragment.camPlayer.setBabycamSoundDetection(fragment.cameraInfo2.soundDetection);
		        				break;
		        			}
		        			if (what == 128)
		        			{
		        				Logger.info(TAG, "mActionHandler", "baby motion " + fragment.cameraInfo2.motionDetection);
		        				fragment.camPlayer.setBabycamMotionDetection(fragment.cameraInfo2.motionDetection);
		        				break;
		        			}
		        			if (what == 144)
		        			{
		        				Logger.info(TAG, "mActionHandler", "baby temp " + fragment.cameraInfo2.tempDetection);
		        				fragment.camPlayer.setBabycamTempDectection(fragment.cameraInfo2.tempDetection);
		        				break;
		        			}
		        			// The boolean selects which limit is set: true with the high limit
		        			// (147), false with the low limit (148).
		        			if (what == 147)
		        			{
		        				fragment.camPlayer.setBabycamTempLimit(fragment.cameraInfo2.highTempLimit, true);
		        				break;
		        			}
		        			if (what == 148)
		        			{
		        				fragment.camPlayer.setBabycamTempLimit(fragment.cameraInfo2.lowTempLimit, false);
		        			}
		        			break;
	        		
		        		case SNAPSHOT_TAKEN:
		        		{
		        			String fileName = ConfigManager.getInstance(fragment.getActivity()).name;
		        			String msgText = fragment.getString(R.string.TakeSucceed) + " : " + fileName;
		        			
		        			if (toast != null) {
		        				toast.cancel();
		        			}
		        			
		        			toast = Toast.makeText(fragment.getActivity(), msgText, Toast.LENGTH_LONG);
		        			toast.show();
		        			// The preview is resumed only on success. SNAPSHOT_ERROR shows a toast
		        			// and does not resume it.
		        			fragment.camPlayer.resumePreview();
		        			
		        			fragment.onSnapshotTaken(fileName);
		        			break;
		        		}
		        			
		        		case SNAPSHOT_ERROR:
		        			
		        			// This toast is not stored in the toast field, so a later snapshot
		        			// toast does not cancel it.
		        			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ERR_MSG_TITLE_SNAPSHOT_ERROR), Toast.LENGTH_LONG).show();
		        			break;
		        			
		        		// Destroy activity
		        		case CameraDestoryed:
		        			fragment.readyToDestroy();
		        			break;
		        			
		        		case MCI_EVENT_GO_CAMERA_SETTING:
		        			fragment.switchFragment(new CameraSettingsFragment(), "CamSettings");
		        			break;
		        			
		        		case CAMERA_INFO_UPDATE_DONE:
		        			fragment.buildSliderItems();
		        			break;
	        			
		        		case SliderBar_PresetSelect:
		        			fragment.camPlayer.resumePreview();
		        			for (ChildItem slider : fragment.sliderBar.getChildViews()) {
		        		    	// Only ImageView children of main item 1002 are checked. The sub
		        		    	// item whose index equals presetIndexSel gets the focus icon, and
		        		    	// updatePresetFocus runs for each match.
		        		    	if (slider.index == 1002 && ImageView.class.isInstance(slider.view)) {
		        		    	   for (ChildItem subSlider : slider.children) {
		        		    		   if(subSlider.index == fragment.presetIndexSel && ImageView.class.isInstance(subSlider.view)){
		        		    			   ((ImageView)subSlider.view).setImageResource(R.drawable.liveview_sub_preset_focus);
		        		    			   fragment.updatePresetFocus();
		        		    		   }
		        		    	   }
		        		       }
		        		    }
		        			
		        			break;
		        			
		        		default:
		        			break;
	        		}
        		}
        		
        	}catch(Exception ex){
        		
        		ex.printStackTrace();
        		Logger.error(TAG, "mActionHandler", "Exception: " + ex.getMessage());
        	}
        	
            super.handleMessage(msg);
        }
    }
	
	protected static final class CountDownState {
		/** Enumeration. */
		public static final int HIDDEN = 1;
		public static final int SHOWN = 2;
		
		private static final int[] STATES = new int[] { HIDDEN , SHOWN};
		
		public static int[] getStates() {
			// A copy is returned, so callers cannot change the shared table that maps msg.what to
			// a state.
			return STATES.clone();
		}
		
		protected CountDownState() {
		}
	}
	
	protected static final class CountDownHandler extends Handler {
		
		/**
		 * Same weak reference pattern as MessageHandler, so a late countdown message after the
		 * fragment is gone is skipped.
		 */
		private final WeakReference<CamLiveViewFragment> activityRef;
		
		public CountDownHandler(CamLiveViewFragment fragment) {
        	activityRef = new WeakReference<CamLiveViewFragment>(fragment);
        }

        @Override
        public final void handleMessage(final Message msg) {
        	
			try {
	    		CamLiveViewFragment fragment = activityRef.get();
	    		
	    		if (fragment != null) {

	    			// msg.what is an index into STATES, not a state value: what 0 gives HIDDEN (1)
	    			// and what 1 gives SHOWN (2). Any other what throws an index exception, which
	    			// the catch below logs and drops.
	    			switch (CountDownState.getStates()[msg.what]) {
	    				
	    				case CountDownState.SHOWN:
	    					break;

	    				case CountDownState.HIDDEN:
	    					// INVISIBLE keeps the panel's layout space, unlike GONE. SHOWN changes
	    					// nothing here.
	    					fragment.countdownPanel.setVisibility(View.INVISIBLE);

	    					break;
	    			}
	    		}
			
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error(TAG, "mCountDownHandler", "Exception: " + ex.getMessage());
			}
			
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Forwards the wait view timeout to the message handler.
	 */
	private final class WaitViewTimeoutListener implements DialogActions.TimeoutListener {
		
		private WaitViewTimeoutListener() {
		}
		
		@Override
		public final void onTimeout() {
			// The timeout is posted as a message with what 0 rather than handled in this callback,
			// so it goes through messageHandler's queue. For the session cases there, what 0 adds
			// no "(n)" code.
			CamLiveViewFragment.this.messageHandler.sendMessage(CamLiveViewFragment.this.messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
		}
	}
	
	/**
	 * Hides the curved line once the cover animation ends.
	 */
	private final class CoverAnimationListener implements Animation.AnimationListener {
		
		private CoverAnimationListener() {
		}
		
		@Override
		public final void onAnimationStart(Animation animation) {
		}
		
		@Override
		public final void onAnimationEnd(Animation animation) {
			// The curved line is hidden only when the animation ends. Start and repeat do nothing.
			CamLiveViewFragment.this.coverView.setShowCuvredLine(false);
		}
		
		@Override
		public final void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * Handles clicks, long clicks and selection on the curved slider bar.
	 */
	final class SliderItemListener extends SliderListener {
		
		@Override
		public final void onItemClick(int itemId, int value) {
			// The auto hide timer restarts on every click, including the one blocked by the
			// recording check.
			CamLiveViewFragment.this.restartAutoHide();
			// Resolution cannot be changed while recording
			if (CamLiveViewFragment.this.isRecording && itemId >= 2060 && itemId <= 2064) {
				CamLiveViewFragment.this.showRecordingWarning();
			} else {
				switch (itemId) {
					case 1001:
						CamLiveViewFragment.this.isFirstItemSelected = true;
						CamLiveViewFragment.this.setFirstItemActive(CamLiveViewFragment.this.isFirstItemSelected);
						break;
					case 2000:
						CamLiveViewFragment.this.setMainItemIcon(1006, R.drawable.liveview_soundon_on_focus);
						CamLiveViewFragment.this.setSubItemFocus(2000, R.drawable.liveview_sub_soundon_on_focus);
						CamLiveViewFragment.this.setMuted(false);
						break;
					case 2001:
						CamLiveViewFragment.this.setMainItemIcon(1006, R.drawable.liveview_soundon_off_focus);
						CamLiveViewFragment.this.setSubItemFocus(2001, R.drawable.liveview_sub_soundon_off_focus);
						CamLiveViewFragment.this.setMuted(true);
						break;
					case 2030:
						CamLiveViewFragment.this.setMainItemIcon(1003, R.drawable.liveview_2way_on_focus);
						CamLiveViewFragment.this.setSubItemFocus(2030, R.drawable.liveview_sub_2way_on_focus);
						CamLiveViewFragment.this.setTwoWayTalk(true);
						// isTalking is what onItemSelected reads to refocus 2030 or 2031, so it
						// must track the last setTwoWayTalk call.
						CamLiveViewFragment.this.isTalking = true;
						break;
					case 2031:
						CamLiveViewFragment.this.setMainItemIcon(1003, R.drawable.liveview_2way_off_focus);
						CamLiveViewFragment.this.setSubItemFocus(2031, R.drawable.liveview_sub_2way_off_focus);
						CamLiveViewFragment.this.setTwoWayTalk(false);
						CamLiveViewFragment.this.isTalking = false;
						break;
					case 2040:
						CamLiveViewFragment.this.setMainItemIcon(1004, R.drawable.liveview_viewmode_1o_focus);
						break;
					case 2041:
						CamLiveViewFragment.this.setMainItemIcon(1004, R.drawable.liveview_viewmode_1o3r_focus);
						break;
					case 2042:
						CamLiveViewFragment.this.setMainItemIcon(1004, R.drawable.liveview_viewmode_1p2r_focus);
						break;
					case 2043:
						CamLiveViewFragment.this.setMainItemIcon(1004, R.drawable.liveview_viewmode_1r_focus);
						break;
					case 2044:
						CamLiveViewFragment.this.setMainItemIcon(1004, R.drawable.liveview_viewmode_2p_focus);
						break;
					case 2045:
						CamLiveViewFragment.this.setMainItemIcon(1004, R.drawable.liveview_viewmode_4r_focus);
						break;
					case 2050:
						CamLiveViewFragment.this.setMainItemIcon(1005, R.drawable.liveview_whitelight_on_focus);
						CamLiveViewFragment.this.setSubItemFocus(2050, R.drawable.liveview_sub_whitelight_on_focus);
						// White light modes: on is 1, off is 2 and auto is 3.
						CamLiveViewFragment.this.setWhiteLightMode(1);
						break;
					case 2051:
						CamLiveViewFragment.this.setMainItemIcon(1005, R.drawable.liveview_whitelight_off_focus);
						CamLiveViewFragment.this.setSubItemFocus(2051, R.drawable.liveview_sub_whitelight_off_focus);
						CamLiveViewFragment.this.setWhiteLightMode(2);
						break;
					case 2052:
						CamLiveViewFragment.this.setMainItemIcon(1005, R.drawable.liveview_whitelight_auto_focus);
						CamLiveViewFragment.this.setSubItemFocus(2052, R.drawable.liveview_sub_whitelight_auto_focus);
						CamLiveViewFragment.this.setWhiteLightMode(3);
						break;
					case 2060:
						// 2060 always sets 720p and, unlike 2061-2064, sets no sub item focus and
						// never checks customProfile.
						CamLiveViewFragment.this.setMainItemIcon(1007, R.drawable.liveview_hd_focus);
						CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P720);
						break;
					case 2061:
						CamLiveViewFragment.this.setMainItemIcon(1007, R.drawable.liveview_240p_focus);
						CamLiveViewFragment.this.setResolutionItemFocus(2061, R.drawable.liveview_sub_240p_focus, value);
						// With a custom profile, the slider value picks a stream profile instead
						// of a fixed resolution. The icon and focus are set either way.
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P240);
							break;
						}
						CamLiveViewFragment.this.setStreamProfile(value);
						break;
					case 2062:
						CamLiveViewFragment.this.setMainItemIcon(1007, R.drawable.liveview_480p_focus);
						CamLiveViewFragment.this.setResolutionItemFocus(2062, R.drawable.liveview_sub_480p_focus, value);
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P480);
							break;
						}
						CamLiveViewFragment.this.setStreamProfile(value);
						break;
					case 2063:
						CamLiveViewFragment.this.setMainItemIcon(1007, R.drawable.liveview_720p_focus);
						CamLiveViewFragment.this.setResolutionItemFocus(2063, R.drawable.liveview_sub_720p_focus, value);
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P720);
							break;
						}
						CamLiveViewFragment.this.setStreamProfile(value);
						break;
					case 2064:
						CamLiveViewFragment.this.setMainItemIcon(1007, R.drawable.liveview_1080p_focus);
						CamLiveViewFragment.this.setResolutionItemFocus(2064, R.drawable.liveview_sub_hd_focus, value);
						if (!CamLiveViewFragment.this.cameraInfo.customProfile) {
							CamLiveViewFragment.this.setResolution(DeviceSpec.CameraEvent.P1080);
							break;
						}
						CamLiveViewFragment.this.setStreamProfile(value);
						break;
					case 2070:
						CamLiveViewFragment.this.setSubItemFocus(2070, R.drawable.liveview_sub_preset_home_focus);
						CamLiveViewFragment.this.goToPtzHome();
						break;
					case 2071:
						// Presets 1-4 pass 0 instead of a focus drawable. Only home (2070) passes
						// one.
						CamLiveViewFragment.this.setSubItemFocus(2071, 0);
						CamLiveViewFragment.this.goToPreset(1);
						break;
					case 2072:
						CamLiveViewFragment.this.setSubItemFocus(2072, 0);
						CamLiveViewFragment.this.goToPreset(2);
						break;
					case 2073:
						CamLiveViewFragment.this.setSubItemFocus(2073, 0);
						CamLiveViewFragment.this.goToPreset(3);
						break;
					case 2074:
						CamLiveViewFragment.this.setSubItemFocus(2074, 0);
						CamLiveViewFragment.this.goToPreset(4);
						break;
					default:
						break;
				}
			}
		}
		
		@Override
		public final void onItemLongClick(int itemId) {
			// Long click only saves presets. The key's number follows the id: 2071 saves
			// "APP_PT_PRESET_1" up to 2074 with "APP_PT_PRESET_4". Other ids are ignored.
			switch (itemId) {
				case 2071:
					CamLiveViewFragment.this.savePreset(2071, "APP_PT_PRESET_1");
					break;
				case 2072:
					CamLiveViewFragment.this.savePreset(2072, "APP_PT_PRESET_2");
					break;
				case 2073:
					CamLiveViewFragment.this.savePreset(2073, "APP_PT_PRESET_3");
					break;
				case 2074:
					CamLiveViewFragment.this.savePreset(2074, "APP_PT_PRESET_4");
					break;
				default:
					break;
			}
		}
		
		@Override
		public final void onItemSelected(int itemId) {
			// The first-item flag is set only for 1001 and cleared by selecting any other item.
			if (itemId == 1001) {
				CamLiveViewFragment.this.isFirstItemSelected = true;
				CamLiveViewFragment.this.setFirstItemActive(CamLiveViewFragment.this.isFirstItemSelected);
			} else {
				CamLiveViewFragment.this.isFirstItemSelected = false;
				CamLiveViewFragment.this.setFirstItemActive(CamLiveViewFragment.this.isFirstItemSelected);
			}
			switch (itemId) {
				case 1003:
					// Selecting a main item refocuses the sub item that matches the current state:
					// two-way from isTalking, sound from isMuted, resolution from
					// camera.resolution.
					if (CamLiveViewFragment.this.isTalking) {
						CamLiveViewFragment.this.setSubItemFocus(2030, R.drawable.liveview_sub_2way_on_focus);
						break;
					}
					CamLiveViewFragment.this.setSubItemFocus(2031, R.drawable.liveview_sub_2way_off_focus);
					break;
				case 1005:
					CamLiveViewFragment.this.showWhiteLightState(CamLiveViewFragment.this.cameraInfo2.whiteLightMode);
					break;
				case 1006:
					if (CamLiveViewFragment.this.isMuted) {
						CamLiveViewFragment.this.setSubItemFocus(2001, R.drawable.liveview_sub_soundon_off_focus);
						break;
					}
					CamLiveViewFragment.this.setSubItemFocus(2000, R.drawable.liveview_sub_soundon_on_focus);
					break;
				case 1007:
					// A null resolution, or one not listed, leaves the sub item focus as it was.
					if (CamLiveViewFragment.this.camera.resolution != null) {
						switch (CamLiveViewFragment.this.camera.resolution) {
							case P240:
								CamLiveViewFragment.this.setSubItemFocus(2061, R.drawable.liveview_sub_240p_focus);
								break;
							case P480:
								CamLiveViewFragment.this.setSubItemFocus(2062, R.drawable.liveview_sub_480p_focus);
								break;
							case P720:
								CamLiveViewFragment.this.setSubItemFocus(2063, R.drawable.liveview_sub_720p_focus);
								break;
							case P1080:
								CamLiveViewFragment.this.setSubItemFocus(2064, R.drawable.liveview_sub_hd_focus);
								break;
							default:
								break;
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
