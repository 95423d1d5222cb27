package com.solsalix.unify.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Recording;
import com.drarano.framework.scene.model.Reminder;
import com.drarano.framework.scene.model.ReminderList;
import com.drarano.framework.ui.ActivityHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound by MainActivity, which hands it the store and the cloud client. Screens talk to it
 * through messenger (store key "id_service_messenger"): 1 registers msg.replyTo, 2 removes it,
 * 5 fetches the events between the data's StartTime and EndTime, and every registered client then
 * gets 104. The pages of the last fetch, added up, stay in events.
 */
public class GetEventService extends Service implements EventListener2 {
	static final String TAG = "GetEventService";
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_GET_REFRESH = 5;
	public static final int MSG_GET_REFRESH_DONE = 104;
	static final int id_refreshEvents = 1650;

	public ActivityHost store;
	public OpenApiHelper openApiCtrl;
	public Object events;
	/** The pages of the running fetch, added up until the reply says there are no more. */
	ReminderList pages;
	long start, end;
	int page;
	final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	public final Messenger messenger = new Messenger(new IncomingHandler());
	private final IBinder binder = new ServiceBinder();
	static GetEventService instance;

	/** The running service (created when MainActivity binds it), or null before that. */
	public static GetEventService getInstance(Context context) {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The last fetched events, one Recording per reply row; the row's kind is its priority. */
	public List<Recording> getEventList() {
		List<Recording> list = new ArrayList<Recording>();
		if (!(events instanceof ReminderList) || ((ReminderList) events).items == null)
			return list;
		for (Reminder r : ((ReminderList) events).items) {
			Recording rec = new Recording();
			rec.id = String.valueOf(r.id);
			rec.title = r.title;
			rec.owner = r.owner;
			rec.parts = r.tags;
			rec.timestamp = r.time;
			rec.kind = r.priority;
			rec.eventCode = r.priority;
			if (r.tags != null && !r.tags.isEmpty())
				rec.solsalixId = rec.id = r.tags.get(0).solsalixId;
			list.add(rec);
		}
		return list;
	}

	public final class ServiceBinder extends Binder {
		public GetEventService getService() {
			return GetEventService.this;
		}
	}

	final class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					if (!clients.contains(msg.replyTo))
						clients.add(msg.replyTo);
					break;
				case MSG_UNREGISTER_CLIENT:
					clients.remove(msg.replyTo);
					break;
				case MSG_GET_REFRESH:
					if (openApiCtrl != null) {
						openApiCtrl.addListener(GetEventService.this);
						start = msg.getData().getLong("StartTime");
						end = msg.getData().getLong("EndTime");
						page = 1;
						pages = new ReminderList();
						pages.items = new ArrayList<Reminder>();
						openApiCtrl.requestEventList(start, end, Integer.valueOf(page), Integer.valueOf(id_refreshEvents));
					}
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onEvent(int id, Object result) {
		if (id != id_refreshEvents)
			return;
		ApiResponse resp = (ApiResponse) result;
		if (resp.code != null && resp.code.intValue() == 200 && resp.data instanceof ReminderList) {
			ReminderList list = (ReminderList) resp.data;
			if (list.items != null)
				pages.items.addAll(list.items);
			if (list.hasMore != null && list.hasMore.booleanValue()) {
				openApiCtrl.requestEventList(start, end, Integer.valueOf(++page), Integer.valueOf(id_refreshEvents));
				return;
			}
			events = pages;
		}
		openApiCtrl.removeListener(this);
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				clients.get(i).send(Message.obtain(null, MSG_GET_REFRESH_DONE));
			} catch (RemoteException e) {
				Logger.error(TAG, "onEvent", "client gone");
				clients.remove(i);
			}
		}
	}
}
