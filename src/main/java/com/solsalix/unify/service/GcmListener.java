/*
 * Shows push notifications and keeps the per-account device records that decide which of them to
 * show. The last signed-in account id is cached in a static field and in the OMNA_LAST_LOGIN
 * preferences. The device map lives in a preferences file named after that id, so every helper
 * returns early while no account is recorded, and setLoginDevices sets the id before adding
 * devices. onMessageReceived drops service "001" pushes whose did is not in the map, then posts a
 * notification that opens LaunchActivity and briefly wakes the screen.
 */
package com.solsalix.unify.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.solsalix.unify.activity.LaunchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives push messages and keeps, per logged-in account, a map from solsalix number to device id
 * in SharedPreferences.
 */
public class GcmListener extends GcmListenerService {
	
	/**
	 * Lazily loaded from preferences by getLastLoginId and set to null by logout.
	 */
	static private String lastLoginId = null;
	/**
	 * Value stored for a number with no known device id; getDeviceDids skips it, and getDid
	 * returns it when nothing is found.
	 */
	public static String noDeviceId = "NO_DID";
	private static String deviceListSuffix = ":omna_device_list";
	private static String lastLoginPrefs = "OMNA_LAST_LOGIN";
	private static String lastLoginIdKey = "OMNA_LAST_LOGIN_ID";
	private static String TAG = "GcmListener";

	private static String getLastLoginId(Context context) {
		// Preferences are read only when the cache is empty, so once logout has removed the key
		// the result stays null until setLastLoginId.
		if(TextUtils.isEmpty(lastLoginId)) {
			SharedPreferences sharedPreferences =
					context.getSharedPreferences(lastLoginPrefs, Context.MODE_PRIVATE);
			lastLoginId = sharedPreferences.getString(lastLoginIdKey, null);
		}
		return lastLoginId;
	}

	public static void setLastLoginId(Context context, String newlastLoginId) {
		// The static field is set before the asynchronous apply, so reads in this process see the
		// new id at once.
		lastLoginId = newlastLoginId;
		context.getSharedPreferences(lastLoginPrefs, Context.MODE_PRIVATE)
				.edit().putString(lastLoginIdKey, lastLoginId).apply();
	}

	/**
	 * Both sign-in paths (automatic and typed) store the signed-in account and its devices here,
	 * which a service "001" push is checked against.
	 */
	public static void setLoginDevices(Context context, String loginId, List<DeviceEntry2> devices) {
		// The login id is set first so the devices below go into the new account's file.
		setLastLoginId(context, loginId);
		for (DeviceEntry2 dev : devices) {
			// Register when getting device list
			addDevice(context, dev.did);
		}
	}

	public static void logout(Context context) {
		Log.e(TAG, "GcmListener setLogout");
		SharedPreferences sharedPreferences =
				context.getSharedPreferences(lastLoginPrefs, Context.MODE_PRIVATE);
		lastLoginId = null;
		// Only the login id is removed; the account's device file stays and is used again when the
		// same id signs in.
		sharedPreferences.edit().remove(lastLoginIdKey).apply();
	}

    public static void addDevice(Context context, String solsalixNo) {
		if(getLastLoginId(context) == null || context == null) {
			return;
		}
		// Stores the NO_DID placeholder, overwriting any device id already mapped for that number.
		GcmListener.putDeviceMapping(context, solsalixNo, null);
	}
    
	public static void putDeviceMapping(Context context, String solsalixNo, String did) {
		if(getLastLoginId(context) == null || context == null) {
			return;
		}
		// A null or empty did is stored as NO_DID.
		if(TextUtils.isEmpty(did)) {
			did = noDeviceId;
		}
		int contextMode = Context.MODE_PRIVATE;
		SharedPreferences sharedPreferences =
				context.getSharedPreferences(getLastLoginId(context) + deviceListSuffix, contextMode);
		// Update solsalix not to did
		sharedPreferences.edit().putString(solsalixNo, did).apply();
		Log.d(TAG, "Alex addList mapdid =" + sharedPreferences.getAll());
	}
    
    public static void removeDevice(Context context, String solsalixNo) {
		if(getLastLoginId(context) == null || context == null) {
			return;
		}
		int contextMode = Context.MODE_PRIVATE;
		SharedPreferences sharedPreferences =
				context.getSharedPreferences(getLastLoginId(context) + deviceListSuffix, contextMode);
		// Remove solsalix number record
		sharedPreferences.edit().remove(solsalixNo).apply();
    	Log.d(TAG, "Alex remove mapdid =" + sharedPreferences.getAll());
	}

	/**
	 * byKey true matches solsalix numbers, false matches stored device ids; an empty map always
	 * gives false.
	 */
	private static boolean hasDeviceEntry(Context context, boolean byKey, String value) {
		boolean retVal = false;
		if(getLastLoginId(context) == null || context == null) {
			return retVal;
		}
		int contextMode = Context.MODE_PRIVATE;
		SharedPreferences sharedPreferences =
				context.getSharedPreferences(getLastLoginId(context) + deviceListSuffix, contextMode);
		Map<String, ?> map = sharedPreferences.getAll();
		if(!map.isEmpty()) {
			if(byKey) {
				retVal = map.containsKey(value);
			}else{
				// Searching values compares the argument with the stored device ids, including the
				// NO_DID placeholder.
				retVal = map.containsValue(value);
			}
		}
		return retVal;
	}

