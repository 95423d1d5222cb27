/*
 * Binds a list of ProfileSettings presets to list rows, showing each preset's codec field as its
 * name and marking the row at selectedPosition as selected. Rows are reused through the ViewHolder
 * stored as each view's tag, so findViewById runs only when a row is first inflated.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.profile.ProfileSettings;
import com.drarano.solsalix.resources.Resources2;

import java.util.List;

public final class PtzPresetAdapter extends BaseAdapter {

	private List<ProfileSettings> presets;

	private ViewHolder holder;

	private LayoutInflater inflater = null;

	/**
	 * Index of the highlighted row, -1 meaning none; changing it triggers no redraw by itself.
	 */
	public int selectedPosition = -1;

	private Context context;

	public PtzPresetAdapter(Context context, List<ProfileSettings> presets) {
		inflater = LayoutInflater.from(context);

		this.presets = presets;

		this.context = context;
	}

	@Override
	public final int getCount() {

		return presets.size();
	}

	@Override
	public final Object getItem(int position) {

		return presets.get(position);
	}

	@Override
	public final long getItemId(int position) {

		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(Resources2.Layouts.item_ptzpreset,
					null);

			holder = new ViewHolder();
			holder.selectImage = (ImageView) convertView
					.findViewById(Resources2.Ids.imgSelect);
			holder.nameText = (TextView) convertView
					.findViewById(Resources2.Ids.textName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameText.setText(presets.get(position).codec);
		if (selectedPosition == position) {
			holder.selectImage.setSelected(true);
		} else {
			holder.selectImage.setSelected(false);
		}

		return convertView;
	}

	static final class ViewHolder {
		public ImageView selectImage;
		public TextView nameText;
	}

}
