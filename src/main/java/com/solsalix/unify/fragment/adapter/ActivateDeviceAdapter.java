/*
 * Lists DeviceItem rows showing a name and an icon bitmap, and in selection mode a check mark,
 * with a cap on how many rows can be selected. Each click on a row goes to a DeviceClickListener
 * that flips the item's selected flag, keeps selectedCount in step and passes the new count to
 * selectionListener. The first constructor turns selection mode off; the one with the extra byte
 * argument leaves it on. Both constructors count the items that are already selected.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.omna.R;

import java.util.List;

public class ActivateDeviceAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;
	private List<DeviceItem> list;
	/**
	 * Must be set before any row is clicked, since onClick calls it without a null check.
	 */
	public SelectionListener selectionListener;
	private boolean selectionMode = true;
	private int maxSelected = 5;
	/**
	 * Number of items whose selected flag is true, kept in step by every click.
	 */
	private int selectedCount = 0;

	public interface SelectionListener {
		void onSelectionChanged(int selectedCount);
	}
	
	/**
	 * With selection mode off, getView sets neither check images nor click handlers.
	 */
	public ActivateDeviceAdapter(Context context,
			List<DeviceItem> values, int maxSelected) {
		layoutInflater = LayoutInflater.from(context);
		
		list = values;
		this.maxSelected = maxSelected;
		selectionMode = false;
		
		for (DeviceItem item: list)
			if (item.selected)
				selectedCount++;
	}

	/**
	 * Leaves selectionMode at its default of true, so rows show check marks and toggle on click.
	 */
	public ActivateDeviceAdapter(Context context,
								 List<DeviceItem> values, int maxSelected, byte i) {
		layoutInflater = LayoutInflater.from(context);
		
		list = values;
		this.maxSelected = maxSelected;

		for (DeviceItem item: list)
			if (item.selected)
				selectedCount++;
	}
	
	public final class ActivateDeviceViewHolder{
		public LinearLayout itemLayout;
		public TextView deviceName;
		public ImageView bubble;
		public View divider;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceItem item = list.get(position);
		ActivateDeviceViewHolder holder = null;
		
		if(convertView==null){
			holder = new ActivateDeviceViewHolder();
			convertView = layoutInflater.inflate(R.layout.fragment_activate_device_list_item, null);
			holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.activate_device_add_time_item_layout);
			holder.deviceName = (TextView)convertView.findViewById(R.id.activate_device_add_time_device_name_txtV);
			holder.bubble = (ImageView)convertView.findViewById(R.id.activate_device_add_time_item_bubble_imgV);
			holder.divider = convertView.findViewById(R.id.activate_device_item_divider);
			convertView.setTag(holder);

		}else{
			holder = (ActivateDeviceViewHolder)convertView.getTag();
		}

		// These two images are looked up on each bind rather than kept in the holder.
		ImageView imgCheck = (ImageView) convertView.findViewById(R.id.activate_device_img_check);
		ImageView imgBack = (ImageView) convertView.findViewById(R.id.imgWhiteBack);
		
		if (null != item)
		{
			holder.deviceName.setText(item.name);
			if (null != item.icon) {
				holder.bubble.setImageBitmap(item.icon);
			}

		}else
		{
			holder.deviceName.setText("");
		}
		
		// The last row hides its divider; INVISIBLE keeps its space in the layout.
		if (position == (list.size() - 1)) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		
		if (selectionMode) {
			// Once the cap is reached, unselected rows show imgBack; below the cap they show
			// neither image.
			if(selectedCount >= maxSelected) {
				assert item != null;
				if (item.selected) {
					imgCheck.setVisibility(View.VISIBLE);
					imgBack.setVisibility(View.INVISIBLE);
				}
				else {
					imgCheck.setVisibility(View.INVISIBLE);
					imgBack.setVisibility(View.VISIBLE);
				}
				
			} else {
				assert item != null;
				if (item.selected) {
					imgCheck.setVisibility(View.VISIBLE);
					imgBack.setVisibility(View.INVISIBLE);
				}
				else {
					imgCheck.setVisibility(View.INVISIBLE);
					imgBack.setVisibility(View.INVISIBLE);
				}
			}
			// Each bind attaches a new listener that holds this row's position and its selected
			// flag at bind time.
			holder.itemLayout.setOnClickListener(new DeviceClickListener(position, item.selected));
		}
		
		return convertView;
	}

	/*
	 * Listener for clicking on a device item to toggle its selection
	 */
	final class DeviceClickListener implements View.OnClickListener {

		int position = 0;
		boolean checked = false;

		/**
		 * 
		 * @param pos
		 *            which position the checkbox in
		 * @param value
		 *            original checked value
		 */
		public DeviceClickListener(int pos, boolean value) {
			this.position = pos;
			this.checked = value;
		}

		/**
		 * At the cap a click can only deselect; with a cap of 5 and 5 selected, a checked row
		 * drops the count to 4, an unchecked row changes nothing, and the listener is told the
		 * count either way.
		 */
		public void onClick(View view) {


			if (selectedCount >= maxSelected) {
				if (checked) {
					list.get(position).selected = false;
					checked = false;
					selectedCount--;
				}
			}

			else {
				checked = !checked;
				list.get(position).selected = checked;
				if (checked)
					selectedCount++;
				else
					selectedCount--;
			}
			
			selectionListener.onSelectionChanged(selectedCount);
		}
	}

}
