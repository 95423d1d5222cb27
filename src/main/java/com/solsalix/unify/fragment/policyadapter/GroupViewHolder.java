/*
 * Holds the views of one expandable policy group row (header, icon, texts, arrow and content
 * items), so an adapter can reuse them without lookups.
 */
package com.solsalix.unify.fragment.policyadapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public final class GroupViewHolder {
    public List<RelativeLayout> itemLayouts;
    public TextView titleText;
    public TextView summaryText;
    public ImageView icon;
    public RelativeLayout headerLayout;
    public LinearLayout contentLayout;
    public ImageView arrowIcon;
    public RelativeLayout itemLayout;
}
