package com.drarano.framework.openapi;

/**
 * Callback that receives the event id and payload given to EventManager.onEvent.
 */
public interface EventListener2 {
	/**
	 * 更新消息
	 * @param id
	 * @param payload
	 */
	public void onEvent(int id, Object payload);
}
