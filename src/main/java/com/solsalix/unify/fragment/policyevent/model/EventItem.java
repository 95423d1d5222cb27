/*
 * One chosen event or action: device name, display texts, three codes forming its item key, its
 * condition and an icon.
 */
package com.solsalix.unify.fragment.policyevent.model;

import android.graphics.Bitmap;

public final class EventItem {
	public String name = "", label = "", subtitle = "", detail = "";
	public boolean enabled =false;
	public Integer eventCode;
	public Integer typeCode;
	public Integer subCode;
	public EventCondition condition;
	public Bitmap icon;

	public String policyName = "", policyId = "";
	
    public EventItem() {
	}
}
