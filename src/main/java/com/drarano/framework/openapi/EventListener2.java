package com.drarano.framework.openapi;

/**
 * Callback that receives the event id and payload given to EventManager.onEvent.
 */
public interface EventListener2 {
	/**
	 * 更新消息
	 * @param arg0
	 * @param arg2
	 */
	public void onEvent(int arg0, Object arg2);
}
