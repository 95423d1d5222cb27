/*
 * Runs a scan loop and a join loop on the shared handler. onResume goes through
 * requestLocationPermission and the location-settings check to startWifiScan, after which
 * scanRunnable asks for a scan, scanReceiver collects matching results into scanResultList (the
 * same list the adapter shows) and queues the next round, and elapsedRunnable ends a round that
 * gets no answer. The Next button then starts connectToWifi, whose checks repeat every 7 seconds
 * until connectRetries runs out. The paused flag, set between onPause and onResume, stops dialogs
 * and navigation, and the failure dialogs' buttons start the whole sequence again from the
 * permission request.
 */
package com.solsalix.unify.fragment.setup;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.omna.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lists nearby networks whose SSID contains DSH-C310, joins the chosen one as an open network,
 * then opens WifiConnectingFragment with the network used before. Scanning waits for the location
 * permissions and a passing location-settings check. The activity result listener receives the
 * outcome of the settings prompt, and the connection callbacks below log the client state.
 */
public final class SelectC310WifiFragment extends ViewReadyFragment implements BaseActivity.ActivityResultListener, 
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public final String tag = "SelectC310WiFi";
    private final int maxRetries = 1;
    /**
     * Limits how many scan-result broadcasts scanReceiver handles before scanRunnable stops;
     * startWifiScan copies it into scanCountdown on every start.
     */
    private final int scanRounds = 5; // times of scanning.
    /**
     * Upper bound for scanElapsed, which elapsedRunnable raises once a second; a round ends when
     * the count passes this value, so on the 16th tick after the last reset.
     */
    private final int maxScanSeconds = 15; // 15 seconds
    /**
     * Request code handed to DeviceUtils.requestPermissions for the two location permissions.
     */
    private int permissionRequestCode = 10023;
    /**
     * Request code of the location-settings prompt; handleActivityResult acts only on results that
     * carry it.
     */
    int locationRequestCode = 10024;

    ListView wifiList;
    /**
     * Holds one map per matching network under the key "ssid"; it is filled only while empty, so
     * the first scan that finds a match fixes the list, and WifiListAdapter reads this same list
     * object.
     */
    List<HashMap<String, Object>> scanResultList = new ArrayList<HashMap<String, Object>>();
    WifiListAdapter wifiAdapter;
    /**
     * Set by the first-row preselection and by list taps; Next does nothing while it is empty.
     */
    String selectedSsid; // SSID selected in the list
    String lastConnectedSsid; // 記錄連上DLink設備前連上的非DLink SSID
    /**
     * Refilled by each Next tap that starts an attempt: each checkWifiConnection call takes one,
     * whichever branch it ends in.
     */
    int connectRetries = 5; // 5 retries * 7 seconds = up to 35 seconds
    Button nextButton;
    ImageView leaveButton;
    /**
     * -1 means no row is checked; the adapter shows the check icon only on the row whose position
     * equals it.
     */
    int selectedIndex = -1;
    WifiManager wifiManager;
    CustomDialog unableConnectDialog,exitDialog, connectFailDialog;
    SetupConfig wizardData;
    CameraType deviceInfo;

    // for scanning the wifi
    int scanCountdown = scanRounds; // run 5 times and give up if failed.
    /**
     * Seconds since the current round's scan request; resetScanCounter sets it back to 0.
     */
    int scanElapsed = 0;
    IntentFilter scanFilter;
   
    /**
     * While true, no dialog is shown and a successful join does not open the next screen.
     */
    boolean paused = false;//record whether the fragment is in paused state
    /**
     * Both the settings request and the Play services client are built on first use and reused by
     * every later call of requestLocationPermission.
     */
    LocationSettingsRequest mLocationSettingsRequest;
    GoogleApiClient mGoogleApiClient;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        try {
            wifiList = (ListView) rootView.findViewById(R.id.listWifi);
            wifiList.setOnItemClickListener(itemClickListener);
            wifiList.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
            wifiList.setDividerHeight(1);

            nextButton = (Button) rootView.findViewById(R.id.btnNext);
            leaveButton = (ImageView) rootView.findViewById(R.id.btnLeave);

            // One listener serves both buttons and tells them apart by view id.
            nextButton.setOnClickListener(clickListener);
            leaveButton.setOnClickListener(clickListener);

            // Register to enable activity result callback
            ((BaseActivity) getActivity()).registerResultListener((BaseActivity.ActivityResultListener) this);
            
            // Read once here; showUnableConnectDialog later takes the hardware name shown in its
            // message from this object.
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            deviceInfo = wizardData.deviceType;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_c310_wifi;
    }

    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 // Taken from the application context; scanRunnable, connectToWifi and checkWifiConnection
		 // use this instance, and scanReceiver fetches it again on each broadcast.
		 wifiManager = (WifiManager) this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	@Override
    public final void onResume() {
		 super.onResume();

        paused = false;

        // While the unable-to-connect dialog is up, returning here keeps the scan from restarting
        // behind it; the dialog's own button restarts the sequence instead.
        if( (unableConnectDialog != null && unableConnectDialog.isShowing() )){
            return;
        }
        requestLocationPermission();
	 }

    /**
     * Requests the location permission and checks the location settings before scanning.
     */
	
    private void requestLocationPermission() {
    	// request the runtime permissions if needed
    	boolean permissionGranted = DeviceUtils.requestPermissions(getActivity(), permissionRequestCode,
        		new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    	
        // Without the grant nothing starts here; scanning begins only on a later call, from
        // onResume or from a button of one of the two failure dialogs.
        if(!permissionGranted){
            return;
        }
        
     // connect Google Play Service for auto switch on Location
        if ( mGoogleApiClient == null){
        	mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
        			.addApi(LocationServices.API)
        			.addConnectionCallbacks(this)
        			.addOnConnectionFailedListener(this)
        			.build();
        }
 
        // connect() runs on every call, also when the client already exists, and the settings
        // check below is issued straight after it.
        mGoogleApiClient.connect();
        
        if(mLocationSettingsRequest == null ){
            // This request is used only to describe what the settings check should verify; no
            // location updates are started with it.
            LocationRequest mLocationRequest = LocationRequest.create();
            
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(30000L);
            mLocationRequest.setFastestInterval(5000L);
                
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            builder.setAlwaysShow(true);
            mLocationSettingsRequest = builder.build();
        }

        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, this.mLocationSettingsRequest)
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public final void onResult(LocationSettingsResult state) {
                final Status status = state.getStatus();
                final LocationSettingsStates states = state.getLocationSettingsStates();
                // Only SUCCESS starts scanning directly; RESOLUTION_REQUIRED shows the system
                // prompt and scanning waits for handleActivityResult; every other code ends here
                // with no scan and no dialog.
                switch (status.getStatusCode())
                {
	                //Only when the LocationSettings satisfied, 
	                //we can start the WiFi scanning.
	    	        case LocationSettingsStatusCodes.SUCCESS:
                        startWifiScan();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try
                        {
                            //The client can initialize a startResolutionForResult to popup 
                            //a dialog to ask user to 開啟定位服務
                            Activity activity = getActivity();

                            // The prompt is launched through the activity with
                            // locationRequestCode, so its result comes back through the registered
                            // ActivityResultListener; a SendIntentException just leaves the case.
                            if( status.getResolution() != null) {
	                            IntentSender intentSender = status.getResolution().getIntentSender();

	                            activity.startIntentSenderForResult(intentSender, locationRequestCode, null, 0, 0, 0);
	                        }
                        }
                        catch(IntentSender.SendIntentException e){break;}
                    default:break;
                }
			}
		});
    }

    final void startWifiScan() {
        // Without an attached activity the receiver cannot be registered, so nothing starts.
        if(this.getActivity() == null) return;

        // Clears any elapsed timer left from an earlier run before the counters are set up again.
        resetScanCounter();

        scanCountdown = scanRounds; // run 5 times and give up if failed.
        // The filter is built once, while the receiver is registered again on each start and
        // removed by stopScanning.
        if (scanFilter == null) {
            // Scan result filter
        	scanFilter = new IntentFilter();
        	scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        }
        this.getActivity().registerReceiver(scanReceiver, scanFilter);
        // Scan for AP
        handler.post(scanRunnable);
    }

    private void resetScanCounter() {
        scanElapsed = 0;
        // Removing the pending tick stops the old count, so a new round does not start with a
        // timer already running.
        handler.removeCallbacks(elapsedRunnable);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.paused = true;
        // Stops scanning so no broadcast or timer touches the list while the screen is away;
        // pending connection checks are not removed here and keep running until onDestroy.
        stopScanning();
    }

    @Override
    public final void onDestroy() {
        // Pending connection checks would otherwise run on the detached screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void stopScanning() {
        // Reached from onPause and from both ends of a scan, so the receiver may already be
        // unregistered; unregisterReceiver then throws IllegalArgumentException, which the catch
        // below absorbs.
        try {
            handler.removeCallbacks(scanRunnable);
            handler.removeCallbacks(elapsedRunnable);
            // unregister from the same context the receiver was registered with
            getActivity().unregisterReceiver(scanReceiver);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // ----- Start of wifi scanning code. -----
    //
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // A round runs only while broadcasts remain, nothing has been found and the round's
            // timer has not expired; once a match is in scanResultList, the next pass takes the
            // else branch and just stops.
            if (scanCountdown > 0 && scanResultList.isEmpty() && scanElapsed <= maxScanSeconds) {

                // When Wi-Fi is off this pass only calls setWifiEnabled(true); it requests no scan
                // and posts no timer.
                if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true); // 確定已開啟WIFI
                } else {
                    // start scanning non-blocking
                    if (wifiManager != null) {
                        int wifiState = wifiManager.getWifiState();

                        // A scan is requested only in the fully enabled state; in any other state,
                        // such as enabling, this pass does nothing further.
                        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                            Log.d(tag, "getWirelessList wifiManager.startScan();");
                            // Each scan request also starts the one-second timer that ends this
                            // round if no broadcast arrives in time.
                            wifiManager.startScan();
                            // start 1s timer for counting the scan time.
                            handler.postDelayed(elapsedRunnable, 1000);
                        }
                    }
                }
            }
            else {
                // Reached when the five broadcasts are used up, a match is listed, or the timer
                // ran out; the dialog appears only when nothing was found.
                stopScanning();
                if (scanResultList.isEmpty()) {
                	showUnableConnectDialog();
                }
            }
        }
    };

    private Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: after the last reset, tick 15 still reposts, while tick 16 gives 16 > 15
            // and ends scanning, about 16 seconds after the scan request.
            scanElapsed++;
            Log.e(tag, "query system time: " + scanElapsed);

            if (scanElapsed > maxScanSeconds) {
                if (scanResultList.isEmpty()) {
                    showUnableConnectDialog();
                }
                stopScanning();
            } else {
                handler.postDelayed(elapsedRunnable, 1000);
            }
        }
    };

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // Every SCAN_RESULTS_AVAILABLE_ACTION broadcast uses up one round, including ones
                // whose results are not read because the list is already filled.
                scanCountdown--;
                Log.d(tag, "onReceive BroadcastReceiver");
                 wifiManager =
                        	(WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                 
                // The block runs only until the first match; later broadcasts still count down and
                // requeue scanRunnable but leave the list and the selection untouched.
                if (wifiManager != null && scanResultList.isEmpty()) {

                    scanResultList.clear();
                    // record last connected  &&  not DLink-C310 wifi ssid
                    if( TextUtils.isEmpty(lastConnectedSsid) ){
                    	List<WifiConfiguration> netConfigList = wifiManager.getConfiguredNetworks();
                    	if( netConfigList != null )
                    	{
                    		for (WifiConfiguration conf : netConfigList) {
                    			if( conf.status == WifiConfiguration.Status.CURRENT && !conf.SSID.contains("DSH-C310")){
                    				lastConnectedSsid = conf.SSID.replace("\"", "");
                    			}
                    		}
                    		
                    		if( TextUtils.isEmpty(lastConnectedSsid))
                    		{
                        		for (WifiConfiguration conf : netConfigList) {
                        			if( conf.status == WifiConfiguration.Status.ENABLED && !conf.SSID.contains("DSH-C310")){
                        				lastConnectedSsid = conf.SSID.replace("\"", "");
                        				break;
                        			}
                        		}
                    		}
                    	}

                		if( TextUtils.isEmpty(lastConnectedSsid))
                			lastConnectedSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                    }
                    
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    if (scanResults != null) {
                        for (ScanResult results : scanResults) {
                        	
                            Log.d(tag, "scanResult: " + results.SSID);

    						// remove the quote if exist
    						String strSsid = results.SSID.replace("\"", "");

                            // 若有支援的才顯示
                            if (strSsid.contains("DSH-C310")) {
                                // Each matching scan entry becomes its own row, so one SSID
                                // reported by two access points is listed twice.
                                HashMap<String, Object> item = new HashMap<String, Object>();
                                item.put("ssid", strSsid);
                                scanResultList.add(item);
                            }
                        }
                    }

                    // The adapter is created on the first broadcast that reaches here; later ones
                    // hand it the same list and refresh it.
                    if (wifiAdapter == null) {
                        wifiAdapter = new WifiListAdapter(getActivity(), scanResultList);
                        wifiList.setAdapter(wifiAdapter);
                    } else {
                        if (scanResultList != null) {
                            wifiAdapter.items = scanResultList;
                            wifiAdapter.notifyDataSetChanged();
                        }
                    }

                    // 預設自動選取第一個
                    if (!scanResultList.isEmpty()) {
                        // Preselecting row 0 lets Next work without a tap; for example, with rows
                        // A and B listed, Next joins A unless B is tapped first.
                        selectedIndex = 0;
    					selectedSsid = (String) scanResultList.get(selectedIndex).get("ssid");
                    }
                }
                //
                Logger.debug(tag, "scanDevices", "scanDevices: " + (scanRounds - scanCountdown));
                //
                handler.post(scanRunnable);
                // The round that just answered gets its timer cleared here; the queued
                // scanRunnable starts a new timer if it requests another scan.
                resetScanCounter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            // The position indexes scanResultList directly, because the adapter shows that same
            // list in the same order.
            HashMap<String, Object> item = scanResultList.get(position);
            String strSsid = (String) item.get("ssid");

            selectedSsid = strSsid;
            selectedIndex = position;
            // Redrawing the rows moves the check icon to the tapped one.
            wifiAdapter.notifyDataSetChanged();
        }
    };
    //
    // ----- End of wifi scanning code. -----
    //

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == nextButton.getId()) {

                if (!TextUtils.isEmpty(selectedSsid)) {
                    // Every attempt starts with a fresh budget of five checks, also after an
                    // earlier attempt ended in the dialog.
                    connectRetries = 5;
                    connectToWifi(selectedSsid);
                }
            } else if (v.getId() == leaveButton.getId()) {
                if( !paused){
                    // The dialog is created anew on each tap; any button closes it first, and only
                    // buttonRight leaves setup.
                    exitDialog = ((BaseDialogActivity)getActivity()).createAlertDialog(getString(R.string.popup_title_exit_setup),
                            getString(R.string.popup_msg_exit_setup), getString(R.string.act_cancel), getString(R.string.pop_btn_yes),
                            false, false,new CustomDialog.ClickListener() {
                        @Override
                        public void onItemClick2(AdapterView<?> parent, int position) {
                        }

                        @Override
                        public void onViewClick(View v) {
                            exitDialog.dismiss();
                            if( v.getId() == R.id.buttonRight){
                                try{
                                    SetupConfig mWizardData = null;
                                    Object value = getValue2("id_wizard_data");

                                    if(value != null){
                                        mWizardData = (SetupConfig)value;
                                    }

                                    // Destination: a pending wizard returns to DeviceInfoFragment;
                                    // otherwise the id_setup_from_device_page flag picks
                                    // DeviceFragmentBubble or MainHome, and an absent flag counts
                                    // as false.
                                    if(mWizardData!=null && mWizardData.pending){
                                        popBackStackTo("DeviceInfoFragment");
                                    }else{
                                        boolean fromDevicePage = false;
                                        value = getValue2("id_setup_from_device_page");

                                        if(value != null){
                                            fromDevicePage = (boolean)value;
                                        }

                                        if(fromDevicePage){
                                            popBackStackTo("DeviceFragmentBubble");
                                        }else{
                                            popBackStackTo("MainHome");
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                    exitDialog.show();
                }
            }
        }
    };
    
	@Override
	public final void onConnected(Bundle connectionHint) {
		com.drarano.app.DebugLog.logError("onConnected");
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		com.drarano.app.DebugLog.logError("onConnectionSuspended : " + cause);
		// A suspended or failed Play services client is reported through the connection-fail
		// dialog, whose ID_SECOND button restarts from the permission request.
		showConnectFailDialog();
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {
		showConnectFailDialog();
		
		if(connectionResult != null)
			com.drarano.app.DebugLog.logError("onConnectionFailed : " + connectionResult.toString());
	}
	
    @Override
	public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        com.drarano.app.DebugLog.logError("requestCode : " + requestCode + " resultCode : " + resultCode);
        // Only the settings prompt's result is handled; RESULT_OK starts the scan, while a refusal
        // only logs and leaves scanning to a later requestLocationPermission call.
        if (requestCode == locationRequestCode) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    com.drarano.app.DebugLog.logError("Activity.RESULT_OK");
                    startWifiScan();
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    com.drarano.app.DebugLog.logError("Activity.RESULT_CANCELED");
                    break;
                }
            }

        }
    }

    protected final void connectToWifi(final String ssid) {

        // The progress indicator stays up until a successful join or the unable-to-connect dialog
        // dismisses it.
        showProgress(this.getString(R.string.connecting));

        // Joining runs on its own thread; the check below is timed from now, not from the end of
        // the join, so it runs 7 seconds later whether or not the thread has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WifiConfiguration config =
                        NetworkUtils.createOpenWifiConfiguration(ssid);
                
                if (!wifiManager.isWifiEnabled()) {
                	wifiManager.setWifiEnabled(true);
                }
                NetworkUtils.connectToWifi(wifiManager, config);
            }
        }).start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkWifiConnection(ssid);
            }
        }, 7000);
    }

    protected final void checkWifiConnection(final String strSsid) {

        // Counting down first makes the fifth check after a Next tap (5 → 0) the last one; at 0,
        // each failing branch shows the dialog instead of trying again.
        --connectRetries;

        WifiInfo info = wifiManager.getConnectionInfo();
        String wifiSsid = info.getSSID();
        // The address is logged and also used below as the sign that the network has given the
        // phone an address.
        String ip = DeviceUtils.intToIp(info.getIpAddress());

        Logger.info(tag, "checkMobileWiFi", "wifi ssid = " + wifiSsid + "  strSSID = " + strSsid + "  ip= " + ip
        		+ " last connect SSID = " + lastConnectedSsid);
        if (NetworkUtils.isWifiConnected(wifiManager)) {
            wifiSsid = wifiSsid.replace("\"", "");
            // The comparison is exact and case-sensitive after quotes are stripped, matching the
            // quote-free SSID stored from the scan list.
            if (wifiSsid != null && wifiSsid.compareTo(strSsid) == 0) {
                // A non-empty string from DeviceUtils.intToIp counts as ready; otherwise the same
                // network is checked again in 7 seconds without joining again.
                if (ip.length() > 0) {
                    dismissProgress();
                    // When paused, the progress is dismissed but nothing opens and no further
                    // check is queued, so the attempt ends here.
                    if( !paused){
                    	WifiConnectingFragment dlg 
							= new WifiConnectingFragment();
						
						dlg.connectRequested = true;
						
                    	dlg.setTargetWifi(true,lastConnectedSsid);
                    
                    	openFragment(dlg, "WifiConnecting", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in,
                    			R.anim.slide_right_back_out);
                    }
                }else {
                    if (connectRetries > 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkWifiConnection(strSsid);
                            }
                        }, 7000);
                    }else{
                        showUnableConnectDialog();
                    }
                }
            } else {
                // Connected to a different network: the join is started again, which also queues
                // its own check.
                if (connectRetries > 0) {
                    connectToWifi(strSsid);
                }else{
                    showUnableConnectDialog();
                }
            }
        } else {
            // Not connected: the join is retried while checks remain, otherwise the dialog is
            // shown.
            if (!NetworkUtils.isWifiConnected(wifiManager) && connectRetries > 0) {
                connectToWifi(strSsid);
            }else if (connectRetries > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkWifiConnection(strSsid);
                    }
                }, 7000);
            }else{
                showUnableConnectDialog();
            }
        }
    }

    public final void showUnableConnectDialog() {
        // Nothing is shown while paused, and the progress indicator is then left up as well.
        if( !paused){
            String msgTitle = this.getString(R.string.pop_title_unable_connect_cam);
            String strMsg = this.getString(R.string.pop_msg_check_wifi);
            String confirm = this.getString(R.string.pop_btn_ok);

            try {
                // The dialog and its message are built once and reused, so the hardware name is
                // filled in only on first show.
                if (unableConnectDialog == null) {

                    unableConnectDialog = ((BaseDialogActivity)getActivity()).createAlertDialog(msgTitle,	strMsg, confirm, "", true, false, new CustomDialog.ClickListener() {
                        @Override
                        public void onItemClick2(AdapterView<?> parent, int position) {
                        }

                        @Override
                        public void onViewClick(View v) {
                            // Only the top button acts: it closes the dialog and restarts from the
                            // permission request, which leads to a new scan once the grant and
                            // settings check pass.
                            if(v.getId() == R.id.buttonTop){
                                try {
                                    unableConnectDialog.dismiss();

                                    requestLocationPermission();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    int color = getResources().getColor(R.color.dlink_orange);

                    // Formats the color int as #rrggbb from its red, green and blue bytes; for
                    // example 0xFFFF8000 gives #ff8000, and the alpha byte is dropped.
                    String ssidColo = String.format("<font color=\"#%02x%02x%02x\">%s</font>",
                            (color >> 16) & 0xFF, (color >> 8) & 0xFF, (color >> 0) & 0xFF, wizardData.selectedEntry.hardwareName);

                    // The message text marks the spot for the colored hardware name with xxxx.
                    strMsg = strMsg.replace("xxxx", ssidColo);

                    TextView desc = (TextView)unableConnectDialog.findViewById(R.id.textMessage);

                    CharSequence description = strMsg;
                    desc.setText(Html.fromHtml(description.toString()));
                }

                unableConnectDialog.show();

                dismissProgress();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void showConnectFailDialog(){
        if( !paused ){
            // Built once; ID_SECOND restarts from the permission request, and ID_FIRST leaves
            // setup along the same destination choice as the exit dialog.
            if( connectFailDialog == null){
                String msgTitle = getString(R.string.recovery_connect_fail_title);
                String msgBody = getString(R.string.recovery_connect_fail_msg);

                String manual = getString(R.string.pop_btn_retry);
                String cancel = getString(R.string.act_cancel);
                connectFailDialog = ((BaseDialogActivity)getActivity()).createPageWithExtra(cancel, manual, msgTitle,	msgBody, new CustomDialog.ClickListener() {
                    @Override
                    public void onItemClick2(AdapterView<?> parent, int position) {
                    }

                    @Override
                    public void onViewClick(View v) {
                        if( (Integer) v.getTag() == CustomDialog.ID_SECOND){

                            if( connectFailDialog != null){
                                connectFailDialog.dismiss();
                            }

                            requestLocationPermission();	
                        }
                        else if( (Integer) v.getTag() == CustomDialog.ID_FIRST){

                            if( connectFailDialog != null){
                                connectFailDialog.dismiss();
                            }

                            try{
                                SetupConfig mWizardData = null;
                                Object value = getValue2("id_wizard_data");
                                if(value != null){
                                    mWizardData = (SetupConfig)value;
                                }

                                if(mWizardData!=null && mWizardData.pending){
                                    popBackStackTo("DeviceInfoFragment");
                                }else{
                                    boolean fromDevicePage = false;
                                    value = getValue2("id_setup_from_device_page");

                                    if(value != null){
                                        fromDevicePage = (boolean)value;
                                    }

                                    if(fromDevicePage){
                                        popBackStackTo("DeviceFragmentBubble");
                                    }else{
                                        popBackStackTo("MainHome");
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            if(connectFailDialog != null){
                connectFailDialog.show();
            }
        }
    }

    /**
     * Renders the rows with the SSID and a check icon for selectedIndex; items is the fragment's
     * own list object, so changes to it appear only after notifyDataSetChanged.
     */
    private final class WifiListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        List<HashMap<String, Object>> items;

        public WifiListAdapter(Context context, List<HashMap<String, Object>> array) {
            inflater = LayoutInflater.from(context);
            items = array;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through ViewHolder, so the view lookups happen once per inflated
            // row.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.fragment_add_c310_item, null);

                holder.ssidText = (TextView) convertView.findViewById(R.id.wifi_ssid);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.wifi_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {

                HashMap<String, Object> item = items.get(position);
                String strSsid = (String) item.get("ssid");
                holder.ssidText.setText(strSsid);

                if (selectedIndex == position) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked
                    // rows keep the same layout.
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        final class ViewHolder {
            public TextView ssidText;
            public ImageView checkIcon;
        }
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
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }

	
}
