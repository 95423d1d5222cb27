package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.connection.HandlerRegistry;
import com.drarano.connection.PlayerController;
import com.drarano.connection.PlayerControllerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.nusp.SessionListener;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.TunnelConstants;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.stream.RtspSessionController;
import com.drarano.solsalix.nvr.tunnel.NvrTunnelManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.LullabyPanel;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.solsalix.player.PlayerListener;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainLandFragment;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx implements
	View.OnClickListener, AudioFeed.FeedListener, EventListener2, TunnelListener, DeviceManager.DeviceListener, SolsalixCamPlayer.PlayerCallback, PlayerListener {

	static String TAG = "CamLiveview";
	protected final MessageHandler messageHandler;

	protected CustomDialog alertDialog, dialogC;
	protected boolean isRecording = false, flagM = false, flagL = false, flagN = false,
			flagO = false, flagQ = false, flagR = false, flagS = false,
			isStreaming = false, flagY = false, destroyRequested = false, attached = true;

	protected CountDownTimer hideTimer;

	protected DeviceInfo camera;
	protected GlobalState cameraInfo;
	protected DeviceSpec.CameraSettings camControls;
	protected TunnelManager tunnelManager;
	protected SessionListener sessionListener;
	protected ImageButton ptzArrowButton, fisheye1rButton,
		resolution240Button, resolution480Button, whiteLightOffButton;

	protected TextView headerText, countDownText;

	protected MediaView mediaView;
	protected SolsalixCamPlayer camPlayer;
	protected ListView listView;
	protected ViewFlipper viewFlipper;
	protected PlayerController audioPlayer;

	protected RelativeLayout middleLayout, bottomLayout4;
	protected LinearLayout countdownPanel, controlLayout;
	protected LullabyPanel lullabyPanel = null;
	protected ImageView cameraIconA, cameraIconB, cameraIconC, cameraIconD,
		cameraIconL;
	protected ImageView imgSound;
	protected TextView deviceNameText;
	/**
	 * 1000 * 60 * 5 = 300000 ms, which is 5 minutes. The product is computed in int and fits
	 * before it is widened to long.
	 */
	protected long autoHideDelay = 1000*60*5;
	protected boolean countDownRunning = false;

	SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault());
	long lastEventTime = 0L;
	/**
	 * -1 is negative, so isVideoPlaying returns false in the refreshing, motion-supported case
	 * until camIndex is set.
	 */
	int camIndex = -1;
	protected OpenApiHelper backHandler;

	@Override
	public final void onTunnelEvent(int tunnelId, Object eventData) {
		try {
			// The tunnel manager reports events for every tunnel, so events for any tunnel other
			// than this camera's are dropped here.
			if(tunnelId != this.camera.tunnelId) return;
			// A payload that is not a TunnelResult throws ClassCastException, which the outer
			// catch only logs.
			TunnelManager.TunnelResult e = (TunnelManager.TunnelResult)eventData;
			if(e == null) return;
			switch(e.state) {
			//	Connected!
			case TUNNEL_CONN_STATE_READY:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_READY " + tunnelId);
				Logger.info(TAG, "onEventRcv", "getType=" + e.connType);
				Logger.debug(TAG, "onEventRcv", " GetLiveViewLog => TUNNEL_CONN_STATE_READY " + timeFormat.format(System.currentTimeMillis()));
				// The session id is copied before the branch, so both the direct and the NVR path
				// keep it.
				this.camera.sessionId = e.device.sessionId;
				if(camera.cameraStatus == DeviceSpec.CameraStatus.DIRECT) {
					// save relay info
					this.camera.connType = e.connType;
					// Only the direct path reads relay info from this fragment's own tunnel
					// manager; NVR reads it from the shared NvrTunnelManager.
					TunnelManager.RelayInfo relay = this.tunnelManager.getRelay(this.camera.tunnelId);
					if(relay != null) {
						Logger.info(TAG, "onEventRcv", "ip " + relay.ip);
						Logger.info(TAG, "onEventRcv", "port=" + relay.getPort(1) + " port=" + relay.getPort(2) + " port=" + relay.getSecondPort(1));
						this.camera.setIp(relay.ip);
						// Positional mapping: port 1 goes to port, port 2 to retryCount, and
						// second port 1 to errorCode. handleConnectionReady runs only after all
						// three are stored.
						this.camera.port = relay.getPort(1);
						this.camera.retryCount = relay.getPort(2);
						this.camera.errorCode = relay.getSecondPort(1);
						// With no relay info, READY leads to nothing beyond the stored session id
						// and connection type.
						this.handleConnectionReady();
					}
				} else {
					TunnelManager.RelayInfo relay = NvrTunnelManager.getInstance().getTunnelState();
					if (relay != null) {
						ChannelConfig channel = RtspSessionController.getInstance().currentStream;
						channel.title = relay.ip;
						channel.sortOrder = relay.getSecondPort(1);
						this.loadDeviceInfo();
					}
				}
				break;
			case TUNNEL_CONN_STATE_ERROR:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + tunnelId);
				// Establish error
				if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_CONNECT_TIMEOUT)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Time_Out));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_UNEXPECTED_CONTENT)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Unexpected_Content));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_ESTABLISH_FAIL)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_MAX_USERS)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Maximum_Connections));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER_INVALID_INFORMATION_1)
					messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Invalid_Information_1));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Device_Not_Ready));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_FAILED_CONNECT_RELAY_SERVER)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Fail));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_RELAY_SERVER_FULL)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Server_Full));
				else if(e.errorCode == TunnelConstants.ErrorCode.TUNNEL_ERROR_CODE_DEVICE_NOT_READY_TUNNEL_MSG_NOT_SENT)
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Msg_Not_Sent));
				break;
			case TUNNEL_CONN_STATE_NOT_READY:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + tunnelId);
				messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Device_Not_Ready));
				break;
			case TUNNEL_CONN_STATE_CLOSED:
				Logger.info(TAG, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + tunnelId);
				// A closed tunnel is reported as Tunnel_Establish_Time_Out, so the handler treats
				// it the same as a connect timeout.
				messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.Tunnel_Establish_Time_Out));
				break;
			default:
				break;
			}

		} catch (Exception e2) {
			Logger.error(TAG, "onEventRcv", "Exception: " + e2.getMessage());
			e2.printStackTrace();
		}
	}

	/**
	 * When refreshing, this returns false only if motion is supported and lastEventTime or
	 * camIndex is negative; otherwise it returns true without asking the player. When not
	 * refreshing, the answer comes from the player's surface view, and is false if either the
	 * player or its surface view is missing.
	 */
	protected final boolean isVideoPlaying() {
		if(cameraInfo.refreshing) {
			if(camControls.motionSupported && (lastEventTime < 0 || this.camIndex < 0))
				return false;
		} else {
			return this.camPlayer != null  && this.camPlayer.getSurfaceView() != null ?
					this.camPlayer.getSurfaceView().isPlaying() : false;
		}
		return true;
	}

	protected final void restartLiveView() {
		// Resets the auto-hide delay to the same 5 minutes used at construction.
		this.autoHideDelay = 1000*60*5;
		this.countdownPanel.setVisibility(View.INVISIBLE);
		this.countDownRunning = false;
		if(attached)  this.showWaitView(true,
				getString(com.drarano.omna.R.string.progressLoadSettings));
        // For NVR, the old tunnel's listener is removed and the tunnel dropped before
        // reconnecting, so the same listener is not registered twice.
        if(camera.cameraStatus == DeviceSpec.CameraStatus.NVR) {
        	NvrTunnelManager tm = NvrTunnelManager.getInstance();
    		if(tm.tunnel != null) {
    			tm.tunnel.removeListener(tm.eventListener);
    			tm.tunnel.removeTunnel(tm.settings.tunnelId);
    		}
    		tm = NvrTunnelManager.getInstance();
    		SessionListener listener = this.sessionListener;
    		if(tm.eventListener == null) {
    			tm.eventListener = tm.new TunnelEventListener();
    		}
    		tm.tunnel.addListener(tm.eventListener);
    		tm.callback = listener;
    		tm.tunnel.connectTunnel(tm.settings, false, 4);
        } else if(this.audioPlayer != null) {
        	if(this.camPlayer != null && attached) this.camPlayer.startPlayback();
        } else {
        	this.doConnect();
        }
	}

	@Override
	protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {return null;}

	@Override
	protected final void onBottomLeftClick() {}

	@Override
	protected final void onBottomRightClick() {}

	@Override
	protected final void onOkClick() {}

	@Override
	protected final BaseFragment.ActionBarConfig getActionBarConfig() {
		// The header shows the channel title while refreshing and the device display name
		// otherwise.
		if(this.cameraInfo != null && this.headerText != null) {
			if(this.cameraInfo.refreshing)
				this.headerText.setText(this.cameraInfo.selectedChannel.title);
			else
				this.headerText.setText(this.cameraInfo.selectedDevice.getDisplayName());
		}
		// The title is set directly on headerText, so no action bar config is returned.
		return null;
	}

	@Override
	protected final void onLeftClick() {}

	@Override
	protected final void onRightClick() {
		this.switchFragment(new CamMenuFragment(), "CamMenu");
	}

	@Override
	protected final void onItemClick3(BaseFragment.ActionBarConfig barConfig) {
		if(getActivity() != null && cameraInfo != null) {
			// The tablet bar is built only when GlobalState is active and flagY is clear;
			// otherwise the base class handles the click.
			if(GlobalState.isActive() && !flagY) {
				View layout = LayoutInflater.from(getActivity()).inflate(com.drarano.omna.R.layout.actionbar_tablet, null);
				ViewGroup titleContainer = getTitleContainer();
				TextView editText = (TextView)layout.findViewById(com.drarano.omna.R.id.barTitle);
				ImageButton rightImage = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage1);
				ImageButton rightImage2 = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage2);
				ImageButton rightImage3 = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage3);
				ImageButton rightImage4 = (ImageButton)layout.findViewById(com.drarano.omna.R.id.barRightImage4);
				rightImage.setSelected(true);
				rightImage2.setSelected(false);
				rightImage3.setSelected(false);
				rightImage4.setSelected(false);
				// rightImage4 is shown only in playback view mode, for a single-channel device,
				// when at least two devices are listed.
				rightImage4.setVisibility(GlobalState.getViewMode() == GlobalState.ViewKind.VIEW_PLAYBACK && !cameraInfo.selectedDevice.multiChannel && cameraInfo.deviceList.size() >= 2 ? View.VISIBLE : View.GONE);
				// NVR devices hide buttons 2, 3 and 4 regardless of the checks above.
				if(cameraInfo.selectedDevice.cameraStatus == DeviceSpec.CameraStatus.NVR) {
					rightImage3.setVisibility(View.GONE);
					rightImage2.setVisibility(View.GONE);
					rightImage4.setVisibility(View.GONE);
				}
				// hide playback unless its settings are enabled and unlocked
				if(cameraInfo.selectedDevice.multiChannel) {
					if(!(cameraInfo.selectedDevice.channelSettings.enabled && !cameraInfo.selectedDevice.channelSettings.locked))
						rightImage2.setVisibility(View.GONE);
				} else if(!(cameraInfo.selectedDevice.cameraSettings.enabled && !cameraInfo.selectedDevice.cameraSettings.locked))
					rightImage2.setVisibility(View.GONE);
				// The inflated bar is attached only when barConfig is non-null. The click
				// listeners below are set either way.
				if(barConfig != null) {
					editText.setText(barConfig.title);
					editText.setTextColor(barConfig.titleColor);
					layout.setBackgroundColor(barConfig.backgroundColor);
					titleContainer.removeAllViews();
					titleContainer.addView(layout);
					titleContainer.setVisibility(View.VISIBLE);
				}
				rightImage2.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View arg0) {
						CamLiveViewFragment.this.switchFragment(new PlaybackMainLandFragment(), "PlaybackMainpageLand");
					}
				});
				rightImage3.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View arg0) {
						CamLiveViewFragment.this.flagQ = true;
						CamLiveViewFragment.this.pausePlayer(false);
					}
				});
				rightImage4.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View arg0) {
						CamLiveViewFragment.this.flagR = true;
						CamLiveViewFragment.this.pausePlayer(false);
					}
				});
			} else {
				super.onItemClick3(barConfig);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without cameraInfo, resume does nothing beyond the base class.
		if(cameraInfo == null) return;
		Logger.debug(TAG, "onResume", "start");
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Re-adds the listener that onPause removes.
		if(this.tunnelManager != null) this.tunnelManager.addListener(this);
		// flagM is set by onPause, so the restart runs once per pause, and only while flagL is
		// clear.
		if(this.flagM && !this.flagL) {
			this.flagM = false;
			if(this.alertDialog != null && this.alertDialog.isShowing())
				this.alertDialog.dismiss();
			if(this.dialogC != null && this.dialogC.isShowing())
				this.dialogC.dismiss();
			this.showWaitView(true,
					getString(com.drarano.omna.R.string.progressLoadSettings));
			if (this.camPlayer != null && attached) this.camPlayer.startPlayback();
			// Direct cameras reconnect only when no audioPlayer remains; NVR cameras reload device
			// info instead.
			if (camera.cameraStatus == DeviceSpec.CameraStatus.DIRECT) {
				if (this.audioPlayer == null) this.doConnect();
			} else if (camera.cameraStatus == DeviceSpec.CameraStatus.NVR) {
				this.loadDeviceInfo();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause", "start");
		// Recording is stopped before the player is paused.
		if (this.isRecording) this.stopRecording();
		this.flagM = true;
		this.flagL = false;
		ConfigManager.setDebugMode(false);
		releaseOnPause();
		// The timer is nulled after cancel so later checks see that no countdown is pending.
		if(this.hideTimer != null) {
			this.hideTimer.cancel();
			this.hideTimer = null;
			this.countDownRunning = false;
		}
		this.pausePlayer(false);
		cancelPendingTasks();
		// Tunnel events stop reaching the paused fragment until onResume adds the listener back.
		if(tunnelManager != null) tunnelManager.removeListener(this);
		if(isStreaming) this.stopStreaming();
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resume allows sensor rotation; pause locks the screen back to portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// NVR playback is fully stopped here, not only paused.
		if(this.camera.cameraStatus == DeviceSpec.CameraStatus.NVR) this.camPlayer.stopPlayback();
		this.showWaitView(false, "");
	}

	@Override
	public final void goBack() {
		// While flagY is set and flagO is clear, back only calls exitExpandedMode.
		if(flagY && !flagO) {
			this.exitExpandedMode();
		} else {
			if (backHandler != null) backHandler.removeListener(this);
			Logger.debug(TAG, "goBack", "start");
			this.flagN = true;
			this.showWaitView(true, "");
            this.stopAll();
			// If flagO is clear, the fragment stays until readyToDestroy calls super.goBack.
			if(this.flagO) super.goBack();
		}
	}

	protected void stopAll() {
		Logger.debug(TAG, "stopAll", "start");
		if(this.hideTimer != null) {
			this.hideTimer.cancel();
			this.hideTimer = null;
			this.countDownRunning = false;
		}

		// For NVR, playback stops and the RTSP session closes before the generic pause and
		// release.
		if(camera.cameraStatus == DeviceSpec.CameraStatus.NVR) {
			this.camPlayer.stopPlayback();
			RtspSessionController.getInstance().closeSession();
		}
		if (this.camPlayer != null) {
			this.pausePlayer(true);
			if(this.mediaView != null) this.mediaView.release();
		}

		HandlerRegistry.getInstance().unregister(camera.macAddress);
		PlayerControllerRegistry.getInstance().unregister(camera.macAddress);
		if (audioPlayer != null) {
			audioPlayer = null;
		}
		ConfigManager.setDebugMode(false);
		if(isStreaming) this.stopStreaming();
		cancelPendingTasks();
		if (tunnelManager != null) {
			tunnelManager.removeTunnel(camera.tunnelId);
			tunnelManager.removeListener(CamLiveViewFragment.this);
		}
		if(this.lullabyPanel != null) this.lullabyPanel.stop();
		this.releaseResources2();
	}

	// this method can be called only once
	public final void readyToDestroy() {
		Logger.debug(TAG, "readyToDestroy", "start");
		if(!destroyRequested) {
			destroyRequested = true;
			super.goBack();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy", "start");
		this.showWaitView(false, "");
		if(this.alertDialog != null && this.alertDialog.isShowing())
			this.alertDialog.dismiss();
		if(this.dialogC != null && this.dialogC.isShowing())
			this.dialogC.dismiss();
		if(this.camPlayer != null) {
			SolsalixCamPlayer player = this.camPlayer;
			// Clearing the listener stops the player view from calling back into this fragment.
			if(player.playerView != null) {
				Logger.debug(SolsalixCamPlayer.TAG, "removeListener", "start");
				player.playerView.setListener(null);
			}
		}
		if(this.backHandler != null) this.backHandler.removeListener(this);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The cleanup below runs only when cameraInfo is set and GlobalState is not ready.
		if ( cameraInfo != null && !GlobalState.isReady()) {
			if(camera.cameraStatus == DeviceSpec.CameraStatus.DIRECT) {
				// The MAC is passed with colons removed and in lower case, so "AA:BB:CC:01:02:03"
				// becomes "aabbcc010203".
				super.showAlertDialog("id_clearselection",
						camera.macAddress.replace(":", "").toLowerCase());
			} else if(camera.cameraStatus == DeviceSpec.CameraStatus.NVR) {
				NvrTunnelManager.getInstance().callback = null;
			}
			if(cameraInfo != null && GlobalState.isActive()) {
				this.getActivity();
			}
			if (this.flagS)  super.showAlertDialog("id_firmwareupgrade", "" + this.camera.tunnelId);
			if(this.cameraInfo.refreshing) this.mediaView.setActive(false);
			if(this.cameraInfo.renderer != null) this.cameraInfo.renderer.removeListener(this);
			if(callback != null) callback.onEvent(this, "FragmentDestroy");
		}
		if(this.isRecording) this.stopRecording();
		super.onDestroy();
	}

	protected final void releaseResources() {
		if (this.hideTimer != null) {
			this.hideTimer.cancel();
			this.hideTimer = null;
			this.countDownRunning = false;
		}
		this.pausePlayer(true);
		HandlerRegistry.getInstance().unregister(camera.macAddress);
		PlayerControllerRegistry.getInstance().unregister(camera.macAddress);
		if (this.audioPlayer != null) {
			this.audioPlayer = null;
		}
		if (tunnelManager != null) {
			tunnelManager.removeTunnel(camera.tunnelId);
			tunnelManager.removeListener(this);
		}
	}
	protected final void pausePlayer(boolean release) {
		// In refreshing, motion-supported mode, resources are released through releaseResources2
		// and the release argument is not used.
		if (this.cameraInfo.refreshing  && camControls.motionSupported) {
			this.releaseResources2();
		} else if(this.camPlayer != null) {
			this.camPlayer.pause(release);
		}
	}

	public class ConfigHolder {
		public SyncRequest connection;
		public ViewUpdater pendingListener;

	}

	private final class CurveAnimationListener implements Animation.AnimationListener {
		@Override
		public final void onAnimationEnd(Animation animation) {CamLiveViewFragment.this.coverView.setShowCuvredLine(false);}
		@Override
		public final void onAnimationRepeat(Animation animation) {}
		@Override
		public final void onAnimationStart(Animation animation) {}
	}

	private final class WaitTimeoutListener implements DialogActions.Action {
		@Override
		public final void run2() {
			// Sends WaitView_Timeout through the same what=0 message path used for tunnel errors.
			CamLiveViewFragment.this.messageHandler.sendMessage(CamLiveViewFragment.this.messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
		}
	}

	/**
	 * The weak reference keeps pending messages from holding the fragment. Once the fragment is
	 * collected, messages are ignored.
	 */
	protected static final class CountDownHandler extends Handler {
		private final WeakReference<CamLiveViewFragment> activityRef;
		public CountDownHandler(CamLiveViewFragment activity) {
			this.activityRef = new WeakReference<CamLiveViewFragment>(activity);
		}
		@Override
		public final void handleMessage(Message msg) {
			try {
				CamLiveViewFragment activity = this.activityRef.get();
				if(activity != null) {
					// msg.what is an index into STATES, not a state value: 0 gives HIDDEN (1) and
					// 1 gives SHOWN (2). Any other value throws, and the exception is caught and
					// logged.
					int state = CountDownState.getStates()[msg.what];
					if(state == CountDownState.SHOWN) {

					} else if(state == CountDownState.HIDDEN) {
						activity.countdownPanel.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "mCountDownHandler", "Exception: " + e.getMessage());
			}
			// Runs even after an exception, because the catch above does not return.
			super.handleMessage(msg);
		}
	}

	protected static final class CountDownState {
		private static final int[] STATES;
		public static final int HIDDEN;
		public static final int SHOWN;

		/**
		 * Returns a copy, so callers cannot change STATES.
		 */
		public static int[] getStates() {
			return (int[])STATES.clone();
		}

		static {
			HIDDEN = 1;
			SHOWN = 2;
			STATES = new int[]{HIDDEN, SHOWN};
		}

		protected CountDownState() {}
	}
}
