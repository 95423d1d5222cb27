package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import com.drarano.audio.CallbackRelay;
import com.drarano.audio.buffer.FeedListener;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.connection.HandlerRegistry;
import com.drarano.connection.PlayerController;
import com.drarano.connection.PlayerControllerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.scene.model.SiteInformation;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.player.message.PlayerMessages;
import com.drarano.solsalix.stream.MediaInfoMapper;
import com.drarano.solsalix.stream.RtspSessionController;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.drarano.router.hnap.HnapClient;
import com.solsalix.player.PlayerListener;
import com.solsalix.player.RtspManager;
import com.solsalix.sa.SA_ROLE;
import com.solsalix.sa.saObj;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Live view screen for one camera. It receives feed, tunnel, device and player callbacks.
 */
@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx implements View.OnClickListener,
        FeedListener, EventListener2, TunnelListener, DeviceManager.DeviceListener,
        SolsalixCamPlayer.PlayerCallback, PlayerListener {
	static  String TAG = "CamLiveview";


	protected final MessageHandler messageHandler;
	protected final ActionHandler audioHandler;
	protected final StateHandler connectHandler;
	
	protected ImageButton resolution240Button;
	protected ImageButton resolution480Button;
	protected ImageButton resolution720Button;
	protected ImageButton resolution1080Button;

	protected ImageButton ptzGestureButton;
	protected ImageButton ptzArrowButton;
 
	protected ImageButton nightModeAutoButton;
	protected ImageButton nightModeOnButton;
	protected ImageButton nightModeOffButton;

	protected ImageButton whiteLightAutoButton;
	protected ImageButton whiteLightOnButton;
	protected ImageButton whiteLightOffButton;

	protected ImageButton fisheye1oButton;
	protected ImageButton fisheye1rButton;
	protected ImageButton fisheye2pButton;
	protected ImageButton fisheye1o3rButton;
	protected ImageButton fisheye4rButton;

	protected int presetIndex;
  	
	
	
	protected ImageView imgInfo;
	protected ImageView imgSound;
	protected ImageView fisheyeIcon; 
	protected ImageView statusIcon;
	
	
	// Visibility states of the count-down panel.
	protected static final class CountDownState {		
		public static final int HIDDEN = 1;
		public static final int SHOWN = 2;
		private static final int[] STATES = {HIDDEN, SHOWN};
		
		public static int[] getStates() {
			// A copy is returned so callers cannot change the shared state table.
			return STATES.clone();
		}
		
		protected CountDownState() {}
	} 
	
	/**
	 * Holding the fragment weakly lets pending messages outlive it without keeping it in memory.
	 * Messages are ignored once it is gone.
	 */
	protected static final class CountDownHandler extends Handler {
		private final WeakReference<CamLiveViewFragment> activityRef;
	
		public CountDownHandler(CamLiveViewFragment activity) {
			this.activityRef = new WeakReference<CamLiveViewFragment>(activity);
		}
		
		@Override
	    public final void handleMessage(Message paramMessage) {            
	        try {
	            final CamLiveViewFragment activity = this.activityRef.get();
	            if (activity != null) {
	                // The message's what indexes the state table, so 0 means HIDDEN and 1 means
	                // SHOWN. Any other value throws, and the catch below only logs it.
	                final int countDownState = CountDownState.getStates()[paramMessage.what];
	                if (countDownState == CountDownState.SHOWN) {
	                	
	                } else if (countDownState == CountDownState.HIDDEN) {
	                	activity.countdownPanel.setVisibility(View.INVISIBLE); // Hide count down panel
	                }
	            }
	        } catch (Exception error) {
	            error.printStackTrace();
	            Logger.error(TAG, "mCountDownHandler", "Exception: " + error.getMessage());
	        }        
	        
	        // The base handler runs for every message, including ones whose state lookup failed.
	        super.handleMessage(paramMessage);
	    }
	}	
	
	protected CustomDialog firmwareDialog;

	protected String deviceAddress;
	protected int currentPage = 0;
	protected DeviceInfo camera;
	protected DeviceSpec.CameraSettings camControls;
	
	protected CallbackRelay audioManager;
	protected MediaInfo audioConfig;
	protected SolsalixCamPlayer camPlayer;
	protected PlayerController audioPlayer;
	protected CameraManager cameraControl;
	protected TunnelManager tunnelManager;
	
	protected CuvedSilderView sliderBar;
	
	protected ViewFlipper viewFlipper;	
	protected RelativeLayout bottomLayout4;
	protected LinearLayout bottomLayout2;
	
	
	
	
	/**
	 * When true, the firmware prompt is not shown.
	 */
	protected boolean firmwarePromptSuppressed = false;
	// Whether the sound is muted.
	protected boolean soundMuted = false;
	/**
	 * Chooses where bindResolutionButtons looks up its buttons.
	 */
	protected boolean dialogOpen = false;
	protected int lastErrorCode = 0;
	
	
	
	
	protected LinearLayout lullabyHideLayout;
	protected LinearLayout bottomLayout3;
	protected ListView listView;
	protected LinearLayout resolutionLayout;
	protected LinearLayout  ptzModeLayout;
	protected LinearLayout nightModeLayout;
	protected LinearLayout whiteLightLayout;
	protected LinearLayout bottomBar;
	protected ImageView previewImage;
	SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault());
	private int resolutionMode = 1;
	/**
	 * Gates both the start of playback and the firmware prompt.
	 */
	protected boolean attached = true;
	saObj saClient = new saObj();
	RtspManager rtspClient;
    FrameLayout loadingLayout;
	boolean rtspStarted=false;
	protected GlobalState cameraInfo;
	
	public class ConfigHolder {
		public ViewUpdater pendingListener;
		public SyncRequest connection;
	} 
	
	
	/**
	 * Posts WaitView_Timeout with what 0 to messageHandler when this action runs.
	 */
	private final class WaitTimeoutListener implements DialogActions.Action {
		@Override
		public final void run2() {
			messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
		}
	}
	
	
	/**
	 * Every button id must exist in the chosen container, because a missing one makes
	 * setOnClickListener throw. Nothing is bound until cameraInfo is set.
	 */
	private void bindResolutionButtons() {
		
		if(cameraInfo == null) {	
			return;
		}
		
		// While GlobalState is active or a dialog is open, the buttons are looked up in their own
		// panels instead of the whole content view.
		if (GlobalState.isActive() || dialogOpen) {			
			resolution240Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution240);
			resolution480Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution480);
			resolution720Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution720);
			resolution1080Button = (ImageButton) resolutionLayout.findViewById(R.id.btnResolution1080);
			ptzGestureButton = (ImageButton) ptzModeLayout.findViewById(R.id.btnPtzmodeGesture);
			ptzArrowButton = (ImageButton) ptzModeLayout.findViewById(R.id.btnPtzmodeArrow);
			nightModeAutoButton = (ImageButton) nightModeLayout.findViewById(R.id.btnNightmodeAuto);
			nightModeOnButton = (ImageButton) nightModeLayout.findViewById(R.id.btnNightmodeOn);
			nightModeOffButton = (ImageButton) nightModeLayout.findViewById(R.id.btnNightmodeOff);
			whiteLightAutoButton = (ImageButton)whiteLightLayout.findViewById(R.id.btnWhitelightAuto);
			whiteLightOnButton = (ImageButton) whiteLightLayout.findViewById(R.id.btnWhitelightOn);
			whiteLightOffButton = (ImageButton) whiteLightLayout.findViewById(R.id.btnWhitelightOff);
			fisheye1oButton = (ImageButton) bottomBar.findViewById(R.id.btnFisheye1o);
			fisheye1rButton = (ImageButton) bottomBar.findViewById(R.id.btnFisheye1r);
			fisheye2pButton = (ImageButton) bottomBar.findViewById(R.id.btnFisheye2p);
			fisheye1o3rButton = (ImageButton) bottomBar.findViewById(R.id.btnFisheye1o3r);
			fisheye4rButton = (ImageButton) bottomBar.findViewById(R.id.btnFisheye4r);
		} else {
			resolution240Button = (ImageButton) contentView.findViewById(R.id.btnResolution240);
			resolution480Button = (ImageButton) contentView.findViewById(R.id.btnResolution480);
			resolution720Button = (ImageButton) contentView.findViewById(R.id.btnResolution720);
			resolution1080Button = (ImageButton) contentView.findViewById(R.id.btnResolution1080);
			ptzGestureButton = (ImageButton) contentView.findViewById(R.id.btnPtzmodeGesture);
			ptzArrowButton = (ImageButton) contentView.findViewById(R.id.btnPtzmodeArrow);
			nightModeAutoButton = (ImageButton) contentView.findViewById(R.id.btnNightmodeAuto);
			nightModeOnButton = (ImageButton) contentView.findViewById(R.id.btnNightmodeOn);
			nightModeOffButton = (ImageButton) contentView.findViewById(R.id.btnNightmodeOff);
			whiteLightAutoButton = (ImageButton) contentView.findViewById(R.id.btnWhitelightAuto);
			whiteLightOnButton = (ImageButton) contentView.findViewById(R.id.btnWhitelightOn);
			whiteLightOffButton = (ImageButton) contentView.findViewById(R.id.btnWhitelightOff);
			fisheye1oButton = (ImageButton) contentView.findViewById(R.id.btnFisheye1o);
			fisheye1rButton = (ImageButton) contentView.findViewById(R.id.btnFisheye1r);
			fisheye2pButton = (ImageButton) contentView.findViewById(R.id.btnFisheye2p);
			fisheye1o3rButton = (ImageButton) contentView.findViewById(R.id.btnFisheye1o3r);
			fisheye4rButton = (ImageButton) contentView.findViewById(R.id.btnFisheye4r);
		}
		resolution240Button.setOnClickListener(this);
		resolution480Button.setOnClickListener(this);
		resolution720Button.setOnClickListener(this);
		resolution1080Button.setOnClickListener(this);
		ptzGestureButton.setOnClickListener(this);
		ptzArrowButton.setOnClickListener(this);
		nightModeAutoButton.setOnClickListener(this);
		nightModeOnButton.setOnClickListener(this);
		nightModeOffButton.setOnClickListener(this);
		whiteLightAutoButton.setOnClickListener(this);
		whiteLightOnButton.setOnClickListener(this);
		whiteLightOffButton.setOnClickListener(this);
		fisheye1oButton.setOnClickListener(this);
		fisheye1rButton.setOnClickListener(this);
		fisheye2pButton.setOnClickListener(this);
		fisheye1o3rButton.setOnClickListener(this);
		fisheye4rButton.setOnClickListener(this);
		// In mode 2 the 240 and 480 buttons get the clear and smooth backgrounds.
		if (this.resolutionMode == 2) {
			resolution240Button.setBackgroundResource(R.drawable.btn_resolution_sub_clear);
			resolution480Button.setBackgroundResource(R.drawable.btn_resolution_sub_smooth);
		}
	}
	
   
    

	
	
	
	/**
	 * Sets the icon of the slider item with index 1007 to match soundMuted. Items that are not
	 * ImageViews are left unchanged, and so is a bar without that item.
	 */
	private void updateSoundIcon()
	{
		if (soundMuted) {
			List<ChildItem> l=sliderBar.getChildViews();
        	for(ChildItem it:l)
        	{
        		if(it.index==1007)
        		{
        			if (ImageView.class.isInstance(it.view)) 
        			{
                		((ImageView) it.view).setImageResource(R.drawable.liveview_soundon_off_focus);		        			
        			}
        		}
        	}
		} else {
        	List<ChildItem> l=sliderBar.getChildViews();
        	for(ChildItem it:l)
        	{
        		if(it.index==1007)
        		{
        			if (ImageView.class.isInstance(it.view)) 
        			{
               		((ImageView) it.view).setImageResource(R.drawable.liveview_soundon_on_focus);
        			}
        		}
        	}
		}	 
	}

	
	
	
	/**
	 * The connecting state is posted first, before the current stream is read and described.
	 */
	protected final void loadDeviceInfo() {
		this.connectHandler.sendMessage(this.connectHandler.obtainMessage(0, PlayerMessages.MsgRouteState.MSG_CONNECTING));
		
		ChannelConfig ch= RtspSessionController.getInstance().currentStream;
		camera = MediaInfoMapper.convert(ch);

		this.deviceAddress = ch.address;
		// currentPage holds the stream port here and is later given to the audio client as its
		// port.
		this.currentPage = ch.port;
		
		RtspSessionController.getInstance().currentStream=ch;
		RtspSessionController.getInstance().describe();
	}
	
	/**
	 * While cameraInfo is refreshing, the stream comes over an SA connection or HLS. Otherwise it
	 * comes through local mode or a tunnel.
	 */
	protected final void doConnect() {	
		
		
		
		Logger.debug(TAG, "doConnect", "start");
		if(this.cameraInfo.refreshing) {				
			
			this.cameraInfo.renderer.addListener(this);	
			
			// The camera profile is requested only while the sound item is not on the slider bar.
			boolean soundOn = false;
			List<ChildItem> l=this.sliderBar.getChildViews();
			if( l!=null)
			{
	        	for(int i=0;i<l.size();i++)
	        	{
	        		if(l.get(i).index==1007)
	        		{
	        			soundOn=true;
	        		}
	        	}			
			}
			if(!soundOn)
			{
				String mac = cameraInfo.currentDevice.mac;
				String token = cameraInfo.uiCallback.token;								
				DeviceSession session = cameraInfo.renderer.findSession(mac, token); 							
				ArrayList<DeviceSession.Setting> settings = new ArrayList<DeviceSession.Setting>();	
				DeviceSession.Setting st = new DeviceSession.Setting();
				st.uid = 0;
				st.idx = -1;
				st.type = 39;
				st.name = "camera";					
				settings.add(st);						
				
				// The camera setting request is dropped when no connected session exists for this
				// MAC and token. Nothing here retries it.
				if (session != null && session.isConnected()) 
				{
					session.getSetting(mac, settings);
				}							
			}
			
			
        	if(camControls.useSaConnection) 
			{
				
        		this.camPlayer.setVisibility(View.GONE);
        		this.loadingLayout.setVisibility(View.VISIBLE);

        		// The RTSP manager is created and registered once. Later connects reuse it with
        		// its existing registration.
        		if(this.rtspClient==null)
        		{
					this.rtspClient = new RtspManager();
					this.rtspClient.onRegister(this);
					
					this.rtspClient.timeout = 10;
					this.rtspStarted = true;
					
				}
        		
        		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				// getIpAddress returns the IPv4 address with its first octet in the lowest byte,
				// so the bytes are read low to high; 0x0101A8C0 gives 192.168.1.1.
				String ip = String.format(Locale.getDefault(), "%d.%d.%d.%d", (ipAddress & 0xff),
						(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

				Object uuid = this.getStore().get("id_site_info");
				// Without site information in the store no SA connection is started, and the
				// loading layout shown above stays visible.
				if(uuid !=null)
				{
					// The STUN server is set only once. The stored flag makes later connects skip
					// this block even if the site information changes.
					if(this.getValue("id_stund_info") ==null)
					{
						String ep=((SiteInformation)uuid).stunAddress;
						// The STUN endpoint must be host:port and is split at the last colon. A
						// value ending in ":3478" passes 3478 as the port and everything before
						// that colon as the host.
						int index=ep.lastIndexOf(":");
						String ip_port=ep.substring(0, index);
						String port=ep.substring(index+1);
						this.saClient.sa_set_stund_info(ip_port, Integer.valueOf(port));
						this.putValue("id_stund_info",true);
					}
					this.saClient.sa_init(ip);
					this.saClient.setConnectionTimeout(10);
					this.saClient.sa_set_role(SA_ROLE.SA_ROLE_CLIENT.getValue());
					this.saClient.sa_set_event_cb(new SaEventListener(this), null);
					this.startSaConnection();
				}
			} 
        	else
			{
				
				String mac = cameraInfo.currentDevice.mac;
				String token = cameraInfo.uiCallback.token;
				DeviceSession cContext=cameraInfo.renderer.findByToken(token);
				DeviceSession session = cameraInfo.renderer.findSession(mac, token);
			
				// HLS plays directly only when the session for this MAC and token is connected and
				// differs from the token's own session. Otherwise viewing starts through the token
				// session if it is connected. With neither, a Stream_Video_Init_Fail event is
				// posted.
				if(cContext!= null && session != null && !cContext.equals(session) && session.isConnected())
				{
					String hlsurl=this.cameraInfo.uiCallback.hlsUrl;
					this.camPlayer.setDevice(camera);
					this.camPlayer.playUrl(hlsurl);
					Logger.info(TAG, "startHLSPlay", "HLS, mac = "+mac+", token = "+token);
				}	
				else if(cContext != null && cContext.isConnected())
				{
					cContext.startViewing(mac, 0, (long) DeviceSession.currentTimestamp());
					Logger.info(TAG, "startViewing", "HLS, mac = "+mac+", token = "+token);
				}
				else
				{
					this.messageHandler.sendMessage(this.messageHandler.obtainMessage(0, EventType.Stream_Video_Init_Fail));
					Logger.info(TAG, "streamFail", "HLS, no connection");
				}
			}   			
		} 
		else
		{
			// Local mode needs no tunnel. A camera that is neither local nor has a tunnel manager
			// gets no connection here.
			if (this.camera.localMode) {
				handleConnectionReady();
			} else if(this.tunnelManager != null) {
				// Check if the tunnel is established.
				Logger.debug(TAG, "doConnect", " GetLiveViewLog => create Tunnel "  + this.timeFormat.format(System.currentTimeMillis()));
				// The listener is registered before the lookup, so events from createTunnel below
				// reach this fragment.
				this.tunnelManager.addListener(this);
				// An existing tunnel is reused only when it also has relay info. Otherwise
				// execution falls through and a new tunnel is created.
				if (this.tunnelManager.getTunnel(this.camera.tunnelId) != null) {
					TunnelManager.RelayInfo r = this.tunnelManager.getRelay(this.camera.tunnelId);
					if (r != null) {
						Logger.info(TAG, "doConnect", "tunnel found!");
						this.camera.setTunnelAddress(r.host);
						// Relay port 1 carries HTTP and port 2 the stream. The local stream port
						// comes from local port 1.
						this.camera.httpPort = r.getPort(1);
						this.camera.streamPort = r.getPort(2);
						this.camera.localStreamPort = r.getLocalPort(1);
						this.camera.tunnelKey= r.key;
						
						final TunnelWorker.TunnelState state = r.getState();
						if (state == TunnelWorker.TunnelState.LOCAL) {
							this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
						} else if (state == TunnelWorker.TunnelState.REMOTE) {
							this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
						} else {
							this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
						}
						
						handleConnectionReady();
						// Returning here keeps a second tunnel from being created for the same
						// tunnel id.
						return;
					}
				}
			   Logger.info(TAG, "doConnect", "createTunnel");
			   DeviceInfo d = this.camera;
			   final ServerConfig config = new ServerConfig();
			   config.deviceId = d.mac;
			   config.sessionId = d.tunnelId;
			   config.displayName = d.displayName;
			   config.region = d.region;

			   config.setLocalAddress(d.getLocalAddress());
			   config.setTunnelAddress(d.getTunnelAddress());
			   config.setUserName(d.getUserName());
			   config.setUserId(d.getUserId());
			   config.setPassword(d.getPassword());
			   this.tunnelManager.createTunnel(config);
		   }
	   }
   	}
	
	/**
	 * Builds the connection config from the local or the tunnel address, then binds audio, camera
	 * control and the player to it.
	 */
	private void handleConnectionReady() {
		Logger.debug(TAG, "handleConnectionReady", "start");
		this.deviceAddress = "";
		this.currentPage = 0;
		this.audioConfig = PlayerController.createAudioDevice(this.camera);
		// Create the connection configuration.
		
		final ConnectionConfig config = new ConnectionConfig();
		config.path = String.valueOf(this.camera.tunnelId);
		if (this.camera.localMode) {
			this.deviceAddress = this.camera.getLocalAddress();
			this.currentPage = this.camera.localStreamPort;
			config.host = this.camera.getLocalAddress();
			config.port = this.camera.getLocalPort();
			// The SSL port is the stream port in both modes.
			config.sslPort = this.camera.streamPort;
			config.username = "admin";
			config.password = this.camera.getPassword();
			this.audioConfig.genre = "admin";
			this.audioConfig.album = this.camera.getPassword();
			config.mode = ConnectionConfig.ProtocolMode.HTTP;
		} else {
			this.deviceAddress = this.camera.getTunnelAddress();
			this.currentPage = this.camera.streamPort;
			config.host = this.camera.getTunnelAddress();
			config.port = this.camera.getTunnelPort();
			config.sslPort = this.camera.streamPort;
			config.username = "admin";
			config.password = this.camera.getPassword();
			this.audioConfig.genre = "admin";
			this.audioConfig.album = this.camera.getPassword();
			config.mode = ConnectionConfig.ProtocolMode.HTTP;
		} 
		this.presetIndex = config.mode;
		this.audioManager = new CallbackRelay(this.audioHandler, this);
		this.audioManager.client.setMediaInfo(this.audioConfig);
		this.audioManager.client.host = this.deviceAddress;
		this.audioManager.client.port = this.currentPage;
		// Get the camera controller.
		this.cameraControl = HandlerRegistry.getInstance().find(this.camera.mac);
		if (this.cameraControl == null)	{
			this.cameraControl = new CameraManager(config, this.camera.model); 
			HandlerRegistry.getInstance().register(this.camera.mac, this.cameraControl);
		} else {
			this.cameraControl.getLedState(config);
			this.cameraControl.deviceModel = this.camera.model;
		}
		this.cameraControl.timeoutSeconds = this.currentPage;	
		this.cameraControl.deviceSettings = this.camControls;
		this.cameraControl.cameraInfo = this.camera.cameraDetails;

		// Get the player controller.
		this.audioPlayer = PlayerControllerRegistry.getInstance().find(this.camera.mac);
		if (this.audioPlayer == null) {
			if(this.camera.localMode) 
			{
				this.audioPlayer = new PlayerController(getActivity(), this.camera, true /* liveview */, null);
			} 
			else 
			{
				this.audioPlayer = new PlayerController(getActivity(), this.camera, true /* liveview */, this.tunnelManager);
			}
			PlayerControllerRegistry.getInstance().register(this.camera.mac, this.audioPlayer);
		}
		this.audioPlayer.liveMode = true;
		this.audioPlayer.setCamera(this.camera);
		this.audioPlayer.setMute(this.soundMuted);
		this.audioPlayer.mediaView = this.camPlayer.getSurfaceView();

		this.camPlayer.setDevice(this.camera);
		// Set the player controller.
		this.camPlayer.setPlayerController(this.audioPlayer);
		// Playback starts only while the fragment is attached. Otherwise the player is configured
		// but not started.
		if(this.attached)	{
			this.camPlayer.startPlayback();
		}
		
		// Firmware status is queried only over a local tunnel connection. In local mode this
		// depends on the connType already set on the camera.
		if (TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL == this.camera.connType) { 
			HnapClient.getFirmwareStatus(config, new FirmwareStatusCallback(this));
		} 
	}
	
	
	/**
	 * Shows the firmware prompt only when all of these hold: the camera is remote, not offline and
	 * out of date; GlobalState is not ready; the prompt is not suppressed; no prompt is showing;
	 * and the fragment is attached.
	 */
	protected void checkFirmwareUpgrade() {		
		if(!camera.localMode && !GlobalState.isReady())
		{
			if(camera.status != DeviceSpec.CameraStatus.OFFLINE && !camera.isFirmwareUpToDate() && !firmwarePromptSuppressed && (firmwareDialog==null || firmwareDialog !=null && !firmwareDialog.isShowing()) && attached)
			{							
				 firmwareDialog=((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.cancel),getString(R.string.new_firmware_upgrade), 
					 getString(R.string.new_firmware_available), getString(R.string.new_firmware_available_msg), new UpgradeDialogListener(this));
				 firmwareDialog.show();
			}
		}
	}	
}
