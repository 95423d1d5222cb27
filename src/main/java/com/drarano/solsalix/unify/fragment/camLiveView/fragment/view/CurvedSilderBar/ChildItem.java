/*
 * Mutable holder for one slider item; CurvedSliderBar fills in xPosition and yPosition, and
 * focusIndex starts at -1.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar;

import android.view.View;

import java.util.ArrayList;

public final class ChildItem
{
	public int index;
	public View view;
	public int groupId;
	public float xPosition;
	public float yPosition;
	public double angle;
	public ArrayList<ChildItem> children;
	public OnSliderListener listener;
	public int focusIndex = -1;
	public int imageResId;
}
