/*
 * Data holder for a titled event entry with count, code, index, level and text.
 */
package com.solsalix.unify.fragment.policyevent.model;

public final class PolicyEventInfo {
    public String title;
    public int count;
    public int code;
    public int index;
	public int level;
	public String text;
	
	public PolicyEventInfo() {
		
	}
	
	/**
	 * Copies every field of other, so both objects refer to the same title and text strings.
	 */
	public PolicyEventInfo(final PolicyEventInfo other) {
		title = other.title;
		index = other.index;
		count = other.count;
		level = other.level;
		text = other.text;
		code = other.code;
	}
}
