/*
 * Adapts a list of ControlEvent items for an Android list view, drawing each row with a
 * CommonItemControl that is built once per row view and then reused. The built control is cached
 * in a ViewHolder kept as the row view's tag, so a recycled row only gets new data, grey-out state
 * and listener. Lookups by id compare against each item's extra field, which must hold an Integer,
 * and items must be set before the list asks for a count.
 */
package com.solsalix.unify.fragment.camLiveView.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.framework.ui.control.ControlEventListener;

import java.util.List;

public final class CameraListAdapter extends BaseAdapter {

	/**
	 * Shared with the caller's list, not copied, so later changes to that list only show after
	 * setItems or notifyDataSetChanged.
	 */
	private List<ControlEvent> items = null;
	private Context context;
	/**
	 * Read on every getView call, so a listener set here reaches all rows the next time they are
	 * bound.
	 */
	public ControlEventListener eventListener = null;

	public CameraListAdapter(Context context, List<ControlEvent> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {

		// Falls back to the base adapter's value when the lookup throws, for example on an index
		// past the end of items.
		int type = super.getItemViewType(position);
		try {
			type = this.items.get(position).type;
		}catch(Exception ex) {
			ex.printStackTrace();
		}

		return type;
	}

	@Override
	public final int getViewTypeCount() {
		// The list view needs every value from getItemViewType to lie in 0 to 13, so each item's
		// type field must stay within that range.
		return 14;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View item;

		ControlEvent controlEvent = items.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {

			// The control is built with the first event and position bound to this view; on reuse
			// only updateAdapterInfo refreshes it.
			CommonItemControl itemView = new CommonItemControl(context, controlEvent, position);
			item = itemView.getContentView();

			viewHolder = new ViewHolder();
			viewHolder.viewType = (Integer)controlEvent.extra;
			viewHolder.itemView = itemView;

			item.setTag(viewHolder);
		} else {
			item = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.viewType = (Integer)controlEvent.extra;
		}

		CommonItemControl itemView = viewHolder.itemView;
		itemView.updateAdapterInfo(controlEvent);
		itemView.setGaryout(controlEvent.handled);
		itemView.setEventListener(eventListener);

		return item;
	}

	public final void setItems(List<ControlEvent> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public final ControlEvent findItemById(int id) {

		for (ControlEvent controlEvent : items) {

			// Returns the first match only, so a duplicate id hides later items with that id.
			if (id == (Integer)controlEvent.extra) {
				return controlEvent;
			}
		}

		return null;
	}

	public final int findPositionById(int id) {
		for (int i = 0; i < items.size(); i++) {
			ControlEvent item = items.get(i);
			if (id == (Integer)item.extra) {
				return i;
			}
		}
		return -1;
	}

	public final class ViewHolder {

		int viewType;
		CommonItemControl itemView;
	}

}
