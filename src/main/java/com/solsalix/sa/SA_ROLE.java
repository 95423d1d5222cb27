/*
 * Role codes for the sa library: client is 0 and device is 1.
 */
package com.solsalix.sa;

public enum SA_ROLE {

	SA_ROLE_CLIENT(0),
	SA_ROLE_DEVICE(1);
	
	private final int value;
	       
	SA_ROLE(int _value) {
		this.value = _value;
	}    

	public final int getValue() {
		return value;

		}    
}
