/*
 * Shows a router's status screen: upload and download speed, WAN and LAN addresses, and three
 * device lists (connected, suspect, blocked). On resume it either reuses a relay the TunnelManager
 * already holds or opens a tunnel and waits for a TunnelResult, then builds a RouterController
 * that fetches all settings into the RouterSettings singleton. Router results come back as
 * RouterEvent messages on routerHandler, which redraws the views from that singleton. A 90-second
 * timeout task and every failure path end in the same reconnect dialog. setRouterInfo must run
 * before onCreateView, because the title is read from routerInfo there.
 */
package com.solsalix.unify.fragment.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.ConnectionConfig.ProtocolMode;
import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.request.router.RouterController;
import com.drarano.framework.request.RouterSettings;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.tunnel.TunnelManager.RelayInfo;
import com.drarano.framework.tunnel.TunnelManager.TunnelResult;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.solsalix.TunnelWorker.TunnelEvent;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.net.Config;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.drarano.omna.R;

import java.text.DecimalFormat;
import java.util.List;

public final class RouterStatusFragment extends ViewReadyFragment implements TunnelListener {
	
	/**
	 * Supplied by the pushed detail fragment; while it reports busy, showTimeoutDialog shows
	 * nothing.
	 */
	public interface BusyChecker {
		boolean isBusy();
	}
	
	/**
	 * One row of a device list, stored as the row view's tag so clickListener can read it back.
	 * index is the row's place among the rows of its own list, position its index in the
	 * RouterSettings source list, and status is "CONNECTED", "SUSPECT" or "BLOCKED".
	 */
	public final class RouterEntry {
		int index = -1;
		int position = -1;
		String status = null;
		String name = "";
		String mac = "";
		String ip = "";
		
		RouterEntry(int index, int position, String status, String name, String mac, String ip) {
			this.index = index;
			this.position = position;
			this.status = status;
			this.name = name;
			this.mac = mac;
			this.ip = ip;
		}
	}

