/*
 * Keeps a list of EventListener2 callbacks and fans each event id and payload out to them in
 * registration order. addListener skips a listener already present by equals, and removeListener
 * drops the first equal one. onEvent calls each listener in turn, logging a failure and moving on,
 * so one throwing listener does not stop the rest.
 */
package com.drarano.framework.openapi;

import android.content.Context;

import com.drarano.framework.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventManager {

	protected Context context;
	public static boolean enabled = true;

	public static void enable() {
		enabled = true;
	}

	public EventManager(Context context) {
		this.context = context;
	}

	/**
	 * Public and mutable, so code that adds to it directly bypasses the duplicate check in
	 * addListener.
	 */
	public List<EventListener2> listeners = new ArrayList<EventListener2>();

	/**
	 * 注册监听器
	 * 
	 * @param listener
	 */
	public final void addListener(EventListener2 listener) {
		try {
			boolean exist = false;
			Iterator<EventListener2> iter = listeners.iterator();
			while (iter.hasNext()) {
				EventListener2 l = iter.next();
				if (l.equals(listener)) {
					exist = true;
					break;
				}
			}
			if (!exist)
				listeners.add(listener);
		} catch (Exception e) {
			Logger.error("EventMgr", "regListener (Exception)", e.getMessage());
		}
	}

	/**
	 * 移除监听器
	 * 
	 * @param listener
	 */
	public final void removeListener(EventListener2 listener) {
		try {
			int idx = listeners.indexOf(listener);
			if (idx >= 0)
				listeners.remove(listener);
		} catch (Exception e) {
			Logger.error("EventMgr", "removeListener (Exception)",
					e.getMessage());
		}
	}

	/**
	 * 用于通知所有注册事件的监听者状态的变化
	 * 
	 * @do upateMsg
	 * @param id
	 * @param payload
	 */
	public final void onEvent(int id, Object payload) {
		try {
			// The size is reread on each pass, so a listener appended during dispatch is also
			// called in the same pass.
			for (int idx = 0; idx < listeners.size(); idx++) {
				try {
					listeners.get(idx).onEvent(id, payload);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("EventMgr", "upateMsg (Exception)",
							e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("EventMgr", "upateMsg (Exception)", e.getMessage());
		}
	}

}
