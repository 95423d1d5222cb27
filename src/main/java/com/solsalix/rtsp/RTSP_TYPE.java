/*
 * Maps the two stream directions, downstream and upstream, to codes 1 and 2.
 */
package com.solsalix.rtsp;

public enum RTSP_TYPE {

	RTSP_TYPE_DOWNSTREAM(1),
	RTSP_TYPE_UPSTREAM(2);
	
	private final int value;
	       
	RTSP_TYPE(int _value) {
		this.value = _value;
	}    
	
	public final int getValue() { 
		return value;

		}    

}
