/*
 * Plain data record for one device row: a selection flag, text fields that start as empty strings,
 * and an optional icon bitmap with its path.
 */
package com.solsalix.unify.fragment.adapter;

import android.graphics.Bitmap;

public final class DeviceItem {
	/**
	 * Read and flipped by ActivateDeviceAdapter's click handling, which also counts it toward the
	 * selection cap.
	 */
	public boolean selected;
    public String id = "";
    public String name = "";
    public String description = "";
    public Bitmap icon;
    public String iconPath;
}
