package com.solsalix.unify.fragment.policyevent.model;

/**
 * Plain value holder.
 */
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
	 * Copies every field; a new field must also be added here.
	 */
	public PolicyEventInfo(final PolicyEventInfo boj) {
		title = boj.title;
		index = boj.index;
		count = boj.count;
		level = boj.level;
		text = boj.text;
		code = boj.code;
	}
}
