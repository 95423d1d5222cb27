/*
 * Request type codes: none is 0 and the connection list request is 1.
 */
package com.solsalix.sa;

public enum SA_REQ_T { 
	SA_REQ_TYPE_NONE(0),
	SA_REQ_TYPE_CONN_LIST(1);

	private final int value;
	       
	SA_REQ_T(int _value) {
		this.value = _value;
	}     

	public final int getValue() {
		return value;

		}     
}
