package com.solsalix.unify.fragment.menu;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog that lists MenuItem2 entries; MenuItemClickListener dismisses it when an item is picked.
 */
public class MenuDialog extends DialogFragment {

	public List<MenuItem2> items = new ArrayList<MenuItem2>();

	/** One row per item, showing its label; a click on the row goes to the item's clickListener. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		for (MenuItem2 item : items) {
			TextView row = new TextView(getActivity());
			row.setText(item.label);
			row.setPadding(48, 36, 48, 36);
			row.setOnClickListener(item.clickListener);
			list.addView(row);
		}
		return list;
	}
}
