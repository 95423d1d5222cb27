package com.drarano.framework.ui.control;

/**
 * AdapterViewBase passes position and tag through unchanged.
 */
public interface ControlEventListener {

	/**
	 * @param eventType
	 * 
	 * @param position
	 *  	adapterview的position
	 */
	void onControlEvent(ControlEvent.EventType eventType, int position, Object tag);
}
