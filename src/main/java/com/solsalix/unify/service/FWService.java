/*
 * Tracks firmware upgrades for the devices held in upgradePool. Each UpgradeThread repeatedly
 * requests the upgrade for one device through apiClient. On each pass it posts a progress
 * percentage to messageHandler and writes its counter under FW_COUNTER in the registry; when it
 * finishes it writes -1 and leaves the pool. onEvent takes API responses and drops pool entries
 * when a 1006 response reports a status other than upgrading, or when a 77020 response lists a
 * visible device. When the last entry goes, it clears upgrading and unregisters itself. Clients
 * reach the instance through LocalBinder, and the public apiClient and deviceCache fields must be
 * set before a thread runs or an event arrives.
 */
package com.solsalix.unify.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.scene.model.UpgradeFW;
import com.drarano.framework.profile.UpgradingDevice;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity.ResultCallback;
import com.solsalix.unify.fragment.MpnrspManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FWService extends Service implements EventListener2 {
	public MpnrspManager.Registry store;
	// Binder given to clients
	IBinder binder = new LocalBinder();
	public OpenApiHelper apiClient;
	public ActivityHost deviceCache;

	/**
	 * Copy-on-write list, so the loops below iterate a snapshot while onEvent or onUnbind remove
	 * entries from other threads without a ConcurrentModificationException. Entries are matched by
	 * deviceId; where several match, the loops keep the last one.
	 */
	public List<UpgradeEntry> upgradePool = new CopyOnWriteArrayList<UpgradeEntry>();
	/**
	 * Only cleared in this class, by onEvent when it is about to remove the last pool entry.
	 */
	public boolean upgrading = false;
	/**
	 * While null, the upgrade thread posts no progress messages and writes no registry counter
	 * during its loop, and onEvent forwards no UpgradeFW data.
	 */
	public ResultCallback upgradeListener;
	
	public final class LocalBinder extends Binder {
		/**
		 * Returns the enclosing service itself, so a client bound in the same process uses its
		 * fields and methods directly.
		 */
		public FWService getService() {
			return FWService.this;
		}
	}
	
	/**
	 * One device in the upgrade pool; progress is the counter value an UpgradeThread starts from
	 * for that deviceId.
	 */
	public final class UpgradeEntry {
		public int deviceId = 0;
		public int progress = 0;
		
		public UpgradeEntry() {}
	}

	public final class UpgradeThread extends Thread {
		UpgradingDevice device = null;
		public UpgradeThread(UpgradingDevice entry) {
			device = entry;
		}
		
		@Override
		public final void run() {
			try {
				//-- check with OpenAPI
				int progress = 0;
              
                // The counter resumes from the pool entry's progress for this device; with no
                // matching entry it starts at 0.
                for (Iterator<UpgradeEntry> i = upgradePool.iterator(); i.hasNext(); ) {
                	UpgradeEntry entry = i.next();
                	if (device.deviceId == entry.deviceId) {
                		progress = entry.progress;
                	}
                }

				// At most 90 passes: starting from 0 there are 90 requests with a 10 s sleep
				// between each pair, 890 s in all, and fewer when the entry starts higher.
				while (progress < 90) {
					// Re-checked on every pass, so removing the entry in onEvent or onUnbind stops
					// the loop within one sleep period.
					boolean Upgrading = false;
					for (Iterator<UpgradeEntry> i = upgradePool.iterator(); i.hasNext(); ) {
	                	UpgradeEntry entry = i.next();
	                	if (device.deviceId == entry.deviceId) {
	                		Upgrading = true;
	                	}
	                }
					if (!Upgrading) {
						break;
					}

					List<Contact> devices = new ArrayList<Contact>();
					// The Contact only carries device fields: email holds the MAC and name holds
					// the device id as text, and just these two are sent.
					Contact contact = new Contact();
					contact.email = device.mac;
					contact.phone = device.label;
					contact.name = String.valueOf(device.deviceId);
					devices.add(contact);

					// request the firmware upgrade of the device
					OpenApiHelper helper = apiClient;
					String solsalixId = contact.name;
					String mac = contact.email;
					Integer tag = 1006;
					Logger.debug("OpenApiHelper", "upgradeDeviceFW", "<< upgradeDeviceFW >>");
					// Request id and tag are the same number onEvent compares errorCode against in
					// its second branch.
					OpenApiHelper.ApiTask task = helper.new ApiTask(1006, tag);
					HashMap params = new HashMap();
					params.put("solsalix_id", solsalixId);
					params.put("mac", mac);
					// From API 11 the thread-pool executor is named so this task runs alongside
					// other AsyncTasks instead of queueing behind them on the serial default.
					if (helper.sdkInt >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
					} else {
						task.execute(params);
					}

					if (upgradeListener != null) {
						Message msg = messageHandler.obtainMessage();
						// The percentage is taken over 15 steps of the counter: progress 3 gives
						// 100*3/15 = 20, and progress 15 gives 100.
						msg.what = (int) (100.0F * progress / 15.0F);
						msg.obj = device.deviceId;
						messageHandler.sendMessage(msg);
						// The registry keeps the raw counter, not the percentage, keyed by the
						// decimal device id.
						MpnrspManager.getRegistry().setValue("FW_COUNTER", String.format("%d", device.deviceId), String.format("%d", progress));
					}
					progress++;
					// There is no sleep after the increment that reaches 90, so the thread goes
					// straight to cleanup.
					if (progress != 90) {
						Thread.sleep(10000L);
					}
				}

				// An entry still present here means the counter reached 90: the handler gets -1
				// and the entry is removed. Otherwise the entry was removed elsewhere, and only
				// the registry counter is reset.
				boolean removeMap = false;
				UpgradeEntry keyDelete = null;
				for (Iterator<UpgradeEntry> i = upgradePool.iterator(); i.hasNext(); ) {
                	UpgradeEntry entry = i.next();
                	if (device.deviceId == entry.deviceId) {
                		//-- found, then un-map
                		removeMap = true;
                		keyDelete = entry;
                	}
                }
                if (removeMap) {
    				if (upgradeListener != null) {
    					Message msg = messageHandler.obtainMessage();
    					msg.what = -1; // stop counter
    					msg.obj = device.deviceId;
    					messageHandler.sendMessage(msg);
    				}
    				MpnrspManager.getRegistry().setValue("FW_COUNTER", String.format("%d", device.deviceId), String.format("%d", -1));
                	if (keyDelete != null) {
                		upgradePool.remove(keyDelete);
                	}
                } else {
    				MpnrspManager.getRegistry().setValue("FW_COUNTER", String.format("%d", device.deviceId), String.format("%d", -1));
                }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		try {
			// Emptying the pool makes every running UpgradeThread find its entry gone on its next
			// pass, break out and reset its registry counter to -1.
			upgradePool.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Logger.debug("FWService", "onUnbind", " FWUpgradePool.clear() ");
		// The base Service implementation returns false, so onRebind is not called for later
		// binds.
		return super.onUnbind(intent);
	}

	@Override
	public final void onEvent(int eventType, Object response) {

		// Every event is cast to ApiResponse; errorCode selects which kind of request the response
		// belongs to.
		OpenApiUtils.ApiResponse result = (OpenApiUtils.ApiResponse) response;
		if (result.errorCode.intValue() == 77020) {
			if (result.code.intValue() == 200) {
				String did = "";
				@SuppressWarnings("unchecked")
				List<SyncRequest> devices = (List<SyncRequest>) result.data;
				UpgradeEntry keyDelete = null;
				List<UpgradingDevice> onUpgradeList = null;
				
				onUpgradeList = (ArrayList<UpgradingDevice>) deviceCache.getValue("id_upfw_devs");
				SyncRequest currentDev = null;
				// Stops at the first device in the response whose userId equals the id of a device
				// in the cached id_upfw_devs list; did keeps that userId.
				for (int i = 0; i < devices.size() && currentDev == null; i++) {
					did = devices.get(i).userId;
					if (onUpgradeList != null) {
						for (int j = 0; j < onUpgradeList.size(); j++) {
			     			if (String.valueOf(onUpgradeList.get(j).deviceId).equals(did)) {
			     				currentDev = devices.get(i);
			     				break;
			     			}
			     		}
					}
				}
				
				// Only a matched device marked visible has its pool entry removed.
				if (currentDev != null && currentDev.visible) {
					for (Iterator<UpgradeEntry> i = upgradePool.iterator(); i.hasNext(); ) {
	                	UpgradeEntry entry = i.next();
	                	if (String.valueOf(entry.deviceId).equals(did)) {
	                		//-- found
							for (Iterator<UpgradingDevice> j = onUpgradeList.iterator(); j.hasNext(); ) {
			                	UpgradingDevice entry2 = j.next();
			                	if (String.valueOf(entry2.deviceId).equals(did)) {
			                		// True when the entry about to be removed is the only one left
			                		// (size 1 becomes 0), so the flag is cleared and the service
			                		// stops listening before the removal.
			                		if (upgradePool.size()-1 <= 0) {
			                			upgrading = false;
			                			apiClient.removeListener(this);
			                		}
			                	}
			                }
							keyDelete = entry;
	                	}
	                }
					if (keyDelete != null) {
	            		upgradePool.remove(keyDelete);
	            	}
				}
			}
		} else if (result.errorCode.intValue() == 1006) {
			if (result.code.intValue() == 200) {
				try {
                    UpgradeFW data = (UpgradeFW) result.data;
					List<UpgradingDevice> onUpgradeList = (ArrayList<UpgradingDevice>) deviceCache.getValue("id_upfw_devs");
					Logger.info("FWService", "OpenApiHelper.id_upgradeFW", "mydlinkid = " + data.solsalixId + " status= " + data.status + " step= " + data.step + " progress= " + data.progress);
					
					String did = data.solsalixId;
					// Progress steps are only kept in the registry; pool handling below depends on status alone.
					if (data.step.compareToIgnoreCase(UpgradeFW.STEP_PROGRESS) == 0) {
						MpnrspManager.getRegistry().setValue("FW_COUNTER", data.solsalixId, data.progress);
					}
					// Any status other than STATUS_UPGRADING, compared case-insensitively, counts
					// as finished and leads to removal.
					boolean remove = true;
					if (data.status.compareToIgnoreCase(UpgradeFW.STATUS_UPGRADING) != 0) {
						remove = true;
					} else {
						remove = false;
					}
					UpgradeEntry keyDelete = null;
					for (Iterator<UpgradeEntry> i = upgradePool.iterator(); i.hasNext(); ) {
	                	UpgradeEntry entry = i.next();
	                	if (String.valueOf(entry.deviceId).equals(did)) {
	                		//-- found, then un-map
	                		for (Iterator<UpgradingDevice> j = new ArrayList<UpgradingDevice>(onUpgradeList).iterator(); j.hasNext(); ) { // a copy: the listener removes a finished device from the list
			                	UpgradingDevice entry2 = j.next();
			                	if (String.valueOf(entry2.deviceId).equals(did)) {
			                		// The listener is called once for each cached device with this
			                		// id, before the pool entry is touched.
			                		if (upgradeListener != null) {
			                			upgradeListener.accept(data);
			                		}
			                		// Unregisters only when the status is final and this is the
			                		// last pooled entry; an upgrading status keeps the service
			                		// listening.
			                		if (upgradePool.size()-1 <= 0) {
			                			if (remove) {
			                				upgrading = false;
			                				apiClient.removeListener(this);
			                			}
			                		}
			                	}
			                }
	                		keyDelete = entry;
	                	}
	                }
	                if (keyDelete != null) {
	                	// An entry whose status is still upgrading stays pooled, so its thread
	                	// keeps sending requests.
	                	if (remove) {
	                		upgradePool.remove(keyDelete);
	                	}
	                }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	// The Handler that receives progress messages from the upgrade thread
	private Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			// what carries the percentage, or -1 when a thread stopped, and obj carries the device
			// id.
			int percent = message.what;
			int did = (int) message.obj;
		}
	};

	
}