	private final String logTag = "RouterStatusFragment";
	private final String connectedStatus = "CONNECTED";
	private final String suspectStatus = "SUSPECT";
	private final String blockedStatus = "BLOCKED";
	/**
	 * Message code shared by timeoutTask, which sends it, and timeoutHandler, which handles it.
	 */
	public final int checkTimeoutCommand = 99;
	private SyncRequest routerInfo = null;
	protected DeviceSpec deviceInfo;
	protected final String timeoutSeconds = "60";
	/**
	 * Consumed by refreshIfNeeded, so a resume reloads only once after each pause or refresh
	 * click.
	 */
	protected boolean needsRefresh = true;
	protected TunnelManager tunnelController;
	protected RouterController routerClient;
	protected List<Integer> features;
	/**
	 * Set by CONNECT_SUCCESS; while true, a refresh redraws from the cached RouterSettings instead
	 * of reconnecting.
	 */
	protected boolean connected = false;
	/**
	 * Set by doReboot; once true, showTimeoutDialog stays silent.
	 */
	protected boolean rebooting = false;
	private TextView upSpeedText = null;
	private TextView downSpeedText = null;
	private TextView netIpText = null;
	private TextView lanIpText = null;
	private TextView titleText = null;
	private TextView connectDevicesImg = null;
	private TextView connectDevicesText = null;
	private ImageView refreshIcon = null;
	private Button rebootButton = null;
	private LinearLayout deviceList = null;
	private LinearLayout suspectList = null;
	private LinearLayout blockedList = null;
	private View dividerView = null;
	protected BusyChecker busyChecker;
	protected CustomDialog rebootDialog;
	protected DialogCallback progressDialog2;
	protected CustomDialog timeoutDialog;
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that constructs
	 * the fragment.
	 */
	protected Handler timeoutHandler = new Handler() {

		@Override
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			try {
				int i = message.what;
				switch (i) {
				case checkTimeoutCommand:
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: ### Received COMMAND_CHECK_TIMEOUT");
					// Acts only if loading is still in progress; if the load already finished, the
					// timeout is ignored.
					if (RouterStatusFragment.this.isProgressShowing()) {
						RouterStatusFragment.this.showSavingProgress();
						RouterStatusFragment.this.timeoutHandler.removeCallbacks(RouterStatusFragment.this.timeoutTask);
						RouterStatusFragment.this.dismissProgress();
						RouterStatusFragment.this.showTimeoutDialog();
						Logger.info("RouterStatusFragment", "handleMessage", "Trace: Command timeout, do reconnect or not");
					}
					break;
				default:
					
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				Logger.error("RouterStatusFragment", "handleMessage", ex.getMessage());
			}
		}
	};
	/**
	 * Receives each TunnelResult from onTunnelEvent; STATE_STARTED, STATE_STOPPED and STATE_FAILED
	 * all show the reconnect dialog, and any other state is ignored.
	 */
	protected Handler tunnelHandler = new Handler() {

		@Override
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			
			try {
				TunnelResult result = (TunnelResult)message.obj;
				RelayInfo relayInfo;
				int port;
				if (result.state == TunnelEvent.STATE_STARTED) {
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: TUNNEL_CONN_STATE_NOT_READY");
					RouterStatusFragment.this.dismissProgress();
					RouterStatusFragment.this.showTimeoutDialog();
				} else if (result.state == TunnelEvent.STATE_SUCCEEDED) {
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: TUNNEL_CONN_STATE_READY");
					// The relay is keyed by device id, the same key loadSettings and onDestroy
					// use.
					relayInfo = RouterStatusFragment.this.tunnelController.getRelay(Integer.valueOf(deviceInfo.deviceId));
					 
					// flag bit 2 selects the secure relay port
					if ((result.device.protocol & 2) == 0) {
						port = relayInfo.getPort(1);
					} else {
						port = relayInfo.getPort(2);
					}
					// The port chosen here is only logged; setupRouterClient reads both ports
					// itself. Example: protocol 3 gives 3 & 2 = 2, so getPort(2) is logged.
					Logger.info("RouterStatusFragment", "handleMessage", "Trace: ip_port ip = " + relayInfo.ip + ", port = " + port);
					RouterStatusFragment.this.setupRouterClient(relayInfo);
				} else if (result.state == TunnelEvent.STATE_STOPPED) {
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: TUNNEL_CONN_STATE_CLOSED");
					RouterStatusFragment.this.dismissProgress();
					RouterStatusFragment.this.showTimeoutDialog();
				} else if (result.state == TunnelEvent.STATE_FAILED) {
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: TUNNEL_CONN_STATE_ERROR");
					RouterStatusFragment.this.dismissProgress();
					RouterStatusFragment.this.showTimeoutDialog();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				Logger.error("RouterStatusFragment", "handleMessage", ex.getMessage());
			}
		}
	};
	/**
	 * Posted by loadSettings with a 90000 ms delay; it sends the check through timeoutHandler so
	 * the check runs on that handler's thread.
	 */
	protected Runnable timeoutTask = new Runnable() {

		@Override
		public final void run() {
			Message msg = Message.obtain();
			msg.what = checkTimeoutCommand;
			RouterStatusFragment.this.timeoutHandler.sendMessage(msg);
		}
	};
	/**
	 * RouterController posts RouterEvent values here as msg.obj once setupRouterClient assigns
	 * this handler; updateFields also posts ROUTER_ERROR here. A null or non-RouterEvent obj
	 * throws, and the exception is caught and logged.
	 */
	protected Handler routerHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				RouterController.RouterEvent eventType = (RouterController.RouterEvent)msg.obj;
		
