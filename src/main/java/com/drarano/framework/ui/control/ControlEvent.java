/*
 * Carries a type code and a payload for adapter views, with optional extra data; the constructor
 * leaves extra null and handled false. EventType lists the UI events reported to listeners.
 */
package com.drarano.framework.ui.control;

public final class ControlEvent {

	public static enum EventType{
		
		EVENT_IMG_LEFT_CLICK,
		
		EVENT_IMG_RIGHT_CLICK,
		
		EVENT_ITEM_CLICK,
		
		EVENT_ITEM_LONGCLICK,
		
		EVENT_INPUT_TEXT,
	}
	
	/**
	 * 数据类型
	 */
	public int type;

	/**
	 * 数据
	 */
	public Object data;
	
	/**
	 * 额外的数据
	 */
	public Object extra;
	
	/**
	 * 是否处理done
	 */
	public boolean handled;
	

	public ControlEvent(int type, Object data) {
		super();
		this.type = type;
		this.data = data;
		this.handled = false;
	}	
}
