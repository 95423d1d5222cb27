/*
 * Hosts the main home screen. It wires shared helpers into a key-value store, binds an event
 * service and a firmware service, and reacts to network and device events. onCreate sends the user
 * to LaunchActivity when the store has no API helper. Otherwise it puts the tunnel, photo manager,
 * upgrade list and device manager into the store, where later callbacks read them back. A
 * connectivity receiver rebuilds device sessions when the network comes up and tears them down
 * when it drops, while onDeviceResponse routes pushed device events by type. Firmware upgrades go
 * out through dispatchResult to the bound FWService, and status comes back through
 * FirmwareStatusListener, which updates the upgrade list and posts result dialogs through
 * PopupHandler.
 */
package com.solsalix.unify.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SiteInformation;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.scene.model.UpgradeFW;
import com.drarano.framework.profile.UpgradingDevice;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.BaseActivity.ActivityResultListener;
import com.drarano.framework.ui.BaseActivity.ResultCallback;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.CustomDialog.ClickListener;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceManager.DeviceListener;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.device.DeviceSession.EventType;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.fragment.MainHomeFragment;
import com.solsalix.unify.fragment.MainHomeFragment.SlideUpClickListener;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment.ConfigHolder;
import com.solsalix.unify.fragment.menu.LoopViewPagerFragment.PageMode;
import com.solsalix.unify.fragment.playback.PlaybackMainFragment;
import com.solsalix.unify.fragment.playback.PlaybackMainFragment2;
import com.solsalix.unify.fragment.policy.DeviceInfoFragment;
import com.solsalix.unify.fragment.tutorial.TutorialFragment2;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;
import com.solsalix.unify.util.DeviceUtils;