				switch (eventType) {
				case ROUTER_COMMAND_TIMEOUT:
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: ROUTER_COMMAND_TIMEOUT");
					RouterStatusFragment.this.dismissProgress();
					RouterStatusFragment.this.showTimeoutDialog();
					break;
				case ROUTER_ERROR:
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: ROUTER_ERROR");
					RouterStatusFragment.this.dismissProgress();
					RouterStatusFragment.this.showTimeoutDialog();
					break;
				case ROUTER_SPEED_REFRESHED:
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: ROUTER_SPEED_REFRESHED");
					RouterStatusFragment.this.updateSpeed();
					RouterStatusFragment.this.dismissProgress();
					break;
				case CONNECT_SUCCESS:
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: CONNECT_SUCCESS");
					// Set before updateFields so later refreshes only redraw.
					RouterStatusFragment.this.connected = true;
					RouterStatusFragment.this.updateFields();
					RouterStatusFragment.this.dismissProgress();
					break;
				case ROUTER_API_CHANGE:
					Logger.debug("RouterStatusFragment", "handleMessage", "Trace: ROUTER_API_CHANGE");
					break;
				}
			} catch (Exception ex) {
			    ex.printStackTrace();
			    Logger.error("RouterStatusFragment", "handleMessage", ex.getMessage());
			}
		}
	};
	/**
	 * Shared by the reboot button, the refresh icon and every device row; rows match neither view
	 * id and fall through to the tag branch.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public final void onClick(View view) {
			if (view.getId() == RouterStatusFragment.this.rebootButton.getId()) {
				// isOffline is true when airplane mode is off, so reboot and refresh run only
				// then.
				if (RouterStatusFragment.this.isOffline()) {
					RouterStatusFragment.this.showRebootDialog();
				}
				
	 		} else if (view.getId() == RouterStatusFragment.this.refreshIcon.getId()) {
				if (RouterStatusFragment.this.isOffline()) {
					// Clearing connected makes refreshIfNeeded call loadSettings, so this forces a
					// full reconnect instead of a redraw.
					RouterStatusFragment.this.needsRefresh = true;
					RouterStatusFragment.this.connected = false;
					RouterStatusFragment.this.refreshIfNeeded();
				}
				
			} else {
				Object tag = view.getTag();
				RouterEntry re = null;
				if (tag != null && tag instanceof RouterEntry) {
					re = (RouterEntry)tag;
				}
				
				// Suspect rows open nothing; connected and blocked rows push a detail fragment for
				// the tapped entry.
				if (!re.status.equals("SUSPECT")) {
					RouterConnectedDeviceFragment cdf = new RouterConnectedDeviceFragment();
					cdf.selectedDevice = re;
					// Taken from the detail fragment so this screen's reconnect dialog stays
					// hidden while that fragment reports busy.
					RouterStatusFragment.this.busyChecker = cdf.getBusyChecker();
					RouterStatusFragment.this.addFragment(cdf, "RouterStatusFragment");
				}
			}
		}
	};

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			upSpeedText = (TextView)rootView.findViewById(R.id.tv_up_speed);
			downSpeedText = (TextView)rootView.findViewById(R.id.tv_down_speed);
			connectDevicesImg = (TextView)rootView.findViewById(R.id.connect_devices_img);
			connectDevicesText = (TextView)rootView.findViewById(R.id.connect_devices_tv);
			netIpText = (TextView)rootView.findViewById(R.id.tv_net_ip);
			lanIpText = (TextView)rootView.findViewById(R.id.tv_lan_ip);
			titleText = (TextView)rootView.findViewById(R.id.action_bar_title);
			rebootButton = (Button)rootView.findViewById(R.id.btn_reboot);
			refreshIcon = (ImageView)rootView.findViewById(R.id.action_bar_refresh);
			dividerView = rootView.findViewById(R.id.divider_right);
			deviceList = (LinearLayout)rootView.findViewById(R.id.list_device);
			suspectList = (LinearLayout)rootView.findViewById(R.id.list_suspect);
			blockedList = (LinearLayout)rootView.findViewById(R.id.list_blocked);
			
			// Prefers the nickname and falls back to userName. A 20-character name becomes its
			// first 16 characters plus "...", 19 in all.
			String title = this.routerInfo.nickname != null ? this.routerInfo.nickname : this.routerInfo.userName;
			int titleLen = title.length();
			final int MAX_NICKNAME_LEN = 16;
			if (titleLen > MAX_NICKNAME_LEN) {
				title = title.substring(0, MAX_NICKNAME_LEN) + "...";
			}
			this.titleText.setText(title);
			
			// Placeholder rows stay until updateFields rebuilds the lists.
			addEmptyItem(deviceList, getString(R.string.no_connected_list));
			addEmptyItem(suspectList, getString(R.string.no_suspect_list));
			addEmptyItem(blockedList, getString(R.string.no_blocked_list));
			
			RouterSettings.getInstance().context = getActivity();
			
			// Fetched from the shared value store; setupRouterClient publishes the router
			// controller the same way under "id_router_ctrl".
			tunnelController = (TunnelManager)getValue2("id_tunnel_ctrl");
			
			rebootButton.setOnClickListener(this.clickListener);
			refreshIcon.setOnClickListener(this.clickListener);
		} catch(Exception ex) {
			// If any step throws, for example when routerInfo is still null, the later steps,
			// including the click listeners, are skipped.
			ex.printStackTrace();
		}
		return v;
    }

	/**
	 * features decides which router values updateFields treats as required, and it is also passed
	 * to RouterController.
	 */
	public final void setRouterInfo(SyncRequest routerInfo, DeviceSpec deviceSpec) {
		// deviceSpec supplies the tunnel key, the password and the token used by loadSettings and
		// setupRouterClient.
		this.routerInfo = routerInfo;
		this.deviceInfo = deviceSpec;
		this.features = routerInfo.codes;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_router_status;
	}

	@Override
	public final void onResume() {
		super.onResume();
		refreshIfNeeded();
	}

	/**
	 * Clears the flag before the work, then either reconnects (not connected) or redraws from
	 * cached settings.
	 */
	private void refreshIfNeeded() {
		if(needsRefresh) {
			needsRefresh = false;
			if(!connected) {
				loadSettings();
			} else {
				updateFields();
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// closeRouter drops the tunnel listener and every pending message; connected stays as it
		// is, so the next resume only redraws if the connection had succeeded.
		closeRouter();
		this.needsRefresh = true;
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		if (this.deviceInfo != null) {
			// Removing the tunnel means the next time the screen opens, getRelay misses and a new
			// tunnel is opened.
			tunnelController.removeTunnel(Integer.valueOf(this.deviceInfo.deviceId));
		}
		closeRouter();
	}

	@Override
	protected final void onLeftClick() {

	}

	@Override
	protected final void onRightClick() {
	}

	@Override
	protected final BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected final void onOkClick() {

	}

	@Override
	protected final void onBottomLeftClick() {

	}

	@Override
	protected final void onBottomRightClick() {

	}

	@Override
	public final void onTunnelEvent(int eventType, Object results) {
		try {
			// eventType is not used. A results object that is not a TunnelResult throws
			// ClassCastException, which is caught; a null result is dropped.
			TunnelResult result = (TunnelResult)results;
			if (result != null) {
				// Hands the result to tunnelHandler so it is processed on that handler's looper
				// thread.
				this.tunnelHandler.obtainMessage(0, result).sendToTarget();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		    Logger.error("RouterStatusFragment", "onEventRcv", ex.getMessage());
		}
	}

	private void loadSettings() {
		// A relay left from an earlier tunnel lets the load skip straight to setupRouterClient.
		RelayInfo relayInfo = this.tunnelController.getRelay(Integer.valueOf(deviceInfo.deviceId));
		showProgress(getActivity().getString(R.string.progressLoadSettings));
		
		// Removing before posting keeps at most one pending timeout when loads repeat, for example
		// after a reconnect from the dialog.
		this.timeoutHandler.removeCallbacks(timeoutTask);
		this.timeoutHandler.postDelayed(timeoutTask, 90000L);
		
		if (relayInfo == null) {
			// The listener is registered only when a tunnel has to be opened; closeRouter removes
			// it again.
			this.tunnelController.addListener(this);
			ServerConfig server = new ServerConfig();
			server.deviceId = deviceInfo.deviceId;
			server.sessionId = Integer.valueOf(deviceInfo.deviceId);
			server.displayName = deviceInfo.displayName;
			server.region = deviceInfo.hardwareVersion;
			server.setServerName(deviceInfo.getServerName());
			server.setUrl(deviceInfo.getUrl());
			server.setPassword(deviceInfo.getPassword());
			server.setHost(deviceInfo.getHost());
			server.setToken(deviceInfo.getToken());
			this.tunnelController.connectTunnel(server, false, 512);
		} else {
			setupRouterClient(relayInfo);
		}
	}

	private void setupRouterClient(RelayInfo relayInfo) {
        // flag bit 2 selects the secure connection mode
        boolean useHttp = (deviceInfo.serviceFlags & 2) == 0;
        
        // features tells the controller which setting groups to fetch.
        routerClient = new RouterController(getActivity(),
        								features,
        								"admin",
        								deviceInfo.getPassword(),
        								deviceInfo.getToken());
        
        ConnectionConfig routerConnCfg = new ConnectionConfig();
        routerConnCfg.path = String.valueOf(deviceInfo.deviceId);
        routerConnCfg.host = relayInfo.ip;
        // Both ports are filled; mode decides which one is used. Example: serviceFlags 6 gives 6 &
        // 2 = 2, so mode is HTTPS.
        routerConnCfg.port = relayInfo.getPort(1);
        routerConnCfg.sslPort = relayInfo.getPort(2);
        routerConnCfg.username = "admin";
        routerConnCfg.password = deviceInfo.getPassword();
        routerConnCfg.mode = useHttp ? ProtocolMode.HTTP : ProtocolMode.HTTPS;
        routerConnCfg.timeout = 30000;
        
        routerClient.setConfig(routerConnCfg);
        putValue("id_router_ctrl", routerClient);
        // The handler is set before the fetch below so its result events reach routerHandler.
        routerClient.handler = routerHandler;
        RouterSettings.getInstance().clearChanges();
        
        // With airplane mode on, nothing is fetched, and the progress stays up until the 90-second
        // timeout shows the reconnect dialog.
        if (isOffline()) {
            routerClient.getAllSettingsOfRouter();
        }
	}
	
	private void updateSpeed() {
		// The "###.#" pattern prints at most one fractional digit.
		DecimalFormat df = new DecimalFormat("###.#");
		float up = 0.0F;
		float down = 0.0F;
		
		try {
			String upStr = RouterSettings.getInstance().getBasicValue(RouterSettings.BasicField.VALUE_6);
		    // If parsing throws, the values not yet parsed stay 0; a failure on up also leaves
		    // down at 0, because down is never parsed.
		    up = Float.parseFloat(upStr);
			String downStr = RouterSettings.getInstance().getBasicValue(RouterSettings.BasicField.VALUE_5);
			down = Float.parseFloat(downStr);
		} catch(Exception ex) {
			ex.printStackTrace();
			Logger.error("RouterStatusFragment", "updateSpeed", ex.getMessage());
		}
		
		String upSpeedUnit = "bps";
		// Values above 999999 become Mbps and values above 1000 become Kbps. Example: 1500000
		// shows "1.5 Mbps", 2500 shows "2.5 Kbps", and exactly 1000 stays "1000 bps".
		if (up > 999999.0F) {
			upSpeedUnit = "Mbps";
			up = (float)(up / 1000000.0D);
		} else if (up > 1000.0F) {
			upSpeedUnit = "Kbps";
			up = (float)(up / 1000.0D);
		}
		
		String downSpeedUnit = "bps";
		if (down > 999999.0F) {
			downSpeedUnit = "Mbps";
			down = (float)(down / 1000000.0D);
		} else if (down > 1000.0F) {
			downSpeedUnit = "Kbps";
			down = (float)(down / 1000.0D);
		}
		
		upSpeedText.setText(df.format(up) + " " + upSpeedUnit);
		downSpeedText.setText(df.format(down) + " " + downSpeedUnit);
	}

	protected final void showTimeoutDialog() {
		// Several sources call this method (timeout, tunnel and router failures); the checks keep
		// to a single dialog and stay silent during a reboot or while the detail fragment is busy.
		if ((timeoutDialog == null || !timeoutDialog.isShowing())
				&& (!rebooting && (busyChecker == null || !busyChecker.isBusy()))) {
			String msg = getString(R.string.router_time_out_errmsg);
			timeoutDialog = ((BaseActivity)getActivity()).createPageWithExtra(
					getString(R.string.alert_button_cancel),
					getString(R.string.reconnect),
					getString(R.string.alert),
					msg,
					new CustomDialog.ClickListener() {

				@Override
				public final void onViewClick(View view) {
					// ID_SECOND leaves for the back-stack entry "RouterFragmentBubble"; ID_FIRST
					// retries through loadSettings, which also reposts the timeout.
					if(((Integer)view.getTag()).intValue() == CustomDialog.ID_SECOND) {
						RouterStatusFragment.this.timeoutDialog.dismiss();
						RouterStatusFragment.this.dismissProgress();
						RouterStatusFragment.this.popBackStackTo("RouterFragmentBubble");
					} else if(((Integer)view.getTag()).intValue() == CustomDialog.ID_FIRST) {
						RouterStatusFragment.this.timeoutDialog.dismiss();
						RouterStatusFragment.this.dismissProgress();
						RouterStatusFragment.this.loadSettings();
					}
				}

				@Override
				public final void onItemClick2(AdapterView<?> parent, int position) {
				}
			});
			// Not cancelable, so the user has to choose one of the two buttons.
			timeoutDialog.setCancelable(false);
			timeoutDialog.show();
		}
	}
	
	private void updateFields() {
		try {
			// every required router value must be present, otherwise an error is reported
			boolean hasError = true;
			// Trace: TYPE_BASIC needs basic VALUE_6 and toggle VALUE_1, TYPE_WIRELESS needs
			// WIRELESS_STA, and acl VALUE_6 is needed in every case. Example: features holding
			// only TYPE_WIRELESS, with WIRELESS_STA and acl VALUE_6 present, gives no error.
			if (!this.features.contains(RouterController.TYPE_BASIC) || RouterSettings.getInstance().getBasicValue(RouterSettings.BasicField.VALUE_6) != null) {
				if (!this.features.contains(RouterController.TYPE_WIRELESS) || RouterSettings.getInstance().getBasicSetting(RouterSettings.BasicKey.WIRELESS_STA) != null) {
					if (RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_6) != null) {
						hasError = false;
						if (this.features.contains(RouterController.TYPE_BASIC) && RouterSettings.getInstance().getToggleValue(RouterSettings.ToggleOption.VALUE_1) == null) {
							hasError = true;
						}
					}
				}
			}
			if (hasError) {
				// Pending router messages are dropped first, so the ROUTER_ERROR posted next leads
				// to the reconnect dialog without stale events racing it.
				closeRouter();
				Config.sslPort = 6;
				this.routerHandler.sendMessage(this.routerHandler.obtainMessage(0, RouterController.RouterEvent.ROUTER_ERROR));
			} else {
				// The divider turns yellow when the wireless station value is "1" in either the
				// basic or the advanced group; otherwise it turns red.
				if ((this.features.contains(RouterController.TYPE_WIRELESS))
						&& RouterSettings.getInstance()
								.getBasicSetting(RouterSettings.BasicKey.WIRELESS_STA).equals("1")) {
					dividerView
							.setBackgroundColor(getActivity().getResources()
									.getColor(R.color.line_yellow));
				} else if ((this.features.contains(RouterController.TYPE_ADVANCED))
						&& RouterSettings.getInstance()
								.getAdvancedSetting(RouterSettings.AdvancedKey.WIRELESS_STA)
								.equals("1")) {
					dividerView.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.line_yellow));
				} else {
					dividerView.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.red_alpha_80));
				}
				if (this.features.contains(RouterController.TYPE_BASIC)) {
					updateSpeed();
					setNetIpText(RouterSettings.getInstance().getBasicValue(RouterSettings.BasicField.VALUE_1));
				} else {
					setNetIpText("-");
				}
				// Clearing before the rebuild keeps repeated refreshes from duplicating rows or
				// leaving placeholders behind.
				this.deviceList.removeAllViews();
				this.blockedList.removeAllViews();
				this.suspectList.removeAllViews();
				String unknown= "--";
				int connectedCount = 0;
				int i = 0;
				// Wireless clients whose MAC isBlocked matches are left out; an empty name shows
				// as "--", and the row index counts only the rows kept.
				for (i = 0; i < RouterSettings.getInstance().getWirelessCount(); i++) {
					String name = RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_3, i);
					if (name.equalsIgnoreCase("")) {
						name = unknown;
					}
					if (!isBlocked(RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_2, i))) {
						RouterEntry re = new RouterEntry(connectedCount, i, "CONNECTED", name, RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_2, i), RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_1, i));
						addDeviceItem(this.deviceList, re);
						connectedCount++;
					}
				}
				
				int count = RouterSettings.getInstance().getUnwelcomeCount();
				int suspectCount = 0;
				// Suspect rows use i for both index and position, so index still counts the
				// skipped, blocked events.
				for (i = 0; i < count; i++) {
					String mac = RouterSettings.getInstance().getUnwelcomeEvent(i);
					if (!isBlocked(mac)) {
						RouterEntry re = new RouterEntry(i, i, "SUSPECT", unknown, mac, "-  .  -  .  -  .  -");
						addDeviceItem(this.suspectList, re);
						suspectCount++;
					}
				}
				
				int blockedCount = RouterSettings.getInstance().getMacFilterCount();
				int j = 0;
				// Every MAC filter address is listed, so j always equals i here.
				for (i = 0; i < blockedCount; i++) {
					String mac = RouterSettings.getInstance().getMacFilterAddress(i);
					RouterEntry re = new RouterEntry(j, i, "BLOCKED", unknown, mac, "-  .  -  .  -  .  -");
					addDeviceItem(this.blockedList, re);
					j++;
				}
				
				// Placeholders are re-added only to the lists that ended up empty.
				if (connectedCount == 0) {
					addEmptyItem(this.deviceList,
							getString(R.string.no_connected_list));
				}
				if (j == 0) {
					addEmptyItem(this.blockedList, getString(R.string.no_blocked_list));
				}
				if (suspectCount == 0) {
					addEmptyItem(this.suspectList,
							getString(R.string.no_suspect_list));
				}
				this.connectDevicesImg.setText(String.valueOf(connectedCount));
				this.connectDevicesText.setText(String.valueOf(connectedCount));
				// ConfigField values are used as one-based positions, hence the - 1.
				String lanIp = RouterSettings.getInstance().configValues[RouterSettings.ConfigField.VALUE_3 - 1];
				this.lanIpText.setText(lanIp);
			}
			// Only logs whether pending changes exist; nothing else depends on it here.
			if (RouterSettings.getInstance().hasChanges()) {
				Logger.info("RouterStatusFragment", "updateTextField",
						"Trace: getSettingsChanged = true");
			} else {
				Logger.info("RouterStatusFragment", "updateTextField",
						"Trace: getSettingsChanged = false");
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		    Logger.error("RouterStatusFragment", "updateTextField", ex.getMessage());
		}
	}

	private void closeRouter() {
		try {		
			// tunnelController is null until onCreateView has looked it up.
			if(this.tunnelController != null) {
				this.tunnelController.removeListener(this);
			}
			// Dropping all queued messages keeps events from a closed session from touching the
			// views after a pause. A timeout message already queued is still delivered, but it
			// acts only while progress is showing, and dismissProgress below hides it.
			this.tunnelHandler.removeCallbacksAndMessages(null);
			this.routerHandler.removeCallbacksAndMessages(null);
			this.timeoutHandler.removeCallbacks(this.timeoutTask);
			dismissProgress();
		} catch(Exception ex) {
			ex.printStackTrace();
			Logger.error("RouterStatusFragment", "close", ex.getMessage());
		}
	}
	
	private void setNetIpText(String text) {
		this.netIpText.setText(text);
	}

	private static boolean isBlocked(String macAddr) {
		boolean result = false;
		// Addresses are compared only while macFilter.enabled is not "1"; when it is "1", every
		// address counts as not blocked. Matching ignores case.
		if (!RouterSettings.getInstance().macFilter.enabled.equals("1")) {
		    
			int count = RouterSettings.getInstance().getMacFilterCount();
			for (int i = 0; i < count; i++) {
				if (RouterSettings.getInstance().getMacFilterAddress(i)
						.equalsIgnoreCase(macAddr)) {
					return true;
				}
			}
		}
		return result;
	}

	protected final boolean isOffline() {
		// True when airplane mode is off; callers use it to decide whether network work may start.
		return !NetworkUtils.isAirplaneModeOn(getActivity());
	}

	private void addDeviceItem(LinearLayout list, RouterEntry re) {
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(
				"layout_inflater");
		// Inflating with attachToRoot false takes the layout params from the list, and addView
		// below attaches the row once.
		View theDevice = layoutInflater.inflate(R.layout.router_connectionlist_item, list, false);
		TextView name = (TextView)theDevice.findViewById(R.id.device_name);
		TextView ip = (TextView)theDevice.findViewById(R.id.router_list_address);
		ImageView more = (ImageView)theDevice.findViewById(R.id.imgDeviceMore);
		// View.INVISIBLE keeps the icon's space in the row.
		if (re.status.equals("SUSPECT")) {
			more.setVisibility(View.INVISIBLE);
		}
		name.setText(re.name);
		// Rows read "ip / mac"; suspect and blocked rows carry a placeholder address.
		ip.setText(new StringBuilder().append(re.ip).append(" / ")
				.append(re.mac).toString());
		
		// clickListener reads this tag to tell which entry was tapped.
		theDevice.setTag(re);
		theDevice.setOnClickListener(this.clickListener);
		list.addView(theDevice);
	}

	private void addEmptyItem(LinearLayout list, String text) {
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService("layout_inflater");
		// Placeholder rows get no click listener and no tag, so they never reach clickListener's
		// tag branch.
		View theDevice = layoutInflater.inflate(R.layout.router_empty_item, list, false);
		TextView txtView = (TextView)theDevice.findViewById(R.id.txtEmpty);
		txtView.setText(text);
		list.addView(theDevice);
	}

	protected final void showRebootDialog() {
	    String msg;
		// Picks one of four messages. Example: no pending changes but dirtyMacFilter true gives
		// rebootAlertSuspect; pending changes together with either dirty flag gives
		// rebootAlertSuspectAndSetting.
		boolean settingsChanged = RouterSettings.getInstance().hasChanges();
		RouterSettings routerSettings = RouterSettings.getInstance();
		boolean wirelessDirty = routerSettings.dirtyWireless;
		boolean macFilterDirty = routerSettings.dirtyMacFilter;
		
		if (settingsChanged && (wirelessDirty | macFilterDirty)) {
			msg = getString(R.string.rebootAlertSuspectAndSetting);
		} else if (settingsChanged) {
			msg = getString(R.string.rebootAlertChanged);
		} else if (wirelessDirty | macFilterDirty) {
			msg = getString(R.string.rebootAlertSuspect);
		} else {
			msg = getString(R.string.rebootAlert);
		}
		
		// Every "60" in the chosen message becomes "90".
		String timeout = msg.replace("60", "90");
		rebootDialog = ((BaseActivity)getActivity()).createPageWithExtra(
				getString(R.string.alert_button_cancel),
				getString(R.string.alert_button_ok),
				getString(R.string.alert),
				timeout,
				new CustomDialog.ClickListener() {

			@Override
			public final void onViewClick(View view) {
				// ID_SECOND only closes the dialog; ID_FIRST starts the reboot.
				if(((Integer)view.getTag()).intValue() == CustomDialog.ID_SECOND) {
					RouterStatusFragment.this.rebootDialog.dismiss();
				} else if(((Integer)view.getTag()).intValue() == CustomDialog.ID_FIRST) {
					RouterStatusFragment.this.rebootDialog.dismiss();
					RouterStatusFragment.this.dismissProgress();
					RouterStatusFragment.this.progressDialog2 = ((BaseActivity)RouterStatusFragment.this.getActivity()).createControlByName(
							RouterStatusFragment.this.getString(R.string.rebooting), 
							RouterStatusFragment.this.getString(R.string.seconds),
							new DialogActions.Action() {

						@Override
						public final void run2() {
							// goBack runs when the rebooting progress dialog's action fires.
							RouterStatusFragment.this.goBack();
						}
					});
					RouterStatusFragment.this.progressDialog2.onConfirm();
					// Settings are restored and redrawn before applySettings is started on its own
					// thread.
					RouterStatusFragment.this.doReset();
					RouterStatusFragment.this.doReboot();
				}
			}

			@Override
			public final void onItemClick2(AdapterView<?> parent, int position) {
			}
		});
		rebootDialog.show();
	}

	protected final void doReboot() {
		// Set before the work starts so failures reported during the reboot do not open the
		// reconnect dialog.
		this.rebooting = true;
		try {
			// applySettings runs on a new thread, off the click handler's thread; an exception
			// thrown inside that thread is not caught by this try.
			new Thread(new Runnable() {
	
				@Override
				public final void run() {
					RouterStatusFragment.this.routerClient.applySettings(false);
				}
			}).start();
		} catch(Exception ex) {
			ex.printStackTrace();
			Logger.error("RouterStatusFragment", "doReboot", ex.getMessage());
		}
	}

	protected final void doReset() {
		try {
			// updateFields then redraws from the restored values, and the bottom bar is cleared
			// with null.
			RouterSettings.getInstance().restoreSettings();
			updateFields();
			setBottomBarConfig((BottomBarConfig)null);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error("RouterStatusFragment", "doReset", ex.getMessage());
		}
	}
}
