/*
 * Login screen host that takes over from LaunchActivity. On create it gives OpenApiHelper
 * credentials from the device id and model, puts the helper and any notification extras into the
 * store, and finishes the splash activity. Its root fragment is a MainLoginFragment, told which
 * fragment to open by the "TO_FRAGMENT" extra. Activity results are passed on to registered
 * listeners. Moving to the main screen first checks Google Play services and, when they are
 * available, waits for push registration to deliver a token.
 */
package com.solsalix.unify.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.ui.BaseActivity.ActivityResultListener;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.MainLoginFragment;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup.ADProtocolManager;
import com.solsalix.unify.service.GcmCallback;
import com.solsalix.unify.service.GcmRegistrar;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginActivity extends BaseDialogActivity {
	
	private String targetFragment;
	
	static {
		System.setProperty(Logger.tagProperty, "Komfy");
		System.setProperty(Logger.debugProperty, "1");
		System.setProperty(Logger.errorProperty, "1");
	}
	
	private ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();
	private OpenApiHelper openApiCtrl;
 
	@Override
	protected Object createStore() {
		return MpnrspManager.getInstance();
	}
	
	/**
	 * targetFragment is read before super.onCreate, so it is set before any createRootFragment
	 * call made during it.
	 */
	@Override
	protected void  onCreate (Bundle savedInstanceState) {
		if (getIntent() != null) {
			targetFragment = getIntent().getStringExtra("TO_FRAGMENT");	// go fragment
		}
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		String phoneDeviceId = DeviceHelper.getAndroidId(getApplicationContext());
		String mobileName = Build.MODEL;
		openApiCtrl = new OpenApiHelper(this, OpenApiHelper.AppType.UNIFY);
		openApiCtrl.setCredentials(phoneDeviceId, mobileName);
		store.put("OpenApiCtrl", openApiCtrl);
		ADProtocolManager.destroy();
		
		Bundle bundle = this.getIntent().getExtras();
		if(null != bundle){
			boolean fromNotification = bundle.getBoolean("notification", false);
			String solsalixNo = bundle.getString("solsalix_no");
			String eventId = bundle.getString("eventid");
			
			// Missing extras are stored as false or null, under keys that differ from the intent
			// extra names.
			store.put("id_from_notification", fromNotification);
			store.put("id_from_device", solsalixNo);
			store.put("id_from_notification_fota", eventId);
		}
		
		currentActivity = this;
		// Finishing the splash removes it from the back stack, and clearing the static field drops
		// the reference to it.
		if (LaunchActivity.currentActivity != null) {
			LaunchActivity.currentActivity.finish();
			LaunchActivity.currentActivity = null;
		}
		
	}
	@Override
	protected boolean isBackPressManaged() {
		return true;
	}
	
	@Override
	protected Fragment createRootFragment() {
		MainLoginFragment mainFrg = new MainLoginFragment();
		mainFrg.targetTag = targetFragment;	// auto go fragment
		
		return mainFrg;
	}
	
	/**
	 * A listener already present by equals is not added again, so it is called once per result.
	 */
	@Override
	public void registerResultListener(ActivityResultListener l) {
		if (!activityResultListeners.contains(l)){
			activityResultListeners.add(l);
		}
	}
	
	/**
	 * Removes the first listener equal to l; a listener that was never registered is ignored.
	 */
	@Override
	public void unregisterResultListener(ActivityResultListener l) {
		ActivityResultListener rr = null;
		for (Iterator<ActivityResultListener> iterator = activityResultListeners.iterator(); iterator.hasNext();) {
			ActivityResultListener r= (ActivityResultListener) iterator.next();
			if (r.equals(l)) {
				rr = r;
				break;
			}
		}
		if (rr != null) {
			activityResultListeners.remove(rr);
		}
	}
	
	/**
	 * Every registered listener sees every result, whatever its request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityResultListener l : activityResultListeners) {
			l.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The key and data are ignored; any value put here starts navigation to the main screen.
	 */
	@Override
	public void putValue(String key, Object data) {
		navigateToMain();
	}
	
	@Override
	public void navigateToMain()
	{
		// A result of 0 means Play services are available, so push registration runs first and
		// navigation waits for the token callback. Any code other than the two update cases goes
		// straight to the main screen.
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);	// check Google Play services first
		if (result == 0) {
			if (serviceListener != null) {
				GcmRegistrar.getInstance().register(this, serviceListener);
			} else {
				super.navigateToMain();
			}
		} else if (result == 18 || result == 2) {	// services updating or update required
			startActivity(
		            new Intent(Intent.ACTION_VIEW, 
		            Uri.parse("market://details?id=com.google.android.gms")));
			finish();
		} else {
			super.navigateToMain();
		}
	}
	
	/**
	 * onTokenReceived continues to the main screen; onUnregistered does nothing.
	 */
	GcmCallback serviceListener = new GcmCallback() {
		
		@Override
		public void onUnregistered(boolean done) {
			
			
		}
		
		@Override
		public void onTokenReceived(String token) {
			fallbackCheck();
	
		}
	};
	

	@Override
	public void dispatchResult(Object result) {
	
	}
	
	/**
	 * Calls the base navigateToMain directly, skipping this class's Play services check, so
	 * receiving a token cannot lead back into registration.
	 */
	protected void fallbackCheck()
	{
		super.navigateToMain();
	}
}
