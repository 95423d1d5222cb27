/*
 * Binds a list of maps into a fixed dialog row layout through SimpleAdapter, matching keys in from
 * to view ids in to.
 */
package com.solsalix.unify.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.drarano.omna.R;

import java.util.List;
import java.util.Map;

public final class CustomListDialogAdapter extends SimpleAdapter {
	
	Context context;
	
	public CustomListDialogAdapter(Context context, List<? extends Map<String, ?>> data,
            String[] from, int[] to) {
        super(context, data, R.layout.custom_list_dialog_baseitem, from, to);
        
        this.context = context;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// With no recycled view, the row is inflated through the Activity's inflater, so context
		// must be an Activity; SimpleAdapter then binds the data into the view it gets.
		if(convertView == null && context != null)
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_list_dialog_baseitem, null);

		return super.getView(position, convertView, parent);
	}
}
