/*
 * Plain holder for a titled value with a type and enabled flag.
 */
package com.solsalix.unify.fragment.policyevent.model;

public final class ActionParam {
	public String title, value;
	public int type;
	public boolean enabled;
	
	public ActionParam() {
		
	}
}