import ui.custom.view.notice.Notice;
import ui.custom.view.notice.NoticeQueue;
import ui.custom.view.notice.PopupAnimations;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseDialogActivity implements DeviceListener {

	/**
	 * Tag used for every Logger call in this activity.
	 */
	String tag2 = "MainActivity";

	static {
		// Runs once when the class loads, before any instance exists, so the logger tag and the
		// error, info and debug levels are set before onCreate logs anything.
		System.setProperty(Logger.tagProperty, "Komfy");
		System.setProperty(Logger.errorProperty, "1");
		System.setProperty(Logger.infoProperty, "1");
		System.setProperty(Logger.debugProperty, "1");
	}

	final int mode = 1;

	private MainHomeFragment homeFragment;
	protected Handler handler;
	private Bundle savedState;

	private OpenApiHelper openApiCtrl;
	private TunnelManager tunnelCtrl;

	private RouteInfo appConfig;
	private SiteInformation siteInfo;
	/**
	 * Snapshots of the store entries "DeviceList" and "DeviceInfoFragment". refreshDevices and
	 * updateUnitInfo reload them, so they can fall behind the store until one of those runs.
	 */
	ArrayList<DeviceEntry2> deviceList;
	ArrayList<SyncRequest> deviceInfoList;
	/**
	 * Fragments that want onActivityResult callbacks; registerResultListener keeps the list free
	 * of duplicates.
	 */
	private ArrayList<ActivityResultListener> uiListeners = new ArrayList<ActivityResultListener>();
	private List<Refreshable> refreshables = new ArrayList<Refreshable>();
	DeviceManager deviceManager;
	GetEventService eventService;
	PopupHandler popupHandler;
	boolean eventServiceBound;
	/**
	 * Set in onCreate and used by FirmwareStatusListener as the context for LocalBroadcastManager.
	 */
	public static MainActivity current;
	
	/**
	 * Carries the dialog title, message and button text through Message.obj from
	 * FirmwareStatusListener to PopupHandler.
	 */
	final class DialogMessage{
		
		public String title;
		public String message;
		public String button;
		
		public DialogMessage(String title,String message,String button){
			this.title= title;
			this.message = message;
			this.button = button;
		}
		
	}
	
	/**
	 * Mutable box that lets the dialog's click listener reach a dialog that is created after the
	 * listener itself.
	 */
	final class DialogHolder{
		CustomDialog dialog;
	}

	/**
	 * Created in onCreate with the no-argument Handler constructor, so it is tied to that thread's
	 * looper. Status callbacks that arrive on other threads therefore build and show their dialogs
	 * on the UI thread.
	 */
	final class PopupHandler extends Handler {

		@Override
		public final void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				// FirmwareStatusListener sends what=1 on success and what=2 on failure, and both
				// cases are shown the same way. Any other what value is ignored.
				if (msg.what == 1 || msg.what == 2) {
					
					DialogMessage dialog = (DialogMessage)msg.obj;
					final DialogHolder holder = new DialogHolder();
					
					// The click listener is built before createPage returns, so it cannot capture
					// the dialog directly. It reads holder.dialog at click time, by which point
					// the field is set.
					holder.dialog = createPage(dialog.button,dialog.title,dialog.message ,
												new ClickListener() {
									
									@Override
									public void onViewClick(View v) {
										try {
											if (holder.dialog != null) {
												holder.dialog.dismiss();
											}
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onItemClick2(AdapterView<?> adapterView, int position) {
										
									}
								});
					
					if (holder.dialog!=null)
						holder.dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on this window, so the setting lasts only while this
	 * activity's window is shown.
	 */
	public final void setKeepScreenOn(boolean enable) {

		if(enable){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Callback that refreshDevices runs after it reloads the device lists from the store.
	 */
	public interface Refreshable {
		public void refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Requests fullscreen right after super.onCreate, before any further setup.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		savedState = savedInstanceState;
		current = this;

		handler = new Handler();

		String androidId = DeviceHelper.getAndroidId(getApplicationContext());
		String model = Build.MODEL;

		// The store comes from createStore. Without an API helper under "OpenApiCtrl" this screen
		// cannot run, so it starts LaunchActivity, finishes itself and returns before binding
		// services or registering the receiver.
		if (store != null) {
			openApiCtrl = (OpenApiHelper) store.get("OpenApiCtrl");
		}
		if ((store == null) || (openApiCtrl == null)) {
			Intent launchAct = new Intent();
			launchAct.setClass(this, LaunchActivity.class);
			startActivity(launchAct);
			finish();
			return;
		}

		// Stamps the API helper with the Android ID and device model, then stores it back under
		// the same key that the services read.
		openApiCtrl.setCredentials(androidId, model);
		store.put("OpenApiCtrl", openApiCtrl);

		// Each shared helper is created only if absent and then published under a fixed store key,
		// which FWService, GetEventService and the fragments read.
		if(tunnelCtrl == null) {
			tunnelCtrl = new TunnelManager(this);
		}
		store.put("id_tunnel_ctrl", tunnelCtrl);

		PhotoManager manager = new PhotoManager(this);
		store.put("id_photo_manger", manager);

		if(upfwDevices == null) {
			upfwDevices = new ArrayList<UpgradingDevice>();
		}
		store.put("id_upfw_devs", upfwDevices);

		// The owner id and token in userAccount feed the DeviceManager account below.
		appConfig = openApiCtrl.userAccount;

		siteInfo = (SiteInformation) store.get("id_site_info");
		deviceList = (ArrayList<DeviceEntry2>) store.get("DeviceList");
		deviceInfoList = (ArrayList<SyncRequest>) store.get("DeviceInfoFragment");

		// The firmware listener and the popup handler are created once per instance. onResume and
		// fwServiceConnection hand fwCounterListener to the service.
		if (fwCounterListener == null) {
			fwCounterListener = new FirmwareStatusListener();
		}
		if (popupHandler == null) {
			popupHandler = new PopupHandler();
		}

        // eventServiceBound is set as soon as bindService is called, while fwServiceBound is set
        // only in onServiceConnected. onDestroy therefore unbinds the event service even if it
        // never connected.
        Intent intent = new Intent(this, GetEventService.class);
        bindService(intent, eventServiceConnection, Context.BIND_AUTO_CREATE);
        eventServiceBound = true;
        bindService(new Intent(this, FWService.class), fwServiceConnection, Context.BIND_AUTO_CREATE);
        // Network changes drive session reconnects and disconnects in networkReceiver. onDestroy
        // unregisters it.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// device manager
		deviceManager = DeviceManager.getInstance(this);
		DeviceManager.AccountInfo account = new DeviceManager.AccountInfo();
		account.clientName = Build.MODEL;
		account.ownerId = appConfig.ownerId;
		account.ownerToken = appConfig.ownerToken;
		deviceManager.account = account;
		store.put("devmgr", deviceManager);

		// Finishes a still-open LoginActivity and clears its static reference, so back navigation
		// cannot return to login.
		if(LoginActivity.currentActivity!= null) {
			LoginActivity.currentActivity.finish();
			LoginActivity.currentActivity = null;
		}
	}

	/**
	 * Drops the event database and every file directly under the cnvr/file folder under the app
	 * files directory, then the folder itself. It then closes all device sessions and drops all
	 * device listeners.
	 */
	public final void clearCachedFiles() {
		deleteDatabase("UAPEventDB1");
		String filePath = getFilesDir().getPath()+"/cnvr/file/";
		
		File folder = new File(filePath);
		
		if(folder.exists()) {
			String files[] = folder.list();
			
			for(int i = 0; i < files.length; i++) {
				new File(folder, files[i]).delete();
			}
			
			// File.delete only removes an empty directory, so the children are deleted first.
			folder.delete();
		}
		
		deviceManager.disconnectAll();
		deviceManager.clearListeners();
	}

	/**
	 * Reloads both device lists from the store, then calls refresh on each registered Refreshable
	 * in the order they were added.
	 */
	public final void refreshDevices() {

		deviceList = (ArrayList<DeviceEntry2>) store.get("DeviceList");
		deviceInfoList = (ArrayList<SyncRequest>) store.get("DeviceInfoFragment");

		for (Refreshable refresh : refreshables) {
			refresh.refresh();
		}
	}

	/**
	 * Duplicate registrations are ignored, so each Refreshable is refreshed at most once per
	 * refreshDevices call.
	 */
	public final void addRefreshable(Refreshable refresh) {
		if (!refreshables.contains(refresh)) {
			refreshables.add(refresh);
		}
	}

	/**
	 * Finds the first entry equal to the argument and removes it. An unregistered argument changes
	 * nothing.
	 */
	public final void removeRefreshable(Refreshable refresh) {
		Refreshable found = null;

		for (Refreshable f : refreshables) {
			if (f.equals(refresh)) {
				found = f;
				break;
			}

		}

		if (found != null) {
			refreshables.remove(found);
		}
	}

	@Override
	protected final boolean isBackPressManaged() {
		return true;
	}

	@Override
	protected final Object createStore() {
		// The store for this activity is the MpnrspManager singleton.
		return MpnrspManager.getInstance();
	}

	@Override
	protected final Fragment createRootFragment() {
		// The home fragment is created once and reused, and putValue and the navigation helpers
		// use this same instance.
		if (null == homeFragment) {
			homeFragment = new MainHomeFragment();
		}
		return homeFragment;
	}

	@Override
	public final void registerResultListener(ActivityResultListener listener) {
		if (!uiListeners.contains(listener)) {
			uiListeners.add(listener);
		}
	}

	@Override
	public final void unregisterResultListener(ActivityResultListener listener) {
		ActivityResultListener found = null;

		for (ActivityResultListener f : uiListeners) {
			if (f.equals(listener)) {
				found = f;
				break;
			}

		}

		if (found != null) {
			uiListeners.remove(found);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		for (ActivityResultListener listener : uiListeners) {
			listener.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void dispatchResult(Object result) {
		try {
			UpgradingDevice dev = (UpgradingDevice) result;

			// The service's deviceCache is the store assigned in onServiceConnected, so the API
			// helper is taken from there when the service has none.
			if (fwService.apiClient == null) {
				fwService.apiClient = (OpenApiHelper) fwService.deviceCache.get("OpenApiCtrl");
			}
			if (fwService.apiClient != null) {

				// The service registers itself as the API listener only once, when it first moves
				// into the upgrading state.
				if (!fwService.upgrading) {
					fwService.apiClient.setListener(fwService);
					fwService.upgrading = true;
				}

				boolean found = false;

				for (int i = 0; i < fwService.upgradePool.size(); i++) {
					// A device already in upgradePool is skipped, so dispatching the same device
					// twice never starts a second UpgradeThread.
					if (fwService.upgradePool.get(i).deviceId == dev.deviceId) {
						found = true;
						break;
					}
				}

				if (!found) {
					// newly added device

					FWService.UpgradeEntry entry = fwService.new UpgradeEntry();

					entry.deviceId = dev.deviceId;

					fwService.store = MpnrspManager.getRegistry();

					// The registry keeps a per-device value under "FW_TICKCOUNT", keyed by the
					// decimal device id. A null value means no upgrade was in progress, so
					// counting starts at 0.
					String data = fwService.store.getValue("FW_TICKCOUNT", String.format("%d", dev.deviceId));

					if (data == null) {
						// new FW upgrade
						entry.progress = 0;
					} else {
						// continue FW upgrade, use previous tick count
						try {
							// A value that parses as an int is used as the progress, with
							// negatives clamped to 0. A non-numeric value falls back to 0.
							entry.progress = Integer.valueOf(data);

							if (entry.progress < 0) {
								entry.progress = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
							entry.progress = 0;
						}

						try {
							// When the value parses as a long, it is read as a millisecond
							// timestamp and progress becomes the number of whole 10-second
							// intervals since then. For example, a value 60,000 ms before now
							// gives 60000 / 10000 = 6.
							long stored = Long.valueOf(data);
							entry.progress = Long.valueOf((System.currentTimeMillis() - stored) / 10000L).intValue();
						} catch(Exception e) {
							e.printStackTrace();
						}

					}

					System.out.println(String.format("Counter:%d", entry.progress));

					// The entry is added to upgradePool before the thread starts, so a second
					// dispatch for the same device finds it and is skipped.
					fwService.upgradePool.add(entry);

					List<Contact> contacts = new ArrayList<Contact>();
					Contact contact = new Contact();
					contact.email = dev.email;
					contact.phone = dev.phone;
					contact.name = String.valueOf(dev.deviceId);
					contacts.add(contact);

					// Each newly queued device gets its own UpgradeThread on the service.
					fwService.new UpgradeThread(dev).start();

					Logger.debug("FWService", "TriggerFW_update", " SendGetDeviceInfo ");
				}

			}
		} catch (Exception e) {
			Logger.error(tag2, "TriggerFW", e.getMessage());
		}
	}

	@Override
	public final void putValue(String key, Object value) {
		try {
			if (key.equals("control")) {
				this.homeFragment.setPageMode(PageMode.FIRST);
			} else if (key.equals("setting")) {
				this.homeFragment.setPageMode(PageMode.SECOND);
			} else if (key.equals("oneclick")) {
				this.homeFragment.setPageMode(PageMode.THIRD);
			} else if (key.equals("service")) {
				this.homeFragment.setPageMode(PageMode.FOURTH);
			} else if (key.equals("device_setting")) {
				// Only this branch checks the value type. The other branches cast to ConfigHolder
				// directly.
				if (ConfigHolder.class.isInstance(value)) {
					MainHomeFragment parent = this.homeFragment;
					ConfigHolder holder = (ConfigHolder) value;
					// The holder's pendingListener is handed to the home fragment before the child
					// is added. The child reports back through callback, which is the home
					// fragment.
					parent.pendingListener = holder.pendingListener;

					DeviceInfoFragment spf = new DeviceInfoFragment();
					spf.device = holder.connection;
					spf.fromBubble = true;
					spf.callback = parent;

					parent.addFragment(spf, "DeviceInfoFragment");
				}
			} else if (key.equals("PlaybackMain")) {
				MainHomeFragment parent = this.homeFragment;
				ConfigHolder holder = (ConfigHolder) value;
				parent.pendingListener = holder.pendingListener;

				List<DeviceEntry2> entries = (List<DeviceEntry2>) parent.store.get("DeviceList");

				// Picks PlaybackMainFragment2 when DeviceHelper reports the connection as active
				// in the stored device list, and the older PlaybackMainFragment otherwise. Each is
				// added under its own tag.
				if(DeviceHelper.isStatusActive(holder.connection, entries)) {
					BaseFragment child = new PlaybackMainFragment2();
					child.callback = parent;

					parent.addFragment(child, "PlaybackMainGen2");

				} else {
					BaseFragment child = new PlaybackMainFragment();
					child.callback = parent;
					parent.addFragment(child, "PlaybackMain");

				}

			} else if (key.equals("TutorialLiveviewFragment")) {
				MainHomeFragment parent = this.homeFragment;
				ConfigHolder holder = (ConfigHolder) value;
				parent.pendingListener = holder.pendingListener;

				BaseFragment child = new TutorialFragment2();
				child.callback = parent;

				parent.addFragment(child, "TutorialLiveviewFragment");

			} else if (key.equals("id_firmwareupgrade")) {

                Logger.error(tag2, "id_firmwareupgrade", "solsalixNo = " + value);

                // The number is kept in firmwareSolsalixNo before going back; the home then follows the upgrade.
                firmwareSolsalixNo = (String)value;

				// Goes back first, then hands the stored number to
				// DeviceHelper.trackFirmwareUpgrade along with the store.
				this.goBack();
				DeviceHelper.trackFirmwareUpgrade(store, firmwareSolsalixNo);
			}
        } catch(Exception e) {
        }
	}

	/**
	 * Passes -1 as the second argument of updateGuide, as resetFragmentView does.
	 */
	public final void setPageEnabled(boolean enabled) {
		homeFragment.updateGuide(enabled, -1);
	}

	/**
	 * Closes the drawer, turns the guide off and shows the time and shortcut layouts again. It
	 * does nothing before the home fragment exists.
	 */
	public final void resetFragmentView() {

		if (homeFragment != null) {
			homeFragment.closeDrawer();
			MainHomeFragment parent = homeFragment;
			parent.updateGuide(false, -1);

			parent.timeLayout.setVisibility(View.VISIBLE);
			parent.shortcutLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// DialogHelper's foreground flag is true only between onStart and onStop.
		DialogHelper.setForeground(true);
	}

	@Override
	protected void onStop() {
		DialogHelper.setForeground(false);
		// All device sessions are closed whenever the activity stops. networkReceiver rebuilds
		// them on the next connectivity broadcast.
		deviceManager.disconnectAll();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The device listener and the firmware listener are attached only while resumed, and
		// onPause detaches both, so events never reach a paused activity. fwService may still be
		// null here if the binding has not completed; onServiceConnected sets the listener in that
		// case.
		if (deviceManager != null) {
			deviceManager.addListener(this);
		}
		if (fwService != null) {
			fwService.upgradeListener = fwCounterListener;
		}
	}

	/**
	 * Returns false when the vertical pager already shows page 0. Otherwise it pops back to
	 * "MainHome" and returns true at once. Resetting the pager, redrawing the blur view and
	 * showing the no-connection layout are posted on the handler and run 100 ms later.
	 */
	public final boolean navigateHomeIfNeeded() {
		boolean changed = false;

		int index = homeFragment.verticalPager.getCurrentItem();
		if (index != 0) {
			this.popBackStackTo("MainHome");
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					MainHomeFragment parent = homeFragment;
					parent.verticalPager.setCurrentItem(0, false);
					parent.blurringView.invalidate();
					parent.noConnectionLayout.setVisibility(View.VISIBLE);
					parent.noConnectionLayout.setOnClickListener(new SlideUpClickListener(parent));
				}

			}, 100L);
			changed = true;
		}

		return changed;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume. With upgradeListener cleared, firmware status updates reach no
		// listener in this activity while it is paused.
		if (deviceManager != null) {
			deviceManager.removeListener(this);
		}
		if (fwService != null) {
			fwService.upgradeListener = null;
		}
	}

	@Override
	protected void onDestroy() {

		// The event service binding is undone only once, because the flag is cleared after
		// unbinding.
		if(eventServiceBound) {
			unbindService(eventServiceConnection);
			eventServiceBound = false;
		}
		// fwServiceBound becomes true only after onServiceConnected, so a binding that never
		// connected is not unbound here.
		if (fwServiceBound) {
			unbindService(fwServiceConnection);
		}

		// Deletes every file in the playback temp directory from CameraUtils, then the directory
		// itself. Failures are logged and do not stop the destroy.
		String filePath = CameraUtils.getPlaybackDir(this);

		if(filePath != null) {

			try {
				File folder = new File(filePath);

				if (folder.exists() && folder.isDirectory()) {
					String files[] = folder.list();

					for(int i = 0; i < files.length; i++) {
						File file = new File(folder, files[i]);

						if (file.exists()) {
							file.delete();
						}
					}

					folder.delete();
				}

			} catch (Exception e) {
				Logger.error(tag2, "clearPlaybackTemp", "clearPlaybackTemp exception, msg=");
				Logger.error(tag2, "clearPlaybackTemp", e.getMessage());
				e.printStackTrace();
			}

		}

		super.onDestroy();

		try {
			// The receiver is unregistered after super.onDestroy, inside a try, so a failure here
			// does not skip stopping the heartbeat.
			if (networkReceiver != null) {
				unregisterReceiver(networkReceiver);
			}

			if (deviceManager != null&&deviceManager.heartbeat.running) {
				deviceManager.stopHeartbeat();
			}

		} catch (Exception e) {
			// maybe network receiver does not exist
			e.printStackTrace();
		}
	}

	/**
	 * Last connectivity result seen by networkReceiver. It is also published to the store as
	 * "id_network_status".
	 */
	boolean networkConnected = false;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			networkConnected = false;
			ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn == null) {
				networkConnected = false;
			} else {
				NetworkInfo[] networks = conn.getAllNetworkInfo();
				if (networks != null) {
					for (NetworkInfo network : networks) {
						if (network.getState() == NetworkInfo.State.CONNECTED) {
							networkConnected = true;
							break;
						}
					}
				}
			}

			if (networkConnected) {
				// A null siteInfo or an empty address skips the site connection. Otherwise the
				// address is set on the device manager and a ConnectRunnable runs on its handler
				// 300 ms later.
				String siteName = "";
				if (siteInfo != null) {
					siteName = siteInfo.address;
				} else {
					Logger.error(tag2, "connectDevs", "site info is null");
				}
				if (siteName != null && siteName.length() > 0) {
					// connect to the site address after a short delay
					DeviceManager mgr = deviceManager;
					mgr.connectAddress = siteName;
					mgr.handler.postDelayed(new DeviceManager.ConnectRunnable(mgr), 300L);
				}
				// Rebuilds sessions only when the account, the API helper and the device list were
				// all loaded in onCreate.
				if (appConfig != null && openApiCtrl != null && deviceList != null) {

					List<String> dmeIDs = new ArrayList<String>();

					// For example, entries with states [2, 1, 2] add the first and third userId to
					// dmeIDs.
					for(DeviceEntry2 entry : deviceList) {
						// Only entries of state 2 (active) are reconnected below, matched to device info by
						// user id ignoring case.
						if(entry.state == 2) {
							dmeIDs.add(entry.userId);
						}
					}

					if (deviceInfoList != null && deviceList != null) {

						for (SyncRequest deviceInfo : deviceInfoList) {
							if (deviceInfo.enabled) {
								for (String dmeID : dmeIDs) {
									if (dmeID.compareToIgnoreCase(deviceInfo.userId) != 0) {
										continue;
									}

									// DeviceHelper maps the userId to the key that is used in
									// deviceManager.devices.
									String macAddr = DeviceHelper.findValueByKey(deviceList, deviceInfo.userId);

									// Sessions that are already connected or still closing are
									// left alone, so only missing or idle sessions are replaced.
									DeviceSession session = deviceManager.devices.get(macAddr);
									if (session != null && session.isConnected()) {
										continue;
									}

									DeviceSession pending = deviceManager.devices.get(macAddr);
									if (pending != null && pending.closing) {
										continue;
									}

									String subtitle = deviceInfo.subtitle;
									DeviceManager mgr = deviceManager;
									String description = deviceInfo.description;

									// replace any previous session with a new one for this device
									if (macAddr != null && subtitle != null) {
										DeviceSession old = mgr.devices.get(macAddr);
										if (old != null) {
											old.close();
											if (mgr.heartbeat != null) {
												mgr.heartbeat.sessions.remove(old);
											}
										}
										mgr.devices.remove(macAddr);

										DeviceSession newSession = new DeviceSession(mgr.new SessionCallback());
										newSession.setAddress(subtitle);
										// The new session's address comes from the device info
										// subtitle and its password from the description.
										newSession.password = description;
										mgr.devices.put(macAddr, newSession);

										if (mgr.heartbeat != null) {
											mgr.heartbeat.sessions.add(newSession);
										}
									}
								}
							}
						}
					}
				}
			} else {
				// On network loss the heartbeat stops if it is running and every session is
				// closed. The else branch has no null check on heartbeat.
				if (deviceManager != null) {
					
					if (deviceManager.heartbeat.running)
						deviceManager.stopHeartbeat();
					
					deviceManager.disconnectAll();
				}

			}
			store.put("id_network_status", networkConnected);
		}
	};

	/**
	 * Set only by fwServiceConnection. onDestroy checks it before unbinding.
	 */
	private Boolean fwServiceBound = false;
	private FWService fwService;
	/**
	 * Also published as "id_upfw_devs". FirmwareStatusListener removes finished devices and
	 * republishes the list after every change.
	 */
	List<UpgradingDevice> upfwDevices;
	FirmwareStatusListener fwCounterListener;

	private ServiceConnection fwServiceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			FWService.LocalBinder b = (FWService.LocalBinder)binder;
			fwService = b.getService();
			fwService.deviceCache = store;
			fwService.upgradeListener = fwCounterListener;
			fwServiceBound = true;

			Logger.info(tag2, "ServiceConnection", "mFWServiceConnect mIsBound=true");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Clears the reference so onResume and onPause skip the service until it binds again.
			fwService = null;
			fwServiceBound = false;
		}

	};

	/**
	 * Published as "id_service_messenger" once the event service connects, and nulled when it
	 * disconnects.
	 */
	Messenger serviceMessenger = null;

	final class FirmwareStatusListener implements ResultCallback {

		@Override
		public final void accept(Object result) {
			// new Firmware status, update GUI
			Logger.debug(tag2, "FW_StatusUpdate", "<<Enter>>");
			try {
				UpgradeFW fw = (UpgradeFW) result;

				// Stays -2 when the progress text is empty or not an integer, and that value is
				// then copied into dev.progress for the downloading and upgrading steps.
				int progress = -2;

				try {
					if (!TextUtils.isEmpty(fw.progress)) {
						progress = Integer.parseInt(fw.progress);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				UpgradingDevice dev = null;

				for (int i = 0; i < upfwDevices.size(); i++) {
					UpgradingDevice temp = upfwDevices.get(i);
					// Devices are matched by the decimal string of deviceId against fw.solsalixId.
					if (String.valueOf(temp.deviceId).equals(fw.solsalixId)) {
						dev = temp;
						break;
					}
				}

				if (dev != null) {

					// On success the device goes to 100% and STATE_DONE, its stored firmware
					// status is reset, and it leaves the list. Its info is then marked visible and
					// FW_UPGRADE_DONE is broadcast before the success dialog is queued.
					if (fw.status.compareToIgnoreCase(UpgradeFW.STATUS_SUCCESS) == 0) {
						//finished
						dev.progress = 100;
						dev.state = UpgradingDevice.STATE_DONE;

						DeviceHelper.resetFirmwareStatus(dev.deviceId);

						upfwDevices.remove(dev);
						store.put("id_upfw_devs", upfwDevices);

					String message = DialogHelper.getDeviceName(store, fw.solsalixId) + "\n\n"
							+ MainActivity.this.getResources().getString(R.string.FirmwareUpgradeSucceedMsg);

					// The message is built before markDeviceUpgraded runs, and it uses the device
					// name that DialogHelper looks up in the store.
					markDeviceUpgraded(fw.solsalixId);

					Intent intent = new Intent("com.solsalix.unify.action.FW_UPGRADE_DONE");
					intent.putExtra("solsalix_id", fw.solsalixId);

					LocalBroadcastManager.getInstance(MainActivity.current).sendBroadcast(intent);

						Message msg = new Message();
						msg.what = 1;

						String title = MainActivity.this.getResources().getString(R.string.FirmwareUpgradeSucceedTitle);
						msg.obj = new DialogMessage(title,message, MainActivity.this.getResources().getString(R.string.pop_btn_ok));

						popupHandler.sendMessage(msg);
						return;

					} else if (fw.status.compareToIgnoreCase(UpgradeFW.STATUS_FAILED) == 0) {
						//failed
						dev.progress = 0;
						// On failure progress drops to 0 and the device leaves the list, with no
						// broadcast. Only the failure dialog is queued, with what=2.
						dev.state = UpgradingDevice.STATE_FAILED;

						DeviceHelper.resetFirmwareStatus(dev.deviceId);

						upfwDevices.remove(dev);
						store.put("id_upfw_devs", upfwDevices);

						String message = DialogHelper.getDeviceName(store, fw.solsalixId) + "\n\n"
								+ MainActivity.this.getResources().getString(R.string.failed_to_upgrade_firmware_msg);

						Message msg = new Message();
						msg.what = 2;
						msg.obj = new DialogMessage(MainActivity.this.getResources().getString(R.string.failed_to_upgrade_firmware),message, MainActivity.this.getResources().getString(R.string.pop_btn_ok));

						popupHandler.sendMessage(msg);
						return;
					}

					// update progress
					if (fw.step.compareToIgnoreCase(UpgradeFW.STEP_UPGRADING) == 0) {
						// upgrading step
						dev.state = UpgradingDevice.STATE_UPGRADING;
						dev.progress = progress;
					} else if (fw.step.compareToIgnoreCase(UpgradeFW.STEP_DOWNLOADING) == 0) {
						// downloading step
						dev.state = UpgradingDevice.STATE_DOWNLOADING;
						dev.progress = progress;
					} else {
						// unknown step
						dev.state = UpgradingDevice.STATE_PENDING;
					}

					// send broadcast
					Intent intent = new Intent("com.solsalix.unify.action.FW_UPGRADING");
					intent.putExtra("solsalix_id", fw.solsalixId);
					intent.putExtra("status", fw.status);
					intent.putExtra("step", fw.step);
					intent.putExtra("progress", fw.progress);

					LocalBroadcastManager.getInstance(MainActivity.current).sendBroadcast(intent);

					store.put("id_upfw_devs", upfwDevices);

				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(tag2, "FW_StatusUpdate", "FW_StatusUpdate Exception!!");
			}
		}

	}

	private ServiceConnection eventServiceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			GetEventService.ServiceBinder b = (GetEventService.ServiceBinder)binder;
            eventService = b.getService();
			eventService.store = store;
			eventService.openApiCtrl = (OpenApiHelper)eventService.store.get("OpenApiCtrl");
            // Messenger for the communication from the service back to the activity
            serviceMessenger = new Messenger(((GetEventService.ServiceBinder) binder).getService().messenger.getBinder());
			store.put("id_service_messenger", serviceMessenger);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
		}

	};

	/**
	 * Applies a unit change event to the device info whose userId equals deviceId. Groups with
	 * order 0 are kept as they are. Every other group is matched by uid in the metadata, taking
	 * its name from "model" and its two lists from "status" and "setting", with empty lists when a
	 * key is missing. Groups with no match are removed. The list is saved, UNIT_CHANGE is
	 * broadcast, and only the first matching device is handled.
	 */
	private void updateUnitInfo(String deviceId, ArrayList<Object> metadata) {

		deviceInfoList = (ArrayList<SyncRequest>) store.get("DeviceInfoFragment");

		for (SyncRequest info : deviceInfoList) {
			if (deviceId.equals(info.userId)) {

				List<Group> groups = info.groups;

				for(int i = 0; i < groups.size(); i++) {

					Group group = groups.get(i);

					if(group.order == 0) {
						// root device
					} else {
						// check uid

						boolean isFound = false;

						for(int j = 0; j < metadata.size(); j++) {

							HashMap<String, Object> node = (HashMap<String, Object>) metadata.get(j);

							String model = (String) node.get("model");

							final int uid = ((Integer) node.get("uid")).intValue();

							// A uid of 0 in the metadata is never matched, because only groups
							// with a non-zero order reach this loop.
							if (uid == 0) {
								continue;
							}

							if (group.order == uid) {
								group.name = model;

								Object status = node.get("status");
								Object setting = node.get("setting");
								if (status == null) {
									group.policyIds = new ArrayList();
								} else {
									group.policyIds = (ArrayList) status;
								}

								if (setting == null){
									group.deviceIds = new ArrayList();
								} else {
									group.deviceIds = (ArrayList) setting;
								}

								isFound = true;
								break;
							}
						}

						Logger.info(tag2, "checkUnitInfo", "uid = " + group.order
										+ ", model = " + group.name);
						Logger.info(tag2, "checkUnitInfo", "isFound = " + isFound);

						if(!isFound) {
							// remove unit
							groups.remove(i);
							// Stepping the index back after removal keeps the next group from
							// being skipped. For example, orders [0, 3, 5] with metadata uids [3]
							// rename group 3, remove group 5, and leave [0, 3].
							i--;
						}
					}
				}

				Logger.info(tag2, "updateDeviceInfo", "unit changed");

				DeviceUtils.saveDeviceInfo(store, deviceInfoList);

				// send broadcast
				Intent intent = new Intent("com.solsalix.unify.action.UNIT_CHANGE");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

				break;
			}
		}

		// The list is put back even when no device matched, which also keeps the store entry set
		// to the list that was just reloaded.
		store.put("DeviceInfoFragment", deviceInfoList);
	}

	/**
	 * The macAddr argument is compared with each entry's solsalixNo ignoring case. The matching
	 * entry's userId then selects the SyncRequest whose enabled flag changes. The change is made
	 * on the object held in the stored list, with no store.put.
	 */
	private void setDeviceOnline(String macAddr, boolean isOnline) {

		String deviceId = "";

		deviceInfoList = (ArrayList<SyncRequest>) store.get("DeviceInfoFragment");

		if (deviceList != null) {
			for (DeviceEntry2 device : deviceList) {
				// The event's device id is matched against solsalixNo ignoring case. An empty
				// deviceId after the loop means no match, and nothing changes.
				if (device.solsalixNo.compareToIgnoreCase(macAddr) == 0) {
					deviceId = device.userId;
					break;
				}
			}
		}

		if (deviceId != null && deviceId.length() > 0) {

			SyncRequest device = DeviceHelper.findDeviceById(deviceInfoList, deviceId);
			device.enabled = isOnline;

		}
	}

	/**
	 * Sets the stored "isLaunching" preference to false, writing only when it is currently true.
	 * Errors are printed and ignored.
	 */
	public final void clearLaunchingFlag() {
		try {
			SharedPreferences prefs = getSharedPreferences("dlink_unify", Context.MODE_PRIVATE);
			if (prefs.getBoolean("isLaunching", false)) {
				prefs.edit().putBoolean("isLaunching", false).apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 	Marks the given device as having finished a firmware upgrade.
	 */
	protected final void markDeviceUpgraded(String solsalixId) {

		// The change is made in place on the stored list. Only the first SyncRequest whose userId
		// equals solsalixId, ignoring case, is made visible.
		ArrayList<SyncRequest> deviceInfoList = (ArrayList<SyncRequest>)store.get("DeviceInfoFragment");

		for(SyncRequest device : deviceInfoList) {
			if (solsalixId.equalsIgnoreCase(device.userId)) {
				device.visible = true;
				break;
			}
		}

	}

	@Override
	public final void onDeviceResponse(DeviceSession session, String sid, EventType type, Object data, boolean filler) {
		try {
			if (filler && type == EventType.TYPE_DATA_RSP) {

				if(data instanceof HashMap) {
					HashMap<String, Object> node = (HashMap<String, Object>) data;

					Object command = node.get("command");

					if (command != null && ((String) command).equals("event")) {
						node = (HashMap<String, Object>) node.get("event");
						int eventType = ((Integer) node.get("type")).intValue();

						Logger.info(tag2, "event", "get event type = " + eventType);

						String deviceId;

						if (eventType == 1) {
							//connected
							deviceId = (String) node.get("device_id");
							Logger.info(tag2, "event_connected", "device = " + deviceId + " is connected");

							// The event's device_id is passed as the macAddr argument, which
							// setDeviceOnline matches against solsalixNo.
							setDeviceOnline(deviceId, true);

						} else if (eventType == 2) {
							//disconnected
							deviceId = (String) node.get("device_id");
							Logger.info(tag2, "event_disconnected", "device = " + deviceId + " is disconnected");

							setDeviceOnline(deviceId, false);

						} else if (eventType == 60) {
							// unit data changed

							deviceId = (String) node.get("device_id");
							String solsalixId = (String) node.get("solsalix_no");

							ArrayList<Object> metadata = (ArrayList<Object>) node.get("metadata");

							Logger.info(tag2, "unit_data_change", "Mac = " + deviceId
									+ ", solsalix number = " + solsalixId);

							// The unit update is looked up by the solsalix number, not by the MAC
							// in device_id.
							updateUnitInfo(solsalixId, metadata);

						} else if (eventType == 56) {
							deviceId = (String) node.get("device_id");
							String solsalixId = (String) node.get("solsalix_no");

							ArrayList<Object> actions = (ArrayList<Object>) node.get("actions");

							// getNestedValue follows the dotted path through nested maps. This
							// branch only logs the conditions and actions it finds.
							ArrayList<Object> conditions = (ArrayList<Object>) DeviceHelper.getNestedValue(node, "metadata.conditions");

							Logger.info(tag2, "event_cond_hit", "Mac = " + deviceId
									+ ", solsalix number = " + solsalixId);

							Logger.info(tag2, "event_cond_hit", "Conditions = " + conditions);
							Logger.info(tag2, "event_cond_hit", "Actions = " + actions);
						} else if (eventType == 101) {
							// When metadata.client_name is present, builds a "<name> signed in"
							// Notice by hand and queues it for display. Without a client name,
							// nothing is shown.
							Object clientName = DeviceHelper.getNestedValue(node, "metadata.client_name");

							if (clientName != null) {
								String name = (String) clientName;

								String messageStr = name + " signed in";

								Notice popupNotice = new Notice(this, messageStr);

								// offset, used below as the message text size, and textSize, used
								// for the action button, are both 15. The notice stays up for 5000
								// ms.
								popupNotice.actionListener = new Notice.ActionListener() {};
								popupNotice.index = R.drawable.sidebar_access_white;
								popupNotice.offset = 15;
								popupNotice.textSize = 15;
								popupNotice.actionText = "";
								popupNotice.displayDuration = 5000;
								popupNotice.rootLayout = (ViewGroup) ((Activity) popupNotice.context).findViewById(android.R.id.content);

								// The style field picks the layout. Style 1 centres a normal toast
								// 200 px above the bottom. Style 2 stretches a bar across the top
								// with an icon, a button and animation type 4. Any other style
								// builds no view here.
								switch (popupNotice.style) {
									case 1: {
										popupNotice.container = new LinearLayout(popupNotice.context);
										FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
										params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
										params.bottomMargin = 200;
										popupNotice.container.setLayoutParams(params);
										popupNotice.rootLayout.addView(popupNotice.container);

										if (popupNotice.view == null) {
											popupNotice.view = popupNotice.inflater.inflate(R.layout.toast_normal, popupNotice.container, false);
											popupNotice.background = (GradientDrawable) popupNotice.view.getBackground();
											popupNotice.messageView = (TextView) popupNotice.view.findViewById(R.id.message);
											popupNotice.messageView.setTextColor(popupNotice.textColor);
											popupNotice.messageView.setTextSize(popupNotice.offset);
											popupNotice.messageView.setText(popupNotice.text);

											if (popupNotice.backgroundColor != 0) {
												popupNotice.background.setColor(popupNotice.backgroundColor);
											}
										}
										break;
									}
									case 2: {
										popupNotice.container = new LinearLayout(popupNotice.context);
										FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
												FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
										params.gravity = Gravity.TOP;
										params.leftMargin = 50;
										popupNotice.container.setLayoutParams(params);
										popupNotice.rootLayout.addView(popupNotice.container);

										popupNotice.view = popupNotice.inflater.inflate(R.layout.toast_bottom, popupNotice.container, false);
										// With no background color set, Integer.MIN_VALUE is used,
										// which as an ARGB color is 0x80000000, black at half
										// alpha.
										popupNotice.view.setBackgroundColor(popupNotice.backgroundColor != 0 ? popupNotice.backgroundColor : Integer.MIN_VALUE);
										popupNotice.messageView = (TextView) popupNotice.view.findViewById(R.id.message);
										popupNotice.iconView = (ImageView) popupNotice.view.findViewById(R.id.toastIcon);
										popupNotice.iconView.setImageResource(popupNotice.index);
										popupNotice.messageView.setTextColor(popupNotice.textColor);
										popupNotice.messageView.setTextSize(popupNotice.offset);
										popupNotice.messageView.setText(popupNotice.text);
										popupNotice.actionButton = (Button) popupNotice.view.findViewById(R.id.button);
										popupNotice.actionButton.setTextSize(popupNotice.textSize);
										popupNotice.actionButton.setTextColor(popupNotice.actionTextColor);
										popupNotice.actionButton.setText(popupNotice.actionText);
										popupNotice.actionButton.setOnClickListener(new Notice.ActionClickListener(popupNotice));
										popupNotice.showAnimationType = 4;
										popupNotice.hideAnimationType = 4;
										break;
									}
									default:
										break;
								}

								// 1073741823 is the largest size a MeasureSpec can carry. AT_MOST
								// with it lets the view measure to its natural size before the
								// animations use its dimensions.
								int widthSpec = View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST);
								int heightSpec = View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST);
								popupNotice.view.measure(widthSpec, heightSpec);

								// Both branches pass the animation type through unchanged, so type
								// 0 gets PopupAnimations' type-0 animation.
								if (popupNotice.showAnimationType == 0) {
									popupNotice.showAnimation = PopupAnimations.createShowAnimation(popupNotice, 0);
								} else {
									popupNotice.showAnimation = PopupAnimations.createShowAnimation(popupNotice, popupNotice.showAnimationType);
								}

								if (popupNotice.hideAnimationType == 0) {
									popupNotice.hideAnimation = PopupAnimations.createHideAnimation(popupNotice, 0);
								} else {
									popupNotice.hideAnimation = PopupAnimations.createHideAnimation(popupNotice, popupNotice.hideAnimationType);
								}

								// A zero duration falls back to 3000 ms. The 5000 set above is
								// kept.
								if (popupNotice.displayDuration == 0) {
									popupNotice.displayDuration = 3000;
								}

								// enqueue the notice and show the next one waiting
								popupNotice.queue = NoticeQueue.getInstance();
								NoticeQueue queue = popupNotice.queue;
								queue.pending.offer(popupNotice);
								queue.showNext();

								Logger.info(tag2, "event_client_signin", "Client sign in = " + name);
							}
						} else if (eventType == 62) {
							deviceId = (String) node.get("device_id");
							String solsalixId = (String) node.get("solsalix_no");
							HashMap<String,Object> status = (HashMap<String,Object>) node.get("metadata");

							Logger.info(tag2, "event_status_change", "Mac = " + deviceId
									+ ", solsalix number = " + solsalixId);
							Logger.info(tag2, "event_status_change", "Metadata = " + status);
							
							// Forwards the event's metadata map as the "metadata" extra of a local
							// STATUS_CHANGE broadcast.
							Intent intent = new Intent("com.solsalix.unify.action.STATUS_CHANGE");
							intent.putExtra("metadata", status);
							
							LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
						} else if (eventType == 65) {
							// This branch only logs the client id read from metadata.client_id.
							String clientId = (String) DeviceHelper.getNestedValue(node, "metadata.client_id");

							Logger.info(tag2, "event_client_viewing", "Client " + clientId + " is viewing");
						}
					}
				} else {
					Logger.error(tag2, "onDevRsp", "Rsp = " + data);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last value stored by the "id_firmwareupgrade" branch of putValue. It starts empty until that
	 * branch runs.
	 */
	private String firmwareSolsalixNo = "";
}