	public static ArrayList<String> getDeviceDids(Context context) {
		ArrayList<String> dids = new ArrayList<String>();
		if(getLastLoginId(context) == null || context == null) {
			return dids;
		}
		int contextMode = Context.MODE_PRIVATE;
		SharedPreferences sharedPreferences =
				context.getSharedPreferences(getLastLoginId(context) + deviceListSuffix, contextMode);
		Map<String, ?> map = sharedPreferences.getAll();
		Set<String> keySet = map.keySet();
		for(String key : keySet) {
			// Placeholder entries are skipped; the result follows the map's key order, which is
			// not fixed.
			if(map.get(key).equals(noDeviceId))
				continue;
			else{
				dids.add((String) map.get(key));
			}
		}
		return dids;
	}

	public static String getDid(Context context, String solsalixNo) {
		String retVal = noDeviceId;
		if(getLastLoginId(context) == null || context == null) {
			return retVal;
		}
		int contextMode = Context.MODE_PRIVATE;
		SharedPreferences sharedPreferences =
				context.getSharedPreferences(getLastLoginId(context) + deviceListSuffix, contextMode);
		Map<String, ?> map = sharedPreferences.getAll();
		// A number with no entry yields NO_DID.
		String temp = (String) map.get(solsalixNo);
		Log.d(TAG, "Alex getDidFromSolsalix mapdid =" + sharedPreferences.getAll());
		if(temp != null)
			retVal = temp;
		return retVal;
	}

	public static void syncLocalDevices(Context context, ArrayList<SyncRequest> devices) {
        if(getLastLoginId(context) == null || context == null) {
			return;
		}
		int contextMode = Context.MODE_PRIVATE;
		SharedPreferences sharedPreferences =
				context.getSharedPreferences(getLastLoginId(context) + deviceListSuffix, contextMode);
		Map<String, ?> map = sharedPreferences.getAll();
		// Cache the key set for solsalix not to did mapping
		Set<String> keySet = map.keySet();
		ArrayList<String> solsalixNos = new ArrayList<String>();
		// Stale keys are collected first, then removed one by one through removeDevice, each with
		// its own apply.
		for(String key : keySet) {
			// Device userId values are compared against the stored solsalix number keys.
			if(!containsDevice(devices, key)) {
				solsalixNos.add(key);
			}
		}
		// Remove solsalix not to did mapping that solsalix no not in local device 
		for(String solsalixNo: solsalixNos) {
			removeDevice(context, solsalixNo);
		}
    	Log.d(TAG, "Alex syncLocalDeices mapdid =" + sharedPreferences.getAll());
	}
	
	private static boolean containsDevice(ArrayList<SyncRequest> devices, String did) {
		boolean retVal = false;
		for(int i=0; i<devices.size(); i++) {
			SyncRequest device = devices.get(i);
			// Stops at the first userId equal to the key.
			if(device.userId.equals(did)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Called when a message is received.
	 */
	@Override
	public final void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);
        Log.d(TAG, "onMessageReceived : " + from);

        String msg = data.getString("msg");
        // The num extra defaults to an empty string when absent.
        String solsalix_no = data.getString("num", "");
        String event_id = data.getString("event_id");
        String serviceId = data.getString("service_id");
        String did = data.getString("did");

        Log.d(TAG, "onMessageReceived : " + solsalix_no);

		if (solsalix_no == null ) {
			solsalix_no = "";
		}
        boolean available = false;
			// Service "001" messages are shown only if did is a known solsalix number or device id;
			// other services always notify.
			if(serviceId != null && serviceId.equals("001")) {
				// did is accepted when it is either a stored solsalix number or a stored device id
				// of the current account.
				if(hasDeviceEntry(this, true, did)
						|| hasDeviceEntry(this, false, did)) {
					available = true;
				}
				if(!available) {
					android.util.Log.d(TAG, "device not in list, did = " + did);
					return;
				}
			}

		if(event_id ==  null) {
			event_id = "";
		}
		if(solsalix_no == null) {
			solsalix_no = "";
		}

		// when is also the PendingIntent request code and the notification id, so pushes in
		// different milliseconds get separate notifications; the int cast keeps the low 32 bits.
		long when = System.currentTimeMillis(); //获取系统时间

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String title = getString(R.string.app_name_ww);

		// The channel id from resources is needed for the notification to show on Android 8 and
		// later.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.channel_id))
				.setSmallIcon(R.drawable.ic_stat_gcm)
				.setContentTitle(title)
				.setContentText(msg)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		Notification notification = builder.build();

		// A custom layout replaces the built content view; the time is set by calling setTime on
		// the view with id time.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_latest_event_content);
		contentView.setImageViewResource(R.id.icon, R.drawable.ic_stat_gcm);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, msg);
		contentView.setLong(R.id.time, "setTime", when);
		notification.contentView = contentView;

		// The event code is mapped to a short id for LaunchActivity: 0101001 gives 1, 0101002
		// gives 2, and any other gives 0.
		String eventid = "0";
		if(event_id.equals("0101001")) {
			eventid = "1";
		}
		else if(event_id.equals("0101002")) {
			eventid = "2";
		}

		Intent notificationIntent = new Intent(this, LaunchActivity.class);
		notificationIntent.putExtra("solsalix_no",solsalix_no);
		notificationIntent.putExtra("notification",true);
		notificationIntent.putExtra("eventid",eventid);

		// Opens LaunchActivity in a new task, clearing any existing task that activity would join.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent; the per-message
		// request code keeps earlier notifications' intents apart.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) when, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;
		// Tapping dismisses the notification, and sound and lights use the system defaults.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

		notificationManager.notify((int) when, notification); //用notificationManager的notify方法通知用户生成标题栏消息通知

		// The wake lock turns the screen on, and the 3000 ms timeout releases it without an
		// explicit release call.
		PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
				"GCM_PUSH");
		wakeLock.acquire(3000L);
	}
}
